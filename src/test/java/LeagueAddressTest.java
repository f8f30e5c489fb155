import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The league address sendRequest builds for a known profile: the app property's base, then the
 * path of nick, password, id, points times 2.5, team and request number, with its slashes
 * percent-encoded.
 */
public class LeagueAddressTest {

    @Test
    public void addressCarriesTheProfileAndThePoints() throws Exception {
        Phone.startToMainMenu();
        GameCanvas.difficultyLevel2 = 8;
        GameCanvas.keyHelpText = "ADGJ";
        GameCanvas.gameCode = "ADGJMP";
        GameCanvas.checkValue = 12;
        GameCanvas.bonusTimer = 7;
        GameCanvas.currentValue = 60;
        GameCanvas.sendRequest();
        Field keyLabel = GameCanvas.class.getDeclaredField("keyLabel");
        keyLabel.setAccessible(true);
        assertEquals("http://127.0.0.1:8080/league/ADGJ%2Fp%2FADGJMP%2Fid%2F12%2Fs%2F17%2Ft%2F60"
                + "%2Fi%2F0%2Fl%2Fen%2Fw%2F176%2Fh%2F220", keyLabel.get(null));
    }
}
