/**
 * Picks the unit each side fields and keeps two units apart, alongside small helpers for octant
 * directions and step lengths. findBestUnit supplies a fallback whenever a side has no selected
 * unit. resolveOverlap combines it with the selection, pairing, overlap-anchor and shooter fields
 * on Unit to choose an anchor and a unit to push. It then repositions units by calling
 * setDirection or setDirectionTo and reading back the shared Unit.stepX and Unit.stepY. Directions
 * are eight octants kept in three bits, so neighbouring octants are taken with & 0x7.
 * clearSelection and clearSelectedUnits reset the selection fields that resolveOverlap reads.
 */
final class Battle {
    public static Unit findBestUnit(int team, boolean includeFirst) {
        Unit best = null;
        // Only units whose priority is below this start value can win. The lowest priority wins,
        // and a tie keeps the earlier index. If no status-0 unit qualifies, null is returned.
        int bestPriority = 334848;
        // In connection state 6 at tutorial step 9, team 0 always yields player 8 without
        // searching.
        if (GameCanvas.connectState == 6 && team == 0 && GameState.tutorialStep == 9 && GameState.tutorialStep == 9) {
            return GameState.teams[0].players[8];
        }
        // Index 0 is skipped unless includeFirst is set, and the scan stops after index 9.
        for (int i = (!includeFirst) ? 1 : 0; i < 10; i++) {
            Unit unit;
            if ((unit = GameState.teams[team].players[i]).status == 0 && unit.priority < bestPriority) {
                bestPriority = unit.priority;
                best = unit;
            }
        }
        return best;
    }
    
