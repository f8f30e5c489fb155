final class Battle {
    /**
     * Returns the live unit (status 0) with the lowest priority among slots 0 to 9, or from slot 1
     * when includeFirst is false. Ties keep the earlier slot, and null means no live unit has a
     * priority below 334848.
     */
    public static Unit findBestUnit(int team, boolean includeFirst) {
        Unit best = null;
        int bestPriority = 334848;
        // In connection state 6 during phase 9, team 0 always yields slot 8 of army 0, whatever
        // its status.
        if (GameCanvas.connectState == 6 && team == 0 && GameState.tutorialStep == 9 && GameState.tutorialStep == 9) {
            return GameState.teams[0].players[8];
        }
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
     * Keeps two opposing units apart. unit2 stays as the anchor and unit is the one moved. Nothing
     * happens in connection states 2 and 6 or outside game mode 0.
     */
    public static void resolveOverlap() {
        if (GameCanvas.connectState == 2 || GameCanvas.connectState == 6) {
            return;
        }
        if (GameState.mode != 0) {
            return;
        }
        Unit unit = null;
        Unit unit2;
        if (Unit.overlapAnchor == null) {
            Unit unit3;
            if (Unit.selected[0] == null) {
                unit3 = findBestUnit(0, true);
            }
            else {
                unit3 = Unit.selected[0];
            }
            Unit unit4;
            if (Unit.selected[1] == null) {
                unit4 = findBestUnit(1, true);
            }
            else {
                unit4 = Unit.selected[1];
            }
            Unit unit5;
            if (Unit.pairing == null) {
                unit2 = unit3;
                unit5 = unit4;
            }
            else {
                unit2 = ((Unit.pairing.team.side == 0) ? unit4 : unit3);
                unit5 = ((Unit.pairing.team.side == 0) ? unit3 : unit4);
            }
            unit = unit5;
            // After this swap the pushed unit is the one with lower initiative. Equal initiative
            // keeps the order.
            if (unit2 != null && unit != null && unit2.initiative < unit.initiative) {
                final Unit unit6 = unit;
                unit = unit2;
                unit2 = unit6;
            }
        }
        else {
            unit2 = Unit.overlapAnchor;
            if (Unit.overlapAnchor.team.teamMode == 1) {
                // Group mode 1 pushes the first live kind-7 unit among the group's 11 slots.
                // Otherwise the active unit is pushed, and failing both, the best unit of the
                // other side.
                for (int i = 0; i < 11; ++i) {
                    final Unit unit7;
                    if ((unit7 = Unit.overlapAnchor.team.players[i]).status == 0 && unit7.kind == 7) {
                        unit = unit7;
                        break;
                    }
                }
            }
            else {
                unit = Unit.shooter;
            }
            if (unit == null) {
                unit = findBestUnit(1 - unit2.team.side, true);
            }
        }
        if (unit2 == null || unit == null) {
            return;
        }
        // Type 9 and subtypes 15, 17 and 31 on either side are never involved, and neither is a
        // pushed unit at zero health.
        if (unit2.type == 9 || unit2.subtype == 15 || unit2.subtype == 17 || unit2.subtype == 31 || unit.type == 9 || unit.subtype == 15 || unit.subtype == 17 || unit.subtype == 31 || unit.health == 0) {
            return;
        }
        // Pairs further apart than 2048 scaled units need no separation.
        if (GameUtil.scaledDistance(unit2.worldX - unit.worldX, unit2.worldY - unit.worldY) > 2048) {
            return;
        }
        boolean b = false;
        final int angleOf = Unit.angleOf(unit.worldX - unit2.worldX, unit.worldY - unit2.worldY);
        final int approxMagnitude = GameUtil.approxMagnitude(unit.lastStepX, unit.lastStepY);
        if (unit2.isInFront(unit.worldX, unit.worldY)) {
            final int angleOf2 = Unit.angleOf(unit2.worldX - unit.worldX, unit2.worldY - unit.worldY);
            // The move is made only when the pushed unit faces within one step of the anchor and
            // moved further than it last time. It then lands 1536 from the anchor, one direction
            // step aside. Directions wrap on eight values: (0 - 1) & 7 gives 7.
            if (isAdjacentDir(unit.facing, angleOf2) && approxMagnitude > GameUtil.approxMagnitude(unit2.lastStepX, unit2.lastStepY)) {
                int n;
                if (unit.isClockwiseToward(unit2.worldX, unit2.worldY, unit.facing)) {
                    n = (angleOf + 1 & 0x7);
                }
                else {
                    n = (angleOf - 1 & 0x7);
                }
                Unit.setDirection(1536, n);
                unit.worldX = unit2.worldX + Unit.stepX;
                unit.worldY = unit2.worldY + Unit.stepY;
                unit.dirty = true;
                unit.moved = true;
            }
        }
        else {
            // Sidestep 512 one direction off the anchor's facing. If the pushed unit sits straight
            // ahead, the anchor also steps 512 the other way, so both give ground.
            int facing2 = unit2.facing;
            int n;
            if (unit2.isClockwiseToward(unit.worldX, unit.worldY, unit2.facing)) {
                n = (unit2.facing + 1 & 0x7);
                if (angleOf == unit2.facing) {
                    facing2 = (unit2.facing - 1 & 0x7);
                }
            }
            else {
                n = (unit2.facing - 1 & 0x7);
                if (angleOf == unit2.facing) {
                    facing2 = (unit2.facing + 1 & 0x7);
                }
            }
            Unit.setDirection(512, n);
            unit.worldX += Unit.stepX;
            unit.worldY += Unit.stepY;
            b = true;
            if (angleOf == unit2.facing) {
                Unit.setDirection(512, facing2);
                unit2.worldX += Unit.stepX;
                unit2.worldY += Unit.stepY;
                unit2.dirty = true;
                unit2.moved = true;
            }
            int n2;
            // Repeats the same sidestep until the pair measure 1536 apart by approxMagnitude.
            while ((n2 = GameUtil.approxMagnitude(unit2.worldX - unit.worldX, unit2.worldY - unit.worldY)) < 1536) {
                Unit.setDirection(512, n);
                unit.worldX += Unit.stepX;
                unit.worldY += Unit.stepY;
            }
        }
        // A unit within 1536 of the segment the anchor just travelled (fromX, fromY to posX, posY)
        // is set 1536 beside the anchor's new spot.
        if (GameUtil.lineHitsCircle(unit.worldX, unit.worldY, unit2.fromX, unit2.fromY, unit2.worldX, unit2.worldY, 1536)) {
            int n3;
            if (unit2.isClockwiseToward(unit.worldX, unit.worldY, unit2.facing)) {
                n3 = (unit2.facing + 1 & 0x7);
            }
            else {
                n3 = (unit2.facing - 1 & 0x7);
            }
            Unit.setDirection(1536, n3);
            unit.worldX = unit2.worldX + Unit.stepX;
            unit.worldY = unit2.worldY + Unit.stepY;
            b = true;
        }
        // Last resort: push straight out along the separating line to exactly 1536.
        if (GameUtil.approxMagnitude(unit.worldX - unit2.worldX, unit.worldY - unit2.worldY) < 1536) {
            Unit.setDirectionTo(1536, unit.worldX - unit2.worldX, unit.worldY - unit2.worldY);
            unit.worldX = unit2.worldX + Unit.stepX;
            unit.worldY = unit2.worldY + Unit.stepY;
            b = true;
        }
        if (!b) {
            return;
        }
        // A frozen type-1 unit in stance 7 keeps its new position but is not marked moved or given
        // a cooldown.
        if (unit.frozen && unit.type == 1 && unit.stance == 7) {
            return;
        }
        unit.dirty = true;
        unit.moved = true;
        if (unit.facing != unit.baseFacing) {
            unit.targetFacing = unit.baseFacing;
        }
        unit.setCooldown(10);
    }
    
    public static void clearSelection() {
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
     * Counts the steps of speed n needed to get from (n2, n3) to within 256 + n/2 of (n4, n5). The
     * step and the stop radius are rescaled by the same ratio, so the step measures n*365>>8 by
     * scaledDistance; for n = 256 that is 365. A zero-length step leaves both unscaled.
     */
    static int stepsToward(final int n, int n2, int n3, final int n4, final int n5) {
        int n6 = 0;
        int n7 = 256 + (n >> 1);
        Unit.setDirectionTo(n, n4 - n2, n5 - n3);
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            final int n8;
            Unit.stepX = Unit.stepX * (n8 = n * 365 >> 8) / scaledDistance;
            Unit.stepY = Unit.stepY * n8 / scaledDistance;
            n7 = n7 * n8 / scaledDistance;
        }
        while (GameUtil.approxMagnitude(n4 - n2, n5 - n3) > n7) {
            n2 += Unit.stepX;
            n3 += Unit.stepY;
            ++n6;
        }
        return n6;
    }
    
    public static boolean isAdjacentDir(final int n, final int n2) {
        final int n3;
        // True when two of the eight directions differ by at most one step, counting wraparound,
        // so 0 and 7 are adjacent.
        if ((n3 = n2 - n) < 2 && n3 > -2 || n3 == 7 || n3 == -7) {
            return true;
        }
        return false;
    }
    
    public static boolean isNearDirection(final int n, final int n2) {
        final int n3;
        // True when the directions lie within two steps around the ring. For example, 1 and 7
        // differ by 6 and count, while 0 and 4 do not.
        if ((n3 = n2 - n) < 3 && n3 > -3 || n3 > 5 || n3 < -5) {
            return true;
        }
        return false;
    }
    
    /**
     * Leaves stepX, stepY along direction n2 with length n*365>>8 by scaledDistance, unless the
     * raw step is zero.
     */
    public static void setVelocity(final int n, final int n2) {
        Unit.setDirection(n, n2);
        final int n3 = n * 365 >> 8;
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * n3 / scaledDistance;
            Unit.stepY = Unit.stepY * n3 / scaledDistance;
        }
    }
    
    /**
     * Same rescaling toward (n2, n3). It also returns n4 scaled by the same ratio, or 0 when n4 is
     * 0 or the step has zero length.
     */
    public static int scaledStep(final int n, final int n2, final int n3, final int n4) {
        Unit.setDirectionTo(n, n2, n3);
        final int n5 = n * 365 >> 8;
        int scaledDistance;
        if ((scaledDistance = GameUtil.scaledDistance(Unit.stepX, Unit.stepY)) != 0) {
            Unit.stepX = Unit.stepX * n5 / scaledDistance;
            Unit.stepY = Unit.stepY * n5 / scaledDistance;
            if (n4 != 0) {
                return n4 * n5 / scaledDistance;
            }
        }
        return 0;
    }
    
    public static boolean isInRange(final int n) {
        if (n >= 2 && n <= 9) {
            return true;
        }
        return false;
    }
}
