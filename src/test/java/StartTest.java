import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Starts the MIDlet in MicroEmulator without a window and follows it from the loading screen
 * through the intro text, the sound question and the title screen to the main menu.
 */
public class StartTest {

    @Test
    public void startReachesMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "GloftRF12"});
        waitForScreen(9);
        press(53);
        waitForScreen(8);
        press(53);
        waitForScreen(2);
        assertEquals(101, GameCanvas.animPhase);
    }

    /** Waits, at most 60 s, until paint runs the given screen. */
    static void waitForScreen(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.screenState != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(state, GameCanvas.screenState);
        Thread.sleep(300);
    }

    /** Presses and releases a key on the canvas, as the handset does. */
    static void press(int keyCode) throws Exception {
        Object canvas = Display.getDisplay(GloftRF12.instance).getCurrent();
        Method pressed = GameCanvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        Method released = GameCanvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, new Object[] {new Integer(keyCode)});
        Thread.sleep(150);
        released.invoke(canvas, new Object[] {new Integer(keyCode)});
    }
}