    /**
     * Keeps two opposing units apart. anchor stays and pushed is the one moved. Nothing happens in
     * connection states 2 and 6 or outside game mode 0.
     */
    public static void resolveOverlap() {
        if (GameCanvas.connectState == 2 || GameCanvas.connectState == 6) {
            return;
        }
        if (GameState.mode != 0) {
            return;
        }
        Unit pushed = null;
        Unit anchor;
        // With no fixed anchor, each side contributes its selected unit or, failing that, its best
        // unit.
        if (Unit.overlapAnchor == null) {
            Unit side0Unit;
            if (Unit.selected[0] == null) {
                side0Unit = findBestUnit(0, true);
            }
            else {
                side0Unit = Unit.selected[0];
            }
            Unit side1Unit;
            if (Unit.selected[1] == null) {
                side1Unit = findBestUnit(1, true);
            }
            else {
                side1Unit = Unit.selected[1];
            }
            Unit pushedPick;
            if (Unit.pairing == null) {
                anchor = side0Unit;
                pushedPick = side1Unit;
            }
            else {
                // A pairing whose team is on side 0 makes side 0 the pushed one. With no pairing,
                // side 0 anchors.
                anchor = ((Unit.pairing.team.side == 0) ? side1Unit : side0Unit);
                pushedPick = ((Unit.pairing.team.side == 0) ? side0Unit : side1Unit);
            }
            pushed = pushedPick;
            // The unit with the higher initiative ends up as anchor. Equal initiative keeps the
            // choice made above.
            if (anchor != null && pushed != null && anchor.initiative < pushed.initiative) {
                final Unit swapTemp = pushed;
                pushed = anchor;
                anchor = swapTemp;
            }
        }
        else {
            anchor = Unit.overlapAnchor;
            // In team mode 1, pushed is the first status-0 unit of kind 7 among the first 11
            // players of the anchor's own team. Otherwise pushed is the shooter.
            if (Unit.overlapAnchor.team.teamMode == 1) {
                for (int i = 0; i < 11; ++i) {
                    final Unit candidate;
                    if ((candidate = Unit.overlapAnchor.team.players[i]).status == 0 && candidate.kind == 7) {
                        pushed = candidate;
                        break;
                    }
                }
            }
            else {
                pushed = Unit.shooter;
            }
            // Falls back to the best unit of the other side, so anchor's side must be 0 or 1.
            if (pushed == null) {
                pushed = findBestUnit(1 - anchor.team.side, true);
            }
        }
        if (anchor == null || pushed == null) {
            return;
        }
        // Type 9 or subtype 15, 17 or 31 on either unit, or a pushed unit with zero health, ends
        // the method with nothing moved.
        if (anchor.type == 9 || anchor.subtype == 15 || anchor.subtype == 17 || anchor.subtype == 31 || pushed.type == 9 || pushed.subtype == 15 || pushed.subtype == 17 || pushed.subtype == 31 || pushed.health == 0) {
            return;
        }
        // Units further apart than 2048 by scaledDistance need no separation.
        if (GameUtil.scaledDistance(anchor.worldX - pushed.worldX, anchor.worldY - pushed.worldY) > 2048) {
            return;
        }
        boolean displaced = false;
        final int dirFromAnchor = Unit.angleOf(pushed.worldX - anchor.worldX, pushed.worldY - anchor.worldY);
        final int pushedStepLen = GameUtil.approxMagnitude(pushed.lastStepX, pushed.lastStepY);
        // When pushed is ahead of the anchor, it moves only if it faces the anchor within one
        // octant and its last step was longer than the anchor's.
        if (anchor.isInFront(pushed.worldX, pushed.worldY)) {
            final int dirToAnchor = Unit.angleOf(anchor.worldX - pushed.worldX, anchor.worldY - pushed.worldY);
            if (isAdjacentDir(pushed.facing, dirToAnchor) && pushedStepLen > GameUtil.approxMagnitude(anchor.lastStepX, anchor.lastStepY)) {
                int sideDir;
                // Pushed is placed 1536 from the anchor, one octant round from its current
                // bearing, on the side isClockwiseToward picks. For bearing 0 that gives octant 1
                // or 7.
                if (pushed.isClockwiseToward(anchor.worldX, anchor.worldY, pushed.facing)) {
                    sideDir = (dirFromAnchor + 1 & 0x7);
                }
                else {
                    sideDir = (dirFromAnchor - 1 & 0x7);
                }
                Unit.setDirection(1536, sideDir);
                pushed.worldX = anchor.worldX + Unit.stepX;
                pushed.worldY = anchor.worldY + Unit.stepY;
                // This branch marks pushed itself but leaves displaced false, so the cooldown
                // below runs only if a later check also moves pushed.
                pushed.dirty = true;
                pushed.moved = true;
            }
        }
        else {
            // Otherwise pushed slides one octant off the anchor's facing. If pushed lies straight
            // along that facing, the anchor also steps 512 toward the opposite octant, so the two
            // part from both ends.
            int anchorSideDir = anchor.facing;
            int sideDir;
            if (anchor.isClockwiseToward(pushed.worldX, pushed.worldY, anchor.facing)) {
                sideDir = (anchor.facing + 1 & 0x7);
                if (dirFromAnchor == anchor.facing) {
                    anchorSideDir = (anchor.facing - 1 & 0x7);
                }
            }
            else {
                sideDir = (anchor.facing - 1 & 0x7);
                if (dirFromAnchor == anchor.facing) {
                    anchorSideDir = (anchor.facing + 1 & 0x7);
                }
            }
            Unit.setDirection(512, sideDir);
            pushed.worldX += Unit.stepX;
            pushed.worldY += Unit.stepY;
            displaced = true;
            if (dirFromAnchor == anchor.facing) {
                Unit.setDirection(512, anchorSideDir);
                anchor.worldX += Unit.stepX;
                anchor.worldY += Unit.stepY;
                anchor.dirty = true;
                anchor.moved = true;
            }
            int separation;
            // Steps of 512 along sideDir repeat until the approxMagnitude separation reaches 1536.
            while ((separation = GameUtil.approxMagnitude(anchor.worldX - pushed.worldX, anchor.worldY - pushed.worldY)) < 1536) {
                Unit.setDirection(512, sideDir);
                pushed.worldX += Unit.stepX;
                pushed.worldY += Unit.stepY;
            }
        }
        // If lineHitsCircle reports a hit for the anchor's move from fromX, fromY to its position
        // with radius 1536, pushed is set 1536 from the anchor, one octant off its facing.
        if (GameUtil.lineHitsCircle(pushed.worldX, pushed.worldY, anchor.fromX, anchor.fromY, anchor.worldX, anchor.worldY, 1536)) {
            int besideDir;
            if (anchor.isClockwiseToward(pushed.worldX, pushed.worldY, anchor.facing)) {
                besideDir = (anchor.facing + 1 & 0x7);
            }
            else {
                besideDir = (anchor.facing - 1 & 0x7);
            }
            Unit.setDirection(1536, besideDir);
            pushed.worldX = anchor.worldX + Unit.stepX;
            pushed.worldY = anchor.worldY + Unit.stepY;
            displaced = true;
        }
        // Anything still closer than 1536 is pushed out to 1536 along the line from the anchor
        // through pushed.
        if (GameUtil.approxMagnitude(pushed.worldX - anchor.worldX, pushed.worldY - anchor.worldY) < 1536) {
            Unit.setDirectionTo(1536, pushed.worldX - anchor.worldX, pushed.worldY - anchor.worldY);
            pushed.worldX = anchor.worldX + Unit.stepX;
            pushed.worldY = anchor.worldY + Unit.stepY;
            displaced = true;
        }
        if (!displaced) {
            return;
        }
        // A frozen type 1 unit in stance 7 keeps its new position, but it is not marked, turned or
        // given a cooldown.
        if (pushed.frozen && pushed.type == 1 && pushed.stance == 7) {
            return;
        }
        pushed.dirty = true;
        pushed.moved = true;
        // The pushed unit is set to turn back toward baseFacing and then waits a cooldown of 10.
        if (pushed.facing != pushed.baseFacing) {
            pushed.targetFacing = pushed.baseFacing;
        }
        pushed.setCooldown(10);
    }
    
