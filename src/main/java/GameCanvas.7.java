import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public static int difficulty3 = 2;
    private boolean resumePending = false;
    private int resumeScreen;

    public static boolean paused = false;
    public static boolean gameOver = false;
    public static int counter = 15;
    public static int offsetX = -4;
    public static int offsetY = 3;
    public static int dirX = 0;
    public static int dirY = 1;
    public static int dirNone = -1;
    public static int footerOffset = 4;
    public static int lastKey2 = -1;
    public static int difficulty;
    public static boolean gameStarted;
    public static boolean loadOk;
    public static boolean canMove;
    public static int dialogChoice;
    public static int inputTicks;
    public static int bidLevel;
    public static int clockOffset;
    public static int bonusTimer;
    public static String keyHelpText;
    public static String gameCode;
    public static int checkValue;
    private static int keyIndex;
    private static int bossPhase;
    private static int bossTimer;

    public static Graphics g;

    public static final int[] slotOffsets;

    public static int gameMode;
    public static int menuIndex = 0;
    public static int defaultStep = 30;

    static byte[][] frameData;
    static int[][] pageIndex;

    public static int clockHour;

    public static short[][] cellValues;

    public static int[] blockTable;
    public static int extraRows;
    public static byte[] boardData;
    public static boolean fileDirty;
    public static int[] audioTimes;
    public static long audioPosition;
    public static int audioVolume;
    public static int audioMode;

    public static byte[][] audioBlocks;
    public static byte[] audioTail;
    public static int[] audioOffsets;
    public static byte[][] animFrames;
    public static byte[] audioMask;

    public static int frameA;
    public static int currentValue;
    public static int dealtCard;
    public static byte[] keyBuffer;
    public static int keyRepeat2;

    public static int boardSideLength;
    public static int difficultyLevel2;

    public static int cheatLevel;
    public static boolean recordOpen;

    static RecordStore recordStore;
    public static byte[] recordBuffer;
    public static boolean hasHighScore;
    public static boolean finished;
    public static byte[][] pairTable;
    public static byte[] order;

    public static int recordIdA;

    private static int cheatIndexOne;
    private static boolean cheatOneDone;
    private static int[] cheatOneKeys;
    private static int cheatTwoStep;
    private static boolean cheatTwoDone;

    private static boolean saveBusy;

    public static boolean saveRetry;

    private static String baseUrl;
    public static long keyTime;
    public static StringBuffer[] keyBuffers;
    public static int activeNameIndex;

    static boolean keyHeld;
    private static int charCycleIndex;
    private static String keyLabel;
    private static short keyCode2;
    private static char[] alphabetChars;
    private static char[] charBuffer2;
    private static String[] charEncoding;
    private static short[] charCodes;
    private static char[][] charGrid;
    public static boolean charReady;

    /**
     * Saves or loads one 920-byte record in the store named by key. Loading does nothing on an
     * empty store. Any exception is printed and the call returns.
     */
    public static void persistState(boolean isSave, String key) {
        try {
            recordBuffer = new byte[920];
            recordStore = RecordStore.openRecordStore(key, true);
            if (isSave) {
                // In RMS the first addRecord on an empty store gets id 1, so later saves overwrite
                // that same record with setRecord.
                if (recordStore.getNumRecords() > 0) {
                    fillRecordBuffer();
                    recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
                } else {
                    fillRecordBuffer();
                    recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                }
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, recordBuffer, 0);
                frameA = recordBuffer[0];
                // 16-bit fields are little-endian: bytes 0x34 then 0x12 give 0x1234. The short
                // casts sign-extend, so stored values from 0x8000 up read back negative.
                currentValue = (short) (recordBuffer[1] & 255);
                currentValue |= (short) ((recordBuffer[2] << 8) & 65280);
                dealtCard = (short) (recordBuffer[3] & 255);
                dealtCard |= (short) ((recordBuffer[4] << 8) & 65280);
                audioOffsets[0] = recordBuffer[5];
                audioOffsets[1] = recordBuffer[6];
                extraRows = recordBuffer[7];
                bidLevel = recordBuffer[8];
                audioMode = recordBuffer[9];
                bonusTimer = (short) (recordBuffer[10] & 255);
                bonusTimer |= (short) ((recordBuffer[11] << 8) & 65280);
                keyCode2 = (short) (recordBuffer[12] & 255);
                keyCode2 |= (short) ((recordBuffer[13] << 8) & 65280);
                // Layout: 14-37 and 38-61 hold the two rows of 12 cell values, 62-661 the board,
                // 662-683 11 unit states per side, 684 the animation frames, 716-795 the 40 mask
                // entries, 796-875 the tail, 876-895 two 10-byte strings and 896-897 checkValue.
                for (int j = 0; j < 12; ++j) {
                    cellValues[0][j] = (short) (recordBuffer[14 + (j << 1)] & 255);
                    cellValues[0][j] |= (short) ((recordBuffer[14 + (j << 1) + 1] << 8) & 65280);
                }
                for (int j = 0; j < 12; ++j) {
                    cellValues[1][j] = (short) (recordBuffer[38 + (j << 1)] & 255);
                    cellValues[1][j] |= (short) ((recordBuffer[38 + (j << 1) + 1] << 8) & 65280);
                }
                System.arraycopy(recordBuffer, 62, boardData, 0, 600);
                for (int j = 0; j < 11; ++j) {
                    GameState.sides[0].units[j].state = recordBuffer[j + 662];
                    GameState.sides[1].units[j].state = recordBuffer[j + 673];
                }
                for (int j = 0; j < 2; ++j) {
                    System.arraycopy(recordBuffer, 684, animFrames[j], 0, 16);
                }
                for (int j = 0; j < 40; ++j) {
                    audioMask[j] = (byte) recordBuffer[716 + (j << 1)];
                    audioMask[j] |= (byte) ((recordBuffer[716 + (j << 1) + 1] << 8) & 65280);
                }
                System.arraycopy(recordBuffer, 796, audioTail, 0, 80);
                StringBuffer strBuffer = new StringBuffer("");
                for (int j = 0; j < 10; ++j) {
                    // Zero bytes are padding and are skipped, so a text of up to 10 single-byte
                    // characters reads back at its own length.
                    if (recordBuffer[j + 876] != 0) {
                        strBuffer.append((char) recordBuffer[j + 876]);
                    }
                }
                keyHelpText = strBuffer.toString();
                strBuffer = new StringBuffer("");
                for (int j = 0; j < 10; ++j) {
                    if (recordBuffer[j + 886] != 0) {
                        strBuffer.append((char) recordBuffer[j + 886]);
                    }
                }
                gameCode = strBuffer.toString();
                checkValue = (short) (recordBuffer[896] & 255);
                checkValue |= (short) ((recordBuffer[897] << 8) & 65280);
                // blockTable[0] gets the last index whose mask entry equals currentValue; with no
                // match it keeps its previous value.
                for (int j = 0; j < 40; ++j) {
                    if (audioMask[j] != currentValue) {
                        continue;
                    }
                    blockTable[0] = j;
                }
                // Set only when a record was actually loaded.
                hasHighScore = true;
                if (difficultyLevel2 == 8) {
                    finished = true;
                }
            }
            recordStore.closeRecordStore();
            recordBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Round-robin schedule: pairTable[i][j] holds the round in which i meets j.
    public static void initPairingTable() {
        byte pairValue = 0;
        int center = boardSideLength >> 1;

        // Only the upper triangle (j > i) is filled. Since rounds start at 1, a 0 on or below the
        // diagonal means no match.
        for (int i = 0; i < center; i++) {
            for (int j = 0; j < center; j++) {
                pairTable[i][j] = 0;
            }
        }
        for (byte i = 1; i < center; i++) {
            pairTable[0][i] = i;
        }

        // Each later pair starts one round after the pair above it and skips rounds team i already
        // has in column i, wrapping into 1..center-1. With center 4 this gives round 1: 0-1, 2-3;
        // round 2: 0-2, 1-3; round 3: 0-3, 1-2.
        for (byte i = 1; i < center - 1; i++) {
            for (int j = i + 1; j < center; j++) {
                pairValue = (byte) (pairTable[i - 1][j] + 1);
                boolean foundUnique = false;
                while (!foundUnique) {
                    if (pairValue > center - 1) {
                        pairValue -= center - 1;
                    }
                    boolean isDuplicate = false;
                    for (int k = 0; k < i; k++) {
                        if (pairTable[k][i] == pairValue) {
                            isDuplicate = true;
                            ++pairValue;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        foundUnique = true;
                    }
                }
                pairTable[i][j] = pairValue;
            }
        }
    }

    public static void assignCells() {
        int quadrantIdx = 0;
        // Each pair takes four slots but only the first two are written, so the other two stay -1.
        // With center/2 pairs per group and two groups, the 4 slots per pair fill exactly
        // boardSideLength << 1 entries.
        for (int i = 0; i < boardSideLength << 1; ++i) {
            keyBuffer[i] = -1;
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < boardSideLength >> 1; ++j) {
                for (int k = 0; k < boardSideLength >> 1; ++k) {
                    // Rounds in pairTable count from 1, so this picks the pairs for round frameA +
                    // 1, whereas computeScores plays round frameA.
                    if (pairTable[j][k] != frameA + 1) {
                        continue;
                    }
                    keyBuffer[quadrantIdx * 4] = (byte) (i == 0 ? j : j + 16);
                    keyBuffer[quadrantIdx * 4 + 1] = (byte) (i == 0 ? k : k + 16);
                    // When the team in blockTable[0] is in this pair, the other team becomes
                    // blockTable[1] and recordOpen tells whether it was listed first. If it is in
                    // no pair, both keep their previous values.
                    if (keyBuffer[quadrantIdx << 2] == blockTable[0]) {
                        blockTable[1] = keyBuffer[(quadrantIdx << 2) + 1];
                        recordOpen = true;
                    } else if (keyBuffer[(quadrantIdx << 2) + 1] == blockTable[0]) {
                        blockTable[1] = keyBuffer[quadrantIdx << 2];
                        recordOpen = false;
                    }
                    ++quadrantIdx;
                }
            }
        }
        GameRenderer2.loadRecord(1, audioMask[blockTable[1]], 0);
    }

    public static void computeScores() {
        keyRepeat2 = 0;
        for (int i = 0; i < 2; ++i) {
            int team = i == 0 ? 0 : 16;
            for (int j = 0; j < boardSideLength >> 1; ++j) {
                for (int k = 0; k < boardSideLength >> 1; ++k) {
                    if (pairTable[j][k] != frameA) {
                        continue;
                    }
                    // Only results 1 to 3 keep both increments in columns 2 to 4. Result 3 adds to
                    // j's column 2 and k's column 4 and gives j 3 points in column 1. Result 2
                    // adds to column 3 of both and gives each 1 point. Any other result gives k 3
                    // points.
                    byte result = GameHelper.resolveEncounter(j + team, k + team);
                    ++audioBlocks[j + team][5 - result];
                    ++audioBlocks[k + team][result + 1];
                    if (result == 3) {
                        audioBlocks[j + team][1] = (byte) (audioBlocks[j + team][1] + 3);
                        continue;
                    }
                    if (result == 2) {
                        audioBlocks[j + team][1] = (byte) (audioBlocks[j + team][1] + 1);
                        audioBlocks[k + team][1] = (byte) (audioBlocks[k + team][1] + 1);
                        continue;
                    }
                    audioBlocks[k + team][1] = (byte) (audioBlocks[k + team][1] + 3);
                }
            }
        }
    }

    public static void sortScores() {
        byte pointsA;
        int std = boardSideLength >> 1;
        byte[] combat = new byte[boardSideLength];
        short[] mobility = new short[boardSideLength];
        for (int i = 0; i < boardSideLength; ++i) {
            order[i] = (byte) i;
            combat[i] = audioBlocks[i][1];
            mobility[i] = readShort(audioBlocks[i], 5);
        }
        // Each group is sorted on its own: the first at 0..std-1, the second from 16. With the
        // second group fixed at 16 the arrays are covered end to end only when boardSideLength is
        // 32; a smaller value runs past their end.
        for (int i = 0; i < 2; ++i) {
            int min = i == 0 ? 0 : 16;
            int max = std + (i == 0 ? 0 : 16);
            for (int j = min; j < max; ++j) {
                for (int k = j + 1; k < max; ++k) {
                    // j stays ahead with more points, or with equal points and at least the same
                    // column-5 value. Otherwise all three arrays are swapped together so order
                    // follows the rows. Full ties keep their current order.
                    if (combat[j] >= combat[k] && (combat[j] != combat[k] || mobility[j] >= mobility[k])) {
                        continue;
                    }
                    pointsA = combat[j];
                    combat[j] = combat[k];
                    combat[k] = (byte) pointsA;
                    pointsA = order[j];
                    order[j] = order[k];
                    order[k] = (byte) pointsA;
                    short pointsB = mobility[j];
                    mobility[j] = mobility[k];
                    mobility[k] = (short) pointsB;
                }
            }
        }
        // recordIdA becomes the table position of the team in blockTable[0]; it is left unchanged
        // when that team is absent.
        for (int i = 0; i < boardSideLength; ++i) {
            if (order[i] != blockTable[0]) {
                continue;
            }
            recordIdA = i;
        }
    }

    /**
     * Steps through cheatOneKeys while the expected key is held and restarts on any other key or
     * on the first input tick.
     */
    private static void handleCheatOne() {
        if (!cheatOneDone) {
            if (inputTicks == 1) {
                cheatIndexOne = 0;
            }
            if (isKeyHeld(cheatOneKeys[cheatIndexOne])) {
                ++cheatIndexOne;
            } else if (isAnyKeyHeld()) {
                cheatIndexOne = 0;
            }
            // Once done, the block above is skipped, so cheatIndexOne never indexes past the
            // array.
            if (cheatIndexOne == cheatOneKeys.length) {
                cheatOneDone = true;
            }
        }
        if (cheatOneDone) {
            g.setClip(0, 0, 176, 220);
            g.setColor(16711680);
            g.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }

    /**
     * Same scheme with the fixed masks 1024, 128, 2, 1024; completing it also sets cheatLevel to
     * 0.
     */
    private static void handleCheatTwo() {
        if (!cheatTwoDone) {
            if (inputTicks == 1) {
                cheatTwoStep = 0;
            }
            if (cheatTwoStep == 0 && isKeyHeld(1024)
                    || cheatTwoStep == 1 && isKeyHeld(128)
                    || cheatTwoStep == 2 && isKeyHeld(2)
                    || cheatTwoStep == 3 && isKeyHeld(1024)) {
                ++cheatTwoStep;
            } else if (isAnyKeyHeld()) {
                cheatTwoStep = 0;
            }
            if (cheatTwoStep == 4) {
                cheatTwoDone = true;
                cheatLevel = 0;
            }
        }
        if (cheatTwoDone) {
            g.setClip(0, 0, 176, 220);
            g.setColor(16777215);
            g.drawString(ResourceReader.loadString(444), 0, 180, 0);
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen, for example on an incoming call. It
     * settles pending dialogs, may switch to the pause screen and stops sound, remembering a track
     * still playing.
     */
    protected final void hideNotify() {
        if (gameMode == 1) {
            dialogChoice = 1;
        }
        if (gameMode == 2 && (difficulty == 124 || difficulty == 139 || difficulty == 53)
                && dialogChoice == 0) {
            dialogChoice = 1;
        }
        if (gameMode == 9) {
            dialogChoice = 0;
        }
        resetInput();
        canMove = true;
        saveBusy = true;
        // Clearing clockHour drops a key press made just before hiding.
        clockHour = 0;
        saveRetry = GameState.phase == 1 || gameMode == 2 && difficulty == 50;
        // Modes that pause on hide do so only when saveRetry is false.
        if ((gameMode == 4 || gameMode == 2 && difficulty == 50) && !saveRetry) {
            setGameState(2);
            GameRenderer2.setScreen(3);
            paused = true;
        }
        if (gameMode != 1) {
            GameUtil.accessRecordStore(false);
            GameUtil.accessRecordStore(true);
        }
        try {
            if (audioVolume == 8 || audioVolume == 2 || audioVolume == 7 || audioVolume == 7) {
                // A track is marked for resuming only if its length in audioTimes had not yet
                // elapsed; resumeScreen is kept either way.
                if (System.currentTimeMillis()
                        - audioPosition < (long) audioTimes[audioVolume]) {
                    resumePending = true;
                }
                resumeScreen = audioVolume;
            }
            // Exceptions while stopping sound are swallowed so hiding never throws.
            GameUtil.stopSound();
        } catch (Exception exception) {
        }

        System.gc();

    }

    protected final void showNotify() {
        bidLevel = bossPhase;
        audioMode = bossTimer;
        saveBusy = false;
        gameOver = true;
        if ((gameMode == 5 || gameMode == 10) && !gameStarted) {
            loadOk = true;
        }
        resetInput();

        System.gc();

        // The remembered track is replayed at most once, because resumePending is cleared whether
        // or not this mode allows playback.
        if (fileDirty && resumePending) {
            if (gameMode == 4 || difficulty == 50 || resumeScreen == 8 && gameMode != 6) {
                GameUtil.playSound(resumeScreen);
            }
            resumePending = false;
        }
    }

    /**
     * Returns the first failed rule as a message ending with the required length, or an empty
     * string when all pass. Name 0 needs 4 characters; names 1 and 2 need 6 and must be equal.
     */
    public static String validateNames() {
        if (keyBuffers[0].length() < 4) {
            return ResourceReader.loadString(429) + " " + ResourceReader.loadString(433) + 4;
        }
        if (keyBuffers[1].length() < 6) {
            return ResourceReader.loadString(430) + " " + ResourceReader.loadString(433) + 6;
        }
        if (keyBuffers[2].length() < 6) {
            return ResourceReader.loadString(431) + " " + ResourceReader.loadString(433) + 6;
        }
        if (!keyBuffers[1].toString().equals(keyBuffers[2].toString())) {
            return ResourceReader.loadString(434);
        }
        return "";
    }

    // Multi-tap text entry: pressing the same key again within 1.2 s cycles the last character.
    public static void handleKeyInput() {
        int pressed;
        int n;
        // clockHour holds the pressed key mask. The limit is 10 characters; a full buffer still
        // passes this check so its last character can be cycled.
        if ((pressed = clockHour) != 0 && keyBuffers[activeNameIndex].length() <= 10) {
            switch (pressed) {
                case 64: {
                    clockOffset = 4;
                    break;
                }
                case 128: {
                    clockOffset = 1;
                    break;
                }
                case 2: {
                    clockOffset = 3;
                    break;
                }
                case 4: {
                    clockOffset = 6;
                    break;
                }
                case 8: {
                    clockOffset = 9;
                    break;
                }
                case 1: {
                    clockOffset = 2;
                    break;
                }
                case 256: {
                    clockOffset = 5;
                    break;
                }
                case 16: {
                    clockOffset = 8;
                    break;
                }
                case 1024: {
                    clockOffset = 0;
                    break;
                }
                case 32: {
                    clockOffset = 7;
                    break;
                }
                // Non-digit keys map to -2; they neither refresh keyTime nor edit the text.
                default: {
                    clockOffset = -2;
                }
            }
            n = clockOffset;
            long l = System.currentTimeMillis() - keyTime;
            if (n != -2) {
                keyTime = System.currentTimeMillis();
            }
            if (n >= 0 && n <= 9 && !keyHeld) {
                if (pressed != keyIndex) {
                    if (keyBuffers[activeNameIndex].length() < 10) {
                        charCycleIndex = 0;
                        keyBuffers[activeNameIndex].append(charGrid[n][0]);
                    } else {
                        // Starting a new character on a full buffer sets keyHeld, which blocks
                        // further entry here until it is cleared.
                        keyHeld = true;
                    }
                } else if (pressed == keyIndex && l > 200) {
                    if (l < 1200) {
                        charCycleIndex = ++charCycleIndex % charGrid[n].length;
                        int n2 = keyBuffers[activeNameIndex].length();
                        keyBuffers[activeNameIndex]
                                .setCharAt(n2 == 0 ? 0 : n2 - 1, charGrid[n][charCycleIndex]);
                    } else if (keyBuffers[activeNameIndex].length() == 10) {
                        keyHeld = true;
                    } else {
                        charCycleIndex = 0;
                        keyBuffers[activeNameIndex].append(charGrid[n][0]);
                    }
                }
                else {
                    // A repeat within 200 ms is not taken: keyTime returns to the previous press
                    // time and the key stays queued in clockHour.
                    keyTime -= l;
                    clockHour = keyIndex;
                }
                keyIndex = pressed;
                return;
            }
            // After a non-digit key, or while keyHeld is set, the next digit counts as a new key.
            keyIndex = -1;
        }
    }

    /**
     * Maps A-Z to alphabetChars 0-25, a-z to 26-51 and 0-9 to 52-61. Any other character, such as
     * '/', maps to the last entry. E.g. 'b' becomes alphabetChars[27].
     */
    private static String encodeText(String string) {
        String result = "";
        for (int i = 0; i < string.length(); ++i) {
            char c2 = string.charAt(i);
            result = new StringBuffer().append(result)
                    .append(c2 >= 'A' && c2 <= 'Z' ? alphabetChars[c2 - 65]
                            : (c2 >= 'a' && c2 <= 'z' ? alphabetChars[c2 - 97 + 26]
                            : (c2 >= '0' && c2 <= '9' ? alphabetChars[c2 - 48 + 52] : alphabetChars[alphabetChars.length - 1])))
                    .toString();
        }
        return result;
    }

    /**
     * charEncoding is indexed by character code and must already hold the 3-digit strings built in
     * sendRequest.
     */
    private static String encodeChars(String s) {
        String result = "";
        for (int i = 0; i < s.length(); ++i) {
            result = new StringBuffer().append(result).append(charEncoding[s.charAt(i)]).toString();
        }
        return result;
    }

    /**
     * Reads the text as 3-digit indexes into charBuffer2. Characters beyond a multiple of 3 are
     * dropped, and a non-numeric group throws NumberFormatException. E.g. "027005" gives
     * charBuffer2[27] then charBuffer2[5].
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
            result = new StringBuffer().append(result).append(charBuffer2[Integer.parseInt(parts[i])])
                    .toString();
        }
        return escapeUrl(result);
    }

    /**
     * Percent-encodes the listed characters and copies all others unchanged.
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
                    sb.append("%73");
                    break;
                default:
                    sb.append(msg.charAt(i));
            }
        }
        return sb.toString();
    }

    // Builds the league path from the saved profile, runs it through the three
    // encoding passes, stores the full address and saves the profile.
    private static void sendRequest() {
        String s = keyHelpText;
        String s2 = s + "/p/";
        String s3 = s2 + gameCode;
        String s4 = s3 + "/id/";
        String s5 = s4 + checkValue;
        String s6 = s5 + "/s/";
        // Sends bonusTimer * 2.5 rounded down, e.g. 7 * 10 >> 2 = 17.
        String s7 = s6 + (bonusTimer * 10 >> 2);
        String s8 = s7 + "/t/";
        // currentValue must be at least 52 to index charCodes.
        s7 = s8 + charCodes[currentValue - 52];
        String s9 = s7 + "/i/";
        String s10 = s9 + keyCode2;
        String s11 = s10 + "/l/en";
        String s12 = s11 + "/w/176";
        String s13 = s12 + "/h/220";
        // Bumped after being embedded, so the next request carries the next number.
        keyCode2 = (short) (keyCode2 + 1);
        String s14 = s13;
        // Maps each alphabetChars character to its index padded to 3 digits (5 becomes "005", 42
        // "042"). This lets buildCodeFromTokens split in threes, so alphabetChars must stay under
        // 1000 entries. A character listed twice keeps its last index.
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
            charEncoding[alphabetChars[i]] = new StringBuffer().append(padding)
                    .append(i).toString();
        }
        // Three passes: characters to alphabetChars entries, those to 3-digit indexes, and the
        // indexes to charBuffer2 characters, followed by percent-encoding.
        String s15 = encodeText(s14);
        s15 = encodeChars(s15);
        s15 = buildCodeFromTokens(s15);
        keyLabel = new StringBuffer().append(baseUrl).append(s15).toString();
        persistState(true, new StringBuffer().append("cl_sav").append(difficultyLevel2)
                .toString());
        GameRenderer2.setScreen(141);
    }

    public static void readAppUrl() {
        String uri;
        try {
            uri = ((MIDlet) GloftRF12.instance)
                    .getAppProperty("GAME-RFLEAGUE").trim();
        } catch (Exception exception) {
            uri = "http://league.example/p/";
        }
        if (uri.startsWith("http://")) {
            baseUrl = uri;
            charReady = true;
        } else {
            charReady = false;
        }
    }
}
