/*
 * Releases memory between phases, draws the wait, text box, ending and cup bracket screens, and
 * switches screens with each screen's setup. It also runs the match clock and camera, scrolls the
 * tile map and streams the mosaic tile grid. The methods keep no state of their own: they read and
 * write static fields of GameCanvas, GameState, Sprite and Actor, so order between callers matters
 * through those fields. freeResources drops the team database, map data and mosaic layers, and
 * later steps reload what they need. setScreen, for example, calls loadTeamDatabase before
 * loadTeamRecord reads records into names, kit palettes and stats. The camera fields written by
 * updateCamera (cameraX, cameraY, fullMapRedraw) are the ones drawMap's scroll position and
 * full-redraw check depend on.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A holder of static helpers with no instances or fields.
 */
final class GameRenderer2 {
	/**
	 * Nulls shared image, table and buffer fields and frees sprites, then asks for garbage
	 * collection and waits 200 ms. Any exception goes to the empty catch, which ends the method at
	 * that point, so every field after the failing step stays referenced.
	 */
	public static void freeResources() {
		try {
			// 释放图片
			if (GameCanvas.screenState == 6 || GameCanvas.currentScreen == 101) {
				// The four title quarters are dropped only when screenState is 6 or currentScreen
				// is 101; otherwise they stay loaded.
				GameCanvas.titleQuarters[0] = GameCanvas.titleQuarters[1] = GameCanvas.titleQuarters[2] = GameCanvas.titleQuarters[3] = null;
			}
			
			// titleImage survives unless the game has not started and saveDirty is set.
			if (!GameCanvas.gameStarted && GameCanvas.saveDirty) {
				GameCanvas.titleImage = null;
			}
			
			// 释放游戏相关资源
			GameCanvas.statusIcons = null;
			GameCanvas.frameData = null;
			GameCanvas.pageIndex = null;
			GameCanvas.xTable = null;
			GameCanvas.yTable = null;
			
			// 停止音频通道
			if (Sprite.sprites[1] != null)
				Sprite.sprites[1].free();
			// These sprite slots are freed only when present, and the order 1, 3, 2, 4 is the
			// order free() is called in.
			if (Sprite.sprites[3] != null)
				Sprite.sprites[3].free();
			if (Sprite.sprites[2] != null)
				Sprite.sprites[2].free();
			if (Sprite.sprites[4] != null)
				Sprite.sprites[4].free();
				
			// 释放HUD相关资源
			GameCanvas.mosaicTileImages = null;
			GameCanvas.flagBoard = null;
			GameCanvas.mapTransforms = null;
			GameCanvas.mapTiles = null;
			
			// 停止血条动画
			if (GameCanvas.shotMeterSprite != null) 
				GameCanvas.shotMeterSprite.free();
				
			// 释放卡片资源
			GameCanvas.loadingPattern = null;
			// textBoxIcon, goalBanner and bannerIcon are called without a null check. They must be
			// non-null here, or the catch ends the method and all later fields stay held.
			GameCanvas.textBoxIcon.free();
			GameCanvas.goalBanner.free();
			GameCanvas.bannerIcon.free();
			
			// 释放各种资源
			GameCanvas.flagSheet = null;
			GameCanvas.flagGraphics = null;
			GameCanvas.smallFlagSheet = null;
			GameCanvas.clockImage = null;
			GameCanvas.messageImage = null;
			GameCanvas.decodePixels = null;
			GameCanvas.mapBuffer = null;
			GameCanvas.mapBufferGraphics = null;
			
			// 停止爆炸动画
			for (int i = 0; i < 2; i++) {
				// Only the first two tileSprites entries are freed; drawTileRange reads both
				// layers, so they must be usable again before the map is redrawn.
				GameCanvas.tileSprites[i].free();
			}
			
			GameCanvas.clockImage = null;
			GameCanvas.clockGraphics = null;
			GameCanvas.scoreBarImage = null;
			GameCanvas.scoreBarGraphics = null;
			GameCanvas.scorerBoxGraphics = null;
			// teamDatabase is dropped here, which is why setScreen and the report reload it with
			// loadTeamDatabase when it is null.
			GameCanvas.teamDatabase = null;
			
			// 重置音频系统
			GameCanvas.resetInput();
			
			// 释放数组资源
			GameCanvas.replayBuffer = null;
			GameCanvas.nameBoxText = null;
			GameCanvas.pendingText = null;
			GameCanvas.menuScreen = null;
			GameCanvas.mainMenu = null;
			
			// 释放字体数据
			for (int i = 0; i < 4; i++) {
				// streamTiles and loadTileLevel index mosaicLayers by buffer number, so all four
				// layers have to be loaded again before either runs.
				GameCanvas.mosaicLayers[i] = null;
			}
			
			// 请求垃圾回收
			System.gc();
			
			// 短暂暂停
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the loading frame. When a game has started it is a flat fill; otherwise it is a
	 * patterned background that is loaded on demand. Both paths show string 292 in a panel and a
	 * progress bar driven by stateTimer.
	 */
	public static void drawWaitScreen() {
		// A stateTimer of 0 draws nothing, so this screen is shown only while the timer runs.
		if (GameCanvas.stateTimer == 0) {
			return;
		}
		// The clip is reset to the full 176x220 screen, since earlier drawing may have narrowed
		// it.
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		if (GameCanvas.gameStarted) {
			GameUtil.fillScreen(15394538);
			Painter.drawPanel(18, 92, 139, 36, 16777215, true);
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, ResourceReader.loadString(292), 88, 106, 1, 9, 0);
			if ((GameCanvas.stateTimer) != 0) {
				// The bar gets stateTimer together with the constant 30.
				GameHelper.drawProgressBar(48, 115, 80,GameCanvas.stateTimer, 30);
			}
		} else {
			// resumeRedraw is consumed on the frame it is seen, whether or not the fill ran.
			if (GameCanvas.resumeRedraw) {
				// The screen is filled only on the first frame after resumeRedraw, because the flag
				// flips to true here.
				if (GameCanvas.loadScreenCleared == false) {
					GameUtil.fillScreen(29238);
					GameCanvas.loadScreenCleared = !GameCanvas.loadScreenCleared;
				}
				GameCanvas.resumeRedraw = false;
			}
			// A failed load leaves loadingPattern null, so each frame retries and falls back to a plain
			// fill.
			if (GameCanvas.loadingPattern == null) {
				try {
					// decodePixels is a 352-int scratch buffer made only around loadImage and
					// released right after a successful load.
					GameCanvas.decodePixels = new int[88 * 4];
					GameCanvas.loadingPattern = GameUtil.loadImage(ResourceReader
							.loadString(485), 0);
					GameCanvas.decodePixels = null;
				} catch (Exception e) {
				}
			}
			// A loaded pattern is still not used when the previous screen was 132; that case gets
			// the flat fill.
			if (GameCanvas.loadingPattern == null
					|| GameCanvas.previousScreen == 132) {
				GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
				GameUtil.fillScreen(15394538);
			} else {
				GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);

				// The pattern image is drawn 110 times, stepping 2 px from y 0 to 218, always at x
				// 0.
				for (int yPos = 0; yPos < 220; yPos += 2) {
					GameCanvas.canvasGraphics.drawImage(GameCanvas.loadingPattern,
							0,  yPos, 0);
				}
			}

			Painter.drawPanel(18, 92, 139, 36, 16777215, true);
			// Unlike the started branch, this one draws string 292 through drawLocalized with a
			// final argument of 1.
			GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 292, 88,106, 1, 9, 1);
			if ((GameCanvas.stateTimer) != 0) {
				GameHelper.drawProgressBar(48, 115, 80,GameCanvas.stateTimer, 30);
			}
		}
	}

	/**
	 * Looks the text up by resource index and hands it on. drawTextBox never reads the second
	 * argument.
	 */
	public static void drawTextBoxById(int textIndex, int unused) {
		drawTextBox(ResourceReader.loadString(textIndex), unused);
	}

	/**
	 * Draws a banner with a slide bar. During bannerTimer 2..29 it shows either the wrapped text
	 * or, while showSubstitutions is set, the list of substitutions made since
	 * prevSubstitutionsLeft.
	 */
	public static void drawTextBox(String text, int unused) {
		GameHelper.drawPortrait();
		// The wrapped text is kept in pendingText, which the plain-text branch below draws.
		GameUtil.countLines(GameCanvas.pendingText = GameCanvas.fitText(text, 40, 174));
		int lines = GameUtil.countLines(GameCanvas.pendingText);
		// Up to 3 lines use bannerHeight + 3. Longer text gets 10 px per line.
		GameHelper.drawSlideBar(142, lines <= 3 ? GameCanvas.bannerHeight + 3 : lines * 10, 35, 1604357);
		if ((GameCanvas.bannerTimer) > 1 && (GameCanvas.bannerTimer) < 30) {
			// The list is dropped early when both slots that prevSubstitutionsLeft points at hold
			// -1. For example, prevSubstitutionsLeft 1 checks substitutionPairs[5] and
			// substitutionPairs[2].
			if ((GameCanvas.prevSubstitutionsLeft) > 0 && GameCanvas.substitutionPairs[5 - GameCanvas.prevSubstitutionsLeft + 1] == -1 && GameCanvas.substitutionPairs[2 - GameCanvas.prevSubstitutionsLeft + 1] == -1 && GameCanvas.showSubstitutions) {
				GameCanvas.showSubstitutions = false;
			}
			if (GameCanvas.showSubstitutions) {
				// The arrow alternates at bannerTimer 17 within the 2..29 window.
				int pairOffset = (GameCanvas.bannerTimer) < 17 ? 3 : 0;
				int height = 0;
				GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, 0, 40, 154, 0, true, false);
				GameCanvas.canvasGraphics.setColor(13421772);
				
				// The number of names shown is how many substitutions were used since
				// prevSubstitutionsLeft was last reset.
				int displayCount = (GameCanvas.prevSubstitutionsLeft) - GameCanvas.substitutionsLeft;
				
				for (int j = 0; j < displayCount; j++) {
					GameCanvas.canvasGraphics.setClip(40, 146, 136, GameCanvas.bannerHeight + 5);
					// The fill colour follows the same bannerTimer half as the arrow direction.
					GameCanvas.canvasGraphics.setColor(pairOffset == 3 ? '\u9900' : 16737792);
					// Shift binds after the subtraction, so this is (2j - displayCount + 1) * 4
					// around 161. For example, with displayCount 2, rows land at 157 and 165, 8 px
					// apart and centred.
					int ypos = 161 + ((j << 1) - displayCount + 1 << 3) / 2;
					// With pairOffset 3 the base is at ypos and the tip 5 px above; otherwise the
					// base is at ypos - 5 and the tip at ypos, so the arrow flips direction.
					GameCanvas.canvasGraphics.fillTriangle(133, ypos - (pairOffset == 3 ? 0 : 5), 143,
							ypos - (pairOffset == 3 ? 0 : 5), 138, ypos - (pairOffset == 3 ? 5 : 0));
					// The name index is j + pairOffset + 3 - prevSubstitutionsLeft. For example,
					// prevSubstitutionsLeft 2 and pairOffset 3 start at substitutionPairs[4].
					// Names come from playerNames[0], side 0's squad.
					GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.playerNames[0][GameCanvas.substitutionPairs[j + pairOffset + 3 - (GameCanvas.prevSubstitutionsLeft)]],
							60, 156 + ((j << 1) - displayCount + 1 << 3) / 2, 1, 0, 0);
				}
				// The choice ends at 29 and prevSubstitutionsLeft resets to enemyMax.
				if ((GameCanvas.bannerTimer) == 29) {
					GameCanvas.showSubstitutions = false;
					GameCanvas.prevSubstitutionsLeft = GameCanvas.enemyMax;
				}
			} else {
				GameCanvas.drawText(GameCanvas.pendingText, 40, 147, 9, 1, 0, 0, -1);
			}
			// The HUD's y follows the arrow offset and banner height, 45 px above the bar's top
			// plus those offsets.
			GameHelper.drawHud(5, 142 + (GameCanvas.textBoxArrowOffsetY) + (GameCanvas.bannerHeight) - 45, 0);
		}
	}

	/**
	 * Draws one frame of the end screen and advances animationFrame itself, so each call is one
	 * step. The level name wobbles between frames 9 and 43, and the scroll text with arrows
	 * appears after frame 55.
	 */
	public static void drawEnding() {

		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		Painter.drawPanel(5, 33, 165, 154, 16777215, true);
		// The x offsets rise to +2, fall to -2 and return, one cycle every 16 frames.
		byte[] wobble = new byte[] { 0, 1, 2, 1, 0, -1, -2, -1 };
		// Each wobble entry lasts two frames. For example, animationFrame 10 gives index 5 and an
		// offset of -1.
		int frame = (GameCanvas.animationFrame) / 2 % 8;
		if ((GameCanvas.animationFrame) < 44 && (GameCanvas.animationFrame) >= 9) {
			// The title is string 80 + competitionId followed by string 418, so competitionId must
			// stay within the strings after 80.
			String levelText = (ResourceReader.loadString(80 + (GameCanvas.competitionId)) + ResourceReader.loadString(418));
			GameCanvas.drawText(levelText, 88 + wobble[frame], 95, 10, 1, 1, 0, -1);
		}
		if ((GameCanvas.animationFrame) > 55) {
			GameHelper.drawScrollText(291, 37);
			// The span is (150 + scrollArrowSpanExtra) / 2. For example, an extra of 0 gives 75.
			GameHelper.drawArrows(88, 110, 125 + (GameCanvas.scrollArrowSpanExtra) + 25 >> 1, 0, 0);
		}
		GameCanvas.animationFrame++;
	}

	/**
	 * Switches to nextScreen. The current phase moves to previousScreen, and the per-screen
	 * counters are reset before the screen-specific setup below.
	 */
	public static void setScreen(int nextScreen) {
		// bonusLevel is set to 171 on every screen change, before any early return below.
		GameCanvas.bonusLevel = 171;
		// The list scroll survives only a move onto or off screen 3.
		if ((GameCanvas.currentScreen) != 3 && nextScreen != 3) {
			Board.resetListScroll();
		}
		// Leaving screen 103 restores these four fields to fixed values whatever the next screen
		// is.
		if ((GameCanvas.currentScreen) == 103) {
			GameCanvas.isCompactLayout = false;
			GameCanvas.userFormation = 5;
			GameCanvas.frameCount = 5;
			GameCanvas.teamAttitude = 2;
		}
		// previousScreen must be saved before currentScreen is overwritten; drawWaitScreen reads
		// it to pick its background.
		GameCanvas.previousScreen = (GameCanvas.currentScreen);
		GameCanvas.currentScreen = nextScreen;
		GameCanvas.needsRedraw = true;
		GameCanvas.focusTarget = 0;
		GameCanvas.frameIndex = 0;
		GameCanvas.dialogChoice = 0;
		GameCanvas.focusColumn = 0;
		GameCanvas.lineupFirstRow = 0;
		// Screen 143 starts its scroll at 155 and others at 96; screen 106 replaces this below.
		GameCanvas.autoScrollY = (nextScreen) == 143 ? 155 : 96;
		GameCanvas.animationFrame = 0;
		GameCanvas.firstVisibleRow = 0;
		GameCanvas.scrollTextLines = null;
		// currentScreen already holds nextScreen, so slotTeamNames is kept only when entering 103
		// or when competitionType is 5.
		if ((GameCanvas.currentScreen) != 103 && (GameCanvas.competitionType) != 5) {
			GameCanvas.slotTeamNames = null;
		}
		if (nextScreen == 103) {
			// Both are dropped by freeResources; the team choice needs them again.
			if (GameCanvas.flagBoard == null) {
				Board.buildFlagBoard();
			}
			if (GameCanvas.teamDatabase == null) {
				loadTeamDatabase();
			}
			// In a competition the dealt count restarts on every entry to the team choice.
			if ((GameCanvas.competitionType) != 0) {
				GameCanvas.dealtTeamCount = 0;
				if ((GameCanvas.competitionId) == 8 && (GameCanvas.competitionRound) == 0
						|| (GameCanvas.competitionId) != 8) {
					// Every slotTeams entry is cleared to -1 unless the level is 8 and competitionRound is
					// not 0.
					for (int i = 0; i < (GameCanvas.slotTeams.length); i++) {
						GameCanvas.slotTeams[i] = -1;
						GameCanvas.userTeamIndex=-2;
					}
				}
			}
			GameCanvas.groupDrawShown = false;
			GameCanvas.boardRow = 0;
			// Picks the board column range. competitionType 0 uses 0..31; competitionId 2, 4 and 8
			// use 16..31; ids 0 and 3 use 0..15; id 1 uses 0..7. Any other id keeps the previous
			// values.
			if ((GameCanvas.competitionType) == 0) {
				GameCanvas.boardColumn = 0;
				GameCanvas.boardLastColumn = 31;
			} else if ((GameCanvas.competitionId) != 2
					&& (GameCanvas.competitionId) != 4) {
				if ((GameCanvas.competitionId) != 0
						&& (GameCanvas.competitionId) != 3) {
					if ((GameCanvas.competitionId) != 8) {
						if ((GameCanvas.competitionId) == 1) {
							GameCanvas.boardColumn = 0;
							GameCanvas.boardLastColumn = 7;
						}
					} else {
						GameCanvas.boardColumn = 16;
						GameCanvas.boardLastColumn = 31;
					}
				} else {
					GameCanvas.boardColumn = 0;
					GameCanvas.boardLastColumn = 15;
				}
			} else {
				GameCanvas.boardColumn = 16;
				GameCanvas.boardLastColumn = 31;
			}

			// The cursor and scroll start at the range's first column, and both chosen teams start
			// as the flag at row 0 there.
			GameCanvas.boardColumnOffset = GameCanvas.boardColumn;
			GameCanvas.animStart = 0;
			GameCanvas.firstBoardColumn = GameCanvas.boardColumn;
			GameCanvas.chosenTeamCount = 0;
			// flagBoard must hold a row 0 entry at boardColumn. Its value is treated as a team
			// record index by loadTeamRecord just below.
			GameCanvas.chosenTeams[0] = GameCanvas.chosenTeams[1] = GameCanvas.flagBoard[GameCanvas.boardRow][(GameCanvas.boardColumn)];
			loadTeamRecord(GameCanvas.chosenTeamCount, GameCanvas.chosenTeams[0], 0);
			// Quick match widens the range to every column, picks two teams itself and returns
			// without the competition setup.
			if (GameCanvas.isQuickMatch) {
				GameCanvas.boardLastColumn = 31;
				GameCanvas.boardColumnOffset = 0;
				// 32 entries hold every cell of the 8x4 area scanned below.
				int[][] reveal = new int[32][2];
				int revealCount = 0;
				// boardColumnOffset was just set to 0, so this scans rows 0-3, columns 0-7, for filled
				// cells that are not unlocked.
				for (int i = 0; i < 8; ++i) {
					for (int j = 0; j < 4; ++j) {
						if (GameCanvas.flagBoard[j][i + (GameCanvas.boardColumnOffset)] != -1
								&& !GameHelper.isTeamLocked(GameCanvas.flagBoard[j][i + (GameCanvas.boardColumnOffset)])) {
							reveal[revealCount][0] = j;
							reveal[revealCount][1] = i + (GameCanvas.boardColumnOffset);
							++revealCount;
						}
					}
				}
				GameCanvas.boardRow = 0;
				GameCanvas.boardColumn = 0;
				
				GameCanvas.chosenTeams[0] = GameCanvas.flagBoard[GameCanvas.boardRow][GameCanvas.boardColumn];
				GameCanvas.chosenTeams[1] = GameCanvas.flagBoard[GameCanvas.boardRow][GameCanvas.boardColumn];
				
				// With two or more candidates, the first found becomes chosenTeams[0] and a random
				// other one chosenTeams[1]. A random pick of 0 is moved to 1; for example,
				// revealCount 5 and a roll of 0 use reveal[1]. With fewer candidates both stay on
				// the flag at row 0, column 0.
				if (revealCount > 1) {
					GameCanvas.boardRow = reveal[0][0];
					GameCanvas.boardColumn = reveal[0][1];
					GameCanvas.chosenTeams[0] = GameCanvas.flagBoard[GameCanvas.boardRow][GameCanvas.boardColumn];
					int other = GameUtil.randomRange(0, revealCount - 1);
					if (other == 0) {
						other = (other + 1) % revealCount;
					}
					GameCanvas.chosenTeams[1] = GameCanvas.flagBoard[reveal[other][0]][reveal[other][1]];
				}
				
				loadTeamRecord(0, GameCanvas.chosenTeams[0], 0);
				loadTeamRecord(1, GameCanvas.chosenTeams[1], 1);
				// kitPair 1 gives side 1 its second kit. When both sides' first colours still
				// match, side 1 is reloaded with variant 0 and kitPair becomes 0.
				GameCanvas.kitPair = 1;
				if (GameCanvas.kitMainColors[0] == GameCanvas.kitMainColors[1]) {
					GameCanvas.kitPair = 0;
					loadTeamRecord(1, GameCanvas.chosenTeams[1], 0);
				}
				GameCanvas.animStart = 0;
				// The return skips the remaining per-screen branches.
				GameCanvas.chosenTeamCount = 1;
				return;
			}
		} else {
			// Screen 140 is only a dispatcher: with a loaded season save it moves on to 141,
			// otherwise to 500. Either way setScreen recurses, so previousScreen ends up as 140.
			if (nextScreen == 140) {
				GameCanvas.resetLeagueSeason();
				GameCanvas.accessLeagueSave(false, "cl_sav" + (GameCanvas.competitionId));
				// seasonSaveLoaded is read after the first accessLeagueSave call has run.
				if (GameCanvas.seasonSaveLoaded) {
					GameCanvas.accessLeagueSave(false, "cl_sav" + (GameCanvas.competitionId));
					setScreen(141);
					return;
				}
				GameCanvas.levelChoice = 0;
				GameCanvas.leagueIntroFirstPage = true;
				GameCanvas.modeIndex = 0;
				setScreen(500);
				return;
			}
			if (nextScreen == 141 && GameCanvas.teamDatabase == null) {
				// The season's screens and its next match read the team database, which
				// freeResources drops.
				loadTeamDatabase();
			}
			// Both screens open with choice 1 selected and skip all other setup.
			if (nextScreen == 124 || nextScreen == 53) {
				GameCanvas.dialogChoice = 1;
				return;
			}
			if (nextScreen == 106) {
				// The scroll starts 10 px above one line of font 1 over y 182. For example, a line
				// height of 12 gives 160.
				GameCanvas.autoScrollY = 182 - GameCanvas.fontLineHeights[1] - 10;
				// The report opens on its statistics page.
				GameCanvas.reportShowsLineups = false;
				// At matchPeriod 1 none of the tallies or marks below are touched.
				if ((GameCanvas.matchPeriod) != 1) {
					// After the first half the report names the teams from the team database,
					// whose names the match's loading cleared (and freeResources drops it).
					loadTeamDatabase();
					// The goals and the marks are counted once, at full time: the statistics
					// opened from the pause count nothing.
					if (GameCanvas.paused) {
						return;
					}
					int count = (GameCanvas.goalCount);
					for (int i = 0; i < (count); ++i) {
						// goalLog holds 6-byte entries. An entry is counted only when bytes 0
						// and 2 match and bytes 1 and 5 are below 11, the unit count per team.
						// Byte 0 == 0 credits team A.
						if ((GameCanvas.goalLog[i * 6]) == (GameCanvas.goalLog[i * 6 + 2])
								&& (GameCanvas.goalLog[i * 6 + 1]) < 11
								&& (GameCanvas.goalLog[i * 6 + 5]) < 11) {
							if ((GameCanvas.goalLog[i * 6]) == 0) {
                                                                // Competition totals move only in competition play;
                                                                // the per-match player counts below move in every
                                                                // mode.
                                                                if ((GameCanvas.competitionType) != 0) {
                                                                        GameCanvas.userGoalTally++;
                                                                        (GameCanvas.competitionGoals[(GameCanvas.goalLog[i * 6 + 1])])++;
    
                                                                        // An assist is credited only for a byte 5 other than
                                                                        // -1 and 0, so the unit in slot 0 never gets one.
                                                                        if ((GameCanvas.goalLog[i * 6 + 5]) != -1
                                                                                        && (GameCanvas.goalLog[i * 6 + 5]) != 0) {
                                                                                (GameCanvas.playerAssists[(GameCanvas.goalLog[i * 6 + 5])])++;
                                                                        }
                                                                }
    
                                                                GameState.userTeam.players[(GameCanvas.goalLog[i * 6 + 1])].matchGoals++;
                                                                if ((GameCanvas.goalLog[i * 6 + 5]) != -1
                                                                                && (GameCanvas.goalLog[i * 6 + 5]) != 0) {
                                                                        GameState.userTeam.players[(GameCanvas.goalLog[i * 6 + 5])].matchAssists++;
                                                                }
							} else {
                                                                if ((GameCanvas.competitionType) != 0) {
                                                                        GameCanvas.opponentGoalTally++;
                                                                }
    
                                                                GameState.opponentTeam.players[(GameCanvas.goalLog[i * 6 + 1])].matchGoals++;
                                                                if ((GameCanvas.goalLog[i * 6 + 5]) != -1
                                                                                && (GameCanvas.goalLog[i * 6 + 5]) != 0) {
                                                                        GameState.opponentTeam.players[(GameCanvas.goalLog[i * 6 + 5])].matchAssists++;
                                                                }
							}
						}
					}
					// All 11 slots of both squads get a mark, with the user squad first.
					for (int side = 0; side < 2; ++side) {
						for (int slot = 0; slot < 11; ++slot) {
                                                        GameState squad;
							// The chosen match length entry must be at least 2, or scale is 0 and
							// the divisions below throw.
							int scale = (GameCanvas.matchLengthMinutes[(GameCanvas.matchLengthChoice)]) / 2;
	                                                squad = side == 0 ? GameState.userTeam : GameState.opponentTeam;
	                                                // The mark is 6, plus attack, speed and defense
	                                                // scaled down, plus half the goals and assists
	                                                // rounded up, plus 1 for the winning squad, minus 1
	                                                // for the losing one. For example, scale 5, attack
	                                                // 30, speed 20, defense 10, one goal, no assists and
	                                                // a user win give 6+2+1+1+1+0+1 = 12, which the
	                                                // clamp below cuts to 10.
	                                                squad.players[slot].matchMark = 6 + 0 / (scale * 3) + squad.players[slot].attack
	                                                                / (scale * 3) + squad.players[slot].speed
	                                                                / (scale * 4) + squad.players[slot].defense
	                                                                / (scale * 2) + (squad.players[slot].matchGoals + 1 )/ 2 + (squad.players[slot].matchAssists + 1) / 2 
	                                                                + (squad == GameState.userTeam ? 1 : -1)
                                                                * (GameState.userTeam.goals > GameState.opponentTeam.goals ? 1 : GameState.userTeam.goals < GameState.opponentTeam.goals ? -1 : 0);
	                                                // Marks are kept within 3..10.
	                                                if(squad.players[slot].matchMark < 3)
	                                                	squad.players[slot].matchMark = 3;
	                                                else if(squad.players[slot].matchMark > 10)
	                                                	squad.players[slot].matchMark = 10;
							if ((GameCanvas.competitionType) != 0 && side == 0) {
								// Running mean over competitionRound + 1 entries, in hundredths. For
								// example, competitionRound 2, an old 600 and a score of 9 give (900 + 1200)
								// / 3 = 700.
								GameCanvas.playerRatings[slot] = (short) ((squad.players[slot].matchMark * 100 + (GameCanvas.playerRatings[slot]) * (GameCanvas.competitionRound))
												/ ((GameCanvas.competitionRound) + 1));
							} else if ((GameCanvas.competitionType) != 0 && slot < 10) {
								// The other side's marks go into opponentRatings's ten entries the same
								// way, as hundredths above the 8.00 that the best players list adds.
								GameCanvas.opponentRatings[slot] = (byte) GameCanvas.clamp((squad.players[slot].matchMark * 100 - 800
										+ GameCanvas.opponentRatings[slot] * GameCanvas.competitionRound) / (GameCanvas.competitionRound + 1), -128, 127);
							}
						}
					}

					// The bench gets 7 for a user win, 5 for a loss and 6 for a draw.
					GameCanvas.benchRating = (6 + (GameState.userTeam.goals > GameState.opponentTeam.goals ? 1 : GameState.userTeam.goals < GameState.opponentTeam.goals ? -1 : 0));
					return;
				}
			} else {
				if (nextScreen == 114 || nextScreen == 126 || nextScreen == 110) {
					// The tables and the saved team are drawn from the team database, which
					// freeResources drops.
					if (GameCanvas.teamDatabase == null) {
						loadTeamDatabase();
					}
				}
				if (nextScreen == 114 || nextScreen == 126) {
					// Screen 114 saves unless competitionRound is 7 with level at most 2.
					if (nextScreen == 114
							&& ((GameCanvas.competitionRound) != 7 || (GameCanvas.competitionId) > 2)) {
						GameHelper.accessCompetitionSave(true, "cl_sav"
								+ (GameCanvas.competitionId));
					}
					// The group comes from the team index: groups of 4 when competitionType is 1,
					// otherwise groups of 16. For example, index 21 is group 5 or group 1, and its
					// column in a 16-group is 21 % 16 = 5.
					if ((GameCanvas.competitionType) == 1) {
						GameCanvas.dialogChoice = GameCanvas.userGroup = (GameCanvas.userTeamIndex) >> 2;
					} else {
						GameCanvas.dialogChoice = GameCanvas.userGroup = (GameCanvas.userTeamIndex) >> 4;
						// After round 0 the column comes from storedValue instead of the user's
						// own index.
						GameCanvas.focusColumn = ((GameCanvas.competitionRound) == 0 ? (GameCanvas.userTeamIndex) : GameCanvas.storedValue) % 16;
					}
					// The leaderboards are rebuilt on each entry, after the team database is
					// ensured above.
					GameHelper.buildLeaderboards();
					GameCanvas.statsPage = 0;
					return;
				}
				// The main menu clears the match, stage and competition state, with competitionId
				// set to -1 and the stage choice reset.
				if (nextScreen == 101) {
					GameCanvas.isQuickMatch = false;
					// Training ends at the main menu.
					GameCanvas.connectState = 0;
					GameCanvas.stageData = null;
					GameCanvas.matchSmallFlags = null;
					GameCanvas.menuScrollOffset = 0;
					GameCanvas.stageLoaded = false;
					GameCanvas.bonusTeamUnlocked = false;
					GameCanvas.competitionType = 0;
					GameCanvas.competitionId = -1;
					GameState.selectedStage = 0;
					GameState.nextStage = 1;
					return;
				}
				// Screen 137 clears the same stage and competition-type state as the main menu. It
				// leaves competitionId, menuScrollOffset and isQuickMatch alone, and resets the
				// highlighted choice.
				if (nextScreen == 137) {
					GameCanvas.stageData = null;
					GameCanvas.matchSmallFlags = null;
					GameCanvas.dialogChoice = 0;
					GameCanvas.stageLoaded = false;
					GameCanvas.bonusTeamUnlocked = false;
					GameCanvas.competitionType = 0;
					GameState.selectedStage = 0;
					GameState.nextStage = 1;
					return;
				}
				if (nextScreen == 130) {
					GameCanvas.bannerTimer = 0;
					return;
				}
				if (nextScreen == 104 && (GameCanvas.competitionType) != 0) {
					// kitPair 0 loads both sides with variant 0. When the first values collide,
					// side 1 switches to variant 1.
					GameCanvas.kitPair = 0;

					// Here chosenTeams hold bracket slot numbers, which slotTeams turns into
					// record indexes. Quick match instead stores record indexes straight from
					// flagBoard. kitPair 0 makes both variants 0.
					loadTeamRecord(0,GameCanvas.slotTeams[GameCanvas.chosenTeams[0]],
									(GameCanvas.kitPair) / 2);
					loadTeamRecord(1,GameCanvas.slotTeams[GameCanvas.chosenTeams[1]],
									(GameCanvas.kitPair) % 2);
					if ((GameCanvas.kitMainColors[0]) == (GameCanvas.kitMainColors[1])) {
						GameCanvas.kitPair = 1;
						loadTeamRecord(1,GameCanvas.slotTeams[GameCanvas.chosenTeams[1]], 1);
					}
					return;
				}
				// Both screens go through accessRecordStore with false and skip the remaining
				// setup.
				if (nextScreen == 102 || nextScreen == 120) {
					GameUtil.accessRecordStore(false);
					return;
				}
				if (nextScreen == 110) {
					GameCanvas.userEliminated = false;
					// Set again only when this competition has a save.
					GameCanvas.competitionSaveLoaded = false;
					GameHelper.accessCompetitionSave(false,"cl_sav"+(GameCanvas.competitionId));

					if (GameCanvas.competitionSaveLoaded && (GameCanvas.competitionRound) >= 0) {
						GameCanvas.dialogChoice = 1;
					}
					return;
				}
				if (nextScreen == 113) {
					// The lowest set bit i selects unlockedTeam 43 + i. Then the mask moves up one
					// bit and keeps 9 bits. For example, 0b100 gives 45 and becomes 0b1000.
					for (int i = 0; i < 32; i++) {
						if (((GameCanvas.lockedTeamBits) & (1 << i)) != 0) {
							GameCanvas.unlockedTeam = 43 + i;
							break;
						}
					}
					// If no bit was set, the flag is cleared again and unlockedTeam keeps its old
					// value.
					GameCanvas.bonusTeamUnlocked = true;
					if (GameCanvas.lockedTeamBits == 0)
						GameCanvas.bonusTeamUnlocked = false;
					// Only bits 0..8 survive the shift, so a set bit 8 drops out.
					GameCanvas.lockedTeamBits = (GameCanvas.lockedTeamBits << 1) & 511;
					return;
				}
				// Screen 3 resets the menu scroll, sets Sprite timer 1 to 10 and frees the two
				// banner sprites.
				if (nextScreen == 3) {
					GameCanvas.menuScrollOffset = 0;
					Sprite.timers[1] = 10;
					GameCanvas.goalBanner.free();
					GameCanvas.bannerIcon.free();
					return;
				}
				if (nextScreen == 400) {
					GameCanvas.activeField = 0;
					GameCanvas.nameError = "";
					// The key that opened the form is still down: it is not typed into it.
					GameCanvas.liveKeys = 0;
					GameCanvas.fieldFull = false;
					// Each of the three form fields starts as a new empty buffer, and nothing from
					// the last visit remains.
					for (int i = 0; i < 3; i++) {
						GameCanvas.formFields[i] = new StringBuffer("");
					}
				} else if (nextScreen == 139) {
					GameCanvas.dialogChoice = 1;
					return;
				}
			}
		}
	}

	/**
	 * Runs the match clock. Real milliseconds accumulate in periodElapsedMs only while stateTimer is
	 * not 1 and mode is 0. In other states only the reference time moves forward, so that time is
	 * never counted.
	 */
	public static void updateTimer() {
		// Only matchClockLastTime moves here, so a later counted frame adds only its own time.
		if (GameCanvas.stateTimer == 1 || GameState.mode != 0) {
			GameCanvas.matchClockLastTime = System.currentTimeMillis();
		} else if (GameCanvas.connectState != 2 && GameCanvas.connectState != 6) {
			// Period 99 leaves the clock and every per-minute update untouched.
			if (GameCanvas.matchPeriod == 99) {
				return;
			}
			// Once periodOver is set the clock stops being recomputed.
			if (!GameCanvas.periodOver) {
                                long now = System.currentTimeMillis();
                                // The elapsed time is added before matchClockLastTime moves forward, so
                                // each millisecond is counted once.
                                GameCanvas.periodElapsedMs += now - GameCanvas.matchClockLastTime;
                                GameCanvas.matchClockLastTime = now;
                                // Scales elapsed time to 5400 units over matchDurationMs ms, then
                                // splits it into groups of 60 (matchMinute) and a remainder
                                // (matchSecond). For example, matchDurationMs 600000 and periodElapsedMs
                                // 300000 give 2700, which is 45 and 0.
                                GameCanvas.matchMinute = GameCanvas.matchSecond = (int) (5400L * GameCanvas.periodElapsedMs / GameCanvas.matchDurationMs);
                                GameCanvas.matchMinute = GameCanvas.matchMinute / 60;
                                GameCanvas.matchSecond = GameCanvas.matchSecond % 60;
                        }

			// Stoppage starts at minute 45 in periods 1 and 2 and at minute 15 in later periods.
			// For example, periodEndMinute 47 at 45:20 gives stoppageMinutes 2 and
			// addedTimeSeconds 40. A whole minute, such as 45:00, adds one to stoppageMinutes
			// instead.
			if ((GameCanvas.matchMinute) >= ((GameCanvas.matchPeriod) <= 2 ? 45 : 15)) {
                                GameCanvas.inStoppageTime = true;
                                GameCanvas.stoppageMinutes = GameCanvas.periodEndMinute - GameCanvas.matchMinute;
                                GameCanvas.addedTimeSeconds = (60 - GameCanvas.matchSecond) % 60;
                                if (GameCanvas.addedTimeSeconds == 0)
                                        ++GameCanvas.stoppageMinutes;
                                // Past periodEndMinute both values stay at 0 rather than going
                                // negative.
                                if (GameCanvas.stoppageMinutes <= 0) {
                                        GameCanvas.addedTimeSeconds = 0;
                                        GameCanvas.stoppageMinutes = 0;
                                }
                        }

			// The end of the clock posts event 9 at most once, as periodOver records, and clamps the
			// count to periodEndMinute.
			if ((GameCanvas.matchMinute) >= (GameCanvas.periodEndMinute)) {
                                boolean periodMayEnd = false;
                                // Inside ±67584 in x the period may always end. Beyond it, the
                                // ball's end decides which side must hold and chase it.
                                if (Actor.ballActor.worldX > 67584 || Actor.ballActor.worldX < -67584) {
                                        if (Actor.ballActor.worldX > 67584) {
                                                // At the positive end the holder and the defending
                                                // chaser must both be on teams with rightSide false,
                                                // or mode 3 must be on with the holder's team not on
                                                // the right.
                                                if ((Unit.holder != null
                                                                && !GameState.teams[Unit.holder.team.side].rightSide && Unit.defendingChaser != null
                                                                && !GameState.teams[Unit.defendingChaser.team.side].rightSide)
                                                                || (GameState.mode != 0 && GameState.mode == 3 && !GameState.teams[Unit.holder.team.side].rightSide)) {
                                                        periodMayEnd = true;
                                                }
                                        } else if (Actor.ballActor.worldX < -67584) {
                                                // At the negative end both must be on right-side
                                                // teams, or mode 3 must be on with the active side's
                                                // team on the right.
                                                if ((Unit.holder != null
                                                                && GameState.teams[Unit.holder.team.side].rightSide && Unit.defendingChaser != null
                                                                && GameState.teams[Unit.defendingChaser.team.side].rightSide)
                                                                || (GameState.mode != 0 && GameState.mode == 3 && GameState.teams[GameState.activeSide].rightSide)) {
                                                        periodMayEnd = true;
                                                }
                                        }
                                } else {
                                        periodMayEnd = true;
                                }
                                // The event needs either a free ball with no pass receiver or a
                                // holder whose kind is not 13.
                                if (periodMayEnd && !GameCanvas.periodOver && ((Unit.holder == null && Unit.passReceiver == null) || (Unit.holder != null && Unit.holder.kind != 13))) {
                                        Events.postEvent(9, GameState.activeSide, Actor.ballActor.worldX, Actor.ballActor.worldY);
                                        GameCanvas.periodOver = true;
                                }
                                // The shown time stops at periodEndMinute:00 whether or not the
                                // event fired.
                                GameCanvas.matchMinute = GameCanvas.periodEndMinute;
                                GameCanvas.matchSecond = 0;
                        }

			// Later periods show continuing minutes, 45 added in period 2 and 15 in period 4; for
			// example, minute 10 of period 2 shows 55. The addition does not pile up, because
			// matchMinute is rewritten above every frame, either recomputed or reset to
			// periodEndMinute once periodOver is set.
			if ((GameCanvas.matchPeriod) == 2) {
				GameCanvas.matchMinute += 45;
			} else if ((GameCanvas.matchPeriod) == 4) {
				GameCanvas.matchMinute += 15;

			}

			// advanceEnemy runs at 0 or when matchSecond has moved more than 14 away from the last
			// value it ran at, in either direction.
			if ((GameCanvas.matchSecond) > (GameCanvas.lastTimerTextUpdate + 14) || (GameCanvas.matchSecond) == 0
					|| (GameCanvas.matchSecond + 14) < (GameCanvas.lastTimerTextUpdate)) {
				// For example, after an update at second 10 the next one comes at second 25 or
				// later, or at second 0.
				GameCanvas.updateTimerText();
				GameCanvas.lastTimerTextUpdate = GameCanvas.matchSecond;
			}

			// Units get updateMinute on each call during the first 15 seconds of every minute,
			// with the offset minute.
			if ((GameCanvas.matchSecond) < 15) {
				// With connectState 4 only the opponent goalkeeper is updated.
				if ((GameCanvas.connectState) == 4) {
					GameState.opponentTeam.goalkeeper.updateMinute(GameCanvas.matchMinute);
					return;
				}

				// Slots run from 10 down to 0 for both squads in the same pass.
				for (int i = 10; i >= 0; i--) {
					if ((GameCanvas.connectState) != 6 || (GameState.tutorialStep) < 33 || GameState.userTeam.players[i].active) {
						GameState.userTeam.players[i].updateMinute(GameCanvas.matchMinute);
					}

					if ((GameCanvas.connectState) != 2
							&& ((GameCanvas.connectState) != 6 || i == 0 || GameState.mode != 0
									|| GameState.tutorialStep >= 33 && i == 9)) {
						GameState.opponentTeam.players[i].updateMinute(GameCanvas.matchMinute);
					} else if (i == 0) {
						GameState.opponentTeam.goalkeeper.updateMinute(GameCanvas.matchMinute);
					}
				}
			}
		}
	}

	/**
	 * Moves the camera. cameraMode 0 follows a unit or the player, 2 pans by fraction, and
	 * otherwise it eases toward the target.
	 */
	public static void updateCamera(boolean forceJump) {
		boolean jump = forceJump;
		// Mode 20 leaves the camera and map focus exactly as they were.
		if (GameState.mode == 20) {
			return;
		}
		// cameraSnap is one-shot: it forces a single jump and is cleared.
		if (GameCanvas.cameraSnap) {
			jump = true;
			GameCanvas.cameraSnap = false;
		}

		if ((GameCanvas.cameraMode) == 0) {
			// A holder is followed when targetRange is above 2 or play is stopped; a pass receiver
			// is followed when there is no holder. In every other case the camera follows the
			// ball. cameraLeadsUnit marks that the subject is a Unit, which the cast below relies
			// on.
			if ((Unit.holder != null && ((Unit.targetRange) > 2 || GameState.mode != 0))
					|| Unit.passReceiver != null) {
				if (Unit.holder != null) { 
					GameCanvas.cameraSubject = Unit.holder;
				} else {
					GameCanvas.cameraSubject = Unit.passReceiver;
				}
				GameCanvas.cameraLeadsUnit = true;
			} else {
				GameCanvas.cameraSubject =Actor.ballActor;
				GameCanvas.cameraLeadsUnit = false;
			}
		}

		if ((GameCanvas.cameraMode) == 0 || (GameCanvas.cameraMode) == 1) {
			int posX = GameCanvas.cameraSubject.worldX;
			int posY = GameCanvas.cameraSubject.worldY;

			if ((GameCanvas.cameraMode) == 0) {
				// Open play limits the target's y to ±79360 and mode 5 to ±84480; other modes are
				// not limited.
				if (GameState.mode == 0)
					posY = GameCanvas.clamp(posY, -79360, 79360);
				else if (GameState.mode == 5)
					posY = GameCanvas.clamp(posY, -84480, 84480);
				// Mode 3 returns before any movement, also skipping the bounds clamp and focus
				// choice at the end.
				if (GameState.mode == 3)
					return;
				// cameraClamped is set only when the y clamp changed the target.
				if (posY == GameCanvas.cameraSubject.worldY
						&& posX == GameCanvas.cameraSubject.worldX) {
					GameCanvas.cameraClamped = false;
				} else {
					GameCanvas.cameraClamped = true;
				}
			}

			// 将世界坐标转换为屏幕坐标
			GameCanvas.project(posX, posY, 0);

			// 计算目标位置与当前相机位置的差值
			GameCanvas.cameraPanX = GameCanvas.projectedX - GameCanvas.cameraSubject.focusX;
			// cameraPanX and cameraPanY also feed the easing step and the fractional pan below.
			GameCanvas.cameraPanY = GameCanvas.projectedY - GameCanvas.cameraSubject.focusY;

			// 应用视角偏移
			GameCanvas.cameraTargetX =  GameCanvas.projectedX - 88;
			// Subtracting 88 and 110, half of the 176x220 view, puts the subject at the screen
			// centre.
			GameCanvas.cameraTargetY = GameCanvas.projectedY - 110;

			// The lead shifts the view by cameraLeadX and cameraLeadY along the unit's
			// moveDirection, but not when the y clamp moved the target. Directions 2, 3, 6 and 7
			// shift only for one team side; for example, direction 3 moves x only for a team with
			// rightSide set.
			if ((GameCanvas.cameraLeadsUnit) && !GameCanvas.cameraClamped) {
				Unit target = (Unit) GameCanvas.cameraSubject;
				// 根据移动模式调整视角
				switch (target.moveDirection) {
					case 0:
						GameCanvas.cameraTargetX -= GameCanvas.cameraLeadX;
						GameCanvas.cameraTargetY -= GameCanvas.cameraLeadY;
						break;
					case 1:
						GameCanvas.cameraTargetY -= GameCanvas.cameraLeadY;
						break;
					case 2:
						GameCanvas.cameraTargetX += target.team.rightSide ? GameCanvas.cameraLeadX : 0;
						GameCanvas.cameraTargetY -= target.team.rightSide ? GameCanvas.cameraLeadY : 0;
						break;
					case 3:
						GameCanvas.cameraTargetX += target.team.rightSide ? GameCanvas.cameraLeadX : 0;
						break;
					case 4:
						GameCanvas.cameraTargetX += GameCanvas.cameraLeadX;
						GameCanvas.cameraTargetY += GameCanvas.cameraLeadY;
						break;
					case 5:
						GameCanvas.cameraTargetY += GameCanvas.cameraLeadY;
						break;
					case 6:
						GameCanvas.cameraTargetX -= target.team.rightSide ? 0 : GameCanvas.cameraLeadX;
						GameCanvas.cameraTargetY += target.team.rightSide ? 0 : GameCanvas.cameraLeadY;
						break;
					case 7:
						GameCanvas.cameraTargetX -= target.team.rightSide ? 0 : GameCanvas.cameraLeadX;
						break;
				}
			}

		}
		// A jump places the camera on its target and clears the remembered steps, so easing
		// restarts from rest. It also asks drawMap for a full redraw.
		if (jump) {
			GameCanvas.fullMapRedraw = true;
			GameCanvas.cameraX = GameCanvas.cameraTargetX;
			GameCanvas.cameraY = GameCanvas.cameraTargetY;
			GameCanvas.lastCameraStepX = 0;
			GameCanvas.lastCameraStepY = 0;
		} else if ((GameCanvas.cameraMode) == 2) {
			GameCanvas.cameraAtTarget = false;
			// cameraPanProgress is a fraction out of 256. For example, cameraPanX 100 and cameraPanProgress 128
			// add 50.
			int targetX = (GameCanvas.panStartX) + (((GameCanvas.cameraPanX) * (GameCanvas.cameraPanProgress)) >> 8);
			int targetY = (GameCanvas.panStartY) + (((GameCanvas.cameraPanY) * (GameCanvas.cameraPanProgress)) >> 8);
			// When GameUtil.isOnOppositeSides returns true for the target, the current position
			// and the next pan point, the camera lands on the target directly.
			if (GameUtil.isOnOppositeSides(GameCanvas.cameraTargetX, GameCanvas.cameraTargetY,GameCanvas.cameraX, GameCanvas.cameraY, targetX, targetY)) {
				GameCanvas.cameraX = GameCanvas.cameraTargetX;
				GameCanvas.cameraY = GameCanvas.cameraTargetY;
			} else if ((GameCanvas.cameraX) == GameCanvas.cameraTargetX && (GameCanvas.cameraY) == GameCanvas.cameraTargetY) {
				GameCanvas.cameraAtTarget = true;
				// At the target the camera holds for cameraHoldFrames calls. Then mode 11 starts a
				// new pan, while other modes switch to follow mode 1, and mode 1 also jumps on the
				// next call.
				if (GameCanvas.panThenFollow) {
					if (--(GameCanvas.cameraHoldFrames) <= 0) {
						if ((GameState.mode) == 11) {
							GameCanvas.panCameraTo(true, 50, 495, 6, -1);
							GameCanvas.introPanDone = true;
						} else {
							GameCanvas.cameraMode = 1;
							GameCanvas.panThenFollow = false;
							if ((GameState.mode) == 1) {
								GameCanvas.cameraSnap = true;
							}
						}
					}
				}
			} else {
				GameCanvas.cameraX = targetX;
				GameCanvas.cameraY = targetY;
				// Progress grows by Actor.panStep after each step, so the pan length depends on
				// that step.
				GameCanvas.cameraPanProgress += Actor.panStep;
			}
		} else {
			int dx = GameCanvas.cameraTargetX - GameCanvas.cameraX;
			int dy = GameCanvas.cameraTargetY - GameCanvas.cameraY;
			int stepX = GameCanvas.cameraEaseStep(dx, GameCanvas.cameraPanX);
			int stepY = GameCanvas.cameraEaseStep(dy,GameCanvas.cameraPanY);
			// A step that reverses the last one is zeroed, so the camera rests one frame before
			// turning. For example, a last step of +3 and a new one of -2 gives 0, and the next
			// frame may take -2.
			if ((GameCanvas.lastCameraStepX) > 0 && stepX < 0 || (GameCanvas.lastCameraStepX) < 0 && stepX > 0) {
				stepX = 0;
			}
			if ((GameCanvas.lastCameraStepY) > 0 && stepY < 0 || (GameCanvas.lastCameraStepY) < 0 && stepY > 0) {
				stepY = 0;
			}
			GameCanvas.cameraX = GameCanvas.cameraX + stepX;
			GameCanvas.cameraY = GameCanvas.cameraY + stepY;
			GameCanvas.lastCameraStepX = stepX;
			GameCanvas.lastCameraStepY = stepY;
		}

		// The camera is kept inside 0..cameraMaxX and 0..cameraMaxY.
		GameCanvas.cameraX = GameCanvas.clamp(GameCanvas.cameraX, 0, GameCanvas.cameraMaxX);
		GameCanvas.cameraY = GameCanvas.clamp(GameCanvas.cameraY, 0, GameCanvas.cameraMaxY);
		// The focus point is chosen by which horizontal band cameraX falls in.
		if (GameCanvas.cameraX < 502) {
			Actor.camera.focusX = 95;
			Actor.camera.focusY = 490;
		} else if ((GameCanvas.cameraX) < (GameCanvas.cameraBandEdge)) {
			Actor.camera.focusX = 911;
			Actor.camera.focusY = 761;
		} 
		else if ((GameCanvas.cameraX) < 1846) {
			Actor.camera.focusX = 1439;
			Actor.camera.focusY = 41;
		} 
		else{
			Actor.camera.focusX = 2255;
			Actor.camera.focusY = 313;
		}

	}

	/**
	 * Scrolls the tile map through the 192x240 ring buffer and blits the 176x220 view. Only tiles
	 * that entered the view since the last call are redrawn, unless fullMapRedraw forces a full redraw.
	 */
	static void drawMap(int camX, int camY) {
		int x = camX;
		int y = camY + (GameCanvas.mapViewOffsetY);
		// Tiles are 16 px. For example, x 100 covers tile columns 6 to (100 + 176) >> 4 = 17.
		int minXTile = x >> 4;
		int minYTile = y >> 4;
		int maxXTile = x + 176 >> 4;
		int maxYTile = y + 220 >> 4;
		if (GameCanvas.fullMapRedraw) {
			GameCanvas.fullMapRedraw = false;
			drawTileRange(minXTile, minYTile, maxXTile, maxYTile);
			GameCanvas.drawnMinTileX = minXTile;
			// After a full draw the drawn range equals the view, so later calls redraw only the
			// edges.
			GameCanvas.drawnMinTileY = minYTile;
			GameCanvas.drawnMaxTileX = maxXTile;
			GameCanvas.drawnMaxTileY = maxYTile;
		} else {
			int from;
			int to;
			// Only the column strip that entered the view is drawn, over the new full row range.
			// For example, drawn 6..17 and now 7..18 draws column 18; a move left draws from the
			// new minimum up to the old minimum minus 1.
			if ((GameCanvas.drawnMinTileX) != minXTile || (GameCanvas.drawnMaxTileX) != maxXTile) {
				if ((GameCanvas.drawnMinTileX) >= minXTile && (GameCanvas.drawnMaxTileX) >= maxXTile) {
					from = minXTile;
					to = (GameCanvas.drawnMinTileX) - 1;
				} else {
					from = (GameCanvas.drawnMaxTileX) + 1;
					to = maxXTile;
				}

				drawTileRange(from, minYTile, to, maxYTile);
				GameCanvas.drawnMinTileX = minXTile;
				GameCanvas.drawnMaxTileX = maxXTile;
			}
			// The row strip is drawn over the already updated column range, so a diagonal move
			// does not miss the corner.
			if ((GameCanvas.drawnMinTileY) != minYTile || (GameCanvas.drawnMaxTileY) != maxYTile) {
				if ((GameCanvas.drawnMinTileY) >= minYTile && (GameCanvas.drawnMaxTileY) >= maxYTile) {
					from = minYTile;
					to = (GameCanvas.drawnMinTileY) - 1;
				} else {
					from = (GameCanvas.drawnMaxTileY) + 1;
					to = maxYTile;
				}

				drawTileRange(minXTile, from, maxXTile, to);
				GameCanvas.drawnMinTileY = minYTile;
				GameCanvas.drawnMaxTileY = maxYTile;
			}
		}

		// The 192x240 buffer is one tile wider and taller than the view plus spare, so the view
		// copy can wrap in x, y or both. For example, x 100 gives srcX 100 and wrapX 84: a 92 px
		// piece from 100 and an 84 px piece from 0.
		int srcX = x % 192;
		int srcY = y % 240;
		int wrapX = (x + 176) % 192;
		int wrapY = (y + 220) % 240;
		// wrapX above srcX means the view does not cross the buffer's right edge; 176 % 192 is
		// never 0, so the two are never equal.
		if (wrapX > srcX) {
			if (wrapY > srcY) {
				GameHelper.drawMapBufferRegion(srcX, srcY, 176, 220, 0, 0);
			} else {
				GameHelper.drawMapBufferRegion(srcX, srcY, 176, 220 - wrapY, 0, 0);
				GameHelper.drawMapBufferRegion(srcX, 0, 176, wrapY, 0, 220 - wrapY);
			}
		} else if (wrapY > srcY) {
			GameHelper.drawMapBufferRegion(srcX, srcY, 176 - wrapX, 220, 0, 0);
			GameHelper.drawMapBufferRegion(0, srcY, wrapX, 220, 176 - wrapX, 0);
		} else {
			GameHelper.drawMapBufferRegion(srcX, srcY, 176 - wrapX, 220 - wrapY, 0, 0);
			GameHelper.drawMapBufferRegion(srcX, 0, 176 - wrapX, wrapY, 0, 220 - wrapY);
			GameHelper.drawMapBufferRegion(0, srcY, wrapX, 220 - wrapY, 176 - wrapX, 0);
			GameHelper.drawMapBufferRegion(0, 0, wrapX, wrapY, 176 - wrapX, 220 - wrapY);
		}

		// 绘制白色线条和弧线
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		GameCanvas.canvasGraphics.setColor(16777215);
		GameCanvas.canvasGraphics.drawLine(95-x, 496-y, 911-x, 767-y);
		GameCanvas.canvasGraphics.drawLine(95-x, 496-y, 1439-x, 47-y);
		GameCanvas.canvasGraphics.drawLine(2255-x, 319-y, 1439-x, 47-y);
		GameCanvas.canvasGraphics.drawLine(2255-x, 319-y, 911-x, 767-y);
		
		GameCanvas.canvasGraphics.drawLine(1743-x, 149-y, 1664-x, 175-y);
		GameCanvas.canvasGraphics.drawLine(1872-x, 245-y, 1664-x, 175-y);
		GameCanvas.canvasGraphics.drawLine(1872-x, 245-y, 1951-x, 218-y);
		
		GameCanvas.canvasGraphics.drawLine(1631-x, 111-y, 1416-x, 183-y);
		GameCanvas.canvasGraphics.drawLine(1416-x, 183-y, 1847-x, 328-y);
		GameCanvas.canvasGraphics.drawLine(2062-x, 256-y, 1847-x, 328-y);
		
		GameCanvas.canvasGraphics.drawLine(768-x, 272-y, 1583-x, 544-y);
		GameCanvas.canvasGraphics.drawLine(720-x, 704-y, 934-x, 631-y);
		GameCanvas.canvasGraphics.drawLine(503-x, 487-y, 934-x, 631-y);
		
		GameCanvas.canvasGraphics.drawLine(503-x, 487-y, 288-x, 560-y);
		GameCanvas.canvasGraphics.drawLine(400-x, 597-y, 479-x, 570-y);
		GameCanvas.canvasGraphics.drawLine(687-x, 640-y, 479-x, 570-y);
		GameCanvas.canvasGraphics.drawLine(687-x, 640-y, 609-x, 666-y);
		
		GameCanvas.canvasGraphics.drawArc(1019-x, 360-y, 313, 95, 0, 360);
		// Each clip window lets through only part of an ellipse, so the same ellipse drawn twice
		// through two windows shows two arc pieces.
		GameCanvas.canvasGraphics.setClip(1531-x, 220-y, 16, 100);
		GameCanvas.canvasGraphics.drawArc(1531-x, 202-y, 306, 93, 0, 360);
		GameCanvas.canvasGraphics.setClip(1547-x, 264-y, 196, 100);
		GameCanvas.canvasGraphics.drawArc(1531-x, 202-y, 306, 93, 0, 360);
		GameCanvas.canvasGraphics.setClip(613-x, 520-y, 195, 26);
		GameCanvas.canvasGraphics.drawArc(496-x, 520-y, 324, 93, 0, 360);
		GameCanvas.canvasGraphics.setClip(800-x, 540-y, 100, 49);
		GameCanvas.canvasGraphics.drawArc(496-x, 520-y, 324, 93, 0, 360);
		GameCanvas.canvasGraphics.setClip(109-x, 492-y, 10, 8);
		GameCanvas.canvasGraphics.drawArc(83-x, 489-y, 28, 14, 0, 360);
		GameCanvas.canvasGraphics.setClip(901-x, 760-y, 22, 4);
		GameCanvas.canvasGraphics.drawArc(897-x, 760-y, 28, 14, 0, 360);
		GameCanvas.canvasGraphics.setClip(2240-x, 315-y, 2, 9);
		GameCanvas.canvasGraphics.drawArc(2240-x, 312-y, 28, 14, 0, 360);
		GameCanvas.canvasGraphics.setClip(1427-x, 51-y, 25, 8);
		GameCanvas.canvasGraphics.drawArc(1425-x, 41-y, 28, 14, 0, 360);
		// The full-screen clip is restored so later drawing is not confined to the last arc
		// window.
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
	}

	/**
	 * Draws tile columns minCol..maxCol and rows minRow..maxRow of both layers into the ring
	 * buffer, layer 1 over layer 0. Bounds are inclusive; a range with minCol above maxCol draws
	 * no columns.
	 */
	private static void drawTileRange(int minCol, int minRow, int maxCol, int maxRow) {
		for (int layer = 0; layer < 2; ++layer) {
			// hudWidths for both layers is set from each sprite's offset, stride and moduleCount
			// before any tile is drawn; this method does not read it.
			GameCanvas.hudWidths[layer] = GameCanvas.tileSprites[layer].offset + GameCanvas.tileSprites[layer].stride * GameCanvas.tileSprites[layer].moduleCount;
		}
		for (int layer = 0; layer < 2; ++layer) {
			// The map is 144 tiles wide. rowSkip jumps from just past maxCol to minCol of the next
			// row; for example, columns 6..17 give 132, and 12 + 132 = 144.
			int cell = minRow * 144 + minCol;
			int rowSkip = 143 - maxCol + minCol;
			// Tile positions wrap into the buffer; for example, tile row 20 lands at y 320 % 240 =
			// 80.
			int bufY = (minRow << 4) % 240;
			int startX = (minCol << 4) % 192;

			for (int row = minRow; row <= maxRow; ++row) {
				int bufX = startX;
				for (int col = minCol; col <= maxCol; ++col) {
					// Cells past the end of the layer reuse its last cell instead of throwing.
					if (cell >= GameCanvas.mapTiles[layer].length) {
						cell = GameCanvas.mapTiles[layer].length - 1;
					}

					// 255 marks an empty cell; nothing is drawn, so the buffer keeps its earlier
					// pixels there.
					if ((GameCanvas.mapTiles[layer][cell] & 255) != 255) {
						int tile = GameCanvas.mapTiles[layer][cell] & 255;
						// Transforms are packed four cells per byte, two bits each, the first cell
						// in the top bits. For example, cell 5 (5 & 3 = 1) shifts by 4.
						int transform = GameCanvas.mapTransforms[layer][cell >> 2] & 255;
						transform = transform >> (3 - (cell & 3) << 1) & 3;
						// The clip keeps each draw inside its own 16x16 buffer cell.
						GameCanvas.mapBufferGraphics.setClip(bufX, bufY, 16, 16);
						GameCanvas.tileSprites[layer].drawFrame(GameCanvas.mapBufferGraphics, tile, bufX, bufY, transform);
					}

					bufX += 16;
					if (bufX >= 192) {
						bufX -= 192;
					}

					++cell;
				}

				cell += rowSkip;
				bufY += 16;
				if (bufY >= 240) {
					bufY -= 240;
				}
			}
		}
	}

	/**
	 * Streams the next tile buffer into tileGrid, up to 30 random cells per call. The switch
	 * happens only once every pending cell is placed. It is throttled to one call per 50 ms unless
	 * mapCols or mapRows is 0.
	 */
	static void streamTiles() {
		if (GameCanvas.matchFrame < GameCanvas.nextTileStreamTime
				&& GameCanvas.mapCols != 0
				&& GameCanvas.mapRows != 0)
			return;

		// The candidate buffer's last three bytes hold its width, height and a size flag.
		int buf = nextTileBuffer();
		byte[] data = GameCanvas.mosaicLayers[buf];
		byte sizeFlag = GameCanvas.mosaicLayers[buf][GameCanvas.mosaicLayers[buf].length - 1];
		int width = data[data.length - 3];
		int height = data[data.length - 2];

		boolean drawn = false;
		// Only a flag of 1 streams cells; any other value leaves drawn false, so the buffer never
		// switches.
		if (sizeFlag == 1) {

			// drawn becomes true only when the pending list is found empty, so a 35-cell list
			// places 30 cells on one call and 5 plus the switch on the next.
			for (int k = 0; k < 30; k++) {
				if (GameCanvas.mosaicPendingCount <= 0) {
					drawn = true;
					break;
				}
				int pick = GameUtil.randomRange(0, GameCanvas.mosaicPendingCount - 1);
				// Each pending entry packs x in bits 8..15 and y in bits 0..7; for example, 0x0305
				// is x 3, y 5.
				int x = (GameCanvas.mosaicPendingCells[pick] >> 8) & 0xFF;
				int y = GameCanvas.mosaicPendingCells[pick] & 0xFF;
				// Cells outside the new layer's width and height are cleared to -1 instead of
				// read.
				if (x < width && y < height) {
					setTile(x, y, data[x + y * width]);
				} else {
					setTile(x, y, -1);
				}

				// Removing the chosen entry shifts the tail down and shrinks mosaicPendingCount, so no cell
				// is picked twice.
				for (int j = pick + 1; j < GameCanvas.mosaicPendingCount; j++) {
					GameCanvas.mosaicPendingCells[j - 1] = GameCanvas.mosaicPendingCells[j];
				}
				GameCanvas.mosaicPendingCount--;
			}
		}

		if (drawn) {
			// The next stream waits 50 matchFrame units, and the chosen buffer becomes current
			// with its size read.
			GameCanvas.nextTileStreamTime = GameCanvas.matchFrame + 50L;
			GameCanvas.tileBufferIndex = buf;
			GameCanvas.readLayerSize(GameCanvas.mosaicLayers[GameCanvas.tileBufferIndex]);
		}
	}

	/**
	 * Shows buffer start at once. Every cell of the 26x20 grid is written, and cells outside mapCols
	 * x mapRows become -1.
	 */
	static void loadTileLevel(int start, int count) {
		// The streaming delay restarts so streamTiles does not change the grid right away.
		GameCanvas.nextTileStreamTime = GameCanvas.matchFrame + 50L;
		GameCanvas.tileBufferFirst = start;
		GameCanvas.tileBufferCount = count;
		GameCanvas.tileBufferIndex = GameCanvas.tileBufferFirst;
		byte[] data = GameCanvas.mosaicLayers[GameCanvas.tileBufferIndex];
		// The loop below reads mapCols and mapRows after readLayerSize has run on this layer.
		GameCanvas.readLayerSize(GameCanvas.mosaicLayers[GameCanvas.tileBufferIndex]);
		
		for(int row = 0; row < 20; ++row) {
			for(int col = 0; col < 26; ++col) {
				if (col < GameCanvas.mapCols && row < GameCanvas.mapRows) {
					// The source is indexed with mapCols as its row stride, the grid with 26.
					setTile(col, row, data[col + row * GameCanvas.mapCols]);
				} else {
					setTile(col, row, -1);
				}
			}
		}

	}

	/**
	 * Cycles through tileBufferFirst .. tileBufferFirst + tileBufferCount - 1. For example, with B = 2 and C = 3
	 * the order is 2, 3, 4, 2.
	 */
	static int nextTileBuffer() {
		// A count of 1 always returns tileBufferFirst.
		return GameCanvas.tileBufferIndex < GameCanvas.tileBufferFirst + GameCanvas.tileBufferCount - 1
				? GameCanvas.tileBufferIndex + 1 : GameCanvas.tileBufferFirst;
	}

	/**
	 * Stores a tile code in tileGrid, row stride 26. Non-empty codes get a random bit 5, which
	 * drawTiles uses to pick one of two images. Codes up to 31 keep their bits apart from bit 5.
	 */
	private static void setTile(int x, int y, int value) {
		if(value == -1) {
			GameCanvas.tileGrid[x + y * 26] = (byte)value;
		} else {
		    // The bit is randomRange(0, 1), so the same code can show either image.
		    int imageBit = GameUtil.randomRange(0, 1);
            GameCanvas.tileGrid[x + y * 26] = (byte)(value | imageBit << 5);
		}

	}

	/**
	 * Draws the 26x20 grid as staggered rows. Each column moves 6 px right and 2 px up, and each
	 * row moves by 3,3, or by 6,2 when compact. Empty cells still advance the position.
	 */
	static void drawTiles(int originX, int originY, boolean compact) {
		try {
			int rowStepX;
			int rowStepY;
			byte tile;
			if (compact) {
				rowStepX = 6;
				rowStepY = 2;
			} else {
				rowStepX = 3;
				rowStepY = 3;
			}

			int rowX = originX;
			int rowY = originY;
			int rowBase = 0;
			// 下面进行实际的磁贴绘制
			for (int row = 0; row < 20; ++row) {
				int drawX = rowX;
				int drawY = rowY;
				for (int col = 0; col < 26; ++col) {
					if ((tile = GameCanvas.tileGrid[col + rowBase]) != -1) {
						// Tiles left of the screen or too low are skipped. Since x grows and y
						// falls along a row, a tile past the right edge or above the top ends that
						// row.
						if (drawX + 9 < 0 || drawY + 11 >= 220) {
							drawX += 6;
							drawY -= 2;
							continue;
						} else if (drawX >= 176 || drawY + 4 < 11) {
							break;
						} else {
							if (compact) {
								// Compact mode always uses the odd image of each pair; the full
								// mode uses the random bit set by setTile.
								GameCanvas.canvasGraphics.drawImage(GameCanvas.mosaicTileImages[2 * (tile & 31) + 1], drawX, drawY, 20);
							} else {
								// For codes from setTile, bits 5..7 are 0 or 1, giving image 2 *
								// code or 2 * code + 1. For example, code 7 with bit 1 uses image
								// 15.
								GameCanvas.canvasGraphics.drawImage(GameCanvas.mosaicTileImages[2 * (tile & 31) + ((tile & 224) >> 5)], drawX, drawY, 20);
							}
						}
					}
					drawX += 6;
					drawY -= 2;
				}
				rowX += rowStepX;
				rowY += rowStepY;
				rowBase += 26;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * teamDatabase is a fixed 22000-byte buffer. teamCodes are the 3 name bytes at offset 3 of each
	 * of the 92 records.
	 */
	static void loadTeamDatabase() {
		GameCanvas.teamDatabase = new byte['\u55f0'];
		// The return value is not checked; a failed read leaves the buffer zero-filled or partly
		// filled.
		readResource("/d", GameCanvas.teamDatabase);
		if (GameCanvas.teamCodes == null) {
			GameCanvas.teamCodes = new String[92];
		}
		// Records are 14 bytes from offset 92, so the code of record 1 starts at 92 + 14 + 3 =
		// 109. Each byte becomes one char through & 0xFF.
		for (int i = 0; i < 92; i++) {
			int codePos = 92 + i * 14 + 3;
			char[] chars = new char[3];
			chars[0] = (char) (GameCanvas.teamDatabase[codePos] & 0xFF);
			chars[1] = (char) (GameCanvas.teamDatabase[codePos + 1] & 0xFF);
			chars[2] = (char) (GameCanvas.teamDatabase[codePos + 2] & 0xFF);
			GameCanvas.teamCodes[i] = new String(chars);
		}
	}

	/**
	 * Reads a 14-byte team record for one side: name, kit colours, level, the 16 cards that fill
	 * names and playerStats, and three rating bytes. teamDatabase must be loaded. recordIndex must
	 * be a valid record, or the reads fall outside it.
	 */
	static void loadTeamRecord(int side, int recordIndex, int variant) {
		// For example, record 5 starts at 92 + 70 = 162. The first 2 bytes are the name's text
		// offset and the third its length.
		int pos = 92 + recordIndex * 14;
		short textOffset = GameCanvas.readShort(GameCanvas.teamDatabase, pos);
		pos += 2;
		byte nameLength = GameCanvas.teamDatabase[pos++];
		GameCanvas.sideTeamNames[side] = GameHelper.readString(textOffset, nameLength);
		// These are the 3 bytes loadTeamDatabase already turned into teamCodes.
		pos += 3;
		// Each of the four packed bytes holds a main colour in the high nibble and an alternative
		// in the low one; for example, 0x3A gives 3 and 10.
		int packed1 = (GameCanvas.teamDatabase[pos++]) & 255;
		int mainColor1 = (packed1 >> 4);
		int altColor1 = (packed1 & 15);
		int packed2 = (GameCanvas.teamDatabase[pos++]) & 255;
		int mainColor2 = (packed2 >> 4);
		int altColor2 =  (packed2 & 15);
		int packed3 = (GameCanvas.teamDatabase[pos++]) & 255;
		int mainColor3 = (packed3 >> 4);
		int altColor3 = (packed3 & 15);
		int packed4 = (GameCanvas.teamDatabase[pos++]) & 255;
		int mainColor4 = (packed4 >> 4);
		int altColor4 = (packed4 & 15);
		if (side == 0) {
			// The level byte, at record offset 10, goes to both the side's level field and its
			// team object.
			GameCanvas.userTeamLevel = GameCanvas.teamDatabase[pos++];
			GameState.userTeam.setLevel(GameCanvas.userTeamLevel);
		} else {
			GameCanvas.opponentTeamLevel = GameCanvas.teamDatabase[pos++];
			GameState.opponentTeam.setLevel (GameCanvas.opponentTeamLevel);
		}
		// Variant 0 takes the high nibble of each packed byte, and any other value takes the low
		// nibble. kitMainColors[side] keeps the first one so callers can compare both sides.
		if (variant == 0) {
			GameCanvas.kitMainColors[side] = (byte) mainColor1;
			Sprite.buildKitPalette(side,19,mainColor1,mainColor2,mainColor3,GameCanvas.kitChoice == 1,mainColor4);
		} else {
			GameCanvas.kitMainColors[side] = (byte) altColor1;
			Sprite.buildKitPalette(side,19,altColor1,altColor2,altColor3,GameCanvas.kitChoice == 1,altColor4);
		}
		// Palette 2 is rebuilt with fixed values on every call, whichever side is loaded.
		Sprite.buildKitPalette(2,6,6,6,6,false,0);
		// The card table starts at 1380, which is 92 + 92 * 14, right after the records. Each
		// record owns 16 cards of 6 bytes, and each card fills 12 playerStats slots per side, 192
		// per side.
		for (int card = 0; card < 16; ++card) {
			// playerStats for side 1 start at 192. For example, card 3 of side 1 starts at 192 +
			// 36 = 228.
			int base = side * 192 + card * 12;
			int cardPos = 1380 + 6 * ((recordIndex << 4) + card);
			textOffset = GameCanvas.readShort(GameCanvas.teamDatabase, cardPos);
			cardPos += 2;
			int packed;
			packed = (GameCanvas.teamDatabase[cardPos]) & 255;
			// The third card byte gives the name length in its high nibble and stat slot 7 in its
			// low one.
			int textLength = packed >> 4;
			cardPos++;
			GameCanvas.playerNames[side][card] = GameHelper.readString(textOffset, textLength);
			byte code = GameCanvas.teamDatabase[cardPos];
			// Four 2-bit fields, top pair first, go into slots 2, 3, 1 and 0 as 3 minus the field.
			// For example, 0b00011011 gives slot 2 = 3, slot 3 = 2, slot 1 = 1 and slot 0 = 0. The
			// & 3 makes sign extension of the byte harmless.
			GameCanvas.playerStats[base + 2] = (byte) (3 - ((code >> 6) & 3));
			GameCanvas.playerStats[base + 3] = (byte) (3 - ((code >> 4) & 3));
			GameCanvas.playerStats[base + 1] = (byte) (3 - ((code >> 2) & 3));
			GameCanvas.playerStats[base + 0] = (byte) (3 - (code & 3));
			cardPos++;
			byte code2 = GameCanvas.teamDatabase[cardPos];
			// The fifth byte's top two fields go to slots 10 and 11, and its low nibble to slot 5
			// below.
			GameCanvas.playerStats[base + 10] = (byte) (3 - ((code2 >> 6) & 3));
			GameCanvas.playerStats[base + 11] = (byte) (3 - ((code2 >> 4) & 3));
			GameCanvas.playerStats[base + 7] = (byte) (packed & 0xf);


			// rollPlayerForm runs after slots 0-3, 7, 10 and 11 are filled, but before slots 5, 6 and
			// 8 are.
			if ((GameCanvas.currentScreen) == 103 || (GameCanvas.currentScreen) == 110 ||(GameCanvas.currentScreen) == 104) {
				GameHelper.rollPlayerForm( side,  card);
			}
			GameCanvas.playerStats[base + 5] = (byte) (code2 & 0xf);
			cardPos++;
			GameCanvas.playerStats[base + 6] = GameCanvas.teamDatabase[cardPos];
			// Slot 8 keeps the card number; slots 4 and 9 are not written here.
			GameCanvas.playerStats[base + 8] = (byte) card;

		}

		// pos is still in the record, now at its last 3 bytes, since the card loop used its own
		// offset cardPos.
		byte bits = GameCanvas.teamDatabase[pos++];
		// The first rating byte holds four inverted 2-bit fields for ratings 0..3.
		GameCanvas.teamRatings[side][0] = (byte) (3 - ((bits >> 6) & 3));
		GameCanvas.teamRatings[side][1] = (byte) (3 - ((bits >> 4) & 3));
		GameCanvas.teamRatings[side][2] = (byte) (3 - ((bits >> 2) & 3));
		GameCanvas.teamRatings[side][3] = (byte) (3 - ((bits) & 3));
		bits = GameCanvas.teamDatabase[pos++];
		// The second byte uses only its top four bits, bits 4..5 for rating 4 and bits 6..7 for
		// rating 5.
		GameCanvas.teamRatings[side][4] = (byte) (3 - ((bits >> 4) & 3));
		GameCanvas.teamRatings[side][5] = (byte) (3 - ((bits >> 6) & 3));
		bits = GameCanvas.teamDatabase[pos];
		// The last byte gives ratings 6 and 7 as raw nibbles.
		GameCanvas.teamRatings[side][6] = (byte) ((bits >> 4) & 0xf);
		GameCanvas.teamRatings[side][7] = (byte) ((bits) & 0xf);
	}

	/**
	 * Reads a classpath resource into buffer, or into a new array sized by available() when buffer
	 * is null. Any exception, including a missing resource, returns null, even when a buffer was
	 * passed.
	 */
	public static byte[] readResource(String path, byte[] buffer) {
		byte[] result = null;
		try {
			// The lookup goes through String's class with an absolute path such as "/d".
			InputStream in = path.getClass().getResourceAsStream(path);
			if (buffer == null) {
				buffer = new byte[in.available()];
			}

			in.read(buffer);
			in.close();
			result = buffer;
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	public static void loadMenuMusic() {
		// The menu music is loaded once into soundBank slot 8. A failed read leaves null there, so
		// the next call tries again.
		if (GameCanvas.soundBank[8] != null) {
			return;
		}
		try {
			GameCanvas.soundBank[8] = readResource("/c", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws the knockout bracket: team codes and blinking flags down both edges, then the
	 * connecting lines per round, coloured by progress and by the user's entry, then a centre "V".
	 */
	public static void drawCupBracket() {
		Painter.drawPanel(3, 25, 171, 168, 16777215, true);
		// Odd bracketBank shows 4 slots per side at 36 px spacing. Otherwise it shows 8 at 18 px
		// spacing.
		int half = GameCanvas.bracketBank % 2;
				// With half 0 there are 8 rows per side at 18 px from y 39; with half 1, 4 rows at
				// 36 px from y 47. For example, half 1, slot 1 is at 83. The right column's entry
				// is 8 / (half + 1) further into knockoutBracket, and both columns move 8 px
				// inward when half is 1.
				for (int slot = 0; slot < 8 / (half + 1); ++slot) {
					int pair = slot / 2;
					int rowY = 31 + 8 * (half + 1) + (slot) * (18 + half * 18)
							+ (0);

					int colX = 8 + (half << 3);
					GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);

					// The code comes through knockoutBracket, then slotTeams, then teamCodes, so
					// teamCodes must already be filled by loadTeamDatabase.
					GameCanvas.drawTextLine(
							GameCanvas.canvasGraphics,
							GameCanvas.teamCodes[GameCanvas.slotTeams[GameCanvas.knockoutBracket[(half << 4)
									+ slot]]],
							colX + (GameCanvas.bracketLeftNameOffsetX), +rowY + 3, 1, 0, 0);
					// The entry matching chosenTeams[0] blinks, hidden when frameIndex % 10 is
					// 5..9.
					if (GameCanvas.knockoutBracket[(half << 4) + slot] != (GameCanvas.chosenTeams[0]) || (GameCanvas.frameIndex) % 10 < 5) {
						GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics,GameCanvas.slotTeams[GameCanvas.knockoutBracket[(half << 4)
								+ slot]], colX + (GameCanvas.bracketLeftFlagOffsetX), rowY,0, false, true);
					}
					colX = 168 - (half << 3);
					GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
					GameCanvas.drawTextLine(
							GameCanvas.canvasGraphics,
							GameCanvas.teamCodes[GameCanvas.slotTeams[GameCanvas.knockoutBracket[(half << 4)
									+ slot + 8 / (half + 1)]]],
							colX + (GameCanvas.bracketRightNameOffsetX), +rowY + 3, 1, 0, 0);
					if (GameCanvas.knockoutBracket[(half << 4) + slot + 8 / (half + 1)] != (GameCanvas.chosenTeams[0]) || (GameCanvas.frameIndex) % 10 < 5) {
						GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics,GameCanvas.slotTeams[GameCanvas.knockoutBracket[(half << 4)
								+ slot + 8 / (half + 1)]], colX - (GameCanvas.bracketRightFlagOffsetX), rowY, 0, false, true);
					}
	
				}
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		// Rounds are drawn from 4 down to 1. Each line pair belongs to one side: even lines to the
		// left, odd to the right.
		for (int round = 4; round > 0; --round) {
			if ((GameCanvas.bracketBank) != 1 || round != 4) {
				// 2 << (round - 1) is 2^round lines, 16 down to 2. Round 4 is skipped when
				// bracketBank is 1.
				for (int line = 0; line < 2 << round - 1; ++line) {
					int lineDir = line % 4 <= 1 ? 1 : -1;
					int sideIdx = line % 2;
					int sign = (sideIdx << 1) - 1;
					// Rounds not yet reached by competitionRound use the neutral colour. Reached rounds mark
					// chosenTeams[0]'s entry differently from the others.
					if ((GameCanvas.competitionRound) > 6 - round) {
						if (round == 1) {
							if ((GameCanvas.knockoutBracket[28 + sideIdx]) == GameCanvas.chosenTeams[0]) {
								GameCanvas.canvasGraphics.setColor(16723968);
							} else {
								GameCanvas.canvasGraphics.setColor(65280);
							}
						} else if (GameCanvas.knockoutBracket[((4 - round) * (10 - 2 * (4 - round)) << 1)
										   + sideIdx * GameCanvas.bracketLayout[round - 1] + line / 2] == GameCanvas.chosenTeams[0]) {
							GameCanvas.canvasGraphics.setColor(16723968);
						} else {
							GameCanvas.canvasGraphics.setColor(65280);
						}
					} else {
						GameCanvas.canvasGraphics.setColor(3368550);
					}
					// topY places this round's entry and nextY the entry it joins in the next
					// round, both from bracketLayout.
					int topY = 10 * (GameCanvas.bracketLayout[4 - round]- 1) + line / 2 * GameCanvas.bracketLayout[4 + (4 - round)];
					int nextY = 10 * (GameCanvas.bracketLayout[4 - (round - 1)] - 1) + line / 2 / 2 * GameCanvas.bracketLayout[4 + (4 - (round - 1))];
					for (int k = 0; k < 2; ++k) {
						// Each stub is 9 px wide and 8 px further in per round. For example, round
						// 4 runs from x 42 to 51 on the left and from 134 to 125 on the right.
						GameCanvas.canvasGraphics.drawLine(8 + sideIdx * 160 - sign * 35 - 8 * (4 - round) * sign + sign * 1, topY + 43 + k * lineDir, 8 + sideIdx * 160- sign * 35 - 8 * (4 - round + 1) * sign, topY + 43 + k * lineDir);
					}
					// Round 1 has no joint; other rounds draw a 2 px vertical joint to the next
					// entry. It is lit only when the next round holds the same entry and that
					// round has been reached.
					if (round != 1) {
						if (GameCanvas.knockoutBracket[16 + (4 - round) * (10 - 2 * (4 - round))+ sideIdx* GameCanvas.bracketLayout[round - 2]+ line / 2 / 2]== GameCanvas.knockoutBracket[((4 - round)* (10 - 2 * (4 - round)) << 1) + sideIdx* GameCanvas.bracketLayout[round - 1] + line / 2]&& (GameCanvas.competitionRound) > 6 - (round - 1)) {
							if (GameCanvas.knockoutBracket[16 + (4 - round) * (10 - 2 * (4 - round))+ sideIdx* GameCanvas.bracketLayout[round - 2]+ line / 2 / 2]== GameCanvas.chosenTeams[0]) {
								GameCanvas.canvasGraphics.setColor(16723968);
							} else {
								GameCanvas.canvasGraphics.setColor(65280);
							}
						} else {
							GameCanvas.canvasGraphics.setColor(3368550);
						}
						for (int k = 0; k < 2; ++k) {
							GameCanvas.canvasGraphics.drawLine(8 + sideIdx * 160 - sign * 35 - 8* (4 - round + 1)* sign + k* sign, topY + 43,8 + sideIdx* 160- sign* 35- 8* (4 - round + 1)* sign + k* sign, nextY + 43);
						}
					}
				}
			}
		}
		int[] order = new int[] { 4, 3, 1, 0, 2 };
		GameCanvas.canvasGraphics.setClip(78, 102, 20, 22);


		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		// hintCode is set to 272 each time the bracket is drawn.
		GameCanvas.hintCode = 272;
			// The "V" sits at the screen centre, 88,110, between the two halves.
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "V",88, 110, 0, 1, 0);

	}
}
