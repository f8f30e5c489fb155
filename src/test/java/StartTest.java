import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Starts the MIDlet and follows it from the loading screen through the intro text, the sound
 * question and the title screen to the main menu.
 */
public class StartTest {

    @Test
    public void startReachesMainMenu() throws Exception {
        Phone.startToMainMenu();
        assertEquals(101, GameCanvas.currentScreen);
    }
}
