import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas plus the game's shared static state. Keys are tracked as bit flags: clockMonth is
 * the raw pressed set, and clockMinute and clockSecond are the sets the key queries test.
 */
public final class GameCanvas extends Canvas implements Runnable {
   public static int difficulty3 = 2;
   public static int initialHeight = 5;
   public static int difficulty1 = 5;
   public static boolean gameOver = false;
   public static int[] keyTable;
   public static int counter = 15;
   public static int spacing = 4;
   public static final int[] colorPalette;
   public static long currentTime;
   public static int screenState;
   public static Graphics canvasGraphics;
   public static short[] shortBuffer;
   static AudioChannel menuScreen;
   public static byte[][] board;
   public static int cursorRow2;
   public static int cursorCol2;
   public static int animEnd;
   public static int animSpeed;
   public static int animPhase;
   public static int bidLevel;
   public static int[] blockTable;
   static boolean blockSolid;
   public static int endState;
   public static int enemyIndex;
   public static int enemyState;
   private static long[] keyTimes;
   public static int clockHour;
   public static int clockMinute;
   private static int clockSecond;
   private static int clockMonth;
   public static short[][] cellValues;
   public static int extraRows;
   public static byte[] boardData;
   static byte[] tileCodes;
   public static String[][] cardTexts;
   public static String[] menuLabels2;
   public static byte[] cardValues;
   public static int audioMode;
   public static byte[] audioBytes;
   public static int audioLength;
   public static byte[][] audioBlocks;
   public static byte[] audioTail;
   public static int[] audioOffsets;
   public static byte[][] animFrames;
   public static byte[] audioHead;
   public static byte[] audioMask;
   public static byte[] audioTable;
   public static short[] bestTimes;
   public static short[] bestMoves;
   public static short[] bestScores;
   public static int frameA;
   public static int currentValue;
   public static int dealtCard;
   public static byte difficultyLevel;
   public static boolean soundEnabled;
   public static int boardSideLength;
   public static int lastRowCount;
   public static int difficultyLevel2;
   public static boolean hasWon;
   public static int optionA;
   public static int optionB;
   public static int cheatLevel;
   static RecordStore recordStore;
   public static byte[] recordBuffer;
   public static int bonusTimer;
   private static short keyCode2;
   public static String keyHelpText;
   public static String gameCode;
   public static int checkValue;

   static boolean isKeyHeld(int key) {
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

      // 8448 is 8192 | 256, the flags from key codes 6/22 and 5/53. The click sounds only on
      // screen 2, only when one of those is also held, and only when the animation phase is
      // neither 50 nor 132.
      if (screenState == 2 && (clockMinute & key) != 0 && (clockMinute & 8448) != 0 && animPhase != 50 && animPhase != 132) {
         GameUtil.playSound(1);
      }

      return (clockMinute & key) != 0;
   }

   /**
    * Same key mapping as isKeyHeld, but it tests clockSecond and never plays a sound.
    */
   static boolean isKeyLatched(int key) {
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

      return (clockSecond & key) != 0;
   }

   protected final void keyPressed(int key) {
      clockMonth |= keyCodeToFlag(key);
      if (clockHour == 0) {
         // 245760 is the four direction flags together, so a selection survives only while one of
         // them is down.
         if (Unit.selectedIndex != -1 && (clockMonth & 245760) == 0) {
            Unit.selectedIndex = -1;
         }

         updateKeys(clockMonth);
         // The time is stored under the highest flag in the whole held set, so getKeyHoldTime must
         // be asked with that single flag.
         int temp = GameUtil.log2Floor(clockMonth);
         keyTimes[temp] = currentTime;
      }
   }

   protected final void keyReleased(int key) {
      clockMonth &= ~keyCodeToFlag(key);
      updateKeys(clockMonth);
   }

   public static long getKeyHoldTime(int key) {
      // Time elapsed since the flag's last recorded press. key must be a single flag.
      return currentTime - keyTimes[GameUtil.log2Floor(key)];
   }

