import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import static org.junit.Assert.assertEquals;

/**
 * Runs the MIDlet in MicroEmulator without a window and presses its keys, as a player would.
 * Each test class runs in a JVM of its own (see pom.xml), since the game's state is static.
 */
final class Phone {
    static final int FIVE = 53;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int OK = -6;
    static final int BACK = -7;

    /** Starts the game and answers the start-up screens up to the main menu. */
    static void startToMainMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/game.jad",
            "--appclassloader", "system", "GloftRF12"});
        waitForScreen(9);
        press(FIVE);
        waitForScreen(8);
        press(FIVE);
        waitForScreen(2);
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

    /** Presses and releases a key on the canvas, then gives the game a few frames. */
    static void press(int keyCode) throws Exception {
        Object canvas = Display.getDisplay(GloftRF12.instance).getCurrent();
        Method pressed = GameCanvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        Method released = GameCanvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(canvas, new Object[] {new Integer(keyCode)});
        Thread.sleep(150);
        released.invoke(canvas, new Object[] {new Integer(keyCode)});
        Thread.sleep(500);
    }
}
