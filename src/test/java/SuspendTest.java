import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Hides and shows the game during a match, as the phone does on a call: the match goes to the
 * pause menu, and once shown again the game runs on, with the match length and level it had, and
 * resumes the match from that menu.
 */
public class SuspendTest {

    @Test
    public void hiddenMatchPausesAndResumes() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        Object canvas = Display.getDisplay(GloftRF12.instance).getCurrent();
        // The match length and level as a loaded save leaves them, the settings not shown.
        GameCanvas.matchLengthChoice = 2;
        GameCanvas.levelChoice = 1;
        call(canvas, "hideNotify");
        assertEquals(2, GameCanvas.screenState);
        assertEquals("pause menu", 3, GameCanvas.currentScreen);
        assertTrue(GameCanvas.paused);
        call(canvas, "showNotify");
        assertEquals("the match length", 2, GameCanvas.matchLengthChoice);
        assertEquals("the level", 1, GameCanvas.levelChoice);
        int frame = GameCanvas.stateTimer;
        Thread.sleep(500);
        assertTrue("the game runs again", GameCanvas.stateTimer > frame);
        Phone.press(Phone.FIVE);
        assertEquals("resumed", 4, GameCanvas.screenState);
    }

    static void call(Object canvas, String name) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, new Class[0]);
        method.setAccessible(true);
        method.invoke(canvas, new Object[0]);
    }
}
