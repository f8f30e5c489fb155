import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ResourceReader
{
    // Decodes strings on demand; a ring of 20 slots limits how many stay cached.
    public static String loadString(int stringId) {
        try {
            // Offsets in stringOffsets bracket each string in stringBytes, so stringId + 1 must also
            // index it. Claiming a ring slot first evicts the string cached there, with -1 marking
            // an empty slot. Any exception, such as a bad index, yields null.
            if (GameCanvas.messages[stringId] == null) {
                GameCanvas.stringCacheSlot = ++GameCanvas.stringCacheSlot % 20;
                if (GameCanvas.stringCacheIds[GameCanvas.stringCacheSlot] != -1) {
                    GameCanvas.messages[GameCanvas.stringCacheIds[GameCanvas.stringCacheSlot]] = null;
                }
                GameCanvas.stringCacheIds[GameCanvas.stringCacheSlot] = (short)stringId;
                final int byteLength = GameCanvas.stringOffsets[stringId + 1] - GameCanvas.stringOffsets[stringId];
                GameCanvas.messages[stringId] = GameCanvas.decodeUtf8(GameCanvas.stringBytes, (int)GameCanvas.stringOffsets[stringId], byteLength);
            }
            return GameCanvas.messages[stringId];
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Draws one banner frame, and bannerTimer advances on every call. Lines sweep in from opposite
     * edges 100 px per frame through frame 22; after that one line slides right 88 px per frame.
     */
    public static void drawBanner(final int textId) {
        final String text = loadString(textId);
        GameCanvas.canvasGraphics.setClip(0, 64, 176, 34);
        if (GameCanvas.bannerTimer < 23) {
            GameCanvas.canvasGraphics.setColor(0);
            GameCanvas.canvasGraphics.drawLine(0, 64 + GameCanvas.bannerInset, GameCanvas.bannerTimer * 100, 64 + GameCanvas.bannerInset);
            GameCanvas.canvasGraphics.drawLine(176 - GameCanvas.bannerTimer * 100, 95 - GameCanvas.bannerInset, 176, 95 - GameCanvas.bannerInset);
        }
        else {
            GameCanvas.canvasGraphics.setColor(161751);
            GameCanvas.canvasGraphics.drawLine(GameCanvas.bannerLineX, 64 + GameCanvas.bannerInset, 176, 64 + GameCanvas.bannerInset);
        }
        if (GameCanvas.bannerTimer > 1) {
            // Sound 5 plays once, on frame 2, and only at round state 0 in modes 3 to 8 when
            // matchPeriod is not 99.
            if (GameState.step == 0 && GameState.mode >= 3 && GameState.mode <= 8 && GameCanvas.matchPeriod != 99 && GameCanvas.bannerTimer == 2) {
                GameUtil.playSound(5);
            }
            GameCanvas.canvasGraphics.setColor(5329233);
            GameCanvas.canvasGraphics.fillRect(0, 65 + GameCanvas.bannerInset, 176, 30 - (GameCanvas.bannerInset << 1));
            GameCanvas.canvasGraphics.setClip(0, 42, 176, 220);
            if (GameCanvas.bannerTimer < 17) {
                GameCanvas.bannerIcon.drawGlyph(GameCanvas.canvasGraphics, 0, 128, 54, 0, 0, 0);
            }
            if (GameCanvas.bannerTimer < 18) {
                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, text, 65, 76, 0, 1, 0);
            }
            if (GameCanvas.bannerTimer > 17 && GameCanvas.bannerTimer < 23) {
                // Frames 18 to 22 each grow bannerInset by 3, taking 6 px off the fill height so the
                // band closes from both edges.
                GameCanvas.bannerInset += 3;
            }
            if (GameCanvas.bannerTimer > 22) {
                GameCanvas.bannerLineX += 88;
            }
        }
        ++GameCanvas.bannerTimer;
    }
    
    /**
     * Outside mode 1, bannerHeight drops to three quarters before drawing. It is then reset to
     * fontLineHeights[1]*3+3 for the next call, so with 5 stored it reads 18 and then draws at 13.
     * Connection state 2 skips the reset, so bannerHeight keeps decaying.
     */
    public static void drawScoreBanner() {
        if (GameState.mode != 1) {
            GameCanvas.bannerHeight = GameCanvas.bannerHeight * 3 / 4;
        }
        if (GameCanvas.connectState == 2) {
            return;
        }
        GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
        GameHelper.drawSlideBar(164, GameCanvas.bannerHeight, 50, 5150720);
        if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 45) {
            final int rowY = 165 + (GameCanvas.bannerHeight >> 1);
            GameCanvas.rowY = rowY;
            GameCanvas.rowY = rowY - ((GameState.mode == 1) ? 3 : 0);
            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameState.homeSide, 46, GameCanvas.rowY - 5, 0, true, true);
            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameState.awaySide, 117, GameCanvas.rowY - 5, 0, true, true);
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamCodes[GameState.homeSide], 39, GameCanvas.rowY, 0, 10, 0);
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamCodes[GameState.awaySide], 137, GameCanvas.rowY, 0, 8, 0);
            // In mode 1 each score shows for three turnTimer counts in six, except on the side
            // holding the bonus.
            if (GameState.mode != 1 || GameState.activeSide == GameState.homeSide || GameState.tick % 6 < 3) {
                // userAtHome swaps which player's score appears on the left.
                final GameState leftTeam = GameCanvas.userAtHome ? GameState.userTeam : GameState.opponentTeam;
                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "" + leftTeam.goals, 80, GameCanvas.rowY, 0, 10, 0);
            }
            if (GameState.mode != 1 || GameState.activeSide == GameState.awaySide || GameState.tick % 6 < 3) {
                final GameState rightTeam = GameCanvas.userAtHome ? GameState.opponentTeam : GameState.userTeam;
                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "" + rightTeam.goals, 97, GameCanvas.rowY, 0, 8, 0);
            }
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "-", 88, GameCanvas.rowY, 0, 9, 0);
            if (GameState.mode == 1) {
                GameCanvas.rowY += GameCanvas.fontLineHeights[1];
                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.lastGoalText, 88, GameCanvas.rowY, 1, 1, 0);
            }
        }
        GameCanvas.bannerHeight = GameCanvas.fontLineHeights[1] * 3 + 3;
    }
    
    /**
     * Reopening the name already open does nothing. The header is little-endian shorts: packEntryCount,
     * a part count, then the first id held by each part.
     */
    static void open(final String packName) throws IOException {
        if (GameCanvas.resourceName != null && packName.compareTo(GameCanvas.resourceName) == 0) {
            return;
        }
        if (GameCanvas.resourceStream != null) {
            close();
        }
        GameCanvas.resourceName = packName;
        GameCanvas.resourceStream = openResource(packName);
        GameCanvas.packEntryCount = (short)readShort();
        GameCanvas.packPartFirstIds = new short[GameCanvas.packPartCount = (short)readShort()];
        for (int i = 0; i < GameCanvas.packPartCount; ++i) {
            GameCanvas.packPartFirstIds[i] = (short)readShort();
        }
        GameCanvas.packPart = 0;
        GameCanvas.readChunkOffsets();
    }
    
    static void close() throws IOException {
        if (GameCanvas.resourceStream != null) {
            GameCanvas.resourceStream.close();
            GameCanvas.resourceStream = null;
        }
        // Positions count from zero again on the next opened stream.
        GameCanvas.resourcePosition = 0;
        System.gc();
    }
    
    static byte[] readChunk(final int chunkId) throws IOException {
        final int id = chunkId;
        int i;
        // Picks the last part whose first id is at or below n, so packPartFirstIds must ascend. Part 0 is
        // the base name, and part k is name + "." + k.
        for (i = GameCanvas.packPartCount - 1; i >= 0 && GameCanvas.packPartFirstIds[i] > id; --i) {}
        if (GameCanvas.packPart != i) {
            GameCanvas.packPart = i;
            close();
            if (GameCanvas.packPart == 0) {
                GameCanvas.resourceStream = openResource(GameCanvas.resourceName);
                // Part 0 begins with the header. It is read past here so resourcePosition matches
                // offsets counted from the file start.
                readShort();
                readShort();
                for (int j = 0; j < GameCanvas.packPartCount; ++j) {
                    readShort();
                }
            }
            else {
                GameCanvas.resourceStream = openResource(GameCanvas.resourceName + "." + GameCanvas.packPart);
            }
            GameCanvas.readChunkOffsets();
        }
        else if (GameCanvas.resourceStream == null) {
            if (GameCanvas.packPart == 0) {
                GameCanvas.resourceStream = openResource(GameCanvas.resourceName);
            }
            else {
                GameCanvas.resourceStream = openResource(GameCanvas.resourceName + "." + GameCanvas.packPart);
            }
        }
        // packOffsets holds offsets indexed relative to the part's first id. The length excludes one
        // leading byte that is read before the payload.
        final int localIndex = id - GameCanvas.packPartFirstIds[GameCanvas.packPart];
        final int offset = GameCanvas.packOffsets[localIndex];
        final int length = GameCanvas.packOffsets[localIndex + 1] - GameCanvas.packOffsets[localIndex] - 1;
        int skip = offset;
        // The stream only moves forward. A target behind the position means reopening and skipping
        // from zero; otherwise only the gap is skipped.
        if (GameCanvas.resourcePosition != skip) {
            if (GameCanvas.resourcePosition > skip) {
                close();
                if (GameCanvas.packPart == 0) {
                    GameCanvas.resourceStream = openResource(GameCanvas.resourceName);
                }
                else {
                    GameCanvas.resourceStream = openResource(GameCanvas.resourceName + "." + GameCanvas.packPart);
                }
            }
            else {
                skip -= GameCanvas.resourcePosition;
            }
            skipBytes(skip);
        }
        readByte();
        final int size = length;
        // A negative length returns null after the leading byte is already consumed.
        if (length < 0) {
            return null;
        }
        final byte[] data = new byte[size];
        readFully(data, 0, data.length);
        return data;
    }
    
    /**
     * Discards by reading through a shared 256-byte buffer, so resourcePosition counts the skipped
     * bytes.
     */
    private static void skipBytes(int n) throws IOException {
        if (n == 0) {
            return;
        }
        if (GameCanvas.skipBuffer == null) {
            GameCanvas.skipBuffer = new byte[256];
        }
        while (n > 256) {
            readFully(GameCanvas.skipBuffer, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readFully(GameCanvas.skipBuffer, 0, n);
        }
    }
    
    static int readByte() {
        try {
            final int read;
            // End of stream returns -1 without advancing resourcePosition. I/O errors escape
            // unchecked.
            if ((read = GameCanvas.resourceStream.read()) >= 0) {
                ++GameCanvas.resourcePosition;
            }
            return read;
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    private static int readShort() {
        // Little-endian: bytes 0x34 then 0x12 give 0x1234.
        return (readByte() & 0xFF) | (readByte() & 0xFF) << 8;
    }
    
    private static int readFully(final byte[] buffer, final int offset, int length) throws IOException {
        int filled = 0;
        int remaining = length;
        // Loops because one read may return fewer bytes than requested.
        while (remaining > 0) {
            final int read = GameCanvas.resourceStream.read(buffer, filled, remaining);
            remaining -= read;
            filled += read;
        }
        GameCanvas.resourcePosition += length;
        return length;
    }
    
    private static InputStream openResource(final String path) {
        final String name = path;
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }
    
    public static boolean isReplayRecordingOff() {
        // Continuing is blocked only on screen 4 in mode 0, at round state 11, or in mode 1 at
        // round 0 with turnTimer at most 14.
        if (GameCanvas.screenState == 4 && (GameState.mode == 0 || GameState.step == 11 || (GameState.mode == 1 && GameState.step == 0 && GameState.tick <= 14))) {
            return false;
        }
        return true;
    }
    
    public static void startReplayRecord() {
        if (isReplayRecordingOff()) {
            return;
        }
        // When continuing is blocked, effect frame 3 starts at the current clip position.
        GameCanvas.replayRecordLength = 3;
        GameCanvas.replayRecord[1] = (short)GameCanvas.cameraX;
        GameCanvas.replayRecord[2] = (short)GameCanvas.cameraY;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
