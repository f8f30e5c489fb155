import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the online league from the menus (intro, settings, team; back from the team and OK on
 * the settings reach the team again) and registers with the phone keys: an empty or too short
 * nickname keeps the form with its message, each new message replaces the last, a valid profile
 * is sent and the season menu follows. The season's length and level are the ones its next match
 * is set up with, and back from the settings after "How it works" returns to the season menu.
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
        assertEquals("league intro", 500, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        // The season's settings: one step up in length and in level.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        int length = GameCanvas.matchLengthChoice, level = GameCanvas.levelChoice;
        Phone.press(Phone.FIVE);
        assertEquals("team choice", 103, GameCanvas.currentScreen);
        // Back to the settings and OK: the team choice again, not a match.
        Phone.press(Phone.BACK);
        assertEquals("settings", 102, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        assertEquals("team choice", 103, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        assertEquals("registration", 400, GameCanvas.currentScreen);
        String nickError = ResourceReader.loadString(429) + " " + ResourceReader.loadString(433) + 4;
        Phone.press(Phone.OK);
        assertEquals(nickError, GameCanvas.nameError);
        type("234");
        Phone.press(Phone.OK);
        assertEquals(400, GameCanvas.currentScreen);
        assertEquals(nickError, GameCanvas.nameError);
        type("5");
        Phone.press(Phone.DOWN);
        type("2");
        Phone.press(Phone.OK);
        // The password's message replaces the nick's: the screen is what a full redraw shows.
        assertTrue(GameCanvas.nameError.startsWith(ResourceReader.loadString(430)));
        int[] shown = screen();
        Method showNotify = GameCanvas.class.getDeclaredMethod("showNotify", new Class[0]);
        showNotify.setAccessible(true);
        showNotify.invoke(Display.getDisplay(GloftRF12.instance).getCurrent(), new Object[0]);
        Thread.sleep(500);
        assertTrue("only the latest message", Arrays.equals(shown, screen()));
        type("34567");
        Phone.press(Phone.DOWN);
        type("234567");
        Phone.press(Phone.OK);
        assertEquals("season menu", 141, GameCanvas.currentScreen);
        assertEquals("ADGJ", GameCanvas.leagueNick);
        assertEquals("ADGJMP", GameCanvas.leaguePassword);
        int[] toSettings = {Phone.FIVE, Phone.FIVE, Phone.FIVE};
        for (int i = 0; i < toSettings.length; i++) {
            Phone.press(toSettings[i]);
        }
        assertEquals("next match's settings", 102, GameCanvas.currentScreen);
        assertEquals(length, GameCanvas.matchLengthChoice);
        assertEquals(level, GameCanvas.levelChoice);
        // How it works, then its settings: back returns to the season menu.
        int[] howItWorks = {Phone.BACK, Phone.BACK, Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.FIVE, Phone.FIVE,
            Phone.FIVE, Phone.BACK};
        int[] phases = {102, 105, 104, 141, 141, 141, 500, 500, 102};
        for (int i = 0; i < howItWorks.length; i++) {
            assertEquals("step " + i, phases[i], GameCanvas.currentScreen);
            Phone.press(howItWorks[i]);
        }
        assertEquals("season menu", 141, GameCanvas.currentScreen);
    }

    /** Presses the digit keys of the text, each once. */
    private static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            Phone.press(digits.charAt(i));
        }
    }

    /** The pixels the emulator shows. */
    private static int[] screen() throws Exception {
        Object display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        org.microemu.app.ui.noui.NoUiDisplayComponent component = (org.microemu.app.ui.noui.NoUiDisplayComponent)
                ((org.microemu.EmulatorContext) context.get(display)).getDisplayComponent();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) component.getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
