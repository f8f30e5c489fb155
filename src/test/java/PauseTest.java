import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pause menu of a running match: the left soft key opens it. Statistics returns to it on OK
 * and on back, the match still in its first half. Its last entry, with the list scrolled,
 * asks for confirmation with both rows shown (no preselected); no returns to the menu drawn
 * anew, and yes leaves the match for the title and then the main menu. A second match then
 * shows its whole pitch.
 */
public class PauseTest {

    @Test
    public void pauseMenuQuitReturnsToMainMenu() throws Exception {
        QuickMatch.startInPlay(); // the full menu, with its scrolled list, is the one of play
        Phone.press(Phone.OK);
        assertEquals("pause menu", 3, GameCanvas.currentScreen);
        for (int key = 0; key < 2; key++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIVE);
            assertEquals("statistics", 106, GameCanvas.currentScreen);
            Phone.press(key == 0 ? Phone.OK : Phone.BACK);
            assertEquals("back to the pause menu", 3, GameCanvas.currentScreen);
            assertEquals("still the first half", 1, GameCanvas.matchPeriod);
        }
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        assertEquals("quit?", 124, GameCanvas.currentScreen);
        assertEquals("no is preselected", 1, GameCanvas.dialogChoice);
        assertTrue("yes is shown", pixel(52, 99) != 0xFFFFFF);
        assertTrue("no is shown", pixel(52, 124) != 0xFFFFFF);
        Phone.press(Phone.FIVE);
        assertEquals("no: the pause menu", 3, GameCanvas.currentScreen);
        assertEquals("yes is drawn over", 0xFFFFFF, pixel(48, 100));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(5);
        Phone.waitForScreen(8);
        Phone.press(Phone.FIVE);
        assertEquals(101, GameCanvas.currentScreen);
        // A second match in the same run: its new map buffer shows the whole first view, with
        // no tile left as the blank (white) buffer had it.
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        int[] map = new int[192 * 240];
        GameCanvas.mapBuffer.getRGB(map, 0, 192, 0, 0, 192, 240);
        int white = 0;
        for (int i = 0; i < map.length; i++) {
            white += (map[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertEquals("blank pixels in the map", 0, white);
    }

    /** The colour the phone's screen shows at (x, y). */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
