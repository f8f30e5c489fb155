import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet, also used for the bitmap fonts: modules (rectangles of palette indexes), frames
 * (lists of modules with offsets and flips), animations (lists of frames with durations) and
 * palettes. Images are built per palette with Image.createRGBImage.
 * <p>
 * File layout, all u16 little-endian:
 * <pre>
 * u16 palettes, u16 colours; palettes x colours x u16 0x0RGB (0 = transparent).
 *     0 palettes: the sprite uses the kit palettes built by buildKitPalette().
 * u16 modules; modules x { u8 w, u8 h, w*h bytes of palette index }
 * u16 frames; (frames+1) x u16 first record; records x { u8 module, s8 dx, s8 dy, u8 flags }
 * u16 anims; (anims+1) x u16 first entry; entries x { u8 frame, u8 duration in 10 ms }
 * </pre>
 * Flags bit 0 mirrors horizontally and bit 1 vertically.
 */
class Sprite {

    /** Graphics.drawRegion transforms for flags 0..3. */
    private static final int[] TRANSFORMS = {
        javax.microedition.lcdui.game.Sprite.TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180
    };

    /** Sprite table: [1..4] world and menu sprites (strings 471-474), [8..10] fonts for text styles 0..2. */
    public static Sprite[] sprites;
    /** Colour ramps, 32 entries per colour index; entry 4 is the representative colour. */
    public static short[] colorTable;
    /** Kit palettes 0 and 1 (teams) and 2 (referee), built by buildKitPalette(). */
    static short[][] kits = new short[3][];
    /** Written by the loader and the menu; nothing reads them yet. */
    public static int[] timers = new int[2];
    public static int[] states = new int[3];
    public static int selected;
    public static Actor main;

    /** Own index in sprites, recorded by the replay. */
    public int slot;
    /** Palette used by the drawing calls that take none (fonts, tiles, interface). */
    public int palette;
    /** -1 builds the images of every palette at load; otherwise they are built on first use. */
    public int cacheMode;
    /** Cleared by the loader before tile sets and fonts are (re)used; nothing reads it. */
    public boolean visible = true;
    /** Layout of the module data in the loaded bytes: start, bytes per module, module count. */
    public int offset;
    public int stride;
    public int moduleCount;
    public int[] moduleW;
    public int[] moduleH;
    /** First frame-module record of each frame (plus one past the last). */
    public short[] frameStart;
    /** Frame-module records, 4 bytes each: module, dx, dy, flags. */
    public byte[] frameModules;
    private short[] animStart;
    /** Animation entries, 2 bytes each: frame, duration. */
    private byte[] animData;
    private short[][] paletteTable;
    private byte[][] pixels;
    private Image[][] images;

    /**
     * Loads the class-path resource path.
     */
    public void load(String path) {
        load(GameRenderer2.readResource(path, null), 0);
    }

    /**
     * Parses a sprite from data starting at off (see the class comment).
     */
    public void load(byte[] data, int off) {
        int p = off;
        int count = u16(data, p);
        int colours = u16(data, p + 2);
        p += 4;
        if (count == 0) {
            paletteTable = kits;
        } else {
            paletteTable = new short[count][colours];
            for (int i = 0; i < count; i++) {
                for (int c = 0; c < colours; c++, p += 2) {
                    paletteTable[i][c] = (short) u16(data, p);
                }
            }
        }
        count = u16(data, p);
        p += 2;
        moduleW = new int[count];
        moduleH = new int[count];
        pixels = new byte[count][];
        offset = p + 2;
        moduleCount = count;
        for (int m = 0; m < count; m++) {
            moduleW[m] = data[p] & 0xFF;
            moduleH[m] = data[p + 1] & 0xFF;
            p += 2;
            pixels[m] = new byte[moduleW[m] * moduleH[m]];
            System.arraycopy(data, p, pixels[m], 0, pixels[m].length);
            p += pixels[m].length;
        }
        stride = count > 0 ? pixels[0].length + 2 : 0;
        count = u16(data, p);
        p += 2;
        frameStart = new short[count + 1];
        for (int f = 0; f <= count; f++, p += 2) {
            frameStart[f] = (short) u16(data, p);
        }
        frameModules = new byte[frameStart[count] << 2];
        System.arraycopy(data, p, frameModules, 0, frameModules.length);
        p += frameModules.length;
        count = u16(data, p);
        p += 2;
        animStart = new short[count + 1];
        for (int a = 0; a <= count; a++, p += 2) {
            animStart[a] = (short) u16(data, p);
        }
        animData = new byte[animStart[count] << 1];
        System.arraycopy(data, p, animData, 0, animData.length);
        images = new Image[paletteTable.length][];
        if (cacheMode < 0) {
            for (int i = 0; i < paletteTable.length; i++) {
                if (paletteTable[i] != null) {
                    buildImages(i);
                }
            }
        }
    }

    private static int u16(byte[] data, int p) {
        return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8;
    }

    /**
     * Drops the built images to free heap; the next draw builds them again from the loaded data.
     */
    public void free() {
        if (paletteTable != null) {
            images = new Image[paletteTable.length][];
        }
    }

    /**
     * Selects the palette (the text colour for fonts).
     */
    public void setPalette(int c) {
        palette = c;
    }

    /**
     * Called with 10 when loading ends; it only records
     * the value, which nothing reads.
     */
    static void selectSlot(int s) {
        selected = s;
    }

