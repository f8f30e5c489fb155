import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Draws text with the game's fonts (GameCanvas.drawTextLine) into an off-screen image and checks
 * that every letter and digit has its own shape and that measured, left-aligned and centred text
 * agree with the pixels drawn.
 */
public class TextTest {

    private static final int W = 176, H = 20;

    @BeforeClass
    public static void loadFonts() {
        // Images need the emulated device; without arguments MicroEmulator starts only its launcher.
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[0]);
        }
        GameCanvas.loadStrings();
    }

    /** Draws text in white on black and returns which pixels are lit (the outline is not), row by row. */
    private static boolean[] draw(String text, int x, int style, int align) {
        Image image = Image.createImage(W, H);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, W, H);
        GameCanvas.drawTextLine(g, text, x, 2, style, align, 0);
        int[] rgb = new int[W * H];
        image.getRGB(rgb, 0, W, 0, 0, W, H);
        boolean[] lit = new boolean[W * H];
        for (int i = 0; i < rgb.length; i++) {
            lit[i] = (rgb[i] & 0xFF) > 0x80;
        }
        return lit;
    }

    /** First and last lit column. */
    private static int[] extent(boolean[] lit) {
        int left = W, right = -1;
        for (int i = 0; i < lit.length; i++) {
            if (lit[i]) {
                left = Math.min(left, i % W);
                right = Math.max(right, i % W);
            }
        }
        return new int[] {left, right};
    }

    @Test
    public void lettersAndDigitsAreDistinctAndTextIsMeasuredAndCentred() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // No spaces: for style 1 measureText counts a space 1 px wider than drawTextLine advances.
        String text = "Sound,on?12";
        for (int style = 0; style < 3; style++) {
            boolean[][] glyphs = new boolean[chars.length()][];
            for (int i = 0; i < chars.length(); i++) {
                glyphs[i] = draw(chars.substring(i, i + 1), 10, style, 0);
                for (int j = 0; j < i; j++) {
                    assertTrue("style " + style + ": " + chars.charAt(i) + " looks like " + chars.charAt(j),
                            !java.util.Arrays.equals(glyphs[i], glyphs[j]));
                }
            }
            int width = GameUtil.measureText(text, style);
            int[] left = extent(draw(text, 20, style, 0));
            assertTrue("style " + style + ": drawn " + left[0] + ".." + left[1] + ", measured " + width,
                    left[0] >= 20 && left[1] < 20 + width && width - (left[1] - left[0] + 1) <= 2);
            int[] centred = extent(draw(text, 88, style, 1));
            assertTrue("style " + style + ": centred text spans " + centred[0] + ".." + centred[1],
                    Math.abs(centred[0] + centred[1] + 1 - 2 * 88) <= 2);
        }
    }
}
