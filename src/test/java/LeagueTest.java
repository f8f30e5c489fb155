import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Starts the online league from the menus (intro, settings, team) and registers with the phone
 * keys: an empty or too short nickname keeps the form with its message, a valid profile is sent
 * and the season menu follows.
 */
public class LeagueTest {

    @Test
    public void registrationChecksTheNamesThenSendsTheProfile() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("league intro", 500, GameCanvas.animPhase);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        assertEquals("team choice", 103, GameCanvas.animPhase);
        Phone.press(Phone.FIVE);
        assertEquals("registration", 400, GameCanvas.animPhase);
        String nickError = ResourceReader.loadString(429) + " " + ResourceReader.loadString(433) + 4;
        Phone.press(Phone.OK);
        assertEquals(nickError, GameCanvas.nameError);
        type("234");
        Phone.press(Phone.OK);
        assertEquals(400, GameCanvas.animPhase);
        assertEquals(nickError, GameCanvas.nameError);
        type("5");
        Phone.press(Phone.DOWN);
        type("234567");
        Phone.press(Phone.DOWN);
        type("234567");
        Phone.press(Phone.OK);
        assertEquals("season menu", 141, GameCanvas.animPhase);
        assertEquals("ADGJ", GameCanvas.keyHelpText);
        assertEquals("ADGJMP", GameCanvas.gameCode);
    }

    /** Presses the digit keys of the text, each once. */
    private static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            Phone.press(digits.charAt(i));
        }
    }
}
