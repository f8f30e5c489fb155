import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameHelper {

	/**
	 * Wraps the index in both directions when index is within 0..size-1. With size 5, index 0 with
	 * keyNeg held gives (-1+5)%5 = 4. keyNeg wins when both keys are held, and markRedraw can only set
	 * needsRedraw, never clear it.
	 */
	public static int moveSelection(int keyNeg, int keyPos, int index, int size, boolean markRedraw) {
		int result = index;
		if(GameCanvas.isKeyPressed(keyNeg)||GameCanvas.isKeyPressed(keyPos)) {
			int next;
			if(GameCanvas.isKeyPressed(keyNeg)) {
				next = --result;
			}else {
				next = ++result;
			}
			result = (next +size)%size;
			GameCanvas.needsRedraw = markRedraw ? true : GameCanvas.needsRedraw;
		}
		return result;
	}

	public static void drawScrollText(int textId, int y) {
		String text = ResourceReader.loadString(291);
		int margin = 37;
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		if(GameCanvas.currentScreen !=113) {
			Painter.drawPanel(5,33, 165, 154, 0xFFFFFF, true);

		}
		GameCanvas.canvasGraphics.setColor(0xFFFFFF);
		int lineCount;
		if(GameCanvas.currentScreen==119||(GameCanvas.currentScreen==113&&GameCanvas.animationFrame>55)){
			lineCount =GameCanvas.drawScrollLines(text, GameCanvas.autoScrollY);
		}else
			lineCount =GameCanvas.drawScrollLines(text, GameCanvas.autoScrollY);
		// scroll up and restart from the bottom once the text has left the view
		if((GameCanvas.autoScrollY-=GameCanvas.scrollTextStep)+lineCount*12<27) {
			GameCanvas.autoScrollY =187;
		}
	}

	/**
	 * Indices below 11 and from 11 upward belong to two different areas. A move within the upper
	 * area is ignored, and from and to are swapped so from is always the smaller.
	 */
	static void swapLineupPlayers(int from, int to) {
		if(from !=to) {
			if(from>=11&&to>=11) {
				return;
			}
			if(from>to) {
				int t=from;
				from=to;
				to=t;
			}
			if(to>=11) {
				if(GameCanvas.benchOpen ==0||GameCanvas.lineupSlots[to+0]>=16||GameState.userTeam.players[from].blocked!=0)
					return;
			}
			if(GameCanvas.paused){
				int subsUsed,bench;
				boolean fromIsKeeper =true;
				if(from<11)
					fromIsKeeper =GameState.teams[0].players[from].position==0;
				else fromIsKeeper =(GameCanvas.playerStats[0+from*12+0x07]&0x7)==0;

				boolean toIsOutfield =true;
				if(to>=11)
					toIsOutfield =(GameCanvas.playerStats[0+to*12+0x07]&0x7)!=0;
				// The move goes ahead only when fromIsKeeper and toIsOutfield differ. Both true or both false
				// leaves everything as it was.
				if(fromIsKeeper) {
					if(toIsOutfield)
						return;
				}else {
					if(!toIsOutfield)
						return;
				}
				if(to>=11){
					subsUsed =0;
					// Counts entries in lineupSlots[11..15] that are outside 11..15, stopping once
					// the count passes 2.
					for(bench =0; bench<5;bench++) {
						if(GameCanvas.lineupSlots[bench+11]>=11&&GameCanvas.lineupSlots[bench+11]<16)
							continue;
						subsUsed++;
						if(subsUsed>2)break;
					}
					if(subsUsed>2&&GameCanvas.lineupSlots[from+0]<11&&GameCanvas.lineupSlots[to+0]>10)
						return;
					// A starter goes off for a bench player who has not played: substitutionPairs records
					// who goes off (0..2) and who comes on (3..5) for the report's line-up; substitutionsLeft
					// substitutions are left.
					if(GameCanvas.lineupSlots[from]<11&&GameCanvas.lineupSlots[to]>10) {
						GameCanvas.substitutionsLeft--;
						GameCanvas.substitutionPairs[2-GameCanvas.substitutionsLeft] =(byte)from;
						GameCanvas.substitutionPairs[5-GameCanvas.substitutionsLeft] =(byte)to;
					}
					// lineupSlots entries above 10 act as links to another index. The link is
					// followed first so the two linked entries stay paired after the swap.
					byte fromLink =GameCanvas.lineupSlots[from+0];
					if(fromLink>10&&fromLink!=to) {
						GameCanvas.lineupSlots[from+0] =GameCanvas.lineupSlots[fromLink+0];
						GameCanvas.lineupSlots[fromLink+0] =fromLink;
					}
					if(fromLink==to||GameCanvas.lineupSlots[to+0]>=11) {
						byte tmp =GameCanvas.lineupSlots[from+0];
						GameCanvas.lineupSlots[from+0] =GameCanvas.lineupSlots[to+0];
						GameCanvas.lineupSlots[to+0] =tmp;
						
						// lineupLinks mirrors lineupSlots only for the two indices touched by this
						// swap.
						GameCanvas.lineupLinks[from+0]=GameCanvas.lineupSlots[from+0];
						GameCanvas.lineupLinks[to+0]=GameCanvas.lineupSlots[to+0];
					}else {
						Board.swapLineupSlots(GameCanvas.lineupSlots[from+0], GameCanvas.lineupSlots[to+0]);
					}
					// The player who comes on plays in the slot from here on: his name and ratings.
					GameState.userTeam.players[from].reloadCardStats();
					GameCanvas.substitutionMade =true;
				}else {
					byte fromLink =GameCanvas.lineupSlots[from];
					byte toLink =GameCanvas.lineupSlots[to];
					Board.swapLineupSlots(from, to);
					// After swapLineupSlots, any link held by either side is re-pointed so the linked
					// entry refers back to its new partner.
					if(fromLink>=11) {
						GameCanvas.lineupSlots[fromLink] =(byte)to;
						GameCanvas.lineupSlots[to] =fromLink;
						GameCanvas.lineupSlots[from] =toLink>=11 ? toLink : (byte)from;
					}
					if(toLink>=11) {
						GameCanvas.lineupSlots[toLink] =(byte)from;
						GameCanvas.lineupSlots[from] =toLink;
						GameCanvas.lineupSlots[to] =fromLink>=11 ? fromLink : (byte)to;
					}
					GameState.userTeam.players[from].reloadCardStats();
					GameState.userTeam.players[to].reloadCardStats();
				}
				return;
			}
			boolean fromIsKeeper =true;
			if(from<11)
				fromIsKeeper =GameState.teams[0].players[from].position==0;
			else fromIsKeeper =(GameCanvas.playerStats[0+from*12+0x07]&0x7)==0;

			boolean toIsOutfield =true;
			if(to>=11)
				toIsOutfield =(GameCanvas.playerStats[0+to*12+0x07]&0x7)!=0;
			if(fromIsKeeper) {
				if(toIsOutfield)
					return;
			}else {
				if(!toIsOutfield)
					return;
			}
			Board.swapLineupSlots(from, to);
		}
	}

	/**
	 * Picks the entry for the goal total minus one, at 6 bytes per entry in goalLog. The clamp
	 * to 99 keeps goalIndex*6 inside 100 entries.
	 */
	public static void updateScorerText() {
		int goalIndex = 0;
		goalIndex =GameState.userTeam.goals + GameState.opponentTeam.goals -1;
		// Before the first goal there is no entry to pick.
		if(goalIndex<0)
			return;
		if(goalIndex>99)
			goalIndex =99;
		if(GameCanvas.goalLog[(goalIndex*6)+0]!=GameCanvas.goalLog[(goalIndex*6)+2]) {
			if(GameCanvas.goalLog[(goalIndex*6)+2]==0) {
				GameCanvas.scorerSide =0;
				GameCanvas.lastGoalText =Board.scorerName(goalIndex, GameCanvas.scorerSide);
			}else {
				GameCanvas.scorerSide =1;
				GameCanvas.lastGoalText =GameCanvas.playerNames[GameCanvas.scorerSide][GameCanvas.goalLog[(goalIndex*6)+1]];
			}
			GameCanvas.lastGoalText+=ResourceReader.loadString(390);
		}else {
			if(GameCanvas.goalLog[(goalIndex*6)+0]==0) {
				GameCanvas.scorerSide =0;
				GameCanvas.lastGoalText =Board.scorerName(goalIndex, GameCanvas.scorerSide);
			}else {
				GameCanvas.scorerSide =1;
				GameCanvas.lastGoalText =GameCanvas.playerNames[GameCanvas.scorerSide][GameCanvas.goalLog[(goalIndex*6)+1]];
			}
		}
		// Byte 3 of the entry is appended with a trailing apostrophe, for example " 45'".
		GameCanvas.lastGoalText+=new StringBuffer().append(" ").append(GameCanvas.goalLog[(goalIndex*6)+3]).append("'").toString();
	}

	public static void drawHud(int x, int y, int z) {
		GameCanvas.textBoxIcon.drawGlyph(GameCanvas.canvasGraphics, 0, 5, y+0x08, 0, 0, 0);
	}

	public static void drawBackground(boolean unused1, boolean unused2) {
		GameCanvas.backgroundDirty =false;
		if(!GameCanvas.needsRedraw) return;
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		if(GameCanvas.paused||(GameCanvas.matchPeriod==1&&GameCanvas.currentScreen==106)) {
			GameRenderer2.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
			GameRenderer.drawWorldActors();
		}
		GameCanvas.canvasGraphics.setColor(0xFFFFFF);
		GameCanvas.canvasGraphics.fillRect(0, 0, 176, 220);

	}

	public static void drawButtons(int titleId, boolean showRight, boolean showLeft) {
		if(GameCanvas.needsRedraw) {
			if(titleId!=-100)
				GameUtil.drawHeaderBar(0, 1);
			if(titleId!=-100)
				GameCanvas.drawLocalized(GameCanvas.canvasGraphics, titleId, 6, 0+0x05, 0, 0, 0);
		}
		GameCanvas.canvasGraphics.setColor(0x515151);
		if(showRight) {
			GameCanvas.canvasGraphics.fillRect(156, 205-GameCanvas.footerOffset, 20, 15);
			Actor.ui.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 12,0, 176, 220-GameCanvas.footerOffset, 0, 0);
		}
		if(showLeft) {
			GameCanvas.canvasGraphics.fillRect(0, 205-GameCanvas.footerOffset, 20, 15);
			Actor.ui.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 10,0, 0, 220-GameCanvas.footerOffset, 0, 0);
		}
	}

	public static void drawTitleBar(String title, boolean unused1, boolean showLeft) {
		if(title!=null)
			GameUtil.drawHeaderBar(0, 1);
		if(title !=null)
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, title, 6, 0+0x05, 0, 0, 0);
		GameCanvas.canvasGraphics.setColor(0x515151);
		GameCanvas.canvasGraphics.fillRect(0, 205-GameCanvas.footerOffset, 20, 15);
		Actor.ui.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 10,0, 0, 220-GameCanvas.footerOffset, 0, 0);

	}

	/**
	 * The bar is 80 pixels wide for progress up to 30. The gradient is always drawn full width and
	 * the clip reveals progress*80/30 of it, for example 40 pixels for progress 15.
	 */
	public static void drawProgressBar(int x, int y, int w, int progress, int maxProgress) {
		GameCanvas.canvasGraphics.setClip(0,0,176,220);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.drawLine(47, 116, 47, 118);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.drawLine(128, 116, 128, 118);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.fillRect(48, 115, 80, 5);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.fillRect(48, 116, 80, 3);
		if(progress>30) progress=30;
		GameCanvas.canvasGraphics.setClip(48, 0x74, progress*80/30, 3);
		GameCanvas.drawGradientBar(GameCanvas.canvasGraphics, 48, 0x73, 80, 4, 0xE21E0C, 0x820D05);

	}

	public static void drawLabel(int unusedX, int textX, int textY, String text, int palette, boolean unused, boolean showArrows) {
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		String text1 =text;
		GameCanvas.drawTextLine(GameCanvas.canvasGraphics, text1, textX, textY+3, 1, 1, palette);
		if(showArrows)
			drawArrows(textX, textY+1, 25, 1, 1);
	}

	/**
	 * cos30 and sin30 are used as 8.8 fixed-point factors. With a factor of 128, the
	 * offset is 27*128>>8 = 13 pixels.
	 */
	public static void drawRadarFrame(byte fill, int x, int y, int pieceSize, boolean highlightFill) {
		Actor.ui.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 61, 0, x, y, 0, 0);
		// hexagon corners around (x, y) with a fixed radius of 27
		GameCanvas.radarX[0][3] =x;
		GameCanvas.radarX[0][0] =x;
		GameCanvas.radarY[0][0] =y-27;
		GameCanvas.radarX[0][1] =GameCanvas.radarX[0][2] =x+(27*GameCanvas.cos30>>0x08);
		GameCanvas.radarY[0][1] =GameCanvas.radarY[0][5] =y-(27*GameCanvas.sin30>>0x08);
		GameCanvas.radarY[0][2] =GameCanvas.radarY[0][4] =y+(27*GameCanvas.sin30>>0x08);
		GameCanvas.radarY[0][3] =y+27;
		GameCanvas.radarX[0][4] =GameCanvas.radarX[0][5] =x-(27*GameCanvas.cos30>>0x08);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 138, GameCanvas.radarX[0][0], GameCanvas.radarY[0][0]-GameCanvas.fontLineHeights[1]+GameCanvas.baselineOffsets[1]+(GameCanvas.currentScreen==103?5:4), 1, 1, 1);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 136, GameCanvas.radarX[0][0]+0x24-((GameCanvas.currentScreen==103)?2:4), GameCanvas.radarY[0][1]-GameCanvas.fontLineHeights[1]+4, 1, 2, 1);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 398, GameCanvas.radarX[0][0]+0x24-((GameCanvas.currentScreen==103)?2:4), GameCanvas.radarY[0][2]+(GameCanvas.fontLineHeights[1]>>1)-((GameCanvas.currentScreen==103)?3:4), 1, 2, 1);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 139, GameCanvas.radarX[0][3], GameCanvas.radarY[0][3]-((GameCanvas.currentScreen==103)?5:4), 1, 1, 1);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 399, GameCanvas.radarX[0][0]-0x24+((GameCanvas.currentScreen==103)?2:4), GameCanvas.radarY[0][4]+(GameCanvas.fontLineHeights[1]>>1)-4, 1, 0, 1);
		GameCanvas.drawLocalized(GameCanvas.canvasGraphics, 141, GameCanvas.radarX[0][0]-0x24+((GameCanvas.currentScreen==103)?2:4), GameCanvas.radarY[0][5]-GameCanvas.fontLineHeights[1]+4, 1, 0, 1);
	}

	/**
	 * Each of the six table values maps to a spoke length of (4-n)*5: 0 gives 20 pixels and 4
	 * collapses to the centre. Vertices run top, upper-right, lower-right, bottom, lower-left,
	 * upper-left.
	 */
	public static void drawRadarChart(int x, int y, int width, byte[] table, int recordOffset, int slot, int color) {
		int spokeStep =5;
		byte[] statOffsets;
		if(table==GameCanvas.teamRatings[0]||table==GameCanvas.teamRatings[1])
			statOffsets =GameCanvas.teamStatOffsets;
		else
			statOffsets =GameCanvas.cardStatOffsets;
		int i;
		byte topStat, bottomStat, upperLeftStat, upperRightStat, lowerRightStat, lowerLeftStat;
		topStat =table[statOffsets[0]+recordOffset];
		bottomStat =table[statOffsets[1]+recordOffset];
		upperLeftStat =table[statOffsets[2]+recordOffset];
		upperRightStat =table[statOffsets[3]+recordOffset];
		lowerRightStat =table[statOffsets[4]+recordOffset];
		lowerLeftStat =table[statOffsets[5]+recordOffset];
		GameCanvas.radarX[slot][0]=x;
		GameCanvas.radarY[slot][0]=y-(4-topStat)* spokeStep;
		GameCanvas.radarX[slot][1]=x+((4-upperRightStat)* spokeStep*GameCanvas.cos30>>0x08);
		GameCanvas.radarY[slot][1]=y-((4-upperRightStat)* spokeStep*GameCanvas.sin30>>0x08);
		GameCanvas.radarX[slot][2]=x+((4-lowerRightStat)* spokeStep*GameCanvas.cos30>>0x08);
		GameCanvas.radarY[slot][2]=y+((4-lowerRightStat)* spokeStep*GameCanvas.sin30>>0x08);
		GameCanvas.radarX[slot][3]=x;
		GameCanvas.radarY[slot][3]=y+((4-bottomStat)* spokeStep);
		GameCanvas.radarX[slot][4]=x-((4-lowerLeftStat)* spokeStep*GameCanvas.cos30>>0x08);
		GameCanvas.radarY[slot][4]=y+((4-lowerLeftStat)* spokeStep*GameCanvas.sin30>>0x08);
		GameCanvas.radarX[slot][5]=x-((4-upperLeftStat)* spokeStep*GameCanvas.cos30>>0x08);
		GameCanvas.radarY[slot][5]=y-((4-upperLeftStat)* spokeStep*GameCanvas.sin30>>0x08);
		GameCanvas.canvasGraphics.setColor(color);
		// The loop uses row 0's length for every slot, so all rows of radarX and radarY must have
		// the same length.
		for(i=0;i<GameCanvas.radarX[0].length;i++) {
			GameCanvas.canvasGraphics.drawLine(
					GameCanvas.radarX[slot][i%GameCanvas.radarX[0].length], GameCanvas.radarY[slot][i%GameCanvas.radarX[0].length],
					GameCanvas.radarX[slot][(i+1)%GameCanvas.radarX[0].length], GameCanvas.radarY[slot][(i+1)%GameCanvas.radarX[0].length]
				);
			// Drawing each edge again one pixel higher doubles the line thickness.
			GameCanvas.canvasGraphics.drawLine(
					GameCanvas.radarX[slot][i%GameCanvas.radarX[0].length], GameCanvas.radarY[slot][i%GameCanvas.radarX[0].length]-1,
					GameCanvas.radarX[slot][(i+1)%GameCanvas.radarX[0].length], GameCanvas.radarY[slot][(i+1)%GameCanvas.radarX[0].length]-1
				);
		}
	}

	/**
	 * bannerTimer advances once per call, and drawing stops for good after step+20 calls until
	 * bannerTimer is reset.
	 */
	public static void drawSlideBar(int y, int h, int step, int speed) {
		if(GameCanvas.bannerTimer>step+20)
			return;
		// Growth step per frame: for h=40 it is (40>>1)/4 = 5. It is added in the five frames
		// before step.
		int insetStep =(h>>1)/4;
		GameCanvas.canvasGraphics.setClip(0, y, 176, h+2);
		GameCanvas.canvasGraphics.setColor(0x000000);
		if(GameCanvas.bannerTimer<step) {
			GameCanvas.canvasGraphics.drawLine(0, y+GameCanvas.bannerInset, (GameCanvas.bannerTimer)*100, y+GameCanvas.bannerInset);
			GameCanvas.canvasGraphics.drawLine(0, y+h-GameCanvas.bannerInset, 176, y+h-GameCanvas.bannerInset);
		}else {
			GameCanvas.canvasGraphics.setColor(0x000000);
			GameCanvas.canvasGraphics.drawLine(GameCanvas.bannerLineX, y+h/2, 176, y+h/2);
		}
		if(GameCanvas.bannerTimer>1) {
			GameCanvas.canvasGraphics.setColor(0x515151);
			if((h-1)-(GameCanvas.bannerInset<<1)>1)
				GameCanvas.canvasGraphics.fillRect(0, y+1+GameCanvas.bannerInset, 176, (h-1)-(GameCanvas.bannerInset<<1));
			if(GameCanvas.bannerTimer>(step-6)&&GameCanvas.bannerTimer<step)
				GameCanvas.bannerInset+=insetStep;
			if(GameCanvas.bannerTimer>step)
				GameCanvas.bannerLineX+=88;
		}
		GameCanvas.bannerTimer+=1;
	}

	/**
	 * In screen state 4, y is mirrored about 264. delta is y*span/528, so y=264 gives half the
	 * span.
	 */
	public static void projectPitchPoint(int x, int y, int width) {
		int delta =0;
		int offsetX;
		y=GameCanvas.screenState!=4? y : (264*2)-y;
		delta =((y*(GameCanvas.bottomEdgeY-GameCanvas.topEdgeY)*2)/(264*4));
		// interpolate between the two volume levels by the scaled position
		offsetX =(width*((GameCanvas.bottomEdgeWidth* delta+GameCanvas.topEdgeWidth*((GameCanvas.bottomEdgeY-GameCanvas.topEdgeY)-delta))/(GameCanvas.bottomEdgeY-GameCanvas.topEdgeY)))*2;
		// The *2, /672 and >>1 together scale by width/672.
		offsetX /=672;
		offsetX >>=1;
		GameCanvas.pitchPointX =offsetX+(GameCanvas.fieldWidth>>1)+GameCanvas.fieldLeft;
		GameCanvas.pitchPointY =GameCanvas.topEdgeY+delta;
	}

	/**
	 * Returns true for end states 99 and 100. For states 2 and 4 it applies the same rule, gated
	 * by extraTimeOnDraw or penaltiesOnDraw; any other state returns false.
	 */
	public static boolean isMatchOver() {
		boolean over =false;
		if(GameCanvas.matchPeriod ==2) {
			over =!GameCanvas.extraTimeOnDraw||(GameState.userTeam.goals !=GameState.opponentTeam.goals&&!GameCanvas.secondLeg)
					||(GameCanvas.secondLeg&&(GameState.opponentTeam.goals !=GameCanvas.firstLegGoalsHome||GameState.userTeam.goals !=GameCanvas.firstLegGoalsAway));
		}else if(GameCanvas.matchPeriod ==4) {
			over =!GameCanvas.penaltiesOnDraw||(GameState.userTeam.goals !=GameState.opponentTeam.goals&&!GameCanvas.secondLeg)
					||(GameCanvas.secondLeg&&(GameState.opponentTeam.goals !=GameCanvas.firstLegGoalsHome||GameState.userTeam.goals !=GameCanvas.firstLegGoalsAway));
		}else if(GameCanvas.matchPeriod ==99){
			over =true;
		}else if(GameCanvas.matchPeriod ==100){
			over =true;
		}
		return over;
	}

	public static void endPeriod() {
		if(isMatchOver()) {
			if(GameCanvas.currentScreen !=139)
				GameUtil.leaveMatch();
			// Board.runWaitScreen shows the report once leaveMatch's wait is over; a training shoot-out
			// returns to the training menu and counts no match.
			if(GameCanvas.connectState !=0) {
				GameCanvas.nextMenuScreen =131;
				return;
			}
			GameCanvas.nextMenuScreen =106;
			// The matches played and a friendly's result against the opponent (won, drawn or lost:
			// three bytes a team) are added to the figures in game_sav and saved.
			GameUtil.accessRecordStore(false);
			// The cap keeps bestScore within 0..255.
			if(GameCanvas.bestScore<0xFF) {
				GameCanvas.bestScore++;
			}
			if(GameCanvas.competitionType ==0) {
				int us =GameState.userTeam.goals, them =GameState.opponentTeam.goals;
				GameCanvas.teamRecords[GameCanvas.chosenTeams[1]*3+(us>them?0:us==them?1:2)]++;
			}
			GameUtil.accessRecordStore(true);
		}else if(GameCanvas.matchPeriod ==4) {
			GameCanvas.matchPeriod =99;
			GameState.kickoffTimer =0;
			GameState.ballLive =false;
			GameState.activeSide =0;
			GameState.userTeam.rightSide =true;
			GameState.opponentTeam.rightSide =false;
			Events.postEvent(8,GameState.activeSide, 0x019500, 0x0100);
		}else if(GameCanvas.matchPeriod ==1&&GameCanvas.currentScreen !=106) {
			// Half-time: the report first; its OK calls here again for the second half.
			GameRenderer2.setScreen(106);
			GameCanvas.reportShowsLineups =false;
			GameCanvas.setScreenState(2);
		}else {
			GameState.activeSide =1-GameState.activeSide;
			GameState.userTeam.rightSide =!GameState.userTeam.rightSide;
			GameState.opponentTeam.rightSide =!GameState.opponentTeam.rightSide;
			Events.postEvent(2, GameState.activeSide, 0x00, 0x00);
			GameCanvas.startPeriod();
			GameCanvas.updateScoreText();
		}
		// A failure while stopping sound is swallowed so the turn change above still stands.
		try {
			GameUtil.stopSound();
		}catch (Exception e) {
		}
	}

	public static void drawMapBufferRegion(int x, int y, int width, int height, int destX, int destY) {
		GameCanvas.canvasGraphics.setClip(destX, destY, width, height);
		GameCanvas.canvasGraphics.drawImage(GameCanvas.mapBuffer, destX-x, destY-y, 0);
	}

	public static void drawPortrait() {
		Sprite.sprites[4].draw(GameCanvas.canvasGraphics, 23, 0, 6, 212, 2, 0, 0);
	}

	public static void drawPowerMeter() {
		int bottomOffset =32;
		if (GameCanvas.connectState == 6)
			bottomOffset =43;
		if((Unit.shotPhase==5&&Unit.charge>=3)||Unit.shotPhase==2||Unit.shotPhase==3||(Unit.shooter!=null&&(Unit.shooter.state==3||Unit.shooter.state==4))||GameCanvas.matchFrame< Unit.meterEnd){
			if(Unit.shooter!=null&&(Unit.shooter.state==3||Unit.shooter.state==4)) {
				if(Unit.shooter.team.rightSide) {
					if(Unit.shooter.worldX<=-0x0C200)
						return;
				}else {
					if(Unit.shooter.worldX>=0xC200)
						return;
				}
			}
			int chargeLength =GameCanvas.powerMeterLength*Unit.charge/12;
			// Rounds down to a multiple of 6: 23 gives 18.
			int width =(chargeLength/6)*6;
			GameCanvas.canvasGraphics.setClip(GameCanvas.powerMeterX, GameCanvas.screenBottom-bottomOffset+14, width, 8);
			GameCanvas.shotMeterSprite.drawFrame(GameCanvas.canvasGraphics, 0, GameCanvas.powerMeterX, GameCanvas.screenBottom-bottomOffset+14, 0);
			if(Unit.mark!=0) {
				int scaledMark =GameCanvas.powerMeterLength*Unit.mark;
				int x =scaledMark/12;
				// The marker is capped at the meter's full length before it is offset by powerMeterX.
				if(x>GameCanvas.powerMeterLength)
					x=GameCanvas.powerMeterLength;
				x+=GameCanvas.powerMeterX;
				GameCanvas.canvasGraphics.setClip(0,0,176,220);
				GameCanvas.canvasGraphics.setColor(0x4476EE);
				GameCanvas.canvasGraphics.drawRect(14,200,65,7);
				GameCanvas.canvasGraphics.setColor(0x000000);
				GameCanvas.canvasGraphics.fillRect(15,201,64,6);
				// The marker alternates red and yellow with the parity of matchFrame.
				GameCanvas.canvasGraphics.setColor(GameCanvas.matchFrame%2==0? 0xFF0000 : 0xFFFF00);
				GameCanvas.canvasGraphics.drawLine(x, 200+2, x, 204+1);
				GameCanvas.canvasGraphics.drawLine(x-1, 200+2, x-1, 204+1);
			}
		}

	}

	public static void drawOverlay() {
		if(GameCanvas.effectsOn&&GameCanvas.hasBonus) {
			Actor.bonusActor.screenX =GameCanvas.cameraX+88;
			Actor.bonusActor.screenY =GameCanvas.cameraY+46;
			Actor.bonusActor.advance();
			GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
			Actor.bonusActor.draw(GameCanvas.canvasGraphics, GameCanvas.cameraX, GameCanvas.cameraY);
			if(Actor.bonusActor.finished) GameCanvas.hasBonus =false;
		}
	}

	public static void buildMatchFlags(boolean x, boolean withSmallFlags) {
		if(GameCanvas.connectState ==2)return;
		// Builds a 13×20 image holding two tiles stacked 10 pixels apart. In stages other than 0,
		// chosenTeams entries go through slotTeams first.
		GameCanvas.flagGraphics =(GameCanvas.matchFlags =Image.createImage(13, 20)).getGraphics();
		if(GameCanvas.competitionType ==0) {
			GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.chosenTeams[0],0,0,0,false,false);
			GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.chosenTeams[1],0,0xA,0,false,false);
		}else {
			GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.slotTeams[GameCanvas.chosenTeams[0]],0,0,0,false,false);
			GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.slotTeams[GameCanvas.chosenTeams[1]],0,0xA,0,false,false);
		}
		// flagGraphics is cleared once each image is built, so it never points at an image that
		// is done.
		GameCanvas.flagGraphics =null;
		if(withSmallFlags) {
			GameCanvas.flagGraphics =(GameCanvas.matchSmallFlags =Image.createImage(9, 14)).getGraphics();
			GameCanvas.flagGraphics.setColor(0x3A0D03);
			GameCanvas.flagGraphics.setClip(0, 0, 9, 14);
			GameCanvas.flagGraphics.fillRect(0, 0, 9, 14);
			if(GameCanvas.competitionType ==0) {
				GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.chosenTeams[0],0,0,1,false,false);
				GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.chosenTeams[1],0,0x07,1,false,false);
			}else {
				GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.slotTeams[GameCanvas.chosenTeams[0]],0,0,1,false,false);
				GameCanvas.drawTeamFlag(GameCanvas.flagGraphics, GameCanvas.slotTeams[GameCanvas.chosenTeams[1]],0,0x07,1,false,false);
			}
			GameCanvas.flagGraphics =null;
		}
	}

	protected static void drawArrows(int x, int y, int halfSpan, int mode, int style) {
		Actor marker;

		// markerCallCount counts repeated calls within one stateTimer value and does not advance during
		// phase 105. It selects the first, second, third or repeat marker.
		if(GameCanvas.markerCallFrame !=GameCanvas.stateTimer) {
			GameCanvas.markerCallCount =0;
			GameCanvas.markerCallFrame =GameCanvas.stateTimer;
		}else if(GameCanvas.currentScreen !=105) {
			GameCanvas.markerCallCount ++;
		}

		if(GameCanvas.markerCallCount ==0)
			marker =Actor.firstMarker;
		else if(GameCanvas.markerCallCount ==1)
			marker =Actor.secondMarker;
		else if(GameCanvas.markerCallCount ==2)
			marker =Actor.thirdMarker;
		else
			marker =Actor.repeatMarker;
		if(style==0) {
			switch(mode)
			{
			default:break;
			case 0:
			case 5:
			case 6:
				marker.setAnimation(34, false);break;
			}
		}else if(style==1) {
			switch(mode)
			{
			default:break;
			case 0:
			case 5:
			case 6:
				marker.setAnimation(40, false);break;
			case 1:
			case 4:
				marker.setAnimation(36, false);break;
			case 7:
				marker.setAnimation(38, false);break;
			}
		}else{
			switch(mode)
			{
			default:break;
			case 1:
				marker.setAnimation(42, false);break;
			}
		}
		marker.advance();
		// Modes 0 and 6 draw below by halfSpan, and 0 also draws a flipped copy above. Mode 5
		// draws only above. Modes 1, 4 and 7 draw to the right, and 1 also draws the region to the
		// left. Mode 3 draws only the left region.
		switch(mode)
		{
		default:break;
		case 0:
		case 6:
			marker.sprite.draw(GameCanvas.canvasGraphics, x, y+halfSpan, false, false, marker.frame, 0);
			if(mode==6)break;
			marker.sprite.draw(GameCanvas.canvasGraphics, x, y-halfSpan, false, true, marker.frame, 0);
			break;
		case 1:
		case 4:
			marker.sprite.draw(GameCanvas.canvasGraphics, x+halfSpan, y, false, false, marker.frame, 0);
			if(mode!=4){
				marker.sprite.drawAnimFrame(GameCanvas.canvasGraphics, marker.anim-1,marker.aframe, 0+x-halfSpan, y, 0,0);
			}
			break;
		case 3:
			marker.sprite.drawAnimFrame(GameCanvas.canvasGraphics, marker.anim-1,marker.aframe, 0+x-halfSpan, y, 0,0);
			break;
		case 5:
			marker.sprite.draw(GameCanvas.canvasGraphics, x, y-halfSpan, false, true, marker.frame, 0);
			break;
		case 7:
			marker.sprite.draw(GameCanvas.canvasGraphics, x+halfSpan, y, false, false, marker.frame, 0);
			break;
		}
	}

	public static void drawArrowPair(int x, int y, int halfSpan, int unused) {
		drawArrows(x, y,halfSpan, 0,1);
	}

	public static void rollPlayerForm(int side, int card) {
		// Cells are 12 bytes each and 16 per row, so x*192+y*12 addresses byte 0 of cell (x, y).
		int index = (side*192)+(card*12);
		int roll = GameUtil.randomRange(1,100);
		// For an even roll over 1..100, the value is 1 half the time, 0 a fifth of the time and 2
		// three tenths of the time.
		if(roll<=50) {
			GameCanvas.playerStats[index+4]=1;
		}else if(roll<=70) {
			GameCanvas.playerStats[index+4]=0;
		}else {
			GameCanvas.playerStats[index+4]=2;
		}
	}

	static String readString(int start, int len) {
		char[] c =new char[len];
		int i =0;
		// Text starts at byte 10212 of teamDatabase, and each byte maps to a char in 0..255. len 0
		// yields an empty string.
		for(;i<len;i++)
			c[i] =(char)(GameCanvas.teamDatabase[start+10212+i]&0xFF);
		String s =new String(c,0,i);
		return s;
	}

	/**
	 * Plays one pairing and returns 3, 2 or 1 from slotA's side: 3 when slotA wins, 2 on a tie, 1
	 * when slotB wins. It also updates both slots' packed 16-bit total in bytes 5–6 and their
	 * running count in byte 7, and logs the pairing in roundFixtures.
	 */
	public static byte playFixture(int slotA, int slotB) {
		if(slotA!=GameCanvas.userTeamIndex&&slotB!=GameCanvas.userTeamIndex) {
			int strongerGoals, goalDiff;
			int[] strengths =new int[2];
			int meanStrength =0;
			int strongerSide =0, rolledOutcome;
			strengths[0] =GameCanvas.standings[slotA][0];
			strengths[1] =GameCanvas.standings[slotB][0];
			// meanStrength ends up as the mean of the two strengths, not the larger one; for 80 and 60 it
			// is 70, strongerSide is 0 and the stronger side's base score is (80-70)/3 = 3.
			meanStrength =(strengths[0]+strengths[1])/2;
			strongerSide =(strengths[0]>=strengths[1]? 0 : 1);
			goalDiff =strengths[strongerSide];
			strongerGoals =(goalDiff-meanStrength)/3;
			if(strongerGoals==0)
				strongerGoals=1;
			strongerGoals+=GameUtil.randomRange(-2, 2);
			if(strongerGoals<0)strongerGoals=0;
			int weakerGoals =GameUtil.randomRange(0,2);
			if(GameCanvas.competitionRound>2&&weakerGoals==strongerGoals)
				strongerGoals++;
			// Bytes 5 and 6 hold one signed 16-bit value, high byte first; writing it back as
			// (v>>8)&0xFF and (byte)v keeps only the low 16 bits.
			goalDiff =GameCanvas.readShort(GameCanvas.standings[slotA], 5);
			if(strongerSide==0)
				goalDiff+=(strongerGoals-weakerGoals);
			else
				goalDiff+=(weakerGoals-strongerGoals);
			GameCanvas.standings[slotA][5] =(byte)((goalDiff>>0x08)&0xFF);
			GameCanvas.standings[slotA][6] =(byte)(goalDiff);
			// strongerSide says which side got strongerGoals; each side's byte 7 gets its own score, so the two
			// updates are mirror images.
			GameCanvas.standings[slotA][7] +=(strongerSide==0? strongerGoals : weakerGoals);
			goalDiff =GameCanvas.readShort(GameCanvas.standings[slotB], 5);
			if(strongerSide==0)
				goalDiff+=(weakerGoals-strongerGoals);
			else
				goalDiff+=(strongerGoals-weakerGoals);
			GameCanvas.standings[slotB][5] =(byte)((goalDiff>>0x08)&0xFF);
			GameCanvas.standings[slotB][6] =(byte)(goalDiff);
			GameCanvas.standings[slotB][7] +=(strongerSide==0? weakerGoals : strongerGoals);
			boolean boost =false;
			// roundFixtures is laid out as 4 bytes per pairing: slotA, slotB, slotA's score, slotB's
			// score. roundFixtureCount is the index of the next free pairing.
			if(GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+2]+GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+3]
					> ((byte)strongerGoals)+((byte)weakerGoals))
				boost =true;
			boost ^=GameCanvas.userAtHome;
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)] =(byte)slotA;
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1] =(byte)slotB;
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+2] =(byte)(strongerSide==0? strongerGoals : weakerGoals);
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+3] =(byte)(strongerSide==0? weakerGoals : strongerGoals);
			GameCanvas.roundFixtureCount++;
			if(GameCanvas.competitionId==2&&GameCanvas.competitionRound>=3&&GameCanvas.secondLeg) {
				if(GameCanvas.readShort(GameCanvas.standings[slotA],5)<=0&&
							(GameCanvas.readShort(GameCanvas.standings[slotA],5)!=0||!boost))
					rolledOutcome =1;
				else
					rolledOutcome =3;
			}else
			{
				// The results follow the score, not strongerSide. If the stronger side scores fewer,
				// the weaker one still wins.
				if(strongerGoals>weakerGoals)
					rolledOutcome =(strongerSide==0? 3 : 1);
				else if(strongerGoals==weakerGoals)
					rolledOutcome =2;
				else
					rolledOutcome =(strongerSide==0? 1 : 3);
			}
			return (byte)rolledOutcome;
		}
		// When either slot equals userTeamIndex, the scores come from the match just played rather
		// than from a roll.
		GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)] =(byte)slotA;
		GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1] =(byte)slotB;
		int delta;
		delta =GameCanvas.readShort(GameCanvas.standings[slotA],5);
		if(slotA==GameCanvas.userTeamIndex){
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+2] =(byte)GameState.userTeam.goals;
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+3] =(byte)GameState.opponentTeam.goals;
			delta+=(GameState.userTeam.goals-GameState.opponentTeam.goals);
		}else {
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+3] =(byte)GameState.userTeam.goals;
			GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+2] =(byte)GameState.opponentTeam.goals;
			delta+=(GameState.opponentTeam.goals-GameState.userTeam.goals);
		}
		GameCanvas.standings[slotA][5] =(byte)((delta>>0x08)&0xFF);
		GameCanvas.standings[slotA][6] =(byte)(delta);
		// byte 7 still gets userGoalTally and opponentGoalTally here, kept in step with which side userTeamIndex is
		// on.
		GameCanvas.standings[slotA][7] +=(slotA==GameCanvas.userTeamIndex ? GameCanvas.userGoalTally : GameCanvas.opponentGoalTally);
		delta =GameCanvas.readShort(GameCanvas.standings[slotB],5);
		if(slotA==GameCanvas.userTeamIndex)
			delta+=(GameState.opponentTeam.goals-GameState.userTeam.goals);
		else
			delta+=(GameState.userTeam.goals-GameState.opponentTeam.goals);
		GameCanvas.standings[slotB][5] =(byte)((delta>>0x08)&0xFF);
		GameCanvas.standings[slotB][6] =(byte)(delta);
		GameCanvas.standings[slotB][7] +=(slotA==GameCanvas.userTeamIndex ? GameCanvas.opponentGoalTally : GameCanvas.userGoalTally);
		GameCanvas.roundFixtureCount++;
		int playedOutcome =0;
		if(GameCanvas.competitionId==2&&GameCanvas.competitionRound>=3&&GameCanvas.secondLeg) {
			if(GameCanvas.readShort(GameCanvas.standings[slotA],5)>=0)
				playedOutcome =3;
			else
				playedOutcome =1;
		}else
			playedOutcome =(byte)(slotA==GameCanvas.userTeamIndex ? 
					GameCanvas.lastResult : 4-GameCanvas.lastResult);
		return (byte)playedOutcome;
	}

	public static void playCupRound() {
		int i,j,k;
		GameCanvas.roundFixtureCount =0;
		for(i=0;i<64;i++)
			GameCanvas.roundFixtures[i] =-1;
		// competitionRound 0..2 plays group rounds of four slots each. The pairings are (0,1)(2,3) in round
		// 0, (0,2)(1,3) in round 1 and (0,3)(1,2) in round 2, so every pair meets once.
		if(GameCanvas.competitionRound<3) {
			for(i=0;i<GameCanvas.competitionSize/4;i++) {
				byte result =playFixture(i<<2,(i<<2)+GameCanvas.competitionRound+1);
				// A result of 3 bumps slotA's column 2 and slotB's column 4, a result of 2 bumps
				// column 3 on both, and a result of 1 does the reverse of 3. Column 1 gets 3 per
				// win and 1 per tie.
				GameCanvas.standings[i<<2][5-result]++;
				GameCanvas.standings[(i<<2)+GameCanvas.competitionRound+1][result+1]++;
				if(result==3) {
					GameCanvas.standings[i<<2][1]+=3;
				}else if(result==2) {
					GameCanvas.standings[i<<2][1]++;
					GameCanvas.standings[(i<<2)+GameCanvas.competitionRound+1][1]++;
				}else {
					GameCanvas.standings[(i<<2)+GameCanvas.competitionRound+1][1]+=3;
				}
				byte secondResult =playFixture((i<<2)+(4-GameCanvas.competitionRound)/2,(i<<2)+3-GameCanvas.competitionRound/2);
				GameCanvas.standings[(i<<2)+(4-GameCanvas.competitionRound)/2][5-secondResult]++;
				GameCanvas.standings[(i<<2)+3-GameCanvas.competitionRound/2][secondResult+1]++;
				if(secondResult==3) {
					GameCanvas.standings[(i<<2)+(4-GameCanvas.competitionRound)/2][1]+=3;
				}else if(secondResult==2) {
					GameCanvas.standings[(i<<2)+(4-GameCanvas.competitionRound)/2][1]++;
					GameCanvas.standings[(i<<2)+3-GameCanvas.competitionRound/2][1]++;
				}else {
					GameCanvas.standings[(i<<2)+3-GameCanvas.competitionRound/2][1]+=3;
				}
			}
			// The group tables are ranked only after the last group round, or early in the case
			// that also triggers the special result rule in playFixture.
			if((GameCanvas.competitionRound==2&&GameCanvas.competitionId!=2)||(GameCanvas.competitionRound==0&&GameCanvas.competitionId==2&&GameCanvas.secondLeg)) {
				for(j=0;j<GameCanvas.competitionSize/4;j++) {
					byte[] points =new byte[4];
					short[] goalDiffs =new short[4];
					for(i=0;i<4;i++) {
						points[i] =GameCanvas.standings[(j<<2)+i][1];
						goalDiffs[i] =GameCanvas.readShort(GameCanvas.standings[(j<<2)+i], 5);
					}
					byte[] order =new byte[]{0,1,2,3};
					for(i=0;i<4;i++) {
						for(k=i+1;k<4;k++) {
							// Orders by column 1, then by the packed total, both descending.
							// order tracks each row's position inside the group.
							if(points[i]<points[k]||(points[i]==points[k]&&goalDiffs[i]<goalDiffs[k])) {
								byte tmp =points[i];
								points[i] =points[k];
								points[k] =tmp;
								tmp =order[i];
								order[i] =order[k];
								order[k] =tmp;
								short tmpDiff =goalDiffs[i];
								goalDiffs[i] =goalDiffs[k];
								goalDiffs[k] =tmpDiff;
							}
						}
					}
					// on a full tie with second place, the current team takes second place
					if((j<<2)<=GameCanvas.userTeamIndex&&GameCanvas.userTeamIndex<=(j<<2)+3) {
						if(order[3]+(j<<2)==GameCanvas.userTeamIndex) {
							if(points[3]==points[1]&&goalDiffs[3]==goalDiffs[1]) {
								byte tmpPos =order[3];
								order[3] =order[1];
								order[1] =tmpPos;
							}
						}else if(order[2]+(j<<2)==GameCanvas.userTeamIndex) {
							if(points[2]==points[1]&&goalDiffs[2]==goalDiffs[1]) {
								byte tmpPos =order[2];
								order[2] =order[1];
								order[1] =tmpPos;
							}
						}
						// userEliminated ends up true only when the current slot finished below
						// second place in its group.
						if(order[0]+(j<<2)!=GameCanvas.userTeamIndex&&order[1]+(j<<2)!=GameCanvas.userTeamIndex)
							GameCanvas.userEliminated =true;
						else GameCanvas.userEliminated =false;
					}
					// Two banks of 16 bytes alternate with bracketBank. Each group writes its
					// first and second place to positions j*2 and j*2+1.
					GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)] =(byte)(order[0]+(j<<2));
					GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)+1] =(byte)(order[1]+(j<<2));
				}
				// Crosses the groups. For 16 slots, j=0 swaps bank positions 1 and 4 and j=1 swaps
				// positions 3 and 6.
				for(j=0;j<GameCanvas.competitionSize/8;j++) {
					byte tmpSlot =GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)+1];
					GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)+1] =GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)+GameCanvas.competitionSize/4];
					GameCanvas.knockoutBracket[((GameCanvas.bracketBank%2)<<4)+(j<<1)+GameCanvas.competitionSize/4] =tmpSlot;
				}
			}
		}else if(GameCanvas.competitionRound<7) {
			// Knockout stages read pairs from knockoutBracket at bracketRoundStarts[competitionRound-3] and write each
			// winner to bracketRoundStarts[competitionRound-2]+j. userEliminated turns false once chosenTeams[0] wins its
			// pairing.
			GameCanvas.userEliminated =true;
			for(j=0;j<GameUtil.powerOfTwo(2, 6-GameCanvas.competitionRound);j++) {
				if(playFixture(GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)],GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)+1])==3) {
					GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-2]+j] =GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)];
					if(GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)]==GameCanvas.chosenTeams[0])
						GameCanvas.userEliminated =false;
				}else {
					GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-2]+j] =GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)+1];
					if(GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(j<<1)+1]==GameCanvas.chosenTeams[0])
						GameCanvas.userEliminated =false;
				}
			}
		}
	}

	/**
	 * Builds the same pairings as playCupRound without playing them. It records the opponent of
	 * chosenTeams[0] in chosenTeams[1], and sets userAtHome from secondLeg, flipped by which side of
	 * the pair chosenTeams[0] is on.
	 */
	public static void buildCupFixtures() {
		int i;
		GameCanvas.roundFixtureCount =0;
		for(i=0;i<64;i++)
			GameCanvas.roundFixtures[i] =-1;
		if(GameCanvas.competitionRound<3) {
			for(i=0;i<GameCanvas.competitionSize>>2;i++) {
				GameCanvas.roundFixtures[GameCanvas.roundFixtureCount<<2] =(byte)(i<<2);
				GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1] =(byte)((i<<2)+GameCanvas.competitionRound+1);
				GameCanvas.roundFixtureCount++;
				GameCanvas.roundFixtures[GameCanvas.roundFixtureCount<<2] =(byte)((i<<2)+(4-GameCanvas.competitionRound)/2);
				GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1] =(byte)((i<<2)+3-GameCanvas.competitionRound/2);
				GameCanvas.roundFixtureCount++;
			}
			// roundFixtures holds 64 bytes, so at most 16 pairings of 4 bytes; this scan stops at the
			// first pairing containing chosenTeams[0].
			for(i=0;i<GameCanvas.competitionSize>>1;i++) {
				if(GameCanvas.roundFixtures[i<<2]==GameCanvas.chosenTeams[0]) {
					GameCanvas.chosenTeams[1] =GameCanvas.roundFixtures[(i<<2)+1];
					GameCanvas.userAtHome =!GameCanvas.secondLeg;
					break;
				}else if(GameCanvas.roundFixtures[(i<<2)+1]==GameCanvas.chosenTeams[0]) {
					GameCanvas.chosenTeams[1] =GameCanvas.roundFixtures[i<<2];
					GameCanvas.userAtHome =GameCanvas.secondLeg;
					break;
				}

			}
		}else if(GameCanvas.competitionRound<7) {
			for(i=0;i<GameUtil.powerOfTwo(2, 6-GameCanvas.competitionRound);i++) {
				GameCanvas.roundFixtures[GameCanvas.roundFixtureCount<<2] =GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(i<<1)];
				GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1] =GameCanvas.knockoutBracket[GameCanvas.bracketRoundStarts[GameCanvas.competitionRound-3]+(i<<1)+1];
				if(GameCanvas.roundFixtures[GameCanvas.roundFixtureCount<<2]==GameCanvas.chosenTeams[0]) {
					GameCanvas.chosenTeams[1] =GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1];
					GameCanvas.userAtHome =!GameCanvas.secondLeg;
				}else if(GameCanvas.roundFixtures[(GameCanvas.roundFixtureCount<<2)+1]==GameCanvas.chosenTeams[0]){
					GameCanvas.chosenTeams[1] =GameCanvas.roundFixtures[GameCanvas.roundFixtureCount<<2];
					GameCanvas.userAtHome =GameCanvas.secondLeg;
				}
				GameCanvas.roundFixtureCount++;
			}
		}
	}

	public static void resetCompetition() {
		int k,j;
		GameCanvas.competitionRound =0;
		for(k=0;k<GameCanvas.standings.length;k++) {
			for(j=0;j<8;j++) {
				GameCanvas.standings[k][j] =0;
			}
		}
		// -1 in knockoutBracket marks an empty bracket position.
		for(k=0;k<GameCanvas.knockoutBracket.length;k++) {
			GameCanvas.knockoutBracket[k] =-1;
		}
	}

	/**
	 * -1 in slotTeams marks an empty slot. In swap mode the two slots trade contents and
	 * userTeamIndex follows its slot. Otherwise source moves into targetSlot, and every other slot that
	 * held it is emptied.
	 */
	public static void placeTeamInSlot(byte source, byte targetSlot) {
		int slot;
		byte oldTeam =GameCanvas.slotTeams[targetSlot];
		if(GameCanvas.swapMode) {
			if(GameCanvas.slotTeams[targetSlot]==-1&&GameCanvas.slotTeams[source]==-1)
				return;
			GameCanvas.slotTeams[targetSlot] =GameCanvas.slotTeams[source];
			GameCanvas.slotTeams[source] =oldTeam;
			if(GameCanvas.slotTeams[source]!=-1)
				GameCanvas.standings[source][0] =GameCanvas.teamDatabase[GameCanvas.slotTeams[source]];
			if(GameCanvas.userTeamIndex==source||GameCanvas.userTeamIndex==targetSlot)
				GameCanvas.userTeamIndex =(GameCanvas.userTeamIndex==source? (int)targetSlot : (int)source);
		}else {
			for(slot=0;slot<GameCanvas.competitionSize;slot++){
				if(GameCanvas.slotTeams[slot]==source){
					GameCanvas.slotTeams[slot] =-1;
					oldTeam =0;
					if(slot==GameCanvas.userTeamIndex)
						GameCanvas.userTeamIndex =targetSlot;
					if(GameCanvas.slotTeams[targetSlot]!=-1)
						GameCanvas.cardLeft--;
				}
			}
			GameCanvas.slotTeams[targetSlot] =source;
			// cardLeft is adjusted as occupied slots are emptied or filled; when it reaches 0,
			// userTeamIndex is pinned to targetSlot.
			if(GameCanvas.cardLeft==0)
				GameCanvas.userTeamIndex =targetSlot;
			if(oldTeam==-1)
				GameCanvas.cardLeft++;

		}
		if(GameCanvas.slotTeams[targetSlot]!=-1)
			GameCanvas.standings[targetSlot][0] =GameCanvas.teamDatabase[GameCanvas.slotTeams[targetSlot]];
		GameCanvas.focusTarget =-1;
	}

	public static void clearPlayerStats() {
		for(int i=0;i<GameCanvas.competitionGoals.length;i++)
			GameCanvas.competitionGoals[i] =0;
		for(int i=0;i<GameCanvas.playerAssists.length;i++)
			GameCanvas.playerAssists[i] =0;
		for(int i=0;i<GameCanvas.playerRatings.length;i++)
			GameCanvas.playerRatings[i] =0;
		for(int i=0;i<GameCanvas.opponentRatings.length;i++)
			GameCanvas.opponentRatings[i] =0;
	}

	/**
	 * Each entry in the leaderboards arrays is {value, category | slot<<8}. When showsUserGroup is set, rows
	 * from userRow onward shift up by one so slot userRow is left out, and the spare rows at the end take
	 * the stored best values.
	 */
	public static void buildLeaderboards() {
		int i,run,groupStride,teamCount,userRow,layer;
		boolean showsUserGroup =true;
		teamCount =(GameCanvas.competitionId<=2?
				GameCanvas.competitionSize : GameCanvas.competitionSize>>1);
		groupStride =(GameCanvas.competitionId<=2? 0 : GameCanvas.competitionSize>>1);

		userRow =GameCanvas.userTeamIndex;
		if(groupStride!=0){
			userRow =GameCanvas.userTeamIndex%groupStride;
			showsUserGroup =GameCanvas.dialogChoice ==GameCanvas.userTeamIndex/groupStride;
		}
		int[] rowCounts =new int[3];
		rowCounts[0] =(teamCount<<1)+(showsUserGroup? 14 : 0);
		rowCounts[1] =teamCount+(showsUserGroup? 15 : 0);
		rowCounts[2] =10+(showsUserGroup? 11 : 0);
		GameCanvas.leaderboards=new short[][][] {
				new short[rowCounts[0]][2],new short[rowCounts[1]][2],new short[rowCounts[2]][2]
		};
		// low byte of entry [1] holds the category, high byte the slot
		for(i=0;i<rowCounts[0];i++) {
			if(i>>1>=userRow&&showsUserGroup){
				if(i>>1>=userRow&&i<(teamCount<<1)-2){
					if(i%2==0) {
						GameCanvas.leaderboards[0][i][0] =(short)(GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i+2>>1)][7]/3
								+GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i+2>>1)][7]%3);
						GameCanvas.leaderboards[0][i][1] =0x00|10;
					}else {
						GameCanvas.leaderboards[0][i][0] =(short)(GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i+2>>1)][7]/3);
						GameCanvas.leaderboards[0][i][1] =0x00|9;
					}
					GameCanvas.leaderboards[0][i][1] |=(i+2>>1)<<8;
				}else if(i>=(teamCount<<1)-2){
					GameCanvas.leaderboards[0][i][1] =(short)(i-((teamCount<<1)-2));
					GameCanvas.leaderboards[0][i][1] |=userRow<<8;
					GameCanvas.leaderboards[0][i][0] =GameCanvas.competitionGoals[i-(teamCount<<1)+2];
				}
			}else {
				if(i%2==0) {
					GameCanvas.leaderboards[0][i][0] =(short)(GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i>>1)][7]/3
							+GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i>>1)][7]%3);
					GameCanvas.leaderboards[0][i][1] =0x00|10;
				}else {
					GameCanvas.leaderboards[0][i][0] =(short)(GameCanvas.standings[(GameCanvas.dialogChoice*groupStride)+(i>>1)][7]/3);
					GameCanvas.leaderboards[0][i][1] =0x00|9;
				}
				GameCanvas.leaderboards[0][i][1] |=(i>>1)<<8;
			}
		}
		for(i=0;i<rowCounts[1];i++) {
			if(i>=userRow&&showsUserGroup){
				if(i>=userRow&&i<teamCount-1){
					GameCanvas.leaderboards[1][i][1] =(short)GameUtil.findSlot(i+1);
					GameCanvas.leaderboards[1][i][1] |=(i+1)<<8;
					GameCanvas.leaderboards[1][i][0] =(short)(GameCanvas.leaderboards[0][i<<1][0]/2
							+GameCanvas.leaderboards[0][i<<1][0]%2);
				}else if(i>=teamCount-1){
					GameCanvas.leaderboards[1][i][1] =(short)(i-(teamCount-1));
					GameCanvas.leaderboards[1][i][1] |=userRow<<8;
					GameCanvas.leaderboards[1][i][0] =GameCanvas.playerAssists[i-(teamCount-1)];
				}
			}else {
				GameCanvas.leaderboards[1][i][1] =(short)GameUtil.findSlot(i);
				GameCanvas.leaderboards[1][i][1] |=i<<8;
				GameCanvas.leaderboards[1][i][0] =(short)(GameCanvas.leaderboards[0][(i)<<1][0]/2
						+GameCanvas.leaderboards[0][(i)<<1][0]%2);
			}
		}
		// Layer 2 takes five entries from layer 0 and then five from layer 1, restarting at row 0
		// for layer 1. It skips any entry whose slot is userRow, and adds 800 to each opponentRatings value.
		for(layer=0;layer<3;layer++) {
			if(layer==2)
				for(i=0,run=0;i<rowCounts[layer];i++) {
					if(i<10) {
						GameCanvas.leaderboards[2][i][0] =(short)(GameCanvas.opponentRatings[i]+800);
						if(i==5)run=0;
						while(((GameCanvas.leaderboards[i<5? 0 : 1][run][1]>>8)&0xFF)==userRow)run++;
						GameCanvas.leaderboards[2][i][1] =GameCanvas.leaderboards[i<5? 0 : 1][run][1];
						run++;
					}else {
						GameCanvas.leaderboards[2][i][1] =(short)(i-10);
						GameCanvas.leaderboards[2][i][1] |=userRow<<8;
						GameCanvas.leaderboards[2][i][0] =GameCanvas.playerRatings[i-10];
					}
				}
			// sort descending by value
			for(run=0;run<rowCounts[layer];run++) {
				// groupStride is reused here as the inner index; its earlier value is no longer needed.
				for(groupStride=run+1;groupStride<rowCounts[layer];groupStride++) {
					if(GameCanvas.leaderboards[layer][run][0]<GameCanvas.leaderboards[layer][groupStride][0]) {
						short[] t =GameCanvas.leaderboards[layer][run];
						GameCanvas.leaderboards[layer][run] =GameCanvas.leaderboards[layer][groupStride];
						GameCanvas.leaderboards[layer][groupStride] =t;
					}
				}
			}
		}
	}

	public static void drawLeaderboard() {
		int i,slot;
		int teamCount =(GameCanvas.competitionId<=2? GameCanvas.competitionSize : GameCanvas.competitionSize>>1);
		int groupStride =(GameCanvas.competitionId<=2? 0 : GameCanvas.competitionSize>>1);
		Painter.drawPanel(5,33,164,130,0x060612, true);
		drawLabel(43, 36+52,8+36,ResourceReader.loadString(216+GameCanvas.statsPage-1),0, true, false);
		drawArrowPair(83, 36+72,5+36,0);
		String[] columnLabels=new String[] {
			ResourceReader.loadString(214), ResourceReader.loadString(215),
			ResourceReader.loadString(219+GameCanvas.statsPage-1),
		};
		GameCanvas.hintCode =272;
		for(i=0;i<3;i++){
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, columnLabels[i],GameCanvas.labelX+i*45,36+39,1,1,0);
		}
		for(i=0;i<4;i++) {
			slot =(GameCanvas.leaderboards[GameCanvas.statsPage-1][i+GameCanvas.focusColumn][1]>>8)&0xFF;
			if(GameCanvas.dialogChoice*teamCount+slot!=
					GameCanvas.userTeamIndex||(GameCanvas.frameIndex%10<5&&GameCanvas.statsPage<0)||(GameCanvas.statsPage>0)){
				GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics,GameCanvas.slotTeams[(GameCanvas.dialogChoice*groupStride)+slot],
						20,36+44+i*15+11,0,false,true);
			}
			GameCanvas.canvasGraphics.setClip(0,0,176,220);
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, new StringBuffer().append("").append(i+1+GameCanvas.focusColumn).toString(), 51, 36+44+i*15+11,1,1,0);
			byte team=GameCanvas.slotTeams[(GameCanvas.dialogChoice*groupStride)+slot];
			int player =GameCanvas.leaderboards[GameCanvas.statsPage-1][i+GameCanvas.focusColumn][1]&0xFF;
			// each text entry: 2-byte offset, then length in the high nibble
			int entry =1380+(((team<<4)+player)*6);
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, 
					new StringBuffer().append("").append(readString(GameCanvas.readShort(GameCanvas.teamDatabase, entry),(GameCanvas.teamDatabase[entry+2]&0xFF)>>4)).toString(), 
					88+8, 36+44+i*15+11,1,1,0);
			String total =String.valueOf(GameCanvas.leaderboards[GameCanvas.statsPage-1][i+GameCanvas.focusColumn][0]);
			// Values in layer 3 are hundredths: 1234 shows as "12.34" and 1200 as "12.00".
			if(GameCanvas.statsPage==3) {
				int hundredths =GameCanvas.leaderboards[GameCanvas.statsPage-1][i+GameCanvas.focusColumn][0]%100;
				total =String.valueOf(new StringBuffer().append(GameCanvas.leaderboards[GameCanvas.statsPage-1][i+GameCanvas.focusColumn][0]/100).append(".").append(hundredths<10? "0" : "").append(hundredths).toString());
			}
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, total , 141, 36+44+i*15+11,1,1,0);
		}
	}

	public static void drawStandings() {
		int i,x,slot,rowY;
		int groupSize =GameCanvas.competitionType ==1? 4 : GameCanvas.competitionSize>>1;
		byte[] order =new byte[groupSize];
		for(i=0;i<groupSize;i++) {
			order[i] =(byte)i;
		}
		byte[] points =new byte[groupSize];
		short[] goalDiffs =new short[groupSize];
		for(i=0;i<groupSize;i++) {
			points[i] =GameCanvas.standings[(GameCanvas.dialogChoice*groupSize)+i][1];
			goalDiffs[i] =GameCanvas.readShort(GameCanvas.standings[(GameCanvas.dialogChoice*groupSize)+i], 5);
		}

		// order by points, then by goal difference
		for(i=0;i<groupSize;i++) {
			for(x=i+1;x<groupSize;x++) {
				if(points[i]<points[x]||(points[i]==points[x]&&goalDiffs[i]<goalDiffs[x])) {
					byte tmp =points[i];
					points[i] =points[x];
					points[x] =tmp;
					tmp =order[i];
					order[i] =order[x];
					order[x] =tmp;
					short tmpDiff =goalDiffs[i];
					goalDiffs[i] =goalDiffs[x];
					goalDiffs[x] =tmpDiff;
				}
			}
		}
		GameCanvas.canvasGraphics.setClip(0,0,176,220);
		Painter.drawPanel(5,33, 164, 122, 0xFFFFFF, true);
		GameCanvas.canvasGraphics.setColor(0x5A5A5A);
		GameCanvas.canvasGraphics.fillRect(8,36,158,14);
		if(GameCanvas.currentScreen ==126) {
			GameCanvas.canvasGraphics.setColor(0x0439F7);
			GameCanvas.canvasGraphics.fillRect(8,36+43,158,28);
		}
		drawLabel(21, 36+52,1+36,new StringBuffer().append(ResourceReader.loadString(GameCanvas.competitionId >2? 32 : 182)).append(" ").append((char)('A'+GameCanvas.dialogChoice)).toString(), 0, true, false);
		if(groupSize!=4)
			drawArrowPair(81, 36+65,4+36,0);
		drawArrows(88, 36+1,15+36,1,1);
		GameCanvas.canvasGraphics.setColor(0x000000);
		for(i=0;i<6;i++){
			GameCanvas.drawLocalized(GameCanvas.canvasGraphics, i+176,51+i*20,64,1,1,0);
		}

		if(GameCanvas.competitionType==2&&GameCanvas.frameIndex==1){
			for(i=0;i<groupSize;i++) {
				if(GameCanvas.userTeamIndex==order[i]) {
					GameCanvas.focusColumn =i;
					break;
				}
			}
			// Clamps the first visible row so four rows always fit: with 8 rows it is at most 4.
			if(GameCanvas.focusColumn>groupSize-4) {
				GameCanvas.focusColumn =groupSize-4;
			}
		}
		for(i=0;i<4;i++) {
			slot =order[i+GameCanvas.focusColumn];
			rowY =80+i*15+3;
			// The current slot's row is drawn only in the first half of each 10-frame cycle, so it
			// blinks.
			if(GameCanvas.dialogChoice*groupSize+slot!=
					GameCanvas.userTeamIndex||GameCanvas.frameIndex%10<5){
				GameCanvas.drawTeamFlag(GameCanvas.canvasGraphics, GameCanvas.slotTeams[(GameCanvas.dialogChoice*groupSize)+slot],
						11,rowY-3,0,false,true);
				GameCanvas.drawTextLine(GameCanvas.canvasGraphics,
						GameCanvas.teamCodes[GameCanvas.slotTeams[(GameCanvas.dialogChoice*groupSize)+slot]],
						27,rowY-1,1,0,0);
			}
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics,
					new StringBuffer().append("").append(i+1+GameCanvas.focusColumn).toString(), 51, rowY-1,1,1,0);
			for(x=1;x<5;x++) {
				GameCanvas.drawTextLine(GameCanvas.canvasGraphics, 
						new StringBuffer().append("").append((GameCanvas.standings[(GameCanvas.dialogChoice*groupSize)+(slot)][x])).toString(), 51+x*20, rowY-1,1,1,0);
			}
			short goalDiff =GameCanvas.readShort(GameCanvas.standings[(GameCanvas.dialogChoice*groupSize)+(slot)], 5);
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics, 
					new StringBuffer().append("").append(goalDiff).toString(), 150, rowY-1,1,1,0);
		}
	}

	/**
	 * Keys 0x2B..0x33 map to bits 0..8 of lockedTeamBits; for example, 0x2D checks bit 2.
	 */
	public static boolean isTeamLocked(int team) {
		if(team>=0x2B&&team<0x34) {
			team=team+(-0x2B);
			if((GameCanvas.lockedTeamBits&(0x01<<team))!=0)
				return true;
		}
		return false;
	}

	public static void accessCompetitionSave(boolean isSave, String fileName) {
		String path =fileName;
		try {
			int bak =GameCanvas.competitionId;
			GameCanvas.recordBuffer =new byte[426];
			GameCanvas.recordStore =RecordStore.openRecordStore(path, true);
			if(isSave) {
				// Only record 1 is used. It is overwritten when the store already has records, and
				// added otherwise.
				if(GameCanvas.recordStore.getNumRecords()>0) {
					GameCanvas.packCompetitionSave();
					GameCanvas.recordStore.setRecord(1, GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
				}
				else{
					GameCanvas.packCompetitionSave();
					GameCanvas.recordStore.addRecord(GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
				}
			}else {
				if(GameCanvas.recordStore.getNumRecords() > 0){
					GameCanvas.recordStore.getRecord(1, GameCanvas.recordBuffer, 0);
					GameCanvas.unpackCompetitionSave();
					GameCanvas.competitionSaveLoaded =true;
					// A loaded state with competitionId of 8 is treated as finished and loads
					// its record straight away.
					if(GameCanvas.competitionId==8) {
						GameCanvas.seasonSaveLoaded =true;
						GameRenderer2.loadTeamRecord(0, GameCanvas.chosenTeams[0], 0);
					}
				}
			}
			GameCanvas.recordStore.closeRecordStore();
			GameCanvas.recordBuffer =null;
		}catch(Exception e){
			e.printStackTrace();
			// A failed read or write still closes the store.
			try {
				GameCanvas.recordStore.closeRecordStore();
			}catch(Exception ignored){
			}
		}
	}

	public static void allocateLeagueTables() {
		GameCanvas.pairTable =new byte[GameCanvas.competitionSize>>1][GameCanvas.competitionSize>>1];
		GameCanvas.tableOrder =new byte[GameCanvas.competitionSize];
	}

	public static void resetStandings() {
		GameCanvas.competitionRound =0;
		for(int i=0;i<GameCanvas.competitionSize;i++) {
			for(int j=0;j<8;j++) {
				GameCanvas.standings[i][j] =0;
			}
		}
	}

	public static void clearCompetitionTeams() {
		for(int i=0;i<GameCanvas.competitionSize;i++)
			GameCanvas.slotTeams[i] =-1;
	}

	public static void storeTrophy() {
		int wonCompetition =GameCanvas.competitionId;
		// trophies keeps two bytes per competition: a set flag, then the slotTeams entry
		// of chosenTeams[0].
		GameCanvas.trophies[wonCompetition<<1] =1;
		GameCanvas.trophies[(wonCompetition<<1)+1] =GameCanvas.slotTeams[GameCanvas.chosenTeams[0]];
		GameCanvas.lastWonCompetition =wonCompetition;
		GameUtil.accessRecordStore(true);
	}

	/**
	 * Dims the frozen match scene behind a hint box: every screen row gets a half-transparent
	 * black line, so the box and text drawn next stand out.
	 */
	public static void drawBackdrop() {
		// A half-transparent image is blended where drawRGB may draw the black opaque.
		if(backdrop==null) {
			int[] row =new int[176];
			for(int i=0;i<176;i++)
				row[i] =0x80000000;
			backdrop =Image.createRGBImage(row, 176, 1, true);
		}
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		for(int y=0;y<220;y++)
			GameCanvas.canvasGraphics.drawImage(backdrop, 0, y, 0);
	}

	private static Image backdrop;

	/**
	 * True in the training modes (connectState 2..6); 0 is a normal match.
	 */
	public static boolean isTrainingMode() {
		return GameCanvas.connectState !=0;
	}

}
