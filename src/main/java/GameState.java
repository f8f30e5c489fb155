/**
 * A team (instance) and the match state (statics). teams[0] is the user's team (side 0, the
 * first loaded record); userAtHome tells whether it is listed first, i.e. plays at home.
 */
final class GameState {
    /** The squad: 11 on the pitch, 16 with the bench. */
    Unit[] players = new Unit[16];
    /** Goals scored. */
    int goals;
    /** Team index 0/1. */
    int side;
    /** 0 = human. */
    int controller;
    /** True when the team attacks the goal at +x. Swapped at each change of ends. */
    boolean rightSide;
    /** Team mode; 1 = a kind-7 unit is pushed in Battle.resolveOverlap. */
    int teamMode;
    /** Unit updated once per frame when the others are skipped (the keeper). */
    Unit goalkeeper;
    /** Team strength from the record byte. */
    int level;
    /** The unit of this team nearest the loose ball (or to the opposing holder). */
    Unit chaser;

    static GameState[] teams = { new GameState(0), new GameState(1) };
    static GameState userTeam = teams[0], opponentTeam = teams[1];
    /** Side shown on the left (home side), the other one, and the side taking the restart. */
    static int homeSide, awaySide, activeSide;
    /** Match phase: 0 live play, 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 7 free
     * kick, 8 penalty, 9 end of period, 12 line-ups, 16 before the replay. */
    static int mode;
    /** Step within the phase (0 banner, 5 waiting for the kick) and ticks in the phase. */
    static int step, tick;
    static int subState, round, penaltyAim, attemptCount, kickoffTimer, nextStage, selectedStage, hudWidth,
            hintTextId, tutorialStep, flashTick, flashLevel, flashValue, flashTarget;
    static long hintMinFrame, hintDismissFrame;
    static boolean helpShown, hasContinue, ballLive, tutorialOpponentsActive, messageShown, tipShown, flashing, replayDone;
    /** Shoot-out results, one per attempt. */
    static boolean[] attemptResults = new boolean[10];
    /** Match-role units: the booked player, the penalty taker, the special logged scorer. */
    static Unit bookedUnit, penaltyTaker, shootoutScorer, secondCursorUnit;

    GameState(int side) {
        this.side = side;
        for (int i = 0; i < 16; i++) {
            Unit u = players[i] = new Unit();
            u.team = this;
            u.index = i;
        }
    }

    /** Sets the strength from the record byte. */
    void setLevel(int value) {
        level = value;
    }

    /** The other team. */
    GameState other() {
        return teams[1 - side];
    }

    /** The live unit nearest (x, y), with or without the keeper. */
    Unit nearest(int x, int y, boolean keeper) {
        Unit best = null;
        int bestD = 0x7fffffff;
        for (int i = keeper ? 0 : 1; i < 11; i++) {
            Unit u = players[i];
            int d = GameUtil.approxMagnitude(u.worldX - x, u.worldY - y);
            if (u.status == 0 && d < bestD) {
                bestD = d;
                best = u;
            }
        }
        return best;
    }

    /**
     * Per-frame team logic: team 0 also moves the ball and checks goals and outs. Each team picks
     * its chaser, and the human team its controlled unit (Unit.controlledUnit).
     */
    void tickTeam() {
        if (this == userTeam && mode == 0) {
            moveBall();
        }
        Actor ball = Actor.ballActor;
        chaser = nearest(ball.worldX, ball.worldY, false);
        // defendingChaser: the chaser of the side without the ball.
        if (this == userTeam) {
            Unit.defendingChaser = null;
        }
        if (Unit.holder != null && Unit.holder.team != this) {
            Unit.defendingChaser = chaser;
        }
        if (controller == 0 && mode == 0) {
            Unit.controlledUnit = Unit.holder != null && Unit.holder.team == this ? Unit.holder
                    : Unit.controlledUnit == null || Unit.controlledUnit.team != this || tick % 8 == 0 ? chaser
                    : Unit.controlledUnit;
            if (Unit.controlledUnit.canAimShot()) {
                Unit.rangeStart = -GOAL_SWEEP;
                Unit.rangeEnd = GOAL_SWEEP;
            } else if (Unit.shotPhase != 3) {
                Unit.rangeStart = Unit.rangeEnd = 0;
            }
        }
    }

    /** Aim bar half range; the goal mouth fills the middle of it. */
    static final int GOAL_SWEEP = 18944;

