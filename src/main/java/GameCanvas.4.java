import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public static boolean gameOver = false;
	public static int counter = 15;

	public static Graphics g;

	public static Image images[];

	  /**
	   * Repaints the whole 176x220 screen from scratch. The grey and red shapes must come after
	   * the off-white fill or it covers them. g must be set before any draw method here runs.
	   */
	  public static void drawBackground() {
	    g.setClip(0, 0, 176, 220);
	    g.setColor(0xFDFDFB);
	    g.fillRect(0, 0, 176, 220);
	    g.setColor(0xB5B5B5);
	    g.fillTriangle(0, 17, 0, 26, 9, 17);

	    g.fillTriangle(88, 0, 71, 17, 96, 17);
	    g.fillTriangle(88, 0, 96, 17, 113, 0);

	    
	    g.setColor(0xDC0000);
	    // The two triangles together make one red band between the diagonals x+y=36 and x+y=66,
	    // with corners (0,36), (0,66), (66,0) and (36,0).
	    g.fillTriangle(0, 36, 0, 66, 36, 0);
	    g.fillTriangle(36, 0, 0, 66, 66, 0);

	    drawGradientBar(g, ResourceReader.loadString(0), 3, 6, 0, 0, 1);

	    // Leaves the full-screen clip in place for whatever draws next.
	    g.setClip(0, 0, 176, 220);
	  }
	  /**
	   * Does nothing once gameOver is set. The clip shows only the window x 4..135, y 66..116, so
	   * the images drawn at y=110 show at most 7 rows.
	   */
	  private static void drawCornerImages(int x, int y, int w, int h) {
		    if (!gameOver) {
		      g.setColor(0xffffff);
		      g.setClip(4, 66, 132, 51);
		      // Only images[0] is checked, so images[1..3] must be loaded whenever images[0] is.
		      if (images[0] != null) {
		        g.drawImage(images[0], 0, 0, 0);
		        g.drawImage(images[1], 88, 0, 0);
		        g.drawImage(images[2], 0, 110, 0);
		        g.drawImage(images[3], 88, 110, 0);
		      }
		    }
		  }

		  /**
		   * Draws a fixed panel at x 7..170, y 109..188 that fits inside the 176x220 screen. Its
		   * arguments do not change the geometry.
		   */
		  private static void drawBorderedPanel(int shadowx, int shadowy, int panelX, int panelY, int panelW, int panelH, int colorfill) {

		    int offset = 0;

		    /* shadow */
		    int shadow = 4;
		    int htab = 73;
		    int wtab = 158;
		    int ytab = 110;
		    int xtab = 7;

		    g.setClip(0, 0, 176, 220);
		    g.setColor(colorfill);

		    // The two overlapping rects leave 4px notches at each corner, for example x 11..164 by
		    // y 110..186. The corner triangles fill those notches at a 45 degree slant.
		    g.fillRect(xtab + shadow, ytab, wtab - shadow, htab + shadow);
		    g.fillRect(xtab, ytab + shadow, wtab + shadow, htab - shadow);

		    // corner
		    g.fillTriangle(xtab + shadow, ytab, xtab, ytab + shadow, xtab + shadow, ytab + shadow);

		    g.fillTriangle(xtab, ytab + htab, xtab + shadow, ytab + htab, xtab + shadow, ytab + htab + shadow);

		    g.fillTriangle(xtab + wtab, ytab, xtab + wtab, ytab + shadow, xtab + wtab + shadow, ytab + shadow);

		    g.fillTriangle(xtab + wtab, ytab + htab + shadow, xtab + wtab, ytab + htab, xtab + wtab + shadow, ytab + htab);

		    /* border */
		    // top
		    g.drawLine(xtab + shadow, ytab, xtab + wtab, ytab);
		    // Every edge gets a second line one pixel further out, which gives a 2px border.
		    g.drawLine(xtab + shadow + 1, ytab - 1, xtab + wtab - 1, ytab - 1);
		    // left top
		    g.drawLine(xtab + shadow, ytab, xtab, ytab + shadow);
		    g.drawLine(xtab + shadow - 1, ytab, xtab, ytab + shadow - 1);
		    // left
		    g.drawLine(xtab, ytab + shadow, xtab, ytab + htab);
		    g.drawLine(xtab - 1, ytab + shadow + 1, xtab - 1, ytab + htab - 1);
		    // left bottom
		    g.drawLine(xtab, ytab + htab, xtab + shadow, ytab + shadow + htab);
		    g.drawLine(xtab, ytab + htab + 1, xtab + shadow - 1, ytab + shadow + htab);
		    // right top
		    g.drawLine(xtab + wtab, ytab, xtab + wtab + shadow, ytab + shadow);
		    g.drawLine(xtab + wtab + 1, ytab, xtab + wtab + shadow, ytab + shadow - 1);
		    // right
		    g.drawLine(xtab + wtab + shadow, ytab + shadow, xtab + wtab + shadow, ytab + htab);
		    g.drawLine(xtab + wtab + shadow + 1, ytab + shadow + 1, xtab + wtab + shadow + 1, ytab + htab
		      - 1);
		    // right bottom
		    g.drawLine(xtab + wtab + shadow, ytab + htab, xtab + wtab, ytab + htab + shadow);
		    g.drawLine(xtab + wtab + shadow, ytab + htab + 1, xtab + wtab + 1, ytab + htab + shadow);
		    // bottom
		    g.drawLine(xtab + shadow, ytab + htab + shadow, xtab + wtab, ytab + htab + shadow);
		    g.drawLine(xtab + shadow + 1, ytab + htab + shadow + 1, xtab + wtab - 1, ytab + htab + shadow + 1);

		    g.setColor(0x545151);

		    g.setClip(0, 0, 176, 220);

		    /* outline drawn again in black over the same panel */
		    int outlineColor = 0;
		    int outShadow = 4;
		    int outH = 73;
		    int outW = 158;
		    int outY = 110;
		    int outX = 7;

		    g.setClip(0, 0, 176, 220);
		    g.setColor(outlineColor);

		    // top
		    g.drawLine(outX + outShadow, outY, outX + outW, outY);
		    g.drawLine(outX + outShadow + 1, outY - 1, outX + outW - 1, outY - 1);
		    // left top
		    g.drawLine(outX + outShadow, outY, outX, outY + outShadow);
		    g.drawLine(outX + outShadow - 1, outY, outX, outY + outShadow - 1);
		    // left
		    g.drawLine(outX, outY + outShadow, outX, outY + outH);
		    g.drawLine(outX - 1, outY + outShadow + 1, outX - 1, outY + outH - 1);
		    // left bottom
		    g.drawLine(outX, outY + outH, outX + outShadow, outY + outShadow + outH);
		    g.drawLine(outX, outY + outH + 1, outX + outShadow - 1, outY + outShadow + outH);
		    // right top
		    g.drawLine(outX + outW, outY, outX + outW + outShadow, outY + outShadow);
		    g.drawLine(outX + outW + 1, outY, outX + outW + outShadow, outY + outShadow - 1);
		    // right
		    g.drawLine(outX + outW + outShadow, outY + outShadow, outX + outW + outShadow, outY + outH);
		    g.drawLine(outX + outW + outShadow + 1, outY + outShadow + 1, outX + outW + outShadow + 1, outY + outH
		      - 1);
		    // right bottom
		    g.drawLine(outX + outW + outShadow, outY + outH, outX + outW, outY + outH + outShadow);
		    g.drawLine(outX + outW + outShadow, outY + outH + 1, outX + outW + 1, outY + outH + outShadow);
		    // bottom
		    g.drawLine(outX + outShadow, outY + outH + outShadow, outX + outW, outY + outH + outShadow);
		    g.drawLine(outX + outShadow + 1, outY + outH + outShadow + 1, outX + outW - 1, outY + outH + outShadow + 1);

		    // Leaves 0x545151 as the current colour on return.
		    g.setColor(0x545151);

		    g.setClip(0, 0, 176, 220);

		  }
}
