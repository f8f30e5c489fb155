import javax.microedition.lcdui.Graphics;

/**
 * List screen of animPhase 132/133. The code around it shows only its key codes (21 up, 32 down,
 * 23 left, 24 right, 25 OK, 26 back, 0 none) and that it ends in the main menu; nothing shows
 * what it configures. So it is a plain list over the current keyTable: up/down move the
 * selection, OK or back finishes.
 */
final class KeyConfig {

	/**
	 * Handles one key code and returns true when the screen is finished.
	 */
	public static boolean handleKey(int code) {
		int size = GameCanvas.keyTable == null ? 0 : GameCanvas.keyTable.length;
		if (code == 25 || code == 26) {
			GameCanvas.dialogChoice = 0;
			return true;
		}
		if (size > 0 && (code == 21 || code == 32)) {
			GameCanvas.dialogChoice = (GameCanvas.dialogChoice + (code == 21 ? -1 : 1) + size) % size;
			GameCanvas.gameOver = true;
		}
		return false;
	}

	/**
	 * Draws the list on a cleared screen with the OK and back soft keys.
	 */
	public static void draw(Graphics g) {
		GameHelper.drawBackground(true, false);
		if (GameCanvas.keyTable != null) {
			Menu.drawList(g, 88, 73, GameCanvas.keyTable.length, GameCanvas.dialogChoice, GameCanvas.keyTable);
		}
		GameHelper.drawButtons(-100, true, true);
		GameCanvas.gameOver = false;
	}
}
