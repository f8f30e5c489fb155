/**
 * A footballer: an Actor with a team, a squad slot, skills and the per-frame player AI. The
 * statics hold the match roles (ball holder, controlled player, ...), the aim bar and the
 * direction helpers. World units: goal lines at x = +-0x21000, touchlines at y = +-85248, goal
 * mouth |y| < 9472.
 */
class Unit extends Actor {
    /** Goal line x. */
    static final int GOAL_X = 0x21000;
    /** Touchline y. */
    static final int SIDE_Y = 85248;
    /** Half width of the goal mouth. */
    static final int GOAL_Y = 9472;

    /** The player's team. */
    GameState team;
    /** Squad slot (index into playerNames[side]). */
    int index;
    /** Index into GameCanvas.homePlayerNames / unitNames. */
    int nameIndex;
    /** Saved roster id. */
    int id;
    /** 0 = on the pitch and available; a booking sets it to the card. */
    int status;
    /** Role 0..3 (text 197 + position). */
    int position;
    int rating;
    /** Post-match mark, 3..10. */
    int matchMark;
    int attack, speed, defense;
    /** Goals and assists of this match. */
    int matchGoals, matchAssists;
    int marked, fatigue, cardState;
    int health;
    boolean hidden, active;
    long ticks;
    int blocked;
    /** Formation home (lineup scale: x -16 own goal line .. 16 halfway, y lateral <<13). */
    int homeX, homeY;
    /** Move direction 0..7 (0 UL, 1 U, 2 UR, 3 R, 4 DR, 5 D, 6 DL, 7 L). */
    int moveDirection;
    int priority, initiative, type, subtype, stance, facing, baseFacing, targetFacing;
    /** Last step and the position before it. */
    int lastStepX, lastStepY, fromX, fromY;
    int lockedTarget = -1, lockedSlot = -1, selectIndex, holdFrames;
    boolean dirty, moved, frozen, engaged, isSelected;
    /** Frames to stand still (after a push or a kick). */
    int cooldown;

    /** Output of the direction helpers. */
    static int stepX, stepY;
    /** Match roles. */
    static Unit overlapAnchor, pairing, shooter, holder, defendingChaser, passReceiver, scorer, previousHolder, assistant,
            lastToucher, controlledUnit, barGraphics;
    /** Per-side selection. */
    static Unit[] selected = new Unit[2];
    /** Shot/pass meter and aim bar state. */
    static int offset, shotPhase, charge, mark, rangeStart, rangeEnd, selectedIndex = -1, resetCount, targetRange;
    static long meterEnd, timestamp;
    static boolean ballAirborne, sweepFrozen, sweepLatched;

    /** stepX/stepY = a vector of length len in direction dir (diagonals scaled by 181/256). */
    static void setDirection(int len, int dir) {
        int diag = len * 181 >> 8;
        switch (dir & 7) {
            case 0: stepX = -diag; stepY = -diag; break;
            case 1: stepX = 0; stepY = -len; break;
            case 2: stepX = diag; stepY = -diag; break;
            case 3: stepX = len; stepY = 0; break;
            case 4: stepX = diag; stepY = diag; break;
            case 5: stepX = 0; stepY = len; break;
            case 6: stepX = -diag; stepY = diag; break;
            default: stepX = -len; stepY = 0; break;
        }
    }

    /** stepX/stepY = a vector of length len toward (dx, dy); zero for a zero vector. */
    static void setDirectionTo(int len, int dx, int dy) {
        int magnitude = GameUtil.approxMagnitude(dx, dy);
        if (magnitude == 0) {
            stepX = stepY = 0;
            return;
        }
        stepX = (int) ((long) dx * len / magnitude);
        stepY = (int) ((long) dy * len / magnitude);
    }

    /** Direction 0..7 of (dx, dy), as used by setDirection. */
    static int angleOf(int dx, int dy) {
        int ax = Math.abs(dx), ay = Math.abs(dy);
        // tan(22.5) is about 106/256.
        if (ay * 256 <= ax * 106) {
            return dx >= 0 ? 3 : 7;
        }
        if (ax * 256 <= ay * 106) {
            return dy >= 0 ? 5 : 1;
        }
        if (dx >= 0) {
            return dy >= 0 ? 4 : 2;
        }
        return dy >= 0 ? 6 : 0;
    }

