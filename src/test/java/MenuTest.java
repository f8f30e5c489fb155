import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Walks the main menu with the game's own keys: the choice skips the entries that need a saved
 * game or the bonus data, OK opens the chosen screen and the back key returns.
 */
public class MenuTest {

    @Test
    public void mainMenuMovesOpensAndReturns() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.UP);
        assertEquals("up from the first entry wraps to exit", 5, GameCanvas.dialogChoice);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals("continue and bonus are hidden without their data", 5, GameCanvas.dialogChoice);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("play", 137, GameCanvas.currentScreen);
        Phone.press(Phone.BACK);
        assertEquals(101, GameCanvas.currentScreen);
    }
}
