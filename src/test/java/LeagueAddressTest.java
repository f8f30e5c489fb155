import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertEquals;

/**
 * The league address sendRequest builds for a known profile, as it reaches the host through the
 * MIDlet's platformRequest: the app property's base, then nick, password, id, points times 2.5,
 * team and request number, with the path's slashes percent-encoded.
 */
public class LeagueAddressTest {
    private static String handed = "";

    @Test
    public void addressOfTheProfileAndPointsReachesPlatformRequest() throws Exception {
        Phone.startToMainMenu();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                handed = text;
            }
        });
        GameCanvas.competitionId = 8;
        GameCanvas.leagueNick = "ADGJ";
        GameCanvas.leaguePassword = "ADGJMP";
        GameCanvas.leagueId = 12;
        GameCanvas.leaguePoints = 7;
        GameCanvas.userTeamIndex = 60;
        GameCanvas.sendRequest();
        Thread.sleep(1000);
        String url = "http://127.0.0.1:8080/league/ADGJ%2Fp%2FADGJMP%2Fid%2F12%2Fs%2F17%2Ft%2F60"
                + "%2Fi%2F0%2Fl%2Fen%2Fw%2F176%2Fh%2F220";
        assertEquals(url, handed.substring(handed.indexOf("http://")));
    }
}
