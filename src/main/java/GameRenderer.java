/**
 * Renders the squad screen, the fixture list, the match world and the match overlays into
 * GameCanvas.canvasGraphics, and plays back recorded frames. The class keeps no fields of its own.
 * Scroll offsets, highlight rows, banner timers, animation counters and the replay ring buffer all
 * live in static fields of GameCanvas, GameState, Actor and Unit, so each call picks up what the
 * previous frame left there. drawWorldActors sorts the actors by screen y, draws them and advances
 * their animations. While recording is on, it also copies the frame's record into the 1290-short
 * ring buffer, which playReplayStep walks forward or backward from replayPosition to redraw each
 * stored record. drawMatchOverlays branches on GameState.mode, and it may call drawWorldActors
 * itself (mode 9) or switch screens (mode 16).
 */
final class GameRenderer {

    /**
     * Draws the unit list, 11 rows of 11 pixels from y 49 starting at entry lineupFirstRow. Then it
     * draws the detail panel for the row at dialogChoice; the stat contents for lineupDetailTab 0..2
     * appear only while needsRedraw.
     */
    public static void drawUnitRows() {
        // rowY steps by 11 for every row in the window, drawn or not, so row r always sits at 49 +
        // 11 * (r - lineupFirstRow). With lineupFirstRow 2, row 5 lands at y 82.
        int rowY = 49;
        // The panel backgrounds, flag and team name are repainted only on a full redraw. On other
        // frames the row loop below repaints only a scrolling row, over what is already on screen.
        if (GameCanvas.needsRedraw) {
            // The 166-pixel body panel is drawn first and the 20-pixel header panel over its top,
            // both at x 0, y 19 and 104 wide.
            Painter.drawPanel(0, 19, 104, 166, 0xffffff, true);
            Painter.drawPanel(0, 19, 104, 20, 0xffffff, true);
            if (GameCanvas.flagSheet != null) {
                // Outside competitionType 0 the flag index passes through slotTeams, as the match list
                // does.
                GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameCanvas.competitionType == 0 ? GameCanvas.chosenTeams[0] : GameCanvas.slotTeams[GameCanvas.chosenTeams[0]], 8, 24, 0, false, true);
            } else {
                // The fallback passes the fixed index 0 with true as the sixth argument, the same
                // form drawMatchOverlays uses when it passes a side index.
                GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, 0, 7, 24, 0, true, true);
            }
            // The team name sits at x 32, to the right of the flag drawn at x 7 or 8.
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[0], 32, 26, 1, 0, 1);
        }
        GameUtil.measureText("99%", 1);
        // Rows 0..10 index GameState.userTeam.players and teams[0].players directly, so those
        // arrays need 11 entries. lineupSlots and lineupLinks need lineupFirstRow + 11 entries.
        for (int row = GameCanvas.lineupFirstRow; row < GameCanvas.lineupFirstRow + 11; row++) {
            // The low four bits of lineupSlots pick the name in playerNames. A value of 16 or more
            // also paints rows 11 and up black.
            int playerIdx = GameCanvas.lineupSlots[row] % 16;

            // a selected row whose name is too wide scrolls its text
            boolean scrolling;
            // The 55-pixel limit equals the clip window set further down, 78 - 23 when
            // nameWindowLeftOffset is 0. Only names wider than that window scroll.
            if (scrolling = row == GameCanvas.dialogChoice && (!GameCanvas.hasSave2 || GameCanvas.paused) && GameUtil.measureText(GameCanvas.playerNames[0][playerIdx], 1) > 55) {
                scrolling = true;
            } else {
                scrolling = false;
            }
            // Rows that neither scroll nor show during needsRedraw draw nothing but still take their
            // 11 pixels. The clip is reset to the full 176x220 because the icon below leaves it at
            // 9x9.
            if (scrolling || GameCanvas.needsRedraw) {
                GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
                // A value of 0 means no highlight band, and it stays 0 outside currentScreen 51.
                int highlight = 0;
                // Rows 11 and up always get the 0x7585a4 band, widened by lineupBandExtraWidth.
                if (row > 10) {
                    GameCanvas.canvasGraphics.setColor(0x7585a4);
                    GameCanvas.canvasGraphics.fillRect(3, rowY + 1, 97 + GameCanvas.lineupBandExtraWidth, 11);
                    if (GameCanvas.lineupSlots[row] >= 16) {
                        GameCanvas.canvasGraphics.setColor(0);
                        GameCanvas.canvasGraphics.fillRect(3, rowY + 1, 97 + GameCanvas.lineupBandExtraWidth, 11);
                    }
                } else if (GameState.userTeam.players[row].marked == 1) {
                    GameCanvas.canvasGraphics.setColor(0x7585a4);
                    GameCanvas.canvasGraphics.fillRect(3, rowY + 1, 97 + GameCanvas.lineupBandExtraWidth, 11);
                }
                // In currentScreen 51 the row at markedRow gets 0x450b0b and the active selection
                // 0xeaaa34. markedRow wins when both point at one row.
                if (GameCanvas.currentScreen == 51) {
                    highlight = 0;
                    if (row == GameCanvas.markedRow) {
                        highlight = 0x450b0b;
                    } else if (row == GameCanvas.dialogChoice && (!GameCanvas.hasSave2 || GameCanvas.paused)) {
                        highlight = 0xeaaa34;
                    }
                    if (0xed8600 == highlight) {
                        GameCanvas.canvasGraphics.setColor(0xffff20);
                        GameCanvas.canvasGraphics.drawRect(3, rowY + 1, 97, 11);
                        GameCanvas.canvasGraphics.setColor(0xfad817);
                        GameCanvas.canvasGraphics.setColor(0xf6a802);
                        GameCanvas.canvasGraphics.setColor(highlight);
                        GameCanvas.canvasGraphics.fillRect(3, rowY + 2, 97 + GameCanvas.lineupBandExtraWidth, 10);
                    } else if (highlight != 0) {
                        GameCanvas.canvasGraphics.setColor(highlight);
                        GameCanvas.canvasGraphics.fillRect(3, rowY + GameCanvas.lineupHighlightOffsetY, 97 + GameCanvas.lineupBandExtraWidth, 11);
                    }
                }
                // labelId picks the localized position label (197 and up), and position picks the
                // positionColors entry for the colour bar.
                int labelId = 0;
                int position = 0;
                if (row >= 11) {
                    // `1 << bit - 1` parses as `1 << (bit - 1)`. Bits 1..3 therefore test masks 1,
                    // 2 and 4 and give labels 198..200. At bit 0 the shift count -1 is masked to
                    // 31, so the sign bit is tested. A lineupLinks below 11 instead takes that
                    // on-field unit's position. With none of the low three bits set, the label is
                    // 197.
                    for (int bit = 0; bit < 4; bit++) {
                        if (GameCanvas.lineupLinks[row] < 11) {
                            // This path sets only labelId. position stays 0, so the colour bar
                            // takes positionColors[0] whatever the linked unit's position.
                            labelId = 197 + GameState.teams[0].players[GameCanvas.lineupLinks[row]].position;
                            break;
                        }
                        // Entry 7 of the row's 12-entry block in playerStats holds the position
                        // bits tested here. Rows 11 and up index it by row, not by playerIdx.
                        if ((GameCanvas.playerStats[0 + row * 12 + 7] & 7) == 0 && bit == 0) {
                            labelId = 197;
                            position = bit;
                            break;
                        }
                        if ((GameCanvas.playerStats[0 + row * 12 + 7] & 1 << bit - 1) != 0) {
                            labelId = 197 + bit;
                            position = bit;
                            break;
                        }
                    }

                } else {
                    // Label and colour both follow the unit's position: position 2 gives label 199
                    // and positionColors[2].
                    labelId = 197 + GameState.teams[0].players[row].position;
                    position = GameState.teams[0].players[row].position;
                }
                // Text colour is 0 on any painted band (markedRow, active selection, rows 11 and up,
                // marked) and 1 otherwise.
                int textColor = 1;
                if (row == GameCanvas.markedRow || row == GameCanvas.dialogChoice && (!GameCanvas.hasSave2 || GameCanvas.paused) || row > 10 || GameState.userTeam.players[row].marked == 1) {
                    textColor = 0;
                }
                // positionBarOffsetY, lineupTextOffsetY, fitnessMeterOffsetY and cardIconOffsetY
                // shift parts of every row alike. None of them changes the 11-pixel stride.
                int barY = rowY + GameCanvas.positionBarOffsetY;
                int colorIdx = position;
                GameCanvas.canvasGraphics.setColor(GameCanvas.positionColors[colorIdx]);
                // The colour bar is 2 pixels wide and 7 tall at x 5, just left of the label at x
                // 8.
                GameCanvas.canvasGraphics.fillRect(5, barY, 2, 7);
                GameCanvas.drawLocalized(GameCanvas.canvasGraphics, labelId, 8, rowY + GameCanvas.lineupTextOffsetY, 1, 0, textColor);
                // These three fields are set only around the name draw, and clipTextToWindow is
                // cleared right after it, so the later text in this loop draws with it off.
                GameCanvas.textClipLeft = 23 + GameCanvas.nameWindowLeftOffset;
                GameCanvas.textClipRight = 78;
                GameCanvas.clipTextToWindow = true;
                // The name moves 3 pixels left per frame from nameScrollX. It restarts at textClipRight
                // (78) once its right end passes x 30. A 70-pixel name starting at 78 restarts
                // after 40 frames, at -42.
                if (scrolling) {
                    // drawTextLine returns the drawn width, which the restart test below needs.
                    int textWidth = GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.playerNames[0][playerIdx], GameCanvas.nameScrollX, rowY + GameCanvas.lineupTextOffsetY, 1, 0, textColor);
                    // nameScrollX is one shared field, and only one row scrolls at a time because
                    // scrolling needs row == dialogChoice.
                    GameCanvas.nameScrollX -= 3;
                    if (GameCanvas.nameScrollX + textWidth < 30) {
                        GameCanvas.nameScrollX = GameCanvas.textClipRight;
                    }
                } else {
                    // A name that does not scroll is drawn at the fixed x 23 - lineupNameOffsetX,
                    // and nameScrollX keeps its last value.
                    GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.playerNames[0][playerIdx], 23 - GameCanvas.lineupNameOffsetX, rowY + GameCanvas.lineupTextOffsetY, 1, 0, textColor);
                }
                GameCanvas.clipTextToWindow = false;
                int fitness;
                if (row < 11) {
                    // Fatigue is clamped to 0..99 and halved, so this starts between 50 and 99.
                    // Fatigue 40 gives 99 - 20 = 79.
                    fitness = 99 - (GameCanvas.clamp(GameState.userTeam.players[row].fatigue, 0, 99) >> 1);
                    // With lineupLinks below 11 the value is stored in lineupFitness for rows 11 and up
                    // to read back. Otherwise the row adds 99 - lineupFitness[row] before the cap at
                    // 99.
                    if (GameCanvas.lineupLinks[row] < 11) {
                        GameCanvas.lineupFitness[row] = fitness;
                    } else {
                        // Example: fitness 79 with lineupFitness[row] 90 becomes 79 + 9 = 88,
                        // still under the cap.
                        fitness += 99 - GameCanvas.lineupFitness[row];
                    }
                    if (fitness > 99) {
                        fitness = 99;
                    }
                    // A result under 10 is shown as 0, which gives an empty meter.
                    if (fitness < 10) {
                        fitness = 0;
                    }
                } else if (GameCanvas.lineupLinks[row] < 11) {
                    // A linked row reads the value its on-field row stored earlier in this loop or
                    // in an earlier call. It therefore depends on that row having been drawn.
                    fitness = GameCanvas.lineupFitness[GameCanvas.lineupLinks[row]];
                } else {
                    // Unlinked rows 11 and up show a full meter of 99.
                    fitness = 99;
                }
                int meterTop = rowY + GameCanvas.fitnessMeterOffsetY;
                int meterValue = fitness;
                int meterY = meterTop;
                GameCanvas.canvasGraphics.setColor(GameCanvas.fitnessColors[0]);
                // The 5x10 frame at x 93 is filled in fitnessColors[0], and the 3x8 meter sits
                // inside it, one pixel in.
                GameCanvas.canvasGraphics.fillRect(93, meterY, 5, 10);
                int steps[] = {
                    0, 2, 4, 6, 8
                };
                // bars = fitness / 20, at most 4 because fitness never exceeds 99 here. The colour
                // comes from fitnessColors[bars + 1], and the top 8 - 2 * bars pixels are covered in
                // fitnessColors[1]. Fitness 79 gives bars 3, colour fitnessColors[4] and 2 covered pixels.
                int bars = meterValue / 20;
                GameCanvas.canvasGraphics.setColor(GameCanvas.fitnessColors[bars + 1]);
                GameCanvas.canvasGraphics.fillRect(94, meterY + 1, 3, 8);
                GameCanvas.canvasGraphics.setColor(GameCanvas.fitnessColors[1]);
                // With bars 0 the whole 8-pixel column is covered in fitnessColors[1], so fitness
                // under 20 shows empty. With bars 4 the cover is 0 pixels tall and the full column
                // shows fitnessColors[5].
                GameCanvas.canvasGraphics.fillRect(94, meterY + 1, 3, 8 - steps[bars]);
                // rowY moves up one pixel only for the icon and is restored after it, so the
                // 11-pixel row stride is unchanged.
                rowY--;
                // The clip shows one 9x9 cell, and statusIcons is shifted up 9 pixels per index so
                // that cell n lands in it. A unit with cardState above 0 shows cell cardState + 3.
                // Otherwise card entry 4 picks the cell (shifted by cardIconOffsetY), and a negative
                // entry shows none. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                GameCanvas.canvasGraphics.setClip(81, rowY + 4 - 1, 9, 9);
                // Entry 4 of the name's block (playerIdx, not row) picks the icon cell.
                int iconIndex = GameCanvas.playerStats[0 + playerIdx * 12 + 4];
                if (row < 11 && GameCanvas.lineupSlots[row] < 11 && GameState.userTeam.players[row].cardState > 0) {
                    // Example: cardState 1 shows cell 4. The image top is at rowY + 3 - 36, so its
                    // pixels 36..44 fall in the clip that starts at rowY + 3.
                    GameCanvas.canvasGraphics.drawImage(GameCanvas.statusIcons, 81, rowY + 4 - 9 * (GameState.userTeam.players[row].cardState + 3) - 1, 20);
                } else if (iconIndex >= 0) {
                    // For iconIndex n the image top is rowY + 4 - 9n + cardIconOffsetY. That is
                    // one pixel lower than the cardState path places its cells, before
                    // cardIconOffsetY.
                    GameCanvas.canvasGraphics.drawImage(GameCanvas.statusIcons, 81, rowY + 4 - iconIndex * 9 + GameCanvas.cardIconOffsetY, 20);
                }
                rowY++;
            }
            rowY += 11;
        }
        if (GameCanvas.needsRedraw) {
            // The right panel mirrors the left one: a 166-pixel body and a 20-pixel header, 72
            // wide from x 104.
            Painter.drawPanel(104, 19, 72, 166, 0xffffff, true);
            Painter.drawPanel(104, 19, 72, 20, 0xffffff, true);
        }
        // Frame 0x3b of the interface sprite is drawn at 107,130 inside the 56x35 box that starts
        // at 113,135, so only the part inside the box shows. endClip(false) pairs with this
        // beginClip(false).
        Painter.beginClip(113, 135, 56, 35, false);
        Actor.interfaceActor.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 0x3b, 0, 107, 130, 0, 0);
        Painter.endClip(false);
        // The arrows and the tab title at 139,25 are redrawn on every call, not only on a full
        // redraw.
        GameHelper.drawArrows(140, 24, 20, 1, 1);
        // lineupDetailTab values 0, 1 and 2 pick title strings 150, 151 and 152. The same value
        // picks the panel content below.
        GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 150 + GameCanvas.lineupDetailTab, 139, 25, 1, 1, 1);
        // selected keeps the card index for the random seed and for tab 2. Example: a lineupSlots
        // value of 35 gives card 3 and cardBase 36.
        int selected;
        // Cards take 12 entries each in playerStats. The low five bits of the selected row's
        // lineupSlots pick the card.
        int cardBase = (selected = 0x1f & GameCanvas.lineupSlots[GameCanvas.dialogChoice]) * 12;
        // stat values are jittered by a 48-bit linear congruential generator
        long seed;
        // Same scrambling and step as java.util.Random: multiplier 0x5DEECE66D, increment 11,
        // 48-bit mask, top 32 bits taken. The seed depends only on chosenTeams[0] and the card, so
        // a card shows the same numbers every frame.
        long rnd = ((seed = GameCanvas.chosenTeams[0] + selected) ^ 0x5deece66dL) & 0xffffffffffffL;
        // The panel content draws only on a full redraw, so a change of lineupDetailTab needs
        // needsRedraw set before it shows.
        if (GameCanvas.needsRedraw) {
            if (GameCanvas.lineupDetailTab == 0) {
                boolean fullList = true;
                // Row 0 always lists 8 stats. Other rows list 6 once any of the low three bits of
                // entry 7 in row dialogChoice's block is set; this test indexes playerStats by the
                // row, not by selected.
                if (GameCanvas.dialogChoice != 0 && (GameCanvas.playerStats[0 + GameCanvas.dialogChoice * 12 + 7] & 7) != 0) {
                    fullList = false;
                }
                for (int stat = 0; stat < ((fullList) ? 8 : 6); stat++) {
                    // Stats 0..5 use labels 144..149 and stats 6 and 7 use labels 142 and 143,
                    // each at 10-pixel steps from y 47.
                    if (stat > 5) {
                        GameCanvas.drawLocalized(GameCanvas.canvasGraphics, stat + 142 - 6, 108, 47 + stat * 10, 1, 0, 1);
                    } else {
                        GameCanvas.drawLocalized(GameCanvas.canvasGraphics, stat + 144, 108, 47 + stat * 10, 1, 0, 1);
                    }
                    // offset maps each stat to an entry in the card's block. Stats 0..7 read
                    // entries 2, 3, 0, 1, 10, 11, 9 and 3, so stats 1 and 7 show the same base
                    // entry with different noise.
                    int offset = 0;
                    if (stat == 0) {
                        offset += 2;
                    } else if (stat == 1) {
                        offset += 3;
                    } else if (stat != 2) {
                        if (stat == 3) {
                            offset++;
                        } else if (stat == 4) {
                            offset += 10;
                        } else if (stat == 5) {
                            offset += 11;
                        } else if (stat == 6) {
                            offset += 9;
                        } else if (stat == 7) {
                            offset += 3;
                        }
                    }
                    // The generator steps once per drawn stat, so stat k uses step k + 1 from the
                    // fixed seed and gets the same noise on every redraw.
                    long next = rnd * 0x5deece66dL + 11L & 0xffffffffffffL;
                    rnd = next;
                    int noise;
                    // The top 32 of the 48 bits become the int, and a negative int is negated
                    // before the remainder below.
                    if ((noise = (int) (next >>> 16)) < 0) {
                        noise = -noise;
                    }
                    int valueColor = 0;
                    int value;
                    // value is (9 - entry) * 10 plus a jitter of noise % 10. Entry 2 with jitter 7
                    // gives 77 and colour 2, and entry 3 with jitter 4 gives 64 and colour 1. The
                    // 80 band and the 70 band both pick colour 2.
                    if ((value = (9 - GameCanvas.playerStats[cardBase + offset]) * 10 + noise % 10) >= 80) {
                        valueColor = 2;
                    } else if (value >= 70) {
                        valueColor = 2;
                    } else {
                        valueColor = 1;
                    }
                    GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "" + value, 170, 47 + stat * 10, 1, 2, valueColor);

                }

            } else if (GameCanvas.lineupDetailTab == 1) {
                // line advances only on set bits, so the labels stack without gaps. An entry 6 of
                // 5 sets bits 0 and 2 and draws labels 202 and 204 at y 47 and 57.
                int line = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if ((GameCanvas.playerStats[cardBase + 6] & 1 << bit) != 0) {
                        GameCanvas.drawLocalized(GameCanvas.canvasGraphics, bit + 202, 108, 47 + line++ * 10, 1, 0, 0);
                    }
                }

            } else if (GameCanvas.lineupDetailTab == 2) {
                // The heading 412 and the position list s share the line at y 41, with the list
                // drawn at x 170.
                GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 412, 108, 41, 1, 0, 0);
                String s = "";
                // Unlike the row labels, this loop goes on past a match, so every set bit adds its
                // label. Bits 1..3 add labels 198..200 in that order.
                for (int bit = 0; bit < 4; bit++) {
                    if ((GameCanvas.playerStats[0 + selected * 12 + 7] & 7) == 0 && bit == 0) {
                        s = s + ' ' + ResourceReader.loadString(0xc5);
                        continue;
                    }
                    if ((GameCanvas.playerStats[0 + selected * 12 + 7] & 1 << bit - 1) == 0) {
                        continue;
                    }
                    if (s != ResourceReader.loadString(412)) {
                        s = s + ' ';
                    }
                    s = s + ResourceReader.loadString(bit + 197);
                }

                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, s, 170, 41, 1, 2, 0);
                int ownBase = 0 + selected * 12;
                // The last argument is true only for rows 0 and 11.
                GameHelper.drawRadarFrame(GameCanvas.statCompareMask, 140, 84, 27, GameCanvas.dialogChoice == 0 || GameCanvas.dialogChoice == 11);
                // The selected card's chart is drawn first, in 0x303ff, from its block starting at
                // ownBase.
                GameHelper.drawRadarChart(140, 84, 5, GameCanvas.playerStats, ownBase, 1, 0x303ff);

                // The selected card is outlined in 0x303ff. When markedRow is set, its card is drawn
                // in the same colour and the selected card is drawn again on top in 0xe10024,
                // unless both are the same row.
                if (GameCanvas.markedRow != -1) {
                    // The marked row's card is found by the same low-five-bit rule as selected.
                    int otherBase = 0 + (0x1f & GameCanvas.lineupSlots[GameCanvas.markedRow]) * 12;
                    boolean sameCard;
                    if (sameCard = GameCanvas.dialogChoice == GameCanvas.markedRow) {
                        sameCard = true;
                    } else {
                        sameCard = false;
                    }
                    GameHelper.drawRadarChart(140, 84, 5, GameCanvas.playerStats, otherBase, 1, 0x303ff);
                    if (!sameCard) {
                        GameHelper.drawRadarChart(140, 84, 5, GameCanvas.playerStats, ownBase, 1, 0xe10024);
                    }
                }
            }
        }

        // The arrow pair is drawn on every call, outside the needsRedraw checks.
        GameHelper.drawArrowPair(49, 110, 62, 0);
    }

    /**
     * Draws the scrolling match list. roundFixtures holds four entries per match: two team entries
     * mapped through slotTeams, then two scores. A first entry of -1 ends the list.
     */
    public static void drawFixtureList() {
        // 0xb0 is 176, so this sets the clip to the full 176x220 screen before the panel is drawn.
        GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
        Painter.drawPanel(5, 33, 164, 122, 0xffffff, true);
        String s;
        // Only competitionType 1 chooses between the group heading and a round heading; every
        // other type uses string 32.
        if (GameCanvas.competitionType == 1) {
            int base = 3;
            if (GameCanvas.currentScreen == 115) {
                if (GameCanvas.competitionId != 2 || !GameCanvas.secondLeg) {
                    base = 4;
                }
            }
            if (!GameCanvas.inKnockout) {
                // Outside knockout the group-stage heading 0xb7 is used, whatever the round.
                s = ResourceReader.loadString(0xb7);
            } else {
                // Header string 0xb8 + competitionRound - base. base is 4 in currentScreen 115 unless
                // competitionId is 2 with secondLeg, and 3 otherwise. competitionRound 5 with base 3 gives
                // 0xba.
                s = ResourceReader.loadString(0xb8 + GameCanvas.competitionRound - base);
            }
        } else {
            s = ResourceReader.loadString(32);
        }
        GameHelper.drawLabel(43, 88, 44, s, 0, true, false);
        // Counts matches, at most competitionSize / 2.
        for (GameCanvas.fixtureCount = 0; GameCanvas.fixtureCount < GameCanvas.competitionSize >> 1 && GameCanvas.roundFixtures[GameCanvas.fixtureCount << 2] != -1; GameCanvas.fixtureCount++) {

        }
        // listRowY is the running y. It starts at autoScrollY, which moves up one pixel per call.
        GameCanvas.listRowY = GameCanvas.autoScrollY;
        // listRowY only grows through this loop, so every match, drawn or not, takes its place,
        // and the window test decides what shows.
        for (int match = 0; match < GameCanvas.fixtureCount; match++) {
            if (match % 2 == 0) {
                // In group view each even match index opens a group of two: 24 pixels before the
                // heading, 4 after it, then 15 per match, 58 pixels per group.
                if (!GameCanvas.inKnockout && GameCanvas.competitionType == 1) {
                    if ((GameCanvas.listRowY += 24) > 55 + GameCanvas.baselineOffsets[1] && GameCanvas.listRowY < 134 - GameCanvas.baselineOffsets[1]) {
                        // 65 + (match >> 1) is an ASCII capital, so matches 0 and 1 fall under 'A'
                        // and matches 2 and 3 under 'B'.
                        GameCanvas.drawTextLine(GameCanvas.canvasGraphics, ResourceReader.loadString(0xb6) + " " + (char) (65 + (match >> 1)), 25, GameCanvas.listRowY + 3, 1, 0, 0);
                    }
                    GameCanvas.listRowY += 4;
                }
            }
            // A match is drawn only when its row y is 68..133. Example: outside group view,
            // autoScrollY 40 puts match 0 at 55, which is skipped, and match 1 at 70, which is
            // drawn.
            if ((GameCanvas.listRowY += 15) <= 67 || GameCanvas.listRowY >= 134) {
                continue;
            }
            // swap 1 puts entry 1 of the match on the left and entry 0 on the right, and reverses
            // the score order to match. Only competitionId 2 sets it.
            int swap = 0;
            if (GameCanvas.competitionId == 2) {
                if (GameCanvas.currentScreen == 115) {
                    if (GameCanvas.secondLeg && GameCanvas.competitionRound >= 3 || GameCanvas.competitionRound == 1 && !GameCanvas.secondLeg || GameCanvas.competitionRound == 2 || GameCanvas.competitionRound == 7) {
                        swap = 0;
                    } else {
                        swap = 1;
                    }
                } else {
                    // Outside currentScreen 115, swap is 1 only on the second leg before round 6.
                    swap = GameCanvas.secondLeg && GameCanvas.competitionRound < 6 ? 1 : 0;
                }
            }
            // The team equal to chosenTeams[0] blinks, its flag hidden 5 of every 10 frames. Its
            // name always shows.
            if (GameCanvas.roundFixtures[(match << 2) + swap] != GameCanvas.chosenTeams[0] || GameCanvas.frameIndex % 10 < 5) {
                // The flag goes through slotTeams, while the blink test compares the raw entry
                // with chosenTeams[0].
                GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameCanvas.slotTeams[GameCanvas.roundFixtures[(match << 2) + swap]], 25, GameCanvas.listRowY, 0, false, true);
            }
            // The left team code sits at x 44, beside its flag at x 25.
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.teamCodes[GameCanvas.slotTeams[GameCanvas.roundFixtures[(match << 2) + swap]]], 44, GameCanvas.listRowY + 3, 1, 0, 0);
            if (GameCanvas.roundFixtures[(match << 2) + (1 - swap)] != GameCanvas.chosenTeams[0] || GameCanvas.frameIndex % 10 < 5) {
                GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameCanvas.slotTeams[GameCanvas.roundFixtures[(match << 2) + (1 - swap)]], 0x8a, GameCanvas.listRowY, 0, false, true);
            }
            // The right flag is at 0x8a (138) and its code at x 132.
            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.teamCodes[GameCanvas.slotTeams[GameCanvas.roundFixtures[(match << 2) + (1 - swap)]]], 132, GameCanvas.listRowY + 3, 1, 2, 0);
            if (GameCanvas.currentScreen == 115) {
                // The score reads entries 2 + swap and 3 - swap. With swap 1 it shows entry 3 then
                // entry 2, in the same order as the teams, with string 408 between them.
                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, "" + GameCanvas.roundFixtures[(match << 2) + 2 + swap] + ResourceReader.loadString(408) + GameCanvas.roundFixtures[(match << 2) + 3 - swap], 89, GameCanvas.listRowY + 3, 1, 1, 0);
            } else {
                // Without scores, string 409 fills the middle column.
                GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 409, 88, GameCanvas.listRowY + 3, 1, 1, 0);
            }
        }

        // The pre-decrement moves the list up one pixel. Once its estimated bottom is above y 31,
        // it restarts at 125; the estimate is 27 pixels per match in group view and 18 otherwise.
        // Four matches outside group view restart when autoScrollY falls below -41.
        if (--GameCanvas.autoScrollY + GameCanvas.fixtureCount * ((!GameCanvas.inKnockout && GameCanvas.competitionType == 1) ? 3 : 2) * 18 / 2 < 31) {
            GameCanvas.autoScrollY = 125;
        }
    }

    /**
     * Draws the world actors back to front, then the sweep marker and the effect actor, and
     * advances animations. While ResourceReader.isReplayRecordingOff() is false, it also appends the frame
     * to the replay ring buffer. Actor.sortCount is reused as the number of entries in
     * Actor.sortList.
     */
    public static void drawWorldActors() {
        // The record started here is finished at the end of this method, where replayRecordLength
        // is bumped once for the trailing length slot before the copy into the ring buffer.
        ResourceReader.startReplayRecord();
        // sortCount restarts at 0 on every call, so sortList holds only this frame's actors.
        Actor.sortCount = 0;
        // savedX and savedY keep the computed screen position of the last kind 2 actor for
        // drawnBall after the loop.
        int savedX = 0;
        int savedY = 0;
        for (int idx = 0; idx < Actor.actorCount; idx++) {
            Actor actor;
            // The excluded actor and renderMode 3 actors are skipped before updateScreenPos, so
            // their screen position is not refreshed this frame.
            if ((actor = Actor.actors[idx]) != Actor.excludedActor && actor.renderMode != 3) {
                actor.updateScreenPos(GameCanvas.cameraX, GameCanvas.cameraY);
                // A kind 2 actor is processed even when it is not visible.
                if (actor.visible || actor.kind == 2) {
                    if (actor.renderMode == 2) {
                        // renderMode 2 actors draw at once, before any sorted actor, so all sorted
                        // actors cover them. They never enter sortList.
                        actor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    } else {
                        // A kind 2 actor is drawn at Actor.overrideX/overrideY, one pixel higher
                        // while Unit.ballAirborne. Its computed position is kept in savedX/savedY.
                        if (actor.kind == 2) {
                            savedX = actor.screenX;
                            savedY = actor.screenY;
                            actor.screenX = Actor.overrideX;
                            actor.screenY = Actor.overrideY;
                            if (Unit.ballAirborne) {
                                actor.screenY--;
                            }
                        }
                        // While connectState is 2, side 1 contributes only its unit at index 0.
                        // Kind 0 actors are cast to Unit here, so in this state every kind 0 actor
                        // must be a Unit.
                        if (GameCanvas.connectState == 2 && actor.kind == 0) {
                            Unit unit = (Unit) actor;
                            if (actor == Actor.excludedActor || unit.team.side == 1 && unit.index != 0) {
                                continue;
                            }
                        }
                        // insertion sort by screen y
                        int slot;
                        // slot is the first entry whose screenY is not below the new actor's, so a
                        // tie goes in front of the equal entries. With ys 10, 20, 20, 30, a new 20
                        // gets slot 1.
                        for (slot = 0; slot < Actor.sortCount && Actor.sortList[slot].screenY < actor.screenY; slot++) {

                        }
                        // Entries from slot on move up one place, so sortList must have room for
                        // sortCount + 1 entries.
                        for (int shift = Actor.sortCount; shift > slot; shift--) {
                            Actor.sortList[shift] = Actor.sortList[shift - 1];
                        }

                        Actor.sortList[slot] = actor;
                        Actor.sortCount++;
                    }
                }
            }
        }
        // savedX and savedY come from the last kind 2 actor met in the loop. If none was visible,
        // drawnBall gets 0,0.
        Actor.drawnBall.screenX = savedX;
        Actor.drawnBall.screenY = savedY;
        // 135168 is 0x21000, the same x the sweep marker uses below. Past it on either side, the
        // order of the kind 2 and kind 3 entries follows Actor.isBallInAir() instead of y.
        if (Actor.drawnBall.worldX > Unit.GOAL_X || Actor.drawnBall.worldX < -Unit.GOAL_X) {
            // -1 marks a kind that was not found. When several actors share a kind, the last one
            // in sort order wins.
            int shadowSlot = -1;
            int ballSlot = -1;
            for (int idx = 0; idx < Actor.sortCount; idx++) {
                Actor sorted;
                if ((sorted = Actor.sortList[idx]).kind == 3) {
                    shadowSlot = idx;
                } else if (sorted.kind == 2) {
                    ballSlot = idx;
                }
            }

            // The reorder runs only when both kinds are in the list.
            if (shadowSlot != -1 && ballSlot != -1) {
                // Entries shadowSlot..ballSlot-1 move up one place, overwriting ballSlot.
                // drawnBall then takes shadowSlot, so it draws just before the kind 3 actor.
                if (shadowSlot < ballSlot) {
                    if (!Actor.isBallInAir()) {
                        // Example: shadowSlot 2 and ballSlot 5 move entries 2..4 to 3..5 and put
                        // drawnBall at 2.
                        for (int shift = ballSlot; shift > shadowSlot; shift--) {
                            Actor.sortList[shift] = Actor.sortList[shift - 1];
                        }

                        Actor.sortList[shadowSlot] = Actor.drawnBall;
                    }
                } else if (Actor.isBallInAir()) {
                    // Entries ballSlot+1..shadowSlot move down one place, and drawnBall takes
                    // shadowSlot, so it draws just after the kind 3 actor.
                    for (int shift = ballSlot; shift < shadowSlot; shift++) {
                        // Example: ballSlot 1 and shadowSlot 4 move entries 2..4 to 1..3 and put
                        // drawnBall at 4.
                        Actor.sortList[shift] = Actor.sortList[shift + 1];
                    }

                    Actor.sortList[shadowSlot] = Actor.drawnBall;
                }
            }
        }
        // The sweep marker is drawn after sorting but before every sorted actor, so the sorted
        // actors cover it.
        if (GameCanvas.shotBarVisible) {
            // The first frozen frame latches barPosition into frozenBarPosition so the marker holds still
            // while the sweep is frozen. sweepLatched stops later frames from latching again.
            if (Unit.sweepFrozen && !Unit.sweepLatched) {
                Unit.sweepLatched = true;
                GameCanvas.frozenBarPosition = GameCanvas.barPosition;
            }
            // The marker's x is +GOAL_X when userTeam.rightSide is set and -GOAL_X otherwise.
            int markerWorldX = (GameState.userTeam.rightSide) ? Unit.GOAL_X : -Unit.GOAL_X;
            int markerWorldY;
            if (Unit.sweepFrozen) {
                // The bar offset from barLeft, over a 66-pixel bar, maps linearly onto
                // rangeStart..rangeEnd. Example: rangeStart -1000, rangeEnd 1000 and offset 33
                // give 0, and the division truncates toward zero.
                markerWorldY = Unit.rangeStart + (Unit.rangeEnd - Unit.rangeStart) * (GameCanvas.frozenBarPosition - GameCanvas.barLeft) / 66;
            } else {
                markerWorldY = Unit.rangeStart + (Unit.rangeEnd - Unit.rangeStart) * (GameCanvas.barPosition - GameCanvas.barLeft) / 66;
            }
            // Animation 33 or 34 is chosen by the same rightSide flag that picks the marker's x.
            Actor.markerActor.setAnimation((GameState.userTeam.rightSide) ? 33 : 34, true);
            // project writes projectedX and projectedY, which have to be copied into the marker
            // before it draws.
            GameCanvas.project(markerWorldX, markerWorldY, 0);
            Actor.markerActor.screenX = GameCanvas.projectedX;
            Actor.markerActor.screenY = GameCanvas.projectedY;
            Actor.markerActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        for (int idx = 0; idx < Actor.sortCount; idx++) {
            if (Actor.sortList[idx].kind == 2) {
                // && binds tighter than ||, so effectActorPlaying alone is enough. Otherwise
                // tracking, a known last toucher and controller 0 are all required.
                if (Actor.trackingEnabled && Unit.lastToucher != null && Unit.lastToucher.team.controller == 0 || GameCanvas.effectActorPlaying) {
                    // redrawing is set only around the setAnimation and updateScreenPos calls and
                    // is cleared before the draw below.
                    Actor.redrawing = true;
                    Actor ball = Actor.sortList[idx];
                    int worldX = ball.worldX;
                    int worldY = ball.worldY;
                    int worldZ = ball.worldZ;
                    int animIndex = ball.anim;
                    int animFrame = ball.frame;
                    ball.worldX = worldX;
                    ball.worldY = worldY;
                    ball.worldZ = worldZ;
                    // anim and frame are put back right after setAnimation(0, true), so the ball
                    // keeps its current animation and frame, and its screen position is then
                    // recomputed from the camera.
                    ball.setAnimation(0, true);
                    ball.anim = animIndex;
                    ball.frame = animFrame;
                    ball.updateScreenPos(GameCanvas.cameraX, GameCanvas.cameraY);
                    Actor.redrawing = false;
                }
            }
            // Sorted actors draw in list order, so a later entry covers an earlier one.
            Actor.sortList[idx].draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }

        if (GameCanvas.effectActorPlaying) {
            // The effect actor draws after all sorted actors, on top of them, and advances once
            // per call while it plays.
            Actor.effectActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Actor.effectActor.advance();

            // Clearing effectActorPlaying also ends the per-frame handling of kind 2 actors in the loop
            // above.
            if (Actor.effectActor.finished) {
                GameCanvas.effectActorPlaying = false;
            }
        }
        // Animations advance only while drawingWorld is set. Otherwise this call draws without
        // moving any actor on.
        if (GameCanvas.drawingWorld) {
            for (int idx = 0; idx < Actor.actorCount; idx++) {
                Actor actor;
                if ((actor = Actor.actors[idx]).kind == 2) {
                    // the ball animates faster the quicker it moves
                    int speed;
                    // Speed is capped at 1024, and delay = 10 - speed / 64. Below 192 the delay is
                    // 8 or more and the actor never advances. At 192 it is 7 and the actor
                    // advances every 8th call; at 1024 it is -6 and it advances every call.
                    // ballAnimCounter is one counter shared by all kind 2 actors. It keeps growing
                    // while they stall, so the first fast frame advances at once.
                    if ((speed = Math.abs(actor.velX) + Math.abs(actor.velY) + Math.abs(actor.velZ)) > 1024) {
                        speed = 1024;
                    }
                    int delay = 10 - (speed >> 6);
                    // The counter is compared before its increment, and delay < 8 keeps slow
                    // actors still however high the counter grows.
                    if (GameCanvas.ballAnimCounter++ >= delay && delay < 8) {
                        GameCanvas.ballAnimCounter = 0;
                        actor.advance();
                    }
                } else if (actor.renderMode != 3) {
                    // Every other actor advances once per call, except renderMode 3 ones.
                    actor.advance();
                }
            }
        }
        if (!ResourceReader.isReplayRecordingOff()) {
            // store this frame in the 1290-entry replay ring buffer, dropping the oldest frames
            int free;
            // Free run between the write position replayEnd and the oldest record at replayStart. When
            // replayHasRecords is false the buffer is empty and X equals Y, which gives the full
            // 1290. With X=100 and Y=900 the free run wraps: 1290 - 900 + 100 = 490. With X=900
            // and Y=100 it is 800.
            if (GameCanvas.replayStart < GameCanvas.replayEnd || !GameCanvas.replayHasRecords) {
                free = 1290 - GameCanvas.replayEnd + GameCanvas.replayStart;
            } else {
                free = GameCanvas.replayStart - GameCanvas.replayEnd;
            }

            // The increment reserves the trailing slot that gets the length copy below.
            GameCanvas.replayRecordLength++;
            // Oldest records are dropped until the free run is strictly larger than the new
            // record, so replayEnd never lands on replayStart after a write. A record of 1290 shorts or
            // more cannot fit.
            while (free <= GameCanvas.replayRecordLength) {
                // Slot 0 of the oldest record holds its length. Adding it to free drops that
                // record, and moving replayStart by it reaches the next record, wrapping past
                // 1290.
                free += GameCanvas.replayBuffer[GameCanvas.replayStart];
                if ((GameCanvas.replayStart += GameCanvas.replayBuffer[GameCanvas.replayStart]) >= 1290) {
                    GameCanvas.replayStart -= 1290;
                }
            }
            // The length goes in both the first and the last slot: playReplayStep reads the first
            // when going forward and the last when going backward.
            GameCanvas.replayRecord[0] = (short) GameCanvas.replayRecordLength;
            GameCanvas.replayRecord[GameCanvas.replayRecordLength - 1] = (short) GameCanvas.replayRecordLength;
            // The strict `<` sends a record that ends exactly at 1290 down the split path, with an
            // empty second copy, and replayEnd wraps to 0. Example: replayEnd 1200 and length 100 put
            // 90 shorts at 1200..1289 and 10 at 0..9, and replayEnd becomes 10.
            if (GameCanvas.replayEnd + GameCanvas.replayRecordLength < 1290) {
                System.arraycopy(GameCanvas.replayRecord, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, GameCanvas.replayRecordLength);
                GameCanvas.replayEnd += GameCanvas.replayRecordLength;
            } else {
                int firstPart = 1290 - GameCanvas.replayEnd;
                System.arraycopy(GameCanvas.replayRecord, 0, GameCanvas.replayBuffer, GameCanvas.replayEnd, firstPart);
                System.arraycopy(GameCanvas.replayRecord, firstPart, GameCanvas.replayBuffer, 0, GameCanvas.replayRecordLength - firstPart);
                GameCanvas.replayEnd = GameCanvas.replayRecordLength - firstPart;
            }
            // Once set, the free-space test above uses the start/end order instead of treating the
            // buffer as empty.
            GameCanvas.replayHasRecords = true;
        }
    }

    /**
     * Draws the overlays for GameState.mode on top of the world. connectState 6 (unless
     * screenState is 5) and connectState 2 only flush and draw the capture meter. Case 16 returns
     * before the shared tail.
     */
    public static void drawMatchOverlays() {
        // updateScorerText runs first on every path, and a second time in the connectState 6
        // branch.
        GameHelper.updateScorerText();

        // The black 11-pixel strip at the bottom of the screen carries prompt 96 when highScore is
        // 2 or more, and 95 otherwise.
        if (GameCanvas.connectState == 6 && GameCanvas.screenState != 5) {
            GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
            GameCanvas.canvasGraphics.setColor(0);
            GameCanvas.canvasGraphics.fillRect(0, 209, 0xb0, 11);
            GameHelper.updateScorerText();
            GameCanvas.drawLocalized(GameCanvas.canvasGraphics, GameCanvas.highScore >= 2 ? 96 : 95, 168, 209 + GameCanvas.skipKeyTextOffsetY, 1, 2, 0);
            GameCanvas.resetClip();
            GameHelper.drawPowerMeter();

            return;
        }
        // connectState 2 skips the text strip and goes straight to the power meter.
        if (GameCanvas.connectState == 2) {
            GameCanvas.resetClip();
            GameHelper.drawPowerMeter();

            return;
        }
        // showMatchHud starts false on each call. Cases that set it get the marker, clock and
        // score bar in the shared tail.
        GameCanvas.showMatchHud = false;
        switch (GameState.mode) {
            case 11: // '\v'
            case 12: // '\f'
            case 13: // '\r'
            case 19: // '\023'
            case 20: // '\024'
                // Modes 11 and 13 lay tiles under the overlay, draw the soft keys and leave a clip
                // from y 24 to 196 for what follows.
                if (GameState.mode == 11 || GameState.mode == 13) {
                    if (GameState.mode == 11) {
                        GameRenderer2.streamTiles();
                        GameRenderer2.drawTiles(400 - GameCanvas.cameraX, 96 - GameCanvas.cameraY, false);
                    } else {
                        // Before tick 330 + introDelay, mode 13 draws tile levels 1 and 3 at two
                        // places. userAtHome decides which level goes at 685,350 and which at
                        // 861,291.
                        if (GameState.tick < 330 + GameCanvas.introDelay) {

                            if (GameCanvas.userAtHome) {
                                GameRenderer2.loadTileLevel(1, 1);
                            } else {
                                GameRenderer2.loadTileLevel(3, 1);
                            }
                            GameRenderer2.drawTiles(685 - GameCanvas.cameraX, 350 - GameCanvas.cameraY, true);
                            if (GameCanvas.userAtHome) {
                                GameRenderer2.loadTileLevel(3, 1);
                            } else {
                                GameRenderer2.loadTileLevel(1, 1);
                            }
                            GameRenderer2.drawTiles(861 - GameCanvas.cameraX, 291 - GameCanvas.cameraY, true);
                        }
                    }
                    GameUtil.drawSoftKeys(196, true);
                    GameCanvas.canvasGraphics.setClip(0, 24, 0xb0, 172);
                }
                // stage runs 0..9 for modes 11..20: mode 11 is 0, 12 is 1, 13 is 2, 19 is 8 and 20
                // is 9.
                int stage = GameState.mode - 11;
                // Mode 13 (stage 2) draws only the tiles above.
                if (stage != 2) {
                    if (stage != 0) {
                        GameUtil.drawSoftKeys(196, false);
                        // At tick 286, mode 12 posts event 20 for activeSide and leaves the switch
                        // without drawing more, so showMatchHud stays false.
                        if (stage == 1 && GameState.tick == 286) {
                            Events.postEvent(20, GameState.activeSide, 0, 0);
                            break;
                        }
                        // The grey 24-pixel strip at y 154 shows during ticks 6..265 and 287..545.
                        if (GameState.tick > 5 && GameState.tick < 266 || GameState.tick > 286 && GameState.tick < 546) {
                            GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                            GameCanvas.canvasGraphics.setColor(0x515151);
                            GameCanvas.canvasGraphics.fillRect(0, 154, 0xb0, 24);
                            GameCanvas.canvasGraphics.setColor(0);
                            GameCanvas.canvasGraphics.drawRect(-1, 153, 178, 25);
                        }
                        // The sweep line runs in ticks 6..279 and again from tick 287. Tick 280
                        // restarts the banner between them.
                        if (GameState.tick > 5 && GameState.tick < 280) {

                            GameUtil.drawSweepLine(40, 166, 0, 3, 255);
                        }
                        if (GameState.tick - 280 == 0) {
                            Board.restartBanner();
                        }
                        if (GameState.tick > 286) {
                            GameUtil.drawSweepLine(40, 166, 0, 3, 255);
                        }
                    }
                    int view = stage;
                    // Outside ticks 10..270, stages other than 0 show view 2 in ticks 291..549 and
                    // nothing at other ticks. Example: mode 12 shows view 1 at tick 100 and view 2
                    // at tick 300.
                    if ((GameState.tick < 10 || GameState.tick > 270) && stage != 0) {
                        if (GameState.tick <= 290 || GameState.tick >= 550) {
                            break;
                        }
                        view = 2;
                    }
                    if (view == 0) {
                        // Stage 0 shows the team panel in ticks 10..29, restarts the banner at
                        // tick 30 and shows the slide bar after that.
                        if (GameState.tick < 10 || GameState.tick >= 30) {
                            if (GameState.tick == 30) {
                                Board.restartBanner();
                            } else if (GameState.tick > 30) {

                                GameHelper.drawSlideBar(142, GameCanvas.bannerHeight + 3, 80, 0x187b05);
                                if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 75) {
                                    int elapsed = GameCanvas.bannerTimer - 4;
                                    // Text 314 scrolls one line every 20 ticks (62 / 3), and other
                                    // texts one every 15 ticks (62 / 4).
                                    int linePeriod = 62 / ((GameCanvas.pendingTextId == 314) ? 3 : 4);
                                    GameCanvas.textBandTop = 148;
                                    // After 10 still ticks, each period scrolls 9 pixels, one per
                                    // tick, then holds. With linePeriod 15, elapsed 30 gives 5 + 9
                                    // = 14, elapsed 35 gives 9 + 9 = 18 and elapsed 40 gives 0 +
                                    // 18 = 18, so the hold joins the next scroll.
                                    GameCanvas.drawText(GameCanvas.pendingText, 50, 139 - ((elapsed <= 10) ? 0 : ((elapsed - 10) % linePeriod < 9) ? (elapsed - 10) % linePeriod + (elapsed - 10) / linePeriod * 9 : (elapsed - 10) / linePeriod * 9 + 9), 9, 1, 0, 0, 3);
                                    GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                                    GameHelper.drawHud(5, 109 + GameCanvas.introBannerArrowOffsetY, 0);
                                }
                            }
                        } else {
                            // bannerTimer counts up through ticks 10..29 while the team panel is
                            // shown.
                            GameCanvas.bannerTimer++;
                            // A grey band from y 58 to 117, with 2-pixel black rules above and
                            // below, frames the two teams.
                            GameCanvas.canvasGraphics.setColor(0x515151);
                            GameCanvas.canvasGraphics.fillRect(0, 58, 176, 60);
                            GameCanvas.canvasGraphics.setColor(0);
                            GameCanvas.canvasGraphics.fillRect(0, 56, 0xb0, 2);
                            GameCanvas.canvasGraphics.fillRect(0, 118, 0xb0, 2);

                            Actor.interfaceActor.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 68, 0, 80, 83, 0, 0);

                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[GameState.homeSide], 8, 63, 1, 0, 0);
                            // The flag x assumes 6 pixels per character, so a 5-letter home name
                            // puts the flag at 8 + 30 + 1 = 39.
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameState.homeSide, 8 + GameCanvas.sideTeamNames[GameState.homeSide].length() * 6 + 1, 61, 0, true, true);
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[GameState.awaySide], 0xab, 104, 1, 2, 0);
                            // The away flag moves left by 6 pixels for each character after the
                            // first, so a 5-letter name gives 161 - 24 - 25 = 112.
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameState.awaySide, 0xa1 - (GameCanvas.sideTeamNames[GameState.awaySide].length() - 1) * 6 - 25, 102, 0, true, true);
                        }
                    } else if (view != 8 && view != 9) {
                        // userAtHome flips which team each half shows. View 1 is team 0 with
                        // userAtHome and team 1 without; view 2 is the reverse.
                        int side = GameCanvas.userAtHome ? view - 1 : 2 - view;
                        int offset = 0;
                        offset = 0;
                        byte height = 85;
                        byte width = 114;
                        byte top = 45;
                        byte left = 31;
                        byte lineWidth = 1;
                        byte inset = 0;
                        height = 85;
                        width = 114;
                        top = 45;
                        left = 31;
                        // pitch outline: a trapezoid narrowing towards the top
                        GameCanvas.fieldLeft = 31;
                        GameCanvas.fieldTop = top;
                        GameCanvas.fieldWidth = width;
                        GameCanvas.fieldHeight = height;
                        // With inset 0 the top and bottom edges start at the same x and have the
                        // same width. The bottom edge sits 5 pixels above fieldTop + fieldHeight,
                        // at y 125.
                        GameCanvas.topEdgeX = GameCanvas.fieldLeft + inset;
                        GameCanvas.topEdgeY = GameCanvas.fieldTop;
                        GameCanvas.topEdgeWidth = GameCanvas.fieldWidth - (inset << 1);
                        GameCanvas.bottomEdgeX = GameCanvas.fieldLeft;
                        GameCanvas.bottomEdgeY = GameCanvas.fieldTop + GameCanvas.fieldHeight - 5;
                        GameCanvas.bottomEdgeWidth = GameCanvas.fieldWidth;
                        int screenH = 220;
                        int screenW = 176;
                        int originX = 0;
                        int originY = 0;
                        int teamIdx = side;
                        GameCanvas.canvasGraphics.setClip(0, 0, screenW, screenH);
                        // The team header bar at y 19 is drawn only when matchFlags exists and
                        // screenState is 4.
                        if (GameCanvas.matchFlags != null && GameCanvas.screenState == 4) {
                            GameCanvas.canvasGraphics.setColor(0x515151);
                            GameCanvas.canvasGraphics.fillRect(0, 19, 0xb0, 18);
                            GameCanvas.canvasGraphics.setColor(0);
                            GameCanvas.canvasGraphics.drawRect(-1, 18, 0xb2, 19);
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, teamIdx, 30, 23, 0, true, true);
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[teamIdx], 45, 25, 1, 0, 0);
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.formationNames[teamIdx], 143, 25, 1, 2, 0);
                        }
                        GameCanvas.canvasGraphics.setColor(0xffffff);
                        GameCanvas.canvasGraphics.setClip(0, 0, screenW, screenH);
                        GameCanvas.canvasGraphics.drawLine(GameCanvas.topEdgeX, GameCanvas.topEdgeY, GameCanvas.topEdgeX + GameCanvas.topEdgeWidth, GameCanvas.topEdgeY);
                        GameCanvas.canvasGraphics.drawLine(GameCanvas.bottomEdgeX, GameCanvas.bottomEdgeY, GameCanvas.bottomEdgeX + GameCanvas.bottomEdgeWidth, GameCanvas.bottomEdgeY);
                        GameCanvas.canvasGraphics.drawLine(GameCanvas.topEdgeX, GameCanvas.topEdgeY, GameCanvas.bottomEdgeX, GameCanvas.bottomEdgeY);
                        GameCanvas.canvasGraphics.drawLine(GameCanvas.topEdgeX + GameCanvas.topEdgeWidth, GameCanvas.topEdgeY, GameCanvas.bottomEdgeX + GameCanvas.bottomEdgeWidth, GameCanvas.bottomEdgeY);

                        // The lines below take their endpoints from pitchPointX/pitchPointY as they stand
                        // after each drawArrows call. prevX/prevY hold the earlier point.
                        GameHelper.projectPitchPoint(teamIdx, 465, -85);

                        int prevX = GameCanvas.pitchPointX;
                        int prevY = GameCanvas.pitchPointY;

                        GameHelper.projectPitchPoint(teamIdx, 528, -85);

                        // This line ends at topEdgeY rather than the projected y, so this side of
                        // the box runs up to the outline.
                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.topEdgeY);

                        GameHelper.projectPitchPoint(teamIdx, 465, 85);

                        // prevX/prevY still hold the first point, so this line joins (465, -85) to
                        // (465, 85), the front of the box.
                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.pitchPointY);
                        prevX = GameCanvas.pitchPointX;
                        prevY = GameCanvas.pitchPointY;
                        GameHelper.projectPitchPoint(teamIdx, 528, 85);

                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.topEdgeY);

                        GameHelper.projectPitchPoint(teamIdx, 361, -181);

                        prevX = GameCanvas.pitchPointX;
                        prevY = GameCanvas.pitchPointY;
                        // The arc is clipped to a 20x20 square from y 71 around the outline's
                        // middle. Its -180 sweep runs clockwise, giving the lower half.
                        GameCanvas.canvasGraphics.setClip(GameCanvas.topEdgeX + (GameCanvas.topEdgeWidth >> 1) - 7, 71, 20, 20);
                        GameCanvas.canvasGraphics.drawArc(GameCanvas.topEdgeX + (GameCanvas.topEdgeWidth >> 1) - 7, prevY - 6, 14, 10, 0, -180);
                        GameCanvas.canvasGraphics.setClip(0, 0, screenW, screenH);

                        GameHelper.projectPitchPoint(teamIdx, 528, -181);

                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.topEdgeY);

                        GameHelper.projectPitchPoint(teamIdx, 361, 181);

                        // As for the smaller box, this joins (361, -181) to (361, 181).
                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.pitchPointY);
                        prevX = GameCanvas.pitchPointX;
                        prevY = GameCanvas.pitchPointY;

                        GameHelper.projectPitchPoint(teamIdx, 528, 181);
                        GameCanvas.canvasGraphics.drawLine(prevX, prevY, GameCanvas.pitchPointX, GameCanvas.topEdgeY);
                        // The 40x38 arc is centred on the bottom edge, and its sweep from 0 to 180
                        // degrees draws the upper half.
                        GameCanvas.canvasGraphics.drawArc(GameCanvas.bottomEdgeX + (GameCanvas.bottomEdgeWidth >> 1) - 20, GameCanvas.bottomEdgeY - 20, 40, 38, 0, 180);
                        int frameTick = 0;
                        // frameTick counts from the start of the current view: tick - 10 for view
                        // 1 and tick - 290 for the second half.
                        if (view == 1) {
                            frameTick = GameState.tick - 10;
                        } else {
                            frameTick = GameState.tick - 280 - 10;
                        }
                        // The team name shows for frameTick 0..17, and the formation after label
                        // 195 shows for 18..35.
                        if (frameTick >= 0 && frameTick < 18) {
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[teamIdx], 60, 154 + GameCanvas.baselineOffsets[1], 1, 0, 0);
                        } else if (frameTick >= 18 && frameTick < 18 + 18) {
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, ResourceReader.loadString(195) + ": " + GameCanvas.formationNames[teamIdx], 60, 154 + GameCanvas.baselineOffsets[1], 1, 0, 0);
                        }
                        // players appear one by one every 20 ticks
                        for (int i = 0; i < 11; i++) {

                            Unit unit = GameState.teams[teamIdx].players[i];

                            // Halves homeX around -16: homeX 48 gives rowX 16. The coordinates go
                            // to drawArrows scaled by 32.
                            int rowX = -16 + (unit.homeX + 16) / 2;
                            // Integer division truncates toward zero, so frameTick 17..55 all give
                            // revealed 0. The first marker appears at frameTick 17, and marker i
                            // from 36 + 20i.
                            int revealed = (frameTick - 18 - 18) / ((teamIdx == 0) ? 20 : 20);
                            // The half-scaled homeX is negated, and both coordinates are scaled by
                            // 32 before projection.
                            GameHelper.projectPitchPoint(teamIdx, -(rowX << 5), unit.homeY << 5);
                            if (revealed >= i) {
                                // The marker x is mirrored as 176 - pitchPointX. The blink flag is
                                // true only for the newest marker, in 5 of every 10 ticks, with
                                // team 1 counting from tick 280.
                                GameUtil.drawPositionMarker(176 - GameCanvas.pitchPointX, GameCanvas.pitchPointY, unit.position, revealed == i && ((teamIdx == 0) ? (GameState.tick % 10 < 5) : ((GameState.tick - 280) % 10 < 5)));
                            }
                            // The newest player's position label, string 403 and name replace the
                            // formation text until frameTick 249.
                            if (revealed == i && frameTick >= 18 + 18 && frameTick < 250) {
                                GameCanvas.drawTextLine(GameCanvas.canvasGraphics, ResourceReader.loadString(197 + unit.position) + ResourceReader.loadString(403) + GameCanvas.playerNames[teamIdx][i], 60, 154 + GameCanvas.baselineOffsets[1], 1, 0, 0);
                            }
                        }

                        // The HUD arrows and the flag at 40,161 show until frameTick 249.
                        if (GameState.mode - 11 > 0) {
                            if (frameTick < 250) {
                                GameHelper.drawHud(5, 129, 0);
                                GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, teamIdx, 40, 161, 0, true, true);
                            }
                        }
                    } else {
                        // View 8 lists the home side and view 9 the other side.
                        int teamIdx = (view == 8) ? GameState.homeSide : 1 - GameState.homeSide;
                        GameCanvas.canvasGraphics.setColor(0x515151);
                        GameCanvas.canvasGraphics.fillRect(44, 28, 93, 110);
                        GameCanvas.canvasGraphics.setColor(0);
                        GameCanvas.canvasGraphics.drawRect(44, 28, 92, 110);
                        GameCanvas.canvasGraphics.fillRect(44, 139, 93, 1);
                        // Eleven lines at 9-pixel steps run from y 34 to 124 inside the grey box.
                        int lineY = 34;
                        for (int i = 0; i < 11; i++) {
                            Unit unit;
                            unit = GameState.teams[teamIdx].players[i];
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, ResourceReader.loadString(197 + unit.position) + ResourceReader.loadString(403) + GameCanvas.playerNames[teamIdx][i], 57, lineY, 1, 0, 0);
                            lineY += 9;
                        }
                        int elapsed;
                        // The name and flag appear from tick 10.
                        if ((elapsed = GameState.tick - 10) >= 0) {
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.sideTeamNames[teamIdx], 60, 154 + GameCanvas.baselineOffsets[1], 1, 0, 0);
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, teamIdx, 40, 154 + GameCanvas.introFlagOffsetY, 0, true, true);
                        }
                    }
                }
                break;

            case 1: // '\001'
                // At step 0 a label marks the last toucher when it belongs to the side other than
                // activeSide.
                if (GameState.step == 0) {
                    if (Unit.lastToucher != null && Unit.lastToucher.team.side != GameState.activeSide) {
                        GameUtil.drawSpriteLabel(Unit.lastToucher, true);
                    }
                }
                if (GameState.step <= 4) {
                    if (GameState.tick > 20) {
                        // From tick 21, while step is 4 or less, the clip is widened to 221 rows.
                        GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 221);
                    }
                }
                if (GameState.tick <= 85) {
                    if (GameState.tick == 35) {
                        Board.restartBanner();
                    }
                    if (GameState.tick < 47) {

                        if (GameState.tick < 17) {
                            // The banner slides in from x 228 at tick 12, 31 pixels per tick, and
                            // rests at 66 for ticks 17..26. It then slides out, reaching 66 - 155
                            // = -89 at tick 32, and ticks 33..46 keep that last value.
                            GameCanvas.bannerSlideX = 228 - (GameState.tick - 12) * 31;
                        } else if (GameState.tick < 27) {
                            GameCanvas.bannerSlideX = 66;
                        } else if (GameState.tick < 33) {
                            GameCanvas.bannerSlideX = 66 - (GameState.tick - 15 - 12) * 31;
                        }
                        // During ticks 18..26 the glyph blinks, shown when tick % 4 is 2 or 3.
                        if (GameState.tick <= 17 || GameState.tick >= 27 || GameState.tick % 4 >= 2) {
                            // The glyph is centred on bannerSlideX by half its module width.
                            GameCanvas.goalBanner.drawGlyph(GameCanvas.canvasGraphics, 0, GameCanvas.bannerSlideX - (GameCanvas.goalBanner.moduleW[0] >> 1), 98, 0, 0, 0);
                        }
                    } else {
                        // Ticks 47..85 show the score banner.
                        ResourceReader.drawScoreBanner();
                    }
                    if (GameState.tick == 85) {
                        GameCanvas.pendingText = null;
                        GameCanvas.pendingTextId = 328;
                        // goalLog has 6 entries per record, picked by the two strengths summed
                        // minus one. If entries 0 and 2 differ, text 336 is chosen; otherwise 328
                        // plus a random offset.
                        int lastGoalBase = (GameState.userTeam.goals + GameState.opponentTeam.goals - 1) * 6;
                        if (GameCanvas.goalLog[lastGoalBase] != GameCanvas.goalLog[lastGoalBase + 2]) {
                            GameCanvas.pendingTextId = 336;
                        } else {
                            // Otherwise the text is 328 plus randomRange(0, 3).
                            GameCanvas.pendingTextId += GameUtil.randomRange(0, 3);
                        }

                        GameCanvas.pendingText = ResourceReader.loadString(GameCanvas.pendingTextId);
                        Board.restartBanner();
                    }
                } else if (GameState.tick < 330) {

                    // Ticks 86..329 show the slide bar, whose content depends on bannerTimer.
                    GameHelper.drawSlideBar(159, GameCanvas.bannerHeight + 3, 55, 0x187b05);
                    if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 50) {
                        // bannerTimer 2..29 shows the wrapped text, and 30..49 the flag and player
                        // name.
                        if (GameCanvas.bannerTimer < 30) {
                            GameCanvas.textBandTop = 163;
                            GameCanvas.drawText(GameCanvas.pendingText, 50, 163, 9, 1, 0, 0, 3);
                        } else {
                            GameCanvas.canvasGraphics.setClip(0, 160, 0xb0, GameCanvas.bannerHeight - 2);
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameCanvas.scorerSide, 40, 171, 0, true, true);
                            GameCanvas.drawTextLine(GameCanvas.canvasGraphics, GameCanvas.lastGoalText, 63, 172, 1, 0, 0);
                        }
                        // The HUD y follows bannerHeight: with bannerHeight 45 it is 165 +
                        // scorerBannerArrowOffsetY.
                        GameHelper.drawHud(5, 165 + GameCanvas.scorerBannerArrowOffsetY + GameCanvas.bannerHeight - 45, 0);

                    }
                } else if (GameCanvas.showSubstitutions) {
                    // From tick 330 the substitution text box shows only while showSubstitutions
                    // is set.
                    GameRenderer2.drawTextBox(GameCanvas.pendingText, 0);

                }
                GameCanvas.showMatchHud = true;
                break;

            case 2: // '\002'
                if (GameState.step == 5) {
                    ResourceReader.drawScoreBanner();
                }
                GameCanvas.showMatchHud = true;
                // Sprite 0x135 blinks 5 of every 10 frames. It shows only when matchPeriod is odd
                // with userAtHome, or even without it.
                if ((GameCanvas.userAtHome && GameCanvas.matchPeriod % 2 != 1 || !GameCanvas.userAtHome && GameCanvas.matchPeriod % 2 != 0) || GameCanvas.stateTimer % 10 >= 5) {
                    break;
                }
                GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 0x135, 88, 110, 1, 1, 0);
                break;

            case 3: // '\003'
                // Each of modes 3..7 shows its text box at one step and, at step 0 after a short
                // tick delay, its own banner id, and turns showMatchHud on.
                if (GameState.step == 5 && !GameState.messageShown) {
                    GameRenderer2.drawTextBoxById(245, 9);
                }
                if (GameState.step == 0 && GameState.tick > 10) {
                    ResourceReader.drawBanner(0xbf);
                }
                GameCanvas.showMatchHud = true;
                break;

            case 4: // '\004'
                if (GameState.step == 5) {
                    // Texts 238 and 239 are joined with a space.
                    GameRenderer2.drawTextBox(ResourceReader.loadString(238) + ' ' + ResourceReader.loadString(239), 1);
                }
                if (GameState.step == 0 && (GameState.tick > 10)) {
                    ResourceReader.drawBanner(0xbc);
                }
                GameCanvas.showMatchHud = true;
                break;

            case 5: // '\005'
                if (GameState.step == 5) {
                    GameRenderer2.drawTextBoxById(189, 2);
                }
                if (GameState.step == 0 && GameState.tick > 10) {
                    ResourceReader.drawBanner(0xbd);
                }
                GameCanvas.showMatchHud = true;
                break;

            case 6: // '\006'
                if (GameState.step == 1 && !GameState.messageShown) {
                    GameRenderer2.drawTextBoxById(190, 3);
                }
                if (GameState.step == 0 && GameState.tick > 15) {
                    ResourceReader.drawBanner(0xc1);
                }
                GameCanvas.showMatchHud = true;
                break;

            case 7: // '\007'
                if (GameState.step == 1) {
                    if (!GameState.messageShown) {
                        if (GameCanvas.showSubstitutions) {
                            GameRenderer2.drawTextBox(GameCanvas.pendingText, 0);
                        } else {
                            if (GameState.bookedUnit != null && GameState.bookedUnit.status != 0) {
                                // Assigning pendingText here lets measureText below size the same
                                // name.
                                GameRenderer2.drawTextBox(GameCanvas.pendingText = GameCanvas.playerNames[GameState.bookedUnit.team.side][GameState.bookedUnit.index], 0);
                                if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 29) {
                                    int textWidth;
                                    textWidth = GameUtil.measureText(GameCanvas.pendingText, 1);
                                    // The card icon sits right after the name: a 6x7 clip at
                                    // textWidth + 44, y 147, with statusIcons shifted up 9 pixels
                                    // per cardState.
                                    GameCanvas.canvasGraphics.setClip(textWidth + 44, 147, 6, 7);
                                    GameCanvas.canvasGraphics.drawImage(GameCanvas.statusIcons, textWidth + 43, 119 - GameState.bookedUnit.cardState * 9, 20);
                                }
                            }
                        }
                    }
                }
                if (GameState.step == 0  && GameState.tick > 15) {
                    ResourceReader.drawBanner(0xc2);
                }
                GameCanvas.showMatchHud = true;
                break;

            case 8: // '\b'
                if (GameState.step == 0) {
                    // The test reduces to matchPeriod not being 99 or attemptCount being 0, so in
                    // period 99 banner 192 shows only before the first attempt.
                    if (GameCanvas.matchPeriod != 99 || GameCanvas.matchPeriod == 99 && GameState.attemptCount == 0 ) {
                        GameCanvas.canvasGraphics.setColor(0);
                        ResourceReader.drawBanner(192);
                    }
                }
                if (GameState.step == 1 && !GameState.messageShown) {
                    if (GameState.bookedUnit != null && GameState.bookedUnit.status != 0) {
                        GameRenderer2.drawTextBox(GameCanvas.pendingText = GameCanvas.playerNames[GameState.bookedUnit.team.side][GameState.bookedUnit.index], 0);
                        if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 29) {
                            int textWidth;
                            textWidth = GameUtil.measureText(GameCanvas.pendingText, 1);
                            GameCanvas.canvasGraphics.setClip(textWidth + 44, 147, 6, 7);
                            GameCanvas.canvasGraphics.drawImage(GameCanvas.statusIcons, textWidth + 43, 119 - GameState.bookedUnit.cardState * 9, 20);
                        }
                    }
                }
                if (GameState.step == 5) {
                    if (GameState.activeSide == 1) {
                        Actor anchor = GameState.userTeam.players[0];
                        // penaltyAim -1 places the marker at worldY - 7680 with animation 37, and
                        // penaltyAim 1 places it at worldY + 5120 with animation 38. Any other
                        // value draws no marker.
                        if (GameState.penaltyAim == -1) {
                            // When matchPeriod is not 99 and the target team is not rightSide, the
                            // second projection replaces the first, and the marker sits 1280 right
                            // of the anchor instead of left.
                            GameCanvas.project(anchor.worldX - 1280, anchor.worldY - 7680, 0);
                            if (GameCanvas.matchPeriod != 99 && !GameState.penaltyTaker.team.rightSide) {
                                GameCanvas.project(anchor.worldX + 1280, anchor.worldY - 7680, 0);
                            }
                            Actor.markerActor.screenX = GameCanvas.projectedX;
                            Actor.markerActor.screenY = GameCanvas.projectedY;
                            // setAnimation runs only when the anim changes, and advance() below
                            // moves the marker on once per call.
                            if (Actor.markerActor.anim != 37) {
                                Actor.markerActor.setAnimation(37, true);
                            }
                            Actor.markerActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
                            Actor.markerActor.advance();

                        } else if (GameState.penaltyAim == 1) {
                            GameCanvas.project(anchor.worldX - 1280, anchor.worldY + 5120, 0);
                            if (GameCanvas.matchPeriod != 99 && !GameState.penaltyTaker.team.rightSide) {
                                GameCanvas.project(anchor.worldX + 1280, anchor.worldY + 5120, 0);
                            }
                            Actor.markerActor.screenX = GameCanvas.projectedX;
                            Actor.markerActor.screenY = GameCanvas.projectedY;
                            if (Actor.markerActor.anim != 38) {
                                Actor.markerActor.setAnimation(38, true);
                            }
                            Actor.markerActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
                            Actor.markerActor.advance();
                        }
                    }
                }
                // In period 99 after the first attempt, a results grid replaces the banner: a
                // 116x35 white box under a grey header, five 19-pixel columns from x 53, and each
                // side's flag on its own row.
                if (GameCanvas.matchPeriod == 99) {
                    if (GameState.attemptCount != 0) {
                        if (GameState.step == 0) {
                            GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                            GameCanvas.canvasGraphics.setColor(0xffffff);
                            GameCanvas.canvasGraphics.fillRect(32, 143, 116, 35);
                            GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                            GameCanvas.canvasGraphics.setColor(0x333333);
                            GameCanvas.canvasGraphics.drawLine(53, 160, 147, 160);
                            GameCanvas.canvasGraphics.drawLine(32, 178, 147, 178);
                            GameCanvas.canvasGraphics.setColor(0x5a5a5a);
                            GameCanvas.canvasGraphics.fillRect(32, 128, 116, 15);
                            GameCanvas.canvasGraphics.setColor(0x333333);
                            for (int col = 0; col < 5; col++) {
                                GameCanvas.canvasGraphics.drawLine(53 + col * 19, 143, 53 + col * 19, 177);
                            }

                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, 0, 37, 146, 0, true, true);
                            GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, 1, 37, 164, 0, true, true);
                            GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 192, 88, 132, 1, 1, 0);
                            // Up to 10 results show, and the count restarts every 10, so
                            // attemptCount 12 shows 2. Attempt a goes in column a / 2 and row a %
                            // 2, so attempt 3 sits at x 82, y 170.
                            for (int attempt = 0; attempt < (GameState.attemptCount - 1) % 10 + 1; attempt++) {
                                // A true result uses animation 32 and a false one animation 31.
                                Actor.markerActor.setAnimation(GameState.attemptResults[attempt] ? 32 : 31, false);
                                // The sprite frame is drawn directly at the grid position, without
                                // the marker's screen position.
                                Actor.markerActor.sprite.draw(GameCanvas.canvasGraphics, 63 + 19 * (attempt / 2), 151 + 19 * (attempt % 2), false, false, Actor.markerActor.frame, 0);

                            }
                        }
                    }
                }
                break;

            case 9: // '\t'
                GameUtil.drawSoftKeys(196, true);
                // In screenState 5 the map and world actors are redrawn under the result banner.
                // drawWorldActors also appends a replay record while recording is on.
                if (GameCanvas.screenState == 5) {
                    GameRenderer2.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
                    drawWorldActors();
                }
                // Before tick 55 the score banner shows, tick 55 restarts the slide banner, and
                // later ticks show pendingText in it.
                if (GameState.tick < 55) {
                    ResourceReader.drawScoreBanner();
                } else if (GameState.tick == 55) {
                    Board.restartBanner();
                } else {

                    GameHelper.drawSlideBar(150, GameCanvas.bannerHeight + 3, 80, 0x187b05);
                    if (GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 75) {
                        GameCanvas.drawText(GameCanvas.pendingText, 40, 0x9a, 9, 1, 0, 0, -1);
                        GameHelper.drawHud(5, 181 + GameCanvas.bannerHeight - 45 + GameCanvas.resultBannerArrowOffsetY, 0);
                    }
                }
                break;

            case 14: // '\016'
            case 15: // '\017'
                GameUtil.drawSoftKeys(196, true);
                break;

            case 16: // '\020'
                GameRenderer2.streamTiles();
                GameRenderer2.drawTiles(400 - GameCanvas.cameraX, 96 - GameCanvas.cameraY, false);
                GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 221);
                GameUtil.drawSoftKeys(196, true);
                // Mode 16 holds until tick 99 or a press of key 4096. It then switches to mode 1
                // at step 4 on screen 107 and returns, skipping the HUD and the power meter.
                if (GameState.tick < 99 && !GameCanvas.isKeyPressed(4096)) {
                    break;
                }
                GameCanvas.setScreenState(2);
                GameRenderer2.setScreen(107);
                Board.restartBanner();
                GameState.mode = 1;
                GameState.step = 4;
                return;

            case 10: // '\n'
            case 17: // '\021'
            case 18: // '\022'
            default:
                // Modes 10, 17 and 18 and any unlisted mode only turn the HUD on.
                GameCanvas.showMatchHud = true;
                break;
        }
        if (GameCanvas.showMatchHud) {
            GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
            // matchPeriod 99 skips the marker and HUD bar and only flushes.
            if (GameCanvas.matchPeriod != 99) {
                // Marker types 1 and 10 show the marker at markerX, markerY with animation 20,
                // unless markerHidden is set.
                if (Actor.markerType == 1 || Actor.markerType == 10) {
                    if (!Actor.markerHidden) {
                        GameCanvas.project(Actor.markerX, Actor.markerY, 0);
                        Actor.markerActor.screenX = GameCanvas.projectedX;
                        Actor.markerActor.screenY = GameCanvas.projectedY;
                        Actor.markerActor.setAnimation(20, true);
                        Actor.markerActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    }
                }
                // The clock draws before the score bar, and the clip is reset again after it.
                GameUtil.drawMatchClock();
                GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                // The score bar image at 5,7 gets black rules at y 6 and 16, from x 5 to 64.
                GameCanvas.canvasGraphics.drawImage(GameCanvas.scoreBarImage, 5, 7, 0);
                GameCanvas.canvasGraphics.setColor(0);
                GameCanvas.canvasGraphics.drawLine(5, 6, 64, 6);
                GameCanvas.canvasGraphics.drawLine(5, 16, 64, 16);
                GameCanvas.resetClip();
                GameHelper.drawOverlay();
            } else {
                GameCanvas.resetClip();
            }
        } else if (GameState.mode == 8) {
            // Phase 8 leaves showMatchHud false and gets the HUD bar here only after step 3, with
            // blue rules one pixel longer.
            if (GameState.step > 3) {
                GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                if (GameCanvas.matchPeriod != 99) {
                    GameUtil.drawMatchClock();
                    GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 220);
                    GameCanvas.canvasGraphics.drawImage(GameCanvas.scoreBarImage, 5, 7, 0);
                    GameCanvas.canvasGraphics.setColor(0x0277d7);
                    GameCanvas.canvasGraphics.drawLine(5, 6, 65, 6);
                    GameCanvas.canvasGraphics.drawLine(5, 16, 65, 16);
                }
                GameCanvas.resetClip();
            }
        } else if (GameState.mode == 7 || GameState.mode == 3 || GameState.mode == 6 || GameState.mode == 5 || GameState.mode == 4) {
            // Modes 3..7 get only the clock, from step 6 on.
            if (GameState.step > 5) {
                GameUtil.drawMatchClock();
                GameCanvas.resetClip();
            }
        }
        // Every path that reaches the tail draws the power meter, as the two early connectState
        // returns do.
        GameHelper.drawPowerMeter();
        // The clip is left 221 rows tall on return.
        GameCanvas.canvasGraphics.setClip(0, 0, 0xb0, 221);
    }

    /**
     * Plays back recorded frames from the ring buffer. Returns false when no replay input is
     * active. Returns true only when forward playback reaches replayEnd, the end of the recording.
     * Any exception is swallowed and also yields false.
     */
    public static boolean playReplayStep() {
        try {
            // When playback is not running, key 68 is neither pressed nor down, and keyCodeHeld is
            // false, the method returns at once.
            if (!GameCanvas.replayPlaying && !GameCanvas.isKeyPressed(68) && !GameCanvas.isKeyDown(68) && !GameCanvas.keyCodeHeld) {
                return false;
            }
            if (GameCanvas.replayPlaying) {
                // Automatic playback spins here for 80 milliseconds, so each playing call takes at
                // least that long and moves on at most one record.
                long timeout = System.currentTimeMillis() + 80L;
                while (System.currentTimeMillis() < timeout);
            }
            // step forward or back through the recorded frames in the ring buffer
            if (!GameCanvas.replayPlaying && (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyDown(4)) || GameCanvas.replayPlaying) {
                // The forward branch runs during playback or, when stopped, while key 4 is pressed
                // or down; key 64 steps back only when stopped. Reaching replayEnd ends playback
                // and returns true before anything is drawn.
                if (GameCanvas.replayPosition == GameCanvas.replayEnd) {
                    GameCanvas.replayPlaying = false;
                    return true;
                }
                // Slot 0 of the record at replayPosition holds its length.
                GameCanvas.replayRecordLength = GameCanvas.replayBuffer[GameCanvas.replayPosition];
                // replayForwardSteps counts forward steps, so stepping back cannot go further than
                // the forward steps went.
                GameCanvas.replayForwardSteps++;
                // This uses the same split rule as the write in drawWorldActors: a record that
                // reaches position 1290 is copied in two parts.
                if (GameCanvas.replayPosition + GameCanvas.replayRecordLength < 1290) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition, GameCanvas.replayRecord, 0, GameCanvas.replayRecordLength);
                } else {
                    int firstPart = 1290 - GameCanvas.replayPosition;
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition, GameCanvas.replayRecord, 0, firstPart);
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.replayRecord, firstPart, GameCanvas.replayRecordLength - firstPart);
                }
                if ((GameCanvas.replayPosition += GameCanvas.replayRecordLength) >= 1290) {
                    GameCanvas.replayPosition -= 1290;
                }
            } else if (!GameCanvas.replayPlaying && (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyDown(64))) {
                // replayStart is the oldest record, so stepping back stops there.
                if (GameCanvas.replayPosition == GameCanvas.replayStart) {
                    return false;
                }
                if (GameCanvas.replayForwardSteps <= 0) {
                    return false;
                }
                GameCanvas.replayForwardSteps--;
                int prev;
                // At replayPosition 0 the previous short is the last one, 1289.
                if ((prev = GameCanvas.replayPosition - 1) < 0) {
                    prev += 1290;
                }
                // The short just before replayPosition is the trailing length copy of the preceding
                // record. Example: replayPosition 10 and length 30 copy shorts 1270..1289 to
                // replayRecord[0..19] and shorts 0..9 to [20..29], and replayPosition becomes 1270.
                GameCanvas.replayRecordLength = GameCanvas.replayBuffer[prev];
                if (GameCanvas.replayPosition - GameCanvas.replayRecordLength >= 0) {
                    System.arraycopy(GameCanvas.replayBuffer, GameCanvas.replayPosition - GameCanvas.replayRecordLength, GameCanvas.replayRecord, 0, GameCanvas.replayRecordLength);
                } else {
                    System.arraycopy(GameCanvas.replayBuffer, 0, GameCanvas.replayRecord, GameCanvas.replayRecordLength - GameCanvas.replayPosition, GameCanvas.replayPosition);
                    System.arraycopy(GameCanvas.replayBuffer, 1290 - (GameCanvas.replayRecordLength - GameCanvas.replayPosition), GameCanvas.replayRecord, 0, GameCanvas.replayRecordLength - GameCanvas.replayPosition);
                }
                if ((GameCanvas.replayPosition -= GameCanvas.replayRecordLength) < 0) {
                    GameCanvas.replayPosition += 1290;
                }
            }
            // Slots 1 and 2 fill the arguments where drawMatchOverlays passes cameraX and cameraY.
            // When neither step branch ran, the record left from an earlier call is drawn again.
            GameRenderer2.drawMap(GameCanvas.replayRecord[1], GameCanvas.replayRecord[2]);
            // Record layout: slot 0 is the length, slots 1 and 2 go to drawTextBoxById, then
            // come four shorts per sprite, and the last slot repeats the length, so the loop stops
            // before it. Two sprites make a record of 3 + 8 + 1 = 12 shorts.
            for (int pos = 3; pos < GameCanvas.replayRecordLength - 1; pos += 4) {
                // The high byte picks the Sprite slot and the low byte the palette. x and y
                // are stored doubled, with the low bit as the flip flag. The arithmetic shift
                // keeps negative coordinates: a stored -7 gives x = -4 with flipX set.
                int spriteSlot = GameCanvas.replayRecord[pos] >> 8;
                int palette = GameCanvas.replayRecord[pos] & 0xff;
                int x = GameCanvas.replayRecord[pos + 1] >> 1;
                int y = GameCanvas.replayRecord[pos + 2] >> 1;
                boolean flipX = (GameCanvas.replayRecord[pos + 1] & 1) == 1;
                boolean flipY = (GameCanvas.replayRecord[pos + 2] & 1) == 1;
                short spriteFrame = GameCanvas.replayRecord[pos + 3];
                // Sprite.sprites is indexed by the stored slot, so each recorded slot must still
                // hold a sprite at playback time.
                Sprite.sprites[spriteSlot].draw(GameCanvas.canvasGraphics, x, y, flipX, flipY, spriteFrame, palette);
            }

        } catch (Exception exception) {
        }
        // Drawing a record returns false; true comes only from reaching replayEnd.
        return false;
    }

}
