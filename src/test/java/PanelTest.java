import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With a competition save and the bonus data (which start-up reads into hasSave and hasLockInfo)
 * the main menu's entries 3 and 4 open the screens 132 and 133; OK and back return to the main
 * menu through the title with its music due again.
 */
public class PanelTest {

    @Test
    public void entriesThreeAndFourOpenTheirScreensAndReturn() throws Exception {
        Phone.startToMainMenu();
        GameCanvas.hasSave = true;
        GameCanvas.hasLockInfo = true;
        int[] keys = {Phone.OK, Phone.BACK};
        for (int entry = 3; entry <= 4; entry++) {
            for (int k = 0; k < entry; k++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIVE);
            assertEquals(129 + entry, GameCanvas.currentScreen);
            GameCanvas.menuMusicPending = false;
            Phone.press(keys[entry - 3]);
            Phone.waitForScreen(8);
            assertTrue("the menu music starts again", GameCanvas.menuMusicPending);
            Phone.press(Phone.FIVE);
            Phone.waitForScreen(2);
            assertEquals(101, GameCanvas.currentScreen);
        }
    }
}