    /** True when (x, y) lies ahead of this unit, within one direction step of its facing. */
    boolean isInFront(int x, int y) {
        return Battle.isAdjacentDir(facing, angleOf(x - worldX, y - worldY));
    }

    /** True when turning clockwise (+1) from fromDir is the shorter way toward (x, y). */
    boolean isClockwiseToward(int x, int y, int fromDir) {
        return (angleOf(x - worldX, y - worldY) - fromDir & 7) < 4;
    }

    void setCooldown(int frames) {
        cooldown = frames;
    }

    /** Marks this unit as the side's selected (controlled) unit or clears it. */
    void setSelected(boolean on) {
        isSelected = on;
        selected[team.side] = on ? this : null;
    }

    /** Sets the action state (0 idle/run, 3 has the ball, 4 shooting). */
    void setMode(int mode) {
        state = mode;
        frozen = false;
        engaged = false;
    }

    /** Re-reads the line-up data of this squad slot (position, name) after a swap. */
    void reloadCardStats() {
        int card = team.side == 0 ? GameCanvas.lineupSlots[index] & 15 : index;
        int base = team.side * 192 + card * 12;
        // Cards: 2-bit stats in slots 0..3, the card index in slot 8.
        nameIndex = card;
        id = GameCanvas.playerStats[base + 8];
        attack = GameCanvas.playerStats[base];
        speed = GameCanvas.playerStats[base + 1];
        defense = GameCanvas.playerStats[base + 2];
        rating = 4 + attack + speed + defense;
    }

    /** True when this unit may use the aim bar: it holds the ball within shooting range. */
    boolean canAimShot() {
        return holder == this && state != 4 && (GameState.mode == 0 || GameState.mode == 8)
                && Math.abs(goalX() - worldX) < 48000;
    }

    /** x of the goal this unit attacks. */
    int goalX() {
        return team.rightSide ? GOAL_X : -GOAL_X;
    }

    /** Moves up to len toward (x, y), turning to face the move. Returns true when there. */
    boolean moveToward(int x, int y, int len) {
        int dx = x - worldX, dy = y - worldY;
        if (GameUtil.approxMagnitude(dx, dy) <= len) {
            walk(dx, dy);
            return true;
        }
        Battle.setVelocity(len, angleOf(dx, dy));
        walk(stepX, stepY);
        return false;
    }

    /** Applies one move of (dx, dy), keeping fromX/Y, lastStepX/Y, facing and the animation. */
    void walk(int dx, int dy) {
        fromX = worldX;
        fromY = worldY;
        worldX += dx;
        worldY += dy;
        lastStepX = dx;
        lastStepY = dy;
        boolean moving = dx != 0 || dy != 0;
        if (moving) {
            facing = moveDirection = angleOf(dx, dy);
            moved = true;
        }
        flipped = facing >= 5 || facing == 0;
        int newAnim = moving ? facing : 8 + facing;
        setAnimation(newAnim, false);
    }

    /** Running speed per frame from the speed skill. */
    int runSpeed() {
        return 300 + speed * 24;
    }

