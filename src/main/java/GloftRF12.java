/*
 * MIDlet entry point that builds one game canvas on the first startApp call, shows it and runs it
 * on its own thread; destroyApp clears the display and drops the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRF12 extends MIDlet {
   private static long launchCount = 1161981756646125696L;

   static GloftRF12 instance;
   private static GameCanvas gameCanvas;

   public GloftRF12() {
      instance = this;
      launchCount++;
   }

   public void startApp() {
      // startApp can run again after a pause, so this check keeps a second canvas and thread from
      // starting.
      if (gameCanvas == null) {
         gameCanvas = new GameCanvas();

         ScreenSetup.attach(this, gameCanvas, 176, 220);

         GameCanvas.readAppUrl();

         Display.getDisplay(this).setCurrent(gameCanvas);

         // The canvas is itself the Runnable, so its run method drives the game.
         Thread thread = new Thread(gameCanvas);
         thread.start();
      }
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      Display.getDisplay(this).setCurrent(null);
      this.notifyDestroyed();
      gameCanvas = null;
   }
}
