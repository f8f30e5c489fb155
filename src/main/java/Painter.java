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
		int chamfer = 4;
		g.setClip(0, 0, 176, 220);
		g.setColor(fill);
		g.fillRect(x + chamfer, y, w - (chamfer << 1), h);
		g.fillRect(x, y + chamfer, w, h - (chamfer << 1));
		g.fillTriangle(x + chamfer, y, x, y + chamfer, x + chamfer, y + chamfer);
		g.fillTriangle(x + w - chamfer, y, x + w, y + chamfer, x + w - chamfer, y + chamfer);
		g.fillTriangle(x, y + h - chamfer, x + chamfer, y + h, x + chamfer, y + h - chamfer);
		g.fillTriangle(x + w, y + h - chamfer, x + w - chamfer, y + h, x + w - chamfer, y + h - chamfer);
		if (border) {
			g.setColor(0);
			int right = x + w - 1;
			int bottom = y + h - 1;
			for (int i = 0; i < GameCanvas.borderThickness; i++) {
				g.drawLine(x + chamfer, y + i, right - chamfer, y + i);
				g.drawLine(x + chamfer, bottom - i, right - chamfer, bottom - i);
				g.drawLine(x + i, y + chamfer, x + i, bottom - chamfer);
				g.drawLine(right - i, y + chamfer, right - i, bottom - chamfer);
				g.drawLine(x + chamfer, y + i, x + i, y + chamfer);
				g.drawLine(right - chamfer, y + i, right - i, y + chamfer);
				g.drawLine(x + i, bottom - chamfer, x + chamfer, bottom - i);
				g.drawLine(right - i, bottom - chamfer, right - chamfer, bottom - i);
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