    /**
     * Loose ball (Actor.step has already moved it by its velocity): gravity, bounce and rolling
     * friction, then goals and balls over the lines.
     */
    static void moveBall() {
        Actor ball = Actor.ballActor;
        if (Unit.holder != null) {
            return;
        }
        if (ball.worldZ > 0 || ball.velZ > 0) {
            ball.velZ -= 24;
        } else {
            ball.worldZ = 0;
            ball.velZ = -ball.velZ >> 1;
            if (ball.velZ < 24) {
                ball.velZ = 0;
            }
            ball.velX = ball.velX * 31 >> 5;
            ball.velY = ball.velY * 31 >> 5;
        }
        Unit.ballAirborne = ball.worldZ > 0;
        int x = ball.worldX, y = ball.worldY;
        Unit last = Unit.lastToucher;
        if (x > Unit.GOAL_X || x < -Unit.GOAL_X) {
            GameState attackers = x > 0 == userTeam.rightSide ? userTeam : opponentTeam;
            if (y > -Unit.GOAL_Y && y < Unit.GOAL_Y && ball.worldZ < 6000) {
                scoreGoal(attackers);
            } else if (GameCanvas.matchPeriod != 99) {
                // A missed shoot-out kick is left to Events.process.
                if (last != null && last.team == attackers) {
                    // Out over the goal line off the attackers: goal kick for the defenders.
                    Events.postEvent(4, attackers.other().side, x > 0 ? 119040 : -119040, y > 0 ? 10240 : -10240);
                } else {
                    Events.postEvent(5, attackers.side, x > 0 ? 134400 : -134400, y > 0 ? Unit.SIDE_Y : -Unit.SIDE_Y);
                }
            }
        } else if ((y > Unit.SIDE_Y || y < -Unit.SIDE_Y) && GameCanvas.matchPeriod != 99) {
            Events.postEvent(3, last == null ? 0 : last.team.other().side, x, y > 0 ? Unit.SIDE_Y : -Unit.SIDE_Y);
        }
    }

    /** Called when a unit kicks the ball: the kick of a set piece puts the ball in play. */
    static void kicked() {
        if (mode != 0) {
            mode = 0;
            step = 0;
            ballLive = true;
        }
    }

    /** scoringTeam scores: logs the goal (scorer, assist) and starts the goal phase. */
    static void scoreGoal(GameState scoringTeam) {
        Actor ball = Actor.ballActor;
        ball.velX = ball.velY = ball.velZ = 0;
        Unit last = Unit.lastToucher;
        scoringTeam.goals++;
        if (GameCanvas.matchPeriod == 99) {
            attemptResults[(attemptCount - 1) % 10] = true;
            Events.nextPenalty();
            return;
        }
        Unit.scorer = last != null && last.team == scoringTeam ? last : null;
        Unit.assistant = Unit.scorer != null && Unit.previousHolder != null && Unit.previousHolder.team == scoringTeam
                ? Unit.previousHolder : null;
        Unit.holder = last;
        if (last != null) {
            GameCanvas.recordGoal(scoringTeam.side);
        }
        Unit.holder = null;
        activeSide = scoringTeam.other().side;
        GameCanvas.updateScoreText();
        startPhase(1);
    }

    /** Enters phase at step 0, restarting the banner animation. */
    static void startPhase(int phase) {
        mode = phase;
        step = 0;
        tick = 0;
        messageShown = false;
        Board.restartBanner();
    }

    /** Where unit u stands in the current phase: its formation spot, shifted with the ball. */
    static int spotX(Unit u) {
        int x = (16 - u.homeX) << 12;
        int home = u.team.rightSide ? -x : x;
        if (mode == 2 || mode == 12) {
            return home * 3 / 4;
        }
        // The side with the ball pushes up, the other drops back. The user's attitude (tactics,
        // teamAttitude: 0 defend .. 2 normal .. 4 all out) moves his team back or up by steps.
        int push = (Unit.holder == null ? 0 : Unit.holder.team == u.team ? 24000 : -12000)
                + (u.team == userTeam ? (GameCanvas.teamAttitude - 2) * 8000 : 0);
        int bx = Actor.ballActor.worldX + (u.team.rightSide ? push : -push);
        return GameCanvas.clamp(home / 2 + bx * 2 / 3, -Unit.GOAL_X + 6000, Unit.GOAL_X - 6000);
    }

    static int spotY(Unit u) {
        int y = u.homeY << 13;
        if (mode == 2 || mode == 12) {
            return y;
        }
        return y * 3 / 4 + Actor.ballActor.worldY / 4;
    }
}
