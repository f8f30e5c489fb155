import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable, so an instance can be handed to a Thread. The class is final, so it cannot
 * be subclassed. Nearly all state below is static and shared by every instance for as long as the
 * class stays loaded. No field is volatile, so a write from one thread is only guaranteed visible
 * to another through synchronization.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * The array reference is final, but its elements can still be changed. Read unsigned, the byte
     * -1 is 255 (-1 & 0xFF = 255), while the two zeros stay 0.
     */
    public static final byte[] rgbMask = {-1, 0, 0};
    /**
     * These settings are public and non-final, so any code can reassign them at runtime. Their
     * initial values hold only until the first write.
     */
    public static int difficultySetting = 0;
    public static int selectedOption;
    public static int difficulty3 = 2;
    public static int frameDelay = 5;
    public static int frameCount = 5;
    /**
     * Both slots start as null and stay null until they are assigned.
     */
    public static String[] menuLabels = new String[2];
    public static boolean paused = false;
    public static boolean paused2 = false;
    public static int level = 2;
    public static int score = 0;
    public static int lives = 0;
    public static int bonus = 0;
    public static boolean gameOver = false;
    public static int[] keyTable;
    public static int baseSpeed = 55;
    public static int levelCount = 1;
    public static int timer;
    public static int counter = 15;
    public static int panelWidth = 211;
    private static int cursorX2 = 3;
    public static int marginX = 9;
    public static int spriteSize = 3;
    public static int offsetX = -4;
    public static int offsetY = 3;
    /**
     * Despite the constant-like values 0, 1 and -1, these fields are not final. Code that compares
     * against them sees whatever value was last written.
     */
    public static int dirX = 0;
    public static int dirY = 1;
    public static int dirNone = -1;
    public static int rowHeight = 18;
    public static int baseOffset = -14;
    private static int headerHeight = 18;
    private static int highlightOffsetY = -1;
    private static int borderOffset = 2;
    private static int infoOffsetY = 15;
    private static int infoTopOffset = -26;
    private static int keyStart = 0;
    private static int cursorOffset = 1;
    public static int cellSize = 8;
    private static int keySoft1 = 2;
    private static int dividerOffset = 4;
    private static int keyFlag = 3;
    public static int footerOffset = 4;
    public static int lastKey2 = -1;
    private static int keyPad1 = 15;
    private static int keyPad2 = 18;
    private static int keyPad3 = 0;
    public static int menuIndex = 0;
    public static int contentTop = 30;
    public static int menuNone = -1;
    public static int cursorStep = 7;
    public static int fontSize = 12;
    public static int mode = 1;
    public static int difficulty = 3;
    public static int lastMode = 3;
    public static int subMode = 2;
    public static int fadeOffset = -35;
    public static int fadeStep = 7;
    public static int flashTime = 11;
    public static int shakeOffset = -4;
    private static int keyHelp = 1;
    private static int keyBack = 1;
    private static int keyMenu = 29;
    private static int keyOption = 20;
    public static int viewX = 1280;
    public static int viewY = 1536;
    public static int mapOffset = 3328;
    public static int cameraBias = -10;
    public static int panelOffset = 51;
    private static int keyRepeat = 0;
    private static int keyHold = 15;
    public static int noTarget = -1;
    public static int targetRange = 18;
    /**
     * A static final field with no initializer must be assigned exactly once in a static
     * initializer of this class, or the class does not compile. The same rule holds for the other
     * blank finals below. For arrays, only the reference is fixed, not the contents.
     */
    public static final int[] moveOrder;
    public static final int[] colorPalette;
    public static int dealtCard;
    public static int currentValue;
    public static int frameA;
    public static int frameB;
    public static boolean netReady;
    public static boolean hasPlayedLast;
    public static boolean isTeamGame;
    public static int boardSideLength;
    public static int difficultyLevel2;
    /**
     * These screen bounds are blank finals, so they are set once at class initialization and
     * cannot follow a later change of canvas size.
     */
    public static final int screenLeft;
    public static final int screenTop;
    public static final int screenRight;
    public static final int screenBottom;
    public static final int centerX;
    public static final int centerY;
    public static final int charWidth;
    public static final int charHeight;
    public static final int hudMargin;
    public static final int bulletMax;
    public static final int lineSpacing;
    public static final int titleY;
    public static int hudB;
    public static int gameStage;
    private static boolean helpShown;
    public static long startTime;
    public static long lastFrameTime;
    private static long pauseTime;
    public static long keyTime;
    private static long lastTickTime;
    private static long frameStartTime;
    private static int charCycleIndex;
    public static Actor currentMap;
    public static int optionA;
    public static int optionB;
    public static boolean hasSave;
    private static int tickCount;
    public static int screenState;
    /**
     * Fields without an initializer start at the Java defaults: 0 for numbers, false for booleans,
     * and null for references such as this Graphics and the arrays and images below. Any use
     * before assignment sees those defaults.
     */
    public static Graphics canvasGraphics;
    private static boolean isShown;
    private static boolean isRunning;
    private static boolean isLoaded;
    /**
     * Short elements hold only -32768 to 32767. A larger value stored here through a cast wraps to
     * a negative number.
     */
    public static short[] tileMap;
    public static byte[] byteBuffer;
    static int loadStep;
    static boolean loadDone;
    static GameSprite fontSprite;
    static Actor player;
    static boolean dialogOpen;
    static byte[][] levelData;
    static int[][] layerOffsets;
    static int[] spriteX;
    static int[] spriteY;
    static int[] spriteFrame;
    static int[][] frameRects;
    public static String[] texts;
    public static short[] textOffsets;
    public static int textCount;
    public static byte[][] textBlocks;
    public static int currentTextId;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static int textLine;
    public static int[] lineBreaks;
    public static byte[] charWidths;
    public static byte[] charMap;
    public static boolean textWrapped;
    public static int scrollPos;
    public static int scrollMax;
    public static int scrollSpeed;
    public static boolean showArrowUp;
    public static boolean showArrowDown;
    public static int arrowTimer;
    public static boolean blinkOn;
    public static int blinkTimer;
    public static int softKeyLeft;
    public static int softKeyRight;
    public static Image[] images;
    public static Image logoImage;
    public static Image titleImage;
    public static GameSprite menuFont;
    public static Image healthBar;
    public static Image bgImage;
    public static Image buttonImage;
    public static Image backImage;
    public static Image arrowSprite;
    public static Image aboutScreen;
    public static GameSprite smallFont;
    public static GameSprite largeFont;
    public static GameSprite numberFont;
    public static Image creditsScreen;
    public static Image coinImage;
    public static Image frameImage;
    static Graphics backGraphics;
    static Graphics bufferGraphics;
    static Graphics layerGraphics;
    static Graphics overlayGraphics;
    public static int fadeLevel;
    public static boolean fadingIn;
    public static boolean fadingOut;
    public static int fadeSpeed;
    static int fadeColor;
    public static int popupTimer;
    public static boolean popupShown;
    public static int popupType;
    static int[] popupRect;
    public static boolean isCompactLayout;
    public static byte[] keyStateA;
    public static byte[] keyStateB;
    public static int keyCount;
    public static int keyHoldTime;
    public static int keyRepeatTime;
    public static int[] keyMap;
    public static AudioChannel audioChannel;
    public static byte[] soundData;
    public static int soundId;
    public static int effectId;
    public static int effectVolume;
    public static boolean sounds;
    public static String statusText;
    public static int statusX;
    public static int statusY;
    public static boolean statusVisible;
    static int dialogX;
    static int dialogY;
    public static int dialogWidth;
    public static int dialogHeight;
    public static boolean dialogReady;
    public static int dialogChoiceIndex;
    private static String bossPage;
    static String[] dialogLines;
    public static boolean canMove;
    public static boolean fullRepaint;
    public static boolean bossAlive;
    private static int[] layoutRatios;
    public static int crashFall;
    public static int crashRow;
    public static int enemyMax;
    public static int bossPhase;
    public static boolean bossActive;
    public static int[][] enemyData;
    public static int[][] bulletData;
    /**
     * A byte holds only -128 to 127. Values read from byte data are negative above 127 unless
     * masked with 0xFF.
     */
    public static byte hintCode;
    public static int bossTimer;
    public static int bossCount;
    static int tileW;
    static int rowY;
    public static int frameCounter;
    public static int lastSpawnFrame;
    public static boolean blockHit;
    public static int fallDelay;
    public static int shotMax;
    private static int bossBlockMaxHp;
    private static int bossBlockCount;
    public static int shootRange;
    public static boolean bombOn;
    public static int splashTimer;
    public static int splashMax;
    private static int exitIndex;
    static boolean pointDone;
    public static int exitMax;
    public static int exitX;
    public static int exitY;
    public static int borderThickness;
    public static int lineCount;
    public static int fireMax;
    public static int fireSpeed;
    public static int[] blockTable;
    public static boolean pointHit;
    static boolean pointCollected;
    public static int fireDamage;
    public static int bonusScore;
    public static int bestScore;
    public static int cursorTimer;
    public static int itemMax;
    public static long elapsedTime;
    public static long lastTime;
    public static int itemSlot;
    public static int itemCursor;
    public static int itemDone;
    public static int lastRowCount;
    public static int bestScore2;
    public static int difficultyLevel;
    public static int bannerY;
    public static boolean hasWon;
    public static boolean dialogChoice;
    public static int frameRow;
    public static int frameCol;
    /**
     * Since the class is final, protected gives the same access as package-private here. No
     * subclass can exist to use it.
     */
    protected static int scrollX;
    protected static int scrollY;
    /**
     * This is a blank final, so it is fixed after class initialization. Arrays sized from it
     * cannot grow later.
     */
    public static final int maxKeys;
    public static final int maxActions;
    public static int fallSpeed;
    public static int maxGravity;
    public static int keyRate;
    public static boolean blockSolid;
    public static boolean canAct;
    public static Actor pointSprite;
    public static boolean blockHit2;
    public static int blockHeight;
    public static int blockCount;
    public static int levelWidth;
    public static int levelHeight2;
    public static int hudVisible;
    public static int levelWidth2;
    public static int borderWidth;
    public static boolean blockHit3;
    public static int mapPosX;
    public static boolean exitRequested;
    static Image cachedImage;
    static Graphics cacheGraphics;
    static GameSprite[] sprites;
    public static int maxScrollY;
    public static int groundY;
    public static int heroSpeed;
    public static int comboCount;
    static boolean isPlaying;
    public static String resourceName;
    public static InputStream resourceStream;
    public static int resourceOffset;
    /**
     * Stored as short, a size above 32767 wraps negative. Widen or mask it (& 0xFFFF) before using
     * it as a length or offset.
     */
    public static short resourceSize;
    public static int[] resourceIndex;
    /**
     * The same short range applies here: counts above 32767 cannot be held.
     */
    public static short chunkCount;
    public static short[] chunkSizes;
    public static int chunkIndex;
    static boolean resourceOpen;
    public static byte[] fileData;
    public static byte[][] fileBlocks;
    public static byte[][] packedImages;
    public static int[] imageOffsets;
    static int[] paletteColors;
    static byte[][] palettes;
    static int decodeWidth;
    static int decodeHeight;
    static int decodePos;
    static long loadStartTime;
    static int loadProgress;
    static int loadTotal;
    static byte[] decodeBuffer;
    static short[] frameIds;
    static int frameTotal;
    static Image[] frameImages;
    static int[] frameWidths;
    static int[] frameHeights;
    static int clipX;
    static int clipY;
    static int clipW;
    static int clipH;
    public static int enemyTimer;
    static boolean clipSet;
    static int killCount;
    public static boolean cheatEnabled;
    public static boolean paused3;
    public static boolean paused4;
    public static String scoreText;
    public static int instancePoolSize;
    /**
     * StringBuffer methods are synchronized, so single appends are atomic across threads. A
     * sequence of appends is not.
     */
    private static StringBuffer textBuffer;
    public static boolean charReady;
    public static boolean resumePending;
    public static boolean drawingWorld;
    static String appBrand;
    static int cursorRow;
    static int cursorCol;
    public static int cheatLevel;
    public static int currentHeldKey;
    public static int frameIndex;
    public static int blockIndex;
    public static int lifeA;
    public static int bossHp;
    public static int comboTimer;
    public static int menuState;
    public static int enemyState2;
    public static int coinCount2;
    public static int selectedCard;
    public static int firstCard;
    public static boolean hasBonus;
    public static int secondCard;
    public static boolean musicEnabled;
    static byte[] saveData;
    static byte[] saveBackup;
    /**
     * These record constants are blank finals, fixed once at class initialization.
     */
    static final int saveSize;
    static final int recordCount;
    private static int cardsRemaining;
    public static short[] cardValues;
    public static int comboCount2;
    public static int killCount2;
    public static int roundNumber;
    public static boolean cardsShuffled;
    /**
     * As shorts, stored times cap at 32767 before wrapping.
     */
    public static short[] bestTimes;
    public static int fireTimer;
    public static boolean roundOver;
    public static boolean roundWon;
    public static int fireCount;
    private static long[] timeStamps;
    public static int exitTimer;
    public static int exitMax2;
    private static int clockOffset;
    public static int clockAlarm;
    private static int clockSnooze;
    private static int clockDay;
    static int clockMonth;
    private static int hudValue;
    private static int[] keyDelays;
    private static long[] keyPressTimes;
    /**
     * Byte fields: key codes outside -128 to 127 do not fit without truncation.
     */
    private static byte lastKeyCode;
    private static byte keyPhase;
    public static int randomSeed;
    public static int effectsVolume;
    public static int soundEnabled;
    public static int scrollLimit;
    public static int remaining;
    public static boolean shuffleDone;
    /**
     * This stays null until assigned. Calling it before then throws NullPointerException.
     */
    public static Random random;
    public static int randomCalls;
    public static byte[] keyStateC;
    public static short[][] mapLayers;
    public static int layerCount;
    public static byte[] pairTable;
    static byte[] order;
    public static byte[] levelFlags;
    public static byte[] unlockFlags;
    public static String[] menuItems;
    public static String[] optionItems;
    public static String[] helpPages;
    static String[] creditLines;
    public static String[][] dialogPages;
    public static String[] levelNames;
    public static byte[][] levelMaps;
    public static byte[] levelStars;
    public static byte[] levelScores;
    public static String fileName;
    static boolean fileOpen;
    public static boolean fileDirty;
    public static byte[][] songs;
    public static Player audioPlayer;
    public static int[] songLengths;
    public static long songStartTime;
    public static int songIndex;
    public static int nextSong;
    public static VolumeControl volumeControl;
    public static int volume;
    public static byte[] songDataA;
    public static int songPos;
    public static boolean songPlaying;
    public static boolean songLoop;
    /**
     * The array reference is fixed once at class initialization. Its contents can still be
     * written.
     */
    public static final byte[] toneSequence;
    public static byte[][] tonePatterns;
    public static byte[] songDataB;
    public static int[] toneOffsets;
    public static byte[][] songDataSets;
    public static byte[] songDataC;
    public static byte[] songDataD;
    /**
     * Short elements cap at 32767, so any larger value must be stored in another form.
     */
    static short[] noteFrequencies;
    public static byte[] songDataE;
    public static byte[] noteLengths;
    public static short[][][] tileLayers;
    public static short[] animFrames;
    public static short[] animDelays;
    public static short[] animLoops;
    public static byte animState;
    public static byte animDirection;
    public static int animTimer;
    public static int animFrame;
    public static int animX;
    public static int animY;
    public static int animSpeed;
    public static byte[] animFlags;
    public static int animCount;
    public static byte currentWorld;
    public static boolean worldUnlocked;
    public static int worldX;
    public static int worldY;
    public static int worldScroll;
    public static boolean mapReady;
    public static boolean mapScrolling;
    public static boolean mapDirty;
    public static int mapPosY;
    public static int mapTargetX;
    public static int mapTargetY;
    public static int mapSpeed;
    public static int mapZoom;
    public static boolean mapZooming;
    public static int zoomTimer;
    public static int zoomStep;
    public static int zoomMax;
    public static boolean saveLoaded;
    static RecordStore recordStore;
    public static byte[] recordData;
    public static boolean recordDirty;
    public static boolean recordOpen;
    public static byte[][] highScores;
    public static byte[] scoreDigits;
    public static int highScoreIndex;
    public static boolean newHighScore;
    public static int nameCursor;
    public static byte[] playerName;
    public static byte[] nameChars;
    public static int nameLength;
    public static byte[] nameBuffer;
    private static int nameTimer;
    private static boolean nameEntered;
    public static boolean isShowingNotify;
    private static int[] notifyQueue;
    private static int notifyCount;
    private static boolean notifyActive;
    private static boolean notifyClosing;
    public static boolean hasSave2;
    /**
     * Unlike almost everything else here, these two are instance fields. Each GameCanvas keeps its
     * own copy, and they cannot be reached from static methods without an instance.
     */
    private boolean resumePending2 = false;
    private int resumeScreen2;
    /**
     * The final reference is set once at class initialization. Its element values remain writable.
     */
    public static final int[] charColors;
    private static String versionText;
    public static long keyTimeStamp;
    public static StringBuffer[] lineBuffers;
    private static int lineIndex;
    public static int lineTotal;
    static boolean linesDirty;
    private static int charPos;
    private static String pendingText;
    public static int textSpeed;
    private static short textFlags;
    public static String leftSoftLabel;
    public static String rightSoftLabel;
    public static String centerLabel;
    public static int labelWidth;
    private static char[] charBuffer;
    private static char[] digitChars;
    private static String[] cachedStrings;
    private static short[] cachedIds;
    private static char[][] charRows;
    public static boolean exitConfirmed;
}
