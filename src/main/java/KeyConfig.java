import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the screens 132 and 133, which the main menu's entries t36 and t45 open. The code
 * around them shows only their key codes (21 up, 32 down, 23 left, 24 right, 25 OK, 26 back,
 * 0 none) and that they end in the main menu; nothing shows what their list holds. So each is a
 * plain empty panel under its entry's title, and OK or back finishes it.
 */
final class KeyConfig {

	/**
	 * Handles one key code and returns true when the screen is finished.
	 */
	public static boolean handleKey(int code) {
		return code == 25 || code == 26;
	}

	/**
	 * Draws the panel under the entry's title, with the OK and back soft keys.
	 */
	public static void draw(Graphics g) {
		GameHelper.drawBackground(true, false);
		if (GameCanvas.needsRedraw) {
			Painter.drawPanel(14, 43, 148, 138, 16777215, true);
		}
		GameHelper.drawButtons(GameCanvas.currentScreen == 132 ? 36 : 45, true, true);
		GameCanvas.needsRedraw = false;
	}
}