    /** Sprite frame of entry aframe of animation anim. */
    int animFrame(int anim, int aframe) {
        return animData[(animStart[anim] + aframe) << 1] & 0xFF;
    }

    /** Duration of entry aframe of animation anim, in 10 ms units. */
    int animDuration(int anim, int aframe) {
        return animData[((animStart[anim] + aframe) << 1) + 1] & 0xFF;
    }

    int animLength(int anim) {
        return animStart[anim + 1] - animStart[anim];
    }

    private void buildImages(int pal) {
        short[] colours = paletteTable[pal];
        Image[] built = new Image[pixels.length];
        for (int m = 0; m < pixels.length; m++) {
            int[] rgb = new int[pixels[m].length];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = GameCanvas.toColor(colours[pixels[m][i] & 0xFF]);
            }
            built[m] = Image.createRGBImage(rgb, moduleW[m], moduleH[m], true);
        }
        images[pal] = built;
    }

    private void paintModule(Graphics g, int module, int x, int y, int flags, int pal) {
        if (images == null) {
            images = new Image[paletteTable.length][];
        }
        if (images[pal] == null) {
            buildImages(pal);
        }
        g.drawRegion(images[pal][module], 0, 0, moduleW[module], moduleH[module], TRANSFORMS[flags & 3], x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    private void paintFrame(Graphics g, int frame, int x, int y, int flags, int pal) {
        for (int r = frameStart[frame]; r < frameStart[frame + 1]; r++) {
            int module = frameModules[r << 2] & 0xFF;
            int dx = frameModules[(r << 2) + 1];
            int dy = frameModules[(r << 2) + 2];
            int f = frameModules[(r << 2) + 3] ^ flags;
            if ((flags & 1) != 0) {
                dx = -dx - moduleW[module];
            }
            if ((flags & 2) != 0) {
                dy = -dy - moduleH[module];
            }
            paintModule(g, module, x + dx, y + dy, f, pal);
        }
    }

    /**
     * Paints frame at x,y with palette pal. While the world layer is drawn and the replay is
     * recording, appends the record (slot<<8|pal, x<<1|flipX, y<<1|flipY, frame) to
     * GameCanvas.replayRecord.
     */
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int pal) {
        if (GameCanvas.drawingWorld && !ResourceReader.isReplayRecordingOff()) {
            GameCanvas.replayRecord[GameCanvas.replayRecordLength++] = (short) (slot << 8 | pal & 0xFF);
            GameCanvas.replayRecord[GameCanvas.replayRecordLength++] = (short) (x << 1 | (flipX ? 1 : 0));
            GameCanvas.replayRecord[GameCanvas.replayRecordLength++] = (short) (y << 1 | (flipY ? 1 : 0));
            GameCanvas.replayRecord[GameCanvas.replayRecordLength++] = (short) frame;
        }
        paintFrame(g, frame, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0), pal);
    }

    /**
     * Demo figure: as draw() without vertical flip. The actor's aframe is passed along but the
     * frame is already resolved.
     */
    public void drawFrame(Graphics g, int x, int y, boolean flipX, int frame, int aframe, int pal) {
        draw(g, x, y, flipX, false, frame, pal);
    }

    /**
     * Paints entry aframe of animation anim at x+hx, y+hy with the current palette.
     */
    public void draw(Graphics g, int anim, int aframe, int x, int y, int flags, int hx, int hy) {
        paintFrame(g, animFrame(anim, aframe), x + hx, y + hy, flags, palette);
    }

    /**
     * As the 8-argument draw, without a vertical offset.
     */
    public void drawAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int hx) {
        draw(g, anim, aframe, x, y, flags, hx, 0);
    }

    /**
     * Paints frame (for fonts the glyph index) at x+hx, y+hy with the current palette.
     */
    public void drawGlyph(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
        paintFrame(g, frame, x + hx, y + hy, flags, palette);
    }

    /**
     * Paints one module (a tile) with the current palette.
     */
    public void drawFrame(Graphics g, int module, int x, int y, int flags) {
        paintModule(g, module, x, y, flags, palette);
    }

    /**
     * Builds kit palette kit from colour indexes: 4 shades each of c1, c2, c3, c4 and a, after a
     * transparent entry 0. The shades are ramp entries 3..6, or 19..22 when alt is set.
     */
    static void buildKitPalette(int kit, int c5, int c1, int c2, int c3, boolean alt, int c4) {
        int[] indexes = {c1, c2, c3, c4, c5};
        short[] p = new short[21];
        for (int k = 0; k < 5; k++) {
            for (int j = 0; j < 4; j++) {
                p[1 + (k << 2) + j] = colorTable[(indexes[k] << 5) + (alt ? 19 : 3) + j];
            }
        }
        kits[kit] = p;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].paletteTable == kits && sprites[i].images != null) {
                sprites[i].images[kit] = null;
            }
        }
    }

    /**
     * Frees the built images of the table sprites whose cacheMode is below level; they are
     * rebuilt on the next draw.
     */
    static void clearCache(int level) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].cacheMode < level && sprites[i].paletteTable != null) {
                sprites[i].images = new Image[sprites[i].paletteTable.length][];
            }
        }
    }

    /**
     * Reads colorTable: u16 little-endian 0x0RGB values, 32 per colour index.
     */
    static void loadColors(String path) {
        byte[] data = GameRenderer2.readResource(path, null);
        colorTable = new short[data.length >> 1];
        for (int i = 0; i < colorTable.length; i++) {
            colorTable[i] = (short) u16(data, i << 1);
        }
    }
}
