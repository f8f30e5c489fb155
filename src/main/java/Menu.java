import javax.microedition.lcdui.Graphics;

/**
 * Menu lists and the generic per-screen menu input step of GameCanvas.updateMenuScreen.
 */
final class Menu {

	/**
	 * Draws the button list: rows first..end-1 of ids, 25 px apart from y, as button region 57
	 * (selected) or 58 of Actor.shared at cx - 41 with the text centred on cx. The lists that
	 * scroll, the pause menu (currentScreen 3) and the main menu (101), start at their window
	 * menuScrollOffset, the others at 0. In currentScreen 101 entry 3 is left out without hasSave and entry
	 * 4 without hasLockInfo.
	 */
	public static void drawList(Graphics g, int cx, int y, int end, int sel, int[] ids) {
		int row = 0;
		int first = GameCanvas.currentScreen == 3 || GameCanvas.currentScreen == 101 ? GameCanvas.menuScrollOffset : 0;
		for (int i = first; i < end; i++) {
			if (GameCanvas.currentScreen == 101 && (i == 3 && !GameCanvas.hasSave || i == 4 && !GameCanvas.hasLockInfo)) {
				continue;
			}
			int rowY = y + row * 25;
			g.setClip(0, 0, 176, 220);
			Actor.shared.sprite.drawAnimFrame(g, i == sel ? 57 : 58, 0, cx - 41, rowY, 0, 0);
			GameCanvas.drawLocalized(g, ids[i], cx, rowY + 8, 1, 9, 0);
			row++;
		}
	}

	/**
	 * Draws max stars 14 px apart from (x, y); value (0..100) * max / 100 of them are filled.
	 */
	public static void drawStars(int x, int y, int value, int max) {
		Graphics g = GameCanvas.canvasGraphics;
		int filled = value * max / 100;
		g.setClip(0, 0, 176, 220);
		for (int i = 0; i < max; i++) {
			int sx = x + i * 14;
			g.setColor(i < filled ? 16761856 : 11579568);
			g.fillTriangle(sx + 6, y, sx, y + 9, sx + 12, y + 9);
			g.fillTriangle(sx, y + 3, sx + 12, y + 3, sx + 6, y + 12);
		}
	}

