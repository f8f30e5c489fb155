import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that drives the game from paint; the layout assumes a 176x220 portrait
 * display.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    // ===== Field declarations =====
    public static int difficulty2 = 0;
    public static int cardSlot;
    public static int difficulty3 = 2;
    public static int frameDelay = 5;
    public static String[] menuLabels = new String[2];
    public static boolean paused = false;
    public static boolean paused2 = false;
    public static int lives = 0;
    public static boolean gameOver = false;
    public static int[] keyTable;
    public static int levelCount = 1;
    public static int counter = 15;
    public static int lineHeight = 9;
    public static int rowHeight = 18;
    public static int baseOffset = -14;
    public static int cellSize = 8;
    public static int fontSize = 12;
    public static int fadeStep = 7;
    public static int flashTime = 11;
    public static int mapOffset = 3328;
    public static int gridWidth = 51;
    public static final int[] colorPalette;
    public static int hudWidth;
    public static int barLeft;
    public static int barTop;
    public static boolean drawingWorld;
    public static boolean hasSave;
    public static boolean hasBonus2;
    public static final int isoCornerD;
    public static final int charWidth;
    public static int cursorX;
    public static int cursorY;
    public static long currentTime;
    public static long elapsedTime;
    private static long lastFrameTime;
    public static Actor player;
    public static int screenState;
    public static int stateTimer;
    public static boolean paused3;
    public static Graphics canvasGraphics;
    private static boolean initDone;
    private static boolean inGame;
    private static boolean destroyed;
    static Actor mainMenu;
    static boolean loadDone;
    static int[][] pageIndex;
    static int[] bufferInts;
    static int[][] pathData;
    public static short[] paletteData;
    public static int animPhase;
    public static int bannerY;
    public static int modeIndex;
    public static int playerLevel;
    public static int fadeLevel;
    public static Image[] images;
    public static Image logoImage;
    public static AudioChannel healthBar;
    public static Image bgImage;
    public static AudioChannel creditsScreen;
    public static Image cachedImage;
    static Graphics barGraphics;
    static Graphics frameGraphics;
    public static int highScore;
    public static boolean hasContinue;
    public static boolean helpShown;
    public static byte[] keyStateA;
    public static byte[] keyStateB;
    public static byte[] keyStateC;
    static String[] labelTexts;
    public static boolean loadOk;
    public static int cursorTimer;
    public static boolean canMove;
    public static boolean bossAlive;
    public static int dialogChoice;
    public static int borderThickness;
    public static int endState;
    protected static int clipX;
    protected static int clipY;
    static boolean gameMode;
    public static boolean sceneOver;
    public static boolean logFull;
    public static boolean cursorVisible;
    public static int effectCount;
    public static int barPosition;
    public static boolean barMovingRight;
    public static int barSpeed;
    public static boolean effectDone;
    static byte[] colorBufferA;
    public static int eventFlags;
    public static int pendingCount;
    private static int clockSecond;
    private static int clockAlarm;
    private static int repeatCount;
    static int heldFlags;
    private static int pressCount;
    private static int[] eventQueue;
    private static byte queueHead;
    private static byte queueTail;
    public static int connectState;
    public static int randomCount;
    public static byte[] randomBytes;
    public static boolean fileDirty;
    private static boolean cheatOneDone;
    public static boolean menuToggle;

    /**
     * One game frame per call: input edges first, then the screen chosen by screenState, then a
     * common tail. All state is static, so every instance shares it.
     */
    protected final void paint(Graphics g)
    {
        Displayable displayable = this;
        int width = displayable.getWidth();
        int height = displayable.getHeight();
        // Entering landscape: stop sound and show a warning instead of the game.
        if (width > height && !inGame) {
            inGame = true;
            GameUtil.stopSound();
        }
        // Back in portrait: hideNotify then showNotify runs the normal suspend and resume pair
        // once.
        if (width < height && inGame) {
            inGame = false;
            hideNotify();
            showNotify();
        }
        if (inGame) {
            try {
                canvasGraphics.setColor(0);
                canvasGraphics.setClip(0, 0, displayable.getWidth(), displayable.getHeight());
                canvasGraphics.fillRect(0, 0, displayable.getWidth(), displayable.getHeight());
                canvasGraphics.setColor(16777215);
                canvasGraphics.drawString("The game is not supported in Landscape", 110, 52, 17);
                canvasGraphics.drawString("mode. Please switch your handset", 110, 72, 17);
                canvasGraphics.drawString("to Portrait Mode.", 110, 92, 17);
                return;
            } catch (Exception e) {
                return;
            }
        }
        Graphics g2 = g;
        // Reentrancy guard: a paint that arrives while another frame is still running is dropped.
        // Every normal exit clears initDone again. An early return that skips the end of the
        // method must clear it itself, or every later paint would stop here.
        if (initDone) {
            return;
        }
        initDone = true;
        long curTime = System.currentTimeMillis();
        // Frame time is capped at 100 ms. A stall, or the first frame while lastFrameTime is still
        // 0, then advances animations by one 100 ms step instead of a huge jump.
        elapsedTime = curTime - lastFrameTime;
        if (elapsedTime > 100) {
            elapsedTime = 100;
        }
        lastFrameTime = curTime;
        Actor.update((int) elapsedTime);
        canvasGraphics = g2;
        // Take the next queued key state, or the live one when the queue is empty.
        int keys;
        if (queueHead == queueTail) {
            keys = pressCount;
        } else {
            keys = eventQueue[queueTail];
            // The queue is a ring of 6 slots with byte indices; eventQueue needs at least 6
            // entries, and head equal to tail means empty.
            queueTail = (byte) ((queueTail + 1) % 6);
        }
        // Edge detection against last frame's keys: pendingCount holds bits that just went down,
        // clockSecond bits that just went up. Example: previous 0b0110 and now 0b0011 give pressed
        // 0b0001 and released 0b0100.
        pendingCount = ~eventFlags & keys;
        clockSecond = eventFlags & ~keys;
        eventFlags = keys;
        // clockAlarm counts frames since the last new press and is the window for the double-press
        // test below.
        clockAlarm++;
        // A second press of the same key within a few frames counts as a double press.
        if (pendingCount != 0) {
            // Key bit 256 on its own gets a window of under 8 frames; any other press gets under
            // 5. Both presses must be exactly the same bit set. repeatCount is cleared after a
            // match, so a third press starts a new pair rather than another double. heldFlags is
            // non-zero only on the frame of the second press.
            if (repeatCount != 0 && (pendingCount == 256 && clockAlarm < 8 || clockAlarm < 5) && repeatCount == pendingCount) {
                heldFlags = pendingCount;
                repeatCount = 0;
            } else {
                clockAlarm = 0;
                heldFlags = 0;
                repeatCount = pendingCount;
            }
        } else if (heldFlags != 0) {
            heldFlags = 0;
        }
        switch (screenState) {
            // Loading screen, spread over frames by stateTimer so the logo keeps being redrawn
            // between steps. Frame 0 loads the logo and animation, and a few later frames do one
            // load each. Frame 9 moves on to screen 11. Unlisted frames only collect garbage and
            // wait 200 ms.
            case 1:
                GameUtil.fillScreen(0);
                if (stateTimer == 0) {
                    try {
                        logoImage = Image.createImage("/logo.png");
                        g2.drawImage(logoImage, 14, 58, 0);
                        player = Actor.create();
                        player.paused.load("/m1");
                        player.setAnimation(0, true);
                        System.gc();
                    } catch (Exception e) {
                    }
                } else {
                    g2.drawImage(logoImage, 14, 58, 0);
                    player.updateStatus();
                    try {
                        switch (stateTimer) {
                            case 1:
                                hasSave = Prefs.hasSaveData();
                                hasBonus2 = Prefs.hasBonusData();
                                try {
                                    // Layout of /f: one signed count byte, then count records of
                                    // 67 bytes each; for example, a count of 3 reads 201 bytes.
                                    // Any failure is swallowed, so randomBytes can stay null.
                                    DataInputStream dis = new DataInputStream("/f".getClass().getResourceAsStream("/f"));
                                    randomCount = dis.readByte();
                                    randomBytes = new byte[(randomCount * 67)];
                                    dis.readFully(randomBytes);
                                    dis.close();
                                } catch (Exception e) {
                                }
                                break;
                            case 3:
                                loadStrings();
                                break;
                            case 7:
                                // Sections 2 to 8 are all taken from one 900-byte read of /a.
                                byte[] file = new byte[900];
                                GameRenderer2.readResource("/a", file);
                                Board.loadSection(file, 2);
                                Board.loadSection(file, 3);
                                Board.loadSection(file, 4);
                                Board.loadSection(file, 5);
                                Board.loadSection(file, 6);
                                Board.loadSection(file, 7);
                                Board.loadSection(file, 8);
                                keyStateA = new byte[16];
                                keyStateC = new byte[16];
                                keyStateB = new byte[6];
                                // keyStateA and keyStateC start as the identity mapping 0..15; all
                                // 6 keyStateB slots start at -1.
                                for (byte b = 0; b < 16; b = (byte) (b + 1)) {
                                    keyStateC[b] = b;
                                    keyStateA[b] = b;
                                }
                                for (byte b2 = 0; b2 < 6; b2 = (byte) (b2 + 1)) {
                                    keyStateB[b2] = -1;
                                }
                                GameUtil.loadSoundBank();
                                break;
                            case 9:
                                setGameState(11);
                                // The logo and its animation are only needed while loading; they
                                // are released before the next screen.
                                logoImage = null;
                                if (player != null) {
                                    player.paused.stop();
                                    player = null;
                                }
                                System.gc();
                                break;
                            default:
                                System.gc();
                                Thread.sleep(200L);
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
                // Every loading frame sleeps 150 ms, on top of the 200 ms in the idle steps.
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
                break;
            case 2:
                renderScreen();
                break;
            case 3:
                // Set-up takes a single frame; the next paint already runs screen 4.
                Board.setupMatch();
                setGameState(4);
                break;
            case 4:
                canMove = true;
                currentTime++;
                if (cheatOneDone) {
                    if (GameState.gameMode == 0) {
                        if (isKeyHeld(4096)) {
                            menuToggle = !menuToggle;
                            if (!menuToggle) {
                                sceneOver = true;
                            }
                        }
                        if (menuToggle) {
                            GameUtil.fillScreen(0);
                            canvasGraphics.setColor(16777215);
                            canvasGraphics.drawString(ResourceReader.loadString(435), 0, 0, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(436), 0, 24, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(437), 0, 36, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(438), 0, 48, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(439), 0, 60, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(447), 0, 96, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(448), 0, 108, 0);
                            canvasGraphics.drawString(ResourceReader.loadString(449), 0, 120, 0);
                            if (isKeyHeld(64)) {
                                GameState.difficulty.frameDelay = 3;
                                GameState.cardSlot.frameDelay = 0;
                                endState = 99;
                                GameHelper.advanceTurn();
                                menuToggle = false;
                            } else if (isKeyHeld(256)) {
                                GameState.difficulty.frameDelay = 0;
                                GameState.cardSlot.frameDelay = 0;
                                endState = 99;
                                GameHelper.advanceTurn();
                                menuToggle = false;
                            } else if (isKeyHeld(4)) {
                                GameState.difficulty.frameDelay = 0;
                                GameState.cardSlot.frameDelay = 3;
                                endState = 99;
                                GameHelper.advanceTurn();
                                menuToggle = false;
                            } else if (isKeyHeld(128)) {
                                GameState.creditsScreen = GameState.cardSlot.keyTable[6];
                                GameState.creditsScreen.lives = GameState.creditsScreen.counter = GameUtil.randomRange(1, 2);
                                Events.spawn(7, GameState.difficulty.effect, Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth);
                                isoToScreenOffset(Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth, 0);
                                focusCamera(false, cursorX, cursorY, 1, -1);
                                menuToggle = false;
                            } else if (isKeyHeld(2048)) {
                                GameState.creditsScreen = GameState.cardSlot.keyTable[6];
                                GameState.creditsScreen.lives = GameState.creditsScreen.counter = GameUtil.randomRange(1, 2);
                                Events.spawn(8, GameState.menuLabels, 103680, 256);
                                isoToScreenOffset(Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth, 0);
                                focusCamera(false, cursorX, cursorY, 1, -1);
                                menuToggle = false;
                            } else if (isKeyHeld(2)) {
                                GameState.creditsScreen = GameState.difficulty.keyTable[6];
                                Events.spawn(7, GameState.cardSlot.effect, Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth);
                                isoToScreenOffset(Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth, 0);
                                focusCamera(false, cursorX, cursorY, 1, -1);
                                menuToggle = false;
                            } else if (isKeyHeld(32)) {
                                Events.spawn(5, GameState.difficulty.effect, GameState.cardSlot.barSpeed ? -134400 : 134400, Actor.hasBonus2.charWidth <= 0 ? -85248 : 85248);
                                GameState.gridWidth = 4;
                                isoToScreenOffset(Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth, 0);
                                focusCamera(false, cursorX, cursorY, 1, -1);
                                menuToggle = false;
                            } else if (isKeyHeld(8)) {
                                Events.spawn(4, GameState.difficulty.effect, GameState.cardSlot.barSpeed ? 119040 : -119040, Actor.hasBonus2.charWidth > 0 ? 10240 : -10240);
                                GameState.gridWidth = 4;
                                isoToScreenOffset(Actor.hasBonus2.isoCornerD, Actor.hasBonus2.charWidth, 0);
                                focusCamera(false, cursorX, cursorY, 1, -1);
                                menuToggle = false;
                            }
                            if (!menuToggle) {
                                sceneOver = true;
                            }
                        }
                    }
                    // While the overlay menu is up, the rest of the game frame is skipped; the
                    // common tail after the switch still runs.
                    if (menuToggle) {
                        break;
                    }
                }
                if (connectState == 6) {
                    if (isKeyHeld(4096)) {
                        GameState.helpShown = false;
                        if (highScore < 2) {
                            connectState = 0;
                            setGameState(3);
                        } else {
                            GameUtil.resetGame();
                            bannerY = 131;
                            GameState.helpShown = true;
                        }
                    }
                } else if (isKeyHeld(8192)) {
                    setGameState(2);
                    GameRenderer2.setScreen(3);
                    fadeLevel = 0;
                    paused = true;
                    paused2 = false;
                    // This exit returns instead of breaking, so it skips the frame counter, the
                    // tick loop and the bottom strip. initDone is cleared here because the reset
                    // at the end of the method is not reached.
                    initDone = false;
                    return;
                }
                if (connectState == 6 && !GameState.helpShown && isKeyHeld(8192) && GameState.gameMode == 0) {
                    setGameState(2);
                    GameRenderer2.setScreen(3);
                    fadeLevel = 0;
                    paused = true;
                    paused2 = false;
                    initDone = false;
                    break;
                }
                if (!GameState.helpShown && connectState == 6 && (GameState.gameMode == 0 || GameState.gameMode == 2 && GameState.gridWidth == 5 || GameState.gameMode == 1 || GameState.gameMode == 10)) {
                    Events.clear();
                }
                // Hint overlay: a text box over the frozen scene until dismissed.
                if (GameState.helpShown && screenState != 5) {
                    if (currentTime > GameState.hintMinFrame && isKeyHeld(256)
                            || isKeyHeld(8192) && GameState.hintTextId != 376 && GameState.hintTextId != 365
                            || isKeyHeld(256)
                            || isKeyHeld(8192) && connectState == 6 && (GameState.hintTextId == 376 || GameState.hintTextId == 365)) {
                        // The 8192 key leaves for screen 3 instead of dismissing the hint.
                        if (isKeyHeld(8192)) {
                            setGameState(2);
                            GameRenderer2.setScreen(3);
                            fadeLevel = 0;
                            paused = true;
                            paused2 = false;
                            initDone = false;
                            break;
                        }
                        GameState.helpShown = false;
                        // Remembers the frame on which the hint was dismissed.
                        GameState.hintDismissFrame = currentTime;
                        resumeAfterHint();
                    }
                    GameRenderer2.drawMap(clipX, clipY);
                    GameRenderer.renderFrame();
                    GameHelper.drawBackdrop();
                    GameUtil.drawSoftKeys(highScore < 2 ? 95 : 96, false);
                    // effectCount cycles from 0 to 15 while the hint is shown.
                    if (++effectCount > 15) {
                        effectCount = 0;
                    }
                    String hintText = fitText(ResourceReader.loadString(GameState.hintTextId), 50, 174);
                    GameUtil.countLines(hintText);
                    // Box height grows with the wrapped text. Example: 3 lines at lineHeight 9
                    // give 32, so the panel starts at y 175 and the text at y 181.
                    int boxHeight = GameUtil.countLines(hintText) * lineHeight + 5;
                    cursorTimer = 43;
                    GameHelper.drawPanel(185 - boxHeight + 22, boxHeight, 50, 1604357);
                    drawText(ResourceReader.loadString(GameState.hintTextId), 50, 190 - boxHeight + 23, lineHeight, 1, 0, 0, -1);
                    GameHelper.drawFooter(5, 160, 0);
                    break;
                }
                GameRenderer2.updateTimer();
                GameUtil.renderGame();
                GameRenderer2.updateCamera(false);
                GameRenderer2.drawMap(clipX, clipY);
                // drawingWorld is true only while the world layer is drawn, so code called from
                // renderFrame can tell it apart from HUD drawing.
                drawingWorld = true;
                GameRenderer.renderFrame();
                drawingWorld = false;
                try {
                    // A failure while drawing the menu sprite is ignored so the rest of the frame
                    // still renders.
                    if (loadDone && mainMenu != null) {
                        mainMenu.drawAt(g2, 3, -137);
                        mainMenu.updateStatus();
                    }
                } catch (Exception e) {
                }
                if (cursorVisible && endState != 99 && (GameState.gameMode == 0 && connectState != 5 || GameState.gameMode <= 7 && GameState.gameMode > 0 || GameState.gameMode == 8 && GameState.gridWidth == 9)
                        && connectState != 2 && connectState != 6) {
                    ImageLoader.flush();
                }
                if ((connectState == 6 || connectState == 2) && screenState != 5
                        && (GameState.gameMode == 0 || GameState.gameMode == 1 || GameState.gameMode == 2 || GameState.gridWidth > 5 || GameState.hudWidth >= 10010)) {
                    Actor.healthBar.render(g2, clipX, clipY, Unit.paletteData);
                    if (logFull && GameState.gameMode != 8) {
                        Actor.effectCount.render(g2, clipX, clipY, GameState.pathData);
                    }
                }
                if (screenState == 4) {
                    GameRenderer.renderStateScreen();
                }
                if ((connectState != 6 || screenState == 5)
                        && (GameState.gameMode == 0 || GameState.gameMode == 1 || GameState.gameMode == 2 || GameState.gridWidth > 5 || GameState.hudWidth >= 10010)) {
                    Actor.healthBar.render(g2, clipX, clipY, Unit.paletteData);
                    if (logFull && GameState.gameMode != 8) {
                        Actor.effectCount.render(g2, clipX, clipY, GameState.pathData);
                    }
                }
                // The bar is shown only when all of these hold. A range with rangeStart equal to
                // rangeEnd always keeps it hidden, and connectState 6 hides it outside tutorial
                // steps 11 and 29.
                effectDone = (GameState.gameMode == 0 && endState != 99 || GameState.hasContinue)
                        && (Unit.barGraphics == null || Unit.barGraphics.anim.frame == 0)
                        && Unit.paletteData != null && Unit.paletteData.colorPalette() && Unit.rangeStart != Unit.rangeEnd;
                if (connectState == 6 && GameState.tutorialStep != 11 && GameState.tutorialStep != 29) {
                    effectDone = false;
                }
                if (!effectDone) {
                    // While the bar is hidden in gameMode 0, the marker is parked at the middle of
                    // the 66-pixel track, moving right.
                    if (GameState.gameMode == 0) {
                        barMovingRight = true;
                        barPosition = barLeft + 33;
                    }
                } else {
                    int barHeight = healthBar.frameHeights[1] - 2;
                    barSpeed = 66;
                    int rangeSize = Unit.rangeEnd - Unit.rangeStart;
                    // Protects the division below from a zero range.
                    if (rangeSize == 0) {
                        rangeSize = 1;
                    }
                    // Fill width is where -9472 falls within the range, scaled to 66 pixels and
                    // clamped to 0..66. Example: rangeStart -10000 and rangeEnd -9000 give 528 *
                    // 66 / 1000 = 34 with integer division.
                    int fillX = barLeft + (-9472 - Unit.rangeStart) * barSpeed / rangeSize;
                    if (fillX < barLeft) {
                        fillX = barLeft;
                    }
                    if (fillX - barLeft > 66) {
                        fillX = barLeft + 66;
                    }
                    int y = barTop;
                    // The bar sits 10 pixels higher when connectState is 6.
                    if (connectState == 6) {
                        y = barTop - 10;
                    }
                    // The bar frame is drawn clipped to its own size; the clip is restored to the
                    // full 176x220 screen afterwards.
                    canvasGraphics.setClip(barLeft, y, healthBar.frameWidths[1], healthBar.frameHeights[1]);
                    healthBar.drawFrame(canvasGraphics, 1, barLeft, y, 0);
                    canvasGraphics.setClip(0, 0, 176, 220);
                    canvasGraphics.setColor(0);
                    int fillW = fillX - barLeft;
                    // The dark fill covers fillW pixels from each end of the bar, leaving the
                    // middle uncovered.
                    canvasGraphics.fillRect(barLeft + 1, y + 1, fillW, barHeight);
                    canvasGraphics.fillRect(barLeft + 1 + healthBar.frameWidths[1] - fillW, y + 1, fillW, barHeight);
                    int handleW = healthBar.frameWidths[2];
                    healthBar.drawFrame(canvasGraphics, 2, barPosition - (handleW + 1) / 2, y, 0);
                    // The marker sweeps back and forth across the bar.
                    if (Unit.phase != 3 && (Unit.paletteData == null || Unit.paletteData.state != 4) || GameState.gameMode != 0 && GameState.gridWidth != 10) {
                        // The marker moves 6 pixels per frame over the 66-pixel track, so one
                        // sweep takes 11 frames. The position is clamped to the end before the
                        // direction flips.
                        barPosition += barMovingRight ? 6 : -6;
                        if (barPosition >= barLeft + 66) {
                            barPosition = barLeft + 66;
                            barMovingRight = false;
                        } else if (barPosition <= barLeft) {
                            barPosition = barLeft;
                            barMovingRight = true;
                        }
                    }
                }
                GameUtil.drawOverlay();
                break;
            case 5:
                Board.prepare();
                GameRenderer2.freeResources();
                break;
            case 6:
                loadState();
                drawMainMenu();
                break;
            case 8:
                // Four images tile the 176x220 screen as two 88-pixel columns split at y 110.
                g2.drawImage(images[0], 0, 0, 0);
                g2.drawImage(images[1], 88, 0, 0);
                g2.drawImage(images[2], 0, 110, 0);
                g2.drawImage(images[3], 88, 110, 0);
                g2.setColor(5329233);
                g2.fillRect(0, 148, 176, 12);
                if (stateTimer == 1 && !fileDirty) {
                    stateTimer = 92;
                }
                // Blink: the sprite is drawn on 5 of every 10 frames.
                if (stateTimer % 10 < 5) {
                    drawSprite(g2, 309, 88, 151, 1, 1, 0);
                }
                if (isKeyHeld(256)) {
                    setGameState(2);
                    GameRenderer2.setScreen(bannerY);
                    images[3] = null;
                    images[2] = null;
                    images[1] = null;
                    images[0] = null;
                    // Every image and cache reference is dropped, and the collector is given time
                    // before the new background loads, so the load sees as much free heap as
                    // possible. bufferInts is held only during that load.
                    try {
                        images[0] = null;
                        images[1] = null;
                        images[2] = null;
                        images[3] = null;
                        bgImage = null;
                        cachedImage = null;
                        AudioChannel.clearCache(100);
                        System.gc();
                        Thread.sleep(200L);
                        Runtime.getRuntime().freeMemory();
                        Thread.sleep(200L);
                        bufferInts = new int[12090];
                        bgImage = ImageLoader.loadImage(ResourceReader.loadString(483), 0);
                        bufferInts = null;
                        System.gc();
                        Runtime.getRuntime().freeMemory();
                        System.gc();
                        Runtime.getRuntime().freeMemory();
                    } catch (Exception e) {
                    }
                }
                break;
            case 9:
                // Key mask 17 flips the choice between 0 and 1. Mask 8448 confirms, and choice 0
                // sets fileDirty.
                if (isKeyHeld(17)) {
                    dialogChoice = 1 - dialogChoice;
                    gameOver = true;
                } else if (isKeyHeld(8448)) {
                    bossAlive = true;
                    gameOver = true;
                    fileDirty = dialogChoice == 0;
                    setGameState(5);
                }
                // The dialog is redrawn only when gameOver is set, and the flag is then cleared,
                // so unchanged frames keep the last drawing. On the confirming frame, bossAlive
                // skips drawing and is cleared for the next time.
                if (!bossAlive) {
                    if (gameOver) {
                        GameUtil.fillScreen(10855847);
                        Board.drawBorderedPanel(20, 60, 136, 96, 16777215, true);
                        g2.setColor(15394538);
                        // The inner area is inset by borderThickness on every side; for example, a
                        // thickness of 2 gives a 132x60 fill.
                        g2.fillRect(20 + borderThickness, 92 + borderThickness, 136 - (borderThickness << 1), 64 - (borderThickness << 1));
                        Actor.shared.paused.drawRegion(g2, dialogChoice == 0 ? 57 : 58, 0, 47, 103, 0, 0);
                        Actor.shared.paused.drawRegion(g2, dialogChoice == 1 ? 57 : 58, 0, 47, 128, 0, 0);
                        drawSprite(g2, 362 + (animPhase == 16 ? 1 : 0), 88, 60 + (colorBufferA[1] << 1), 1, 1, 0);
                        GameUtil.drawSoftKeys(21, false);
                        drawSprite(g2, 210, 88, 111, 1, 9, 0);
                        drawSprite(g2, 211, 88, 136, 1, 9, 0);
                        gameOver = false;
                    }
                    break;
                }
                bossAlive = false;
                break;
            case 10:
                if (isKeyHeld(256)) {
                    setGameState(3);
                }
                // loadOk requests one redraw of the menu and is consumed here.
                if (loadOk) {
                    drawMainMenu();
                    loadOk = false;
                }
                g2.setColor(5133);
                g2.fillRect(0, 196, 176, 220);
                if (stateTimer % 10 < 5) {
                    drawSprite(g2, 309, 88, 208, 1, 1, 0);
                }
                break;
            case 11:
                GameUtil.fillScreen(0);
                drawText(ImageLoader.wrapLines(ResourceReader.loadString(464), 174), 88, 85, 9, 1, 1, 0, -1);
                // Once stateTimer passes 10, the message gives way to the dialog with the first
                // choice selected. Each frame on this screen sleeps 500 ms.
                if (stateTimer > 10) {
                    dialogChoice = 0;
                    setGameState(9);
                    System.gc();
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        // Free/total memory readout, drawn above the visible area.
        g2.setColor(16777215);
        // Sizes are shifted right by 10, so they read in kilobytes.
        g2.drawString(new StringBuffer().append(" F/T: ").append(stateTimer).append("/").append(Runtime.getRuntime().freeMemory() >> 10).append(" / ").append(Runtime.getRuntime().totalMemory() >> 10).toString(), 0, -60, 0);
        stateTimer++;
        // While paused, each of the first 11 entries on both sides gains one tick per frame, so
        // both keyTable arrays need at least 11 entries.
        if (paused) {
            for (int i = 0; i < 11; i++) {
                GameState.difficulty.keyTable[i].ticks += 1L;
                GameState.cardSlot.keyTable[i].ticks += 1L;
            }
        }
        // The clip allows one row below the screen so the 2-pixel strip at y 220 is painted in the
        // current colour. The strip starts at x -1 and is 178 wide so it overhangs both edges.
        g2.setClip(0, 0, 176, 221);
        g2.fillRect(-1, 220, 178, 2);
        // Releases the reentrancy guard for the next paint.
        initDone = false;
        // Only the 176x220 portrait layout is supported; otherwise show a warning.
        if (getWidth() == 176 && getHeight() == 220) {
            // Back at 176x220 after the warning: showNotify is called once to resume.
            if (destroyed) {
                destroyed = false;
                showNotify();
            }
            return;
        }
        g2.setColor(0);
        g2.setClip(0, 0, getWidth(), getHeight());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(16777215);
        int centerX = getWidth() >> 1;
        int centerY = getHeight() >> 1;
        g2.drawString("This game is not supported", centerX, centerY - 45, 17);
        g2.drawString("in landscape mode.", centerX, centerY - 25, 17);
        g2.drawString("Please switch your phone", centerX, centerY, 17);
        g2.drawString("to portrait mode.", centerX, centerY + 25, 17);
        // Sound is stopped and hideNotify called only once, on entering the warning; destroyed
        // stays set until the size is right again.
        if (!destroyed) {
            GameUtil.stopSound();
            hideNotify();
            destroyed = true;
        }
    }
}
