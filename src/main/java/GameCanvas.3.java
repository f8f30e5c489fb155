import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public static int difficulty = 0;
    public static int difficulty3 = 2;
    public static boolean paused2 = false;
    public static int lives = 0;
    public static int bonus = 0;
    public static int counter = 15;
    public static int rowHeight = 18;
    public static int baseOffset = -14;
    public static int footerOffset = 4;
    public static long currentTime;
    public static SpriteInstance currentMap;
    public static int stateTimer;

    private static int fadeCount;
    static int[] bufferInts;

    public static Image[] images;
    public static Sprite healthBar;
    public static Image backImage;
    public static Image buttonImage;
    public static Image barImage;
    public static Image frameImage;
    public static Sprite arrowSprite;
    public static Sprite aboutScreen;
    public static Sprite creditsScreen;
    public static Image heartImage;
    public static Image cachedImage;
    static Graphics bufferGraphics;
    static Graphics barGraphics;
    static Graphics frameGraphics;

    public static int highScore;

    public static int bonusScore;

    static String[] labelTexts;
    public static int animationFrame;
    public static int[] blockTable;
    public static int hitCount;
    public static int hitMax;
    static Image bombImage;
    static Graphics bombGraphics;
    static Sprite[] bombSprites;
    public static byte[][] hudLabels;
    public static byte[][] hudSprites;
    public static int[] ammo;
    static int[] hudPosX;
    static int[] alphaTable;
    static int hudTarget;
    static int hudLeft;
    static int hudRight;
    public static boolean isDemo;
    public static short[] effectShorts;

    static SpriteInstance mainMenu;
    static Sprite menuScreen;

    public static int connectState;

    public static String[] cardNames;
    public static String[] fullNames;
    public static byte[][] ratingTable;
    public static byte[][] fileBlocks;

    public static boolean dialogReady;
    public static long audioPosition;
    public static byte[] audioMask;
    public static int bestScore;
    public static int gameStage;
    public static boolean musicEnabled;
    public static int menuMode;

    static boolean loadingDone;
    private static String appBrand;
    public static String[] messages;
    public static byte[] byteBuffer;
    public static short[] shortBuffer;
    public static Graphics canvasGraphics;
    public static boolean exitRequested;


    public static void loadImages(int n) {
        // An exception ends the loop silently, leaving later images unset.
        try {
            // Reserve a block while the images load, then release it
            bufferInts = new int[9680];
            for (int j = 0; j < 4; j++) {
                // Loads resource strings 490 to 493 into images[0..3].
                images[j] = Utils.loadImage(Resources.getString(j + 490), 0);
                System.gc();
                Thread.sleep(10L);
                Thread.yield();
                Runtime.getRuntime().freeMemory();
            }
            bufferInts = null;
        } catch (Exception e) {
        }
    }


    /**
     * Performs one resource loading step, selected by stateTimer
     */
    private static void loadState() {
        // Any exception ends the current step silently.
        try {
            switch (stateTimer) {
                // ── 1: free the title images, load the names ──
                case 1: {
                    Engine.release();
                    if (fileBlocks[8] != null) {
                        Engine.release();
                        fileBlocks[8] = null;
                        System.gc();
                        audioPosition = -200000L;
                    }
                    images[3] = null;
                    images[2] = null;
                    images[1] = null;
                    images[0] = null;
                    Thread.sleep(200L);
                    System.gc();
                    Runtime.getRuntime().freeMemory();
                    bufferInts = new int[5859];
                    cachedImage = Utils.loadImage(Resources.getString(489), 0);
                    bufferInts = null;
                    GameSetup.prepare(true, true);
                    if (gameStage == 0) {
                        // Both names must be copied out before the loop below nulls every entry of
                        // cardNames. When gameStage is not 0, the index goes through audioMask
                        // first.
                        fullNames[0] = cardNames[blockTable[0]];
                        fullNames[1] = cardNames[blockTable[1]];
                    } else {
                        fullNames[0] = cardNames[audioMask[blockTable[0]]];
                        fullNames[1] = cardNames[audioMask[blockTable[1]]];
                    }
                    for (int i = 0; i < cardNames.length; i++) {
                        cardNames[i] = null;
                    }
                    Assets.init();
                    Thread.sleep(200L);
                    System.gc();
                    return;
                }

                // These steps intentionally do nothing. Steps not listed fall to default.
                case 7:
                case 37:
                case 39:
                    return;

                // ── 3: bomb image buffer ──
                case 3:
                    // Keeps hudLeft below 3, so the palette below is 0–2, or 3–5 when hudTarget is
                    // 1.
                    if (hudLeft >= 3) hudLeft = Engine.random(0, 2);
                    loadingDone = false;
                    bombImage = Image.createImage(192, 240);
                    bombGraphics = bombImage.getGraphics();
                    return;

                // ── 5: hide bomb sprites, open pack 2 ──
                case 5:
                    Sprite.states[2] = 0;

                    for (int i = 0; i < 2; i++) {
                        bombSprites[i].visible = false;
                    }

                    // Pack "/2" stays open across steps 5, 6 and 8 and is closed only in step 8.
                    // Step 7 does nothing in between, so the reads in 6 and 8 rely on this order.
                    Resources.openPack("/2");
                    return;

                // ── 6: bomb sprite ──
                case 6:

                    bombSprites[0].load(Resources.readEntry(0), 0);
                    bombSprites[0].palette = (hudTarget == 1 ? 3 : 0) + hudLeft;
                    ammo[0] = 8;

                    return;

                // ── 8: bomb sprite ──
                case 8:

                    // A missing or non-numeric GL-BRAND property falls back to 0, so entry 1 is
                    // read.
                    int brand;
                    try {
                        brand = Integer.parseInt(((MIDlet) GloftRF12.instance).getAppProperty("GL-BRAND"));
                    } catch (Exception e) {
                        brand = 0;
                    }

                    bombSprites[1].load(Resources.readEntry(brand + 1), 0);
                    bombSprites[1].palette = hudLeft;
                    ammo[1] = 16;


                    Resources.closePack();
                    return;

                case 9:
                    Sprite.sprites[2].load(Resources.getString(472));
                    return;

                case 11:
                    Sprite.sprites[4].load(Resources.getString(474));
                    SpriteInstance.instances[4].setAnimation(SpriteInstance.instances[4].animation, true);
                    return;

                // ── 13: load both blocks ──
                case 13:
                    hudLabels = new byte[2][];
                    hudSprites = new byte[2][];
                    Resources.openPack("/1");

                    hudLabels[0] = Resources.readEntry(0);
                    hudSprites[0] = Resources.readEntry(2);
                    hudLabels[1] = Resources.readEntry(3);
                    hudSprites[1] = Resources.readEntry(5);

                    Resources.closePack();

                    hitCount = 2127;

                    hitMax = 595;

                    return;

                case 15:
                    Sprite.sprites[1].load(Resources.getString(471));
                    SpriteInstance.instances[1].setAnimation(SpriteInstance.instances[1].animation, true);
                    return;

                case 17:
                    Sprite.sprites[3].load(Resources.getString(473));
                    Sprite.sprites[3].palette = hudRight;
                    SpriteInstance.instances[3].setAnimation(SpriteInstance.instances[3].animation, true);
                    return;

                case 19:
                    if (healthBar == null)
                        healthBar = new Sprite();

                    healthBar.cacheMode = 50;
                    healthBar.load(Resources.getString(484));
                    return;

                // ── 21: effect buffer ──
                case 21:
                    if (connectState == 2 && connectState == 6) break;
                    effectShorts = new short[1290];
                    return;

                // ── 23: alpha colors ──
                case 23:
                    // Only connectState 0, 3 or 6 builds the alpha table. Otherwise break leaves
                    // the step with nothing done.
                    if (connectState != 0 && connectState != 3 && connectState != 6)
                        break;

                    String path = "/t";
                    DataInputStream stream;
                    (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
                    int width = Support.readInt(stream);
                    int height = Support.readInt(stream);
                    stream.skipBytes(10);
                    stream.readUnsignedByte();
                    int colorCount = stream.readUnsignedByte();

                    // Bits needed for a colour index, and the mask for them
                    int remaining = colorCount - 1;
                    int mask = 1;
                    int bits = 0;
                    // Example: colorCount 5 leaves bits 3 and mask 7, and colorCount 1 leaves bits
                    // 0 and mask 0, so every byte is then a pure repeat count.
                    while (remaining != 0) {
                        remaining >>= 1;
                        mask <<= 1;
                        bits++;
                    }
                    mask--;

                    int[] shades = new int[colorCount];
                    int maxShade = 0;
                    for (int i = 0; i < colorCount; i++) {
                        int color = Support.readColor(stream);
                        int shade;
                        // A colour with a zero top byte gets -1. Any other colour takes bits 8–15
                        // as its shade, and only these count toward maxShade.
                        if ((color & ~0xffffff) == 0) {
                            shade = -1;
                        } else {
                            shade = color >> 8 & 0xff;
                            if (maxShade < shade) {
                                maxShade = shade;
                            }
                        }
                        shades[i] = shade;
                    }

                    alphaTable = new int[colorCount];

                    for (int i = 0; i < colorCount; i++) {
                        // Shades are rescaled so the largest becomes 256. With maxShade 128, shade
                        // 64 maps to 128. Entries that were -1 stay -1.
                        alphaTable[i] = shades[i] == -1 ? -1 : (shades[i] << 8) / maxShade;
                    }

                    stream.skipBytes(4);
                    int pos = 0;
                    int total;
                    // One palette index per pixel, width * height entries.
                    hudPosX = new int[total = width * height];

                    // Each byte holds a repeat count above the index bits
                    while (pos < total) {
                        int packed = stream.readUnsignedByte() & 0xff;
                        int run = packed >> bits;
                        // The post-decrement loop writes run + 1 copies. With bits 3, byte 45
                        // gives run 5 and index 5, so six pixels get index 5.
                        while (run-- >= 0) {
                            hudPosX[pos++] = packed & mask;
                        }
                    }

                    stream.close();

                    int[][] icons;
                    (icons = new int[4][])[0] = new int[3];
                    icons[0][0] = 0;
                    icons[0][1] = 0;
                    icons[0][2] = 1;
                    icons[1] = new int[133];
                    icons[1][130] = 13;
                    icons[1][131] = 10;
                    icons[1][132] = 1;
                    backImage.getRGB(icons[1], 0, 13, 0, 0, 13, 10);
                    icons[1] = scaleRgb(icons[1], 2);
                    icons[2] = new int[3];
                    icons[2][0] = 0;
                    icons[2][1] = 0;
                    icons[2][2] = 1;
                    icons[3] = new int[133];
                    icons[3][130] = 13;
                    icons[3][131] = 10;
                    icons[3][132] = 1;
                    backImage.getRGB(icons[3], 0, 13, 0, 10, 13, 10);
                    icons[3] = scaleRgb(icons[3], 2);

                    registerIcons(icons);

                    Assets.build(0, 2);
                    return;

                case 25:
                    if (connectState == 2 && connectState == 6) break;
                    aboutScreen.cacheMode = -1;
                    aboutScreen.load(Resources.getString(482));
                    return;

                case 27:
                    if (connectState == 2 && connectState == 6) break;
                    bufferInts = new int[486];
                    heartImage = Utils.loadImage(Resources.getString(488), 0);
                    bufferInts = null;
                    return;

                // ── 29: menu bg ──
                case 29:
                    if (connectState == 2 && connectState == 6) break;
                    menuScreen = new Sprite();
                    menuScreen.cacheMode = -1;
                    menuScreen.load(Resources.getString(480));
                    mainMenu = new SpriteInstance();
                    mainMenu.sprite = menuScreen;
                    mainMenu.setAnimation(0, true);
                    mainMenu.delay = 10;
                    mainMenu.looping = false;
                    return;

                case 31:
                    if (connectState == 2) break;
                    arrowSprite.cacheMode = -1;
                    arrowSprite.load(Resources.getString(487));
                    return;

                case 33:
                    if (connectState == 2 && connectState == 6) break;
                    creditsScreen.cacheMode = -1;
                    creditsScreen.load(Resources.getString(481));
                    return;

                case 35:

                    Sprite.main.visible = false;
                    Sprite.sprites[9].visible = false;
                    Sprite.sprites[8].visible = false;
                    Sprite.select(10);
                    Sprite.timers[1] = 10;
                    Sprite.main.refresh();
                    Sprite.sprites[3].rewind();

                    return;

                // ── 41: HUD buffers ──
                case 41:

                    // drawRect spans width + 1 pixels, so the 65×10 border exactly fills the 66×11
                    // frame, with a dividing line at y 5.
                    bufferGraphics = (buttonImage = Image.createImage(33, 18)).getGraphics();
                    bufferGraphics.setClip(0, 0, 33, 18);
                    barGraphics = (barImage = Image.createImage(60, 9)).getGraphics();
                    frameGraphics = (frameImage = Image.createImage(66, 11)).getGraphics();
                    frameGraphics.setClip(0, 0, 66, 11);
                    frameGraphics.setColor(211447);
                    frameGraphics.drawRect(0, 0, 65, 10);
                    frameGraphics.drawLine(0, 5, 66, 5);
                    return;

                // ── 43: final state ──
                case 43:
                    lives = GameState.first.value;
                    bonus = GameState.second.value;

                    GameState.first.apply(lives);
                    GameState.second.apply(bonus);

                    // Only on the first check with connectState 0 and no demo is connectState
                    // switched to 6.
                    if (bestScore <= 1 && highScore == 1 && connectState == 0 && !isDemo) {
                        GameState.mode = 2;
                        connectState = 6;
                        GameState.round = bestScore;
                        if (gameStage == 0) {
                            highScore = 0;
                        }
                    }

                    if (exitRequested) {
                        connectState = 0;
                        setGameState(3);
                    } else {
                        setGameState(10);
                    }

                    // 38 marks loading as finished: drawMainMenu returns at once, and its progress
                    // bar only draws below 38.
                    stateTimer = 38;

                    // Frees the loading animation that drawMainMenu creates lazily. It will be
                    // created again if drawMainMenu runs with stateTimer not 38.
                    if (currentMap != null) {
                        currentMap.sprite.free();
                        currentMap = null;
                    }
                    System.gc();
                    return;

                // ── default: gc + sleep ──
                default:
                    System.gc();
                    Thread.sleep(200L);
                    return;
            }
        } catch (Exception e) {
        }
    }

    public static void loadStrings() {
        try {
            String path = "/o";
            DataInputStream stream;
            (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(stream.readUnsignedShort() << 2);
            int count = stream.readUnsignedShort();
            stream.skipBytes((count - 1) << 2);
            int dataEnd = stream.readInt();
            messages = new String[count];
            // dataEnd includes a 2-byte length for each string, so the text alone is dataEnd -
            // count * 2 bytes.
            byteBuffer = new byte[dataEnd - count * 2];
            shortBuffer = new short[count + 1];
            shortBuffer[0] = 0;
            // shortBuffer[i] is where string i starts in byteBuffer. Lengths 4, 6 and 5 give
            // starts 0, 4 and 10, and the final entry is set to the total text size.
            for (int i = 0; i < count; ++i) {
                short length = stream.readShort();
                if (i == count - 1) {
                    shortBuffer[i + 1] = (short) (dataEnd - count * 2);
                } else {
                    shortBuffer[i + 1] = (short) (shortBuffer[i] + length);
                }
                stream.read(byteBuffer, shortBuffer[i], length);
            }
            stream.close();
            SpriteInstance.initTables();
            Support.init();
            return;
        } catch (Exception e) {
        }
    }

    public static String decodeUtf8(byte[] buffer, int start, int length) {
        // Handles 1- to 3-byte sequences. A 4-byte lead, a stray continuation byte, or a sequence
        // cut off by the range end makes the whole result "". A zero length also gives "".
        // Example: bytes C3 A9 give char 0xE9.
        StringBuffer sb = new StringBuffer(length / 2 + 2);
        String s = "";
        int pos = start;
        for (pos = start; pos < start + length; ) {
            if ((buffer[pos] & 0x80) == 0) {
                sb.append((char) (buffer[pos++] & 0xFF));
            } else if ((buffer[pos] & 0xE0) == 0xC0) {
                if (pos + 1 < start + length && (buffer[pos + 1] & 0xC0) == 0x80) {
                    sb.append((char) (((buffer[pos++] & 0x1F) << 6) | (buffer[pos++] & 0x3F)));
                } else {
                    return "";
                }
            } else if ((buffer[pos] & 0xF0) == 0xE0) {
                if (pos + 2 < start + length && (buffer[pos + 1] & 0xC0) == 0x80 && (buffer[pos + 2] & 0xC0) == 0x80) {
                    sb.append((char) (((buffer[pos++] & 0x0F) << 12) | ((buffer[pos++] & 0x3F) << 6) | (buffer[pos++] & 0x3F)));
                } else {
                    return "";
                }
            } else {
                return "";
            }
            s = sb.toString();
        }
        return s;
    }

    public static void drawFooter() {
        canvasGraphics.setColor(5329233);
        // With footerOffset 4, the strip covers y 201 to 215 across the full 176-pixel width.
        canvasGraphics.fillRect(0, 205 - footerOffset, 176, 15);
    }

    static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor) {
        for (int column = x; column < x + width; column++) {
            int offset = column - x;
            // Fades from (226, 30, 12) at column x toward (130, 13, 5) at the right edge. Each
            // column is 5 pixels tall.
            graphics.setColor(226 + offset * -96 / width, 30 + offset * -17 / width, 12 + offset * -7 / width);
            graphics.drawLine(column, y, column, y + 4);
        }
    }

    public static int drawText(String text, int x, int y, int lineHeight, int align, int flags, int lines, int wordWrap) {
        // lines and wordWrap arrive as drawWrappedText's align and lineWidth.
        return drawWrappedText(text, x, y, lineHeight, flags, lines, wordWrap);
    }

    private static int drawWrappedText(String text, int x, int y, int lineHeight, int flags, int align, int lineWidth) {
        int textWidth = measureMaxWidth(text);
        int startX = x;
        // Flag 2 right-aligns and flag 1 centres, but only for the fitting check. For width 100 at
        // x 88, centring gives startX 38. x itself is passed to drawTextLine unchanged.
        if ((flags & 2) != 0) {
            startX = x - textWidth;
        } else if ((flags & 1) != 0) {
            startX = x - (textWidth >> 1);
        }

        text = fitText(text, startX, 174);
        int textLen = text.length();
        int startIdx = 0;
        int lineCount = 0;

        while (startIdx < textLen) {
            // Char 94 ('^') separates lines. A trailing '^' adds no empty line, and empty text
            // returns 0.
            int lineEnd = text.indexOf(94, startIdx);
            if (lineEnd == -1) {
                lineEnd = textLen;
            }

            // Lines outside 1..219 are skipped but still advance y and count toward the result.
            if (y > 0 && y < 220) {
                String lineData = text.substring(startIdx, lineEnd);
                // Scrolling screens only draw inside their visible band
                if (menuMode != 119 && menuMode != 121 && menuMode != -1 || y >= 43 && y <= 158) {
                    if (lineWidth == -1) {
                        drawTextLine(canvasGraphics, lineData, x, y, (menuMode == 113 && animationFrame <= 55 && (!musicEnabled || !dialogReady)) ? 1 : 1, flags, align);
                    } else if (y >= bonusScore && y <= bonusScore + lineHeight * (lineWidth - 1)) {
                        drawTextLine(canvasGraphics, lineData, x, y, 1, flags, align);
                    }
                }
            }

            y += lineHeight;
            startIdx = lineEnd + 1;
            ++lineCount;
        }
        return lineCount;
    }

    static int drawMenuList(String text, int y) {
        // The split lines are cached on the first call, and later calls ignore text until
        // labelTexts is reset to null.
        if (labelTexts == null) {

            if (menuMode == 121) {

                labelTexts = splitLines(fitText(text, 6, 174));

            } else {

                labelTexts = splitLines(text);

                if (appBrand == null) {
                    appBrand = ((MIDlet) GloftRF12.instance).getAppProperty(Resources.getString(460));
                }

                // Outside mode 121, the text must have at least five '^'-separated lines.
                labelTexts[4] = new StringBuffer().append(labelTexts[4]).append(appBrand).toString();

            }
        }

        int currentY = y;


        for (int i = 0; i < labelTexts.length; i++) {

            // Rows are 12 pixels apart, the first at y + 12. Only rows from 43 to 158 are drawn.
            currentY += 12;
            if (currentY < 43) continue;

            if (currentY > 158) {
                break;
            }

            // A leading '-' (char 45) is stripped and the line is drawn with 0 as the last
            // argument instead of 1.
            if (labelTexts[i].indexOf(45) == 0) {
                String displayText = labelTexts[i].substring(1, labelTexts[i].length());
                drawTextLine(
                        canvasGraphics,
                        displayText,
                        (menuMode == 121 ? 6 : 88),
                        currentY,
                        1,
                        (menuMode == 121 ? 0 : 1),
                        0
                );

            } else {

                drawTextLine(
                        canvasGraphics,
                        labelTexts[i],
                        (menuMode == 121 ? 6 : 88),
                        currentY,
                        1,
                        (menuMode == 121 ? 0 : 1),
                        1
                );

            }
        }

        return labelTexts.length;
    }

    private static String[] splitLines(String text) {
        int lineCount = 0;
        int textLen = text.length();

        // Counts separators plus one: "a^^b" gives 3 and "a^" gives 1. Empty text gives an empty
        // array.
        for (int i = 0; i < textLen; i++) {

            i = text.indexOf(94, i);
            lineCount++;
            if (i == -1) {
                break;
            }
        }

        String[] lines = new String[lineCount];
        int start = 0;
        int end = 0;
        int index = 0;
        while (end < textLen) {

            end = text.indexOf(94, end);
            // -1 from indexOf is always below start, so the last piece runs to the end of the
            // text.
            if (end < start) {
                end = textLen;
            }

            lines[index] = text.substring(start, end);

            start = ++end;
            ++index;
        }
        return lines;
    }

    static String fitText(String input, int xOffset, int wrapWidth) {
        // If the widest line would pass x 174, the text is truncated to 174 - xOffset. For xOffset
        // 6 that is 168.
        if (xOffset + measureMaxWidth(input) > 174) {
            input = Utils.truncate(input, 174 - xOffset);
        }
        return input;
    }

    /**
     * Returns the width of the widest '^'-separated segment in font 1.
     */
    private static int measureMaxWidth(String text) {
        int maxWidth = 0;
        int segStart = 0;
        if (text.indexOf(94) == -1) {
            return Engine.stringWidth(text, 1);
        }

        for (int charIndex = 0; charIndex < text.length(); charIndex++) {

            if (text.charAt(charIndex) == 94 || charIndex == text.length() - 1) {

                String segment = "";
                if (segStart < charIndex) {

                    segment = text.substring(segStart, charIndex);

                }

                int segmentWidth = Engine.stringWidth(segment, 1);
                if (maxWidth < segmentWidth) {
                    maxWidth = segmentWidth;
                }

                segStart = charIndex + 1;
            }
        }
        return maxWidth;
    }

    private static void drawMainMenu() {
        if (stateTimer == 38) {
            return;
        }

        if (currentMap == null) {
            currentMap = SpriteInstance.create();

            currentMap.sprite.load("/m1");
            currentMap.setAnimation(0, true);
        }

        Engine.fillScreen(15394538);
        Support.drawPanel(13, 38, 150, 130, 16777215, true);
        drawTextLine(canvasGraphics, Resources.getString(293), 88, 44, 1, 1, 1);
        // fadeCount is used directly as a resource string index.
        String extraText = Utils.truncate(Resources.getString(fadeCount), 128);
        drawText(extraText, 88, 67, 9, 1, 1, 1, -1);
        if (stateTimer < 38) {

            drawFillBar(canvasGraphics, 292, 88, 158, 1, 9, 1);
            currentMap.update();

            currentMap.sprite.draw(canvasGraphics, 80, 135, false, false, currentMap.frame, 0);
        }
    }

    private static int computeRating(int category) {
        // Example: a total of 4 gives 100, 8 gives 50, and 5 gives 87 by integer division. Totals
        // of 12 or more give 0 or less before clamp applies bounds 10 and 100.
        int totalScore = ratingTable[category][0] + ratingTable[category][1] + ratingTable[category][2] + ratingTable[category][3] + ratingTable[category][4] + ratingTable[category][5];
        return clamp(((24 - totalScore) - 12) * 100 / 8, 10, 100);
    }


}
