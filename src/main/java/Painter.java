import javax.microedition.lcdui.Graphics;

/**
 * UI primitives shared by the menu screens: chamfered panels, the scrolling footer strip and a
 * clip box for sprite regions.
 */
final class Painter {

	/** Footer text drawn last, and the x of its marquee. */
	private static String footerText;
	private static int footerX;

	/**
	 * Fills (x, y, w, h) in fill with 4 px chamfered corners. With border, a black outline
	 * borderThickness px wide is drawn inside the edge; callers repaint only the inner area
	 * (x + bt, y + bt, w - 2bt, h - 2bt).
	 */
	public static void drawPanel(int x, int y, int w, int h, int fill, boolean border) {
		Graphics g = GameCanvas.canvasGraphics;
		int c = 4;
		g.setClip(0, 0, 176, 220);
		g.setColor(fill);
		g.fillRect(x + c, y, w - (c << 1), h);
		g.fillRect(x, y + c, w, h - (c << 1));
		g.fillTriangle(x + c, y, x, y + c, x + c, y + c);
		g.fillTriangle(x + w - c, y, x + w, y + c, x + w - c, y + c);
		g.fillTriangle(x, y + h - c, x + c, y + h, x + c, y + h - c);
		g.fillTriangle(x + w, y + h - c, x + w - c, y + h, x + w - c, y + h - c);
		if (border) {
			g.setColor(0);
			int r = x + w - 1;
			int b = y + h - 1;
			for (int i = 0; i < GameCanvas.borderThickness; i++) {
				g.drawLine(x + c, y + i, r - c, y + i);
				g.drawLine(x + c, b - i, r - c, b - i);
				g.drawLine(x + i, y + c, x + i, b - c);
				g.drawLine(r - i, y + c, r - i, b - c);
				g.drawLine(x + c, y + i, x + i, y + c);
				g.drawLine(r - c, y + i, r - i, y + c);
				g.drawLine(x + i, b - c, x + c, b - i);
				g.drawLine(r - i, b - c, r - c, b - i);
			}
		}
	}

	/**
	 * Fills the footer strip (x, y, w, h) in color and draws text in font 1: centred when it
	 * fits, otherwise as a marquee moving 2 px left per frame inside the strip. The marquee
	 * restarts when the text changes or has left the strip.
	 */
	public static void drawFooter(String text, int x, int y, int w, int h, int color) {
		Graphics g = GameCanvas.canvasGraphics;
		g.setClip(0, 0, 176, 220);
		g.setColor(color);
		g.fillRect(x, y, w, h);
		int width = GameUtil.measureText(text, 1);
		if (!text.equals(footerText)) {
			footerText = text;
			footerX = x + 2;
		}
		if (width <= w - 4) {
			GameCanvas.drawTextLine(g, text, x + (w >> 1), y + (h >> 1), 1, 9, 0);
			return;
		}
		// drawTextLine skips glyphs outside textClipLeft..textClipRight while clipTextToWindow is set.
		GameCanvas.textClipLeft = x;
		GameCanvas.textClipRight = x + w;
		GameCanvas.clipTextToWindow = true;
		GameCanvas.drawTextLine(g, text, footerX, y + (h >> 1), 1, 8, 0);
		GameCanvas.clipTextToWindow = false;
		footerX -= 2;
		if (footerX + width < x) {
			footerX = x + w;
		}
	}

	/**
	 * drawFooter with the text of string id.
	 */
	public static void drawFooterId(int id, int x, int y, int w, int h, int color) {
		drawFooter(ResourceReader.loadString(id), x, y, w, h, color);
	}

	/**
	 * Limits drawing to (x, y, w, h), so a sprite region placed partly outside is cut at the
	 * box. With clear, the box is first filled white like the panels around it.
	 */
	public static void beginClip(int x, int y, int w, int h, boolean clear) {
		Graphics g = GameCanvas.canvasGraphics;
		g.setClip(x, y, w, h);
		if (clear) {
			g.setColor(16777215);
			g.fillRect(x, y, w, h);
		}
	}

	/**
	 * Ends a beginClip: the clip is the full screen again.
	 */
	public static void endClip() {
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
	}

	/**
	 * The form GameRenderer calls (Board.reveal); the flag changes nothing.
	 */
	public static void endClip(boolean unused) {
		endClip();
	}

	/**
	 * True while the canvas is hidden (hideNotify until showNotify), so menu input is skipped.
	 */
	public static boolean isCanvasHidden() {
		return GameCanvas.canvasHidden;
	}
}
