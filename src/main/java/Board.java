/**
 * Match set-up and line-up helpers: the formation tables of "/a", the scorer names of the goal
 * log, the banner restart and the sound-bank header reader.
 */
final class Board {
    /**
     * Formations 2..8 from "/a": 11 slots of 3 bytes (home x, home y, position). Home x runs from
     * -16 (own goal line) to 16 (halfway line), home y is lateral (world y >> 13), position 0..3
     * is keeper, defender, midfielder, forward.
     */
    static byte[][] formations = new byte[9][];

    /** Big-endian 4-byte integer at off. */
    static int readInt(byte[] b, int off) {
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
    }

    /** Copies formation k (sections 2..8, 33 bytes each, back to back) out of the "/a" blob. */
    static void loadFormation(byte[] blob, int k) {
        formations[k] = new byte[33];
        System.arraycopy(blob, (k - 2) * 33, formations[k], 0, 33);
    }

    /** The name of formation f: its defenders, midfielders and forwards, as "4-4-2". */
    static String formationName(int f) {
        int[] count = new int[4];
        for (int i = 0; i < 11; i++) {
            count[formations[f][i * 3 + 2] & 3]++;
        }
        return count[1] + "-" + count[2] + "-" + count[3];
    }

    /** Name of the scorer of logged goal `goal`; side is the scorer's side. */
    static String scorerName(int goal, int side) {
        byte card = GameCanvas.goalLog[goal * 6 + 1];
        if (side == 0) {
            for (int c = 0; c < 16; c++) {
                if (GameCanvas.playerStats[c * 12 + 8] == card) {
                    return GameCanvas.playerNames[0][c];
                }
            }
        }
        return GameCanvas.playerNames[side][card];
    }

    /** Swaps line-up slots a and b of the user's team and refreshes the units on the pitch. */
    static void swapLineupSlots(int a, int b) {
        byte t = GameCanvas.lineupSlots[a];
        GameCanvas.lineupSlots[a] = GameCanvas.lineupSlots[b];
        GameCanvas.lineupSlots[b] = t;
        GameCanvas.lineupLinks[a] = GameCanvas.lineupSlots[a];
        GameCanvas.lineupLinks[b] = GameCanvas.lineupSlots[b];
        Unit[] p = GameState.userTeam.players;
        if (a < 11) {
            p[a].reloadCardStats();
        }
        if (b < 11) {
            p[b].reloadCardStats();
        }
    }

    /** Restarts the banner and slide-bar animation. */
    static void restartBanner() {
        GameCanvas.bannerTimer = GameCanvas.bannerInset = GameCanvas.bannerLineX = 0;
    }

    /** Puts the squad of team t in formation f (slots 11..15 are the bench). */
    static void applyFormation(GameState t, int f) {
        byte[] form = formations[f];
        for (int i = 0; i < 16; i++) {
            Unit u = t.players[i];
            if (i < 11 && form != null) {
                u.homeX = form[i * 3];
                u.homeY = form[i * 3 + 1];
                u.position = form[i * 3 + 2];
            }
            u.status = i < 11 ? 0 : 1;
            u.visible = i < 11;
            u.renderMode = i < 11 ? 0 : 3;
        }
    }