    /** Per-frame player AI and ball play (not the Actor animation update). */
    void think() {
        if (status != 0) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
            walk(0, 0);
            return;
        }
        Actor ball = Actor.ballActor;
        if (GameState.mode != 0) {
            // Set pieces: the taker waits at the ball, the others walk to their spots.
            if (holder == this) {
                walk(0, 0);
            } else {
                moveToward(GameState.spotX(this), GameState.spotY(this), runSpeed());
            }
            return;
        }
        if (holder == this) {
            if (team.controller == 0 && controlledUnit == this) {
                userWithBall();
            } else {
                aiWithBall();
            }
            return;
        }
        if (team.controller == 0 && controlledUnit == this) {
            userMove(false);
            challenge();
            return;
        }
        if (index == 0) {
            keepGoal();
            return;
        }
        if (team.chaser == this && (holder == null || holder.team != team) || passReceiver == this) {
            moveToward(ball.worldX, ball.worldY, runSpeed());
            challenge();
            return;
        }
        moveToward(GameState.spotX(this), GameState.spotY(this), runSpeed() >> 1);
    }

    /** The goalkeeper: keeps between the ball and the goal and catches a close ball. */
    void keepGoal() {
        Actor ball = Actor.ballActor;
        int gx = team.rightSide ? -GOAL_X + 3000 : GOAL_X - 3000;
        // Against a shot the keeper stays on his line and moves across to the ball.
        boolean shot = Math.abs(ball.velX) + Math.abs(ball.velY) > 800;
        int y = GameCanvas.clamp(shot ? ball.worldY : ball.worldY / 4, -GOAL_Y + 1500, GOAL_Y - 1500);
        if (!shot && Math.abs(ball.worldX - gx) < 30000 && Math.abs(ball.worldY) < 30000 && holder == null) {
            moveToward(ball.worldX, ball.worldY, runSpeed());
        } else {
            moveToward(gx, y, runSpeed() >> (shot ? 1 : 0));
        }
        challenge();
    }

    /** Takes a loose ball within reach, or tackles an opposing holder. */
    void challenge() {
        if (GameCanvas.matchPeriod == 99 && (index != 0 || team.side == GameState.activeSide)) {
            // Shoot-out: only the keeper facing the kick plays the ball.
            return;
        }
        Actor ball = Actor.ballActor;
        int d = GameUtil.approxMagnitude(ball.worldX - worldX, ball.worldY - worldY);
        if (holder == null) {
            if (d < 1400 && ball.worldZ < 3000) {
                takeBall();
            }
        } else if (holder.team != team && d < 1600
                && GameUtil.randomRange(0, 99) < 3 + defense - holder.attack / 2) {
            // A tackle that wins the ball: won for this side, a tackle of both sides (the report
            // shows the won share).
            GameCanvas.incrementMatchStat(team.side, 9);
            GameCanvas.incrementMatchStat(team.side, 11);
            GameCanvas.incrementMatchStat(holder.team.side, 11);
            holder.setCooldown(12);
            takeBall();
        }
    }

    /** This unit gets the ball. */
    void takeBall() {
        // The report's counters (GameCanvas.matchStats), in play: a ball won from the other side
        // starts an attack; one from a team-mate's kick that was not a shot is a pass that arrived.
        if (GameState.mode == 0 && (lastToucher == null || lastToucher.team != team)) {
            GameCanvas.incrementMatchStat(team.side, 0);
        } else if (GameState.mode == 0 && lastToucher != this && shooter == null) {
            GameCanvas.incrementMatchStat(team.side, 8);
        }
        if (lastToucher != this) {
            previousHolder = lastToucher;
        }
        holder = lastToucher = this;
        passReceiver = null;
        if (shooter != null) {
            shooter.setMode(0);
            shooter = null;
        }
        shotPhase = 0;
        sweepFrozen = sweepLatched = false;
        setMode(3);
        Actor.ballActor.velX = Actor.ballActor.velY = Actor.ballActor.velZ = 0;
        if (index == 0) {
            // A keeper holds the ball a moment before clearing it.
            holdFrames = 30;
        }
    }

    /** Human control: moves with the held direction keys. Returns the direction or -1. */
    int userMove(boolean withBall) {
        int k = GameCanvas.keysDown;
        int dx = 0, dy = 0;
        if ((k & (1 | 16384 | 128 | 2)) != 0) dy = -1;
        if ((k & (16 | 65536 | 32 | 8)) != 0) dy = 1;
        if ((k & (64 | 131072 | 128 | 32)) != 0) dx = -1;
        if ((k & (4 | 32768 | 2 | 8)) != 0) dx = 1;
        if (dx == 0 && dy == 0) {
            walk(0, 0);
            return -1;
        }
        int dir = angleOf(dx, dy);
        Battle.setVelocity(withBall ? runSpeed() * 7 >> 3 : runSpeed(), dir);
        walk(stepX, stepY);
        return dir;
    }

    /** Human holder: dribble; 5 shoots when the aim bar is up, otherwise passes. */
    void userWithBall() {
        userMove(true);
        dribble();
        if (GameCanvas.isKeyPressed(256)) {
            if (canAimShot()) {
                shoot(rangeStart + (rangeEnd - rangeStart) * (GameCanvas.barPosition - GameCanvas.barLeft) / 66);
            } else {
                pass(bestReceiver(facing));
            }
        }
    }

    /** AI holder: runs at goal, passes under pressure, shoots in range. */
    void aiWithBall() {
        if (index == 0 && holdFrames > 0) {
            holdFrames--;
            walk(0, 0);
            dribble();
            if (holdFrames == 0) {
                pass(bestReceiver(team.rightSide ? 3 : 7));
            }
            return;
        }
        int gx = goalX();
        int range = Math.abs(gx - worldX);
        if (range < 60000 && GameUtil.randomRange(0, range >> 11) == 0) {
            shoot(GameUtil.randomRange(-GOAL_Y + 1500, GOAL_Y - 1500));
            return;
        }
        Unit nearestOpponent = team.other().nearest(worldX, worldY, false);
        if (nearestOpponent != null && GameUtil.approxMagnitude(nearestOpponent.worldX - worldX, nearestOpponent.worldY - worldY) < 6000
                && GameUtil.randomRange(0, 3) == 0) {
            Unit receiver = bestReceiver(angleOf(gx - worldX, 0));
            if (receiver == null) {
                receiver = bestReceiver(angleOf(-worldX, -worldY));
            }
            if (receiver != null) {
                pass(receiver);
                return;
            }
        }
        moveToward(gx, worldY * 3 / 4, runSpeed());
        dribble();
    }

    /** Keeps the ball just in front of the holder. */
    void dribble() {
        Actor ball = Actor.ballActor;
        setDirection(900, facing);
        ball.worldX = worldX + stepX;
        ball.worldY = worldY + stepY;
        ball.worldZ = 0;
        ball.velX = lastStepX;
        ball.velY = lastStepY;
        ball.velZ = 0;
    }

    /** Releases the ball with velocity (vx, vy, vz). */
    void kick(int vx, int vy, int vz) {
        Actor ball = Actor.ballActor;
        holder = null;
        setMode(0);
        setCooldown(6);
        ball.velX = vx;
        ball.velY = vy;
        ball.velZ = vz;
        charge = 12;
        meterEnd = GameCanvas.matchFrame + 8;
        GameState.kicked();
    }

    /** Shoots at goal-line y. */
    void shoot(int y) {
        GameCanvas.incrementMatchStat(team.side, 1);
        setDirectionTo(1500 + attack * 60, goalX() - worldX, y - worldY);
        kick(stepX, stepY, 180);
        setMode(4);
        shooter = this;
        shotPhase = 3;
        sweepFrozen = true;
    }

    /** Passes to u (or straight ahead when u is null). */
    void pass(Unit u) {
        int tx, ty;
        if (u == null) {
            setDirection(20000, facing);
            tx = worldX + stepX;
            ty = worldY + stepY;
        } else {
            tx = u.worldX;
            ty = u.worldY;
        }
        int d = GameUtil.approxMagnitude(tx - worldX, ty - worldY);
        setDirectionTo(GameCanvas.clamp(d / 14, 500, 1300), tx - worldX, ty - worldY);
        passReceiver = u;
        // A pass made (the report's pass success counts those that arrive against these).
        GameCanvas.incrementMatchStat(team.side, 10);
        kick(stepX, stepY, d > 40000 ? 160 : 0);
    }

    /** The free teammate best placed in direction dir, or null. */
    Unit bestReceiver(int dir) {
        Unit best = null;
        int bestD = 0x7fffffff;
        for (int i = 1; i < 11; i++) {
            Unit u = team.players[i];
            if (u == this || u.status != 0) {
                continue;
            }
            int dx = u.worldX - worldX, dy = u.worldY - worldY;
            int d = GameUtil.approxMagnitude(dx, dy);
            if (d < 6000 || d > 70000 || !Battle.isNearDirection(dir, angleOf(dx, dy))) {
                continue;
            }
            if (d < bestD) {
                bestD = d;
                best = u;
            }
        }
        return best;
    }

    /** Per-match-minute update: tiredness grows while on the pitch. */
    void updateMinute(int minute) {
        if (status == 0 && fatigue < 99 && minute % 3 == 0) {
            fatigue++;
        }
    }
}