   private static int keyCodeToFlag(int key) {
      // The sign is dropped first, so a code and its negation give the same flag. 35, 42 and
      // 48..57 are the '#', '*' and '0'..'9' key codes. Unmapped keys give 0 and leave the mask
      // unchanged.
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

   public static int offsetColor(int color) {
      int red = (color >> 16) & 255;
      // Each channel keeps only what exceeds 128, so 0xC08040 gives 0x400000.
      int redOffset = red > 128 ? red - 128 : 0;
      int green = (color >> 8) & 255;
      int greenOffset = green > 128 ? green - 128 : 0;
      int blue = color & 255;
      int blueOffset = blue > 128 ? blue - 128 : 0;
      return redOffset << 16 | greenOffset << 8 | blueOffset;
   }

   public static short readShort(byte[] buffer, int offset) {
      // Big-endian and signed, unlike the low-byte-first shorts in the save buffers.
      return (short)(((buffer[offset] & 255) << 8) | (buffer[offset + 1] & 255));
   }

   public static int toColor(short color) {
      // Expands 0x0RGB into opaque ARGB by doubling each nibble, so 0x0F80 becomes 0xFFFF8800. 0
      // stays 0, which is fully transparent, not opaque black.
      return color == 0 ? 0 : -16777216 + ((color & 3840) << 12) + ((color & 3840) << 8) + ((color & 240) << 8) + ((color & 240) << 4) + ((color & 15) << 4) + (color & 15);
   }

   public static int clamp(int value, int min, int max) {
      // max is checked first, so if min exceeds max the result is max.
      if (value > max) {
         return max;
      } else {
         return value < min ? min : value;
      }
   }

   public static void incrementCounter(int x, int y) {
      // cellValues are saved as two bytes each.
      cellValues[x][y]++;
   }

   public static void recordMove(int teamIndex) {
      extraRows++;
      Unit unit;
      // Preference order: the special unit, then the scorer. Next comes the previous holder, when
      // the holder has name index 0 and the previous holder's side equals teamIndex. Otherwise the
      // holder is used.
      if (endState == 99) {
         unit = GameState.specialUnit;
      } else if (Unit.scorer != null) {
         unit = Unit.scorer;
      } else if (Unit.holder != null && Unit.holder.nameIndex == 0 && Unit.previousHolder != null && Unit.previousHolder.team.side == teamIndex) {
         unit = Unit.previousHolder;
      } else {
         unit = Unit.holder;
      }

      int index;
      // boardData holds 600 bytes, room for 100 six-byte records. Goals past the hundredth are
      // still counted in extraRows but are not logged.
      if ((index = GameState.firstTeam.score + GameState.secondTeam.score - 1) >= 100) {
         return;
      }

      // Each record holds: team, player, scorer side, kind code, enemyState, then the assistant or
      // -1.
      boardData[index * 6] = (byte)teamIndex;
      boardData[index * 6 + 2] = (byte)unit.team.side;
      if (endState != 3 && endState != 4) {
         if (endState == 99) {
            if (blockSolid) {
               boardData[index * 6 + 3] = -2;
            } else {
               boardData[index * 6 + 3] = -1;
            }
         } else {
            boardData[index * 6 + 3] = (byte)enemyIndex;
         }
      } else {
         boardData[index * 6 + 3] = (byte)(enemyIndex + 90);
      }

      boardData[index * 6 + 4] = (byte)enemyState;
      int[] caps = new int[]{45, 90, 15, 30};

      // The caps for endState 1..4 are 45, 90, 15 and 30. Past the cap, the cap itself is stored
      // (plus 90 for states 3 and 4, e.g. 105) and byte 4 is zeroed.
      if (endState >= 1 && endState <= 4 && enemyIndex >= caps[endState - 1]) {
         boardData[index * 6 + 3] = (byte)(caps[endState - 1] + (endState >= 3 ? 90 : 0));
         boardData[index * 6 + 4] = 0;
      }

      if (unit.team.side == 0) {
         boardData[index * 6 + 5] = -1;

         for (int i = 0; i < 16; i++) {
            // Names are matched by reference, so menuLabels2 and cardTexts must share the same
            // String objects.
            if (menuLabels2[unit.nameIndex] == cardTexts[0][i]) {
               boardData[index * 6 + 1] = cardValues[0 + i * 12 + 8];
            }

            if (Unit.assistant != null && menuLabels2[Unit.assistant.nameIndex] == cardTexts[0][i] && Unit.assistant != unit) {
               boardData[index * 6 + 5] = cardValues[0 + i * 12 + 8];
            }
         }
      } else {
         boardData[index * 6 + 1] = (byte)unit.nameIndex;
      }

      recordName(menuLabels2[unit.nameIndex]);
   }

   public static void refreshBoard() {
      currentValue = board[cursorRow2][cursorCol2];
      // Slot 39 is claimed first so the fill below never hands out the current value again.
      audioMask[39] = (byte)currentValue;

      for (int i = 0; i < 40; i++) {
         if (audioMask[i] == -1) {
            int count = 0;

            for (int y = animEnd; y <= animSpeed; y++) {
               for (int x = 0; x < 4; x++) {
                  if (board[x][y] != -1) {
                     count++;
                  }
               }
            }

            int pick = GameUtil.randomRange(0, count - 1);
            int value = pick + 52;
            while (true) {
               boolean found = false;

               // The other slots hold at most 39 values, so one of the 40 candidates 52..91 is
               // always free and the probe ends.
               for (int j = 0; j < 40; j++) {
                  if (audioMask[j] == value) {
                     found = true;
                     pick++;
                     pick %= 40;
                     value = pick + 52;
                     break;
                  }
               }

               if (!found) {
                  audioMask[i] = (byte)value;
                  if (currentValue == value) {
                     blockTable[0] = i;
                  }
                  break;
               }
            }
         }
      }

      for (int i = 0; i < 40; i++) {
         if (audioMask[i] == currentValue) {
            blockTable[0] = i;
         }
      }

      GameUtil.loadStrings();
   }

   public static void dealTiles(boolean flag, int count) {
      int available = 0;

      for (int i = animEnd; i < animSpeed; i++) {
         for (int j = 0; j < 4; j++) {
            if (board[j][i] != -1 && !GameHelper.isUnlocked(board[j][i])) {
               available++;
            }
         }
      }

      // This applies only to a full 16-slot deal over rows 0..7 at difficultyLevel2 1, and it
      // places tiles 13 and 23. If the current tile is one of them, its partner goes to a slot
      // from 4 up. Otherwise 13 and 23 go into different groups of four.
      if (difficultyLevel2 == 1 && animSpeed == 7 && animEnd == 0 && count == 16) {
         boolean paired = false;
         byte id = audioMask[currentValue >= 0 ? currentValue : 0];
         if (id == 13 || id == 23) {
            paired = true;
         }

         int ix = GameUtil.randomRange(paired ? 4 : 0, count - 1);
         int iy = ix < count - 1 ? ix + 1 : ix - 1;
         if (paired) {
            audioMask[ix] = (byte)(audioMask[currentValue] == 13 ? 23 : 13);
         } else {
            audioMask[ix] = 13;

            while (ix / 4 == iy / 4) {
               iy = GameUtil.randomRange(1, count - 1);
            }

            audioMask[iy] = 23;
         }
      }

      for (int i = 0; i < count; i++) {
         if (audioMask[i] == -1) {
            int ix = GameUtil.randomRange(0, available - 1);
            // Cells are numbered column-major with rows = animSpeed - animEnd + 1: column ix /
            // rows, row animEnd + ix % rows. With 8 rows, ix 10 is column 1, row animEnd + 2.
            byte iter = board[ix / (animSpeed - animEnd + 1)][animEnd + ix % (animSpeed - animEnd + 1)];

            while (true) {
               boolean found = false;

               for (int jx = 0; jx < count; jx++) {
                  if (audioMask[jx] == iter || iter == -1 || GameHelper.isUnlocked(iter)) {
                     found = true;
                     ix++;
                     // The probe wraps over all rows * 4 cells (the shift binds after the
                     // addition). It skips empty, unlocked and already dealt tiles, and it only
                     // ends while such a cell is left.
                     ix %= animSpeed - animEnd + 1 << 2;
                     iter = board[ix / (animSpeed - animEnd + 1)][animEnd + ix % (animSpeed - animEnd + 1)];
                     break;
                  }
               }

               if (!found) {
                  audioMask[i] = iter;
                  // currentValue is chosen randomly only on the first deal, while lastRowCount is
                  // still 0.
                  if (lastRowCount == 0) {
                     currentValue = GameUtil.randomRange(0, count - 1);
                  }
                  break;
               }
            }
         }
      }

      if (tileCodes == null) {
         GameRenderer2.loadStrings();
      }

      // Entry 0 of each of the first boardSideLength blocks gets the code of its dealt tile.
      for (int i = 0; i < boardSideLength; i++) {
         audioBlocks[i][0] = tileCodes[audioMask[i]];
      }

      GameUtil.loadStrings();
      // Marks the deal as done, so later deals keep currentValue.
      lastRowCount = boardSideLength;
   }

   public static void syncLockInfo(boolean save) {
      // Any failure is swallowed and leaves cheatLevel as it was.
      try {
         byte[] info = new byte[9];
         recordStore = RecordStore.openRecordStore("lockinfo", true);
         if (save) {
            for (int i = 0; i < 9; i++) {
               // Only bits 0..8 of cheatLevel are stored, one byte each, as 0 or 1.
               if ((cheatLevel & 1 << i) != 0) {
                  info[i] = 1;
               } else {
                  info[i] = 0;
               }
            }

            recordStore.setRecord(1, info, 0, info.length);
         } else if (recordStore.getNumRecords() > 0) {
            recordStore.getRecord(1, info, 0);
            cheatLevel = 0;

            for (int i = 0; i < 9; i++) {
               if (info[i] == 1) {
                  cheatLevel |= 1 << i;
               }
            }
         } else {
            // With no record yet, the current bits are written. The first record added gets ID 1,
            // which later reads and writes use.
            for (int i = 0; i < 9; i++) {
               if ((cheatLevel & 1 << i) != 0) {
                  info[i] = 1;
               } else {
                  info[i] = 0;
               }
            }

            recordStore.addRecord(info, 0, info.length);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public static void resetState() {
      // Clears the per-match state that packSave writes, except the player ids.
      frameA = 0;
      currentValue = 0;
      dealtCard = 0;
      audioOffsets[0] = 0;
      audioOffsets[1] = 0;
      extraRows = 0;
      bidLevel = 1;
      audioMode = 0;
      bonusTimer = 0;
      keyCode2 = 0;

      for (int i = 0; i < 12; i++) {
         cellValues[0][i] = 0;
         cellValues[1][i] = 0;
      }

      for (int i = 0; i < 600; i++) {
         boardData[i] = 0;
      }

      for (int i = 0; i < 2; i++) {
         for (int j = 0; j < 16; j++) {
            animFrames[i][j] = 0;
         }
      }

      for (int i = 0; i < 40; i++) {
         audioMask[i] = 0;
      }

      for (int i = 0; i < 80; i++) {
         audioTail[i] = 0;
      }

      keyHelpText = "";
      gameCode = "";
      checkValue = 0;
   }

   private static void packSave() {
      // Layout is 898 bytes, with multi-byte values stored low byte first. 0 frameA, 1-2
      // currentValue, 3-4 dealtCard, 5-13 counters, 14-61 cellValues, 62-661 boardData, 662-683
      // player ids, 684-715 animFrames, 716-795 audioMask, 796-875 audioTail. Two ten-byte text
      // fields start at 876 and 886, and 896-897 hold checkValue.
      recordBuffer[0] = (byte)frameA;
      recordBuffer[1] = (byte)currentValue;
      recordBuffer[2] = (byte)((currentValue >> 8) & 255);
      recordBuffer[3] = (byte)dealtCard;
      recordBuffer[4] = (byte)((dealtCard >> 8) & 255);
      recordBuffer[5] = (byte)audioOffsets[0];
      recordBuffer[6] = (byte)audioOffsets[1];
      recordBuffer[7] = (byte)extraRows;
      recordBuffer[8] = (byte)bidLevel;
      recordBuffer[9] = (byte)audioMode;
      recordBuffer[10] = (byte)bonusTimer;
      recordBuffer[11] = (byte)((bonusTimer >> 8) & 255);
      recordBuffer[12] = (byte)keyCode2;
      recordBuffer[13] = (byte)((keyCode2 >> 8) & 255);

      for (int i = 0; i < 12; i++) {
         recordBuffer[14 + (i << 1)] = (byte)cellValues[0][i];
         recordBuffer[14 + (i << 1) + 1] = (byte)((cellValues[0][i] >> 8) & 255);
      }

      for (int i = 0; i < 12; i++) {
         recordBuffer[38 + (i << 1)] = (byte)cellValues[1][i];
         recordBuffer[38 + (i << 1) + 1] = (byte)((cellValues[1][i] >> 8) & 255);
      }

      System.arraycopy(boardData, 0, recordBuffer, 62, 600);

      for (int i = 0; i < 11; i++) {
         recordBuffer[i + 662] = (byte)GameState.teams[0].players[i].id;
         recordBuffer[i + 673] = (byte)GameState.teams[1].players[i].id;
      }

      for (int i = 0; i < 2; i++) {
         System.arraycopy(animFrames[i], 0, recordBuffer, 684, 16);
      }

      for (int i = 0; i < 40; i++) {
         recordBuffer[716 + (i << 1)] = (byte)audioMask[i];
         recordBuffer[716 + (i << 1) + 1] = (byte)((audioMask[i] >> 8) & 255);
      }

      System.arraycopy(audioTail, 0, recordBuffer, 796, 80);

      // Each char is cut to its low byte, and strings longer than 10 run into the next field.
      for (int i = 0; i < keyHelpText.length(); i++) {
         recordBuffer[i + 876] = (byte)keyHelpText.charAt(i);
      }

      for (int i = 0; i < gameCode.length(); i++) {
         recordBuffer[i + 886] = (byte)gameCode.charAt(i);
      }

      recordBuffer[896] = (byte)checkValue;
      recordBuffer[897] = (byte)((checkValue >> 8) & 255);
   }

   public static void packSettings() {
      // Layout is 426 bytes: 0-2 single bytes, 3-258 32 blocks of 8, 259-290 audioHead, 291-292
      // bidLevel and audioMode, 293-324 the first 32 audioMask slots, 325-329 flags and options,
      // 330-339 audioTable. bestTimes, bestMoves and bestScores follow as low-byte-first shorts
      // from 340, 372 and 404. currentValue keeps only its low byte here.
      recordBuffer[0] = (byte)frameA;
      recordBuffer[1] = (byte)currentValue;
      recordBuffer[2] = (byte)boardSideLength;

      for (int i = 0; i < 32; i++) {
         System.arraycopy(audioBlocks[i], 0, recordBuffer, 3 + (i << 3), 8);
      }

      System.arraycopy(audioHead, 0, recordBuffer, 259, 32);
      recordBuffer[291] = (byte)bidLevel;
      recordBuffer[292] = (byte)audioMode;

      for (int i = 0; i < 32; i++) {
         recordBuffer[i + 293] = audioMask[i];
      }

      if (soundEnabled) {
         recordBuffer[325] = 1;
      } else {
         recordBuffer[325] = 0;
      }

      recordBuffer[326] = difficultyLevel;
      recordBuffer[327] = (byte)(hasWon ? 1 : 0);
      recordBuffer[328] = (byte)optionA;
      recordBuffer[329] = (byte)optionB;

      for (int i = 0; i < 10; i++) {
         recordBuffer[i + 330] = audioTable[i];
      }

      for (int i = 0; i < 16; i++) {
         recordBuffer[340 + i * 2] = (byte)bestTimes[i];
         recordBuffer[340 + i * 2 + 1] = (byte)((bestTimes[i] >> 8) & 255);
      }

      for (int i = 0; i < 16; i++) {
         recordBuffer[372 + i * 2] = (byte)bestMoves[i];
         recordBuffer[372 + i * 2 + 1] = (byte)((bestMoves[i] >> 8) & 255);
      }

      for (int i = 0; i < 11; i++) {
         recordBuffer[404 + i * 2] = (byte)bestScores[i];
         recordBuffer[404 + i * 2 + 1] = (byte)((bestScores[i] >> 8) & 255);
      }
   }

   /**
    * Reads the packSettings layout back, offset for offset. Each short reads its low byte, then
    * ORs in the high byte.
    */
   public static void unpackSave() {
      frameA = recordBuffer[0];
      currentValue = recordBuffer[1];
      blockTable[0] = currentValue;
      boardSideLength = recordBuffer[2];

      for (int i = 0; i < 32; i++) {
         System.arraycopy(recordBuffer, 3 + (i << 3), audioBlocks[i], 0, 8);
      }

      System.arraycopy(recordBuffer, 259, audioHead, 0, 32);
      bidLevel = recordBuffer[291];
      // The audioBytes entry is multiplied by 60 * 1000, so 3 gives 180000. bidLevel must be a
      // valid index.
      audioLength = audioBytes[bidLevel] * 60 * 1000;
      audioMode = recordBuffer[292];

      for (int i = 0; i < 32; i++) {
         audioMask[i] = recordBuffer[i + 293];
      }

      soundEnabled = recordBuffer[325] == 1;
      difficultyLevel = recordBuffer[326];
      hasWon = recordBuffer[327] == 1;
      optionA = recordBuffer[328];
      optionB = recordBuffer[329];

      for (int i = 0; i < 10; i++) {
         audioTable[i] = recordBuffer[i + 330];
      }

      for (int i = 0; i < 16; i++) {
         bestTimes[i] = (short)recordBuffer[340 + i * 2];
         bestTimes[i] |= recordBuffer[340 + i * 2 + 1] << 8;
      }

      for (int i = 0; i < 16; i++) {
         bestMoves[i] = (short)recordBuffer[372 + i * 2];
         bestMoves[i] |= recordBuffer[372 + i * 2 + 1] << 8;
      }

      for (int i = 0; i < 11; i++) {
         bestScores[i] = (short)recordBuffer[404 + i * 2];
         bestScores[i] |= recordBuffer[404 + i * 2 + 1] << 8;
      }

      // Above 2, the boards and the pairing table are rebuilt after loading.
      if (difficultyLevel2 > 2) {
         GameHelper.allocateBoards();
         initPairingTable();
      }

      // Restores the field defaults after every load.
      initialHeight = 5;
      difficulty1 = 5;
      difficulty3 = 2;
   }
}