	/**
	 * Menu input for the screens without key handling of their own. Moves the selection (and
	 * pages or values where the screen has them) and, on confirm (8448) or back (4096), sets
	 * skipDraw and backgroundDirty and changes the screen as case 3 does. Targets come from the title
	 * convention (a screen's title id is the id of the menu entry that opens it), from returnScreen
	 * (the screen a rules/settings flow returns to) and, where no parent is known, from
	 * previousScreen. Keys whose target the code does not give do nothing.
	 */
	public static void handleMenuInput() {
		int screen = GameCanvas.currentScreen;
		int choice = GameCanvas.dialogChoice;
		switch (screen) {
		case 51:
			// Line-up: 16 rows, 11 visible from lineupFirstRow; 5 marks a row and then swaps it
			// with the next one chosen; left/right pick the detail tab.
			moveListSelection(16);
			if (GameCanvas.dialogChoice < GameCanvas.lineupFirstRow) {
				GameCanvas.lineupFirstRow = GameCanvas.dialogChoice;
			} else if (GameCanvas.dialogChoice > GameCanvas.lineupFirstRow + 10) {
				GameCanvas.lineupFirstRow = GameCanvas.dialogChoice - 10;
			}
			GameCanvas.lineupDetailTab = GameHelper.moveSelection(64, 4, GameCanvas.lineupDetailTab, 3, true);
			if (GameCanvas.isKeyPressed(256)) {
				if (GameCanvas.markedRow == -1) {
					GameCanvas.markedRow = GameCanvas.dialogChoice;
				} else {
					GameHelper.swapLineupPlayers(GameCanvas.markedRow, GameCanvas.dialogChoice);
					GameCanvas.markedRow = -1;
				}
				GameCanvas.needsRedraw = true;
			} else if (isBackPressed()) {
				GameCanvas.markedRow = -1;
				go(GameCanvas.paused ? 3 : GameCanvas.previousScreen);
			}
			break;
		case 102:
			// The caller moves the rows and values. From the options (returnScreen 120) the edits
			// are saved on leaving.
			// After a competition's rules (123) they are its settings, and OK starts it. After an
			// online season's "How it works" (500), or back from a new season's team choice (103),
			// back returns where that screen's back does.
			boolean season = GameCanvas.previousScreen == 500 || GameCanvas.previousScreen == 103;
			if (isBackPressed()) {
				if (GameCanvas.returnScreen == 120) {
					GameUtil.accessRecordStore(true);
				}
				go(GameCanvas.returnScreen == 120 ? 120 : GameCanvas.previousScreen == 123 ? 123
						: season ? GameCanvas.returnScreen : 105);
			} else if (isConfirmPressed() && GameCanvas.competitionType == 5 && season) {
				// A new online season: its length and level are set, the team is chosen next.
				// After "How it works" (returnScreen 141) the season goes on.
				go(GameCanvas.returnScreen == 141 ? 141 : 103);
			} else if (isConfirmPressed() && GameCanvas.returnScreen != 120 && GameCanvas.previousScreen == 123) {
				startCompetition();
				go(112);
			} else if (isConfirmPressed() && GameCanvas.returnScreen != 120) {
				// A match is set up: a friendly's settings are kept in game_sav (a competition's
				// and a season's in their own save) and the match loads.
				GameUtil.accessRecordStore(true);
				GameCanvas.skipDraw = true;
				GameCanvas.setScreenState(6);
			}
			break;
		case 104:
			// Kits: kitPair / 2 and kitPair % 2 are the two sides' variants. A pair whose main
			// colours (kitMainColors) are the same clashes and is passed over, as the team choice does.
			int slot = GameCanvas.kitPair;
			for (int tries = 0; tries < 3; tries++) {
				slot = GameHelper.moveSelection(64, 4, slot, 4, true);
				if (slot == GameCanvas.kitPair) {
					break;
				}
				for (int side = 0; side < 2; side++) {
					int team = GameCanvas.chosenTeams[side];
					GameRenderer2.loadTeamRecord(side, GameCanvas.competitionType == 0 ? team : GameCanvas.slotTeams[team],
							side == 0 ? slot / 2 : slot % 2);
				}
				if (GameCanvas.kitMainColors[0] != GameCanvas.kitMainColors[1]) {
					break;
				}
			}
			GameCanvas.kitPair = slot;
			if (isConfirmPressed()) {
				go(105);
			} else if (isBackPressed()) {
				// The league's next match returns to the season menu; in a competition the team is
				// kept: back returns to the next fixtures.
				go(GameCanvas.competitionType == 0 ? 103 : GameCanvas.competitionType == 5 ? 141 : 116);
			}
			break;
		case 105:
			// Tactics: row 0 formation, one of the seven that Board.formations holds (2..8), shown
			// by its name.
			moveListSelection(2);
			if (GameCanvas.dialogChoice == 0) {
				GameCanvas.userFormation = 2 + GameHelper.moveSelection(64, 4, GameCanvas.userFormation - 2, 7, true);
				GameCanvas.formationNames[0] = Board.formationName(GameCanvas.userFormation);
			} else {
				// Row 1 attitude, t157 + teamAttitude: five steps from defending to all-out attack.
				GameCanvas.teamAttitude = GameHelper.moveSelection(64, 4, GameCanvas.teamAttitude, 5, false);
			}
			if (isConfirmPressed() && !GameCanvas.paused) {
				go(102);
			} else if (isConfirmPressed() || isBackPressed()) {
				if (GameCanvas.paused) {
					// In a match the team takes the formation chosen here when play resumes.
					Board.applyFormation(GameState.userTeam, GameCanvas.userFormation);
				}
				go(GameCanvas.paused ? 3 : 104);
			}
			break;
		case 106:
			// 4/6 turn the pages: the statistics, then the line-ups with the ratings of side 0
			// and side 1 (reportShowsLineups, reportSide).
			int page = GameHelper.moveSelection(64, 4, GameCanvas.reportShowsLineups ? 1 + GameCanvas.reportSide : 0, 3, true);
			GameCanvas.reportShowsLineups = page > 0;
			GameCanvas.reportSide = page > 0 ? page - 1 : 0;
			if (GameCanvas.paused && (isConfirmPressed() || isBackPressed())) {
				// Statistics from the pause menu: back to it, the match goes on where it was.
				go(3);
			} else if (isConfirmPressed()) {
				if (GameCanvas.matchPeriod == 1) {
					// Half-time: back to the pitch, where the second half kicks off.
					GameHelper.endPeriod();
					GameCanvas.setScreenState(4);
				} else if (GameCanvas.competitionType == 5) {
					recordLeagueMatch();
					go(141);
				} else if (GameCanvas.competitionType == 1 || GameCanvas.competitionType == 2) {
					playRound();
				} else {
					go(101);
				}
			}
			break;
		case 110:
			// t174 new / t175 continue. A new competition over a saved one asks first (139
			// shows t232, as this screen does, when returnScreen is 110).
			choice = moveListSelection(2);
			if (isConfirmPressed()) {
				if (choice == 0) {
					GameCanvas.returnScreen = 110;
					GameCanvas.rulesSecondPage = false;
					go(GameCanvas.competitionSaveLoaded && GameCanvas.competitionRound >= 0 ? 139 : 123);
				} else if (GameCanvas.competitionRound != -1 && GameCanvas.competitionSaveLoaded) {
					go(114);
				}
			} else if (isBackPressed()) {
				go(GameCanvas.competitionId == 1 ? 137 : 129);
			}
			break;
		case 112:
			// The intro of a new competition: its team pick follows.
			if (isConfirmPressed()) {
				go(103);
			}
			break;
		case 113:
			// The bonus team the win unlocked (showUnlockedTeam, while setScreen(113) sets
			// bonusTeamUnlocked), then the ending and the credits.
			if (isConfirmPressed() && GameCanvas.showUnlockedTeam) {
				GameCanvas.showUnlockedTeam = false;
				GameCanvas.needsRedraw = true;
			} else if (isConfirmPressed()) {
				go(101);
			}
			break;
		case 114:
		case 126:
			// Pages are the groups: 4 teams each in cups (competitionType 1), otherwise two halves.
			// Up/down show the scorers, assists and ratings (statsPage 1..3) once a round is played.
			int groups = GameCanvas.competitionType == 1 ? GameCanvas.competitionSize >> 2 : 2;
			if (groups > 0) {
				GameCanvas.dialogChoice = GameHelper.moveSelection(64, 4, choice, groups, true);
			}
			if (GameCanvas.competitionRound > 0) {
				GameCanvas.statsPage = GameHelper.moveSelection(1, 16, GameCanvas.statsPage, 4, true);
			}
			if (screen == 126 && isConfirmPressed()) {
				go(114);
			} else if (isConfirmPressed()) {
				nextMatch();
			} else if (screen == 114 && isBackPressed()) {
				go(110);
			}
			break;
		case 115:
			// The round's results; the final group tables (126) follow the last group round.
			if (isConfirmPressed()) {
				go(GameCanvas.competitionType == 1 && GameCanvas.competitionRound == 3 + GameCanvas.bracketBank ? 126 : 114);
			}
			break;
		case 116:
			// The next fixtures: OK sets the match up from the kits on.
			if (isConfirmPressed()) {
				go(104);
			} else if (isBackPressed()) {
				go(114);
			}
			break;
		case 119:
			if (isBackPressed()) {
				go(GameCanvas.previousScreen);
			}
			break;
		case 120: {
			// Options: the first toggles (one when reduced, else three) change with left/right;
			// help and about open with OK.
			boolean reduced = GameCanvas.connectState == 2 || GameCanvas.connectState == 6 || GameCanvas.blockSolid;
			int count = GameCanvas.paused ? (reduced ? 2 : 4) : 6;
			choice = moveListSelection(count);
			if (choice < (reduced ? 1 : 3) && (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyPressed(4))) {
				if (choice == 0 && !reduced) {
					GameCanvas.effectsOn = !GameCanvas.effectsOn;
				} else if (choice == 1) {
					GameCanvas.scorerBoxOn = !GameCanvas.scorerBoxOn;
				} else {
					GameCanvas.soundOn = !GameCanvas.soundOn;
				}
				GameCanvas.needsRedraw = true;
			} else if (isConfirmPressed() && (choice + (reduced ? 2 : 0) == 3 || choice + (reduced ? 2 : 0) == 4)) {
				// t89 opens the help, t90 the about screen (119); the toggles are saved first, since
				// screen 120 reads them back when it opens again.
				GameUtil.accessRecordStore(true);
				go(choice + (reduced ? 2 : 0) == 3 ? 121 : 119);
			} else if (isBackPressed()) {
				GameUtil.accessRecordStore(true);
				go(GameCanvas.paused ? 3 : 101);
			}
			break;
		}
		case 121:
			if (isBackPressed()) {
				go(120);
			}
			break;
		case 124:
			// Yes/No under the pause menu; No returns to it, drawn anew over the dialog as the
			// screen's frame count starts again. Yes to t171 (or t173 in training, pauseConfirmAction 0) plays
			// the match again from its start; Yes to t172 (pauseConfirmAction 1) leaves it for the main menu.
			choice = moveListSelection(2);
			if (isConfirmPressed() && choice == 1) {
				GameCanvas.setScreenState(2);
				go(GameCanvas.previousScreen);
			} else if (isConfirmPressed()) {
				GameCanvas.skipDraw = true;
				GameCanvas.paused = false;
				if (GameCanvas.pauseConfirmAction == 0) {
					GameCanvas.setScreenState(3);
				} else {
					GameUtil.leaveMatch();
					GameCanvas.nextMenuScreen = 101;
				}
			}
			break;
		case 122:
			// Between the two rule pages: the competition's own rules follow the general ones.
			GameCanvas.rulesSecondPage = true;
			go(123);
			break;
		case 129:
			// Competitions t80/t82 or t83/t84: 110's title is t80 + competitionId. Up to 2
			// they are cups (groups of 4, competitionType 1), above it leagues (competitionType 2).
			choice = moveListSelection(2);
			if (isConfirmPressed()) {
				selectCompetition(GameCanvas.cupOrLeague == 0 ? choice << 1 : 3 + choice);
			} else if (isBackPressed()) {
				go(2012);
			}
			break;
		case 131:
			// The caller moves the rows: t92 the tutorial (connectState 6), t93 the user against
			// the goalkeeper alone (2), t94 penalties (4). Each loads a match of the teams last
			// chosen; highScore 2 makes the tutorial's skip key lead back here.
			if (isConfirmPressed()) {
				GameCanvas.connectState = choice == 0 ? 6 : choice * 2;
				GameCanvas.highScore = 2;
				if (GameCanvas.teamDatabase == null) {
					GameRenderer2.loadTeamDatabase();
				}
				GameRenderer2.loadTeamRecord(0, GameCanvas.chosenTeams[0], 0);
				GameRenderer2.loadTeamRecord(1, GameCanvas.chosenTeams[1], 1);
				GameCanvas.skipDraw = true;
				GameCanvas.setScreenState(6);
			} else if (isBackPressed()) {
				GameCanvas.connectState = 0;
				go(2012);
			}
			break;
		case 137:
			// t29, t81, t42 (only with leagueAvailable), t41. dialogChoice keeps the four-entry
			// numbering, so without leagueAvailable index 2 is skipped.
			int before = choice;
			moveListSelection(4);
			if (!GameCanvas.leagueAvailable && GameCanvas.dialogChoice == 2) {
				GameCanvas.dialogChoice = before == 3 ? 1 : 3;
			}
			choice = GameCanvas.dialogChoice;
			if (isConfirmPressed()) {
				if (choice == 0) {
					go(103);
				} else if (choice == 1) {
					selectCompetition(1);
				} else if (choice == 2) {
					// Online league: setScreen(140) loads cl_sav8 and goes on to 141 or 500.
					GameCanvas.competitionId = 8;
					GameCanvas.competitionType = 5;
					GameCanvas.returnScreen = 137;
					go(140);
				} else if (choice == 3) {
					go(2012);
				}
			} else if (isBackPressed()) {
				go(101);
			}
			break;
		case 139:
			// Overwrite the saved competition? Yes goes on as a new one, No returns.
			choice = moveListSelection(2);
			if (isConfirmPressed()) {
				if (choice == 1) {
					go(GameCanvas.returnScreen);
				} else if (GameCanvas.returnScreen == 110) {
					go(123);
				}
			}
			break;
		case 141:
			// t75, t76, t79, then t77 unless competitionRound is 0 and t78 when competitionRound is a multiple of 5.
			moveListSelection(GameCanvas.competitionRound == 0 ? 3 : GameCanvas.competitionRound % 5 != 0 ? 4 : 5);
			choice = GameCanvas.dialogChoice;
			if (isConfirmPressed()) {
				if (choice == 0 && GameCanvas.competitionRound < 39) {
					// Next match: the season's opponents are slotTeams 0..38 in turn, the
					// player's team is slot 39 (chosenTeams[0]) and plays as side 0 (userAtHome).
					GameCanvas.chosenTeams[1] = GameCanvas.competitionRound;
					GameCanvas.userAtHome = true;
					go(104);
				} else if (choice == 1) {
					go(142);
				} else if (choice == 2) {
					GameCanvas.leagueIntroFirstPage = true;
					GameCanvas.modeIndex = 0;
					GameCanvas.returnScreen = 141;
					go(500);
				} else if (choice == 3) {
					go(143);
				} else if (choice == 4) {
					// Send points: the profile is registered first.
					if (GameCanvas.leagueNick.length() == 0) {
						go(400);
					} else {
						GameCanvas.sendRequest();
					}
				}
			} else if (isBackPressed()) {
				go(137);
			}
			break;
		case 142:
			// History pages of five out of 39 entries.
			GameCanvas.dialogChoice = GameHelper.moveSelection(64, 4, choice, 8, true);
			if (isBackPressed()) {
				go(141);
			}
			break;
		case 143:
			// Online league report; sendRequest also returns to 141.
			if (isBackPressed()) {
				go(141);
			}
			break;
		case 400:
			// Registration: the joystick picks the field, digits go to handleTextEntry. 5 types
			// too, so only the left soft key confirms: the checks of validateNames, then the
			// profile is sent and saved.
			int field = GameCanvas.activeField;
			GameCanvas.activeField = GameHelper.moveSelection(16384, 65536, field, 3, true);
			if (GameCanvas.activeField != field) {
				// A full field blocks entry (fieldFull) only until another field is picked.
				GameCanvas.fieldFull = false;
			} else if (GameCanvas.isKeyPressed(8192)) {
				// The new message replaces the last one: the form is drawn again in full.
				GameCanvas.nameError = GameCanvas.validateNames();
				GameCanvas.needsRedraw = true;
				if (GameCanvas.nameError.length() == 0) {
					GameCanvas.leagueNick = GameCanvas.formFields[0].toString();
					GameCanvas.leaguePassword = GameCanvas.formFields[1].toString();
					GameCanvas.sendRequest();
					break;
				}
			} else if (isBackPressed()) {
				go(141);
				break;
			}
			GameCanvas.drawRegistrationForm();
			break;
		case 2012:
			// t31/t32 open 129 (title t31 + cupOrLeague), t34 opens 131.
			choice = moveListSelection(4);
			if (isConfirmPressed()) {
				if (choice < 2) {
					GameCanvas.cupOrLeague = choice;
					go(129);
				} else if (choice == 2) {
					go(131);
				}
			} else if (isBackPressed()) {
				go(137);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A league match at full time: its score (the player's goals first) joins the season's
	 * history, a win adds 3 points and a draw 1, and the season is saved in cl_sav8.
	 */
	private static void recordLeagueMatch() {
		int us = GameState.teams[GameState.homeSide].goals;
		int them = GameState.teams[GameState.awaySide].goals;
		GameCanvas.leagueScores[GameCanvas.competitionRound * 2] = (byte) us;
		GameCanvas.leagueScores[GameCanvas.competitionRound * 2 + 1] = (byte) them;
		GameCanvas.leaguePoints += us > them ? 3 : us == them ? 1 : 0;
		GameCanvas.lastReportUserTeam = GameCanvas.userTeamIndex;
		GameCanvas.competitionRound++;
		GameCanvas.accessLeagueSave(true, "cl_sav" + GameCanvas.competitionId);
	}

	/**
	 * Competition number competition (competitionId): 110, titled t80 + competition, loads
	 * cl_sav&lt;competition&gt;. The 16 teams of competition 1 go from their groups straight to
	 * the quarter-finals (bank 1 of knockoutBracket).
	 */
	private static void selectCompetition(int competition) {
		GameCanvas.competitionId = competition;
		GameCanvas.competitionType = competition <= 2 ? 1 : 2;
		GameCanvas.bracketBank = competition == 1 ? 1 : 0;
		go(110);
	}

	/** A new competition of 16 or 32 teams; a league's rounds are paired in pairTable. */
	private static void startCompetition() {
		GameCanvas.competitionSize = GameCanvas.competitionId == 1 ? 16 : 32;
		GameCanvas.secondLeg = false;
		GameHelper.resetCompetition();
		GameHelper.clearPlayerStats();
		if (GameCanvas.competitionType == 2) {
			GameHelper.allocateLeagueTables();
			GameCanvas.initPairingTable();
		}
	}

	/**
	 * After a competition match: its result from the user's side (3 won, 2 drawn, 1 lost; a
	 * knock-out draw is lost), the other matches of the round simulated, then the results.
	 */
	private static void playRound() {
		if (GameCanvas.teamDatabase == null) {
			GameRenderer2.loadTeamDatabase();
		}
		int us = GameState.userTeam.goals;
		int them = GameState.opponentTeam.goals;
		boolean cup = GameCanvas.competitionType == 1;
		GameCanvas.lastResult = (byte) (us > them ? 3 : us == them && (!cup || GameCanvas.competitionRound < 3) ? 2 : 1);
		GameCanvas.inKnockout = cup && GameCanvas.competitionRound >= 3;
		if (cup) {
			GameHelper.playCupRound();
			GameCanvas.competitionRound += GameCanvas.competitionRound == 2 ? 1 + GameCanvas.bracketBank : 1;
		} else {
			GameCanvas.competitionRound++;
			GameCanvas.playLeagueRound();
			GameCanvas.sortLeagueTable();
		}
		go(115);
	}

	/**
	 * OK on the table: the next fixtures, or the end. A cup ends when the user is out
	 * (userEliminated) or after the final (competitionRound 7), a league after its last round; the winner's
	 * trophy goes to game_sav, the ending (113) unlocks the next bonus team, kept in lockinfo.
	 */
	private static void nextMatch() {
		int half = GameCanvas.competitionSize >> 1;
		boolean cup = GameCanvas.competitionType == 1;
		if (cup ? GameCanvas.userEliminated || GameCanvas.competitionRound == 7 : GameCanvas.competitionRound == half - 1) {
			boolean won = cup ? !GameCanvas.userEliminated : GameCanvas.userTablePosition % half == 0;
			if (won) {
				GameHelper.storeTrophy();
			}
			// Nothing is left to continue.
			GameCanvas.competitionRound = -1;
			GameHelper.accessCompetitionSave(true, "cl_sav" + GameCanvas.competitionId);
			GameCanvas.showUnlockedTeam = won;
			go(won ? 113 : 101);
			if (won) {
				GameCanvas.syncLockInfo(GameCanvas.hasLockInfo);
				GameCanvas.hasLockInfo = true;
			}
			return;
		}
		GameCanvas.inKnockout = cup && GameCanvas.competitionRound >= 3;
		if (cup) {
			GameHelper.buildCupFixtures();
		} else {
			GameCanvas.buildLeagueFixtures();
		}
		go(116);
	}

	private static int moveListSelection(int size) {
		return GameCanvas.dialogChoice = GameHelper.moveSelection(1, 16, GameCanvas.dialogChoice, size, true);
	}

	private static boolean isConfirmPressed() {
		return GameCanvas.isKeyPressed(8448);
	}

	private static boolean isBackPressed() {
		return GameCanvas.isKeyPressed(4096);
	}

	private static void go(int next) {
		GameCanvas.skipDraw = true;
		GameCanvas.backgroundDirty = true;
		GameRenderer2.setScreen(next);
	}
}
