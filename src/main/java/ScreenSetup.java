import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Fits the game's canvas to the handset. The layout is drawn for a width x height portrait
 * display, and paint checks the canvas size itself, so the canvas only has to cover the whole
 * screen.
 */
final class ScreenSetup {
    static void attach(MIDlet midlet, Canvas canvas, int width, int height) {
        canvas.setFullScreenMode(true);
    }
}
