/**
 * Match restarts. postEvent queues an event (type, side, x, y), with x/y world coordinates: 2
 * kick-off, 3 throw-in, 4 goal kick, 5 corner, 7 free kick, 8 penalty, 9 end of period, 20
 * line-up stage. process() runs once per logic frame: it starts the next queued event as the
 * match phase (GameState.mode = type) and advances the current phase.
 */
final class Events {
    /** Queued events, 4 ints each. */
    static int[] queue = new int[16];
    static int count;

    static void postEvent(int type, int side, int x, int y) {
        if (count < 4) {
            queue[count * 4] = type;
            queue[count * 4 + 1] = side;
            queue[count * 4 + 2] = x;
            queue[count * 4 + 3] = y;
            count++;
        }
    }

    /** Drops the pending events. */
    static void clear() {
        count = 0;
    }

    static void process() {
        GameState.tick++;
        if (count > 0) {
            int type = queue[0], side = queue[1], x = queue[2], y = queue[3];
            count--;
            System.arraycopy(queue, 4, queue, 0, count * 4);
            if (type != 20) {
                startEvent(type, side, x, y);
            }
        }
        int mode = GameState.mode;
        boolean fire = GameCanvas.isKeyPressed(256);
        if (mode == 12) {
            if (GameState.tick >= 560 || fire) {
                postEvent(2, GameState.activeSide, 0, 0);
            }
        } else if (mode == 1) {
            if (GameState.step == 4 || GameState.step == 0 && GameState.tick >= 330) {
                if (GameState.step == 0 && GameCanvas.connectState != 2 && GameCanvas.connectState != 6) {
                    GameState.startPhase(16);
                } else {
                    GameState.step = 5;
                    // Against the keeper alone the user always kicks off.
                    postEvent(2, GameCanvas.connectState == 2 ? 0 : GameState.activeSide, 0, 0);
                }
            }
        } else if (mode == 9) {
            if (GameState.step == 0 && GameState.tick >= 100) {
                GameState.step = 1;
                GameHelper.endPeriod();
            }
        } else if (mode >= 2 && mode <= 8) {
            advanceRestart(fire);
        } else if (mode == 0 && GameCanvas.matchPeriod == 99 && GameState.tick > 20) {
            // Shoot-out: the kick is over once the ball is held or out, or has stopped.
            // A ball over the line inside the goal is a goal: GameState.moveBall counts it later
            // in the frame and sets up the next kick itself.
            Actor ball = Actor.ballActor;
            boolean scored = Math.abs(ball.worldY) < Unit.GOAL_Y && ball.worldZ < 6000;
            if (Unit.holder != null || ball.worldX > Unit.GOAL_X && !scored || Math.abs(ball.worldY) > Unit.SIDE_Y
                    || Math.abs(ball.velX) + Math.abs(ball.velY) < 40) {
                nextPenalty();
            }
        }
    }

    /** Steps of a restart: banner (step 0), booking (step 1), then the taker kicks (step 5). */
    static void advanceRestart(boolean fire) {
        int mode = GameState.mode;
        Unit taker = Unit.holder;
        if (GameState.step == 0 && GameState.tick >= 40) {
            GameState.step = (mode == 6 || mode == 7) && GameState.bookedUnit != null ? 1 : 5;
            GameState.tick = 0;
            // Each step's box opens with a bar of its own.
            Board.restartBanner();
            // The booking counts the booked player's card for the report: cardState 1 is a
            // yellow card, 2 a red one.
            if (GameState.step == 1 && GameState.bookedUnit.cardState > 0) {
                GameCanvas.incrementMatchStat(GameState.bookedUnit.team.side, 2 + GameState.bookedUnit.cardState);
            }
        } else if (GameState.step == 1 && GameState.tick >= 40) {
            GameState.step = 5;
            GameState.tick = 0;
            Board.restartBanner();
        } else if (GameState.step == 5 && taker != null) {
            if (mode == 8) {
                // Up/down picks the user's side of the goal: the aim when shooting, the dive when
                // keeping.
                int k = GameCanvas.keysDown;
                GameState.penaltyAim = (k & (1 | 16384)) != 0 ? -1 : (k & (16 | 65536)) != 0 ? 1 : GameState.penaltyAim;
            }
            boolean go = taker.team.controller == 0 ? fire : GameState.tick >= 30;
            if (!go) {
                return;
            }
            if (mode == 8) {
                Unit keeper = taker.team.other().players[0];
                if (taker.team.controller == 0) {
                    keeper.worldY = GameUtil.randomRange(-1, 1) * 6000;
                    taker.shoot(GameState.penaltyAim * 6000);
                } else {
                    keeper.worldY = GameState.penaltyAim * 6000;
                    taker.shoot(GameUtil.randomRange(-Unit.GOAL_Y + 1000, Unit.GOAL_Y - 1000));
                }
            } else {
                int attackDir = taker.team.rightSide ? 3 : 7;
                Unit receiver = taker.bestReceiver(attackDir);
                if (receiver == null) {
                    receiver = taker.bestReceiver(attackDir + 4 & 7);
                }
                taker.facing = receiver == null ? attackDir : Unit.angleOf(receiver.worldX - taker.worldX, receiver.worldY - taker.worldY);
                taker.pass(receiver);
            }
        }
    }