    /**
     * Builds the match from the loaded records: units, ball, clock, then the line-ups, which end
     * in the kick-off of the home side.
     */
    static void setupMatch() {
        GameCanvas.homePlayerNames = GameCanvas.unitNames = GameCanvas.playerNames[0];
        GameState.homeSide = GameCanvas.userAtHome ? 0 : 1;
        GameState.awaySide = 1 - GameState.homeSide;
        // The match length chosen in the settings, in real milliseconds for the 90 minutes.
        GameCanvas.matchDurationMs = GameCanvas.matchLengthMinutes[GameCanvas.matchLengthChoice] * 60 * 1000;
        // The bench is open in a match: GameHelper.swapLineupPlayers swaps it with the field (at most
        // three substitutions) only while this is set.
        GameCanvas.benchOpen = 1;
        // A cup's knock-out match needs a winner: a draw goes to extra time and then to penalties
        // (GameHelper.isMatchOver).
        GameCanvas.extraTimeOnDraw = GameCanvas.penaltiesOnDraw = GameCanvas.competitionType == 1 && GameCanvas.inKnockout;
        // Actor.initTables made the ball (Actor.ballActor, first in Actor.actors); the 22 units
        // follow it.
        Actor ball = Actor.ballActor;
        ball.worldX = ball.worldY = ball.worldZ = ball.velX = ball.velY = ball.velZ = 0;
        Actor.actorCount = 1;
        GameState.startPhase(12);
        for (int side = 0; side < 2; side++) {
            GameState team = GameState.teams[side];
            team.goals = 0;
            team.controller = side == 0 && !GameCanvas.isDemo ? 0 : 1;
            team.rightSide = side == GameState.homeSide;
            team.goalkeeper = team.players[0];
            applyFormation(team, side == 0 ? GameCanvas.userFormation : 5);
            for (int i = 0; i < 16; i++) {
                Unit u = team.players[i];
                u.sprite = Sprite.sprites[1];
                u.palette = side;
                u.kind = 0;
                u.matchGoals = u.matchAssists = u.fatigue = u.cardState = u.cooldown = 0;
                u.setMode(0);
                u.reloadCardStats();
                if (i < 11) {
                    u.worldX = GameState.spotX(u);
                    u.worldY = GameState.spotY(u);
                    u.walk(0, 0);
                    Actor.actors[Actor.actorCount++] = u;
                }
            }
        }
        Unit.holder = Unit.lastToucher = Unit.previousHolder = Unit.scorer = Unit.assistant = null;
        Unit.passReceiver = Unit.defendingChaser = Unit.shooter = null;
        Unit.controlledUnit = GameState.userTeam.players[10];
        GameState.attemptCount = 0;
        // The goal log (GameCanvas.recordGoal) and the report's counters start empty.
        GameCanvas.goalCount = 0;
        for (int i = 0; i < 12; i++) {
            GameCanvas.matchStats[0][i] = GameCanvas.matchStats[1][i] = 0;
        }
        // Three substitutions are left (substitutionsLeft), none made.
        GameCanvas.substitutionsLeft = 3;
        for (int i = 0; i < 6; i++) {
            GameCanvas.substitutionPairs[i] = -1;
        }
        GameState.activeSide = GameState.homeSide;
        Events.clear();
        GameCanvas.matchPeriod = 0;
        GameCanvas.startPeriod();
        // The score bar and the clock are drawn for the kick-off.
        GameCanvas.updateScoreText();
        // Training starts without the line-ups: the tutorial (loadMatchStep step 43 sets its
        // kick-off) from its first hint and the user against the keeper from the user's
        // kick-off; penalties are a shoot-out from the user's first kick.
        GameState.helpShown = false;
        GameState.tutorialStep = 0;
        GameState.hintDismissFrame = GameCanvas.matchFrame;
        if (GameCanvas.connectState == 4) {
            GameCanvas.matchPeriod = 99;
            Events.startEvent(8, 0, 103680, 256);
        } else if (GameCanvas.connectState != 0) {
            Events.startEvent(2, 0, 0, 0);
        }
    }

    /**
     * Screen 5, the pause between parts of the game. The wait screen counts to 30, then the title
     * (screen 8) follows; its 5 opens the menu screen kept in nextMenuScreen
     * (the main menu the first time) and loads the flag sheet the menus draw from.
     */
    static void runWaitScreen() {
        GameRenderer2.drawWaitScreen();
        if (GameCanvas.stateTimer < 30) {
            return;
        }
        if (GameCanvas.nextMenuScreen == 0) {
            GameCanvas.nextMenuScreen = 101;
        }
        GameCanvas.setScreenState(8);
    }

    /**
     * A new menu screen starts with its list scrolled to the top. The pause menu's window is kept
     * while its own screens are open.
     */
    static void resetListScroll() {
        GameCanvas.menuScrollOffset = 0;
    }

    /**
     * The flag board of the team choice, built again after freeResources drops it: four rows of
     * 32 columns, eight columns to a page. Teams 0..51 fill the first two pages and the clubs
     * 52..91 the last two, row by row; empty cells hold -1.
     */
    static void buildFlagBoard() {
        GameCanvas.flagBoard = new byte[4][32];
        for (int i = 0; i < 128; i++) {
            GameCanvas.flagBoard[i % 32 / 8][i / 32 * 8 + i % 8] = -1;
        }
        for (int t = 0; t < 92; t++) {
            int cell = t < 52 ? t : t + 12;
            GameCanvas.flagBoard[cell % 32 / 8][cell / 32 * 8 + cell % 8] = (byte) t;
        }
    }
}
