import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  public static int difficultySetting = 0;

  public static int cardSlot;

  public static int difficulty3 = 2;

  public static int frameDelay = 5;

  public static String[] menuLabels = new String[2];

  public static boolean paused = false;

  public static boolean paused2 = false;

  public static int score = 0;

  public static boolean gameOver = false;

  public static int[] keyTable;

  public static int counter = 15;

  private static int cursorX2 = 3;

  private static int headerHeight = 18;

  private static int highlightOffsetY = -1;

  private static int borderOffset = 2;

  private static int infoOffsetY = 15;

  private static int infoTopOffset = -26;

  private static int cursorOffset = 1;

  public static int cellSize = 8;

  private static int keySoft1 = 2;

  private static int dividerOffset = 4;

  private static int keyFlag = 3;

  public static int footerOffset = 4;

  public static int lastKey2 = -1;

  private static int keyPad1 = 15;

  private static int keyPad2 = 18;

  public static int menuIndex = 0;

  public static int contentTop = 30;

  public static boolean hasSave;

  public static boolean hasBonus2;

  public static long currentTime;

  public static Actor currentMap;

  public static int screenState;

  public static int stateTimer;

  public static boolean paused3;

  public static int phase;

  public static Graphics canvasGraphics;

  static int[] bufferInts;

  public static byte[][] board;

  public static int cursorRow2;

  public static int cursorCol2;

  public static int animEnd;

  public static int animSpeed;

  public static byte[] actionCodes;

  public static boolean exitRequested;

  public static int animPhase;

  public static int subScreenState;

  public static int bannerY;

  public static boolean musicEnabled;

  public static boolean dialogReady;

  public static int modeIndex;

  public static boolean isSoloMode;

  public static int playerLevel;

  public static int scrollY;

  public static int fadeLevel;

  public static Image[] images;

  public static Image backImage;

  public static Image cardImage;

  public static Image heartImage;

  public static Image coinImage;

  public static boolean hasOption;

  public static int bestTime;

  static int lastKey;

  public static byte[] keyStateB;

  public static int lifeA;

  public static int killCount;

  public static int hintCode;

  public static boolean isCompactLayout;

  static String[] labelTexts;

  public static byte currentWorld;

  public static int animationFrame;

  public static boolean canMove;

  public static int fallDelay;

  public static int rowY;

  private static int bossPhase;

  private static int bossTimer;

  public static boolean bossAlive;

  public static int lastSpawnFrame;

  private static int frameCounter;

  static boolean bossActive;

  public static int frameIndex;

  public static int dialogChoice;

  public static int focusTarget;

  public static int focusColumn;

  public static int firstVisibleRow;

  public static int bidLevel;

  public static int blockIndex;

  public static int[] blockTable;

  static boolean blockSolid;

  public static int borderThickness;

  public static int endState;

  protected static int clipX;

  protected static int clipY;

  static boolean exitOpen;

  static int hudTarget;

  static int hudSource;

  static int hudLeft;

  static int hudRight;

  public static boolean logOn;

  public static boolean cursorVisible;

  static byte[] colorBufferA;

  static byte[] baselineOffsets;

  public static int effectX;

  public static int effectY;

  public static int effectZ;

  public static boolean effectLoop;

  public static int connectState;

  public static short[][] cellValues;

  public static int extraRows;

  public static byte[] boardData;

  public static byte[] cardRanks;

  public static byte[] rankOrder;

  public static String[] cardNames;

  public static String[] fullNames;

  public static String[] cardLabels;

  static String[] langCodes;

  public static String[][] cardTexts;

  public static byte[][] ratingTable;

  public static byte[] cardValues;

  static boolean fileOpen;

  public static boolean fileDirty;

  public static int audioMode;

  public static byte[] audioBytes;

  public static byte[] audioTail;

  public static int[] audioOffsets;

  public static byte[] audioMask;

  public static int frameA;

  public static int frameB;

  public static int currentValue;

  public static int dealtCard;

  public static int boardSideLength;

  public static int gameStage;

  public static boolean isTeamGame;

  public static boolean hasPlayedLast;

  public static boolean netReady;

  public static int activeTab;

  public static int extraCount;

  public static int difficultyLevel2;

  public static boolean hasWon;

  public static boolean recordOpen;

  public static boolean hasHighScore;

  public static byte[] bidValues;

  public static boolean charReady;

  /**
   * Runs once per frame and draws the screen picked by animPhase. Several states read or change
   * the same static flags: when bossAlive is set, drawing is skipped for one frame and the flag is
   * cleared. gameOver asks for a full redraw of the static panels and is cleared once they are
   * drawn.
   */
  private static void updateScreen() {
    ++frameCounter;
    switch(animPhase) {
    case 3: {
      try {
        if(phase == 4) {
          Screen.freeResources();
        }
      } catch(Exception e) {
      }

      boolean endless = endState == 99;
      boolean shortMenu = endless || MatchState.mode != 0 || connectState == 2 || connectState == 6 || MatchState.mode == 9 && MenuUtil.isSpecialMode();
      boolean onlineMode = connectState == 2 || connectState == 6;
      if(shortMenu) {
        keyTable = new int[] { 166, 170, onlineMode?173:171, 172 };
      } else {
        keyTable = new int[] { 166, 168, 169, 167, 170, 171, 172 };
      }

      int length = keyTable.length;
      // The short menu has four entries and the full one seven. After the offset below, short
      // index 1, 2 and 3 become 4, 5 and 6, which are the full-list slots holding ids 170, 171 and
      // 172. So actionCodes and later checks can index by full-list position.
      int choice = dialogChoice = MenuUtil.moveSelection(1, 16, dialogChoice, length, true);
      // the short menu skips the middle entries of the full list
      if(shortMenu && choice > 0) {
        choice += 3;
      }

      // With seven entries only five rows fit, so fadeLevel is the scroll offset and stays within
      // 0..length-5, which is 0..2 here.
      if(isKeyHeld(16)) {
        if(length > 5) {
          gameOver = true;
          if(choice == length) {
            fadeLevel = 0;
          }

          if(choice > 4) {
            ++fadeLevel;
          }

          // Wrapping from the last entry back to entry 0 returns the window to the top.
          if(fadeLevel >= length - 5 && choice == 0) {
            fadeLevel = 0;
          }

          if(fadeLevel > length - 5) {
            fadeLevel = length - 5;
          }
        }
      } else if(isKeyHeld(1)) {
        if(length > 5) {
          gameOver = true;
          // Wrapping upward from entry 0 to the last entry moves the window to the bottom, offset
          // length-5.
          if(choice == length - 1 && fadeLevel == 0) {
            fadeLevel = length - 5;
          }

          if(fadeLevel > 0 && choice >= 0 && choice < length - 5) {
            --fadeLevel;
          }
        }
      } else if(isKeyHeld(8448)) {
        canMove = true;
        bossAlive = true;
        // Choice 0 resumes and drops cardImage. Any other choice hands actionCodes[choice] to
        // Game.changeState. bossAlive is set so the old menu is not drawn over the new state this
        // frame.
        setGameState(choice == 0?4:2);
        if(choice == 0) {
          paused = false;
          cardImage = null;
        } else {
          Game.changeState(actionCodes[choice]);
          if(choice == 5 || choice == 6) {
            // Gives 0 for slot 5 and 1 for slot 6. State 124 shows text 171 + score, which is the
            // same id as the list entry in that slot.
            score = choice - 5;
          }
        }
      } else if(isKeyHeld(4096)) {
        canMove = true;
        bossAlive = true;
        setGameState(4);
        paused = false;
      }

      if(!bossAlive) {
        if(gameOver && canMove) {
          Game.restoreView(clipX, clipY);
          Match.reset();
          Screen.clearBuffer();
          MenuUtil.drawBackground(true, true);
        }

        Menu.drawList(canvasGraphics, 90, 47, length > 5?5 + fadeLevel:length + fadeLevel, dialogChoice, keyTable);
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

          MenuUtil.drawArrows(88, arrowY, arrowSpan, 0, 0);
        }

        // The score footer is left out in the same two connectState values that select the online
        // variant of the menu.
        if(connectState != 6 && connectState != 2) {
          Painter.drawFooter(langCodes[0] + " " + MatchState.homeTeam.goals + "-" + MatchState.awayTeam.goals + " " + langCodes[1], 0, 205 - footerOffset, 176, 15, 5329233);
        }

        drawOverlay();
        MenuUtil.drawSoftKeys(223, true, true);
        gameOver = false;
      } else {
        bossAlive = false;
      }

      // While stateTimer is within two ticks of lastSpawnFrame, canMove is held true.
      if(stateTimer - lastSpawnFrame <= 2) {
        canMove = true;
      }

      break;
    }
    case 50: {
      Match.drawReplay();
      boolean showControls = true;
      if(isKeyHeld(256)) {
        showControls = true;
        canMove = true;
        effectLoop = !effectLoop;
      }

      // Key 256 at the end of the replay toggles effectLoop above and then exits here in the same
      // frame.
      if(isKeyHeld(4096) || effectZ == effectY && isKeyHeld(256)) {
        showControls = false;
        canMove = true;
        effectLoop = true;
        exitOpen = true;
        MatchState.replayDone = true;
        setGameState(4);
      }

      if(showControls) {
        canMove = true;
        Screen.drawBackdrop(196, true);
        if(frameIndex % 10 < 5) {
          drawText(canvasGraphics, "Replay", 5, 8, 1, 0, 0);
        }

        for(int side = 0; side < 2; ++side) {
          // The left arrow lights while key 64 is held or repeating, and the right arrow lights
          // for key 4. Either one also clears effectLoop.
          if((!isKeyHeld(64) && !isKeyRepeated(64) || side != 0) && (!isKeyHeld(4) && !isKeyRepeated(4) || side != 1)) {
            canvasGraphics.setColor(16777215);
          } else {
            canvasGraphics.setColor(251, 207, 2);
            effectLoop = false;
          }

          drawText(canvasGraphics, side == 0?"4":"6", side == 0?15:85, 206, 1, 0, 0);
          canvasGraphics.setClip(0, 0, 176, 220);
          canvasGraphics.fillRect(side == 0?30:72, 205, 2, 9);
          canvasGraphics.fillTriangle(side == 0?30:74, 205, side == 0?22:82, 209, side == 0?30:74, 213);
        }

        canvasGraphics.setColor(16777215);
        canvasGraphics.drawRect(34, 206, 36, 5);
        canvasGraphics.setColor(228, 140, 6);
        // Progress is played/total scaled to 35 px. Example after a wrap: effectX 1200, effectZ
        // 100, effectY 200 gives played 190 and total 290, so the bar is 190*35/290 = 22 px.
        int played = effectZ - effectX;
        int total = effectY - effectX;
        // the replay buffer wraps around after 1290 entries
        if(played < 0) {
          played = effectZ + 1290 - effectX;
        }

        // This uses <= rather than <, so effectY == effectX counts as a full 1290-entry lap and
        // the divisor below is never 0.
        if(total <= 0) {
          total = effectY + 1290 - effectX;
        }

        canvasGraphics.fillRect(35, 207, played * 35 / total, 4);
        if(effectZ == effectY) {
          canvasGraphics.fillRect(100, 205, 8, 8);
          canvasGraphics.setColor(16777215);
          canvasGraphics.drawRect(99, 204, 9, 9);
        } else if(frameIndex % 10 < 5) {
          // effectLoop picks the icon: two bars when true, a triangle when false. At the end of
          // the replay a solid square is drawn instead.
          if(effectLoop) {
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

        drawText(canvasGraphics, "5", 115, 206, 1, 0, 0);
      }

      break;
    }
    case 51:
      if(gameOver) {
        MenuUtil.drawBackground(!paused, paused);
        Screen.clearBuffer();
        currentWorld = 0;
        // lastKey -1 means there is no second card to compare, so the mask stays 0.
        if(lastKey != -1) {
          // Each card is a 12-byte record in cardValues, so dialogChoice 3 starts at byte 36.
          // rankOrder maps each of the six stats to its byte within the record.
          int selectedBase = 0 + dialogChoice * 12;
          int otherBase = 0 + lastKey * 12;

          // one bit for each attribute where the other card rates higher
          for(int stat = 0; stat < 6; ++stat) {
            if(cardValues[selectedBase + rankOrder[stat]] < cardValues[otherBase + rankOrder[stat]]) {
              currentWorld |= (byte)(1 << stat);
            }
          }
        }

        if(!paused) {
          Screen.drawFrame();
        }
      } else {
        canvasGraphics.setClip(49, 37, 15, 10);
        canvasGraphics.setClip(49, 169, 15, 10);
        canvasGraphics.setColor(394770);
        canvasGraphics.setClip(0, 0, 176, 220);
      }

      if(heartImage == null) {
        // Loaded once and kept. bufferInts is only held during the load. If the load throws,
        // heartImage stays null and the load is tried again on the next frame.
        try {
          bufferInts = new int[486];
          heartImage = Menu.loadImage(Texts.get(488), 0);
          bufferInts = null;
        } catch(Exception e) {
        }
      }

      Match.draw();
      Painter.drawFooterId(20, 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(164, true, !paused);
      gameOver = false;
      Menu.flush();
      break;
    case 101:
      Menu.flush();
      if(!bossAlive) {
        if(frameIndex == 1 && paused3) {
          Screen.prepare(8);
          if(fileDirty) {
            paused3 = false;
          }
        }

        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        keyTable = new int[] { 28, 43, 35, 36, 45, 39 };
        int itemCount = 0;
        int shown = 0;
        int index = 0;

        // Counts list indices until five visible entries are found. Index 3 is hidden without
        // hasSave and index 4 without hasBonus2, both shifted by fadeLevel. Example: fadeLevel 0,
        // no save, bonus present: index 3 is skipped and itemCount ends at 6. At most two indices
        // are skipped, so the loop always ends.
        while(shown < 5) {
          if((hasSave || index + fadeLevel != 3) && (hasBonus2 || index + fadeLevel != 4)) {
            ++shown;
          }

          ++itemCount;
          ++index;
        }

        Menu.drawList(canvasGraphics, 88, 49, itemCount > 6?6:itemCount + fadeLevel, dialogChoice, keyTable);
        if(itemCount < 6) {
          canvasGraphics.setClip(75, 22, 27, 15);
          if(images[0] != null) {
            canvasGraphics.drawImage(images[0], 0, 0, 0);
            canvasGraphics.drawImage(images[1], 88, 0, 0);
          } else {
            canvasGraphics.setColor(16777215);
            canvasGraphics.fillRect(0, 0, 176, 220);
          }

          canvasGraphics.setClip(75, 168, 27, 15);
          if(images[0] != null) {
            canvasGraphics.drawImage(images[2], 0, 110, 0);
            canvasGraphics.drawImage(images[3], 88, 110, 0);
          } else {
            canvasGraphics.setColor(16777215);
            canvasGraphics.fillRect(0, 0, 176, 220);
          }

          canvasGraphics.setClip(0, 0, 176, 220);
          MenuUtil.drawArrows(88, 110, 68, 0, 0);
        }

        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(-100, false, true);
        gameOver = false;
      } else {
        bossAlive = false;
      }

      // Input is handled even on frames where drawing was skipped.
      handleMainMenuInput();
      break;
    case 102: {
      // Seven option rows when gameStage is 0, otherwise two. bestTime 120 also forces two.
      int rows = gameStage == 0?7:2;
      if(bestTime == 120) {
        rows = 2;
      }

      if((dialogChoice = MenuUtil.moveSelection(1, 16, dialogChoice, rows, true)) == 0) {
        // Each row cycles its own setting with keys 64 and 4, wrap turned off. Ranges are bidLevel
        // 0..4, audioMode 0..5, difficultySetting 0..1, hudLeft 0..3, hudTarget 0..2, hudSource
        // 0..2 and hudRight 0..4.
        bidLevel = MenuUtil.moveSelection(64, 4, bidLevel, 5, false);
      } else if(dialogChoice == 1) {
        audioMode = MenuUtil.moveSelection(64, 4, audioMode, 6, false);
      } else if(dialogChoice == 2) {
        difficultySetting = MenuUtil.moveSelection(64, 4, difficultySetting, 2, false);
      } else if(dialogChoice == 3) {
        hudLeft = MenuUtil.moveSelection(64, 4, hudLeft, 4, false);
      } else if(dialogChoice == 4) {
        hudTarget = MenuUtil.moveSelection(64, 4, hudTarget, 3, false);
      } else if(dialogChoice == 5) {
        hudSource = MenuUtil.moveSelection(64, 4, hudSource, 3, false);
      } else if(dialogChoice == 6) {
        hudRight = MenuUtil.moveSelection(64, 4, hudRight, 5, false);
      }

      // bossPhase and bossTimer are copied from the current settings every frame.
      bossPhase = bidLevel;
      bossTimer = audioMode;
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        keyTable = new int[] { 106, 107, 108, 109, 110, 111, 112 };
        // Eight pixels higher per row. Seven rows give top 43 with a 138 px panel. Two rows give
        // top 83 with a 48 px panel.
        int top = 99 - (rows << 3);
        if(gameOver) {
          Painter.drawPanel(14, top, 148, rows * 18 + 6 + 6, 16777215, true);
        }

        for(int row = 0; row < rows; ++row) {
          rowY = top + 7 + row * 18;
          if(row == dialogChoice) {
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(17, rowY + highlightOffsetY, 142, keyPad1);
            MenuUtil.drawArrows(121, rowY + borderOffset, 27, 1, 1);
          }

          // Without a full redraw, only the highlighted row is redrawn. The other rows keep what
          // was drawn on earlier frames.
          if(gameOver || row == dialogChoice) {
            drawText(canvasGraphics, Texts.get(keyTable[row]), 20, top + 12 + row * 18, 1, 0, row == dialogChoice?0:1);
            String value = "";
            int textId;
            switch(row) {
            case 0:
              value = "" + audioBytes[bidLevel] + " " + Texts.get(468);
              break;
            case 1:
              textId = 120 + audioMode;
              value = Texts.get(textId);
              break;
            case 2:
              textId = 210 + difficultySetting;
              value = Texts.get(textId);
              break;
            case 3:
              // The top value of each range (hudLeft 3, hudTarget 2, hudSource 2, hudRight 4)
              // shares text 113. Lower values index their own block of texts.
              value = Texts.get(hudLeft == 3?113:114 + hudLeft);
              break;
            case 4:
              value = Texts.get(hudTarget == 2?113:126 + hudTarget);
              break;
            case 5:
              value = Texts.get(hudSource == 2?113:128 + hudSource);
              break;
            case 6:
              textId = hudRight == 4?113:130 + hudRight;
              value = Texts.get(textId);
              break;
            default:
              break;
            }

            drawText(canvasGraphics, value, 121, top + 12 + row * 18, 1, 1, row == dialogChoice?0:1);
          }
        }

        Painter.drawFooterId(258, 0, 205 - footerOffset, 176, 15, 5329233);
        // The right soft key is disabled when bestTime is 120.
        MenuUtil.drawSoftKeys(1, true, bestTime != 120);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    }
    case 103:
      Menu.flush();
      if(!bossAlive) {
        String status = "";
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        currentWorld = 0;
        hintCode = gameStage != 0 && gameStage != 5?274:-1;
        if(blockIndex > 0 && gameStage == 0) {
          for(int stat = 0; stat < 6; ++stat) {
            // Bit n is set when side 0 rates higher than side 1 on stat n. This is the opposite
            // direction from the mask built in state 51.
            if(ratingTable[0][cardRanks[stat]] > ratingTable[1][cardRanks[stat]]) {
              currentWorld += 1 << stat;
            }
          }
        }

        if(isTeamGame) {
          hintCode = 273;
          Painter.drawPanel(5, 33, 166, 126, 16777215, true);
          Painter.drawPanel(5, 33, 166, headerHeight, 16777215, true);
          MenuUtil.drawTitle(21, 88, 33 + keySoft1, Texts.get(difficultyLevel2 > 2?32:182) + " " + (char)(65 + dialogChoice), 1, true, false);
          drawTextId(canvasGraphics, 215, 76, 67, 1, 1, 1);
          drawTextId(canvasGraphics, 395, 136, 67, 1, 1, 1);
          // Groups are 4 teams long when difficultyLevel2 is at most 2, otherwise half of
          // boardSideLength.
          int groupSize = difficultyLevel2 <= 2?4:boardSideLength >> 1;

          for(int row = firstVisibleRow; row < 4 + firstVisibleRow; ++row) {
            int team;
            // The row wraps inside the group of page dialogChoice. Example: group 4, dialogChoice
            // 1, row 5 gives team 1 + 4 = 5. A team whose column is focusColumn gets one highlight
            // colour, and focusTarget gets the other once hasPlayedLast is set.
            if((team = row % groupSize + groupSize * dialogChoice) % groupSize == focusColumn || team == focusTarget && hasPlayedLast) {
              canvasGraphics.setColor(team % groupSize == focusColumn?5921370:5123203);
              canvasGraphics.fillRect(5 + keyFlag, 78 + (row - firstVisibleRow) * 15 + 1, 160, 12);
            }

            // currentValue's flag blinks, visible 5 frames out of 10.
            if(team != currentValue || frameIndex % 10 < 5) {
              // audioMask -1 marks an empty slot. It is drawn as a grey box with text 414.
              if(audioMask[team] != -1) {
                drawFlag(canvasGraphics, audioMask[team], 20, 80 + (row - firstVisibleRow) * 15, 0, false, true);
              } else {
                canvasGraphics.setClip(0, 0, 176, 220);
                canvasGraphics.setColor(3618872);
                canvasGraphics.fillRect(20, 80 + (row - firstVisibleRow) * 15, 13, 10);
              }

              canvasGraphics.setColor(0);
              canvasGraphics.drawRect(19, 80 + (row - firstVisibleRow) * 15 - 1, 14, 11);
            }

            drawText(canvasGraphics, "" + (audioMask[team] != -1?cardLabels[team]:Texts.get(414)), 76, 82 + (row - firstVisibleRow) * 15, 1, 1, 0);
            drawText(canvasGraphics, "" + (team == currentValue?Texts.get(396):Texts.get(397)), 136, 82 + (row - firstVisibleRow) * 15, 1, 1, 0);
          }

          if(groupSize != 4) {
            MenuUtil.drawArrowPair(81, 101, 37, 0);
          }

          MenuUtil.drawArrows(88, 33 + dividerOffset, 51, 1, 1);
        } else {
          if(gameOver) {
            Painter.drawPanel(2, 22, 172, 95, 16777215, true);
            if(gameStage != 1 && gameStage != 2 && gameStage != 5) {
              Actor.titleBar.sprite.drawRegion(canvasGraphics, 68, 0, 80, 31, 0, 0);
            }

            for(int side = 0; side < (gameStage == 0?2:1); ++side) {
              if(blockIndex == 0 && side == 1) {
                canvasGraphics.fillRect(134, 29, 13, 10);
              } else {
                drawFlag(canvasGraphics, !MenuUtil.isLocked(blockTable[side])?blockTable[side]:-1, side == 0?30:135, 29, 0, false, true);
              }

              canvasGraphics.setClip(0, 0, 176, 220);
              drawText(canvasGraphics, blockIndex == 0 && side == 1?Texts.get(415):cardNames[blockTable[side]], side == 0?54:119, 31, 1, 1, 1);
              drawText(canvasGraphics, blockIndex == 0 && side == 1 || MenuUtil.isLocked(blockTable[side])?Texts.get(413):menuLabels[side], side == 0?28:116, 41, 1, 0, 1);
              Menu.drawStars(16 + side * 88, 50, blockIndex == 0 && side == 1 || MenuUtil.isLocked(blockTable[side])?0:ratingIcon(side), 5);
            }

            MenuUtil.drawComparison(currentWorld, 88, 80, 27, false);
            if(!MenuUtil.isLocked(blockTable[0])) {
              MenuUtil.drawRadar(88, 80, 5, ratingTable[0], 0, 1, 197631);
            }

            if(blockIndex > 0 && gameStage != 1 && gameStage != 2 && !MenuUtil.isLocked(blockTable[1])) {
              MenuUtil.drawRadar(88, 80, 5, ratingTable[1], 0, 2, 14745636);
            }

            Painter.drawPanel(2, 118, 172, 81, 16777215, true);
            Painter.drawPanel(2, 118, 172, 17, 16777215, true);
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(2 + borderThickness, 118 + borderThickness, 172 - (borderThickness << 1), 17 - (borderThickness << 1));
            Actor.titleBar.sprite.drawRegion(canvasGraphics, 19, 0, 37, 117, 0, 0);
            // The board shows eight columns per page. Example: cursorCol2 45 is page 5, column 5
            // on that page. Pages above 4 reuse titles from 455, so page 5 shows title 455.
            int page = cursorCol2 / 8;
            if(animSpeed - animEnd > 7) {
              String pageTitle = Texts.get(455 + (page > 4?page - 5:page));
              drawText(canvasGraphics, pageTitle, 87, 122, 1, 1, 0);
              drawText(canvasGraphics, "1", 21, 122, 1, 1, 0);
              drawText(canvasGraphics, "3", 153, 122, 1, 1, 0);
              MenuUtil.drawArrows(88, 94 + colorBufferA[1] + 18, 71, 1, 1);
            } else {
              String pageTitle = Texts.get(455 + (page > 4?page - 5:page));
              drawText(canvasGraphics, pageTitle, 87, 122, 1, 1, 0);
            }

            for(int row = 0; row < 4; ++row) {
              for(int col = 0; col < 8; ++col) {
                byte team;
                if((team = board[row][(page << 3) + col]) != -1) {
                  drawFlag(canvasGraphics, !MenuUtil.isLocked(team)?(int)team:-1, 11 + col * 20, 141 + row * 13, 0, false, true);
                }
              }
            }
          }

          // The cursor is shown only while blockIndex is below 2. It is hidden one frame in seven,
          // and its colour alternates every two frames.
          if(blockIndex < 2 && frameIndex % 7 < 6) {
            if(blockIndex == 0) {
              canvasGraphics.setColor(frameIndex % 4 < 2?16711680:16776960);
            } else {
              canvasGraphics.setColor(frameIndex % 4 < 2?65535:5921370);
            }

            canvasGraphics.drawRect(9 + cursorCol2 % 8 * 20, 139 + cursorRow2 * 13, 16, 13);
          }
        }

        byte selectedTeam = board[cursorRow2][cursorCol2];
        if(!isTeamGame && gameStage == 0) {
          status = status + langCodes[exitRequested?0:blockIndex] + ":" + Texts.get(403);

          for(int stat = 0; stat < 3; ++stat) {
            // bidValues bytes are shown unsigned. For example, -56 is shown as 200.
            status = status + (bidValues[selectedTeam * 3 + stat] + (bidValues[selectedTeam * 3 + stat] < 0?256:0)) + Texts.get(403) + Texts.get(stat + 248) + Texts.get(404);
          }
        }

        String backLabel = Texts.get(268);
        String footer;
        if(isCompactLayout) {
          footer = status + Texts.get(!isTeamGame && difficultyLevel2 != 1?257:256) + "   " + (hintCode != -1?Texts.get(hintCode):"");
        } else {
          footer = status + (!isTeamGame && (gameStage == 0 || gameStage == 5)?"":backLabel) + "  " + (isTeamGame?"":Texts.get(difficultyLevel2 == 1?256:257)) + "   " + (hintCode != -1?Texts.get(hintCode):"") + status;
        }

        if(MenuUtil.isLocked(selectedTeam)) {
          footer = footer + "   " + Texts.get(363);
        }

        Painter.drawFooter(footer, 0, 205 - footerOffset, 176, 15, 5329233);
        // Both soft keys are enabled only when neither chosen team is locked.
        if(!MenuUtil.isLocked(blockTable[0]) && !MenuUtil.isLocked(blockTable[1])) {
          if(isTeamGame) {
            MenuUtil.drawSoftKeys(463, true, true);
          } else {
            MenuUtil.drawSoftKeys(2, true, true);
          }
        } else if(difficultyLevel2 != 0 && difficultyLevel2 != 3 || blockSolid) {
          MenuUtil.drawSoftKeys(2, true, false);
        } else {
          MenuUtil.drawSoftKeys(2, true, true);
        }

        gameOver = false;
      } else {
        bossAlive = false;
      }

      handleTeamSelectInput();
      break;
    case 104:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        rowY = 97;
        if(gameOver) {
          Painter.drawPanel(2, 27 + infoOffsetY, 172, 78 + infoTopOffset, 16777215, true);
          Actor.titleBar.sprite.drawRegion(canvasGraphics, 68, 0, 80, 60, 0, 0);
          drawText(canvasGraphics, langCodes[MatchState.userSide], 43, 74, 1, 1, 1);
          drawText(canvasGraphics, langCodes[1 - MatchState.userSide], 132, 74, 1, 1, 1);
          drawFlag(canvasGraphics, gameStage == 0?blockTable[MatchState.userSide]:(int)audioMask[blockTable[MatchState.userSide]], 36, 57, 0, false, true);
          drawFlag(canvasGraphics, gameStage == 0?blockTable[1 - MatchState.userSide]:(int)audioMask[blockTable[1 - MatchState.userSide]], 125, 57, 0, false, true);
        }

        Painter.drawPanel(2, 106, 172, 77, 16777215, true);
        Painter.drawPanel(2, 106, 172, keyPad2, 16777215, true);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(87, 108, 3, 75);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(88, 108, 1, 75);
        canvasGraphics.setColor(7380258);
        canvasGraphics.fillRect(14, 129, 59, 47);
        canvasGraphics.fillRect(100, 129, 59, 47);
        Actor.titleBar.sprite.drawRegion(canvasGraphics, 19, 0, 37, 105, 0, 0);
        rowY = 94 + colorBufferA[1] + 5;
        MenuUtil.drawArrows(88, rowY + 2, 69, 1, 1);
        rowY += 6;
        // recordOpen swaps which half of cardSlot goes left. Example: cardSlot 2 gives 1 on the
        // left when set, 0 when not.
        drawTextId(canvasGraphics, 153 + (recordOpen?cardSlot / 2:cardSlot % 2), 45, rowY, 1, 9, 0);
        drawTextId(canvasGraphics, 153 + (recordOpen?cardSlot % 2:cardSlot / 2), 130, rowY, 1, 9, 0);
        Actor.demoPlayer.visible = true;
        Actor.demoPlayer.reset();
        int pose;
        // animation runs forward and back over eight steps
        if((pose = (frameIndex + 200) % 400 / 50) > 4) {
          // Each step lasts 50 frames. Steps 5, 6 and 7 become 3, 2 and 1 and are drawn mirrored,
          // so one cycle is 400 frames and uses animations 64..68.
          pose = 8 - pose;
          Actor.demoPlayer.flipped = true;
        } else {
          Actor.demoPlayer.flipped = false;
        }

        Actor.demoPlayer.setAnimation(pose + 64, false);
        Actor.demoPlayer.sprite.drawFrame(canvasGraphics, 45, 168, Actor.demoPlayer.flipped, Actor.demoPlayer.animFrame, Actor.demoPlayer.animStep, MatchState.userSide);
        // The second figure is drawn with the opposite flip so the two face each other.
        Actor.demoPlayer.sprite.drawFrame(canvasGraphics, 131, 168, !Actor.demoPlayer.flipped, Actor.demoPlayer.animFrame, Actor.demoPlayer.animStep, MatchState.otherSide);
        Painter.drawFooter(Texts.get(451) + Texts.get(405) + Texts.get(14), 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(3, true, true);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 105:
      Menu.flush();
      if(!bossAlive) {
        if(canMove || subScreenState != 3) {
          MenuUtil.drawBackground(!paused, paused);
          Screen.drawFrame();
        }

        if(gameOver) {
          Painter.drawBox(67, 80, 43, 125, true);
          Actor.titleBar.sprite.drawRegion(canvasGraphics, 60, 0, 88, 182, 0, 0);
          // Index 3 + (frameDelay-5 >> 1) must stay within the six-entry table, so frameDelay must
          // be -1..10. Example: frameDelay 7 gives index 4 and fallDelay -2. frameDelay 5 gives 0.
          fallDelay = (new int[] { 4, 0, 2, 0, -2, -4 })[3 + (frameDelay - 5 >> 1)];
          Painter.restore();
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
            MenuUtil.drawTitle(21, 116, rowY + 1, row == 0?menuLabels[0]:Texts.get(157 + difficulty3), 0, false, true);
          } else {
            MenuUtil.drawTitle(20, 117, rowY + 1, row == 0?menuLabels[0]:Texts.get(157 + difficulty3), 1, false, true);
          }

          drawTextId(canvasGraphics, row == 0?11:13, 20, rowY + 4, 1, 0, row == dialogChoice?0:1);
        }

        Painter.drawFooter(Texts.get(452) + (paused?"":Texts.get(405) + Texts.get(14)), 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(165, true, !paused);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 106: {
      hintCode = -1;
      MenuUtil.drawBackground(true, endState == 1);
      Screen.drawFrame();
      Painter.drawPanel(2, 37, 172, 34, 16777215, true);
      Painter.drawPanel(2, 82, 172, 114, 16777215, true);
      drawOverlay();
      if(!blockSolid && (coinImage != null || backImage != null)) {
        hintCode = 272;
      }

      if(netReady && (coinImage != null || backImage != null)) {
        MenuUtil.drawTitle(21, 88, 48, langCodes[activeTab], 0, true, false);
        drawFlag(canvasGraphics, activeTab, 17, 49, 0, true, true);
        MenuUtil.drawArrows(108, 49, 51, 4, 1);
        // The list scrolls up one pixel per frame. Once the last row passes y 84 it restarts from
        // the bottom of the panel.
        --killCount;
        // Side 0 gets 3 - lifeA extra rows after the eleven players.
        int rows = 11 + (activeTab == 0?3 - lifeA:0);
        if(killCount + rows * 13 < 84) {
          killCount = 192 - colorBufferA[1] - 2;
        }

        // This starts as the identity order of the 16 names. Each used pair in keyStateB (k and
        // k+3, -1 meaning unused) swaps two names. Rows 11 onward read keyStateB[0..2] directly.
        byte[] order = new byte[16];

        for(int k = 0; k < 16; ++k) {
          order[k] = (byte)k;
        }

        for(int k = 0; k < 3; ++k) {
          if(keyStateB[k] != -1 && activeTab == 0) {
            byte swap = order[keyStateB[k]];
            order[keyStateB[k]] = order[keyStateB[k + 3]];
            order[keyStateB[k + 3]] = swap;
          }
        }

        for(int k = 0; k < rows; ++k) {
          // Only rows whose y lies between 92 and the bottom of the panel are drawn, which keeps
          // the scrolling list inside the panel.
          if(killCount + k * 13 >= 92 && killCount + k * 13 <= 182 - colorBufferA[1] - 2) {
            drawText(canvasGraphics, "" + (k + 1), 13, killCount + k * 13 + 3, 1, 0, 0);
            drawText(canvasGraphics, k < 11?Texts.get(197 + MatchState.teams[activeTab].players[k].position):Texts.get(410), 33, killCount + k * 13 + 3, 1, 0, 0);
            drawText(canvasGraphics, cardTexts[activeTab][order[k < 11?k:(int)keyStateB[k - 11]]], 88, killCount + k * 13 + 3, 1, 1, 0);
            drawText(canvasGraphics, "" + (k < 11?MatchState.teams[activeTab].players[k].rating:extraCount) + Texts.get(411), 163, killCount + k * 13 + 3, 1, 2, 0);
          }
        }
      } else {
        int leftTeam = gameStage == 0?blockTable[MatchState.userSide]:(int)audioMask[blockTable[MatchState.userSide]];
        Actor.scoreBoard.sprite.drawRegion(canvasGraphics, 22, 0, 88, 43, 0, 0);
        if(endState == 1) {
          drawTeamLabel(MatchState.userSide, 39, 47);
          drawText(canvasGraphics, fullNames[MatchState.userSide], 21, 49 + baselineOffsets[1] - cursorX2, 1, 1, 0);
        } else {
          drawFlag(canvasGraphics, leftTeam, 39, 47, 0, false, true);
          drawText(canvasGraphics, cardNames[leftTeam], 20, 49 + baselineOffsets[1] - cursorX2, 1, 1, 0);
        }

        int rightTeam = gameStage == 0?blockTable[MatchState.otherSide]:(int)audioMask[blockTable[MatchState.otherSide]];
        if(endState == 1) {
          drawTeamLabel(1 - MatchState.userSide, 124, 47);
          drawText(canvasGraphics, fullNames[1 - MatchState.userSide], 154, 49 + baselineOffsets[1] - cursorX2, 1, 1, 0);
        } else {
          drawFlag(canvasGraphics, rightTeam, 124, 47, 0, false, true);
          drawText(canvasGraphics, cardNames[rightTeam], 154, 49 + baselineOffsets[1] - cursorX2, 1, 1, 0);
        }

        drawText(canvasGraphics, "" + (recordOpen?MatchState.homeTeam.goals:MatchState.awayTeam.goals) + Texts.get(405) + (recordOpen?MatchState.awayTeam.goals:MatchState.homeTeam.goals), 88, 48, 0, 1, 0);
        int lineCount;
        // endState 100 shows only the ten stat lines. A goal total above 100 shows 110 lines.
        // Otherwise the extraRows event lines come first. blockSolid drops ten lines.
        if(endState == 100) {
          lineCount = 10;
        } else if(MatchState.homeTeam.goals + MatchState.awayTeam.goals > 100) {
          lineCount = 110;
        } else {
          lineCount = 10 + extraRows;
        }

        if(blockSolid) {
          lineCount -= 10;
        }

        int eventCount = extraRows;
        if(--killCount + lineCount * 13 < 84) {
          killCount = 182 - colorBufferA[1] - 2;
        }

        for(int line = 0; line < lineCount; ++line) {
          // Event lines have a negative statIndex. Stat lines use texts from 238 on.
          int statIndex = line - eventCount;
          if(killCount + line * 13 >= 92 && killCount + line * 13 <= 182 - colorBufferA[1] - 2) {
            String text = Texts.get(statIndex + 238);
            if(line < eventCount) {
              text = "";
              // Events take 6 bytes each: byte 1 is the player and byte 2 the side. For side 0 the
              // player is found by matching byte 8 of each 16-card record. For side 1 it indexes
              // cardTexts[1] directly.
              if(boardData[line * 6 + 2] == 0) {
                for(int card = 0; card < 16; ++card) {
                  if(boardData[line * 6 + 1] == cardValues[0 + card * 12 + 8]) {
                    text = text + cardTexts[0][card] + " ";
                    break;
                  }
                }
              } else {
                text = text + cardTexts[1][boardData[line * 6 + 1]] + " ";
              }

              if(boardData[line * 6] != boardData[line * 6 + 2]) {
                text = text + Texts.get(390);
              }

              // A minute of -1 prints as 120' followed by text 192. -2 prints no minute.
              if(boardData[line * 6 + 3] == -1) {
                text = text + " 120' " + Texts.get(192);
              } else if(boardData[line * 6 + 3] != -2) {
                text = text + " " + boardData[line * 6 + 3] + "'";
              }
            }

            if(line > eventCount - 1) {
              int left = cellValues[MatchState.userSide][statIndex];
              int right = cellValues[MatchState.otherSide][statIndex];
              // Stat 1 is never shown below the team's goal count.
              if(statIndex == 1) {
                if(left < MatchState.teams[MatchState.userSide].goals) {
                  left = MatchState.teams[MatchState.userSide].goals;
                }

                if(right < MatchState.teams[1 - MatchState.userSide].goals) {
                  right = MatchState.teams[1 - MatchState.userSide].goals;
                }
              }

              // these two rows are shown as a percentage of the row two below
              if(statIndex == 8 || statIndex == 9) {
                // For example, 7 of 10 shows 70. A zero in the row two below shows 0, and results
                // are capped at 100.
                left = cellValues[MatchState.userSide][statIndex + 2] == 0?0:100 * cellValues[MatchState.userSide][statIndex] / cellValues[MatchState.userSide][statIndex + 2];
                right = cellValues[MatchState.otherSide][statIndex + 2] == 0?0:100 * cellValues[MatchState.otherSide][statIndex] / cellValues[MatchState.otherSide][statIndex + 2];
                if(left > 100) {
                  left = 100;
                }

                if(right > 100) {
                  right = 100;
                }
              }

              // The larger side is drawn in style 2. Stats above 7 get a percent sign.
              drawText(canvasGraphics, "" + left + (statIndex > 7?'%':' '), 18, killCount + line * 13, 1, 0, left > right?2:0);
              drawText(canvasGraphics, "" + right + (statIndex > 7?'%':' '), 158, killCount + line * 13, 1, 2, left < right?2:0);
            }

            if(line < eventCount) {
              // Events line up on the user's side, left or right.
              drawText(canvasGraphics, text, boardData[line * 6 + 2] == MatchState.userSide?18:158, killCount + line * 13, 1, boardData[line * 6 + 2] == MatchState.userSide?0:2, 0);
            } else {
              drawText(canvasGraphics, text, 88, killCount + line * 13, 1, 1, 0);
            }
          }
        }
      }

      if(endState != 1) {
        Painter.drawFooterId(hintCode != -1?hintCode:14, 0, 205 - footerOffset, 176, 15, 5329233);
      }

      MenuUtil.drawSoftKeys(7, false, true);
      gameOver = false;
      Menu.flush();
      break;
    }
    case 107:
      exitOpen = true;
      // Rewinds to effectX and reopens the replay state.
      effectZ = effectX;
      Game.changeState(50);
      break;
    case 110:
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        if(dialogChoice == 0 || hasHighScore && frameA >= 0) {
          Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        }

        if(gameOver) {
          drawBorderedBox(7, 110, 158, 73, 4, 0, 16777215);
          if(dialogChoice == 0) {
            if(hasHighScore && frameA >= 0) {
              // Picks text 227 when difficultyLevel2 is below 3, otherwise 229.
              drawTextId(canvasGraphics, 227 + ((difficultyLevel2 < 3?0:1) << 1), 88, 120, 1, 1, 0);
              drawTextId(canvasGraphics, 231, 88, 138, 1, 1, 0);
              drawWrappedText(Menu.wrap(Texts.get(232), 138), 88, 156, 9, 1, 1, 0, -1);
            } else {
              drawTextId(canvasGraphics, 227 + ((difficultyLevel2 < 3?0:1) << 1), 88, 138, 1, 1, 0);
            }
          } else if(hasHighScore && frameA >= 0) {
            drawFlag(canvasGraphics, audioMask[blockTable[0]], 55, 129 + colorBufferA[1] - baselineOffsets[1] - 10, 0, false, true);
            Game.loadFlag(0, audioMask[blockTable[0]], 0);
            drawText(canvasGraphics, langCodes[0], 84, 129, 1, 0, 0);
          } else {
            drawWrappedText(Menu.wrap(Texts.get(228 + ((difficultyLevel2 < 3?0:1) << 1)), 138), 88, 138, 9, 1, 1, 0, -1);
          }
        }

        keyTable = new int[] { 174, 175 };
        Menu.drawList(canvasGraphics, 88, 50, 2, dialogChoice, keyTable);
        MenuUtil.drawSoftKeys(80 + difficultyLevel2, true, frameA != -1 && hasHighScore || dialogChoice == 0);
      } else {
        bossAlive = false;
      }

      Menu.flush();
      break;
    case 111:
    case 122:
      Menu.flush();
      break;
    case 112:
      Screen.drawFrame();
      Painter.drawPanel(5, 33, 166, 122, 394770, true);
      ++animationFrame;
      drawOverlay();
      MenuUtil.drawSoftKeys(213, false, true);
      drawWrappedText(Texts.get(416) + Texts.get(80 + difficultyLevel2) + Texts.get(417), 88, 70, 20, 1, 1, 0, -1);
      Menu.flush();
      break;
    case 113:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      if(musicEnabled && dialogReady) {
        String message;
        int lines = Screen.countLines(message = Menu.wrap(Texts.get(311), 124));
        // Example: line height 12 and 3 lines give 12*7/2+20 = 62, so the panel starts at 48 and
        // is (62+2)<<1 = 128 tall.
        int halfHeight = colorBufferA[1] * (lines + 4) / 2 + 20;
        Painter.drawPanel(18, 110 - halfHeight, 144, halfHeight + 2 << 1, 16777215, true);
        MenuUtil.drawTitle(43, 88, -35, Texts.get(212), 0, true, false);
        drawTextBlock(message, 88, 110 - halfHeight + 24, colorBufferA[1], 1, 0, -1);
        Game.loadFlag(1, playerLevel, 0);
        // The label plus flag and gaps is width px. Both are placed so that this group is centred
        // on the 176 px screen.
        int width = Screen.textWidth(langCodes[1], 1) + 13 + 4 + 2 + 6;
        int textY = halfHeight + 110 - 8 - 20;
        drawText(canvasGraphics, langCodes[1], (width + 176 >> 1) - 2, textY, 1, 10, 0);
        drawFlag(canvasGraphics, playerLevel, (176 - width >> 1) + 4, textY - 5, 0, false, true);
        drawOverlay();
      } else {
        Game.drawEnding();
      }

      drawOverlay();
      if(animationFrame < 55) {
        MenuUtil.drawSoftKeys(467, false, true);
      } else {
        MenuUtil.drawSoftKeys(38, false, true);
      }

      gameOver = false;
      Menu.flush();
      if(musicEnabled && dialogReady) {
        drawOverlay();
        MenuUtil.drawSoftKeys(467, false, true);
      }

      break;
    case 114:
    case 126:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      hintCode = -1;
      if(frameB > 0 && (frameA > 0 || hasWon)) {
        MenuUtil.drawRecordScreen();
      } else if(frameA >= 3 && gameStage != 2 && animPhase != 126) {
        Game.drawCupTable();
      } else {
        MenuUtil.drawScoreScreen();
      }

      Painter.drawFooter(Texts.get(14) + (hintCode != -1?", " + Texts.get(hintCode):(frameA == 0?"":", " + Texts.get(272))), 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(5 + (difficultyLevel2 <= 2?0:1), animPhase != 126, true);
      gameOver = false;
      Menu.flush();
      break;
    case 115:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      Match.drawTable();
      Painter.drawFooter(Texts.get(14), 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(8, false, true);
      gameOver = false;
      Menu.flush();
      break;
    case 116:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      Match.drawTable();
      Painter.drawFooter(Texts.get(14), 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(5 + (difficultyLevel2 <= 2?0:1), true, true);
      gameOver = false;
      Menu.flush();
      break;
    case 119:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        MenuUtil.drawTextScreen(291, 37);
        drawOverlay();
        MenuUtil.drawSoftKeys(38, true, false);
        MenuUtil.drawArrows(88, 110, 125 + cellSize + 25 >> 1, 0, 0);
        gameOver = false;
      } else {
        bossAlive = false;
      }

      if(animPhase != 124 && stateTimer - lastSpawnFrame <= 2) {
        gameOver = true;
        canMove = true;
      }

      break;
    case 120:
      Menu.flush();
      if(!bossAlive) {
        if(canMove || subScreenState != 3) {
          MenuUtil.drawBackground(!paused, paused);
          Screen.clearBuffer();
          Screen.drawFrame();
        }

        drawOverlay();
        boolean reduced = connectState == 2 || connectState == 6 || blockSolid;
        int count;
        // Paused shows 2 or 4 entries, otherwise 6. Reduced mode starts from id 88 instead of 86.
        keyTable = new int[count = paused?(reduced?2:4):6];

        for(int k = 0; k < count; ++k) {
          keyTable[k] = k + 86 + (reduced?2:0);
        }

        int top = 99 - (count << 3);
        Painter.drawPanel(14, top, 148, count * 18 + 6 + 4, 16777215, true);

        for(int row = 0; row < count; ++row) {
          rowY = top + 7 + row * 18;
          if(row == dialogChoice) {
            canvasGraphics.setColor(5921370);
            canvasGraphics.fillRect(17, rowY - 1, 142, 15);
          }

          if(row < (reduced?1:3) && row == dialogChoice) {
            MenuUtil.drawArrows(121, rowY + cursorOffset, 27, 1, 1);
          }

          rowY += 6;
          drawTextId(canvasGraphics, keyTable[row], 20, rowY, 1, 8, row == dialogChoice?0:1);
          // The first one or three rows are toggles showing text 224 when on and 225 when off. The
          // right soft key is enabled only on the rows after them.
          if(row < (reduced?1:3)) {
            boolean enabled = row == 0 && (reduced?fileDirty:logOn) || row == 1 && cursorVisible || row == 2 && fileDirty;
            drawTextId(canvasGraphics, 224 + (enabled?0:1), 121, rowY, 1, 9, row == dialogChoice?0:1);
          }
        }

        MenuUtil.drawSoftKeys(35, true, dialogChoice >= (reduced?1:3));
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 121:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(!paused, paused);
        Screen.drawFrame();
        String[] lines;
        int height = (lines = splitLines(Texts.get(310))).length * 14;
        // Lines are 14 px apart and the block is centred in the 220 px height.
        int top = 220 - height >> 1;
        drawOverlay();
        Painter.drawPanel(2, top - 6, 170, height + 8, 16777215, true);

        for(int k = 0; k < lines.length; ++k) {
          // lines starting with '-' are drawn without the marker and highlighted
          if(lines[k].indexOf(45) == 0) {
            drawText(canvasGraphics, lines[k].substring(1, labelTexts[k].length()), animPhase == 121?6:88, k * 14 + top, 1, animPhase == 121?0:1, 0);
          } else {
            drawText(canvasGraphics, lines[k], animPhase == 121?6:88, k * 14 + top, 1, animPhase == 121?0:1, 1);
          }
        }

        MenuUtil.drawSoftKeys(89, true, false);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 123:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      if(gameOver) {
        Painter.drawPanel(2, 40, 173, !isSoloMode && !hasOption?140:144, 16777215, true);
        if(!isSoloMode && !hasOption) {
          drawTextBlock(Texts.get(281 + modeIndex), 89, 72, colorBufferA[1], 1, 0, -1);
        } else {
          drawTextBlock(Texts.get(281 + modeIndex + (difficultyLevel2 == 4?difficultyLevel2 - 1:difficultyLevel2)), 9, 50, colorBufferA[1], 0, 1, -1);
        }
      }

      Painter.drawFooterId(14, 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(278 + (!isSoloMode && !hasOption?0:1), true, true);
      gameOver = false;
      if(isKeyHeld(8448)) {
        // bestTime is used here as a state id to return to. States 102 and 139 also compare it
        // with the state ids 120 and 110.
        Game.changeState(!isSoloMode && !hasOption?122:102);
        break;
      }

      if(isKeyHeld(4096)) {
        Game.changeState(bestTime);
      }

      break;
    case 124:
      Menu.flush();
      // bossActive skips drawing for one frame and allows movement.
      if(bossActive) {
        bossActive = false;
        canMove = true;
        break;
      }

      if(!bossAlive) {
        if(gameOver && (subScreenState != 3 || canMove)) {
          MenuUtil.drawBackground(!paused, paused);
          Screen.clearBuffer();
          Screen.drawFrame();
        }

        keyTable = new int[] { 210, 211 };
        Menu.drawList(canvasGraphics, 88, 89, 2, dialogChoice, keyTable);
        drawOverlay();
        // Connected modes 2 and 6 with score 0 ask with text 173 instead of 171.
        MenuUtil.drawSoftKeysText(connectState != 2 && connectState != 6 || score != 0?Texts.get(171 + score) + "?":Texts.get(173) + "?", false, true);
      } else {
        bossAlive = false;
      }

      gameOver = false;
      if(animPhase != 124 && stateTimer - lastSpawnFrame <= 2) {
        gameOver = true;
        canMove = true;
      }

      break;
    case 129:
      Menu.flush();
      if(!bossAlive) {
        // A scrollY other than 0 or 1 keeps the previous keyTable.
        switch(scrollY) {
        case 0:
          keyTable = new int[] { 80, 82 };
          break;
        case 1:
          keyTable = new int[] { 83, 84 };
          break;
        default:
          break;
        }

        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        Menu.drawList(canvasGraphics, 88, 73, keyTable.length, dialogChoice, keyTable);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(31 + scrollY, true, true);
        break;
      }

      bossAlive = false;
      break;
    case 131:
      Menu.flush();
      dialogChoice = MenuUtil.moveSelection(1, 16, dialogChoice, 3, true);
      if(!bossAlive) {
        MenuUtil.drawBackground(!paused, paused);
        Screen.drawFrame();
        keyTable = new int[] { 92, 93, 94 };
        Menu.drawList(canvasGraphics, 88, 73, 3, dialogChoice, keyTable);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(34, true, true);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 132:
    case 133: {
      int keyCode = 0;
      if(isKeyHeld(8448)) {
        keyCode = 25;
      } else if(isKeyHeld(1)) {
        keyCode = 21;
      } else if(isKeyHeld(16)) {
        keyCode = 32;
      } else if(isKeyHeld(64)) {
        keyCode = 23;
      } else if(isKeyHeld(4)) {
        keyCode = 24;
      } else if(isKeyHeld(4096)) {
        keyCode = 26;
        // paused3 makes state 101 call Screen.prepare(8) on frameIndex 1, until fileDirty clears
        // it.
        paused3 = true;
      }

      // When the key setup finishes, control moves to the main menu, state 101.
      if(KeyConfig.handleKey(keyCode)) {
        bossAlive = false;
        bannerY = 101;
        setGameState(5);
        Game.changeState(101);
      }

      KeyConfig.draw(canvasGraphics);
      break;
    }
    case 137:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        if(charReady) {
          keyTable = new int[] { 29, 81, 42, 41 };
        } else {
          keyTable = new int[] { 29, 81, 41 };
        }

        int shownChoice;
        if(charReady) {
          // dialogChoice keeps the four-entry numbering. Without charReady, choice 3 is the third
          // and last row.
          shownChoice = dialogChoice;
        } else if(dialogChoice == 3) {
          shownChoice = dialogChoice - 1;
        } else {
          shownChoice = dialogChoice;
        }

        Menu.drawList(canvasGraphics, 88, 68, keyTable.length, shownChoice, keyTable);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(43, true, true);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 139:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        drawFrameBox(4, 66, 132, 51);
        keyTable = new int[] { 210, 211 };
        Menu.drawList(canvasGraphics, 88, 89, 2, dialogChoice, keyTable);
        drawOverlay();
        MenuUtil.drawSoftKeys(454, false, true);
        Painter.drawPanel(7, 138, 162, 55, 394770, true);
        if(bestTime == 110) {
          drawWrappedText(Menu.wrap(Texts.get(232), 142), 88, 158, 9, 1, 1, 0, -1);
        } else {
          drawWrappedText(Menu.wrap(Texts.get(453), 142), 88, 158, 9, 1, 1, 0, -1);
        }

        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    case 140:
      Menu.flush();
      break;
    case 141:
      if(!Painter.isBusy()) {
        Menu.flush();
      }

      if(!bossAlive) {
        if(!fileOpen) {
          MenuUtil.drawBackground(true, false);
          if(!paused) {
            canvasGraphics.setClip(0, 0, 176, 220);
            Screen.drawFrame();
          }

          // frameA 0 shows three entries. A frameA not divisible by 5 adds a fourth, and multiples
          // of 5 add a fifth.
          if(frameA == 0) {
            keyTable = new int[] { 75, 76, 79 };
          } else if(frameA % 5 != 0) {
            keyTable = new int[] { 75, 76, 79, 77 };
          } else {
            keyTable = new int[] { 75, 76, 79, 77, 78 };
          }

          Menu.drawList(canvasGraphics, 88, 33, keyTable.length, dialogChoice, keyTable);
          Painter.drawPanel(2, 161, 172, 36, 16777215, true);
          drawWrappedText(Texts.get(422 + dialogChoice), 88, 173, 9, 1, 1, 0, -1);
          Painter.drawFooter(Texts.get(256), 0, 205 - footerOffset, 176, 15, 5329233);
          MenuUtil.drawSoftKeys(42, true, true);
          gameOver = false;
        }

        break;
      }

      bossAlive = false;
      break;
    case 142:
      if(gameOver) {
        canvasGraphics.setClip(0, 0, 176, 220);
        Screen.drawFrame();
        drawOverlay();
        MenuUtil.drawSoftKeys(76, true, false);
        Painter.drawPanel(2, 53, 172, 126, 16777215, true);
        Painter.drawPanel(2, 53, 172, 17, 16777215, true);
        Actor.titleBar.sprite.drawRegion(canvasGraphics, 19, 0, 37, 51, 0, 0);
        drawText(canvasGraphics, Texts.get(427), 88, 58, 1, 1, 0);

        // Pages hold five of at most 39 entries. audioTail has two bytes per entry: page 2, row 3
        // is entry 13 at bytes 26 and 27. Scores are shown only for entries below frameA.
        for(int row = 0; row < 5 && dialogChoice * 5 + row < 39; ++row) {
          if(dialogChoice * 5 + row < frameA) {
            drawText(canvasGraphics, "" + audioTail[(dialogChoice << 1) * 5 + row * 2], 79, 80 + row * 20, 1, 1, 0);
            drawText(canvasGraphics, "" + audioTail[(dialogChoice << 1) * 5 + row * 2 + 1], 99, 80 + row * 20, 1, 1, 0);
          }

          drawText(canvasGraphics, Texts.get(428) + " " + (dialogChoice * 5 + row + 1), 14, 80 + row * 20, 1, 0, 0);
          drawText(canvasGraphics, Texts.get(405), 84, 80 + row * 20, 1, 0, 0);
          drawFlag(canvasGraphics, audioMask[dialogChoice * 5 + row], 134, 80 + row * 20 - 3, 0, false, false);
          drawText(canvasGraphics, cardNames[audioMask[dialogChoice * 5 + row]], 149, 80 + row * 20, 1, 0, 0);
        }

        gameOver = false;
      }

      MenuUtil.drawArrows(87, 55, 57, 1, 1);
      Menu.flush();
      break;
    case 143: {
      hintCode = -1;
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      Painter.drawPanel(2, 37, 172, 34, 16777215, true);
      Painter.drawPanel(2, 82, 172, 114, 16777215, true);
      if(netReady && (coinImage != null || backImage != null)) {
        MenuUtil.drawTitle(21, 88, 48, langCodes[activeTab], 0, true, false);
        // This is the same layout as state 106, but the left side is always dealtCard.
        drawFlag(canvasGraphics, activeTab == 0?dealtCard:(int)audioMask[blockTable[MatchState.otherSide]], 17, 49, 0, false, true);
        MenuUtil.drawArrows(108, 49, 51, 4, 1);
        --killCount;
        int extraLines = activeTab == 0?3 - lifeA:0;
        if(killCount + (11 + extraLines) * 13 < 84) {
          killCount = 182 - colorBufferA[1] - 2;
        }

        byte[] order = new byte[16];

        for(int k = 0; k < 16; ++k) {
          order[k] = (byte)k;
        }

        for(int k = 0; k < 3; ++k) {
          if(keyStateB[k] != -1 && activeTab == 0) {
            byte swap = order[keyStateB[k]];
            order[keyStateB[k]] = order[keyStateB[k + 3]];
            order[keyStateB[k + 3]] = swap;
          }
        }

        // The row count comes from audioOffsets for the shown side rather than a fixed 11 plus
        // substitutes.
        for(int k = 0; k < audioOffsets[activeTab]; ++k) {
          if(killCount + k * 13 >= 92 && killCount + k * 13 <= 182 - colorBufferA[1] - 2) {
            drawText(canvasGraphics, "" + (k + 1), 13, killCount + k * 13 + 3, 1, 0, 0);
            drawText(canvasGraphics, k < 11?Texts.get(197 + MatchState.teams[activeTab].players[k].position):Texts.get(410), 33, killCount + k * 13 + 3, 1, 0, 0);
            drawText(canvasGraphics, cardTexts[activeTab][order[k < 11?k:(int)keyStateB[k - 11]]], 88, killCount + k * 13 + 3, 1, 1, 0);
            drawText(canvasGraphics, "" + (k < 11?MatchState.teams[activeTab].players[k].rating:extraCount) + Texts.get(411), 163, killCount + k * 13 + 3, 1, 2, 0);
          }
        }
      } else {
        int leftTeam = dealtCard;
        Actor.scoreBoard.sprite.drawRegion(canvasGraphics, 22, 0, 88, 43, 0, 0);
        drawFlag(canvasGraphics, leftTeam, 39, 47, 0, false, true);
        drawText(canvasGraphics, cardNames[leftTeam], 20, 49 + baselineOffsets[1] - 3, 1, 1, 0);
        byte rightTeam = audioMask[blockTable[MatchState.otherSide]];
        drawFlag(canvasGraphics, rightTeam, 124, 47, 0, false, true);
        drawText(canvasGraphics, cardNames[rightTeam], 154, 49 + baselineOffsets[1] - 3, 1, 1, 0);
        drawText(canvasGraphics, "" + (recordOpen?MatchState.homeTeam.goals:MatchState.awayTeam.goals) + Texts.get(405) + (recordOpen?MatchState.awayTeam.goals:MatchState.homeTeam.goals), 88, 47, 0, 1, 0);
        int lineCount;
        if(endState == 100) {
          lineCount = 10;
        } else if(MatchState.homeTeam.goals + MatchState.awayTeam.goals > 100) {
          lineCount = 110;
        } else {
          lineCount = 10 + extraRows;
        }

        if(blockSolid) {
          lineCount -= 10;
        }

        int eventCount = extraRows;
        if(--killCount + lineCount * 13 < 84) {
          killCount = 182 - colorBufferA[1] - 2;
        }

        for(int line = 0; line < lineCount; ++line) {
          int statIndex = line - eventCount;
          if(killCount + line * 13 >= 92 && killCount + line * 13 <= 182 - colorBufferA[1] - 2) {
            String text = Texts.get(statIndex + 238);
            if(line < eventCount) {
              text = "";
              if(boardData[line * 6 + 2] == 0) {
                for(int card = 0; card < 16; ++card) {
                  if(boardData[line * 6 + 1] == cardValues[0 + card * 12 + 8]) {
                    text = text + cardTexts[0][card] + " ";
                    break;
                  }
                }
              } else {
                text = text + cardTexts[1][boardData[line * 6 + 1]] + " ";
              }

              if(boardData[line * 6] != boardData[line * 6 + 2]) {
                text = text + Texts.get(390);
              }

              if(boardData[line * 6 + 3] == -1) {
                text = text + " 120' " + Texts.get(192);
              } else if(boardData[line * 6 + 3] != -2) {
                text = text + " " + boardData[line * 6 + 3] + "'";
              }
            }

            if(line > eventCount - 1) {
              int left = cellValues[MatchState.userSide][statIndex];
              int right = cellValues[MatchState.otherSide][statIndex];
              if(statIndex == 1) {
                if(left < MatchState.teams[MatchState.userSide].goals) {
                  left = MatchState.teams[MatchState.userSide].goals;
                }

                if(right < MatchState.teams[1 - MatchState.userSide].goals) {
                  right = MatchState.teams[1 - MatchState.userSide].goals;
                }
              }

              if(statIndex == 8 || statIndex == 9) {
                left = cellValues[MatchState.userSide][statIndex + 2] == 0?0:100 * cellValues[MatchState.userSide][statIndex] / cellValues[MatchState.userSide][statIndex + 2];
                right = cellValues[MatchState.otherSide][statIndex + 2] == 0?0:100 * cellValues[MatchState.otherSide][statIndex] / cellValues[MatchState.otherSide][statIndex + 2];
                if(left > 100) {
                  left = 100;
                }

                if(right > 100) {
                  right = 100;
                }
              }

              drawText(canvasGraphics, "" + left + (statIndex > 7?'%':' '), 18, killCount + line * 13, 1, 0, left > right?2:0);
              drawText(canvasGraphics, "" + right + (statIndex > 7?'%':' '), 158, killCount + line * 13, 1, 2, left < right?2:0);
            }

            if(line < eventCount) {
              // Here side 0 always lines up left, not the user's side.
              drawText(canvasGraphics, text, boardData[line * 6 + 2] == 0?18:158, killCount + line * 13, 1, boardData[line * 6 + 2] == 0?0:2, 0);
            } else {
              drawText(canvasGraphics, text, 88, killCount + line * 13, 1, 1, 0);
            }
          }
        }
      }

      drawOverlay();
      MenuUtil.drawSoftKeys(7, true, false);
      gameOver = false;
      Menu.flush();
      break;
    }
    case 400:
      if(!Painter.isBusy()) {
        Menu.update();
        Menu.flush();
      }

      break;
    case 401:
      updateCustomScreen();
      break;
    case 500:
      MenuUtil.drawBackground(true, false);
      Screen.drawFrame();
      if(gameOver) {
        Painter.drawPanel(4, 40, 169, 144, 16777215, true);
        // Text 281 + modeIndex + 8 with hasOption, + 9 without.
        drawTextBlock(Texts.get(281 + modeIndex + (hasOption?8:9)), 26, 50, colorBufferA[1], 0, 1, -1);
      }

      Painter.drawFooterId(14, 0, 205 - footerOffset, 176, 15, 5329233);
      MenuUtil.drawSoftKeys(279, true, true);
      gameOver = false;
      if(isKeyHeld(8448)) {
        // Confirming without hasOption opens state 102. With it, the option is cleared and the
        // screen redrawn in full.
        if(!hasOption) {
          Game.changeState(102);
        }

        hasOption = false;
        gameOver = true;
        break;
      }

      if(isKeyHeld(4096)) {
        Game.changeState(bestTime);
      }

      break;
    case 2012:
      Menu.flush();
      if(!bossAlive) {
        MenuUtil.drawBackground(true, false);
        Screen.drawFrame();
        keyTable = new int[] { 31, 32, 34, 33 };
        Menu.drawList(canvasGraphics, 88, 68, keyTable.length, dialogChoice, keyTable);
        Painter.drawFooterId(256, 0, 205 - footerOffset, 176, 15, 5329233);
        MenuUtil.drawSoftKeys(41, true, true);
        gameOver = false;
        break;
      }

      bossAlive = false;
      break;
    default:
      break;
    }

    // This runs after every case, including those that leave the switch early with break. The
    // blinking tests on frameIndex % 10 therefore always advance.
    ++frameIndex;
  }
}