    /** Starts event type as the match phase: ball on the spot, taker on the ball. */
    static void startEvent(int type, int side, int x, int y) {
        Actor ball = Actor.ballActor;
        // A camera pan set before the restart (the debug menu's) gives way: the camera jumps to
        // the taker and follows play as at any restart.
        if (GameCanvas.cameraMode != 0) {
            GameCanvas.focusCameraOnPlay(false);
        }
        if (Unit.holder != null) {
            Unit.holder.setMode(0);
        }
        Unit.holder = Unit.passReceiver = null;
        if (Unit.shooter != null) {
            Unit.shooter.setMode(0);
            Unit.shooter = null;
        }
        Unit.shotPhase = 0;
        Unit.sweepFrozen = Unit.sweepLatched = false;
        Unit.rangeStart = Unit.rangeEnd = 0;
        GameState.ballLive = false;
        GameState.activeSide = side;
        GameState.startPhase(type);
        ball.velX = ball.velY = ball.velZ = 0;
        if (type == 9) {
            // The end of the period's words: half time, full time, and extra time's two ends.
            GameCanvas.pendingText = ResourceReader.loadString(311 + GameCanvas.matchPeriod);
            return;
        }
        ball.worldX = x;
        ball.worldY = y;
        ball.worldZ = 0;
        GameState team = GameState.teams[side];
        // The report's counters: a corner or a throw-in for the side awarded it; a free kick or a
        // penalty (not the shoot-out's) is a foul of the other side.
        if (type == 3 || type == 5) {
            GameCanvas.incrementMatchStat(side, type == 5 ? 6 : 7);
        } else if ((type == 7 || type == 8) && GameCanvas.matchPeriod != 99) {
            GameCanvas.incrementMatchStat(1 - side, 2);
        }
        Unit taker;
        if (type == 4) {
            taker = team.players[0];
        } else if (type == 8) {
            taker = team.players[1];
            for (int i = 2; i < 11; i++) {
                if (team.players[i].status == 0 && team.players[i].attack > taker.attack) {
                    taker = team.players[i];
                }
            }
            GameState.penaltyTaker = taker;
            GameState.penaltyAim = 0;
            if (GameCanvas.matchPeriod != 99) {
                // The spot in front of the goal the side attacks.
                ball.worldX = x = team.rightSide ? Math.abs(x) : -Math.abs(x);
            } else {
                // Shoot-out: everyone kicks at the goal at +x.
                team.rightSide = true;
                team.other().rightSide = false;
                GameState.attemptCount++;
                GameState.attemptResults[(GameState.attemptCount - 1) % 10] = false;
            }
            Unit keeper = team.other().players[0];
            keeper.worldX = ball.worldX > 0 ? Unit.GOAL_X - 1000 : -Unit.GOAL_X + 1000;
            keeper.worldY = 0;
        } else {
            taker = team.nearest(x, y, false);
        }
        Battle.setVelocity(1200, team.rightSide ? 7 : 3);
        taker.worldX = x + Unit.stepX;
        taker.worldY = y + Unit.stepY;
        taker.facing = team.rightSide ? 3 : 7;
        taker.takeBall();
        Unit.controlledUnit = team.controller == 0 ? taker : Unit.controlledUnit;
    }

    /**
     * Records nothing more (a goal already counted) and sets up the next shoot-out kick, or the
     * result once a side has won.
     */
    static void nextPenalty() {
        if (Unit.holder != null) {
            Unit.holder.setMode(0);
            Unit.holder = null;
        }
        int n = GameState.attemptCount;
        GameState user = GameState.userTeam, opponent = GameState.opponentTeam;
        if (n >= 10 && (n & 1) == 0 && user.goals != opponent.goals) {
            // The final score shows (mode 9) until process() ends the shoot-out, then the end of
            // the match's words.
            GameState.startPhase(9);
            GameCanvas.pendingText = ResourceReader.loadString(313);
            return;
        }
        postEvent(8, 1 - GameState.activeSide, 103680, 256);
    }
}
