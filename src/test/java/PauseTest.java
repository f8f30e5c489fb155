import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Quits a running match through the pause menu: the left soft key opens it, its last entry asks
 * for confirmation (no preselected), and yes leaves the match for the title and then the main
 * menu.
 */
public class PauseTest {

    @Test
    public void pauseMenuQuitReturnsToMainMenu() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        Phone.press(Phone.OK);
        assertEquals("pause menu", 3, GameCanvas.animPhase);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertEquals("quit?", 124, GameCanvas.animPhase);
        assertEquals("no is preselected", 1, GameCanvas.dialogChoice);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(5);
        Phone.waitForScreen(8);
        Phone.press(Phone.FIVE);
        assertEquals(101, GameCanvas.animPhase);
    }
}
