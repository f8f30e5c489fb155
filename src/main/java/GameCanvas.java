/*
 * Runs a 176x220 portrait football game on one MIDP canvas whose state is almost all static. run()
 * asks for a repaint every 70 ms, and paint() does a whole frame. It takes the key state queued by
 * keyPressed and keyReleased and derives pressed, released and double-press bits. It then
 * dispatches on screenState to startup loading, the menu screens in updateMenuScreen (picked by
 * currentScreen), match setup and play, and the match loader, which does one step per frame keyed
 * by stateTimer. The rest of the class draws packed resource text, pans the camera, deals and
 * schedules competitions, and keeps locks, league and competition progress in record stores.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The one instance is both the display and the Runnable whose loop drives every frame. All game
 * state lives in static fields, so helper classes read and write it directly and there is no
 * per-instance state to pass around.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Indexed by text style 0..2. drawTextLine adds the entry to each glyph's advance and
     * subtracts it from the width it returns, so changing an entry changes both the spacing and
     * the reported width.
     */
    public static final byte[] glyphSpacingAdjust = {-1, 0, 0};

    // Fields used by the helper classes that no merged piece declared.
    // Pitch trapezoid of the line-up view: set in GameRenderer, read by GameHelper.projectPitchPoint.
    public static int fieldLeft, fieldTop, fieldWidth, fieldHeight;
    public static int topEdgeX, topEdgeY, topEdgeWidth, bottomEdgeX, bottomEdgeY, bottomEdgeWidth;
    // Radar chart polygons (x in radarX, y in radarY) and cos 30 / sin 30 in 8.8 fixed point.
    public static int[][] radarX, radarY;
    public static int cos30 = 222;
    public static int sin30 = 128;
    // Replay: the record being built or played back, its length in shorts, and the step count.
    public static short[] replayRecord;
    public static int replayRecordLength, replayForwardSteps;
    public static boolean replayHasRecords;
    // Glyph index of 'A' and of '0' in the font glyph order (see GameUtil.charToGlyph).
    public static int firstLetterGlyph = 0;
    public static int firstDigitGlyph = 26;
    public static int primaryTextColor, secondaryTextColor, primaryTextShade, secondaryTextShade;
    // game_sav record, trophy flags (2 bytes per competition), last trophy, saved flag.
    public static byte[] saveBufferA, trophies;
    public static int lastWonCompetition;
    public static boolean saveDirty;
    public static int stringCacheSlot;
    public static byte[] skipBuffer;
    // Knockout banks in knockoutBracket: round of 16, quarter, semi, final, winner.
    public static int[] bracketRoundStarts;
    public static int bracketBank;
    // Bracket layout per round: entries per side, then row spacing.
    public static short[] bracketLayout;
    public static boolean extraTimeOnDraw, penaltiesOnDraw, swapMode;
    public static int cardLeft, benchOpen, nextPhase, markerCallFrame, markerCallCount, powerMeterLength;
    public static int labelX = 43;
    public static int scorerSide, lineupDetailTab, lineupFirstRow, introDelay, frozenBarPosition, ballAnimCounter;
    public static boolean effectActorPlaying, keyCodeHeld;
    public static int[] lineupFitness;
    public static int boardColumnOffset, animStart, bonusLevel, lastTimerTextUpdate, lastCameraStepX, lastCameraStepY, storedValue;
    public static int userGoalTally, opponentGoalTally, tileBufferIndex, tileBufferFirst, tileBufferCount;
    // Camera band edge between the focus points at x 911 and 1439 (as 502 and 1846 for the others).
    public static int cameraBandEdge = 1174;
    public static long matchClockLastTime, nextTileStreamTime;
    public static boolean loadScreenCleared, cameraAtTarget, stageLoaded;
    public static int[] hudWidths;
    public static byte[] stageData, xTable, yTable;

    static {
        // This block gives each final field its only value and allocates the fixed tables. Their
        // lengths are the bounds the code below indexes within, so resizing one means checking
        // every loop that walks it.
        fitnessColors = new int[] {0x000000, 0x404040, 0xe00000, 0xff8000, 0xffe000, 0x00c000};
        positionColors = new int[] {0xffd800, 0x0060ff, 0x00b000, 0xe00000};
        screenLeft = 0;
        screenTop = 0;
        // The portrait layout is 176x220 with its centre at 88,110. Most drawing code below writes
        // these numbers as literals rather than reading the fields.
        screenRight = 176;
        screenBottom = 220;
        centerX = 88;
        centerY = 110;
        charWidth = 6;
        charHeight = 10;
        hudMargin = 2;
        bulletMax = 0;
        lineSpacing = 10;
        titleY = 0;
        // One camera lead step: panCameraTo moves its target by 40 px sideways and 50 px up or
        // down for each direction code 0..7.
        cameraLeadX = 40;
        cameraLeadY = 50;
        // 305 bytes, the same length as the saveBufferA array allocated further down.
        saveSize = 305;
        recordCount = 1;
        toneSequence = new byte[0];
        charColors = new int[0];
        isoCornerD = 0;
        slotOffsets = new int[0];
        volume = 100;
        borderThickness = 2;
        // No line-up row is marked until one is picked.
        markedRow = -1;

        // Font line height and top offset per text style 0..3.
        fontLineHeights = new byte[] {9, 11, 13, 13};
        baselineOffsets = new byte[] {2, 2, 2, 2};
        // Byte offsets of the six stats in a 12-byte card record, and in a team's teamRatings row.
        cardStatOffsets = new byte[] {0, 1, 2, 3, 10, 11};
        teamStatOffsets = new byte[] {0, 1, 2, 3, 4, 5};
        // Pause menu targets for t166 (resume), t168, t169, t167, t170, t171, t172.
        pauseMenuTargets = new byte[] {0, 51, 105, 106, 120, 124, 124};
        // Match length choices in real minutes.
        matchLengthMinutes = new byte[] {2, 4, 6, 8, 10};
        // Sound lengths in ms; 2, 7 and 8 are music tracks.
        soundLengths = new int[] {1000, 1000, 30000, 1000, 1000, 1000, 1000, 30000, 60000};
        keypadLetters = new char[][] {
            {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}
        };
        alphabetChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/".toCharArray();
        // The league address tables in their plainest form: the indexes read back as the same
        // characters, and each league team (52..91) is sent as its own id.
        outputAlphabet = GameCanvas.alphabetChars;
        // Indexed by character code, so only characters below 128 can pass through encodeChars.
        // sendRequest fills just the entries of the characters in alphabetChars before it is used.
        alphabetIndexCodes = new String[128];
        leagueTeamIds = new short[40];
        for (int i = 0; i < 40; i++) {
            GameCanvas.leagueTeamIds[i] = (short) (52 + i);
        }

        stringCacheIds = new short[20];
        for (int i = 0; i < 20; i++) {
            GameCanvas.stringCacheIds[i] = -1;
        }
        titleQuarters = new Image[4];
        chosenTeams = new int[2];
        kitMainColors = new byte[2];
        sideTeamCodes = new String[2];
        sideTeamNames = new String[2];
        playerNames = new String[2][16];
        // Both are looked up by unit name index and compared by reference with playerNames[0].
        homePlayerNames = GameCanvas.playerNames[0];
        unitNames = GameCanvas.playerNames[0];
        // 384 bytes hold 32 records of 12 bytes, the card layout that cardStatOffsets indexes. The
        // screens below read byte 8 of the first 16 records as a player id.
        playerStats = new byte[384];
        teamRatings = new byte[2][8];
        animFrames = new byte[2][16];
        matchStats = new short[2][12];
        // 600 bytes hold 100 goal records of six bytes. recordGoal writes them, and the league
        // save copies the whole array.
        goalLog = new byte[600];
        slotTeams = new byte[40];
        // 40 rows of 8 bytes. packCompetitionSave keeps the first 32 rows. The league code counts
        // points in byte 1, and sortLeagueTable reads bytes 5-6 as a big-endian short.
        standings = new byte[40][8];
        // 32 bytes hold banks of 16, 8, 4, 2 and 1 bracket slots at the offsets in
        // bracketRoundStarts, so 31 of them are used.
        knockoutBracket = new byte[32];
        opponentRatings = new byte[10];
        // Two score bytes per fixture for 40 fixtures. Screen 142 reads the pair at (page * 5 +
        // row) * 2.
        leagueScores = new byte[80];
        reportRowCounts = new int[2];
        // 282 bytes hold three values per team for 94 teams, read as teamRecords[team * 3 + stat]
        // by screen 103.
        teamRecords = new byte[282];
        competitionGoals = new short[16];
        playerAssists = new short[16];
        playerRatings = new short[11];
        // buildLeagueFixtures fills competitionSize * 2 entries, so competitionSize must stay at
        // or below 40.
        roundFixtures = new byte[80];
        formFields = new StringBuffer[3];
        // One timestamp per key flag bit. The highest flag keyCodeToFlag returns is 131072, bit
        // 17, so 18 entries cover every flag.
        keyTimes = new long[18];
        // A ring of six key states. enqueueKeys keeps one slot free to tell a full ring from an
        // empty one, so at most five states wait at a time.
        keyQueue = new int[6];
        keyQueueTimes = new long[6];
        mosaicLayers = new byte[4][];
        // 520 cells is 26x20, the size scaleMap gives a doubled 13x10 flag. It is also the most
        // that readLayerSize can write into mosaicPendingCells.
        tileGrid = new byte[520];
        mosaicPendingCells = new short[520];
        ammo = new int[2];
        clockText = new StringBuffer();
        random = new Random();
        // The nine bonus teams start locked (a set bit locks, see GameHelper.isTeamLocked).
        lockedTeamBits = 511;
        // The first hidden key sequence: *, #, *, #.
        cheatOneKeys = new int[] {2048, 512, 2048, 512};
        // The menu music starts on the first visit of the main menu too.
        menuMusicPending = true;
        // Until the tutorial has run, a match loads it first (loadMatchStep step 43); from the
        // training menu it is 2, so its skip key leads back there.
        highScore = 1;

        radarX = new int[3][6];
        radarY = new int[3][6];
        // 1290 entries, the same wrap length that screen 50 uses for replay positions.
        replayRecord = new short[1290];
        saveBufferA = new byte[305];
        trophies = new byte[10];
        // Bank sizes 16, 8, 4, 2 and 1 give these starts: each start is the previous start plus
        // the previous bank's size.
        bracketRoundStarts = new int[] {0, 16, 24, 28, 30};
        // Bracket: slots a side per round, then the line spacing of rounds 4..0 (drawCupBracket reads
        // the spacing after the final's too).
        bracketLayout = new short[] {1, 2, 4, 8, 18, 36, 72, 144, 288};
        lineupFitness = new int[11];
        hudWidths = new int[2];
    }
    public static int yesNoOption = 0;
    public static int selectedOption;
    /**
     * Selects text 157 + teamAttitude, shown on the second tactics row of screen 105.
     * unpackCompetitionSave resets it to 2.
     */
    public static int teamAttitude = 2;
    public static int userFormation = 5;
    public static int frameCount = 5;
    public static String[] formationNames = new String[2];
    public static boolean paused = false;
    public static boolean paused2 = false;
    public static int scrollTextStep = 2;
    public static int pauseConfirmAction = 0;
    public static int userTeamLevel = 0;
    public static int opponentTeamLevel = 0;
    public static boolean needsRedraw = false;
    public static int[] menuTextIds;
    public static int baseSpeed = 55;
    public static int levelCount = 1;
    public static int bannerHeight;
    public static int powerMeterX = 15;
    public static int panelWidth = 211;
    private static int reportNameOffsetY = 3;
    public static int marginX = 9;
    public static int skipKeyTextOffsetY = 3;
    public static int textBoxArrowOffsetY = -4;
    public static int lineupNameOffsetX = 3;
    public static int dirX = 0;
    public static int lineupBandExtraWidth = 1;
    public static int bracketLeftNameOffsetX = -1;
    public static int bracketLeftFlagOffsetX = 18;
    public static int bracketRightNameOffsetX = -14;
    private static int headerHeight = 18;
    private static int highlightOffsetY = -1;
    private static int settingsArrowOffsetY = 2;
    private static int kitsPanelOffsetY = 15;
    private static int kitsPanelHeightAdjust = -26;
    private static int keyStart = 0;
    private static int optionsArrowOffsetY = 1;
    public static int scrollArrowSpanExtra = 8;
    private static int groupTitleOffsetY = 2;
    private static int groupArrowOffsetY = 4;
    private static int groupHighlightInset = 3;
    public static int footerOffset = 4;
    public static int lastKey2 = -1;
    private static int settingsHighlightHeight = 15;
    private static int kitsHeaderHeight = 18;
    private static int keyPad3 = 0;
    public static int menuIndex = 0;
    public static int bracketRightFlagOffsetX = 30;
    public static int cardIconOffsetY = -1;
    public static int mapViewOffsetY = 7;
    public static int introBannerArrowOffsetY = 12;
    public static int lineupHighlightOffsetY = 1;
    public static int positionBarOffsetY = 3;
    public static int lineupTextOffsetY = 3;
    public static int fitnessMeterOffsetY = 2;
    public static int resultBannerArrowOffsetY = -35;
    public static int introFlagOffsetY = 7;
    public static int flashTime = 11;
    public static int nameWindowLeftOffset = -4;
    private static int scoreTextY = 1;
    private static int clockTextY = 1;
    private static int keyMenu = 29;
    private static int keyOption = 20;
    public static int viewX = 1280;
    public static int viewY = 1536;
    public static int mapOffset = 3328;
    public static int scorerBannerArrowOffsetY = -10;
    public static int panelOffset = 51;
    private static int keyRepeat = 0;
    private static int keyHold = 15;
    public static int noTarget = -1;
    public static int headerBarHeight = 18;
    public static final int[] fitnessColors;
    public static final int[] positionColors;
    public static int lastReportUserTeam;
    public static int userTeamIndex;
    public static int competitionRound;
    public static int statsPage;
    public static boolean reportShowsLineups;
    public static boolean hasPlayedLast;
    public static boolean groupDrawShown;
    public static int competitionSize;
    public static int competitionId;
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
    public static int userGroup;
    public static int competitionType;
    public static boolean substitutionMade;
    public static long startTime;
    public static long lastFrameTime;
    private static long pauseTime;
    public static long keyTime;
    private static long lastTickTime;
    private static long frameStartTime;
    private static int charCycleIndex;
    public static Actor loadingAnimation;
    public static int firstLegGoalsHome;
    public static int firstLegGoalsAway;
    public static boolean hasSave;
    private static int tickCount;
    /**
     * The top-level state paint dispatches on: 1 startup loading, 2 menu screens, 3 match setup, 4
     * match play, 5 wait screen, 6 match loading, 8 title, 9 sound question, 10 loaded and waiting
     * for a key, 11 opening notice.
     */
    public static int screenState;
    public static Graphics canvasGraphics;
    private static boolean isShown;
    private static boolean isRunning;
    private static boolean isLoaded;
    public static short[] tileMap;
    public static byte[] stringBytes;
    static int loadStep;
    static boolean introPanDone;
    static Sprite fontSprite;
    public static Actor startupAnimation;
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
    public static Image[] titleQuarters;
    public static Image logoImage;
    public static Image titleImage;
    public static Sprite menuFont;
    public static Sprite shotMeterSprite;
    public static Image flagSheet;
    public static Image clockImage;
    public static Image matchFlags;
    public static Sprite textBoxIcon;
    public static Sprite goalBanner;
    public static Sprite smallFont;
    public static Sprite largeFont;
    public static Sprite numberFont;
    public static Sprite bannerIcon;
    public static Image matchSmallFlags;
    public static Image messageImage;
    static Graphics backGraphics;
    static Graphics clockGraphics;
    static Graphics layerGraphics;
    static Graphics flagGraphics;
    public static int menuScrollOffset;
    public static boolean fadingIn;
    public static boolean fadingOut;
    public static int fadeSpeed;
    static int fadeColor;
    public static int popupTimer;
    public static boolean popupShown;
    public static int popupType;
    static int[] popupRect;
    public static boolean isCompactLayout;
    public static byte[] lineupSlots;
    public static byte[] substitutionPairs;
    public static int keyCount;
    public static int keyHoldTime;
    public static int keyRepeatTime;
    public static int[] keyMap;
    public static Sprite audioChannel;
    public static byte[] soundData;
    public static int soundId;
    public static int effectId;
    public static int effectVolume;
    public static boolean sounds;
    public static String statusText;
    public static int statusX;
    public static int statusY;
    public static boolean statusVisible;
    static int pitchPointX;
    static int pitchPointY;
    public static int dialogWidth;
    public static int dialogHeight;
    public static boolean showUnlockedTeam;
    public static int dialogChoiceIndex;
    private static String bossPage;
    static String[] dialogLines;
    public static boolean backgroundDirty;
    public static boolean fullRepaint;
    public static boolean skipDraw;
    private static int[] layoutRatios;
    public static int crashFall;
    public static int crashRow;
    public static int enemyMax;
    public static int savedMatchLengthChoice;
    public static boolean deferRedraw;
    public static int[][] enemyData;
    public static int[][] bulletData;
    public static int hintCode;
    public static int savedLevelChoice;
    public static int bossCount;
    static int tileW;
    public static int rowY;
    public static int frameCounter;
    public static int redrawFromTick;
    public static boolean blockHit;
    public static int formationOffsetY;
    public static int nameScrollX;
    private static int bossBlockMaxHp;
    private static int bossBlockCount;
    public static int shootRange;
    public static boolean cameraClamped;
    public static int panStartX;
    public static int panStartY;
    static int drawnMaxTileY;
    public static boolean panThenFollow;
    public static int drawnMaxTileX;
    public static int drawnMinTileX;
    public static int drawnMinTileY;
    public static int borderThickness;
    public static int lineCount;
    public static int cameraTargetY;
    public static int cameraPanY;
    public static int[] chosenTeams;
    public static boolean cameraSnap;
    public static boolean cameraLeadsUnit;
    public static int cameraPanProgress;
    public static int textBandTop;
    public static int bestScore;
    public static int bannerTimer;
    public static int bannerInset;
    public static long elapsedTime;
    public static long lastTime;
    public static int bannerLineX;
    public static int pendingTextId;
    public static boolean showSubstitutions;
    public static int dealtTeamCount;
    public static int bestScore2;
    public static byte lastResult;
    public static int nextMenuScreen;
    public static boolean secondLeg;
    public static int dialogChoice;
    public static int frameRow;
    public static int frameCol;
    protected static int scrollX;
    public static int cupOrLeague;
    public static final int cameraLeadX;
    public static final int cameraLeadY;
    public static int fallSpeed;
    public static int maxGravity;
    public static int keyRate;
    public static boolean blockSolid;
    public static boolean canAct;
    public static Actor cameraSubject;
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
    public static boolean isQuickMatch;
    public static Image smallFlagSheet;
    static Graphics cacheGraphics;
    static Sprite[] sprites;
    public static int maxScrollY;
    public static int groundY;
    public static int heroSpeed;
    public static int fixtureCount;
    static boolean inKnockout;
    public static String resourceName;
    public static InputStream resourceStream;
    public static int resourceOffset;
    public static short resourcePosition;
    public static int[] resourceIndex;
    public static short chunkCount;
    public static short[] chunkSizes;
    public static int chunkIndex;
    static boolean resourceOpen;
    public static byte[] kitMainColors;
    public static byte[][] soundBank;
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
    static byte[] tileGrid;
    static short[] frameIds;
    static int frameTotal;
    static Image[] frameImages;
    static int[] frameWidths;
    static int[] frameHeights;
    protected static int cameraX;
    protected static int cameraY;
    static int clipW;
    static int clipH;
    public static int addedTimeSeconds;
    static boolean clipSet;
    public static int autoScrollY;
    public static boolean cheatEnabled;
    public static boolean menuMusicPending;
    public static boolean paused4;
    public static String scoreText;
    public static int instancePoolSize;
    private static StringBuffer textBuffer;
    public static boolean leagueAvailable;
    public static boolean resumePending;
    public static boolean drawingWorld;
    static String appVersion;
    static int textClipLeft;
    static int textClipRight;
    public static int lockedTeamBits;
    public static int currentHeldKey;
    public static int frameIndex;
    public static int chosenTeamCount;
    public static int substitutionsLeft;
    public static int prevSubstitutionsLeft;
    public static int comboTimer;
    public static int menuState;
    public static int enemyState2;
    public static int listRowY;
    public static int selectedCard;
    public static int firstCard;
    public static boolean hasBonus;
    public static int secondCard;
    public static boolean bonusTeamUnlocked;
    static byte[] saveData;
    static byte[] saveBackup;
    static final int saveSize;
    static final int recordCount;
    private static int cardsRemaining;
    public static byte[] playerStats;
    public static int comboCount2;
    public static int killCount2;
    public static int roundNumber;
    public static boolean cardsShuffled;
    public static short[] competitionGoals;
    public static int cameraPanX;
    public static boolean roundOver;
    public static boolean roundWon;
    public static int cameraTargetX;
    private static long[] timeStamps;
    public static int exitTimer;
    public static int exitMax2;
    public static int typedDigit;
    public static int doublePressTimer;
    private static int firstPressKeys;
    static int doublePressedKeys;
    static int keysDown;
    private static int hudValue;
    private static int[] keyDelays;
    private static long[] keyPressTimes;
    private static byte lastKeyCode;
    private static byte keyPhase;
    public static int randomSeed;
    public static int effectsVolume;
    public static boolean userEliminated;
    public static int scrollLimit;
    public static int remaining;
    public static boolean shuffleDone;
    public static Random random;
    public static int randomCalls;
    public static byte[] lineupLinks;
    public static short[][] mapLayers;
    public static int layerCount;
    public static byte[][] pairTable;
    public static byte[] tableOrder;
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
    public static boolean soundOn;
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
    public static final byte[] toneSequence;
    public static byte[][] tonePatterns;
    public static byte[] songDataB;
    public static int[] toneOffsets;
    public static byte[][] songDataSets;
    public static byte[] songDataC;
    public static byte[] songDataD;
    static short[] noteFrequencies;
    public static byte[] songDataE;
    public static byte[] noteLengths;
    public static short[][][] leaderboards;
    public static byte[][] animFrames;
    public static short[] animDelays;
    public static short[] animLoops;
    public static byte animState;
    public static byte animDirection;
    public static int animTimer;
    public static int animFrame;
    public static int animX;
    public static int animY;
    public static int boardLastColumn;
    public static byte[] animFlags;
    public static int animCount;
    public static byte statCompareMask;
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
    public static boolean userAtHome;
    public static byte[][] highScores;
    public static byte[] scoreDigits;
    public static int highScoreIndex;
    public static boolean newHighScore;
    public static int nameCursor;
    public static String lastGoalText;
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
    private boolean resumePending2 = false;
    private int resumeScreen2;
    public static final int[] charColors;
    private static String versionText;
    public static long keyTimeStamp;
    public static StringBuffer[] lineBuffers;
    private static int lineIndex;
    public static int lineTotal;
    static boolean linesDirty;
    private static int charPos;
    static String pendingText;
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

    // ===== Field declarations =====
    public static int difficulty2 = 0;
    public static int kitPair;
    public static int lineHeight = 9;
    public static int gridWidth = 51;
    public static int bannerSlideX;
    public static int barLeft;
    public static int barTop;
    public static boolean hasLockInfo;
    public static final int isoCornerD;
    public static int projectedX;
    public static int projectedY;
    public static long matchFrame;
    public static int stateTimer;
    private static boolean paintInProgress;
    private static boolean inLandscape;
    private static boolean wrongSizeShown;
    static Actor mainMenu;
    static int[][] pageIndex;
    static int[] decodePixels;
    static int[][] pathData;
    public static short[] stringCacheIds;
    public static int currentScreen;
    public static int modeIndex;
    public static int unlockedTeam;
    static Graphics scoreBarGraphics;
    static Graphics scorerBoxGraphics;
    public static int highScore;
    public static boolean hasContinue;
    static String[] scrollTextLines;
    public static boolean resumeRedraw;
    public static int matchPeriod;
    public static boolean showMatchHud;
    public static boolean logFull;
    public static boolean scorerBoxOn;
    public static int hintTick;
    public static int barPosition;
    public static boolean barMovingRight;
    public static int barLength;
    public static boolean shotBarVisible;
    static byte[] fontLineHeights;
    public static int previousKeys;
    private static int keysReleased;
    public static int connectState;
    public static int extraRecordCount;
    public static byte[] extraRecords;
    private static boolean cheatOneDone;
    public static boolean debugMenuOpen;

    /**
     * One call is one whole frame. Timing, input edges, the current state's logic and all drawing
     * run here, on the thread that serviceRepaints in run waits on.
     */
    protected final void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        // Entering landscape: stop sound and show a warning instead of the game.
        if (width > height && !inLandscape) {
            inLandscape = true;
            GameUtil.stopSound();
        }
        // Back in portrait, hideNotify and then showNotify run as if the canvas had been hidden
        // and shown again. Input is reset, the record store is read and written, and music that
        // was still playing can resume.
        if (width < height && inLandscape) {
            inLandscape = false;
            hideNotify();
            showNotify();
        }
        // In landscape every paint draws only the warning and returns before the reentrancy guard
        // and the timing code, so no game state moves and no frame time is counted.
        if (inLandscape) {
            try {
                // The Graphics of this paint: the one kept from the last frame may draw nowhere.
                canvasGraphics = g;
                canvasGraphics.setColor(0);
                canvasGraphics.setClip(0, 0, getWidth(), getHeight());
                canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
                canvasGraphics.setColor(16777215);
                // Anchor 17 is HCENTER | TOP, so x 110 is the centre of each line.
                canvasGraphics.drawString("The game is not supported in Landscape", 110, 52, 17);
                canvasGraphics.drawString("mode. Please switch your handset", 110, 72, 17);
                canvasGraphics.drawString("to Portrait Mode.", 110, 92, 17);
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Reentrancy guard: a paint that arrives while another frame is still running is dropped.
        // Every normal exit clears paintInProgress again. An early return that skips the end of the
        // method must clear it itself, or every later paint would stop here.
        if (paintInProgress) {
            return;
        }
        paintInProgress = true;
        long curTime = System.currentTimeMillis();
        elapsedTime = curTime - lastFrameTime;
        // Capping the delta keeps one long stall from jumping the actor clock. A 450 ms gap after
        // a hide still ticks Actor.tickClock by only 100.
        if (elapsedTime > 100) {
            elapsedTime = 100;
        }
        lastFrameTime = curTime;
        Actor.tickClock((int) elapsedTime);
        // g and canvasGraphics both point at this paint's Graphics, and helpers draw through
        // either of them.
        GameCanvas.g = canvasGraphics = g;
        // Take the next queued key state, or the live one when the queue is empty.
        int keys;
        if (keyQueueTail == keyQueueHead) {
            keys = liveKeys;
        } else {
            keys = keyQueue[keyQueueHead];
            // The queue is a ring of 6 slots with byte indices; keyQueue needs at least 6
            // entries, and head equal to tail means empty.
            keyQueueHead = (byte) ((keyQueueHead + 1) % 6);
        }
        // Edge detection against last frame's keys: keysPressed holds bits that just went down,
        // keysReleased bits that just went up. Example: previous 0b0110 and now 0b0011 give pressed
        // 0b0001 and released 0b0100.
        keysPressed = ~previousKeys & keys;
        keysReleased = previousKeys & ~keys;
        previousKeys = keys;
        // doublePressTimer counts frames since the last new press and is the window for the double-press
        // test below.
        doublePressTimer++;
        // A second press of the same key within a few frames counts as a double press.
        if (keysPressed != 0) {
            // Key bit 256 on its own gets a window of under 8 frames; any other press gets under
            // 5. Both presses must be exactly the same bit set. firstPressKeys is cleared after a
            // match, so a third press starts a new pair rather than another double. doublePressedKeys is
            // non-zero only on the frame of the second press.
            if (firstPressKeys != 0 && (keysPressed == 256 && doublePressTimer < 8 || doublePressTimer < 5) && firstPressKeys == keysPressed) {
                doublePressedKeys = keysPressed;
                firstPressKeys = 0;
            } else {
                doublePressTimer = 0;
                doublePressedKeys = 0;
                firstPressKeys = keysPressed;
            }
        } else if (doublePressedKeys != 0) {
            doublePressedKeys = 0;
        }
        // stateTimer counts this state's frames from 0: setScreenState resets it and the end of
        // paint increments it. The stepwise loaders below switch on it, which is why screens must
        // be changed through setScreenState.
        switch (screenState) {
            case 1:
                GameUtil.fillScreen(0);
                // The first frame only loads and draws the logo and the startup animation. Each
                // later frame redraws them and does at most one load step.
                if (stateTimer == 0) {
                    try {
                        logoImage = Image.createImage("/logo.png");
                        g.drawImage(logoImage, 14, 58, 0);
                        startupAnimation = Actor.create();
                        startupAnimation.sprite.load("/m1");
                        startupAnimation.setAnimation(0, true);
                        System.gc();
                    } catch (Exception e) {
                    }
                } else {
                    g.drawImage(logoImage, 14, 58, 0);
                    startupAnimation.advance();
                    try {
                        // Steps 1, 3, 7 and 9 load. Every other frame collects garbage and sleeps
                        // 200 ms, which gives the loads room in the heap between them.
                        switch (stateTimer) {
                            case 1:
                                hasSave = Prefs.hasSaveData();
                                hasLockInfo = Prefs.hasBonusData();
                                // The bonus teams unlocked so far.
                                if (hasLockInfo) {
                                    syncLockInfo(false);
                                }
                                try {
                                    // Layout of /f: one signed count byte, then count records of
                                    // 67 bytes each; for example, a count of 3 reads 201 bytes.
                                    // Any failure is swallowed, so extraRecords can stay null.
                                    DataInputStream dis = new DataInputStream("/f".getClass().getResourceAsStream("/f"));
                                    extraRecordCount = dis.readByte();
                                    extraRecords = new byte[(extraRecordCount * 67)];
                                    dis.readFully(extraRecords);
                                    dis.close();
                                } catch (Exception e) {
                                }
                                break;
                            case 3:
                                loadStrings();
                                break;
                            case 7:
                                // Formations 2 to 8 are all read from the same 900-byte copy of
                                // /a, so the file is read once.
                                byte[] file = new byte[900];
                                GameRenderer2.readResource("/a", file);
                                Board.loadFormation(file, 2);
                                Board.loadFormation(file, 3);
                                Board.loadFormation(file, 4);
                                Board.loadFormation(file, 5);
                                Board.loadFormation(file, 6);
                                Board.loadFormation(file, 7);
                                Board.loadFormation(file, 8);
                                // Both sides start in formation 5, the one the tactics reset to.
                                formationNames[0] = formationNames[1] = Board.formationName(5);
                                lineupSlots = new byte[16];
                                lineupLinks = new byte[16];
                                substitutionPairs = new byte[6];
                                // lineupSlots and lineupLinks start as the identity mapping 0..15; all
                                // 6 substitutionPairs slots start at -1.
                                for (byte b = 0; b < 16; b = (byte) (b + 1)) {
                                    lineupLinks[b] = b;
                                    lineupSlots[b] = b;
                                }
                                for (byte b2 = 0; b2 < 6; b2 = (byte) (b2 + 1)) {
                                    substitutionPairs[b2] = -1;
                                }
                                GameUtil.loadSoundBank();
                                break;
                            case 9:
                                // State 11 shows the opening notice, then moves on to the sound
                                // question after ten frames.
                                setScreenState(11);
                                logoImage = null;
                                if (startupAnimation != null) {
                                    startupAnimation.sprite.free();
                                    startupAnimation = null;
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
                // Each startup frame also sleeps 150 ms, on top of the run loop's own 70 ms
                // pacing.
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
                break;
            case 2:
                updateMenuScreen();
                break;
            case 3:
                // Setup takes one frame, and play starts on the next.
                Board.setupMatch();
                setScreenState(4);
                break;
            case 4:
                backgroundDirty = true;
                matchFrame++;
                // cheatOneDone is set only by the key sequence that handleDebugCheat watches on
                // the title screen, so this overlay cannot open otherwise.
                if (cheatOneDone) {
                    if (GameState.mode == 0) {
                        // Flag 4096 comes from key code 7 or 21, of either sign, in keyCodeToFlag.
                        // Here it toggles the overlay, and closing it restores the match HUD.
                        if (isKeyPressed(4096)) {
                            debugMenuOpen = !debugMenuOpen;
                            if (!debugMenuOpen) {
                                showMatchHud = true;
                            }
                        }
                        if (debugMenuOpen) {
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
                            // Keys 64, 256 and 4 end the match at 3-0, 0-0 or 0-3 for the user.
                            // Each sets the goals and matchPeriod 99, then calls
                            // GameHelper.endPeriod.
                            if (isKeyPressed(64)) {
                                GameState.userTeam.goals = 3;
                                GameState.opponentTeam.goals = 0;
                                matchPeriod = 99;
                                GameHelper.endPeriod();
                                debugMenuOpen = false;
                            } else if (isKeyPressed(256)) {
                                GameState.userTeam.goals = 0;
                                GameState.opponentTeam.goals = 0;
                                matchPeriod = 99;
                                GameHelper.endPeriod();
                                debugMenuOpen = false;
                            } else if (isKeyPressed(4)) {
                                GameState.userTeam.goals = 0;
                                GameState.opponentTeam.goals = 3;
                                matchPeriod = 99;
                                GameHelper.endPeriod();
                                debugMenuOpen = false;
                            } else if (isKeyPressed(128)) {
                                GameState.bookedUnit = GameState.opponentTeam.players[6];
                                GameState.bookedUnit.status = GameState.bookedUnit.cardState = GameUtil.randomRange(1, 2);
                                Events.postEvent(7, GameState.userTeam.side, Actor.ballActor.worldX, Actor.ballActor.worldY);
                                project(Actor.ballActor.worldX, Actor.ballActor.worldY, 0);
                                panCameraTo(false, projectedX, projectedY, 1, -1);
                                debugMenuOpen = false;
                            } else if (isKeyPressed(2048)) {
                                GameState.bookedUnit = GameState.opponentTeam.players[6];
                                GameState.bookedUnit.status = GameState.bookedUnit.cardState = GameUtil.randomRange(1, 2);
                                Events.postEvent(8, GameState.activeSide, 103680, 256);
                                project(Actor.ballActor.worldX, Actor.ballActor.worldY, 0);
                                panCameraTo(false, projectedX, projectedY, 1, -1);
                                debugMenuOpen = false;
                            } else if (isKeyPressed(2)) {
                                GameState.bookedUnit = GameState.userTeam.players[6];
                                Events.postEvent(7, GameState.opponentTeam.side, Actor.ballActor.worldX, Actor.ballActor.worldY);
                                project(Actor.ballActor.worldX, Actor.ballActor.worldY, 0);
                                panCameraTo(false, projectedX, projectedY, 1, -1);
                                debugMenuOpen = false;
                            } else if (isKeyPressed(32)) {
                                Events.postEvent(5, GameState.userTeam.side, GameState.opponentTeam.rightSide ? -134400 : 134400, Actor.ballActor.worldY <= 0 ? -Unit.SIDE_Y : Unit.SIDE_Y);
                                GameState.step = 4;
                                project(Actor.ballActor.worldX, Actor.ballActor.worldY, 0);
                                panCameraTo(false, projectedX, projectedY, 1, -1);
                                debugMenuOpen = false;
                            } else if (isKeyPressed(8)) {
                                Events.postEvent(4, GameState.userTeam.side, GameState.opponentTeam.rightSide ? 119040 : -119040, Actor.ballActor.worldY > 0 ? 10240 : -10240);
                                GameState.step = 4;
                                project(Actor.ballActor.worldX, Actor.ballActor.worldY, 0);
                                panCameraTo(false, projectedX, projectedY, 1, -1);
                                debugMenuOpen = false;
                            }
                            if (!debugMenuOpen) {
                                showMatchHud = true;
                            }
                        }
                    }
                    // While the overlay is open the rest of the match frame, clock and camera
                    // included, is skipped.
                    if (debugMenuOpen) {
                        break;
                    }
                }
                if (connectState == 6) {
                    // The right soft key skips the tutorial; closing its last hint ends it alike.
                    if (isKeyPressed(4096) || !GameState.helpShown && GameState.tutorialStep == TUTORIAL_HINTS) {
                        GameState.helpShown = false;
                        // highScore below 2 means the tutorial ran ahead of a match, so that match
                        // is set up next with connectState 0. Otherwise the tutorial came from the
                        // training menu and leads back to screen 131.
                        if (highScore < 2) {
                            connectState = 0;
                            setScreenState(3);
                        } else {
                            GameUtil.leaveMatch();
                            nextMenuScreen = 131;
                            GameState.helpShown = true;
                        }
                    }
                } else if (isKeyPressed(8192)) {
                    setScreenState(2);
                    GameRenderer2.setScreen(3);
                    menuScrollOffset = 0;
                    paused = true;
                    paused2 = false;
                    // This exit returns instead of breaking, so it skips the frame counter, the
                    // tick loop and the bottom strip. paintInProgress is cleared here because the reset
                    // at the end of the method is not reached.
                    paintInProgress = false;
                    return;
                }
                // In the tutorial the block above only handles skipping, so pause is taken here,
                // and only while no hint is open in mode 0. This exit breaks, so the end-of-frame
                // code still runs.
                if (connectState == 6 && !GameState.helpShown && isKeyPressed(8192) && GameState.mode == 0) {
                    setScreenState(2);
                    GameRenderer2.setScreen(3);
                    menuScrollOffset = 0;
                    paused = true;
                    paused2 = false;
                    paintInProgress = false;
                    break;
                }
                // While no tutorial hint is open in these modes, pending events are dropped each
                // frame.
                if (!GameState.helpShown && connectState == 6 && (GameState.mode == 0 || GameState.mode == 2 && GameState.step == 5 || GameState.mode == 1 || GameState.mode == 10)) {
                    Events.clear();
                }
                // The tutorial's hints come in text order, 365 + tutorialStep (376 at step 11, where
                // the shot bar first shows), each some seconds of play after the last was closed.
                if (connectState == 6 && !GameState.helpShown && matchFrame > GameState.hintDismissFrame + 60) {
                    GameState.hintTextId = 365 + GameState.tutorialStep++;
                    GameState.helpShown = true;
                    // The hint box opens with the slide-bar animation.
                    Board.restartBanner();
                }
                // Hint overlay: a text box over the frozen scene until dismissed.
                if (GameState.helpShown && screenState != 5) {
                    // Flag 256 dismisses the hint. Flag 8192 goes to the pause menu instead,
                    // except on hints 365 and 376 outside the tutorial, where it is not taken.
                    if (matchFrame > GameState.hintMinFrame && isKeyPressed(256)
                            || isKeyPressed(8192) && GameState.hintTextId != 376 && GameState.hintTextId != 365
                            || isKeyPressed(256)
                            || isKeyPressed(8192) && connectState == 6 && (GameState.hintTextId == 376 || GameState.hintTextId == 365)) {
                        if (isKeyPressed(8192)) {
                            setScreenState(2);
                            GameRenderer2.setScreen(3);
                            menuScrollOffset = 0;
                            paused = true;
                            paused2 = false;
                            paintInProgress = false;
                            break;
                        }
                        GameState.helpShown = false;
                        GameState.hintDismissFrame = matchFrame;
                        resumeAfterHint();
                    }
                    // updateTimer, updateMatch and updateCamera are not called on this path, so
                    // play and the camera stand still under the hint.
                    GameRenderer2.drawMap(cameraX, cameraY);
                    GameRenderer.drawWorldActors();
                    GameHelper.drawBackdrop();
                    // Soft key text 95 when the tutorial runs ahead of a match, 96 when it came
                    // from the training menu.
                    GameUtil.drawSoftKeys(highScore < 2 ? 95 : 96, false);
                    // hintTick cycles from 0 to 15 while the hint is shown.
                    if (++hintTick > 15) {
                        hintTick = 0;
                    }
                    String hintText = fitText(ResourceReader.loadString(GameState.hintTextId), 50, 174);
                    GameUtil.countLines(hintText);
                    // The box height is lines * lineHeight + 5. Three lines at height 9 give 32,
                    // so the bar top is 175 and the text top 181.
                    int boxHeight = GameUtil.countLines(hintText) * lineHeight + 5;
                    bannerTimer = 43;
                    GameHelper.drawSlideBar(185 - boxHeight + 22, boxHeight, 50, 1604357);
                    drawText(ResourceReader.loadString(GameState.hintTextId), 50, 190 - boxHeight + 23, lineHeight, 1, 0, 0, -1);
                    GameHelper.drawHud(5, 160, 0);
                    break;
                }
                // A normal frame updates the clock, then the match, then the camera, and only then
                // draws, so each frame shows the positions of this tick.
                GameRenderer2.updateTimer();
                GameUtil.updateMatch();
                GameRenderer2.updateCamera(false);
                GameRenderer2.drawMap(cameraX, cameraY);
                // drawingWorld is true only while the world layer is drawn, so code called from
                // drawWorldActors can tell it apart from HUD drawing.
                drawingWorld = true;
                GameRenderer.drawWorldActors();
                drawingWorld = false;
                try {
                    // The animation loaded in step 29 of loadMatchStep, drawn at 3,-137 once
                    // introPanDone is set. A failure while drawing it is ignored.
                    if (introPanDone && mainMenu != null) {
                        mainMenu.draw(g, 3, -137);
                        mainMenu.advance();
                    }
                } catch (Exception e) {
                }
                // The scorer box image shows only before matchPeriod 99, in the listed modes, and
                // outside connectState 2 and 6.
                if (scorerBoxOn && matchPeriod != 99 && (GameState.mode == 0 && connectState != 5 || GameState.mode <= 7 && GameState.mode > 0 || GameState.mode == 8 && GameState.step == 9)
                        && connectState != 2 && connectState != 6) {
                    GameCanvas.drawNameBox();
                }
                // For connectState 6 or 2 outside state 5, the cursor on the controlled unit, and
                // on secondCursorUnit when logFull is set, is drawn before the match overlays.
                if ((connectState == 6 || connectState == 2) && screenState != 5
                        && (GameState.mode == 0 || GameState.mode == 1 || GameState.mode == 2 || GameState.step > 5 || GameState.hudWidth >= 10010)) {
                    Actor.controlCursor.drawOnUnit(g, cameraX, cameraY, Unit.controlledUnit);
                    if (logFull && GameState.mode != 8) {
                        Actor.secondCursor.drawOnUnit(g, cameraX, cameraY, GameState.secondCursorUnit);
                    }
                }
                if (screenState == 4) {
                    GameRenderer.drawMatchOverlays();
                }
                // Outside the tutorial, or in state 5, the cursors are drawn after the overlays
                // instead.
                if ((connectState != 6 || screenState == 5)
                        && (GameState.mode == 0 || GameState.mode == 1 || GameState.mode == 2 || GameState.step > 5 || GameState.hudWidth >= 10010)) {
                    Actor.controlCursor.drawOnUnit(g, cameraX, cameraY, Unit.controlledUnit);
                    if (logFull && GameState.mode != 8) {
                        Actor.secondCursor.drawOnUnit(g, cameraX, cameraY, GameState.secondCursorUnit);
                    }
                }
                // Mode 0 needs a matchPeriod other than 99, and other modes need
                // GameState.hasContinue. In every case the controlled unit must be able to aim,
                // the aim range must not be empty, and the bar graphic must be absent or on frame
                // 0.
                shotBarVisible = (GameState.mode == 0 && matchPeriod != 99 || GameState.hasContinue)
                        && (Unit.barGraphics == null || Unit.barGraphics.frame == 0)
                        && Unit.controlledUnit != null && Unit.controlledUnit.canAimShot() && Unit.rangeStart != Unit.rangeEnd;
                if (connectState == 6 && GameState.tutorialStep != 11 && GameState.tutorialStep != 29) {
                    shotBarVisible = false;
                }
                // With the bar hidden in mode 0, the marker waits at the centre, 33 of 66 px, and
                // will move right first.
                if (!shotBarVisible) {
                    if (GameState.mode == 0) {
                        barMovingRight = true;
                        barPosition = barLeft + 33;
                    }
                } else {
                    int barHeight = shotMeterSprite.moduleH[1] - 2;
                    barLength = 66;
                    int rangeSize = Unit.rangeEnd - Unit.rangeStart;
                    if (rangeSize == 0) {
                        rangeSize = 1;
                    }
                    // fillX marks where -9472 lies in the aim range, scaled to 66 px. A range of
                    // -12000..-8000 puts it 2528 of 4000 along, which is 41 px, and the result is
                    // clamped to 0..66.
                    int fillX = barLeft + (-9472 - Unit.rangeStart) * barLength / rangeSize;
                    if (fillX < barLeft) {
                        fillX = barLeft;
                    }
                    if (fillX - barLeft > 66) {
                        fillX = barLeft + 66;
                    }
                    int y = barTop;
                    // The tutorial lifts the bar 10 px, as drawNameBox lifts the scorer box.
                    if (connectState == 6) {
                        y = barTop - 10;
                    }
                    canvasGraphics.setClip(barLeft, y, shotMeterSprite.moduleW[1], shotMeterSprite.moduleH[1]);
                    shotMeterSprite.drawFrame(canvasGraphics, 1, barLeft, y, 0);
                    canvasGraphics.setClip(0, 0, 176, 220);
                    canvasGraphics.setColor(0);
                    // Black strips of width fillW cover both ends of the meter sprite and leave
                    // only its middle visible. A larger fillW leaves a narrower middle.
                    int fillW = fillX - barLeft;
                    canvasGraphics.fillRect(barLeft + 1, y + 1, fillW, barHeight);
                    canvasGraphics.fillRect(barLeft + 1 + shotMeterSprite.moduleW[1] - fillW, y + 1, fillW, barHeight);
                    int handleW = shotMeterSprite.moduleW[2];
                    // The handle sprite is centred on barPosition.
                    shotMeterSprite.drawFrame(canvasGraphics, 2, barPosition - (handleW + 1) / 2, y, 0);
                    // The marker sweeps back and forth across the bar.
                    if (Unit.shotPhase != 3 && (Unit.controlledUnit == null || Unit.controlledUnit.state != 4) || GameState.mode != 0 && GameState.step != 10) {
                        // At 6 px a frame the marker crosses the 66 px bar in 11 frames, then
                        // turns at each end.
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
                GameHelper.drawOverlay();
                break;
            case 5:
                // The wait screen runs, and resources are freed, on each frame of this state.
                Board.runWaitScreen();
                GameRenderer2.freeResources();
                break;
            case 6:
                // One load step per frame, with the loading panel drawn over it.
                loadMatchStep();
                drawLoadingScreen();
                break;
            case 8:
                // The title's images load here: state 5's freeResources drops them when the main
                // menu is already the screen to follow (currentScreen 101, as screens 132/133 leave it).
                if (titleQuarters[0] == null) {
                    loadTitleImages(0);
                }
                g.drawImage(titleQuarters[0], 0, 0, 0);
                g.drawImage(titleQuarters[1], 88, 0, 0);
                g.drawImage(titleQuarters[2], 0, 110, 0);
                g.drawImage(titleQuarters[3], 88, 110, 0);
                // A 12 px grey strip behind the prompt. The prompt, text 309, shows five frames
                // out of ten.
                g.setColor(5329233);
                g.fillRect(0, 148, 176, 12);
                if (stateTimer == 1 && !soundOn) {
                    stateTimer = 92;
                }
                if (stateTimer % 10 < 5) {
                    drawLocalized(g, 309, 88, 151, 1, 1, 0);
                }
                // The hidden key sequences are typed while the title waits for 5.
                inputTicks++;
                handleDebugCheat();
                handleUnlockCheat();
                // Flag 256 comes from key code 5, of either sign, or from the '5' key.
                if (isKeyPressed(256)) {
                    setScreenState(2);
                    GameRenderer2.setScreen(nextMenuScreen);
                    titleQuarters[3] = null;
                    titleQuarters[2] = null;
                    titleQuarters[1] = null;
                    titleQuarters[0] = null;
                    // Every image and cache reference is dropped, and the collector is given time
                    // before the new background loads, so the load sees as much free heap as
                    // possible. decodePixels is held only during that load.
                    try {
                        titleQuarters[0] = null;
                        titleQuarters[1] = null;
                        titleQuarters[2] = null;
                        titleQuarters[3] = null;
                        flagSheet = null;
                        smallFlagSheet = null;
                        Sprite.clearCache(100);
                        System.gc();
                        Thread.sleep(200L);
                        Runtime.getRuntime().freeMemory();
                        Thread.sleep(200L);
                        // 12090 ints are held only while the flag sheet decodes.
                        decodePixels = new int[12090];
                        flagSheet = GameUtil.loadImage(ResourceReader.loadString(483), 0);
                        decodePixels = null;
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
                // sets soundOn.
                if (isKeyPressed(17)) {
                    dialogChoice = 1 - dialogChoice;
                    needsRedraw = true;
                } else if (isKeyPressed(8448)) {
                    skipDraw = true;
                    needsRedraw = true;
                    soundOn = dialogChoice == 0;
                    setScreenState(5);
                }
                // The dialog is redrawn only when needsRedraw is set, and the flag is then cleared,
                // so unchanged frames keep the last drawing. On the confirming frame, skipDraw
                // skips drawing and is cleared for the next time.
                if (!skipDraw) {
                    if (needsRedraw) {
                        GameUtil.fillScreen(10855847);
                        Painter.drawPanel(20, 60, 136, 96, 16777215, true);
                        g.setColor(15394538);
                        g.fillRect(20 + borderThickness, 92 + borderThickness, 136 - (borderThickness << 1), 64 - (borderThickness << 1));
                        // Animation frame 57 marks the chosen radio button and frame 58 the other,
                        // at y 103 and 128.
                        Actor.shared.sprite.drawAnimFrame(g, dialogChoice == 0 ? 57 : 58, 0, 47, 103, 0, 0);
                        Actor.shared.sprite.drawAnimFrame(g, dialogChoice == 1 ? 57 : 58, 0, 47, 128, 0, 0);
                        // Title text 362, or 363 when currentScreen is 16.
                        drawLocalized(g, 362 + (currentScreen == 16 ? 1 : 0), 88, 60 + (fontLineHeights[1] << 1), 1, 1, 0);
                        GameUtil.drawSoftKeys(21, false);
                        drawLocalized(g, 210, 88, 111, 1, 9, 0);
                        drawLocalized(g, 211, 88, 136, 1, 9, 0);
                        needsRedraw = false;
                    }
                    break;
                }
                skipDraw = false;
                break;
            case 10:
                // State 10 waits for flag 256, then starts the match setup.
                if (isKeyPressed(256)) {
                    setScreenState(3);
                }
                // resumeRedraw requests one redraw of the menu and is consumed here.
                if (resumeRedraw) {
                    drawLoadingScreen();
                    resumeRedraw = false;
                }
                g.setColor(5133);
                g.fillRect(0, 196, 176, 220);
                if (stateTimer % 10 < 5) {
                    drawLocalized(g, 309, 88, 208, 1, 1, 0);
                }
                break;
            case 11:
                GameUtil.fillScreen(0);
                // Text 464 wrapped to 174 px. At 500 ms per frame the notice stays up for the ten
                // frames, about five seconds or more.
                drawText(GameUtil.wrapLines(ResourceReader.loadString(464), 174), 88, 85, 9, 1, 1, 0, -1);
                if (stateTimer > 10) {
                    dialogChoice = 0;
                    setScreenState(9);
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
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(" F/T: ").append(stateTimer).append("/").append(Runtime.getRuntime().freeMemory() >> 10).append(" / ").append(Runtime.getRuntime().totalMemory() >> 10).toString(), 0, -60, 0);
        // Incremented after the state ran, so the first frame of a new state sees stateTimer 0.
        stateTimer++;
        // While paused, each of the first 11 entries on both sides gains one tick per frame, so
        // both menuTextIds arrays need at least 11 entries.
        if (paused) {
            for (int i = 0; i < 11; i++) {
                GameState.userTeam.players[i].ticks += 1L;
                GameState.opponentTeam.players[i].ticks += 1L;
            }
        }
        // The clip reaches one row past the screen, so this 2 px strip at y 220 is drawn in the
        // white set for the readout.
        g.setClip(0, 0, 176, 221);
        g.fillRect(-1, 220, 178, 2);
        paintInProgress = false;
        // Only the 176x220 portrait layout is supported; otherwise show a warning.
        if (getWidth() == 176 && getHeight() == 220) {
            if (wrongSizeShown) {
                wrongSizeShown = false;
                showNotify();
            }
            return;
        }
        g.setColor(0);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        // These locals hide the static centerX and centerY, which are 88 and 110, and use the real
        // canvas size instead.
        int centerX = getWidth() >> 1;
        int centerY = getHeight() >> 1;
        g.drawString("This game is not supported", centerX, centerY - 45, 17);
        g.drawString("in landscape mode.", centerX, centerY - 25, 17);
        g.drawString("Please switch your phone", centerX, centerY, 17);
        g.drawString("to portrait mode.", centerX, centerY + 25, 17);
        // Sound is stopped and hideNotify called only once, on entering the warning; wrongSizeShown
        // stays set until the size is right again.
        if (!wrongSizeShown) {
            GameUtil.stopSound();
            hideNotify();
            wrongSizeShown = true;
        }
    }


    private static int loadingTextId;
    public static Image scoreBarImage;
    public static Image statusIcons;
    public static int animationFrame;
    public static int cameraMaxX;
    public static int cameraMaxY;
    static Image mapBuffer;
    static Graphics mapBufferGraphics;
    static Sprite[] tileSprites;
    public static byte[][] mapTiles;
    public static byte[][] mapTransforms;
    public static int[] ammo;
    /**
     * The mosaic's shade table, read in step 23 of loadMatchStep and set to null by loadTileSets
     * once the tiles are built.
     */
    static int[] mosaicShadeIndexes;
    static int[] alphaTable;
    /**
     * Set on settings screen 102. Steps 6, 8 and 17 of loadMatchStep use them as sprite palettes.
     */
    static int patternChoice;
    static int pitchChoice;
    static int ballChoice;
    public static boolean isDemo;
    /**
     * The replay ring of 1290 shorts, allocated fresh in step 21 of loadMatchStep.
     */
    public static short[] replayBuffer;
    static Sprite menuScreen;

    public static String[] teamCodes;
    public static String[] sideTeamCodes;
    public static byte[][] teamRatings;
    public static long soundStartTime;
    public static byte[] slotTeams;
    public static int menuMode;

    static boolean loadingDone;
    public static String[] messages;
    public static short[] stringOffsets;


    /**
     * Loads the four title quarters from resource strings 490..493. A failing load ends the loop
     * and leaves the later quarters null.
     */
    public static void loadTitleImages(int n) {
        try {
            // Reserve a block while the images load, then release it
            decodePixels = new int[9680];
            for (int j = 0; j < 4; j++) {
                // Loads resource strings 490 to 493 into titleQuarters[0..3].
                titleQuarters[j] = GameUtil.loadImage(ResourceReader.loadString(j + 490), 0);
                System.gc();
                Thread.sleep(10L);
                Thread.yield();
                Runtime.getRuntime().freeMemory();
            }
            decodePixels = null;
        } catch (Exception e) {
        }
    }


    /**
     * Performs one resource loading step, selected by stateTimer
     */
    private static void loadMatchStep() {
        // Any exception is swallowed, so a failed step leaves its field unset and loading goes on
        // with the next stateTimer value.
        try {
            // stateTimer picks the step. Values with no case fall to default, which collects
            // garbage and sleeps, so most loads alternate with a pause frame.
            switch (stateTimer) {
                // ── 1: free the title images, load the names ──
                case 1: {
                    GameUtil.stopSound();
                    // Dropping track 8 frees its bytes. The start time set far in the past makes
                    // hideNotify treat the track as finished, so it is not resumed.
                    if (soundBank[8] != null) {
                        GameUtil.stopSound();
                        soundBank[8] = null;
                        System.gc();
                        soundStartTime = -200000L;
                    }
                    titleQuarters[3] = null;
                    titleQuarters[2] = null;
                    titleQuarters[1] = null;
                    titleQuarters[0] = null;
                    Thread.sleep(200L);
                    System.gc();
                    Runtime.getRuntime().freeMemory();
                    // 5859 ints are held only while the small flag sheet decodes.
                    decodePixels = new int[5859];
                    smallFlagSheet = GameUtil.loadImage(ResourceReader.loadString(489), 0);
                    decodePixels = null;
                    GameHelper.buildMatchFlags(true, true);
                    if (competitionType == 0) {
                        // Both names must be copied out before the loop below nulls every entry of
                        // teamCodes. When competitionType is not 0, the index goes through slotTeams
                        // first.
                        sideTeamCodes[0] = teamCodes[chosenTeams[0]];
                        sideTeamCodes[1] = teamCodes[chosenTeams[1]];
                    } else {
                        sideTeamCodes[0] = teamCodes[slotTeams[chosenTeams[0]]];
                        sideTeamCodes[1] = teamCodes[slotTeams[chosenTeams[1]]];
                    }
                    // The team code table is emptied to free memory once the two sides' codes have
                    // been kept.
                    for (int i = 0; i < teamCodes.length; i++) {
                        teamCodes[i] = null;
                    }
                    Assets.init();
                    Thread.sleep(200L);
                    System.gc();
                    return;
                }

                // These steps return at once, without the default's pause.
                case 7:
                case 37:
                case 39:
                    return;

                // ── 3: bomb image buffer ──
                case 3:
                    // Keeps pitchChoice below 3, so the palette below is 0–2, or 3–5 when patternChoice is
                    // 1.
                    if (pitchChoice >= 3) pitchChoice = GameUtil.randomRange(0, 2);
                    loadingDone = false;
                    // 192x240, 16 px wider and 20 px taller than the screen.
                    mapBuffer = Image.createImage(192, 240);
                    mapBufferGraphics = mapBuffer.getGraphics();
                    // The new buffer holds no tiles: the match's first view is drawn in full.
                    fullMapRedraw = true;
                    return;

                // ── 5: hide bomb sprites, open pack 2 ──
                case 5:
                    Sprite.states[2] = 0;

                    for (int i = 0; i < 2; i++) {
                        tileSprites[i].visible = false;
                    }

                    // Pack /2 stays open from step 5 through steps 6 and 8, which read its chunks,
                    // and step 8 closes it. These steps must therefore run in this order.
                    ResourceReader.open("/2");
                    return;

                // ── 6: bomb sprite ──
                case 6:

                    tileSprites[0].load(ResourceReader.readChunk(0), 0);
                    tileSprites[0].palette = (patternChoice == 1 ? 3 : 0) + pitchChoice;
                    ammo[0] = 8;

                    return;

                // ── 8: bomb sprite ──
                case 8:

                    int brand;
                    // Chunk brand + 1 of pack /2 is used. A missing or non-numeric GL-BRAND
                    // property counts as 0, because Integer.parseInt throws on both.
                    try {
                        brand = Integer.parseInt(GloftRF12.instance.getAppProperty("GL-BRAND"));
                    } catch (Exception e) {
                        brand = 0;
                    }

                    tileSprites[1].load(ResourceReader.readChunk(brand + 1), 0);
                    tileSprites[1].palette = pitchChoice;
                    ammo[1] = 16;


                    ResourceReader.close();
                    return;

                case 9:
                    Sprite.sprites[2].load(ResourceReader.loadString(472));
                    return;

                case 11:
                    Sprite.sprites[4].load(ResourceReader.loadString(474));
                    Actor.instances[4].setAnimation(Actor.instances[4].anim, true);
                    return;

                // ── 13: load both blocks ──
                case 13:
                    mapTiles = new byte[2][];
                    mapTransforms = new byte[2][];
                    // Pack /1 holds two layers: chunks 0 and 2 are the first layer's tiles and
                    // transforms, and chunks 3 and 5 the second's.
                    ResourceReader.open("/1");

                    mapTiles[0] = ResourceReader.readChunk(0);
                    mapTransforms[0] = ResourceReader.readChunk(2);
                    mapTiles[1] = ResourceReader.readChunk(3);
                    mapTransforms[1] = ResourceReader.readChunk(5);

                    ResourceReader.close();

                    // The largest camera positions. panCameraTo clamps its target to them.
                    cameraMaxX = 2127;

                    cameraMaxY = 595;

                    return;

                case 15:
                    Sprite.sprites[1].load(ResourceReader.loadString(471));
                    Actor.instances[1].setAnimation(Actor.instances[1].anim, true);
                    return;

                case 17:
                    Sprite.sprites[3].load(ResourceReader.loadString(473));
                    Sprite.sprites[3].palette = ballChoice;
                    Actor.instances[3].setAnimation(Actor.instances[3].anim, true);
                    return;

                case 19:
                    // The meter sprite is created once and reloaded on each match load.
                    if (shotMeterSprite == null)
                        shotMeterSprite = new Sprite();

                    shotMeterSprite.cacheMode = 50;
                    shotMeterSprite.load(ResourceReader.loadString(484));
                    return;

                // ── 21: effect buffer ──
                case 21:
                    if (connectState == 2 && connectState == 6) break;
                    replayBuffer = new short[1290];
                    // The new buffer is empty: a previous match's replay positions would make the
                    // recorder wait forever for records that are no longer there.
                    replayStart = replayEnd = 0;
                    replayHasRecords = false;
                    return;

                // ── 23: alpha colors ──
                case 23:
                    // Only connectState 0, 3 and 6 build the mosaic tiles.
                    if (connectState != 0 && connectState != 3 && connectState != 6)
                        break;

                    // /t starts with a fixed header, read in order: 8 skipped bytes, width and
                    // height through Support.readInt, 10 more skipped bytes, one ignored byte,
                    // then the palette size.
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
                    // With 5 colours, remaining starts at 4 and shifts out in three steps, so bits
                    // is 3 and mask is 7.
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
                        // An entry with a zero top byte gets shade -1. Others keep bits 8..15 as
                        // their shade, and the largest shade seen is kept.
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
                        // Shades are scaled so the largest becomes 256: shade 64 with maxShade 128
                        // gives 128.
                        alphaTable[i] = shades[i] == -1 ? -1 : (shades[i] << 8) / maxShade;
                    }

                    stream.skipBytes(4);
                    int pos = 0;
                    int total;
                    mosaicShadeIndexes = new int[total = width * height];

                    // Each byte holds a repeat count above the index bits
                    while (pos < total) {
                        int packed = stream.readUnsignedByte() & 0xff;
                        // The index sits in the low bits, and run + 1 cells take it. With 3 bits,
                        // byte 21 writes index 5 into three cells.
                        int run = packed >> bits;
                        while (run-- >= 0) {
                            mosaicShadeIndexes[pos++] = packed & mask;
                        }
                    }

                    stream.close();

                    // Each map array holds its cells, then columns, rows and one more word, read
                    // from the end by readMapSize. Layers 0 and 2 are empty 0x0 maps. Layers 1 and
                    // 3 take the 13x10 pixels of the two flags stacked in matchFlags, and scaleMap
                    // doubles them to 26x20.
                    int[][] icons;
                    (icons = new int[4][])[0] = new int[3];
                    icons[0][0] = 0;
                    icons[0][1] = 0;
                    icons[0][2] = 1;
                    icons[1] = new int[133];
                    icons[1][130] = 13;
                    icons[1][131] = 10;
                    icons[1][132] = 1;
                    matchFlags.getRGB(icons[1], 0, 13, 0, 0, 13, 10);
                    icons[1] = scaleMap(icons[1], 2);
                    icons[2] = new int[3];
                    icons[2][0] = 0;
                    icons[2][1] = 0;
                    icons[2][2] = 1;
                    icons[3] = new int[133];
                    icons[3][130] = 13;
                    icons[3][131] = 10;
                    icons[3][132] = 1;
                    matchFlags.getRGB(icons[3], 0, 13, 0, 10, 13, 10);
                    icons[3] = scaleMap(icons[3], 2);

                    // Every distinct opaque flag colour becomes a tinted mosaic tile image.
                    loadTileSets(icons);

                    GameRenderer2.loadTileLevel(0, 2);
                    return;

                case 25:
                    if (connectState == 2 && connectState == 6) break;
                    goalBanner.cacheMode = -1;
                    goalBanner.load(ResourceReader.loadString(482));
                    return;

                case 27:
                    if (connectState == 2 && connectState == 6) break;
                    decodePixels = new int[486];
                    statusIcons = GameUtil.loadImage(ResourceReader.loadString(488), 0);
                    decodePixels = null;
                    return;

                // ── 29: menu bg ──
                case 29:
                    if (connectState == 2 && connectState == 6) break;
                    menuScreen = new Sprite();
                    menuScreen.cacheMode = -1;
                    menuScreen.load(ResourceReader.loadString(480));
                    // Plays animation 0 once with delay 10. The match frame draws it after
                    // introPanDone is set.
                    mainMenu = new Actor();
                    mainMenu.sprite = menuScreen;
                    mainMenu.setAnimation(0, true);
                    mainMenu.delay = 10;
                    mainMenu.looping = false;
                    return;

                case 31:
                    // Only connectState 2 skips loading the text box icon.
                    if (connectState == 2) break;
                    textBoxIcon.cacheMode = -1;
                    textBoxIcon.load(ResourceReader.loadString(487));
                    return;

                case 33:
                    if (connectState == 2 && connectState == 6) break;
                    bannerIcon.cacheMode = -1;
                    bannerIcon.load(ResourceReader.loadString(481));
                    return;

                case 35:

                    Sprite.main.visible = false;
                    Sprite.sprites[9].visible = false;
                    Sprite.sprites[8].visible = false;
                    Sprite.selectSlot(10);
                    Sprite.timers[1] = 10;
                    Sprite.main.advance();
                    Actor.instances[3].restartAnimation();

                    return;

                // ── 41: HUD buffers ──
                case 41:

                    // HUD images: the 33x18 clock, whose added-time line sits at y 10; the 60x9
                    // score bar; and the 66x11 scorer box with its frame and middle line.
                    clockGraphics = (clockImage = Image.createImage(33, 18)).getGraphics();
                    clockGraphics.setClip(0, 0, 33, 18);
                    scoreBarGraphics = (scoreBarImage = Image.createImage(60, 9)).getGraphics();
                    scorerBoxGraphics = (messageImage = Image.createImage(66, 11)).getGraphics();
                    scorerBoxGraphics.setClip(0, 0, 66, 11);
                    scorerBoxGraphics.setColor(211447);
                    scorerBoxGraphics.drawRect(0, 0, 65, 10);
                    scorerBoxGraphics.drawLine(0, 5, 66, 5);
                    return;

                // ── 43: final state ──
                case 43:
                    // Each team's level is read and passed back to setLevel, so whatever setLevel
                    // derives is rebuilt for this match.
                    userTeamLevel = GameState.userTeam.level;
                    opponentTeamLevel = GameState.opponentTeam.level;

                    GameState.userTeam.setLevel(userTeamLevel);
                    GameState.opponentTeam.setLevel(opponentTeamLevel);

                    // The tutorial takes over this load when bestScore is at most 1, highScore is
                    // 1, connectState is 0 and this is not a demo. It runs as mode 2 with
                    // connectState 6.
                    if (bestScore <= 1 && highScore == 1 && connectState == 0 && !isDemo) {
                        GameState.mode = 2;
                        connectState = 6;
                        GameState.round = bestScore;
                        if (competitionType == 0) {
                            highScore = 0;
                        }
                    }

                    // A quick match goes straight to setup with connectState 0, which also
                    // overrides a tutorial set just above. Other matches wait on state 10 for a
                    // key.
                    if (isQuickMatch) {
                        connectState = 0;
                        setScreenState(3);
                    } else {
                        setScreenState(10);
                    }

                    // 38 marks loading as finished: drawLoadingScreen returns at once, and its progress
                    // bar only draws below 38.
                    stateTimer = 38;

                    // Frees the loading animation that drawLoadingScreen creates lazily. It will be
                    // created again if drawLoadingScreen runs with stateTimer not 38.
                    if (loadingAnimation != null) {
                        loadingAnimation.sprite.free();
                        loadingAnimation = null;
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
            // /o starts with a count N of 4-byte entries that are skipped. Then come the string
            // count, (count - 1) more 4-byte entries, and an int giving the end of the string
            // data.
            String path = "/o";
            DataInputStream stream;
            (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(stream.readUnsignedShort() << 2);
            int count = stream.readUnsignedShort();
            stream.skipBytes((count - 1) << 2);
            int dataEnd = stream.readInt();
            messages = new String[count];
            // dataEnd counts each string's text plus its 2-byte length, so the text takes dataEnd
            // - 2 * count bytes. For example, 3 strings with dataEnd 21 hold 15 text bytes.
            stringBytes = new byte[dataEnd - count * 2];
            stringOffsets = new short[count + 1];
            stringOffsets[0] = 0;
            // stringOffsets[i] is where string i starts in stringBytes. Lengths 4, 6 and 5 give
            // starts 0, 4 and 10, and the final entry is set to the total text size.
            for (int i = 0; i < count; ++i) {
                short length = stream.readShort();
                if (i == count - 1) {
                    stringOffsets[i + 1] = (short) (dataEnd - count * 2);
                } else {
                    stringOffsets[i + 1] = (short) (stringOffsets[i] + length);
                }
                stream.read(stringBytes, stringOffsets[i], length);
            }
            stream.close();
            // The actor tables and the team database load right after the strings are in place.
            Actor.initTables();
            GameRenderer2.loadTeamDatabase();
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. A bad continuation byte, a
     * truncated sequence or a longer lead byte makes the whole result "". For example, bytes C3 A9
     * decode to U+00E9.
     */
    public static String decodeUtf8(byte[] buffer, int start, int length) {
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

    /**
     * The footer strip at y 201 (205 - footerOffset 4), 15 px high, in 0x515151.
     */
    public static void drawFooter() {
        canvasGraphics.setColor(5329233);
        canvasGraphics.fillRect(0, 205 - footerOffset, 176, 15);
    }

    /**
     * Draws one vertical line per column, from y to y + 4, fading from RGB 226,30,12 at the left
     * toward 130,13,5. For example, width 96 at column 48 gives 178,22,9.
     */
    static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor) {
        for (int column = x; column < x + width; column++) {
            int offset = column - x;
            graphics.setColor(226 + offset * -96 / width, 30 + offset * -17 / width, 12 + offset * -7 / width);
            graphics.drawLine(column, y, column, y + 4);
        }
    }

    /**
     * Returns the number of '^'-separated lines, counting those outside the drawn band too.
     */
    public static int drawText(String text, int x, int y, int lineHeight, int align, int flags, int palette, int visibleLines) {
        // palette and visibleLines are drawWrappedText's last two arguments.
        return drawWrappedText(text, x, y, lineHeight, flags, palette, visibleLines);
    }

    /**
     * Lines are split at '^' and drawn lineHeight apart. Every line counts in the returned total,
     * whether drawn or not.
     */
    static int drawWrappedText(String text, int x, int y, int lineHeight, int flags, int palette, int visibleLines) {
        int textWidth = measureMaxWidth(text);
        int startX = x;
        if ((flags & 2) != 0) {
            startX = x - textWidth;
        } else if ((flags & 1) != 0) {
            startX = x - (textWidth >> 1);
        }

        // Wrapping is judged from the aligned start. Text 100 px wide, right-aligned at x 170,
        // starts at 70 and is wrapped to 104 px.
        text = fitText(text, startX, 174);
        int textLen = text.length();
        int startIdx = 0;
        int lineCount = 0;

        while (startIdx < textLen) {
            // 94 is '^', the line break in stored texts.
            int lineEnd = text.indexOf(94, startIdx);
            if (lineEnd == -1) {
                lineEnd = textLen;
            }

            // Lines whose top is off screen are skipped but still move y down.
            if (y > 0 && y < 220) {
                String lineData = text.substring(startIdx, lineEnd);
                // Scrolling screens only draw inside their visible band
                if (menuMode != 119 && menuMode != 121 && menuMode != -1 || y >= 43 && y <= 158) {
                    if (visibleLines == -1) {
                        drawTextLine(canvasGraphics, lineData, x, y, (menuMode == 113 && animationFrame <= 55 && (!bonusTeamUnlocked || !showUnlockedTeam)) ? 1 : 1, flags, palette);
                    } else if (y >= textBandTop && y <= textBandTop + lineHeight * (visibleLines - 1)) {
                        drawTextLine(canvasGraphics, lineData, x, y, 1, flags, palette);
                    }
                }
            }

            y += lineHeight;
            startIdx = lineEnd + 1;
            ++lineCount;
        }
        return lineCount;
    }

    static int drawScrollLines(String text, int y) {
        // The split lines are cached on the first call, and later calls ignore text until
        // scrollTextLines is reset to null.
        if (scrollTextLines == null) {

            if (menuMode == 121) {

                // The text of screen 121 starts at x 6, so it is wrapped to the 168 px left to the
                // right of that.
                scrollTextLines = splitLines(fitText(text, 6, 174));

            } else {

                scrollTextLines = splitLines(text);

                if (appVersion == null) {
                    appVersion = GloftRF12.instance.getAppProperty(ResourceReader.loadString(460));
                }

                scrollTextLines[4] = new StringBuffer().append(scrollTextLines[4]).append(appVersion).toString();

            }
        }

        int currentY = y;


        for (int i = 0; i < scrollTextLines.length; i++) {

            // Each line sits 12 px below the last. Only lines landing between y 43 and 158 are
            // drawn, and the loop stops at the first line below 158.
            currentY += 12;
            if (currentY < 43) continue;

            if (currentY > 158) {
                break;
            }

            // A leading '-' is dropped and the line is drawn in palette 0 instead of 1.
            if (scrollTextLines[i].indexOf(45) == 0) {
                String displayText = scrollTextLines[i].substring(1, scrollTextLines[i].length());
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
                        scrollTextLines[i],
                        (menuMode == 121 ? 6 : 88),
                        currentY,
                        1,
                        (menuMode == 121 ? 0 : 1),
                        1
                );

            }
        }

        return scrollTextLines.length;
    }

    /**
     * Counts the lines first, then cuts them. "a^b" gives ["a", "b"], a trailing '^' adds no empty
     * line, and "" gives an empty array.
     */
    private static String[] splitLines(String text) {
        int lineCount = 0;
        int textLen = text.length();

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
            if (end < start) {
                end = textLen;
            }

            lines[index] = text.substring(start, end);

            start = ++end;
            ++index;
        }
        return lines;
    }

    /**
     * Wraps only when the widest line would run past x 174 from xOffset, and then to the width
     * left, 174 - xOffset.
     */
    static String fitText(String input, int xOffset, int wrapWidth) {
        if (xOffset + measureMaxWidth(input) > 174) {
            input = GameUtil.wrapLines(input, 174 - xOffset);
        }
        return input;
    }

    private static int measureMaxWidth(String text) {
        int maxWidth = 0;
        int segStart = 0;
        if (text.indexOf(94) == -1) {
            return GameUtil.measureText(text, 1);
        }

        // Each '^', or the end of the text, closes a segment. The widest segment in style 1 wins,
        // so "ab^abcd" measures as "abcd".
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {

            if (text.charAt(charIndex) == 94 || charIndex == text.length() - 1) {

                String segment = "";
                // The last segment keeps its last character.
                int segEnd = text.charAt(charIndex) == 94 ? charIndex : charIndex + 1;
                if (segStart < segEnd) {

                    segment = text.substring(segStart, segEnd);

                }

                int segmentWidth = GameUtil.measureText(segment, 1);
                if (maxWidth < segmentWidth) {
                    maxWidth = segmentWidth;
                }

                segStart = charIndex + 1;
            }
        }
        return maxWidth;
    }

    private static void drawLoadingScreen() {
        if (stateTimer == 38) {
            return;
        }

        // The loading animation is created on first use and freed by step 43 of loadMatchStep.
        if (loadingAnimation == null) {
            loadingAnimation = Actor.create();

            loadingAnimation.sprite.load("/m1");
            loadingAnimation.setAnimation(0, true);
        }

        GameUtil.fillScreen(15394538);
        Painter.drawPanel(13, 38, 150, 130, 16777215, true);
        drawTextLine(canvasGraphics, ResourceReader.loadString(293), 88, 44, 1, 1, 1);
        // loadingTextId is used directly as a resource string index.
        String extraText = GameUtil.wrapLines(ResourceReader.loadString(loadingTextId), 128);
        drawText(extraText, 88, 67, 9, 1, 1, 1, -1);
        // From step 39 to 43 the panel and text are still drawn, but not label 292 or the
        // animation.
        if (stateTimer < 38) {

            drawLocalized(canvasGraphics, 292, 88, 158, 1, 9, 1);
            loadingAnimation.advance();

            loadingAnimation.sprite.draw(canvasGraphics, 80, 135, false, false, loadingAnimation.frame, 0);
        }
    }

    /**
     * Adds the six stat bytes of a side and maps the sum to 10..100, with lower sums scoring
     * higher. A sum of 4 gives (24 - 4 - 12) * 100 / 8 = 100, and a sum of 12 or more gives 10.
     */
    private static int computeRating(int side) {
        int totalScore = teamRatings[side][0] + teamRatings[side][1] + teamRatings[side][2] + teamRatings[side][3] + teamRatings[side][4] + teamRatings[side][5];
        return clamp(((24 - totalScore) - 12) * 100 / 8, 10, 100);
    }


	/**
	 * Set together with canvasGraphics at the start of every paint.
	 */
	public static Graphics g;

	  /**
	   * Fills the screen off-white, adds grey and red corner triangles and text 0 at 3,6, and
	   * leaves the clip at full screen.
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
	    g.fillTriangle(0, 36, 0, 66, 36, 0);
	    g.fillTriangle(36, 0, 0, 66, 66, 0);

	    drawTextLine(g, ResourceReader.loadString(0), 3, 6, 0, 0, 1);

	    g.setClip(0, 0, 176, 220);
	  }
	  /**
	   * Does nothing once needsRedraw is set. The clip shows only the window x 4..135, y 66..116, so
	   * the images drawn at y=110 show at most 7 rows.
	   */
	  private static void drawTitleImageWindow(int x, int y, int w, int h) {
		    if (!needsRedraw) {
		      g.setColor(0xffffff);
		      g.setClip(4, 66, 132, 51);
		      // Only titleQuarters[0] is checked, so titleQuarters[1..3] must be loaded whenever titleQuarters[0] is.
		      if (titleQuarters[0] != null) {
		        g.drawImage(titleQuarters[0], 0, 0, 0);
		        g.drawImage(titleQuarters[1], 88, 0, 0);
		        g.drawImage(titleQuarters[2], 0, 110, 0);
		        g.drawImage(titleQuarters[3], 88, 110, 0);
		      }
		    }
		  }

		  /**
		   * Draws one fixed panel spanning x 7 to 170 and y 109 to 188. It is filled in colorfill
		   * with 4 px cut corners, given a two-pixel border in the same colour, and then that
		   * border is drawn again in black.
		   */
		  private static void drawBorderedPanel(int shadowx, int shadowy, int panelX, int panelY, int panelW, int panelH, int colorfill) {

		    int offset = 0;

		    int cornerSize = 4;
		    int bodyH = 73;
		    int bodyW = 158;
		    int bodyY = 110;
		    int bodyX = 7;

		    g.setClip(0, 0, 176, 220);
		    g.setColor(colorfill);

		    // Two overlapping rectangles, 154x77 from 11,110 and 162x69 from 7,114, leave only the
		    // four 4 px corners uncovered. The triangles below fill those corners diagonally.
		    g.fillRect(bodyX + cornerSize, bodyY, bodyW - cornerSize, bodyH + cornerSize);
		    g.fillRect(bodyX, bodyY + cornerSize, bodyW + cornerSize, bodyH - cornerSize);

		    // corner
		    g.fillTriangle(bodyX + cornerSize, bodyY, bodyX, bodyY + cornerSize, bodyX + cornerSize, bodyY + cornerSize);

		    g.fillTriangle(bodyX, bodyY + bodyH, bodyX + cornerSize, bodyY + bodyH, bodyX + cornerSize, bodyY + bodyH + cornerSize);

		    g.fillTriangle(bodyX + bodyW, bodyY, bodyX + bodyW, bodyY + cornerSize, bodyX + bodyW + cornerSize, bodyY + cornerSize);

		    g.fillTriangle(bodyX + bodyW, bodyY + bodyH + cornerSize, bodyX + bodyW, bodyY + bodyH, bodyX + bodyW + cornerSize, bodyY + bodyH);

		    /* border */
		    // top
		    g.drawLine(bodyX + cornerSize, bodyY, bodyX + bodyW, bodyY);
		    g.drawLine(bodyX + cornerSize + 1, bodyY - 1, bodyX + bodyW - 1, bodyY - 1);
		    // left top
		    g.drawLine(bodyX + cornerSize, bodyY, bodyX, bodyY + cornerSize);
		    g.drawLine(bodyX + cornerSize - 1, bodyY, bodyX, bodyY + cornerSize - 1);
		    // left
		    g.drawLine(bodyX, bodyY + cornerSize, bodyX, bodyY + bodyH);
		    g.drawLine(bodyX - 1, bodyY + cornerSize + 1, bodyX - 1, bodyY + bodyH - 1);
		    // left bottom
		    g.drawLine(bodyX, bodyY + bodyH, bodyX + cornerSize, bodyY + cornerSize + bodyH);
		    g.drawLine(bodyX, bodyY + bodyH + 1, bodyX + cornerSize - 1, bodyY + cornerSize + bodyH);
		    // right top
		    g.drawLine(bodyX + bodyW, bodyY, bodyX + bodyW + cornerSize, bodyY + cornerSize);
		    g.drawLine(bodyX + bodyW + 1, bodyY, bodyX + bodyW + cornerSize, bodyY + cornerSize - 1);
		    // right
		    g.drawLine(bodyX + bodyW + cornerSize, bodyY + cornerSize, bodyX + bodyW + cornerSize, bodyY + bodyH);
		    g.drawLine(bodyX + bodyW + cornerSize + 1, bodyY + cornerSize + 1, bodyX + bodyW + cornerSize + 1, bodyY + bodyH
		      - 1);
		    // right bottom
		    g.drawLine(bodyX + bodyW + cornerSize, bodyY + bodyH, bodyX + bodyW, bodyY + bodyH + cornerSize);
		    g.drawLine(bodyX + bodyW + cornerSize, bodyY + bodyH + 1, bodyX + bodyW + 1, bodyY + bodyH + cornerSize);
		    // bottom
		    g.drawLine(bodyX + cornerSize, bodyY + bodyH + cornerSize, bodyX + bodyW, bodyY + bodyH + cornerSize);
		    g.drawLine(bodyX + cornerSize + 1, bodyY + bodyH + cornerSize + 1, bodyX + bodyW - 1, bodyY + bodyH + cornerSize + 1);

		    g.setColor(0x545151);

		    g.setClip(0, 0, 176, 220);

		    /* outline drawn again in black over the same panel */
		    int outlineColor = 0;
		    int outCorner = 4;
		    int outH = 73;
		    int outW = 158;
		    int outY = 110;
		    int outX = 7;

		    g.setClip(0, 0, 176, 220);
		    g.setColor(outlineColor);

		    // top
		    g.drawLine(outX + outCorner, outY, outX + outW, outY);
		    g.drawLine(outX + outCorner + 1, outY - 1, outX + outW - 1, outY - 1);
		    // left top
		    g.drawLine(outX + outCorner, outY, outX, outY + outCorner);
		    g.drawLine(outX + outCorner - 1, outY, outX, outY + outCorner - 1);
		    // left
		    g.drawLine(outX, outY + outCorner, outX, outY + outH);
		    g.drawLine(outX - 1, outY + outCorner + 1, outX - 1, outY + outH - 1);
		    // left bottom
		    g.drawLine(outX, outY + outH, outX + outCorner, outY + outCorner + outH);
		    g.drawLine(outX, outY + outH + 1, outX + outCorner - 1, outY + outCorner + outH);
		    // right top
		    g.drawLine(outX + outW, outY, outX + outW + outCorner, outY + outCorner);
		    g.drawLine(outX + outW + 1, outY, outX + outW + outCorner, outY + outCorner - 1);
		    // right
		    g.drawLine(outX + outW + outCorner, outY + outCorner, outX + outW + outCorner, outY + outH);
		    g.drawLine(outX + outW + outCorner + 1, outY + outCorner + 1, outX + outW + outCorner + 1, outY + outH
		      - 1);
		    // right bottom
		    g.drawLine(outX + outW + outCorner, outY + outH, outX + outW, outY + outH + outCorner);
		    g.drawLine(outX + outW + outCorner, outY + outH + 1, outX + outW + 1, outY + outH + outCorner);
		    // bottom
		    g.drawLine(outX + outCorner, outY + outH + outCorner, outX + outW, outY + outH + outCorner);
		    g.drawLine(outX + outCorner + 1, outY + outH + outCorner + 1, outX + outW - 1, outY + outH + outCorner + 1);

		    g.setColor(0x545151);

		    g.setClip(0, 0, 176, 220);

		  }


  public static int phase;

  /**
   * flagBoard[row][column] holds four rows of team ids, with -1 for an empty cell. Screen 103
   * shows eight columns per page.
   */
  public static byte[][] flagBoard;

  public static int boardRow;

  public static int boardColumn;

  public static int firstBoardColumn;

  public static byte[] pauseMenuTargets;

  public static int previousScreen;

  public static boolean rulesSecondPage;

  public static Image loadingPattern;

  public static boolean leagueIntroFirstPage;

  public static int returnScreen;

  static int markedRow;

  public static int focusTarget;

  public static int focusColumn;

  public static int firstVisibleRow;

  public static int matchLengthChoice;

  static boolean fullMapRedraw;

  static int kitChoice;

  public static boolean effectsOn;

  static byte[] baselineOffsets;

  /**
   * Replay positions are indexes into the 1290-entry ring, so replayEnd may be below replayStart
   * after a wrap.
   */
  public static int replayStart;

  public static int replayEnd;

  public static int replayPosition;

  public static boolean replayPlaying;

  /**
   * Twelve counters per side. Stats 8 and 9 are shown as percentages of stats 10 and 11.
   */
  public static short[][] matchStats;

  public static int goalCount;

  public static byte[] goalLog;

  public static byte[] teamStatOffsets;

  public static byte[] cardStatOffsets;

  public static String[] slotTeamNames;

  static String[] sideTeamNames;

  public static String[][] playerNames;

  public static int levelChoice;

  public static byte[] matchLengthMinutes;

  public static byte[] leagueScores;

  /**
   * The number of rows per side in the line-up list of screen 143, kept in the league save.
   */
  public static int[] reportRowCounts;

  public static int reportSide;

  public static int benchRating;

  public static boolean competitionSaveLoaded;

  public static byte[] teamRecords;

  /**
   * Runs once per frame and draws the screen picked by currentScreen. Several states read or change
   * the same static flags: when skipDraw is set, drawing is skipped for one frame and the flag is
   * cleared. needsRedraw asks for a full redraw of the static panels and is cleared once they are
   * drawn.
   */
  private static void updateMenuScreen() {
    // frameCounter counts every menu frame. frameIndex, which drives the blinking, is counted at
    // the end.
    ++frameCounter;
    switch(currentScreen) {
    case 3: {
      try {
        if(phase == 4) {
          GameRenderer2.freeResources();
        }
      } catch(Exception e) {
      }

      boolean endless = matchPeriod == 99;
      // The short list leaves out 168, 169 and 167 when matchPeriod is 99, in any mode other than
      // 0, or in connectState 2 or 6.
      boolean shortMenu = endless || GameState.mode != 0 || connectState == 2 || connectState == 6 || GameState.mode == 9 && GameHelper.isTrainingMode();
      boolean onlineMode = connectState == 2 || connectState == 6;
      if(shortMenu) {
        // Text 173 replaces 171 in connectState 2 and 6. Screen 124 then asks with the same id.
        menuTextIds = new int[] { 166, 170, onlineMode?173:171, 172 };
      } else {
        menuTextIds = new int[] { 166, 168, 169, 167, 170, 171, 172 };
      }

      int length = menuTextIds.length;
      // The short menu has four entries and the full one seven. After the offset below, short
      // index 1, 2 and 3 become 4, 5 and 6, which are the full-list slots holding ids 170, 171 and
      // 172. So pauseMenuTargets and later checks can index by full-list position.
      int choice = dialogChoice = GameHelper.moveSelection(1, 16, dialogChoice, length, true);
      // the short menu skips the middle entries of the full list
      if(shortMenu && choice > 0) {
        choice += 3;
      }

      // With seven entries only five rows fit, so menuScrollOffset is the scroll offset and stays within
      // 0..length-5, which is 0..2 here.
      if(isKeyPressed(16)) {
        // Moving down past row 4 scrolls one row per press: choice 5 gives offset 1 and choice 6
        // offset 2. Wrapping back to choice 0 resets the offset.
        if(length > 5) {
          needsRedraw = true;
          if(choice == length) {
            menuScrollOffset = 0;
          }

          if(choice > 4) {
            ++menuScrollOffset;
          }

          if(menuScrollOffset >= length - 5 && choice == 0) {
            menuScrollOffset = 0;
          }

          if(menuScrollOffset > length - 5) {
            menuScrollOffset = length - 5;
          }
        }
      } else if(isKeyPressed(1)) {
        // Wrapping up to the last entry shows the end of the list. Moving up to choice 0 or 1
        // while scrolled scrolls back one row.
        if(length > 5) {
          needsRedraw = true;
          if(choice == length - 1 && menuScrollOffset == 0) {
            menuScrollOffset = length - 5;
          }

          if(menuScrollOffset > 0 && choice >= 0 && choice < length - 5) {
            --menuScrollOffset;
          }
        }
      } else if(isKeyPressed(8448)) {
        backgroundDirty = true;
        skipDraw = true;
        // Choice 0 resumes and drops loadingPattern. Any other choice hands pauseMenuTargets[choice] to
        // GameRenderer2.setScreen. skipDraw is set so the old menu is not drawn over the new state this
        // frame.
        setScreenState(choice == 0?4:2);
        if(choice == 0) {
          paused = false;
          loadingPattern = null;
        } else {
          GameRenderer2.setScreen(pauseMenuTargets[choice]);
          if(choice == 5 || choice == 6) {
            // Gives 0 for slot 5 and 1 for slot 6. State 124 shows text 171 + pauseConfirmAction, which is the
            // same id as the list entry in that slot.
            pauseConfirmAction = choice - 5;
          }
        }
      } else if(isKeyPressed(4096)) {
        // The back key resumes like choice 0 but keeps loadingPattern.
        backgroundDirty = true;
        skipDraw = true;
        setScreenState(4);
        paused = false;
      }

      if(!skipDraw) {
        // The frozen match is redrawn under the list only when a full redraw was asked for and the
        // background is dirty.
        if(needsRedraw && backgroundDirty) {
          GameRenderer2.drawMap(cameraX, cameraY);
          GameRenderer.drawWorldActors();
          GameUtil.clearSoftKeys();
          GameHelper.drawBackground(true, true);
        }

        Menu.drawList(canvasGraphics, 90, 47, length > 5?5 + menuScrollOffset:length + menuScrollOffset, dialogChoice, menuTextIds);
        if(length > 5) {
          canvasGraphics.setClip(75, 22, 27, 15);
          canvasGraphics.setClip(75, 168, 27, 15);
          canvasGraphics.setClip(0, 0, 176, 220);
          int arrowY = 114;
          int arrowSpan = 73;
          if(screenState == 2) {
            arrowY = 106;
            arrowSpan = 67;
          }

          GameHelper.drawArrows(88, arrowY, arrowSpan, 0, 0);
        }

        if(connectState != 6 && connectState != 2) {
          // Footer with the home name, the score and the away name, left out in connectState 2 and
          // 6.
          Painter.drawFooter(sideTeamNames[0] + " " + GameState.userTeam.goals + "-" + GameState.opponentTeam.goals + " " + sideTeamNames[1], 0, 205 - footerOffset, 176, 15, 5329233);
        }

        GameHelper.drawOverlay();
        GameHelper.drawButtons(223, true, true);
        needsRedraw = false;
      } else {
        skipDraw = false;
      }

      // While stateTimer is within two ticks of redrawFromTick, backgroundDirty is held true.
      if(stateTimer - redrawFromTick <= 2) {
        backgroundDirty = true;
      }

      break;
    }
    case 50: {
      // Each frame first steps the replay, then reads the keys.
      GameRenderer.playReplayStep();
      boolean showControls = true;
      if(isKeyPressed(256)) {
        showControls = true;
        backgroundDirty = true;
        replayPlaying = !replayPlaying;
      }

      // Key 256 at the end of the replay toggles replayPlaying above and then exits here in the same
      // frame.
      if(isKeyPressed(4096) || replayPosition == replayEnd && isKeyPressed(256)) {
        showControls = false;
        backgroundDirty = true;
        replayPlaying = true;
        fullMapRedraw = true;
        GameState.replayDone = true;
        setScreenState(4);
      }

      // showControls is false only on the frame that leaves the replay.
      if(showControls) {
        backgroundDirty = true;
        GameUtil.drawSoftKeys(196, true);
        if(frameIndex % 10 < 5) {
          drawTextLine(canvasGraphics, "Replay", 5, 8, 1, 0, 0);
        }

        for(int side = 0; side < 2; ++side) {
          // The left arrow lights while key 64 is held, and the right arrow lights
          // for key 4. Either one also clears replayPlaying.
          if((!isKeyPressed(64) && !isKeyDown(64) || side != 0) && (!isKeyPressed(4) && !isKeyDown(4) || side != 1)) {
            canvasGraphics.setColor(16777215);
          } else {
            canvasGraphics.setColor(251, 207, 2);
            replayPlaying = false;
          }

          // "4" and "6" label the left and right arrows, drawn as a bar and a triangle beside each
          // label.
          drawTextLine(canvasGraphics, side == 0?"4":"6", side == 0?15:85, 206, 1, 0, 0);
          canvasGraphics.setClip(0, 0, 176, 220);
          canvasGraphics.fillRect(side == 0?30:72, 205, 2, 9);
          canvasGraphics.fillTriangle(side == 0?30:74, 205, side == 0?22:82, 209, side == 0?30:74, 213);
        }

        canvasGraphics.setColor(16777215);
        canvasGraphics.drawRect(34, 206, 36, 5);
        canvasGraphics.setColor(228, 140, 6);
        // Progress is played/total scaled to 35 px. Example after a wrap: replayStart 1200, replayPosition
        // 100, replayEnd 200 gives played 190 and total 290, so the bar is 190*35/290 = 22 px.
        int played = replayPosition - replayStart;
        int total = replayEnd - replayStart;
        // the replay buffer wraps around after 1290 entries
        if(played < 0) {
          played = replayPosition + 1290 - replayStart;
        }

        // This uses <= rather than <, so replayEnd == replayStart counts as a full 1290-entry lap and
        // the divisor below is never 0.
        if(total <= 0) {
          total = replayEnd + 1290 - replayStart;
        }

        canvasGraphics.fillRect(35, 207, played * 35 / total, 4);
        if(replayPosition == replayEnd) {
          canvasGraphics.fillRect(100, 205, 8, 8);
          canvasGraphics.setColor(16777215);
          canvasGraphics.drawRect(99, 204, 9, 9);
        } else if(frameIndex % 10 < 5) {
          // replayPlaying picks the icon: two bars when true, a triangle when false. At the end of
          // the replay a solid square is drawn instead.
          if(replayPlaying) {
            canvasGraphics.fillRect(100, 205, 4, 8);
            canvasGraphics.fillRect(106, 205, 4, 8);
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawRect(99, 204, 11, 9);
            canvasGraphics.drawRect(104, 204, 2, 9);
          } else {
            canvasGraphics.setColor(16777215);
            canvasGraphics.fillTriangle(100, 203, 111, 208, 100, 214);
            canvasGraphics.setColor(228, 140, 6);
            canvasGraphics.fillTriangle(101, 204, 109, 208, 101, 212);
          }
        }

        drawTextLine(canvasGraphics, "5", 115, 206, 1, 0, 0);
      }

      break;
    }
    case 51:
      if(needsRedraw) {
        GameHelper.drawBackground(!paused, paused);
        GameUtil.clearSoftKeys();
        statCompareMask = 0;
        // markedRow -1 means there is no second playerSlot to compare, so the mask stays 0.
        if(markedRow != -1) {
          // Each playerSlot is a 12-byte record in playerStats, so dialogChoice 3 starts at byte 36.
          // cardStatOffsets maps each of the six stats to its byte within the record.
          int selectedBase = 0 + dialogChoice * 12;
          int otherBase = 0 + markedRow * 12;

          // one bit for each attribute where the other playerSlot rates higher
          for(int stat = 0; stat < 6; ++stat) {
            if(playerStats[selectedBase + cardStatOffsets[stat]] < playerStats[otherBase + cardStatOffsets[stat]]) {
              statCompareMask |= (byte)(1 << stat);
            }
          }
        }

        if(!paused) {
          GameUtil.drawMenuBackground();
        }
      } else {
        canvasGraphics.setClip(49, 37, 15, 10);
        canvasGraphics.setClip(49, 169, 15, 10);
        canvasGraphics.setColor(394770);
        canvasGraphics.setClip(0, 0, 176, 220);
      }

      if(statusIcons == null) {
        // Loaded once and kept. decodePixels is only held during the load. If the load throws,
        // statusIcons stays null and the load is tried again on the next frame.
        try {
          decodePixels = new int[486];
          statusIcons = GameUtil.loadImage(ResourceReader.loadString(488), 0);
          decodePixels = null;
        } catch(Exception e) {
        }
      }

      GameRenderer.drawUnitRows();
      Painter.drawFooterId(20, 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(164, true, !paused);
      needsRedraw = false;
      // Input runs after drawing, so a key press shows on the next frame.
      Menu.handleMenuInput();
      break;
    case 101:
      Menu.handleMenuInput();
      if(!skipDraw) {
        // The music starts on the frame where frameIndex is 1. The pending flag stays set unless
        // sound is on.
        if(frameIndex == 1 && menuMusicPending) {
          GameUtil.playSound(8);
          if(soundOn) {
            menuMusicPending = false;
          }
        }

        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        // These ids map to screens in handleMainMenuInput: 28 to 103, 43 to 137, 35 to 120, 36 to
        // 132 and 45 to 133, while 39 quits.
        menuTextIds = new int[] { 28, 43, 35, 36, 45, 39 };
        int itemCount = 0;
        int shown = 0;
        int index = 0;

        // Counts list indices until five visible entries are found. Index 3 is hidden without
        // hasSave and index 4 without hasLockInfo, both shifted by menuScrollOffset. Example: menuScrollOffset 0,
        // no save, bonus present: index 3 is skipped and itemCount ends at 6. At most two indices
        // are skipped, so the loop always ends.
        while(shown < 5) {
          if((hasSave || index + menuScrollOffset != 3) && (hasLockInfo || index + menuScrollOffset != 4)) {
            ++shown;
          }

          ++itemCount;
          ++index;
        }

        Menu.drawList(canvasGraphics, 88, 49, itemCount > 6?6:itemCount + menuScrollOffset, dialogChoice, menuTextIds);
        // itemCount 5 means none of the five rows is hidden. The areas behind the arrows are then
        // restored from the title images, or from white if those are gone, and the arrows are
        // drawn.
        if(itemCount < 6) {
          canvasGraphics.setClip(75, 22, 27, 15);
          if(titleQuarters[0] != null) {
            canvasGraphics.drawImage(titleQuarters[0], 0, 0, 0);
            canvasGraphics.drawImage(titleQuarters[1], 88, 0, 0);
          } else {
            canvasGraphics.setColor(16777215);
            canvasGraphics.fillRect(0, 0, 176, 220);
          }

          canvasGraphics.setClip(75, 168, 27, 15);
          if(titleQuarters[0] != null) {
            canvasGraphics.drawImage(titleQuarters[2], 0, 110, 0);
            canvasGraphics.drawImage(titleQuarters[3], 88, 110, 0);
          } else {
            canvasGraphics.setColor(16777215);
            canvasGraphics.fillRect(0, 0, 176, 220);
          }

          canvasGraphics.setClip(0, 0, 176, 220);
          GameHelper.drawArrows(88, 110, 68, 0, 0);
        }

        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(-100, false, true);
        needsRedraw = false;
      } else {
        skipDraw = false;
      }

      handleMainMenuInput();
      break;
    case 102: {
      // Seven option rows when competitionType is 0, otherwise two. returnScreen 120 also forces two.
      int rows = competitionType == 0?7:2;
      if(returnScreen == 120) {
        rows = 2;
      }

      if((dialogChoice = GameHelper.moveSelection(1, 16, dialogChoice, rows, true)) == 0) {
        // Each row cycles its own setting with keys 64 and 4, wrap turned off. Ranges are matchLengthChoice
        // 0..4, levelChoice 0..5, yesNoOption 0..1, pitchChoice 0..3, patternChoice 0..2, kitChoice
        // 0..2 and ballChoice 0..4.
        matchLengthChoice = GameHelper.moveSelection(64, 4, matchLengthChoice, 5, false);
      } else if(dialogChoice == 1) {
        levelChoice = GameHelper.moveSelection(64, 4, levelChoice, 6, false);
      } else if(dialogChoice == 2) {
        yesNoOption = GameHelper.moveSelection(64, 4, yesNoOption, 2, false);
      } else if(dialogChoice == 3) {
        pitchChoice = GameHelper.moveSelection(64, 4, pitchChoice, 4, false);
      } else if(dialogChoice == 4) {
        patternChoice = GameHelper.moveSelection(64, 4, patternChoice, 3, false);
      } else if(dialogChoice == 5) {
        kitChoice = GameHelper.moveSelection(64, 4, kitChoice, 3, false);
      } else if(dialogChoice == 6) {
        ballChoice = GameHelper.moveSelection(64, 4, ballChoice, 5, false);
      }

      // savedMatchLengthChoice and savedLevelChoice are copied from the current settings every
      // frame.
      savedMatchLengthChoice = matchLengthChoice;
      savedLevelChoice = levelChoice;
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        menuTextIds = new int[] { 106, 107, 108, 109, 110, 111, 112 };
        // Rows are 18 px apart. Seven rows put the panel top at 43, two rows at 83.
        int top = 99 - (rows << 3);
        if(needsRedraw) {
          Painter.drawPanel(14, top, 148, rows * 18 + 6 + 6, 16777215, true);
        }

        for(int row = 0; row < rows; ++row) {
          rowY = top + 7 + row * 18;
          if(row == dialogChoice) {
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(17, rowY + highlightOffsetY, 142, settingsHighlightHeight);
            GameHelper.drawArrows(121, rowY + settingsArrowOffsetY, 27, 1, 1);
          }

          // Outside a full redraw only the selected row's texts are drawn again.
          if(needsRedraw || row == dialogChoice) {
            drawTextLine(canvasGraphics, ResourceReader.loadString(menuTextIds[row]), 20, top + 12 + row * 18, 1, 0, row == dialogChoice?0:1);
            String value = "";
            int textId;
            switch(row) {
            case 0:
              // The match length in minutes, followed by text 468.
              value = "" + matchLengthMinutes[matchLengthChoice] + " " + ResourceReader.loadString(468);
              break;
            case 1:
              textId = 120 + levelChoice;
              value = ResourceReader.loadString(textId);
              break;
            case 2:
              textId = 210 + yesNoOption;
              value = ResourceReader.loadString(textId);
              break;
            case 3:
              // The top value of each range (pitchChoice 3, patternChoice 2, kitChoice 2, ballChoice 4)
              // shares text 113. Lower values index their own block of texts.
              value = ResourceReader.loadString(pitchChoice == 3?113:114 + pitchChoice);
              break;
            case 4:
              value = ResourceReader.loadString(patternChoice == 2?113:126 + patternChoice);
              break;
            case 5:
              value = ResourceReader.loadString(kitChoice == 2?113:128 + kitChoice);
              break;
            case 6:
              textId = ballChoice == 4?113:130 + ballChoice;
              value = ResourceReader.loadString(textId);
              break;
            default:
              break;
            }

            // Each value is centred at x 121, between the selected row's arrows.
            drawTextLine(canvasGraphics, value, 121, top + 12 + row * 18, 1, 1, row == dialogChoice?0:1);
          }
        }

        Painter.drawFooterId(258, 0, 205 - footerOffset, 176, 15, 5329233);
        // The right soft key is disabled when returnScreen is 120.
        GameHelper.drawButtons(1, true, returnScreen != 120);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    }
    case 103:
      Menu.handleMenuInput();
      if(!skipDraw) {
        String status = "";
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        statCompareMask = 0;
        // Hint 274 in competitions other than types 0 and 5.
        hintCode = competitionType != 0 && competitionType != 5?274:-1;
        if(chosenTeamCount > 0 && competitionType == 0) {
          // For a friendly with a team already chosen, bit n is set where side 0's stat n is
          // higher than side 1's.
          for(int stat = 0; stat < 6; ++stat) {
            if(teamRatings[0][teamStatOffsets[stat]] > teamRatings[1][teamStatOffsets[stat]]) {
              statCompareMask += 1 << stat;
            }
          }
        }

        if(groupDrawShown) {
          hintCode = 273;
          Painter.drawPanel(5, 33, 166, 126, 16777215, true);
          Painter.drawPanel(5, 33, 166, headerHeight, 16777215, true);
          // Group title: text 32 or 182, a space, and the group letter A, B, ... taken from
          // dialogChoice.
          GameHelper.drawLabel(21, 88, 33 + groupTitleOffsetY, ResourceReader.loadString(competitionId > 2?32:182) + " " + (char)(65 + dialogChoice), 1, true, false);
          drawLocalized(canvasGraphics, 215, 76, 67, 1, 1, 1);
          drawLocalized(canvasGraphics, 395, 136, 67, 1, 1, 1);
          // Groups are 4 teams long when competitionId is at most 2, otherwise half of
          // competitionSize.
          int groupSize = competitionId <= 2?4:competitionSize >> 1;

          for(int row = firstVisibleRow; row < 4 + firstVisibleRow; ++row) {
            int team;
            // The row of focusColumn is highlighted. With hasPlayedLast, the team focusTarget is
            // highlighted too, in another colour.
            if((team = row % groupSize + groupSize * dialogChoice) % groupSize == focusColumn || team == focusTarget && hasPlayedLast) {
              canvasGraphics.setColor(team % groupSize == focusColumn?5921370:5123203);
              canvasGraphics.fillRect(5 + groupHighlightInset, 78 + (row - firstVisibleRow) * 15 + 1, 160, 12);
            }

            // userTeamIndex's flag blinks, visible 5 frames out of 10.
            if(team != userTeamIndex || frameIndex % 10 < 5) {
              // slotTeams -1 marks an empty slot. It is drawn as a grey box with text 414.
              if(slotTeams[team] != -1) {
                drawTeamFlag(canvasGraphics, slotTeams[team], 20, 80 + (row - firstVisibleRow) * 15, 0, false, true);
              } else {
                canvasGraphics.setClip(0, 0, 176, 220);
                canvasGraphics.setColor(3618872);
                canvasGraphics.fillRect(20, 80 + (row - firstVisibleRow) * 15, 13, 10);
              }

              canvasGraphics.setColor(0);
              canvasGraphics.drawRect(19, 80 + (row - firstVisibleRow) * 15 - 1, 14, 11);
            }

            drawTextLine(canvasGraphics, "" + (slotTeams[team] != -1?slotTeamNames[team]:ResourceReader.loadString(414)), 76, 82 + (row - firstVisibleRow) * 15, 1, 1, 0);
            // Text 396 marks the user's team and text 397 the others.
            drawTextLine(canvasGraphics, "" + (team == userTeamIndex?ResourceReader.loadString(396):ResourceReader.loadString(397)), 136, 82 + (row - firstVisibleRow) * 15, 1, 1, 0);
          }

          // Groups of other than four teams get the scroll arrows.
          if(groupSize != 4) {
            GameHelper.drawArrowPair(81, 101, 37, 0);
          }

          GameHelper.drawArrows(88, 33 + groupArrowOffsetY, 51, 1, 1);
        } else {
          // The flag board and team panels are drawn only on a full redraw. The cursor below is
          // drawn every frame.
          if(needsRedraw) {
            Painter.drawPanel(2, 22, 172, 95, 16777215, true);
            if(competitionType != 1 && competitionType != 2 && competitionType != 5) {
              Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 68, 0, 80, 31, 0, 0);
            }

            for(int side = 0; side < (competitionType == 0?2:1); ++side) {
              if(chosenTeamCount == 0 && side == 1) {
                // Side 1 with no team yet shows a blank box and text 415.
                canvasGraphics.fillRect(134, 29, 13, 10);
              } else {
                // A locked team draws flag -1.
                drawTeamFlag(canvasGraphics, !GameHelper.isTeamLocked(chosenTeams[side])?chosenTeams[side]:-1, side == 0?30:135, 29, 0, false, true);
              }

              canvasGraphics.setClip(0, 0, 176, 220);
              drawTextLine(canvasGraphics, chosenTeamCount == 0 && side == 1?ResourceReader.loadString(415):teamCodes[chosenTeams[side]], side == 0?54:119, 31, 1, 1, 1);
              drawTextLine(canvasGraphics, chosenTeamCount == 0 && side == 1 || GameHelper.isTeamLocked(chosenTeams[side])?ResourceReader.loadString(413):formationNames[side], side == 0?28:116, 41, 1, 0, 1);
              // The stars show computeRating, or 0 for a locked or missing team.
              Menu.drawStars(16 + side * 88, 50, chosenTeamCount == 0 && side == 1 || GameHelper.isTeamLocked(chosenTeams[side])?0:computeRating(side), 5);
            }

            // The radar frame takes the compare mask. Each unlocked side's ratings are drawn over
            // it in that side's own colour.
            GameHelper.drawRadarFrame(statCompareMask, 88, 80, 27, false);
            if(!GameHelper.isTeamLocked(chosenTeams[0])) {
              GameHelper.drawRadarChart(88, 80, 5, teamRatings[0], 0, 1, 197631);
            }

            if(chosenTeamCount > 0 && competitionType != 1 && competitionType != 2 && !GameHelper.isTeamLocked(chosenTeams[1])) {
              GameHelper.drawRadarChart(88, 80, 5, teamRatings[1], 0, 2, 14745636);
            }

            Painter.drawPanel(2, 118, 172, 81, 16777215, true);
            Painter.drawPanel(2, 118, 172, 17, 16777215, true);
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(2 + borderThickness, 118 + borderThickness, 172 - (borderThickness << 1), 17 - (borderThickness << 1));
            Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 19, 0, 37, 117, 0, 0);
            // The board shows eight columns per page. Example: boardColumn 45 is page 5, column 5
            // on that page. Pages above 4 reuse titles from 455, so page 5 shows title 455.
            int page = boardColumn / 8;
            // More than eight board columns add the page labels and arrows.
            if(boardLastColumn - firstBoardColumn > 7) {
              String pageTitle = ResourceReader.loadString(455 + (page > 4?page - 5:page));
              drawTextLine(canvasGraphics, pageTitle, 87, 122, 1, 1, 0);
              drawTextLine(canvasGraphics, "1", 21, 122, 1, 1, 0);
              drawTextLine(canvasGraphics, "3", 153, 122, 1, 1, 0);
              GameHelper.drawArrows(88, 94 + fontLineHeights[1] + 18, 71, 1, 1);
            } else {
              String pageTitle = ResourceReader.loadString(455 + (page > 4?page - 5:page));
              drawTextLine(canvasGraphics, pageTitle, 87, 122, 1, 1, 0);
            }

            for(int row = 0; row < 4; ++row) {
              for(int col = 0; col < 8; ++col) {
                byte team;
                // Page p shows board columns p * 8 to p * 8 + 7.
                if((team = flagBoard[row][(page << 3) + col]) != -1) {
                  drawTeamFlag(canvasGraphics, !GameHelper.isTeamLocked(team)?(int)team:-1, 11 + col * 20, 141 + row * 13, 0, false, true);
                }
              }
            }
          }

          // The cursor is shown only while chosenTeamCount is below 2. It is hidden one frame in seven,
          // and its colour alternates every two frames.
          if(chosenTeamCount < 2 && frameIndex % 7 < 6) {
            if(chosenTeamCount == 0) {
              canvasGraphics.setColor(frameIndex % 4 < 2?16711680:16776960);
            } else {
              canvasGraphics.setColor(frameIndex % 4 < 2?65535:5921370);
            }

            canvasGraphics.drawRect(9 + boardColumn % 8 * 20, 139 + boardRow * 13, 16, 13);
          }
        }

        byte selectedTeam = flagBoard[boardRow][boardColumn];
        if(!groupDrawShown && competitionType == 0) {
          // For friendlies the footer starts with the side's name and the three record values of
          // the team under the cursor.
          status = status + sideTeamNames[isQuickMatch?0:chosenTeamCount] + ":" + ResourceReader.loadString(403);

          for(int stat = 0; stat < 3; ++stat) {
            // teamRecords bytes are shown unsigned. For example, -56 is shown as 200.
            status = status + (teamRecords[selectedTeam * 3 + stat] + (teamRecords[selectedTeam * 3 + stat] < 0?256:0)) + ResourceReader.loadString(403) + ResourceReader.loadString(stat + 248) + ResourceReader.loadString(404);
          }
        }

        String backLabel = ResourceReader.loadString(268);
        String footer;
        if(isCompactLayout) {
          footer = status + ResourceReader.loadString(!groupDrawShown && competitionId != 1?257:256) + "   " + (hintCode != -1?ResourceReader.loadString(hintCode):"");
        } else {
          footer = status + (!groupDrawShown && (competitionType == 0 || competitionType == 5)?"":backLabel) + "  " + (groupDrawShown?"":ResourceReader.loadString(competitionId == 1?256:257)) + "   " + (hintCode != -1?ResourceReader.loadString(hintCode):"") + status;
        }

        // A locked team under the cursor adds text 363 to the footer.
        if(GameHelper.isTeamLocked(selectedTeam)) {
          footer = footer + "   " + ResourceReader.loadString(363);
        }

        Painter.drawFooter(footer, 0, 205 - footerOffset, 176, 15, 5329233);
        // With both sides unlocked the buttons are 463 on the draw and 2 otherwise. With a locked
        // side, the right button is off outside competitionId 0 and 3, or when blockSolid is set.
        if(!GameHelper.isTeamLocked(chosenTeams[0]) && !GameHelper.isTeamLocked(chosenTeams[1])) {
          if(groupDrawShown) {
            GameHelper.drawButtons(463, true, true);
          } else {
            GameHelper.drawButtons(2, true, true);
          }
        } else if(competitionId != 0 && competitionId != 3 || blockSolid) {
          GameHelper.drawButtons(2, true, false);
        } else {
          GameHelper.drawButtons(2, true, true);
        }

        needsRedraw = false;
      } else {
        skipDraw = false;
      }

      handleTeamSelectInput();
      break;
    case 104:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        rowY = 97;
        if(needsRedraw) {
          Painter.drawPanel(2, 27 + kitsPanelOffsetY, 172, 78 + kitsPanelHeightAdjust, 16777215, true);
          Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 68, 0, 80, 60, 0, 0);
          drawTextLine(canvasGraphics, sideTeamNames[GameState.homeSide], 43, 74, 1, 1, 1);
          drawTextLine(canvasGraphics, sideTeamNames[1 - GameState.homeSide], 132, 74, 1, 1, 1);
          drawTeamFlag(canvasGraphics, competitionType == 0?chosenTeams[GameState.homeSide]:(int)slotTeams[chosenTeams[GameState.homeSide]], 36, 57, 0, false, true);
          drawTeamFlag(canvasGraphics, competitionType == 0?chosenTeams[1 - GameState.homeSide]:(int)slotTeams[chosenTeams[1 - GameState.homeSide]], 125, 57, 0, false, true);
        }

        Painter.drawPanel(2, 106, 172, 77, 16777215, true);
        Painter.drawPanel(2, 106, 172, kitsHeaderHeight, 16777215, true);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(87, 108, 3, 75);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(88, 108, 1, 75);
        canvasGraphics.setColor(7380258);
        canvasGraphics.fillRect(14, 129, 59, 47);
        canvasGraphics.fillRect(100, 129, 59, 47);
        Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 19, 0, 37, 105, 0, 0);
        rowY = 94 + fontLineHeights[1] + 5;
        GameHelper.drawArrows(88, rowY + 2, 69, 1, 1);
        rowY += 6;
        // userAtHome swaps which half of kitPair goes left. Example: kitPair 2 gives 1 on the
        // left when set, 0 when not.
        drawLocalized(canvasGraphics, 153 + (userAtHome?kitPair / 2:kitPair % 2), 45, rowY, 1, 9, 0);
        drawLocalized(canvasGraphics, 153 + (userAtHome?kitPair % 2:kitPair / 2), 130, rowY, 1, 9, 0);
        Actor.kitFigure.visible = true;
        Actor.kitFigure.restartAnimation();
        int pose;
        // animation runs forward and back over eight steps
        if((pose = (frameIndex + 200) % 400 / 50) > 4) {
          // frameIndex 0 gives pose 4, unflipped. frameIndex 100 gives 6, so pose 2, flipped. Each
          // pose lasts 50 frames.
          pose = 8 - pose;
          Actor.kitFigure.flipped = true;
        } else {
          Actor.kitFigure.flipped = false;
        }

        Actor.kitFigure.setAnimation(pose + 64, false);
        // Both figures share the pose. The right one faces the other way and gets
        // GameState.awaySide as its last argument.
        Actor.kitFigure.sprite.drawFrame(canvasGraphics, 45, 168, Actor.kitFigure.flipped, Actor.kitFigure.frame, Actor.kitFigure.aframe, GameState.homeSide);
        Actor.kitFigure.sprite.drawFrame(canvasGraphics, 131, 168, !Actor.kitFigure.flipped, Actor.kitFigure.frame, Actor.kitFigure.aframe, GameState.awaySide);
        Painter.drawFooter(ResourceReader.loadString(451) + ResourceReader.loadString(405) + ResourceReader.loadString(14), 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(3, true, true);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 105:
      Menu.handleMenuInput();
      if(!skipDraw) {
        if(backgroundDirty || previousScreen != 3) {
          GameHelper.drawBackground(!paused, paused);
          GameUtil.drawMenuBackground();
        }

        if(needsRedraw) {
          Painter.beginClip(67, 80, 43, 125, true);
          Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 60, 0, 88, 182, 0, 0);
          // Index 3 + (userFormation-5 >> 1) must stay within the six-entry table, so userFormation must
          // be -1..10. Example: userFormation 7 gives index 4 and formationOffsetY -2. userFormation 5 gives 0.
          formationOffsetY = (new int[] { 4, 0, 2, 0, -2, -4 })[3 + (userFormation - 5 >> 1)];
          Painter.endClip();
          Painter.drawPanel(15, 30, 146, 45, 16777215, true);
        } else {
          canvasGraphics.setColor(16777215);
          canvasGraphics.fillRect(15 + borderThickness, 30 + borderThickness, 146 - (borderThickness << 1), 45 - (borderThickness << 1));
        }

        for(int row = 0; row < 2; ++row) {
          rowY = 36 + row * 16;
          if(row == dialogChoice) {
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(18, rowY, 140, 17);
            // Row 0 shows the formation name and row 1 the attitude text 157 + teamAttitude. The
            // selected row uses palette 0.
            GameHelper.drawLabel(21, 116, rowY + 1, row == 0?formationNames[0]:ResourceReader.loadString(157 + teamAttitude), 0, false, true);
          } else {
            GameHelper.drawLabel(20, 117, rowY + 1, row == 0?formationNames[0]:ResourceReader.loadString(157 + teamAttitude), 1, false, true);
          }

          drawLocalized(canvasGraphics, row == 0?11:13, 20, rowY + 4, 1, 0, row == dialogChoice?0:1);
        }

        Painter.drawFooter(ResourceReader.loadString(452) + (paused?"":ResourceReader.loadString(405) + ResourceReader.loadString(14)), 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(165, true, !paused);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 106: {
      hintCode = -1;
      GameHelper.drawBackground(true, matchPeriod == 1);
      GameUtil.drawMenuBackground();
      Painter.drawPanel(2, 37, 172, 34, 16777215, true);
      Painter.drawPanel(2, 82, 172, 114, 16777215, true);
      GameHelper.drawOverlay();
      // Hint 272 is offered when a flag sheet is loaded and blockSolid is clear.
      if(!blockSolid && (matchSmallFlags != null || matchFlags != null)) {
        hintCode = 272;
      }

      if(reportShowsLineups && (matchSmallFlags != null || matchFlags != null)) {
        GameHelper.drawLabel(21, 88, 48, sideTeamNames[reportSide], 0, true, false);
        drawTeamFlag(canvasGraphics, reportSide, 17, 49, 0, true, true);
        GameHelper.drawArrows(108, 49, 51, 4, 1);
        --autoScrollY;
        // Side 0 gets 3 - substitutionsLeft extra rows after the eleven players.
        int rows = 11 + (reportSide == 0?3 - substitutionsLeft:0);
        // When the last row has scrolled above y 84, the list restarts at the bottom. 11 rows span
        // 143 px, so at autoScrollY -60 it resets to 179.
        if(autoScrollY + rows * 13 < 84) {
          autoScrollY = 192 - fontLineHeights[1] - 2;
        }

        // This starts as the identity order of the 16 names. Each used pair in substitutionPairs (k and
        // k+3, -1 meaning unused) swaps two names. Rows 11 onward read substitutionPairs[0..2] directly.
        byte[] order = new byte[16];

        for(int k = 0; k < 16; ++k) {
          order[k] = (byte)k;
        }

        for(int k = 0; k < 3; ++k) {
          if(substitutionPairs[k] != -1 && reportSide == 0) {
            byte swap = order[substitutionPairs[k]];
            order[substitutionPairs[k]] = order[substitutionPairs[k + 3]];
            order[substitutionPairs[k + 3]] = swap;
          }
        }

        for(int k = 0; k < rows; ++k) {
          // Rows are drawn only inside y 92 to 169 (182 - 11 - 2).
          if(autoScrollY + k * 13 >= 92 && autoScrollY + k * 13 <= 182 - fontLineHeights[1] - 2) {
            drawTextLine(canvasGraphics, "" + (k + 1), 13, autoScrollY + k * 13 + 3, 1, 0, 0);
            // Position text 197 + position for the eleven players, text 410 for bench rows.
            drawTextLine(canvasGraphics, k < 11?ResourceReader.loadString(197 + GameState.teams[reportSide].players[k].position):ResourceReader.loadString(410), 33, autoScrollY + k * 13 + 3, 1, 0, 0);
            drawTextLine(canvasGraphics, playerNames[reportSide][order[k < 11?k:(int)substitutionPairs[k - 11]]], 88, autoScrollY + k * 13 + 3, 1, 1, 0);
            // The rating followed by text 411. Bench rows show benchRating.
            drawTextLine(canvasGraphics, "" + (k < 11?GameState.teams[reportSide].players[k].rating:benchRating) + ResourceReader.loadString(411), 163, autoScrollY + k * 13 + 3, 1, 2, 0);
          }
        }
      } else {
        // Competitions keep slot indexes in chosenTeams, so the team id is looked up through
        // slotTeams.
        int leftTeam = competitionType == 0?chosenTeams[GameState.homeSide]:(int)slotTeams[chosenTeams[GameState.homeSide]];
        Actor.scoreBoard.sprite.drawAnimFrame(canvasGraphics, 22, 0, 88, 43, 0, 0);
        // In matchPeriod 1 the flags come from matchFlags by side and the names from
        // sideTeamCodes.
        if(matchPeriod == 1) {
          drawSideFlag(GameState.homeSide, 39, 47);
          drawTextLine(canvasGraphics, sideTeamCodes[GameState.homeSide], 21, 49 + baselineOffsets[1] - reportNameOffsetY, 1, 1, 0);
        } else {
          drawTeamFlag(canvasGraphics, leftTeam, 39, 47, 0, false, true);
          drawTextLine(canvasGraphics, teamCodes[leftTeam], 20, 49 + baselineOffsets[1] - reportNameOffsetY, 1, 1, 0);
        }

        int rightTeam = competitionType == 0?chosenTeams[GameState.awaySide]:(int)slotTeams[chosenTeams[GameState.awaySide]];
        if(matchPeriod == 1) {
          drawSideFlag(1 - GameState.homeSide, 124, 47);
          drawTextLine(canvasGraphics, sideTeamCodes[1 - GameState.homeSide], 154, 49 + baselineOffsets[1] - reportNameOffsetY, 1, 1, 0);
        } else {
          drawTeamFlag(canvasGraphics, rightTeam, 124, 47, 0, false, true);
          drawTextLine(canvasGraphics, teamCodes[rightTeam], 154, 49 + baselineOffsets[1] - reportNameOffsetY, 1, 1, 0);
        }

        // The home side's goals come first.
        drawTextLine(canvasGraphics, "" + (userAtHome?GameState.userTeam.goals:GameState.opponentTeam.goals) + ResourceReader.loadString(405) + (userAtHome?GameState.opponentTeam.goals:GameState.userTeam.goals), 88, 48, 0, 1, 0);
        int lineCount;
        // matchPeriod 100 shows only the ten stat lines. A goal total above 100 shows 110 lines.
        // Otherwise the goalCount event lines come first. blockSolid drops ten lines.
        if(matchPeriod == 100) {
          lineCount = 10;
        } else if(GameState.userTeam.goals + GameState.opponentTeam.goals > 100) {
          lineCount = 110;
        } else {
          lineCount = 10 + goalCount;
        }

        if(blockSolid) {
          lineCount -= 10;
        }

        int eventCount = goalCount;
        // The same wrap as the line-up list, counting both event and stat lines.
        if(--autoScrollY + lineCount * 13 < 84) {
          autoScrollY = 182 - fontLineHeights[1] - 2;
        }

        for(int line = 0; line < lineCount; ++line) {
          int statIndex = line - eventCount;
          if(autoScrollY + line * 13 >= 92 && autoScrollY + line * 13 <= 182 - fontLineHeights[1] - 2) {
            // Stat rows use texts 238 + statIndex.
            String text = ResourceReader.loadString(statIndex + 238);
            if(line < eventCount) {
              text = "";
              // Events take 6 bytes each: byte 1 is the player and byte 2 the side. For side 0 the
              // player is found by matching byte 8 of each 16-playerSlot record. For side 1 it indexes
              // playerNames[1] directly.
              if(goalLog[line * 6 + 2] == 0) {
                for(int playerSlot = 0; playerSlot < 16; ++playerSlot) {
                  if(goalLog[line * 6 + 1] == playerStats[0 + playerSlot * 12 + 8]) {
                    text = text + playerNames[0][playerSlot] + " ";
                    break;
                  }
                }
              } else {
                text = text + playerNames[1][goalLog[line * 6 + 1]] + " ";
              }

              // Text 390 is added when the credited team in byte 0 differs from the scorer's side
              // in byte 2.
              if(goalLog[line * 6] != goalLog[line * 6 + 2]) {
                text = text + ResourceReader.loadString(390);
              }

              // Byte 3 of -1 shows 120' and text 192, and -2 shows no minute. Any other value
              // shows that minute.
              if(goalLog[line * 6 + 3] == -1) {
                text = text + " 120' " + ResourceReader.loadString(192);
              } else if(goalLog[line * 6 + 3] != -2) {
                text = text + " " + goalLog[line * 6 + 3] + "'";
              }
            }

            if(line > eventCount - 1) {
              int left = matchStats[GameState.homeSide][statIndex];
              int right = matchStats[GameState.awaySide][statIndex];
              // Stat 1 is shown at least as high as the side's goals.
              if(statIndex == 1) {
                if(left < GameState.teams[GameState.homeSide].goals) {
                  left = GameState.teams[GameState.homeSide].goals;
                }

                if(right < GameState.teams[1 - GameState.homeSide].goals) {
                  right = GameState.teams[1 - GameState.homeSide].goals;
                }
              }

              // these two rows are shown as a percentage of the row two below
              if(statIndex == 8 || statIndex == 9) {
                left = matchStats[GameState.homeSide][statIndex + 2] == 0?0:100 * matchStats[GameState.homeSide][statIndex] / matchStats[GameState.homeSide][statIndex + 2];
                right = matchStats[GameState.awaySide][statIndex + 2] == 0?0:100 * matchStats[GameState.awaySide][statIndex] / matchStats[GameState.awaySide][statIndex + 2];
                if(left > 100) {
                  left = 100;
                }

                if(right > 100) {
                  right = 100;
                }
              }

              // The larger value of a row is drawn in palette 2.
              drawTextLine(canvasGraphics, "" + left + (statIndex > 7?'%':' '), 18, autoScrollY + line * 13, 1, 0, left > right?2:0);
              drawTextLine(canvasGraphics, "" + right + (statIndex > 7?'%':' '), 158, autoScrollY + line * 13, 1, 2, left < right?2:0);
            }

            if(line < eventCount) {
              // Event lines sit on the scorer's side: left-aligned at 18 for the home side,
              // right-aligned at 158 otherwise.
              drawTextLine(canvasGraphics, text, goalLog[line * 6 + 2] == GameState.homeSide?18:158, autoScrollY + line * 13, 1, goalLog[line * 6 + 2] == GameState.homeSide?0:2, 0);
            } else {
              drawTextLine(canvasGraphics, text, 88, autoScrollY + line * 13, 1, 1, 0);
            }
          }
        }
      }

      if(matchPeriod != 1) {
        Painter.drawFooterId(hintCode != -1?hintCode:14, 0, 205 - footerOffset, 176, 15, 5329233);
      }

      GameHelper.drawButtons(7, false, true);
      needsRedraw = false;
      Menu.handleMenuInput();
      break;
    }
    case 107:
      fullMapRedraw = true;
      // Rewinds to replayStart and reopens the replay state.
      replayPosition = replayStart;
      GameRenderer2.setScreen(50);
      break;
    case 110:
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        // The footer shows with choice 0, or when a competition save in progress is loaded.
        if(dialogChoice == 0 || competitionSaveLoaded && competitionRound >= 0) {
          Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        }

        if(needsRedraw) {
          drawBorderedPanel(7, 110, 158, 73, 4, 0, 16777215);
          if(dialogChoice == 0) {
            if(competitionSaveLoaded && competitionRound >= 0) {
              // Picks text 227 when competitionId is below 3, otherwise 229.
              drawLocalized(canvasGraphics, 227 + ((competitionId < 3?0:1) << 1), 88, 120, 1, 1, 0);
              drawLocalized(canvasGraphics, 231, 88, 138, 1, 1, 0);
              drawText(GameUtil.wrapLines(ResourceReader.loadString(232), 138), 88, 156, 9, 1, 1, 0, -1);
            } else {
              drawLocalized(canvasGraphics, 227 + ((competitionId < 3?0:1) << 1), 88, 138, 1, 1, 0);
            }
          } else if(competitionSaveLoaded && competitionRound >= 0) {
            // The continue entry with a save shows the saved team's flag, loads its record into
            // side 0, and shows its name.
            drawTeamFlag(canvasGraphics, slotTeams[chosenTeams[0]], 55, 129 + fontLineHeights[1] - baselineOffsets[1] - 10, 0, false, true);
            GameRenderer2.loadTeamRecord(0, slotTeams[chosenTeams[0]], 0);
            drawTextLine(canvasGraphics, sideTeamNames[0], 84, 129, 1, 0, 0);
          } else {
            drawText(GameUtil.wrapLines(ResourceReader.loadString(228 + ((competitionId < 3?0:1) << 1)), 138), 88, 138, 9, 1, 1, 0, -1);
          }
        }

        menuTextIds = new int[] { 174, 175 };
        Menu.drawList(canvasGraphics, 88, 50, 2, dialogChoice, menuTextIds);
        // The right button works on the new-game entry, or on continue when a save is loaded.
        GameHelper.drawButtons(80 + competitionId, true, competitionRound != -1 && competitionSaveLoaded || dialogChoice == 0);
      } else {
        skipDraw = false;
      }

      Menu.handleMenuInput();
      break;
    case 111:
    case 122:
      Menu.handleMenuInput();
      break;
    case 112:
      GameUtil.drawMenuBackground();
      Painter.drawPanel(5, 33, 166, 122, 394770, true);
      ++animationFrame;
      GameHelper.drawOverlay();
      GameHelper.drawButtons(213, false, true);
      // Texts 416, 80 + competitionId and 417 run together at a 20 px line height.
      drawText(ResourceReader.loadString(416) + ResourceReader.loadString(80 + competitionId) + ResourceReader.loadString(417), 88, 70, 20, 1, 1, 0, -1);
      Menu.handleMenuInput();
      break;
    case 113:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      if(bonusTeamUnlocked && showUnlockedTeam) {
        String message;
        int lines = GameUtil.countLines(message = GameUtil.wrapLines(ResourceReader.loadString(311), 124));
        // halfHeight covers the lines plus four more rows and 20 px. Three lines give 11 * 7 / 2 +
        // 20 = 58, so the panel spans y 52 to 172.
        int halfHeight = fontLineHeights[1] * (lines + 4) / 2 + 20;
        Painter.drawPanel(18, 110 - halfHeight, 144, halfHeight + 2 << 1, 16777215, true);
        GameHelper.drawLabel(43, 88, -35, ResourceReader.loadString(212), 0, true, false);
        drawWrappedText(message, 88, 110 - halfHeight + 24, fontLineHeights[1], 1, 0, -1);
        GameRenderer2.loadTeamRecord(1, unlockedTeam, 0);
        // The width of the name plus the 13 px flag and the gaps, used to centre name and flag
        // together.
        int width = GameUtil.measureText(sideTeamNames[1], 1) + 13 + 4 + 2 + 6;
        int textY = halfHeight + 110 - 8 - 20;
        drawTextLine(canvasGraphics, sideTeamNames[1], (width + 176 >> 1) - 2, textY, 1, 10, 0);
        drawTeamFlag(canvasGraphics, unlockedTeam, (176 - width >> 1) + 4, textY - 5, 0, false, true);
        GameHelper.drawOverlay();
      } else {
        GameRenderer2.drawEnding();
      }

      GameHelper.drawOverlay();
      if(animationFrame < 55) {
        GameHelper.drawButtons(467, false, true);
      } else {
        GameHelper.drawButtons(38, false, true);
      }

      needsRedraw = false;
      Menu.handleMenuInput();
      if(bonusTeamUnlocked && showUnlockedTeam) {
        GameHelper.drawOverlay();
        GameHelper.drawButtons(467, false, true);
      }

      break;
    case 114:
    case 126:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      hintCode = -1;
      // The leaderboard shows on later pages once a round has been played. The cup bracket shows
      // from round 3, except in type 2 or on screen 126. The standings show otherwise.
      if(statsPage > 0 && (competitionRound > 0 || secondLeg)) {
        GameHelper.drawLeaderboard();
      } else if(competitionRound >= 3 && competitionType != 2 && currentScreen != 126) {
        GameRenderer2.drawCupBracket();
      } else {
        GameHelper.drawStandings();
      }

      // Hint 272 is offered after round 0 unless another hint was set.
      Painter.drawFooter(ResourceReader.loadString(14) + (hintCode != -1?", " + ResourceReader.loadString(hintCode):(competitionRound == 0?"":", " + ResourceReader.loadString(272))), 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(5 + (competitionId <= 2?0:1), currentScreen != 126, true);
      needsRedraw = false;
      Menu.handleMenuInput();
      break;
    case 115:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      GameRenderer.drawFixtureList();
      Painter.drawFooter(ResourceReader.loadString(14), 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(8, false, true);
      needsRedraw = false;
      Menu.handleMenuInput();
      break;
    case 116:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      GameRenderer.drawFixtureList();
      Painter.drawFooter(ResourceReader.loadString(14), 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(5 + (competitionId <= 2?0:1), true, true);
      needsRedraw = false;
      Menu.handleMenuInput();
      break;
    case 119:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        GameHelper.drawScrollText(291, 37);
        GameHelper.drawOverlay();
        GameHelper.drawButtons(38, true, false);
        // The arrows are (125 + 8 + 25) >> 1 = 79 px from the centre.
        GameHelper.drawArrows(88, 110, 125 + scrollArrowSpanExtra + 25 >> 1, 0, 0);
        needsRedraw = false;
      } else {
        skipDraw = false;
      }

      // While within two ticks of redrawFromTick, the screen is fully redrawn.
      if(currentScreen != 124 && stateTimer - redrawFromTick <= 2) {
        needsRedraw = true;
        backgroundDirty = true;
      }

      break;
    case 120:
      Menu.handleMenuInput();
      if(!skipDraw) {
        if(backgroundDirty || previousScreen != 3) {
          GameHelper.drawBackground(!paused, paused);
          GameUtil.clearSoftKeys();
          GameUtil.drawMenuBackground();
        }

        GameHelper.drawOverlay();
        // Connected modes, the tutorial and blockSolid get fewer options.
        boolean reduced = connectState == 2 || connectState == 6 || blockSolid;
        int count;
        // Six entries from the main menu. When paused there are four, or two when reduced.
        menuTextIds = new int[count = paused?(reduced?2:4):6];

        for(int k = 0; k < count; ++k) {
          // Ids run from 86, or from 88 when reduced.
          menuTextIds[k] = k + 86 + (reduced?2:0);
        }

        // Centred on y 99 like screen 102: four rows put the top at 67.
        int top = 99 - (count << 3);
        Painter.drawPanel(14, top, 148, count * 18 + 6 + 4, 16777215, true);

        for(int row = 0; row < count; ++row) {
          rowY = top + 7 + row * 18;
          if(row == dialogChoice) {
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(17, rowY - 1, 142, 15);
          }

          // The first rows (three, or one when reduced) are toggles and get arrows when selected.
          if(row < (reduced?1:3) && row == dialogChoice) {
            GameHelper.drawArrows(121, rowY + optionsArrowOffsetY, 27, 1, 1);
          }

          rowY += 6;
          drawLocalized(canvasGraphics, menuTextIds[row], 20, rowY, 1, 8, row == dialogChoice?0:1);
          if(row < (reduced?1:3)) {
            // Row 0 toggles effectsOn, or soundOn when reduced; row 1 toggles scorerBoxOn; row 2
            // toggles soundOn. Texts 224 and 225 show the state.
            boolean enabled = row == 0 && (reduced?soundOn:effectsOn) || row == 1 && scorerBoxOn || row == 2 && soundOn;
            drawLocalized(canvasGraphics, 224 + (enabled?0:1), 121, rowY, 1, 9, row == dialogChoice?0:1);
          }
        }

        // The right button only works on a row that is not a toggle.
        GameHelper.drawButtons(35, true, dialogChoice >= (reduced?1:3));
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 121:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(!paused, paused);
        GameUtil.drawMenuBackground();
        String[] lines;
        // Lines are 14 px apart and the block is centred: ten lines, 140 px, start at y 40.
        int height = (lines = splitLines(ResourceReader.loadString(310))).length * 14;
        int top = 220 - height >> 1;
        GameHelper.drawOverlay();
        Painter.drawPanel(2, top - 6, 170, height + 8, 16777215, true);

        for(int k = 0; k < lines.length; ++k) {
          // lines starting with '-' are drawn without the marker and highlighted
          if(lines[k].indexOf(45) == 0) {
            drawTextLine(canvasGraphics, lines[k].substring(1, lines[k].length()), currentScreen == 121?6:88, k * 14 + top, 1, currentScreen == 121?0:1, 0);
          } else {
            drawTextLine(canvasGraphics, lines[k], currentScreen == 121?6:88, k * 14 + top, 1, currentScreen == 121?0:1, 1);
          }
        }

        GameHelper.drawButtons(89, true, false);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 123:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      if(needsRedraw) {
        Painter.drawPanel(2, 40, 173, !rulesSecondPage && !leagueIntroFirstPage?140:144, 16777215, true);
        if(!rulesSecondPage && !leagueIntroFirstPage) {
          drawWrappedText(ResourceReader.loadString(281 + modeIndex), 89, 72, fontLineHeights[1], 1, 0, -1);
        } else {
          // competitionId 4 adds 3 to the text id, and other ids add competitionId itself.
          drawWrappedText(ResourceReader.loadString(281 + modeIndex + (competitionId == 4?competitionId - 1:competitionId)), 9, 50, fontLineHeights[1], 0, 1, -1);
        }
      }

      Painter.drawFooterId(14, 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(278 + (!rulesSecondPage && !leagueIntroFirstPage?0:1), true, true);
      needsRedraw = false;
      if(isKeyPressed(8448)) {
        // returnScreen is used here as a state id to return to. States 102 and 139 also compare it
        // with the state ids 120 and 110.
        GameRenderer2.setScreen(!rulesSecondPage && !leagueIntroFirstPage?122:102);
        break;
      }

      if(isKeyPressed(4096)) {
        // Back returns to the screen stored in returnScreen.
        GameRenderer2.setScreen(returnScreen);
      }

      break;
    case 124:
      Menu.handleMenuInput();
      // deferRedraw skips drawing for one frame and allows movement.
      if(deferRedraw) {
        deferRedraw = false;
        backgroundDirty = true;
        break;
      }

      if(!skipDraw) {
        if(needsRedraw && (previousScreen != 3 || backgroundDirty)) {
          GameHelper.drawBackground(!paused, paused);
          GameUtil.clearSoftKeys();
          GameUtil.drawMenuBackground();
        }

        menuTextIds = new int[] { 210, 211 };
        // Choice 0 is text 210 and choice 1 text 211.
        Menu.drawList(canvasGraphics, 88, 89, 2, dialogChoice, menuTextIds);
        GameHelper.drawOverlay();
        // Connected modes 2 and 6 with pauseConfirmAction 0 ask with text 173 instead of 171.
        GameHelper.drawTitleBar(connectState != 2 && connectState != 6 || pauseConfirmAction != 0?ResourceReader.loadString(171 + pauseConfirmAction) + "?":ResourceReader.loadString(173) + "?", false, true);
      } else {
        skipDraw = false;
      }

      needsRedraw = false;
      if(currentScreen != 124 && stateTimer - redrawFromTick <= 2) {
        needsRedraw = true;
        backgroundDirty = true;
      }

      break;
    case 129:
      Menu.handleMenuInput();
      if(!skipDraw) {
        // A cupOrLeague other than 0 or 1 keeps the previous menuTextIds.
        switch(cupOrLeague) {
        case 0:
          menuTextIds = new int[] { 80, 82 };
          break;
        case 1:
          menuTextIds = new int[] { 83, 84 };
          break;
        default:
          break;
        }

        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        Menu.drawList(canvasGraphics, 88, 73, menuTextIds.length, dialogChoice, menuTextIds);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        // Buttons 31 or 32, chosen by cupOrLeague.
        GameHelper.drawButtons(31 + cupOrLeague, true, true);
        break;
      }

      skipDraw = false;
      break;
    case 131:
      Menu.handleMenuInput();
      // Three entries, wrapping at both ends.
      dialogChoice = GameHelper.moveSelection(1, 16, dialogChoice, 3, true);
      if(!skipDraw) {
        GameHelper.drawBackground(!paused, paused);
        GameUtil.drawMenuBackground();
        menuTextIds = new int[] { 92, 93, 94 };
        Menu.drawList(canvasGraphics, 88, 73, 3, dialogChoice, menuTextIds);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(34, true, true);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 132:
    case 133: {
      // The first matching key this frame becomes the code that handleKey expects, or 0 when none
      // matched.
      int keyCode = 0;
      if(isKeyPressed(8448)) {
        keyCode = 25;
      } else if(isKeyPressed(1)) {
        keyCode = 21;
      } else if(isKeyPressed(16)) {
        keyCode = 32;
      } else if(isKeyPressed(64)) {
        keyCode = 23;
      } else if(isKeyPressed(4)) {
        keyCode = 24;
      } else if(isKeyPressed(4096)) {
        keyCode = 26;
        // menuMusicPending makes state 101 call GameUtil.playSound(8) on frameIndex 1, until soundOn clears
        // it.
        menuMusicPending = true;
      }

      // When the screen finishes, by OK or back, control moves to the main menu, state 101, and
      // its music starts again.
      if(KeyConfig.handleKey(keyCode)) {
        menuMusicPending = true;
        skipDraw = false;
        nextMenuScreen = 101;
        setScreenState(5);
        GameRenderer2.setScreen(101);
      }

      // The key screen redraws every frame, after any key has been handled.
      KeyConfig.draw(canvasGraphics);
      break;
    }
    case 137:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        if(leagueAvailable) {
          menuTextIds = new int[] { 29, 81, 42, 41 };
        } else {
          menuTextIds = new int[] { 29, 81, 41 };
        }

        int shownChoice;
        if(leagueAvailable) {
          // dialogChoice keeps the four-entry numbering. Without leagueAvailable, choice 3 is the third
          // and last row.
          shownChoice = dialogChoice;
        } else if(dialogChoice == 3) {
          shownChoice = dialogChoice - 1;
        } else {
          shownChoice = dialogChoice;
        }

        // drawList gets the row index, which skips the missing league entry.
        Menu.drawList(canvasGraphics, 88, 68, menuTextIds.length, shownChoice, menuTextIds);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(43, true, true);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 139:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        drawTitleImageWindow(4, 66, 132, 51);
        menuTextIds = new int[] { 210, 211 };
        Menu.drawList(canvasGraphics, 88, 89, 2, dialogChoice, menuTextIds);
        GameHelper.drawOverlay();
        GameHelper.drawButtons(454, false, true);
        Painter.drawPanel(7, 138, 162, 55, 394770, true);
        // Text 232 when returning to screen 110, otherwise text 453, wrapped to 142 px.
        if(returnScreen == 110) {
          drawText(GameUtil.wrapLines(ResourceReader.loadString(232), 142), 88, 158, 9, 1, 1, 0, -1);
        } else {
          drawText(GameUtil.wrapLines(ResourceReader.loadString(453), 142), 88, 158, 9, 1, 1, 0, -1);
        }

        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    case 140:
      Menu.handleMenuInput();
      break;
    case 141:
      // Input is taken only while the canvas is shown.
      if(!Painter.isCanvasHidden()) {
        Menu.handleMenuInput();
      }

      if(!skipDraw) {
        // Nothing is drawn while fileOpen is set.
        if(!fileOpen) {
          GameHelper.drawBackground(true, false);
          if(!paused) {
            canvasGraphics.setClip(0, 0, 176, 220);
            GameUtil.drawMenuBackground();
          }

          // competitionRound 0 shows three entries. A competitionRound not divisible by 5 adds a fourth, and multiples
          // of 5 add a fifth.
          if(competitionRound == 0) {
            menuTextIds = new int[] { 75, 76, 79 };
          } else if(competitionRound % 5 != 0) {
            menuTextIds = new int[] { 75, 76, 79, 77 };
          } else {
            menuTextIds = new int[] { 75, 76, 79, 77, 78 };
          }

          Menu.drawList(canvasGraphics, 88, 33, menuTextIds.length, dialogChoice, menuTextIds);
          Painter.drawPanel(2, 161, 172, 36, 16777215, true);
          // Description text 422 + dialogChoice, shown under the list.
          drawText(ResourceReader.loadString(422 + dialogChoice), 88, 173, 9, 1, 1, 0, -1);
          Painter.drawFooter(ResourceReader.loadString(256), 0, 205 - footerOffset, 176, 15, 5329233);
          GameHelper.drawButtons(42, true, true);
          needsRedraw = false;
        }

        break;
      }

      skipDraw = false;
      break;
    case 142:
      if(needsRedraw) {
        canvasGraphics.setClip(0, 0, 176, 220);
        GameUtil.drawMenuBackground();
        GameHelper.drawOverlay();
        GameHelper.drawButtons(76, true, false);
        Painter.drawPanel(2, 53, 172, 126, 16777215, true);
        Painter.drawPanel(2, 53, 172, 17, 16777215, true);
        Actor.titleBar.sprite.drawAnimFrame(canvasGraphics, 19, 0, 37, 51, 0, 0);
        drawTextLine(canvasGraphics, ResourceReader.loadString(427), 88, 58, 1, 1, 0);

        // Pages hold five of at most 39 entries. leagueScores has two bytes per entry: page 2, row 3
        // is entry 13 at bytes 26 and 27. Scores are shown only for entries below competitionRound.
        for(int row = 0; row < 5 && dialogChoice * 5 + row < 39; ++row) {
          if(dialogChoice * 5 + row < competitionRound) {
            drawTextLine(canvasGraphics, "" + leagueScores[(dialogChoice << 1) * 5 + row * 2], 79, 80 + row * 20, 1, 1, 0);
            drawTextLine(canvasGraphics, "" + leagueScores[(dialogChoice << 1) * 5 + row * 2 + 1], 99, 80 + row * 20, 1, 1, 0);
          }

          drawTextLine(canvasGraphics, ResourceReader.loadString(428) + " " + (dialogChoice * 5 + row + 1), 14, 80 + row * 20, 1, 0, 0);
          drawTextLine(canvasGraphics, ResourceReader.loadString(405), 84, 80 + row * 20, 1, 0, 0);
          // Small flags, drawn without a border.
          drawTeamFlag(canvasGraphics, slotTeams[dialogChoice * 5 + row], 134, 80 + row * 20 - 3, 0, false, false);
          drawTextLine(canvasGraphics, teamCodes[slotTeams[dialogChoice * 5 + row]], 149, 80 + row * 20, 1, 0, 0);
        }

        needsRedraw = false;
      }

      // The page arrows are drawn each frame, whether or not a full redraw ran.
      GameHelper.drawArrows(87, 55, 57, 1, 1);
      Menu.handleMenuInput();
      break;
    case 143: {
      hintCode = -1;
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      Painter.drawPanel(2, 37, 172, 34, 16777215, true);
      Painter.drawPanel(2, 82, 172, 114, 16777215, true);
      if(reportShowsLineups && (matchSmallFlags != null || matchFlags != null)) {
        GameHelper.drawLabel(21, 88, 48, sideTeamNames[reportSide], 0, true, false);
        // This is the same layout as state 106, but the left side is always lastReportUserTeam.
        drawTeamFlag(canvasGraphics, reportSide == 0?lastReportUserTeam:(int)slotTeams[chosenTeams[GameState.awaySide]], 17, 49, 0, false, true);
        GameHelper.drawArrows(108, 49, 51, 4, 1);
        --autoScrollY;
        int extraLines = reportSide == 0?3 - substitutionsLeft:0;
        if(autoScrollY + (11 + extraLines) * 13 < 84) {
          autoScrollY = 182 - fontLineHeights[1] - 2;
        }

        byte[] order = new byte[16];

        for(int k = 0; k < 16; ++k) {
          order[k] = (byte)k;
        }

        for(int k = 0; k < 3; ++k) {
          if(substitutionPairs[k] != -1 && reportSide == 0) {
            byte swap = order[substitutionPairs[k]];
            order[substitutionPairs[k]] = order[substitutionPairs[k + 3]];
            order[substitutionPairs[k + 3]] = swap;
          }
        }

        // The row count comes from reportRowCounts for the shown side rather than a fixed 11 plus
        // substitutes.
        for(int k = 0; k < reportRowCounts[reportSide]; ++k) {
          if(autoScrollY + k * 13 >= 92 && autoScrollY + k * 13 <= 182 - fontLineHeights[1] - 2) {
            drawTextLine(canvasGraphics, "" + (k + 1), 13, autoScrollY + k * 13 + 3, 1, 0, 0);
            drawTextLine(canvasGraphics, k < 11?ResourceReader.loadString(197 + GameState.teams[reportSide].players[k].position):ResourceReader.loadString(410), 33, autoScrollY + k * 13 + 3, 1, 0, 0);
            drawTextLine(canvasGraphics, playerNames[reportSide][order[k < 11?k:(int)substitutionPairs[k - 11]]], 88, autoScrollY + k * 13 + 3, 1, 1, 0);
            drawTextLine(canvasGraphics, "" + (k < 11?GameState.teams[reportSide].players[k].rating:benchRating) + ResourceReader.loadString(411), 163, autoScrollY + k * 13 + 3, 1, 2, 0);
          }
        }
      } else {
        // The left side is lastReportUserTeam and the right side the away slot's team.
        int leftTeam = lastReportUserTeam;
        Actor.scoreBoard.sprite.drawAnimFrame(canvasGraphics, 22, 0, 88, 43, 0, 0);
        drawTeamFlag(canvasGraphics, leftTeam, 39, 47, 0, false, true);
        drawTextLine(canvasGraphics, teamCodes[leftTeam], 20, 49 + baselineOffsets[1] - 3, 1, 1, 0);
        byte rightTeam = slotTeams[chosenTeams[GameState.awaySide]];
        drawTeamFlag(canvasGraphics, rightTeam, 124, 47, 0, false, true);
        drawTextLine(canvasGraphics, teamCodes[rightTeam], 154, 49 + baselineOffsets[1] - 3, 1, 1, 0);
        drawTextLine(canvasGraphics, "" + (userAtHome?GameState.userTeam.goals:GameState.opponentTeam.goals) + ResourceReader.loadString(405) + (userAtHome?GameState.opponentTeam.goals:GameState.userTeam.goals), 88, 47, 0, 1, 0);
        int lineCount;
        if(matchPeriod == 100) {
          lineCount = 10;
        } else if(GameState.userTeam.goals + GameState.opponentTeam.goals > 100) {
          lineCount = 110;
        } else {
          lineCount = 10 + goalCount;
        }

        if(blockSolid) {
          lineCount -= 10;
        }

        int eventCount = goalCount;
        if(--autoScrollY + lineCount * 13 < 84) {
          autoScrollY = 182 - fontLineHeights[1] - 2;
        }

        for(int line = 0; line < lineCount; ++line) {
          int statIndex = line - eventCount;
          if(autoScrollY + line * 13 >= 92 && autoScrollY + line * 13 <= 182 - fontLineHeights[1] - 2) {
            String text = ResourceReader.loadString(statIndex + 238);
            if(line < eventCount) {
              text = "";
              if(goalLog[line * 6 + 2] == 0) {
                for(int playerSlot = 0; playerSlot < 16; ++playerSlot) {
                  if(goalLog[line * 6 + 1] == playerStats[0 + playerSlot * 12 + 8]) {
                    text = text + playerNames[0][playerSlot] + " ";
                    break;
                  }
                }
              } else {
                text = text + playerNames[1][goalLog[line * 6 + 1]] + " ";
              }

              if(goalLog[line * 6] != goalLog[line * 6 + 2]) {
                text = text + ResourceReader.loadString(390);
              }

              if(goalLog[line * 6 + 3] == -1) {
                text = text + " 120' " + ResourceReader.loadString(192);
              } else if(goalLog[line * 6 + 3] != -2) {
                text = text + " " + goalLog[line * 6 + 3] + "'";
              }
            }

            if(line > eventCount - 1) {
              int left = matchStats[GameState.homeSide][statIndex];
              int right = matchStats[GameState.awaySide][statIndex];
              if(statIndex == 1) {
                if(left < GameState.teams[GameState.homeSide].goals) {
                  left = GameState.teams[GameState.homeSide].goals;
                }

                if(right < GameState.teams[1 - GameState.homeSide].goals) {
                  right = GameState.teams[1 - GameState.homeSide].goals;
                }
              }

              if(statIndex == 8 || statIndex == 9) {
                left = matchStats[GameState.homeSide][statIndex + 2] == 0?0:100 * matchStats[GameState.homeSide][statIndex] / matchStats[GameState.homeSide][statIndex + 2];
                right = matchStats[GameState.awaySide][statIndex + 2] == 0?0:100 * matchStats[GameState.awaySide][statIndex] / matchStats[GameState.awaySide][statIndex + 2];
                if(left > 100) {
                  left = 100;
                }

                if(right > 100) {
                  right = 100;
                }
              }

              drawTextLine(canvasGraphics, "" + left + (statIndex > 7?'%':' '), 18, autoScrollY + line * 13, 1, 0, left > right?2:0);
              drawTextLine(canvasGraphics, "" + right + (statIndex > 7?'%':' '), 158, autoScrollY + line * 13, 1, 2, left < right?2:0);
            }

            if(line < eventCount) {
              drawTextLine(canvasGraphics, text, goalLog[line * 6 + 2] == 0?18:158, autoScrollY + line * 13, 1, goalLog[line * 6 + 2] == 0?0:2, 0);
            } else {
              drawTextLine(canvasGraphics, text, 88, autoScrollY + line * 13, 1, 1, 0);
            }
          }
        }
      }

      GameHelper.drawOverlay();
      GameHelper.drawButtons(7, true, false);
      needsRedraw = false;
      Menu.handleMenuInput();
      break;
    }
    case 400:
      if(!Painter.isCanvasHidden()) {
        // Typing and menu keys are taken only while the canvas is shown.
        GameCanvas.handleTextEntry();
        Menu.handleMenuInput();
      }

      break;
    case 401:
      // Drawn on every frame.
      drawRegistrationForm();
      break;
    case 500:
      GameHelper.drawBackground(true, false);
      GameUtil.drawMenuBackground();
      if(needsRedraw) {
        Painter.drawPanel(4, 40, 169, 144, 16777215, true);
        // Text 281 + modeIndex + 8 with leagueIntroFirstPage, + 9 without.
        drawWrappedText(ResourceReader.loadString(281 + modeIndex + (leagueIntroFirstPage?8:9)), 26, 50, fontLineHeights[1], 0, 1, -1);
      }

      Painter.drawFooterId(14, 0, 205 - footerOffset, 176, 15, 5329233);
      GameHelper.drawButtons(279, true, true);
      needsRedraw = false;
      if(isKeyPressed(8448)) {
        // Confirming without leagueIntroFirstPage opens state 102. With it, the option is cleared and the
        // screen redrawn in full.
        if(!leagueIntroFirstPage) {
          GameRenderer2.setScreen(102);
        }

        leagueIntroFirstPage = false;
        needsRedraw = true;
        break;
      }

      if(isKeyPressed(4096)) {
        GameRenderer2.setScreen(returnScreen);
      }

      break;
    case 2012:
      Menu.handleMenuInput();
      if(!skipDraw) {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        menuTextIds = new int[] { 31, 32, 34, 33 };
        Menu.drawList(canvasGraphics, 88, 68, menuTextIds.length, dialogChoice, menuTextIds);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        GameHelper.drawButtons(41, true, true);
        needsRedraw = false;
        break;
      }

      skipDraw = false;
      break;
    default:
      break;
    }

    // Counted once per menu frame, after the screen ran.
    ++frameIndex;
  }

   /**
    * unpackCompetitionSave resets both to 5.
    */
   public static int initialHeight = 5;
   public static int difficulty1 = 5;
   public static int spacing = 4;
   public static int matchMinute;
   public static int matchSecond;
   private static long[] keyTimes;
   /**
    * The key mask handed over by keyPressed and keyReleased. paint reads it when the queue is
    * empty.
    */
   public static int liveKeys;
   /**
    * The bits that went down since the last frame, set once per paint.
    */
   public static int keysPressed;
   static byte[] teamDatabase;
   public static String[] homePlayerNames;
   /**
    * The match length in ms, taken from matchLengthMinutes.
    */
   public static int matchDurationMs;
   public static byte[][] standings;
   public static byte[] knockoutBracket;
   public static byte[] opponentRatings;
   public static short[] playerAssists;
   public static short[] playerRatings;
   /**
    * Allocated by accessLeagueSave for each load or save and dropped afterwards.
    */
   public static byte[] recordBuffer;
   public static int leaguePoints;
   private static short leagueRequestCount;
   public static String leagueNick;
   public static String leaguePassword;
   public static int leagueId;

   static boolean isKeyPressed(int key) {
      // numeric keys also accept the matching direction keys
      if (screenState != 4 || GameState.subState != 0) {
         if ((key & 1) != 0) {
            key |= 16384;
         }

         if ((key & 4) != 0) {
            key |= 32768;
         }

         if ((key & 16) != 0) {
            key |= 65536;
         }

         if ((key & 64) != 0) {
            key |= 131072;
         }
      }

      // On menu screens, when the asked key is pressed and the press includes flag 256 or 8192
      // (mask 8448), click sound 1 plays. The replay (50) and key screen (132) are excluded.
      if (screenState == 2 && (keysPressed & key) != 0 && (keysPressed & 8448) != 0 && currentScreen != 50 && currentScreen != 132) {
         GameUtil.playSound(1);
      }

      return (keysPressed & key) != 0;
   }

   /**
    * Same key mapping as isKeyPressed, but it tests keysReleased and never plays a sound.
    */
   static boolean isKeyReleased(int key) {
      if (screenState != 4 || GameState.subState != 0) {
         if ((key & 1) != 0) {
            key |= 16384;
         }

         if ((key & 4) != 0) {
            key |= 32768;
         }

         if ((key & 16) != 0) {
            key |= 65536;
         }

         if ((key & 64) != 0) {
            key |= 131072;
         }
      }

      return (keysReleased & key) != 0;
   }

   protected final void keyPressed(int key) {
      keysDown |= keyCodeToFlag(key);
      // A press reaches liveKeys at once only when no key was held. A press made during another
      // key stays in keysDown until a release calls updateKeys.
      if (liveKeys == 0) {
         // 245760 is the four direction flags, 16384 + 32768 + 65536 + 131072. Unit.selectedIndex
         // is cleared unless one of them is held.
         if (Unit.selectedIndex != -1 && (keysDown & 245760) == 0) {
            Unit.selectedIndex = -1;
         }

         updateKeys(keysDown);
         // Stamps the press time of the highest held flag, in match frames, for getKeyHoldTime.
         // Flag 256 stamps index 8.
         int topFlagBit = GameUtil.log2Floor(keysDown);
         keyTimes[topFlagBit] = matchFrame;
      }
   }

   /**
    * A release always passes the new mask on, so a key pressed during another one shows up now.
    */
   protected final void keyReleased(int key) {
      keysDown &= ~keyCodeToFlag(key);
      updateKeys(keysDown);
   }

   /**
    * The number of frames since the highest flag in key was last stamped by keyPressed.
    */
   public static long getKeyHoldTime(int key) {
      return matchFrame - keyTimes[GameUtil.log2Floor(key)];
   }

   private static int keyCodeToFlag(int key) {
      // Codes are made positive first, so 6 and -6 both give 8192. Digit keys '0'..'9' (48..57),
      // '*' (42) and '#' (35) get their own flags. Unknown codes give 0, which adds nothing to
      // keysDown.
      if (key < 0) {
         key = -key;
      }

      switch (key) {
         case -22:
         case -6:
         case 6:
         case 22:
            return 8192;
         case -21:
         case -7:
         case 7:
         case 21:
            return 4096;
         case -5:
         case 5:
            return 256;
         case -4:
         case 4:
            return 32768;
         case -3:
         case 3:
            return 131072;
         case -2:
         case 2:
            return 65536;
         case -1:
         case 1:
            return 16384;
         case 35:
            return 512;
         case 42:
            return 2048;
         case 48:
            return 1024;
         case 49:
            return 128;
         case 50:
            return 1;
         case 51:
            return 2;
         case 52:
            return 64;
         case 53:
            return 256;
         case 54:
            return 4;
         case 55:
            return 32;
         case 56:
            return 16;
         case 57:
            return 8;
         default:
            return 0;
      }
   }

   /**
    * Keeps each channel's excess over 128: 0xC08040 gives 0x400000.
    */
   public static int offsetColor(int color) {
      int red = (color >> 16) & 255;
      int redOffset = red > 128 ? red - 128 : 0;
      int green = (color >> 8) & 255;
      int greenOffset = green > 128 ? green - 128 : 0;
      int blue = color & 255;
      int blueOffset = blue > 128 ? blue - 128 : 0;
      return redOffset << 16 | greenOffset << 8 | blueOffset;
   }

   /**
    * Big-endian: bytes 0x01 and 0x02 give 258.
    */
   public static short readShort(byte[] buffer, int offset) {
      return (short)(((buffer[offset] & 255) << 8) | (buffer[offset + 1] & 255));
   }

   /**
    * Widens a 12-bit 0xRGB colour to an opaque 0xAARRGGBB by repeating each nibble: 0xF80 gives
    * 0xFFFF8800. A colour of 0 stays 0.
    */
   public static int toColor(short color) {
      return color == 0 ? 0 : -16777216 + ((color & 3840) << 12) + ((color & 3840) << 8) + ((color & 240) << 8) + ((color & 240) << 4) + ((color & 15) << 4) + (color & 15);
   }

   public static int clamp(int value, int min, int max) {
      if (value > max) {
         return max;
      } else {
         return value < min ? min : value;
      }
   }

   public static void incrementMatchStat(int side, int statIndex) {
      // matchStats are saved as two bytes each.
      matchStats[side][statIndex]++;
   }

   public static void recordGoal(int teamIndex) {
      // Counted for every goal, including those past the hundredth that are not logged.
      goalCount++;
      Unit unit;
      // Shootouts (matchPeriod 99) credit GameState.shootoutScorer. Otherwise Unit.scorer is
      // credited; failing that, the previous holder when the holder has nameIndex 0 and the
      // previous holder plays for the scoring team; otherwise the holder.
      if (matchPeriod == 99) {
         unit = GameState.shootoutScorer;
      } else if (Unit.scorer != null) {
         unit = Unit.scorer;
      } else if (Unit.holder != null && Unit.holder.nameIndex == 0 && Unit.previousHolder != null && Unit.previousHolder.team.side == teamIndex) {
         unit = Unit.previousHolder;
      } else {
         unit = Unit.holder;
      }

      int index;
      // goalLog holds 600 bytes, room for 100 six-byte records. Goals past the hundredth are
      // still counted in goalCount but are not logged.
      if ((index = GameState.userTeam.goals + GameState.opponentTeam.goals - 1) >= 100) {
         return;
      }

      // Each record holds: team, player, scorer side, kind code, matchSecond, then the assistant or
      // -1.
      goalLog[index * 6] = (byte)teamIndex;
      goalLog[index * 6 + 2] = (byte)unit.team.side;
      // Extra time (periods 3 and 4) stores the minute plus 90, so minute 7 becomes 97. Period 99
      // stores -1, or -2 when blockSolid is set.
      if (matchPeriod != 3 && matchPeriod != 4) {
         if (matchPeriod == 99) {
            if (blockSolid) {
               goalLog[index * 6 + 3] = -2;
            } else {
               goalLog[index * 6 + 3] = -1;
            }
         } else {
            goalLog[index * 6 + 3] = (byte)matchMinute;
         }
      } else {
         goalLog[index * 6 + 3] = (byte)(matchMinute + 90);
      }

      goalLog[index * 6 + 4] = (byte)matchSecond;
      int[] caps = new int[]{45, 90, 15, 30};

      // The caps for matchPeriod 1..4 are 45, 90, 15 and 30. Past the cap, the cap itself is stored
      // (plus 90 for states 3 and 4, e.g. 105) and byte 4 is zeroed.
      if (matchPeriod >= 1 && matchPeriod <= 4 && matchMinute >= caps[matchPeriod - 1]) {
         goalLog[index * 6 + 3] = (byte)(caps[matchPeriod - 1] + (matchPeriod >= 3 ? 90 : 0));
         goalLog[index * 6 + 4] = 0;
      }

      // Home players are looked up by name, and byte 8 of their 12-byte record is stored as the
      // id. The assistant is stored the same way unless it is the scorer; -1 means no assistant.
      if (unit.team.side == 0) {
         goalLog[index * 6 + 5] = -1;

         for (int i = 0; i < 16; i++) {
            // Names are matched by reference, so homePlayerNames and playerNames must share the same
            // String objects.
            if (homePlayerNames[unit.nameIndex] == playerNames[0][i]) {
               goalLog[index * 6 + 1] = playerStats[0 + i * 12 + 8];
            }

            if (Unit.assistant != null && homePlayerNames[Unit.assistant.nameIndex] == playerNames[0][i] && Unit.assistant != unit) {
               goalLog[index * 6 + 5] = playerStats[0 + i * 12 + 8];
            }
         }
      } else {
         // Away players store their name index, and byte 5 keeps its earlier value.
         goalLog[index * 6 + 1] = (byte)unit.nameIndex;
      }

      // The scorer's name goes to the name box.
      setNameBoxText(homePlayerNames[unit.nameIndex]);
   }

   /**
    * Puts the user's team, the one under the cursor, in slot 39, then fills each empty slot with a
    * distinct team id from 52 to 91.
    */
   public static void pickLeagueOpponents() {
      userTeamIndex = flagBoard[boardRow][boardColumn];
      slotTeams[39] = (byte)userTeamIndex;

      for (int i = 0; i < 40; i++) {
         if (slotTeams[i] == -1) {
            int count = 0;

            for (int y = firstBoardColumn; y <= boardLastColumn; y++) {
               for (int x = 0; x < 4; x++) {
                  if (flagBoard[x][y] != -1) {
                     count++;
                  }
               }
            }

            // Picks a random start and walks forward until an unused id turns up, wrapping the
            // offset at 40 so ids stay within 52..91. With 55 taken, a pick of 3 becomes 56.
            int pick = GameUtil.randomRange(0, count - 1);
            int value = pick + 52;
            while (true) {
               boolean found = false;

               for (int j = 0; j < 40; j++) {
                  if (slotTeams[j] == value) {
                     found = true;
                     pick++;
                     pick %= 40;
                     value = pick + 52;
                     break;
                  }
               }

               if (!found) {
                  slotTeams[i] = (byte)value;
                  if (userTeamIndex == value) {
                     chosenTeams[0] = i;
                  }
                  break;
               }
            }
         }
      }

      // chosenTeams[0] ends at the last slot that holds the user's team.
      for (int i = 0; i < 40; i++) {
         if (slotTeams[i] == userTeamIndex) {
            chosenTeams[0] = i;
         }
      }

      // The names for the slots are loaded last, after every slot has been set.
      GameUtil.loadCompetitionTeamNames();
   }

   /**
    * Deals count teams into slotTeams from the unlocked flags of board columns
    * firstBoardColumn..boardLastColumn, keeping slots that are already filled.
    */
   public static void dealCompetitionTeams(boolean flag, int count) {
      int available = 0;

      // Only unlocked teams count, since the deal passes over locked ones.
      for (int i = firstBoardColumn; i <= boardLastColumn; i++) {
         for (int j = 0; j < 4; j++) {
            if (flagBoard[j][i] != -1 && !GameHelper.isTeamLocked(flagBoard[j][i])) {
               available++;
            }
         }
      }

      // This applies only to a full 16-slot deal over rows 0..7 at competitionId 1, and it
      // places tiles 13 and 23. If the current tile is one of them, its partner goes to a slot
      // from 4 up. Otherwise 13 and 23 go into different groups of four.
      if (competitionId == 1 && boardLastColumn == 7 && firstBoardColumn == 0 && count == 16) {
         boolean paired = false;
         // The user's slot, or slot 0 before one is chosen, decides whether team 13 or 23 is
         // already placed.
         byte id = slotTeams[userTeamIndex >= 0 ? userTeamIndex : 0];
         if (id == 13 || id == 23) {
            paired = true;
         }

         // firstSlot takes the partner team, 13 or 23. secondSlot starts as its neighbour.
         int firstSlot = GameUtil.randomRange(paired ? 4 : 0, count - 1);
         int secondSlot = firstSlot < count - 1 ? firstSlot + 1 : firstSlot - 1;
         if (paired) {
            slotTeams[firstSlot] = (byte)(slotTeams[userTeamIndex] == 13 ? 23 : 13);
         } else {
            slotTeams[firstSlot] = 13;

            // The two must fall in different groups of four. Slots 5 and 6 are both in group 1, so
            // secondSlot is drawn again.
            while (firstSlot / 4 == secondSlot / 4) {
               secondSlot = GameUtil.randomRange(1, count - 1);
            }

            slotTeams[secondSlot] = 23;
         }
      }

      for (int i = 0; i < count; i++) {
         if (slotTeams[i] == -1) {
            // A random board cell. Candidates already dealt, empty or locked are passed over by
            // stepping to the next cell, wrapping after 4 * rows cells.
            int cell = GameUtil.randomRange(0, available - 1);
            // Cells are numbered column-major with rows = boardLastColumn - firstBoardColumn + 1:
            // column cell / rows, row firstBoardColumn + cell % rows. With 8 rows, cell 10 is
            // column 1, row firstBoardColumn + 2.
            byte candidate = flagBoard[cell / (boardLastColumn - firstBoardColumn + 1)][firstBoardColumn + cell % (boardLastColumn - firstBoardColumn + 1)];

            while (true) {
               boolean found = false;

               for (int slot = 0; slot < count; slot++) {
                  if (slotTeams[slot] == candidate || candidate == -1 || GameHelper.isTeamLocked(candidate)) {
                     found = true;
                     cell++;
                     cell %= boardLastColumn - firstBoardColumn + 1 << 2;
                     candidate = flagBoard[cell / (boardLastColumn - firstBoardColumn + 1)][firstBoardColumn + cell % (boardLastColumn - firstBoardColumn + 1)];
                     break;
                  }
               }

               if (!found) {
                  slotTeams[i] = candidate;
                  // userTeamIndex is chosen randomly only on the first deal, while dealtTeamCount is
                  // still 0.
                  if (dealtTeamCount == 0) {
                     userTeamIndex = GameUtil.randomRange(0, count - 1);
                  }
                  break;
               }
            }
         }
      }

      // The team database supplies byte 0 of each slot's standings.
      if (teamDatabase == null) {
         GameRenderer2.loadTeamDatabase();
      }

      // Entry 0 of each of the first competitionSize blocks gets the code of its dealt tile.
      for (int i = 0; i < competitionSize; i++) {
         standings[i][0] = teamDatabase[slotTeams[i]];
      }

      GameUtil.loadCompetitionTeamNames();
      // Marks the deal as done, so later deals keep userTeamIndex.
      dealtTeamCount = competitionSize;
   }

   /**
    * Keeps lockedTeamBits in record 1 of the store "lockinfo" as nine bytes of 0 or 1.
    */
   public static void syncLockInfo(boolean save) {
      // Any failure is swallowed and leaves lockedTeamBits as it was.
      try {
         byte[] info = new byte[9];
         // The store is opened with create set, so it is made on first use.
         recordStore = RecordStore.openRecordStore("lockinfo", true);
         if (save) {
            for (int i = 0; i < 9; i++) {
               // Only bits 0..8 of lockedTeamBits are stored, one byte each, as 0 or 1.
               if ((lockedTeamBits & 1 << i) != 0) {
                  info[i] = 1;
               } else {
                  info[i] = 0;
               }
            }

            recordStore.setRecord(1, info, 0, info.length);
         } else if (recordStore.getNumRecords() > 0) {
            recordStore.getRecord(1, info, 0);
            lockedTeamBits = 0;

            for (int i = 0; i < 9; i++) {
               if (info[i] == 1) {
                  lockedTeamBits |= 1 << i;
               }
            }
         } else {
            for (int i = 0; i < 9; i++) {
               if ((lockedTeamBits & 1 << i) != 0) {
                  info[i] = 1;
               } else {
                  info[i] = 0;
               }
            }

            recordStore.addRecord(info, 0, info.length);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         // A failed write still closes the store.
         try {
            recordStore.closeRecordStore();
         } catch (Exception ignored) {
         }
      }
   }

   public static void resetLeagueSeason() {
      // Clears the per-match state that packLeagueSave writes, except the player ids.
      competitionRound = 0;
      userTeamIndex = 0;
      lastReportUserTeam = 0;
      reportRowCounts[0] = 0;
      reportRowCounts[1] = 0;
      goalCount = 0;
      // Defaults: match length choice 1 and level 0.
      matchLengthChoice = 1;
      levelChoice = 0;
      leaguePoints = 0;
      leagueRequestCount = 0;

      for (int i = 0; i < 12; i++) {
         matchStats[0][i] = 0;
         matchStats[1][i] = 0;
      }

      for (int i = 0; i < 600; i++) {
         goalLog[i] = 0;
      }

      for (int i = 0; i < 2; i++) {
         for (int j = 0; j < 16; j++) {
            animFrames[i][j] = 0;
         }
      }

      for (int i = 0; i < 40; i++) {
         slotTeams[i] = 0;
      }

      for (int i = 0; i < 80; i++) {
         leagueScores[i] = 0;
      }

      leagueNick = "";
      leaguePassword = "";
      leagueId = 0;
   }

   private static void packLeagueSave() {
      // Layout is 898 bytes, with multi-byte values stored low byte first. 0 competitionRound, 1-2
      // userTeamIndex, 3-4 lastReportUserTeam, 5-13 counters, 14-61 matchStats, 62-661 goalLog, 662-683
      // player ids, 684-715 animFrames, 716-795 slotTeams, 796-875 leagueScores. Two ten-byte text
      // fields start at 876 and 886, and 896-897 hold leagueId.
      recordBuffer[0] = (byte)competitionRound;
      recordBuffer[1] = (byte)userTeamIndex;
      recordBuffer[2] = (byte)((userTeamIndex >> 8) & 255);
      recordBuffer[3] = (byte)lastReportUserTeam;
      recordBuffer[4] = (byte)((lastReportUserTeam >> 8) & 255);
      recordBuffer[5] = (byte)reportRowCounts[0];
      recordBuffer[6] = (byte)reportRowCounts[1];
      recordBuffer[7] = (byte)goalCount;
      recordBuffer[8] = (byte)matchLengthChoice;
      recordBuffer[9] = (byte)levelChoice;
      recordBuffer[10] = (byte)leaguePoints;
      recordBuffer[11] = (byte)((leaguePoints >> 8) & 255);
      recordBuffer[12] = (byte)leagueRequestCount;
      recordBuffer[13] = (byte)((leagueRequestCount >> 8) & 255);

      // Side 0's twelve stats go to bytes 14..37 and side 1's to 38..61, low byte first, so 300 is
      // stored as 0x2C, 0x01.
      for (int i = 0; i < 12; i++) {
         recordBuffer[14 + (i << 1)] = (byte)matchStats[0][i];
         recordBuffer[14 + (i << 1) + 1] = (byte)((matchStats[0][i] >> 8) & 255);
      }

      for (int i = 0; i < 12; i++) {
         recordBuffer[38 + (i << 1)] = (byte)matchStats[1][i];
         recordBuffer[38 + (i << 1) + 1] = (byte)((matchStats[1][i] >> 8) & 255);
      }

      System.arraycopy(goalLog, 0, recordBuffer, 62, 600);

      // One byte per player id.
      for (int i = 0; i < 11; i++) {
         recordBuffer[i + 662] = (byte)GameState.teams[0].players[i].id;
         recordBuffer[i + 673] = (byte)GameState.teams[1].players[i].id;
      }

      for (int i = 0; i < 2; i++) {
         System.arraycopy(animFrames[i], 0, recordBuffer, 684 + (i << 4), 16);
      }

      for (int i = 0; i < 40; i++) {
         // Two bytes per slot. The high byte carries the sign, so -1 is stored as 0xFF, 0xFF.
         recordBuffer[716 + (i << 1)] = slotTeams[i];
         recordBuffer[716 + (i << 1) + 1] = (byte)((slotTeams[i] >> 8) & 255);
      }

      System.arraycopy(leagueScores, 0, recordBuffer, 796, 80);

      // Characters are stored as their low byte. The buffer is fresh for each save, so a name
      // under 10 characters leaves zeros, which the load skips.
      for (int i = 0; i < leagueNick.length(); i++) {
         recordBuffer[i + 876] = (byte)leagueNick.charAt(i);
      }

      for (int i = 0; i < leaguePassword.length(); i++) {
         recordBuffer[i + 886] = (byte)leaguePassword.charAt(i);
      }

      recordBuffer[896] = (byte)leagueId;
      recordBuffer[897] = (byte)((leagueId >> 8) & 255);
   }

   public static void packCompetitionSave() {
      // Layout is 426 bytes: 0-2 single bytes, 3-258 32 blocks of 8, 259-290 knockoutBracket, 291-292
      // matchLengthChoice and levelChoice, 293-324 the first 32 slotTeams slots, 325-329 flags and options,
      // 330-339 opponentRatings. competitionGoals, playerAssists and playerRatings follow as low-byte-first shorts
      // from 340, 372 and 404. userTeamIndex keeps only its low byte here.
      recordBuffer[0] = (byte)competitionRound;
      recordBuffer[1] = (byte)userTeamIndex;
      recordBuffer[2] = (byte)competitionSize;

      // Block i goes to 3 + i * 8, so block 5 goes to 43..50.
      for (int i = 0; i < 32; i++) {
         System.arraycopy(standings[i], 0, recordBuffer, 3 + (i << 3), 8);
      }

      System.arraycopy(knockoutBracket, 0, recordBuffer, 259, 32);
      recordBuffer[291] = (byte)matchLengthChoice;
      recordBuffer[292] = (byte)levelChoice;

      for (int i = 0; i < 32; i++) {
         recordBuffer[i + 293] = slotTeams[i];
      }

      if (userEliminated) {
         recordBuffer[325] = 1;
      } else {
         recordBuffer[325] = 0;
      }

      recordBuffer[326] = lastResult;
      recordBuffer[327] = (byte)(secondLeg ? 1 : 0);
      recordBuffer[328] = (byte)firstLegGoalsHome;
      recordBuffer[329] = (byte)firstLegGoalsAway;

      for (int i = 0; i < 10; i++) {
         recordBuffer[i + 330] = opponentRatings[i];
      }

      for (int i = 0; i < 16; i++) {
         recordBuffer[340 + i * 2] = (byte)competitionGoals[i];
         recordBuffer[340 + i * 2 + 1] = (byte)((competitionGoals[i] >> 8) & 255);
      }

      for (int i = 0; i < 16; i++) {
         recordBuffer[372 + i * 2] = (byte)playerAssists[i];
         recordBuffer[372 + i * 2 + 1] = (byte)((playerAssists[i] >> 8) & 255);
      }

      for (int i = 0; i < 11; i++) {
         recordBuffer[404 + i * 2] = (byte)playerRatings[i];
         recordBuffer[404 + i * 2 + 1] = (byte)((playerRatings[i] >> 8) & 255);
      }
   }

   /**
    * Reads the packCompetitionSave layout back, offset for offset. Each short reads its low byte, then
    * ORs in the high byte.
    */
   public static void unpackCompetitionSave() {
      competitionRound = recordBuffer[0];
      // The team slot is a signed byte here, unlike the two-byte field of the league save.
      userTeamIndex = recordBuffer[1];
      chosenTeams[0] = userTeamIndex;
      competitionSize = recordBuffer[2];

      for (int i = 0; i < 32; i++) {
         System.arraycopy(recordBuffer, 3 + (i << 3), standings[i], 0, 8);
      }

      System.arraycopy(recordBuffer, 259, knockoutBracket, 0, 32);
      matchLengthChoice = recordBuffer[291];
      // The matchLengthMinutes entry is multiplied by 60 * 1000, so 3 gives 180000. matchLengthChoice must be a
      // valid index.
      matchDurationMs = matchLengthMinutes[matchLengthChoice] * 60 * 1000;
      levelChoice = recordBuffer[292];

      for (int i = 0; i < 32; i++) {
         slotTeams[i] = recordBuffer[i + 293];
      }

      // Flags are stored as 1 or 0.
      userEliminated = recordBuffer[325] == 1;
      lastResult = recordBuffer[326];
      secondLeg = recordBuffer[327] == 1;
      firstLegGoalsHome = recordBuffer[328];
      firstLegGoalsAway = recordBuffer[329];

      for (int i = 0; i < 10; i++) {
         opponentRatings[i] = recordBuffer[i + 330];
      }

      for (int i = 0; i < 16; i++) {
         // The low byte is masked and the high byte shifted in with its sign, so 0x2C, 0x01 reads
         // back as 300.
         competitionGoals[i] = (short)(recordBuffer[340 + i * 2] & 255);
         competitionGoals[i] |= recordBuffer[340 + i * 2 + 1] << 8;
      }

      for (int i = 0; i < 16; i++) {
         playerAssists[i] = (short)(recordBuffer[372 + i * 2] & 255);
         playerAssists[i] |= recordBuffer[372 + i * 2 + 1] << 8;
      }

      for (int i = 0; i < 11; i++) {
         playerRatings[i] = (short)(recordBuffer[404 + i * 2] & 255);
         playerRatings[i] |= recordBuffer[404 + i * 2 + 1] << 8;
      }

      // League competitions (id above 2) rebuild their tables and the round schedule, which the
      // save does not hold.
      if (competitionId > 2) {
         GameHelper.allocateLeagueTables();
         initPairingTable();
      }

      initialHeight = 5;
      difficulty1 = 5;
      teamAttitude = 2;
   }

    /**
     * The music id hideNotify saw playing, which showNotify plays again.
     */
    private int resumeSound;
    public static boolean gameStarted;
    public static int inputTicks;
    private static int lastTapKey;

    public static final int[] slotOffsets;
    public static int defaultStep = 30;

    static byte[][] frameData;
    public static int[] soundLengths;
    public static int currentSound;
    public static byte[] roundFixtures;
    public static int roundFixtureCount;
    public static boolean seasonSaveLoaded;

    public static int userTablePosition;

    private static int cheatIndexOne;
    private static int[] cheatOneKeys;
    private static int cheatTwoStep;
    private static boolean cheatTwoDone;

    static boolean canvasHidden;

    public static boolean noPauseOnHide;

    /**
     * The base address from the GAME-RFLEAGUE property, set by readAppUrl.
     */
    private static String leagueBaseUrl;
    public static StringBuffer[] formFields;
    public static int activeField;

    static boolean fieldFull;
    /**
     * The last address built by sendRequest.
     */
    private static String leagueUrl;
    private static char[] alphabetChars;
    private static char[] outputAlphabet;
    private static String[] alphabetIndexCodes;
    private static short[] leagueTeamIds;
    private static char[][] keypadLetters;

    /**
     * Saves or loads the league profile in record 1 of the store named by key, through a 920-byte
     * buffer.
     */
    public static void accessLeagueSave(boolean isSave, String key) {
        try {
            // 920 bytes cover the 898-byte layout.
            recordBuffer = new byte[920];
            recordStore = RecordStore.openRecordStore(key, true);
            // Saving overwrites record 1 if the store has one, and adds it otherwise.
            if (isSave) {
                if (recordStore.getNumRecords() > 0) {
                    packLeagueSave();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                } else {
                    packLeagueSave();
                    recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, recordBuffer, 0);
                competitionRound = recordBuffer[0];
                // Two-byte values are read low byte first, with the high byte masked to bits
                // 8..15.
                userTeamIndex = (short) (recordBuffer[1] & 255);
                userTeamIndex |= (short) ((recordBuffer[2] << 8) & 65280);
                lastReportUserTeam = (short) (recordBuffer[3] & 255);
                lastReportUserTeam |= (short) ((recordBuffer[4] << 8) & 65280);
                reportRowCounts[0] = recordBuffer[5];
                reportRowCounts[1] = recordBuffer[6];
                goalCount = recordBuffer[7];
                matchLengthChoice = recordBuffer[8];
                levelChoice = recordBuffer[9];
                leaguePoints = (short) (recordBuffer[10] & 255);
                leaguePoints |= (short) ((recordBuffer[11] << 8) & 65280);
                leagueRequestCount = (short) (recordBuffer[12] & 255);
                leagueRequestCount |= (short) ((recordBuffer[13] << 8) & 65280);
                // Layout: 14-37 and 38-61 hold the two rows of 12 cell values, 62-661 the board,
                // 662-683 11 unit states per side, 684 the animation frames, 716-795 the 40 mask
                // entries, 796-875 the tail, 876-895 two 10-byte strings and 896-897 leagueId.
                for (int j = 0; j < 12; ++j) {
                    matchStats[0][j] = (short) (recordBuffer[14 + (j << 1)] & 255);
                    matchStats[0][j] |= (short) ((recordBuffer[14 + (j << 1) + 1] << 8) & 65280);
                }
                for (int j = 0; j < 12; ++j) {
                    matchStats[1][j] = (short) (recordBuffer[38 + (j << 1)] & 255);
                    matchStats[1][j] |= (short) ((recordBuffer[38 + (j << 1) + 1] << 8) & 65280);
                }
                System.arraycopy(recordBuffer, 62, goalLog, 0, 600);
                for (int j = 0; j < 11; ++j) {
                    GameState.teams[0].players[j].id = recordBuffer[j + 662];
                    GameState.teams[1].players[j].id = recordBuffer[j + 673];
                }
                for (int j = 0; j < 2; ++j) {
                    System.arraycopy(recordBuffer, 684 + (j << 4), animFrames[j], 0, 16);
                }
                for (int j = 0; j < 40; ++j) {
                    slotTeams[j] = recordBuffer[716 + (j << 1)];
                    slotTeams[j] |= (byte) ((recordBuffer[716 + (j << 1) + 1] << 8) & 65280);
                }
                System.arraycopy(recordBuffer, 796, leagueScores, 0, 80);
                StringBuffer strBuffer = new StringBuffer("");
                // Zero bytes are skipped, so the unused tail of each 10-byte field adds nothing.
                for (int j = 0; j < 10; ++j) {
                    if (recordBuffer[j + 876] != 0) {
                        strBuffer.append((char) recordBuffer[j + 876]);
                    }
                }
                leagueNick = strBuffer.toString();
                strBuffer = new StringBuffer("");
                for (int j = 0; j < 10; ++j) {
                    if (recordBuffer[j + 886] != 0) {
                        strBuffer.append((char) recordBuffer[j + 886]);
                    }
                }
                leaguePassword = strBuffer.toString();
                leagueId = (short) (recordBuffer[896] & 255);
                leagueId |= (short) ((recordBuffer[897] << 8) & 65280);
                // chosenTeams[0] gets the last index whose mask entry equals userTeamIndex; with no
                // match it keeps its previous value.
                for (int j = 0; j < 40; ++j) {
                    if (slotTeams[j] != userTeamIndex) {
                        continue;
                    }
                    chosenTeams[0] = j;
                }
                // Marks that a saved league was read. competitionId 8 also sets seasonSaveLoaded.
                competitionSaveLoaded = true;
                if (competitionId == 8) {
                    seasonSaveLoaded = true;
                }
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read or write still closes the store.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    // Round-robin schedule: pairTable[i][j] holds the round in which i meets j.
    public static void initPairingTable() {
        byte round = 0;
        // Half the competition plays in each group, so rows and columns run 0..groupSize-1.
        int groupSize = competitionSize >> 1;

        for (int i = 0; i < groupSize; i++) {
            for (int j = 0; j < groupSize; j++) {
                pairTable[i][j] = 0;
            }
        }
        // Team 0 meets team i in round i, so rounds are numbered 1..groupSize-1.
        for (byte i = 1; i < groupSize; i++) {
            pairTable[0][i] = i;
        }

        // Each later pair starts one round after the pair above it and skips rounds team i already
        // has in column i, wrapping into 1..center-1. With groupSize 4 this gives round 1: 0-1, 2-3;
        // round 2: 0-2, 1-3; round 3: 0-3, 1-2.
        for (byte i = 1; i < groupSize - 1; i++) {
            for (int j = i + 1; j < groupSize; j++) {
                round = (byte) (pairTable[i - 1][j] + 1);
                boolean foundUnique = false;
                while (!foundUnique) {
                    if (round > groupSize - 1) {
                        round -= groupSize - 1;
                    }
                    boolean isDuplicate = false;
                    // Column i holds the rounds of team i's games with the teams above it. A round
                    // already there would give team i two games in one round.
                    for (int k = 0; k < i; k++) {
                        if (pairTable[k][i] == round) {
                            isDuplicate = true;
                            ++round;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        foundUnique = true;
                    }
                }
                pairTable[i][j] = round;
            }
        }
    }

    public static void buildLeagueFixtures() {
        int fixtureIndex = 0;
        // Each pair takes four slots but only the first two are written, so the other two stay -1.
        // With center/2 pairs per group and two groups, the 4 slots per pair fill exactly
        // competitionSize << 1 entries.
        for (int i = 0; i < competitionSize << 1; ++i) {
            roundFixtures[i] = -1;
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < competitionSize >> 1; ++j) {
                for (int k = 0; k < competitionSize >> 1; ++k) {
                    // Rounds in pairTable count from 1, so this picks the pairs for round competitionRound +
                    // 1, whereas playLeagueRound plays round competitionRound.
                    if (pairTable[j][k] != competitionRound + 1) {
                        continue;
                    }
                    // Second-group teams are numbered from 16, the same offset that
                    // playLeagueRound and sortLeagueTable use.
                    roundFixtures[fixtureIndex * 4] = (byte) (i == 0 ? j : j + 16);
                    roundFixtures[fixtureIndex * 4 + 1] = (byte) (i == 0 ? k : k + 16);
                    // When the team in chosenTeams[0] is in this pair, the other team becomes
                    // chosenTeams[1] and userAtHome tells whether it was listed first. If it is in
                    // no pair, both keep their previous values.
                    if (roundFixtures[fixtureIndex << 2] == chosenTeams[0]) {
                        chosenTeams[1] = roundFixtures[(fixtureIndex << 2) + 1];
                        userAtHome = true;
                    } else if (roundFixtures[(fixtureIndex << 2) + 1] == chosenTeams[0]) {
                        chosenTeams[1] = roundFixtures[fixtureIndex << 2];
                        userAtHome = false;
                    }
                    ++fixtureIndex;
                }
            }
        }
        // The opponent's record is loaded into side 1.
        GameRenderer2.loadTeamRecord(1, slotTeams[chosenTeams[1]], 0);
    }

    /**
     * Plays every pair scheduled for round competitionRound in both groups and books the results
     * into standings.
     */
    public static void playLeagueRound() {
        roundFixtureCount = 0;
        for (int i = 0; i < 2; ++i) {
            int groupBase = i == 0 ? 0 : 16;
            for (int j = 0; j < competitionSize >> 1; ++j) {
                for (int k = 0; k < competitionSize >> 1; ++k) {
                    if (pairTable[j][k] != competitionRound) {
                        continue;
                    }
                    // Result 3 is a win for the first team, 2 a draw, and otherwise the second
                    // team wins. Byte 5 - result of the first team and byte result + 1 of the
                    // second are counted, so byte 2 holds wins, 3 draws and 4 losses. Byte 1 gains
                    // 3 points for a win, 1 for a draw.
                    byte result = GameHelper.playFixture(j + groupBase, k + groupBase);
                    ++standings[j + groupBase][5 - result];
                    ++standings[k + groupBase][result + 1];
                    if (result == 3) {
                        standings[j + groupBase][1] = (byte) (standings[j + groupBase][1] + 3);
                        continue;
                    }
                    if (result == 2) {
                        standings[j + groupBase][1] = (byte) (standings[j + groupBase][1] + 1);
                        standings[k + groupBase][1] = (byte) (standings[k + groupBase][1] + 1);
                        continue;
                    }
                    standings[k + groupBase][1] = (byte) (standings[k + groupBase][1] + 3);
                }
            }
        }
    }

    /**
     * Orders each group's teams by points, then by goal difference, into tableOrder, and finds the
     * user's position.
     */
    public static void sortLeagueTable() {
        byte swapTemp;
        int groupSize = competitionSize >> 1;
        // Points and goal differences are copied so they can be swapped along with tableOrder.
        byte[] points = new byte[competitionSize];
        short[] goalDiffs = new short[competitionSize];
        for (int i = 0; i < competitionSize; ++i) {
            tableOrder[i] = (byte) i;
            points[i] = standings[i][1];
            goalDiffs[i] = readShort(standings[i], 5);
        }
        // Each group is sorted on its own: the first at 0..groupSize-1, the second from 16. With the
        // second group fixed at 16 the arrays are covered end to end only when competitionSize is
        // 32; a smaller value runs past their end.
        for (int i = 0; i < 2; ++i) {
            int min = i == 0 ? 0 : 16;
            int max = groupSize + (i == 0 ? 0 : 16);
            for (int j = min; j < max; ++j) {
                for (int k = j + 1; k < max; ++k) {
                    // An exchange sort, descending. A pair swaps when k has more points, or equal
                    // points and a larger goal difference, so 6 points against 9 swaps.
                    if (points[j] >= points[k] && (points[j] != points[k] || goalDiffs[j] >= goalDiffs[k])) {
                        continue;
                    }
                    swapTemp = points[j];
                    points[j] = points[k];
                    points[k] = swapTemp;
                    swapTemp = tableOrder[j];
                    tableOrder[j] = tableOrder[k];
                    tableOrder[k] = swapTemp;
                    short diffTemp = goalDiffs[j];
                    goalDiffs[j] = goalDiffs[k];
                    goalDiffs[k] = diffTemp;
                }
            }
        }
        // userTablePosition becomes the table position of the team in chosenTeams[0]; it is left unchanged
        // when that team is absent.
        for (int i = 0; i < competitionSize; ++i) {
            if (tableOrder[i] != chosenTeams[0]) {
                continue;
            }
            userTablePosition = i;
        }
    }

    /**
     * Watches the title screen for the four keys of cheatOneKeys, pressed in order.
     */
    private static void handleDebugCheat() {
        if (!cheatOneDone) {
            if (inputTicks == 1) {
                cheatIndexOne = 0;
            }
            // A correct key moves one step on, and any other press restarts the sequence. The
            // first title frame resets it as well.
            if (isKeyPressed(cheatOneKeys[cheatIndexOne])) {
                ++cheatIndexOne;
            } else if (isAnyKeyPressed()) {
                cheatIndexOne = 0;
            }
            if (cheatIndexOne == cheatOneKeys.length) {
                cheatOneDone = true;
            }
        }
        // Once the sequence is entered, the message is drawn on each title frame.
        if (cheatOneDone) {
            g.setClip(0, 0, 176, 220);
            g.setColor(16711680);
            g.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    /**
     * Same scheme with the fixed masks 1024, 128, 2, 1024; completing it also sets lockedTeamBits to
     * 0.
     */
    private static void handleUnlockCheat() {
        if (!cheatTwoDone) {
            if (inputTicks == 1) {
                cheatTwoStep = 0;
            }
            if (cheatTwoStep == 0 && isKeyPressed(1024)
                    || cheatTwoStep == 1 && isKeyPressed(128)
                    || cheatTwoStep == 2 && isKeyPressed(2)
                    || cheatTwoStep == 3 && isKeyPressed(1024)) {
                ++cheatTwoStep;
            } else if (isAnyKeyPressed()) {
                cheatTwoStep = 0;
            }
            if (cheatTwoStep == 4) {
                cheatTwoDone = true;
                lockedTeamBits = 0;
            }
        }
        if (cheatTwoDone) {
            g.setClip(0, 0, 176, 220);
            g.setColor(16777215);
            g.drawString(ResourceReader.loadString(444), 0, 180, 0);
        }
    }

    protected final void hideNotify() {
        // showNotify gives back the match length and level in force now, which the reload of
        // game_sav below may change.
        savedMatchLengthChoice = matchLengthChoice;
        savedLevelChoice = levelChoice;
        if (screenState == 1) {
            dialogChoice = 1;
        }
        // On screens 124, 139 and 53, a selected first entry moves to the second, so the return
        // does not land on entry 0.
        if (screenState == 2 && (currentScreen == 124 || currentScreen == 139 || currentScreen == 53)
                && dialogChoice == 0) {
            dialogChoice = 1;
        }
        if (screenState == 9) {
            dialogChoice = 0;
        }
        // Held keys are forgotten, so none stays down while the canvas is hidden.
        resetInput();
        backgroundDirty = true;
        canvasHidden = true;
        // Clearing liveKeys drops a key press made just before hiding.
        liveKeys = 0;
        noPauseOnHide = GameState.mode == 1 || screenState == 2 && currentScreen == 50;
        // Modes that pause on hide do so only when noPauseOnHide is false.
        if ((screenState == 4 || screenState == 2 && currentScreen == 50) && !noPauseOnHide) {
            setScreenState(2);
            GameRenderer2.setScreen(3);
            paused = true;
        }
        // Outside startup the record store is read and then written, through
        // accessRecordStore(false) and then (true).
        if (screenState != 1) {
            GameUtil.accessRecordStore(false);
            GameUtil.accessRecordStore(true);
        }
        try {
            if (currentSound == 8 || currentSound == 2 || currentSound == 7 || currentSound == 7) {
                // A track is marked for resuming only if its length in soundLengths had not yet
                // elapsed; resumeSound is kept either way.
                if (System.currentTimeMillis()
                        - soundStartTime < (long) soundLengths[currentSound]) {
                    resumePending = true;
                }
                resumeSound = currentSound;
            }
            GameUtil.stopSound();
        } catch (Exception exception) {
        }

        System.gc();

    }

    protected final void showNotify() {
        matchLengthChoice = savedMatchLengthChoice;
        levelChoice = savedLevelChoice;
        canvasHidden = false;
        needsRedraw = true;
        // Wait and loaded screens reached before the game started draw their panel again.
        if ((screenState == 5 || screenState == 10) && !gameStarted) {
            resumeRedraw = true;
        }
        resetInput();

        System.gc();

        // Music resumes in a match, in the replay, or for menu track 8 outside match loading. The
        // pending flag is then cleared even if nothing played.
        if (soundOn && resumePending) {
            if (screenState == 4 || currentScreen == 50 || resumeSound == 8 && screenState != 6) {
                GameUtil.playSound(resumeSound);
            }
            resumePending = false;
        }
    }

    /**
     * Returns the error to show under the registration form, or "" when the nick (4+ characters),
     * the password (6+) and its repeat (6+, equal) all pass.
     */
    public static String validateNames() {
        if (formFields[0].length() < 4) {
            return ResourceReader.loadString(429) + " " + ResourceReader.loadString(433) + 4;
        }
        if (formFields[1].length() < 6) {
            return ResourceReader.loadString(430) + " " + ResourceReader.loadString(433) + 6;
        }
        if (formFields[2].length() < 6) {
            return ResourceReader.loadString(431) + " " + ResourceReader.loadString(433) + 6;
        }
        if (!formFields[1].toString().equals(formFields[2].toString())) {
            return ResourceReader.loadString(434);
        }
        return "";
    }

    // Multi-tap text entry: pressing the same key again within 1.2 s cycles the last character.
    public static void handleTextEntry() {
        int pressed;
        int digit;
        // liveKeys holds the pressed key mask. The limit is 10 characters; a full buffer still
        // passes this check so its last character can be cycled.
        if ((pressed = liveKeys) != 0 && formFields[activeField].length() <= 10) {
            // Each digit key's flag maps back to its digit. Any other mask, such as two keys at
            // once, gives -2.
            switch (pressed) {
                case 64: {
                    typedDigit = 4;
                    break;
                }
                case 128: {
                    typedDigit = 1;
                    break;
                }
                case 2: {
                    typedDigit = 3;
                    break;
                }
                case 4: {
                    typedDigit = 6;
                    break;
                }
                case 8: {
                    typedDigit = 9;
                    break;
                }
                case 1: {
                    typedDigit = 2;
                    break;
                }
                case 256: {
                    typedDigit = 5;
                    break;
                }
                case 16: {
                    typedDigit = 8;
                    break;
                }
                case 1024: {
                    typedDigit = 0;
                    break;
                }
                case 32: {
                    typedDigit = 7;
                    break;
                }
                default: {
                    typedDigit = -2;
                }
            }
            digit = typedDigit;
            long sinceLastTap = System.currentTimeMillis() - keyTime;
            if (digit != -2) {
                keyTime = System.currentTimeMillis();
            }
            if (digit >= 0 && digit <= 9 && !fieldFull) {
                // A different key starts a new character with its first letter, if the field has
                // room.
                if (pressed != lastTapKey) {
                    if (formFields[activeField].length() < 10) {
                        charCycleIndex = 0;
                        formFields[activeField].append(keypadLetters[digit][0]);
                    } else {
                        // Starting a new character on a full buffer sets fieldFull, which blocks
                        // further entry here until it is cleared.
                        fieldFull = true;
                    }
                } else if (pressed == lastTapKey && sinceLastTap > 200) {
                    // The same key again: within 1.2 s it cycles the last character, so '2' twice
                    // gives A and then B; after that it starts a new character.
                    if (sinceLastTap < 1200) {
                        charCycleIndex = ++charCycleIndex % keypadLetters[digit].length;
                        int textLength = formFields[activeField].length();
                        formFields[activeField]
                                .setCharAt(textLength == 0 ? 0 : textLength - 1, keypadLetters[digit][charCycleIndex]);
                    } else if (formFields[activeField].length() == 10) {
                        fieldFull = true;
                    } else {
                        charCycleIndex = 0;
                        formFields[activeField].append(keypadLetters[digit][0]);
                    }
                }
                else {
                    // A repeat within 200 ms is not taken: keyTime returns to the previous press
                    // time and the key stays queued in liveKeys.
                    keyTime -= sinceLastTap;
                    liveKeys = lastTapKey;
                }
                lastTapKey = pressed;
                return;
            }
            // After a non-digit key, or while fieldFull is set, the next digit counts as a new key.
            lastTapKey = -1;
        }
    }

    private static String encodeText(String string) {
        String result = "";
        // A-Z map to alphabetChars 0..25, a-z to 26..51 and 0-9 to 52..61, and anything else to
        // the last entry. With the table in its present order, letters and digits come out
        // unchanged and a space becomes '/'.
        for (int i = 0; i < string.length(); ++i) {
            char ch = string.charAt(i);
            result = new StringBuffer().append(result)
                    .append(ch >= 'A' && ch <= 'Z' ? alphabetChars[ch - 65]
                            : (ch >= 'a' && ch <= 'z' ? alphabetChars[ch - 97 + 26]
                            : (ch >= '0' && ch <= '9' ? alphabetChars[ch - 48 + 52] : alphabetChars[alphabetChars.length - 1])))
                    .toString();
        }
        return result;
    }

    /**
     * alphabetIndexCodes is indexed by character code and must already hold the 3-digit strings built in
     * sendRequest.
     */
    private static String encodeChars(String s) {
        // Each character becomes its 3-digit index: 'A' gives 000 and 'b' gives 027.
        String result = "";
        for (int i = 0; i < s.length(); ++i) {
            result = new StringBuffer().append(result).append(alphabetIndexCodes[s.charAt(i)]).toString();
        }
        return result;
    }

    /**
     * Reads the text as 3-digit indexes into outputAlphabet. Characters beyond a multiple of 3 are
     * dropped, and a non-numeric group throws NumberFormatException. E.g. "027005" gives
     * outputAlphabet[27] then outputAlphabet[5].
     */
    private static String buildCodeFromTokens(String s) {
        String result;
        int pos = 0;
        String[] parts = new String[s.length() / 3];
        for (int i = 0; i < parts.length; ++i) {
            parts[i] = s.substring(pos, pos + 3);
            pos += 3;
        }
        result = "";
        for (int i = 0; i < parts.length; ++i) {
            result = new StringBuffer().append(result).append(outputAlphabet[Integer.parseInt(parts[i])])
                    .toString();
        }
        return escapeUrl(result);
    }

    /**
     * Percent-encodes the listed characters and copies the rest. With the plain tables, each '/'
     * of the path leaves as %2F.
     */
    private static String escapeUrl(String msg) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < msg.length(); ++i) {
            switch (msg.charAt(i)) {
                case '\'':
                    sb.append("%27");
                    break;
                case ',':
                    sb.append("%2c");
                    break;
                case ' ':
                    sb.append("%20");
                    break;
                case '#':
                    sb.append("%23");
                    break;
                case '%':
                    sb.append("%25");
                    break;
                case '&':
                    sb.append("%26");
                    break;
                case '+':
                    sb.append("%2b");
                    break;
                case '/':
                    sb.append("%2F");
                    break;
                case '.':
                    sb.append("%2E");
                    break;
                case '<':
                    sb.append("%3c");
                    break;
                case '>':
                    sb.append("%3e");
                    break;
                case '[':
                    sb.append("%5b");
                    break;
                case '\\':
                    sb.append("%5c");
                    break;
                case ']':
                    sb.append("%5d");
                    break;
                case '^':
                    sb.append("%5e");
                    break;
                case '{':
                    sb.append("%7b");
                    break;
                case '}':
                    sb.append("%7d");
                    break;
                case '~':
                    sb.append("%7e");
                    break;
                default:
                    sb.append(msg.charAt(i));
            }
        }
        return sb.toString();
    }

    // Builds the league path from the saved profile, runs it through the three
    // encoding passes, stores the full address and saves the profile.
    static void sendRequest() {
        // The path reads nick/p/password/id/N/s/score/t/team/i/count/l/en/w/176/h/220.
        String pathNick = leagueNick;
        String pathPassKey = pathNick + "/p/";
        String pathPassword = pathPassKey + leaguePassword;
        String pathIdKey = pathPassword + "/id/";
        String pathId = pathIdKey + leagueId;
        String pathScoreKey = pathId + "/s/";
        // Sends leaguePoints * 2.5 rounded down, e.g. 7 * 10 >> 2 = 17.
        String pathScoreTeam = pathScoreKey + (leaguePoints * 10 >> 2);
        String pathTeamKey = pathScoreTeam + "/t/";
        // userTeamIndex must be at least 52 to index leagueTeamIds.
        pathScoreTeam = pathTeamKey + leagueTeamIds[userTeamIndex - 52];
        String pathCountKey = pathScoreTeam + "/i/";
        String pathCount = pathCountKey + leagueRequestCount;
        String pathLang = pathCount + "/l/en";
        String pathWidth = pathLang + "/w/176";
        String pathHeight = pathWidth + "/h/220";
        // Counted before the save, so the stored profile holds the number of the next request.
        leagueRequestCount = (short) (leagueRequestCount + 1);
        String plainPath = pathHeight;
        // Fills alphabetIndexCodes with zero-padded indexes: i 5 gives 005, i 27 gives 027, i 62
        // gives 062.
        for (int i = 0; i < alphabetChars.length; ++i) {
            String padding;
            switch (new StringBuffer().append(i).append("").toString().length()) {
                case 1: {
                    padding = "00";
                    break;
                }
                case 2: {
                    padding = "0";
                    break;
                }
                case 3: {
                    padding = "";
                    break;
                }
                default: {
                    padding = "";
                    break;
                }
            }
            alphabetIndexCodes[alphabetChars[i]] = new StringBuffer().append(padding)
                    .append(i).toString();
        }
        // Three passes: characters to alphabetChars entries, those to 3-digit indexes, and the
        // indexes to outputAlphabet characters, followed by percent-encoding.
        String encodedPath = encodeText(plainPath);
        encodedPath = encodeChars(encodedPath);
        encodedPath = buildCodeFromTokens(encodedPath);
        leagueUrl = new StringBuffer().append(leagueBaseUrl).append(encodedPath).toString();
        // The phone's browser opens the address.
        try {
            GloftRF12.instance.platformRequest(leagueUrl);
        } catch (Exception e) {
        }
        // The profile is saved to cl_sav plus competitionId after the request.
        accessLeagueSave(true, new StringBuffer().append("cl_sav").append(competitionId)
                .toString());
        GameRenderer2.setScreen(141);
    }

    public static void readAppUrl() {
        String uri;
        try {
            uri = GloftRF12.instance
                    .getAppProperty("GAME-RFLEAGUE").trim();
        } catch (Exception exception) {
            uri = "http://league.example/p/";
        }
        if (uri.startsWith("http://")) {
            leagueBaseUrl = uri;
            leagueAvailable = true;
        } else {
            leagueAvailable = false;
        }
    }

 	/**
 	 * When set, drawTextLine draws only characters wholly between textClipLeft and textClipRight.
 	 */
 	public static boolean clipTextToWindow;
 	public static int periodEndMinute;
 	public static int stoppageMinutes;
 	public static int stoppageSlide;
 	public static boolean inStoppageTime;
 	public static boolean periodOver;
 	public static int cameraMode;
 	public static int cameraHoldFrames;
 	public static short packEntryCount;
 	public static short packPartCount;
 	public static int packPart;
 	public static int[] packOffsets;
 	static byte[][] mosaicLayers;
 	static int mapCols;
 	static int mapRows;
 	static int mosaicPendingCount;
 	static Image[] mosaicTileImages;
 	public static short[] packPartFirstIds;
 	static short mosaicPendingCells[];
 	static String nameBoxText;
 	private static int lastTextWidth;
 	/**
 	 * The tail and head of the keyQueue ring. When they are equal the ring is empty.
 	 */
 	private static byte keyQueueTail;
 	private static byte keyQueueHead;
 	private static int[] keyQueue;
 	private static long[] keyQueueTimes;
 	public static long endTime;
 	public static String[] unitNames;
	private static StringBuffer clockText;

	public static long periodElapsedMs;

	  /**
	   * Starts the next period. The clock begins at minute 0, or 45 for period 2 and 15 for period
	   * 4. Stoppage is drawn with randomRange(2, 3) in the first period and randomRange(2, 5)
	   * after.
	   */
	  public static void startPeriod()
	  {
	    matchPeriod = matchPeriod + 1;
	    periodElapsedMs = 0L;
	    matchMinute = 0;
	    if (matchPeriod == 2) {
	      matchMinute = 45;
	    } else if (matchPeriod == 4) {
	      matchMinute = 15;
	    }
	    matchSecond = 0;
	    inStoppageTime = false;
	    periodOver = false;
	    stoppageSlide = 0;
	    stoppageMinutes = GameUtil.randomRange(2, matchPeriod == 1 ? 3 : 5);
	    addedTimeSeconds = 0;
	    // periodEndMinute is 45 plus the stoppage in periods 1 and 2 (stoppage 3 gives 48), and 15
	    // after that.
	    periodEndMinute = (matchPeriod <= 2 ? 45 + stoppageMinutes : 15);
	  }
  
  /**
   * Camera mode 0, with cameraSnap set.
   */
  public static void focusCameraOnPlay(boolean snap)  {
    cameraMode = 0;
    cameraSnap = true;
  }
  
  public static void panCameraThenFollow(boolean snap, Actor subject, int targetX, int targetY, int speed, int holdFrames)  {
    cameraSubject = subject;
    cameraHoldFrames = holdFrames;
    panCameraTo(false, targetX, targetY, 3, -1);
    // Set after panCameraTo, which clears it. The pan runs at speed 3, and the camera then follows
    // subject.
    panThenFollow = true;
  }

  /**
   * Camera mode 1 follows subject, and cameraLeadsUnit is cleared.
   */
  public static void focusCameraOnActor(boolean snap, Actor subject, boolean paramBoolean2)  {
    cameraMode = 1;
    cameraSnap = snap;
    cameraSubject = subject;
    cameraLeadsUnit = false;
  }

  /**
   * Moves the target one step in the given direction, recomputes the per-frame step only when the
   * target cell changes, and marks the point as pending with cameraMode 2.
   */
  public static void panCameraTo(boolean snap, int targetX, int targetY, int speed, int direction)
  {
    // shift the target by one step in the given direction (0..7), -1 keeps it
    switch (direction) {
    case 0:
      targetX -= cameraLeadX;
      targetY -= cameraLeadY;
      break;
    case 1: 
      targetY -= cameraLeadY;
      break;
    case 2: 
      targetX += cameraLeadX;
      targetY -= cameraLeadY;
      break;
    case 3: 
      targetX += cameraLeadX;
      break;
    case 4: 
      targetX += cameraLeadX;
      targetY += cameraLeadY;
      break;
    case 5: 
      targetY += cameraLeadY;
      break;
    case 6: 
      targetX -= cameraLeadX;
      targetY += cameraLeadY;
      break;
    case 7: 
      targetX -= cameraLeadX;
    }

    cameraMode = 2;
    cameraSnap = snap;
    panThenFollow = false;
    // The point becomes a camera corner by subtracting the screen centre: point 500,300 gives
    // target 412,190. Steps are recomputed only when that target changes.
    if ((cameraTargetX != targetX - 88) || (cameraTargetY != targetY - 110)) {
      cameraTargetX = (targetX - 88);
      cameraTargetY = (targetY - 110);
      // The target is kept within 0..cameraMaxX and 0..cameraMaxY before distances are taken.
      cameraTargetX = clamp(cameraTargetX, 0, cameraMaxX);
      cameraTargetY = clamp(cameraTargetY, 0, cameraMaxY);
      int i = Math.abs(cameraTargetX - cameraX);
      int j = Math.abs(cameraTargetY - cameraY);
      // Steps are 8.8 fixed point. The longer axis moves speed (capped at its distance) and
      // the shorter axis is scaled to keep a straight line. For example, distances 40 and 10 at
      // speed 3 give 768 and 192, or 3 px and 0.75 px.
      if ((i != 0) && (j != 0)) {
        if (i > j) {
          cameraPanX = (clamp(speed, 0, i) << 8);
          cameraPanY = (cameraPanX * j / i);
        } else {
          cameraPanY = (clamp(speed, 0, j) << 8);
          cameraPanX = (cameraPanY * i / j);
        }
      } else {
        cameraPanX = (clamp(speed, 0, i) << 8);
        cameraPanY = (clamp(speed, 0, j) << 8);
      }
      if (cameraTargetX < cameraX) {
        cameraPanX = -cameraPanX;
      }
      if (cameraTargetY < cameraY) {
        cameraPanY = -cameraPanY;
      }
      // A new pan starts from the camera's current position.
      cameraPanProgress = 1;

      panStartX = cameraX;
      panStartY = cameraY;
    }
  }

  /**
   * Only when |distance| > |panStep| is the result sign(distance) * (bucket + |panStep|),
   * where the bucket is 1 below 16, 2 up to 50 and 4 above 50. For example, (30, -5) gives 7 and
   * (-60, 3) gives -7. Otherwise distance comes back unchanged.
   */
  public static int cameraEaseStep(int distance, int panStep)
  {
    if (Math.abs(distance) > Math.abs(panStep)) {
      if (distance > 0) {
        distance = panStep > 0 ? (distance < 16 ? 1 : distance > 50 ? 4 : 2) + panStep : (distance < 16 ? 1 : distance > 50 ? 4 : 2) - panStep;
      } else {
        distance = panStep < 0 ? (distance > -16 ? -1 : distance < -50 ? -4 : -2) + panStep : (distance > -16 ? -1 : distance < -50 ? -4 : -2) - panStep;
      }
    }

    return distance;
  }

  /**
   * The entry count is the gap between this offset and the next one, or packEntryCount for the last
   * entry, plus one. For example, offsets 10 and 14 read 5 values, which is 20 bytes.
   */
  public static void readChunkOffsets()
  {
    int i;
    // The value count per part is the gap to the next part's first id, or, for the last part, what
    // remains of packEntryCount.
    if (packPart == packPartCount - 1)
      i = packEntryCount - packPartFirstIds[packPart];
    else
      i = packPartFirstIds[(packPart + 1)] - packPartFirstIds[packPart];
    packOffsets = new int[i + 1];
    for (int j = 0; j < i + 1; j++) {
      // little-endian 32-bit value
      packOffsets[j] = ResourceReader.readByte() & 0xff | (ResourceReader.readByte() & 0xff) << 8 | ((ResourceReader.readByte() & 0xff) << 16 | (ResourceReader.readByte() & 0xff) << 24);
    }

  }

  /**
   * Doubles a tile map in both directions. Each cell becomes a 2x2 block, and the trailing words
   * become 2 * columns, 2 * rows and the source's last word, so 13x10 gives 26x20: 520 cells plus
   * 3.
   */
  static int[] scaleMap(int source[], int type)
  {
    int scaled[] = null;
    readMapSize(source);
    int width = mapCols << 1;
    int height = mapRows << 1;
    scaled = new int[width * height + 3];
    scaled[width * height] = width;
    scaled[width * height + 1] = height;
    scaled[width * height + 2] = source[source.length - 1];
    // every tile becomes a 2x2 block
    for(int row = 0; row < mapRows; row++)
    {
      for(int col = 0; col < mapCols; col++)
      {
        int tile = source[col + row * mapCols];
        int dstX = col << 1;
        int dstY = row << 1;
        for(int oy = 0; oy < 2; oy++)
        {
          for(int ox = 0; ox < 2; ox++)
            scaled[dstX + ox + (dstY + oy) * width] = tile;

        }

      }
    }
    return scaled;
  }

  /**
   * Gives each opaque tile value (nonzero top byte) a palette index in mosaicLayers, and -1 for the
   * rest. At most 20 distinct values get their own index. A cell with a later new value keeps the
   * array's default 0.
   */
  static void loadTileSets(int mapData[][])
  {
    int tileTypes[] = new int[20];
    int count = 0;
    for(int index = 0; index < 4; index++)
    {
      if(mapData[index] != null)
      {
        readMapSize(mapData[index]);
        mosaicLayers[index] = new byte[mapCols * mapRows + 3];
        mosaicLayers[index][mapCols * mapRows] = (byte)mapCols;
        mosaicLayers[index][mapCols * mapRows + 1] = (byte)mapRows;
        mosaicLayers[index][mapCols * mapRows + 2] = (byte)mapData[index][mapData[index].length - 1];
        for(int y = 0; y < mapRows; y++)
        {
          for(int x = 0; x < mapCols; x++)
          {
            int tile = mapData[index][x + y * mapCols];
            if((tile & 0xff000000) != 0)
            {
              if(count == 0)
              {
                tileTypes[count] = tile;
                mosaicLayers[index][x + y * mapCols] = (byte)count;
                count++;
              } else
              {
                int match;
                // A linear search of the types found so far.
                for(match = 0; match < count && tileTypes[match] != tile; match++);
                if(match < tileTypes.length)
                {
                  if(match >= count)
                  {
                    tileTypes[match] = tile;
                    count++;
                  }
                  mosaicLayers[index][x + y * mapCols] = (byte)match;
                }
              }
            } else
            {
              mosaicLayers[index][x + y * mapCols] = -1;
            }
          }

        }

      }
    }

    // The row buffer is mosaicShadeIndexes.length wide and is read as an 18x4 RGB image, so mosaicShadeIndexes needs at
    // least 72 entries.
    int[] pixels =new int[mosaicShadeIndexes.length];

    // Two image slots per type, both holding the same tile.
    mosaicTileImages = new Image[count << 1];
    for(int typeIndex = 0; typeIndex < count; typeIndex++)
    {
      int color = tileTypes[typeIndex];
      int rowBuffer[] = pixels;
      for(int x = 0; x < rowBuffer.length; x++)
      {
        // Shade index -1 makes a transparent pixel. Other pixels scale the type colour, red and
        // blue together under mask 0xff00ff and green alone, so 0xFF8040 at 128 gives 0xFF7F4020.
        int alpha = alphaTable[mosaicShadeIndexes[x]];
        // scale the colour by the table value, fully opaque
        if(alpha != -1)
          rowBuffer[x] = 0xff000000 | (color & 0xff00ff) * alpha >> 8 & 0xff00ff | (color & 0xff00) * alpha >> 8 & 0xff00;
        else
          rowBuffer[x] = 0;
      }

      // The 72 shade pixels form an 18x4 image, and the tile is its left 9x4 half.
      Image tileImage = Image.createRGBImage(pixels, 18, 4, true);
      mosaicTileImages[(typeIndex << 1) + 1] = mosaicTileImages[typeIndex << 1] = Image.createImage(tileImage, 0, 0, 9, 4, 0);
    }

    // Both tables are needed only here and are released.
    mosaicShadeIndexes = null;
    alphaTable = null;
  }

	/**
	 * Reads the columns and rows from the third-last and second-last words of a map array.
	 */
	private static void readMapSize(int data[])
	{
	mapCols = data[data.length - 3];
	mapRows = data[data.length - 2];
	}

	/**
	 * mosaicPendingCount and mosaicPendingCells are rebuilt only when the current layer has a tile set. They use
	 * the larger of the two layers' sizes. For example, with width 10, index 23 becomes 0x0302.
	 */
	static void readLayerSize(byte data[])
	{
	mapCols = data[data.length - 3];
	mapRows = data[data.length - 2];
	byte nextLayer[];
	// nextLayer is the layer in the other tile buffer. The pending list spans the larger of the
	// two layers.
	if((nextLayer = mosaicLayers[GameRenderer2.nextTileBuffer()]) != null)
	{
	int width = nextLayer[nextLayer.length - 3];
	int height = nextLayer[nextLayer.length - 2];
	if(width < mapCols)
	width = mapCols;
	if(height < mapRows)
	height = mapRows;
	mosaicPendingCount = width * height;
	// column in the high byte, row in the low byte
	for(int index = 0; index < mosaicPendingCount; index++)
	mosaicPendingCells[index] = (short)((index % width) << 8 | (index / width) & 0xff);

	}
	}

	/**
	 * Redraws the score bar: the home code first, the goals in home-away order with text 407
	 * between them, centred at x 30; then the clock.
	 */
	public static void updateScoreText()
	{
	scoreBarGraphics.setClip(0, 0, 60, 9);
	scoreBarGraphics.setColor(0xcc0000);
	scoreBarGraphics.fillRect(0, 0, 60, 9);
	if(GameState.homeSide == 0)
		drawTextLine(scoreBarGraphics, (new StringBuffer()).append(sideTeamCodes[GameState.homeSide]).append(" ").append(GameState.userTeam.goals).append(ResourceReader.loadString(407)).append(GameState.opponentTeam.goals).append(" ").append(sideTeamCodes[GameState.awaySide]).toString(), 30, scoreTextY, 1, 1, 0);
	else
	drawTextLine(scoreBarGraphics, (new StringBuffer()).append(sideTeamCodes[GameState.homeSide]).append(" ").append(GameState.opponentTeam.goals).append(ResourceReader.loadString(407)).append(GameState.userTeam.goals).append(" ").append(sideTeamCodes[GameState.awaySide]).toString(), 30, scoreTextY, 1, 1, 0);
	updateTimerText();
	}

	public static void updateTimerText()
	{
	clockGraphics.setClip(0, 0, 33, 18);
	clockGraphics.setColor(0);
	clockGraphics.fillRect(0, 0, 33, 9);
	// While periodOver is set, a second line at y 10 shows "0" + max(stoppageMinutes - 1, 0) + ":" + the
	// two-digit addedTimeSeconds.
	if(periodOver)
	{
	clockGraphics.setColor(0);
	clockGraphics.fillRect(0, 0, 33, 18);
	clockText.delete(0, clockText.length());
	clockText.append((new StringBuffer()).append('0').append(String.valueOf(stoppageMinutes - 1 >= 0 ? stoppageMinutes - 1 : 0)).append(':').toString());
	if(addedTimeSeconds < 10)
	clockText.append('0');
	clockText.append(addedTimeSeconds);
	drawTextLine(clockGraphics, clockText.toString(), 14, 10, 1, 1, 0);
	}
	// Minute 7, second 5 shows 07:05, and minute 93 in the second period shows 90:00.
	clockText.delete(0, clockText.length());
	  // The clock shows mm:ss from matchMinute and matchSecond. It stops at 45:00 in the first
	  // period and at 90:00 after that.
	  if (matchMinute >= (matchPeriod == 1 ? 45 : 90)) {
	    clockText.append(String.valueOf(matchPeriod == 1 ? 45 : 90) + ':' + String.valueOf(0) + String.valueOf(0));
 	  } 
	else {
	    if (matchMinute < 10) {
	      clockText.append('0');
 	    }
	    clockText.append(matchMinute);
	    clockText.append(':');
	    if (matchSecond < 10) {
	      clockText.append('0');
 	    }
	    clockText.append(matchSecond);
	  }
	drawTextLine(clockGraphics, clockText.toString(), 14, clockTextY, 1, 1, 0);
	}

	/**
	 * Draws the scorer box image at 14,208, 10 px higher in the tutorial. Nothing is drawn in
	 * connectState 3.
	 */
	public static void drawNameBox()
	{
	if(connectState == 3)
	return;
	int liftY = 0;
	if(connectState == 6)
	liftY = 10;
	canvasGraphics.setClip(14, 200 - liftY + 8, 66, 11);
	// Anchor 20 is TOP | LEFT.
	canvasGraphics.drawImage(messageImage, 14, 200 - liftY + 8, 20);
	}

	/**
	 * Repaints the scorer box image: cyan fill, a black frame, and the label centred at x 33.
	 */
	public static void setNameBoxText(String message)
	{
	nameBoxText = message;
	scorerBoxGraphics.setClip(0, 0, 66, 11);
	scorerBoxGraphics.setColor(0xffff);
	scorerBoxGraphics.fillRect(0, 0, 66, 11);
	scorerBoxGraphics.setColor(0);
	scorerBoxGraphics.drawRect(0, 0, 65, 10);
	Unit unit;
	int noMove = 0;
	if ((unit = Unit.lastToucher) != null && unitNames[unit.nameIndex].equals(message))
	{
	noMove = unit.holdFrames > 0 ? 1 : 0;
	}
	   String label = nameBoxText;
	   // In round mode 1 before round 4, the text is replaced by a formatted amount. The total is
	   // capped at 99, so goalLog is read at most at index 596.
	   if ((GameState.mode == 1) && (GameState.step < 4) && (connectState != 6) && (connectState != 2)) {
	     int lastGoalIndex = GameState.userTeam.goals + GameState.opponentTeam.goals - 1;
	     if (lastGoalIndex > 99) {
	       lastGoalIndex = 99;
 	     }
	     label = Board.scorerName(lastGoalIndex, goalLog[(6 * lastGoalIndex + 2)]);
 	   }
	drawTextLine(scorerBoxGraphics, label, 33, 2, 1, 1, 0);

	}

	/**
	 * Draws flag flagIndex from the matchFlags strip, 10 px per flag, at x and y 47, inside a
	 * black frame.
	 */
	private static void drawSideFlag(int flagIndex, int x, int type)
	{
	canvasGraphics.setClip(x - 1, 46, 15, 12);
	canvasGraphics.setColor(0);
	canvasGraphics.drawRect(x - 1, 46, 14, 11);
	canvasGraphics.setClip(x, 47, 13, 10);
	canvasGraphics.drawImage(matchFlags, x, 47 - flagIndex * 10, 0);
	}

	/**
	 * Icon sheets are vertical strips of h-high cells. A selected icon shows cell flagIndex and
	 * an unselected one shows cell flagIndex+1. For example, h 10 and flagIndex 2 selected draws
	 * the sheet 20 px higher.
	 */
	public static void drawTeamFlag(Graphics g, int flagIndex, int x, int y, int type, boolean selected, boolean bordered)
	{
	int w = 0;
	int h = 0;
	Image icon = null;
	// Type 0 uses the 13x10 flags and type 1 the 9x7 small ones. selected picks the match sheet.
	switch(type)
	{
	case 0:
	w = 13;
	h = 10;
	icon = selected ? matchFlags : flagSheet;
	break;

	case 1:
	w = 9;
	h = 7;
	icon = selected ? matchSmallFlags : smallFlagSheet;
	break;
	}
	// The border is a black rectangle one pixel larger on each side, drawn under the flag.
	if(bordered)
	{
	g.setClip(x - 1, y - 1, w + 2, h + 2);
	g.setColor(0);
	g.fillRect(x - 1, y - 1, w + 2, h + 2);
	}
	g.setClip(x, y, w, h);
	g.drawImage(icon, x, y - (selected ? flagIndex : flagIndex + 1) * h, 0);
	}

	/**
	 * Draws resource string idx through drawTextLine.
	 */
	public static int drawLocalized(Graphics g, int idx, int x, int y, int fontStyle, int align, int palette)

	{
	return drawTextLine(g, ResourceReader.loadString(idx), x, y, fontStyle, align, palette);
	}

	/**
	 * align bits: 2 right-aligns, 1 centres horizontally, 8 centres vertically. Returns the
	 * measured width minus the last glyph's extra spacing.
	 */
	public static int drawTextLine(Graphics graphics, String text, int x, int y, int style, int align,
	int palette)
	{
	if(text == null)
	{
	return 0;
	}
	  int len = text.length();
	int height;
	int width;
	int savedClipX;
	char c;
	// The clip is reset to the full screen first, so a caller's clip does not limit the text.
	graphics.setClip(0, 0, 176, 220);
	// The fonts are sprites 8 onward, one per style.
	Sprite glyphSprite = Sprite.sprites[style + 8];
	glyphSprite.setPalette(palette);
	height = fontLineHeights[style] - baselineOffsets[style];
	width = GameUtil.measureText(text, style);
	  // Style 1 moves each character 1 px closer.
	  int space = style == 1 ? -1 : 0;
	lastTextWidth = width;
	if((align & 2) != 0)
	x -= width;
	else
	if((align & 1) != 0)
	x -= width >> 1;
	if((align & 8) != 0)
	y -= height >> 1;
	for(int index = 0; index < len; index++)
	{
	c = text.charAt(index);
	// '~', '$' and '|' draw icons at the current x without moving it.
	if(c == '~' || c == '$' || c == '|')
	{
	savedClipX = graphics.getClipX();
	int savedClipY = graphics.getClipY();
	int savedClipWidth = graphics.getClipWidth();
	int savedClipHeight = graphics.getClipHeight();
	if(c == '|')
	{
	// When clipTextToWindow, only items fully between textClipLeft and textClipRight are drawn, but x still
	// advances.
	if(!clipTextToWindow || x - 3 > textClipLeft && x - 3 + 6 < textClipRight)
	{
	int markerX = x;
	int markerY = y + 2;
	int markerW = 3;
	int markerH = 3;
	int borderColor = 0xff8400;
	int fillColor = 0xffa200;
	graphics.setColor(fillColor);
	graphics.fillRect(markerX, markerY, markerW, markerH);
	graphics.setColor(borderColor);
	graphics.drawLine(markerX - 1, markerY, markerX - 1, markerY + markerH - 1);
	graphics.drawLine(markerX + markerW, markerY, markerX + markerW, markerY + markerH - 1);
	graphics.drawLine(markerX, markerY - 1, markerX + markerW - 1, markerY - 1);
	graphics.drawLine(markerX, markerY + markerH, markerX + markerW - 1, markerY + markerH);
	}
	} else
	{
	  graphics.setClip(0, 0, 176, 220);
	  if (c == '~')
	    graphics.translate(0, 7);
	  // '~' uses frame 13, drawn 7 px lower and 3 px right. '$' uses frame 33, drawn 9 px right.
	  Actor.shared.sprite.draw(graphics, c == '~' ? 13 : 33, 0, x + (c == '~' ? 3 : 9), y, 0, 0, 0);
	  if (c == '~')
	    graphics.translate(0, -7);
	}
	graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	} else
	{
	   // glyph index of the character, -1 if the font has none
	   int charIndex = GameUtil.charToGlyph(c);
	   // Characters without a glyph leave a 4 px gap, or 3 px in style 1.
	   if (charIndex == -1)
	   {	           
		   x += space + 4;
	   } else
	   {
	           int glyphWidth = GameUtil.getGlyphWidth(glyphSprite, charIndex);
	           if (!clipTextToWindow || x > textClipLeft && x + glyphWidth < textClipRight)
	           {
	               glyphSprite.drawGlyph(graphics, charIndex, x, y, 0, 0, 0);
	           }
	           // glyphSpacingAdjust adds -1 px per glyph for style 0 and nothing for styles 1 and 2. Style 1
	           // also subtracts 1 through space.
	           x += glyphWidth + glyphSpacingAdjust[style] + space;
	         }
	       }
	     }

	   return lastTextWidth - glyphSpacingAdjust[style];
	 }

	  /**
	   * With secondLeg, firstLegGoalsHome and firstLegGoalsAway are added to the scores. Outside matchPeriod 99, a tie is
	   * broken by firstLegGoalsHome against B's score when userAtHome, and by A's score against firstLegGoalsAway
	   * otherwise. Without secondLeg only a strictly higher A score counts.
	   */
	  public static boolean isPlayerAhead()
	  {
	    if (matchPeriod == 99)
	    {
	      if (secondLeg) {
	        if (GameState.userTeam.goals + firstLegGoalsHome > GameState.opponentTeam.goals + firstLegGoalsAway) {
	          return true;
	        }
	        return false;
	      }
	      if (GameState.userTeam.goals > GameState.opponentTeam.goals) {
	        return true;
	      }
	      return false;
	    }
	    // For example: second leg, 1-1 today, 2-2 in the first leg, userAtHome. The aggregate is
	    // level, and firstLegGoalsHome 2 is above the opponent's 1, so the user counts as ahead.
	    if (((secondLeg) || (GameState.userTeam.goals <= GameState.opponentTeam.goals)) && ((!secondLeg) || ((GameState.userTeam.goals + firstLegGoalsHome <= GameState.opponentTeam.goals + firstLegGoalsAway) && ((GameState.userTeam.goals + firstLegGoalsHome != GameState.opponentTeam.goals + firstLegGoalsAway) || ((!userAtHome) || (firstLegGoalsHome <= GameState.opponentTeam.goals)) && ((userAtHome) || (GameState.userTeam.goals <= firstLegGoalsAway)))))) 		{
	      return false;
 	    }
	    return true;
	  }

	/**
	 * Clears every key state and empties the queue. resetKeyState below does the same but leaves
	 * the queue.
	 */
	static void resetInput()
	{
	liveKeys = 0;
	  keysPressed = 0;
	  keysReleased = 0;
	  doublePressedKeys = 0;
	  firstPressKeys = 0;
	  doublePressTimer = 0;
	  keysDown = 0;

	for(int index = 0; index < 6; index++)
	{
	keyQueue[index] = 0;
	keyQueueTimes[index] = 0L;
	}

	keyQueueHead = 0;
	keyQueueTail = 0;
	}

	static void resetKeyState()
	{
	liveKeys = 0;
	keysPressed = 0;
	keysReleased = 0;
	doublePressedKeys = 0;
	firstPressKeys = 0;
	doublePressTimer = 0;
	keysDown = 0;
	}

	// ring buffer of six entries; false when full
	private static boolean enqueueKeys(int value)
	{
	// The ring is full when the tail would reach the head; the key state is then dropped.
	if((keyQueueTail + 1) % 6 == keyQueueHead)
	return false;
	keyQueue[keyQueueTail] = value;
	keyQueueTail = (byte)((keyQueueTail + 1) % 6);
	return true;
	}

	static boolean isKeyDown(int flag)
	{
	// Only on the replay screen do flags 1, 4, 16 and 64 also match the direction flags.
	if(screenState == 2 && currentScreen == 50)
	{
	if((flag & 1) != 0)
	flag |= 0x4000;
	if((flag & 4) != 0)
	flag |= 0x8000;
	if((flag & 0x10) != 0)
	flag |= 0x10000;
	if((flag & 0x40) != 0)
	flag |= 0x20000;
	}
	if((liveKeys & flag) != 0)
	return true;
	return false;
	}

	static boolean isAnyKeyPressed()
	{
	if(keysPressed != 0)
	return true;
	return false;
	}

	static boolean isKeyDoublePressed(int keyMask)
	{
	if((doublePressedKeys & keyMask) != 0)
	return true;
	return false;
	}

    /**
     * Projects a fixed-point world point (x along the pitch, goal lines at +-0x21000; y across it,
     * touchlines at +-0x15000; z height) to map pixels in projectedX/projectedY. The pitch is the
     * parallelogram drawMap outlines: centre (1175,407), x runs along (3,-1) and y along (3,1), so
     * x=0x21000 gives +672,-224 and y=0x15000 gives +408,+136.
     */
    static void project(int x, int y, int z) {
        projectedX = 1175 + (x * 14 / 11 + y * 17 / 14 >> 8);
        projectedY = 407 + (y * 17 / 42 - x * 14 / 33 - z >> 8);
    }

    /** The tutorial's hint boxes, texts 365..389. */
    static final int TUTORIAL_HINTS = 25;

    /**
     * Called once a hint box is dismissed. The match clock was not run while the hint was up, so
     * its reference time moves to now and the hint time is never counted.
     */
    static void resumeAfterHint() {
        matchClockLastTime = System.currentTimeMillis();
    }

    /**
     * Ends the match HUD pass: the overlays and indicator actors drawn after it expect the
     * full-screen clip.
     */
    static void resetClip() {
        canvasGraphics.setClip(0, 0, 176, 220);
    }

    /**
     * The game starts on the loading screen.
     */
    public GameCanvas() {
        setScreenState(1);
    }

    /**
     * The frame loop. All game logic runs in paint, so each tick only asks for a repaint, waits for
     * it, then sleeps for the rest of the 70 ms frame. While the canvas is hidden it only idles.
     */
    public void run() {
        isRunning = true;
        while (isRunning) {
            frameStartTime = System.currentTimeMillis();
            if (!canvasHidden) {
                repaint();
                serviceRepaints();
                tickCount++;
            }
            lastTickTime = System.currentTimeMillis();
            // The frame fills 70 ms: a 30 ms frame sleeps 40 ms, and a frame over 70 ms still
            // sleeps 1 ms.
            long rest = 70 - (lastTickTime - frameStartTime);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Switches paint to another screen. Its steps count again from 0, and the new screen is drawn in
     * full on its first frame.
     */
    static void setScreenState(int state) {
        screenState = state;
        stateTimer = 0;
        needsRedraw = true;
    }

    /**
     * Hands the held key mask to paint: it becomes the live state and is queued so that a press and
     * release between two frames is still seen.
     */
    static void updateKeys(int keys) {
        liveKeys = keys;
        enqueueKeys(keys);
    }

    /**
     * Main menu input. Up and down move over the entries that are shown (3 only with a saved game,
     * 4 only with the bonus data) and keep the five-row window over the choice; confirm opens the
     * chosen entry.
     */
    static void handleMainMenuInput() {
        // 17 is the up (1) and down (16) flags.
        if (isKeyPressed(17)) {
            // The move repeats past entry 3 without a save and past entry 4 without bonus data.
            do {
                dialogChoice = GameHelper.moveSelection(1, 16, dialogChoice, menuTextIds.length, true);
            } while (!hasSave && dialogChoice == 3 || !hasLockInfo && dialogChoice == 4);
            // All six entries need the window to scroll by one to show the last.
            if (hasSave && hasLockInfo) {
                if (dialogChoice == 5) {
                    menuScrollOffset = 1;
                } else if (dialogChoice == 0) {
                    menuScrollOffset = 0;
                }
            }
        } else if (isKeyPressed(8448)) {
            backgroundDirty = true;
            skipDraw = true;
            // The chosen entry's text id picks the target.
            switch (menuTextIds[dialogChoice]) {
                case 28:
                    // A match between the first team and a random opponent, both already chosen.
                    isQuickMatch = true;
                    GameRenderer2.setScreen(103);
                    break;
                case 43:
                    GameRenderer2.setScreen(137);
                    break;
                case 35:
                    GameRenderer2.setScreen(120);
                    break;
                case 36:
                    GameRenderer2.setScreen(132);
                    break;
                case 45:
                    GameRenderer2.setScreen(133);
                    break;
                case 39:
                    // Quitting stops the run loop and the sound, saves, and ends the application.
                    exitConfirmed = true;
                    isRunning = false;
                    GameUtil.stopSound();
                    GameUtil.accessRecordStore(true);
                    GloftRF12.instance.destroyApp(true);
                    break;
                default:
                    skipDraw = false;
                    break;
            }
        }
    }

    /**
     * Team choice on screen 103. The cursor moves over the flag board (four rows, the columns from
     * firstBoardColumn to boardLastColumn); confirm takes the team under it for the side in chosenTeamCount, and once
     * every side has a team the kits follow. Back steps to the previous side, then to the previous
     * screen. A match chosen from the main menu already has both teams, so confirm loads it at once.
     */
    static void handleTeamSelectInput() {
        // A friendly picks two sides, and a competition one.
        int sides = competitionType == 0 ? 2 : 1;
        if (groupDrawShown) {
            // The draw of a competition: 4/6 show the other groups (up/down scroll a league's
            // halves); OK keeps it and opens the table, back picks the team again.
            int groupSize = competitionId <= 2 ? 4 : competitionSize >> 1;
            // Left and right (64, 4) move between groups, and up and down move the first visible
            // row. Four-team groups leave only row position 0.
            dialogChoice = GameHelper.moveSelection(64, 4, dialogChoice, competitionSize / groupSize, true);
            firstVisibleRow = GameHelper.moveSelection(1, 16, firstVisibleRow, groupSize - 3, true);
            if (isKeyPressed(8448)) {
                groupDrawShown = false;
                backgroundDirty = true;
                skipDraw = true;
                GameRenderer2.setScreen(114);
            } else if (isKeyPressed(4096)) {
                groupDrawShown = false;
                chosenTeamCount = dealtTeamCount = 0;
                GameHelper.clearCompetitionTeams();
                needsRedraw = true;
            }
            return;
        }
        if (isKeyPressed(17)) {
            boardRow = GameHelper.moveSelection(1, 16, boardRow, 4, true);
        } else if (isKeyPressed(68)) {
            boardColumn = firstBoardColumn + GameHelper.moveSelection(64, 4, boardColumn - firstBoardColumn, boardLastColumn - firstBoardColumn + 1, true);
        } else if (isKeyPressed(8448)) {
            byte team = flagBoard[boardRow][boardColumn];
            // Empty or locked cells are ignored, as is a quick match, whose teams are already set.
            if (!isQuickMatch && chosenTeamCount < sides && team != -1 && !GameHelper.isTeamLocked(team)) {
                chosenTeams[chosenTeamCount] = team;
                GameRenderer2.loadTeamRecord(chosenTeamCount, team, chosenTeamCount);
                chosenTeamCount++;
                needsRedraw = true;
            }
            if (isQuickMatch) {
                // The quick match loads at once.
                skipDraw = true;
                setScreenState(6);
            } else if (chosenTeamCount == sides && competitionType == 5) {
                // The online league: the season's opponents are drawn, then the player registers.
                pickLeagueOpponents();
                backgroundDirty = true;
                skipDraw = true;
                GameRenderer2.setScreen(400);
            } else if (chosenTeamCount == sides && competitionType != 0) {
                // The other teams are dealt at random; the chosen one takes the slot the deal
                // drew for it (userTeamIndex) unless the deal already holds it.
                dealCompetitionTeams(false, competitionSize);
                // After the deal, the user's slot is the one holding the chosen team, if any.
                for (int i = 0; i < competitionSize; i++) {
                    if (slotTeams[i] == team) {
                        userTeamIndex = i;
                    }
                }
                GameHelper.placeTeamInSlot(team, (byte)userTeamIndex);
                GameUtil.loadCompetitionTeamNames();
                chosenTeams[0] = userTeamIndex;
                groupDrawShown = true;
                int groupSize = competitionId <= 2 ? 4 : competitionSize >> 1;
                // The draw opens on the user's group and row.
                dialogChoice = userTeamIndex / groupSize;
                focusColumn = userTeamIndex % groupSize;
                needsRedraw = true;
            } else if (chosenTeamCount == sides) {
                backgroundDirty = true;
                skipDraw = true;
                GameRenderer2.setScreen(104);
            }
        } else if (isKeyPressed(4096)) {
            // Back first undoes the last side chosen, then leaves the screen.
            if (chosenTeamCount > 0 && !isQuickMatch) {
                chosenTeamCount--;
                needsRedraw = true;
            } else {
                backgroundDirty = true;
                skipDraw = true;
                GameRenderer2.setScreen(isQuickMatch ? 101 : competitionType == 0 ? 137 : previousScreen);
            }
        }
    }

    /** The message of the last failed registration check, shown under the form. */
    static String nameError = "";

    /**
     * Draws the league registration form of screen 400 (and 401): nick, password and its repeat
     * under their labels, the one being typed marked, and the last check's message.
     */
    static void drawRegistrationForm() {
        GameHelper.drawBackground(true, false);
        GameUtil.drawMenuBackground();
        for (int i = 0; i < 3; i++) {
            drawTextLine(canvasGraphics, ResourceReader.loadString(429 + i), 88, 32 + i * 45, 1, 1, 1);
            // The field being typed gets a white panel, and the others colour 15394538.
            Painter.drawPanel(8, 45 + i * 45, 160, 24, i == activeField ? 16777215 : 15394538, true);
            drawTextLine(canvasGraphics, formFields[i] == null ? "" : formFields[i].toString(), 88, 52 + i * 45, 1, 1, 1);
        }
        // Shows the last check's message under the fields.
        drawTextLine(canvasGraphics, nameError, 88, 178, 1, 1, 1);
        GameHelper.drawButtons(42, true, true);
        needsRedraw = false;
    }
}