    public static void clearSelection() {
        // Releasing the shooter also drops its locked target and slot and its engaged and frozen
        // flags, so none carry into the next selection. Offset is reset even when there is no
        // shooter.
        if (Unit.shooter != null) {
            Unit.shooter.lockedTarget = -1;
            Unit.shooter.lockedSlot = -1;
            Unit.shooter.engaged = false;
            Unit.shooter.frozen = false;
            Unit.shooter.setSelected(false);
            Unit.shooter = null;
        }
        Unit.offset = 0;
    }
    
    public static void clearSelectedUnits() {
        // Each emptied slot makes resolveOverlap fall back to findBestUnit for that side.
        if (Unit.selected[0] != null) {
            Unit.selected[0].isSelected = false;
            Unit.selected[0].selectIndex = 0;
            Unit.selected[0] = null;
        }
        if (Unit.selected[1] != null) {
            Unit.selected[1].isSelected = false;
            Unit.selected[1].selectIndex = 0;
            Unit.selected[1] = null;
        }
    }
    
    /**
     * Counts the steps of speed needed to get from (x, y) to within 256 + speed/2 of (targetX,
     * targetY). The step and the stop radius are rescaled by the same ratio, so the step measures
     * speed*365>>8 by scaledDistance; for speed 256 that is 365. A zero-length step leaves both
     * unscaled.
     */
    static int stepsToward(final int speed, int x, int y, final int targetX, final int targetY) {
        int steps = 0;
        // For speed 256 the radius starts at 384 before rescaling.
        int stopRadius = 256 + (speed >> 1);
        Unit.setDirectionTo(speed, targetX - x, targetY - y);
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            final int stepLength;
            Unit.stepX = Unit.stepX * (stepLength = speed * 365 >> 8) / scaledDistance;
            Unit.stepY = Unit.stepY * stepLength / scaledDistance;
            stopRadius = stopRadius * stepLength / scaledDistance;
        }
        // Walks from (x, y) by the rescaled step and counts steps until the approxMagnitude to the
        // target is within stopRadius. A start already inside the radius returns 0.
        while (GameUtil.approxMagnitude(targetX - x, targetY - y) > stopRadius) {
            x += Unit.stepX;
            y += Unit.stepY;
            ++steps;
        }
        return steps;
    }
    
    public static boolean isAdjacentDir(final int dirA, final int dirB) {
        final int diff;
        // True when the octants differ by at most one, with 7 and -7 covering the wrap. So 0 and 7
        // are adjacent, while 0 and 2 are not.
        if ((diff = dirB - dirA) < 2 && diff > -2 || diff == 7 || diff == -7) {
            return true;
        }
        return false;
    }
    
    public static boolean isNearDirection(final int dirA, final int dirB) {
        final int diff;
        // Same test with a tolerance of two octants. A difference of 6 or 7 in either sign wraps
        // to 2 or 1, so 1 and 7 count as near.
        if ((diff = dirB - dirA) < 3 && diff > -3 || diff > 5 || diff < -5) {
            return true;
        }
        return false;
    }
    
    /**
     * Leaves stepX, stepY along direction dir with length speed*365>>8 by scaledDistance, unless the
     * raw step is zero.
     */
    public static void setVelocity(final int speed, final int dir) {
        Unit.setDirection(speed, dir);
        // For speed 256 stepLength is 365, and for speed 512 it is 730.
        final int stepLength = speed * 365 >> 8;
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * stepLength / scaledDistance;
            Unit.stepY = Unit.stepY * stepLength / scaledDistance;
        }
    }
    
    /**
     * Same rescaling toward (dx, dy). It also returns distance scaled by the same ratio, or 0 when
     * distance is 0 or the step has zero length.
     */
    public static int scaledStep(final int speed, final int dx, final int dy, final int distance) {
        Unit.setDirectionTo(speed, dx, dy);
        final int stepLength = speed * 365 >> 8;
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * stepLength / scaledDistance;
            Unit.stepY = Unit.stepY * stepLength / scaledDistance;
            // For example, with stepLength 365 and scaledDistance 400, a distance of 800 returns
            // 800*365/400 = 730.
            if (distance != 0) {
                return distance * stepLength / scaledDistance;
            }
        }
        return 0;
    }
    
    public static boolean isInRange(final int n) {
        // Both ends are inclusive: 2 and 9 pass, while 1 and 10 fail.
        if (n >= 2 && n <= 9) {
            return true;
        }
        return false;
    }
}
