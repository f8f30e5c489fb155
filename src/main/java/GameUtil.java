import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class GameUtil {

	/**
	 * Fills the screen area with the specified color.
	 */
	public static final void fillScreen(final int color) {
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 221);
		GameCanvas.canvasGraphics.setColor(color);
		GameCanvas.canvasGraphics.fillRect(0, 0, 176, 220);
	}

	/**
	 * Wraps an index around by adding the given size and taking modulo.
	 */
	public static int wrapIndex(final int index, final int size) {
		// This wraps correctly only for an index from -size upward: -1 with size 5 gives 4, but -6
		// gives -1.
		return (index + size) % size;
	}

	/**
	 * Draws the header bar at the top of the screen.
	 */
	public static void drawHeaderBar(final int x, final int y) {
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 25);
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		GameCanvas.canvasGraphics.setColor(0x050C1E);
		GameCanvas.canvasGraphics.fillRect(0, 0, 176, GameCanvas.headerBarHeight);
		GameCanvas.canvasGraphics.setColor(0xE62409);
		GameCanvas.canvasGraphics.drawLine(0, GameCanvas.headerBarHeight, 176, GameCanvas.headerBarHeight);
	}

	/**
	 * Draws a horizontal loading/progress bar under the HUD.
	 */
	public static void drawSweepLine(final int x, final int y, final int w, final int h, final int style) {
		// bannerTimer drives the sweep: ticks 0 to 3 slide a 70-pixel white line leftward, tick 5
		// sets bannerLineX to 40, ticks 255 to 258 slide it rightward, and other ticks draw nothing.
		if (GameCanvas.bannerTimer < 4 && GameCanvas.bannerTimer >= 0) {
			GameCanvas.canvasGraphics.setClip(0, 165, 176, 2);
			GameCanvas.canvasGraphics.setColor(0xFFFFFF);
			GameCanvas.canvasGraphics.drawLine(176 - GameCanvas.bannerLineX, 166, 176 - GameCanvas.bannerLineX + 70, 166);

			if (176 - GameCanvas.bannerLineX - 1 > 40)
				GameCanvas.bannerLineX += 68;
		} else if (GameCanvas.bannerTimer > 4 && GameCanvas.bannerTimer < 6) {
			GameCanvas.bannerLineX = 40;
		} else if (GameCanvas.bannerTimer < 259 && GameCanvas.bannerTimer >= 255) {
			GameCanvas.canvasGraphics.setClip(0, 165, 176, 2);
			GameCanvas.canvasGraphics.setColor(0xFFFFFF);
			GameCanvas.canvasGraphics.drawLine(GameCanvas.bannerLineX, 166, GameCanvas.bannerLineX + 70, 166);

			if (GameCanvas.bannerLineX < 176)
				GameCanvas.bannerLineX += 68;
		}

		// The counter advances on every call, so sweep timing is counted in calls.
		GameCanvas.bannerTimer++;
	}

	/**
	 * Redraws the background over the full screen while the game-over screen is
	 * active and the game is not paused.
	 */
	public static void drawMenuBackground() {
		if (GameCanvas.paused || !GameCanvas.needsRedraw)
			return;

		GameCanvas.canvasGraphics.setColor(0xFFFFFF);
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		GameCanvas.drawBackground();
	}

	/**
	 * Resets the game to its initial state.
	 */
	public static void leaveMatch() {
		GameCanvas.setScreenState(5);
		GameRenderer2.drawMap(GameCanvas.cameraX, GameCanvas.cameraY);
		GameRenderer.drawWorldActors();
		GameHelper.drawBackground(false, true);

		GameCanvas.menuMusicPending = true;
		Unit.timestamp = 0L;
		Unit.resetCount = 0;

		// Terrain is rolled for 16 indexes, but each team's units are cleared only for slots 0 to
		// 10.
		for (int i = 0; i < 16; i++) {
			GameHelper.rollPlayerForm(0, i);

			if (i < 11) {
				GameState.userTeam.players[i].health = 0;
				GameState.opponentTeam.players[i].health = 0;
				GameState.userTeam.players[i].setMode(0);
				GameState.opponentTeam.players[i].setMode(0);
			}
		}
	}

	/**
	 * Updates and renders one gameplay frame.
	 */
	public static void updateMatch() {
		for (int i = Actor.actorCount - 1; i >= 0; i--) {
			Actor actor;

			if ((actor = Actor.actors[i]).state == 0)
				actor.step();
		}

		Battle.resolveOverlap();

		// Both exits flush the actors, so the actor steps above are flushed even when the rest
		// of the frame is skipped.
		if (Guard.isBlocked()) {
			Actor.recordFocusPositions();
			return;
		}

		Events.process();
		GameState.userTeam.tickTeam();
		GameState.opponentTeam.tickTeam();

		// When team B's unit i is not updated, only the i == 0 pass updates the commander, so it
		// runs at most once per frame.
		for (int i = 10; i >= 0; i--) {
			if (GameCanvas.connectState != 6 || GameState.tutorialStep < 33 || GameState.userTeam.players[i].hidden
					|| GameState.tutorialStep == 40)
				GameState.userTeam.players[i].think();

			if (GameCanvas.connectState != 2 && (GameCanvas.connectState != 6 || i == 0 || GameState.mode != 0
					|| GameState.tutorialStep >= 33 && i == 9 || GameState.tutorialOpponentsActive && (i == 10 || i == 9 || i == 8))) {
				GameState.opponentTeam.players[i].think();
			} else if (i == 0) {
				GameState.opponentTeam.goalkeeper.think();
			}
		}

		Actor.recordFocusPositions();
	}

	/**
	 * Draws the name label above a sprite.
	 */
	public static void drawSpriteLabel(final Unit actor, final boolean inside) {
		int y = 0;
		y = y + actor.screenY - GameCanvas.cameraY - GameCanvas.mapViewOffsetY;
		y += 16;

		final String text = GameCanvas.playerNames[actor.team.side][actor.nameIndex];
		final int width = measureText(text, 1);
		// Clamping the center by half the width keeps the whole label on the 176-pixel screen; a
		// 40-pixel label is centered between 21 and 155.
		int x = GameCanvas.clamp(actor.screenX - GameCanvas.cameraX, width / 2 + 1, 176 - width / 2 - 1);
		GameCanvas.drawTextLine(GameCanvas.canvasGraphics, text, x, y, 1, 9, 0);
	}

	/**
	 * Draws a flash overlay effect on the map.
	 */
	public static void drawFlashEffect() {
		if (GameState.flashing) {
			GameCanvas.canvasGraphics.setColor(0, 0, 0);
			int tick;

			if ((tick = GameState.flashTick) > 0) {
				// size is a triangle wave over 16 ticks (tick 4 gives 8, tick 8 gives 16, tick 12
				// gives 8), centered on each 16-pixel cell of a 12 by 14 grid.
				final int size = tick % 16 < 8 ? tick % 16 * 2 : 32 - tick % 16 * 2;

				for (int col = 0; col < 12; col++)
					for (int row = 0; row < 14; row++)
						GameCanvas.canvasGraphics.fillRect((col << 4) + 8 - (size >> 1), (row << 4) + 8 - (size >> 1),
								size, size);
			}

			// At tick 8 the black squares are 16 pixels and cover every cell, so the value
			// switches while the grid is fully covered.
			if (GameState.flashTick == 8)
				GameState.flashValue = GameState.flashTarget;

			if (GameState.flashTick == 16) {
				GameState.flashLevel = 0;
				GameState.flashing = false;
			}

			GameState.flashTick++;
		}
	}

	/**
	 * Draws the HUD counter image in the top-right corner.
	 */
	public static void drawMatchClock() {
		GameCanvas.canvasGraphics.setClip(137, 6, 33, 11);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.drawLine(137, 6, 169, 6);
		GameCanvas.canvasGraphics.drawImage(GameCanvas.clockImage, 137, 7, 0);
		GameCanvas.canvasGraphics.setColor(0x000000);
		GameCanvas.canvasGraphics.drawLine(137, 16, 169, 16);

		if (GameCanvas.inStoppageTime) {
			GameCanvas.stoppageSlide += 2;
			// The 9-pixel clip window starts at y 23 and rises 2 pixels per call, staying at y 16
			// once stoppageSlide passes 9.
			GameCanvas.canvasGraphics.setClip(137, 25 - (GameCanvas.stoppageSlide > 9 ? 9 : GameCanvas.stoppageSlide), 33, 9);
			GameCanvas.canvasGraphics.drawImage(GameCanvas.clockImage, 137, 7, 0);
		}
	}

	/**
	 * Draws one menu item in the main menu.
	 */
	public static void drawPositionMarker(final int x, final int y, final int index, final boolean selected) {
		int drawY = y;
		Actor actor = Actor.menuItemActor;

		if (GameCanvas.screenState == 2) {
			actor = Actor.softKey;

			if (GameCanvas.currentScreen == 105) {
				actor.setAnimation(index + 62, true);
			} else if (index == 0) {
				actor.setAnimation(!selected ? 25 : 29, false);
			} else if (index == 1) {
				actor.setAnimation(!selected ? 26 : 30, false);
			} else if (index == 2) {
				actor.setAnimation(!selected ? 27 : 31, false);
			} else {
				actor.setAnimation(!selected ? 28 : 32, false);
			}
		} else if (index == 0) {
			actor.setAnimation(!selected ? 6 : 1, false);
		} else if (index == 1) {
			drawY += 5;
			actor.setAnimation(!selected ? 9 : 4, false);
		} else if (index == 2) {
			actor.setAnimation(!selected ? 8 : 3, false);
		} else {
			actor.setAnimation(!selected ? 7 : 2, false);
		}

		if (selected) {
			if (GameCanvas.screenState != 2) {
				actor.advance();
			} else if (GameCanvas.frameIndex % 4 > 1 && GameCanvas.currentScreen == 51) {
				actor.advance();
			}
		}

		if (GameCanvas.screenState == 2 && GameCanvas.currentScreen == 105 && index != 0) {
			actor.sprite.draw(GameCanvas.canvasGraphics, x, drawY + GameCanvas.formationOffsetY - 7, false, false, actor.frame,
					0);
		} else {
			actor.sprite.draw(GameCanvas.canvasGraphics, x, drawY, false, false, actor.frame, 0);
		}
	}

	/**
	 * Counts the number of fields in a packed string (separated by ^) Returns at
	 * least 1 if string is empty or has no separators
	 *
	 * @param input The string to analyze
	 * @return The number of fields in the string
	 */
	public static int countLines(final String input) {
		// Each search starts two past the last separator, so a ^ at index 0 or directly after
		// another ^ is not counted: "a^b^c" gives 3, "a^^b" gives 2.
		int offset = -1;
		int count = 1;
		String remainder = input;

		while ((offset = remainder.indexOf('^', offset + 2)) > 0)
			count++;

		return count;
	}

	/**
	 * Draws foreground icons (soft keys and bottom command label).
	 */
	public static void drawSoftKeys(final int labelId, final boolean tallBars) {
		GameCanvas.canvasGraphics.setClip(0, 0, 176, 220);
		GameCanvas.canvasGraphics.setColor(0);

		if (GameCanvas.screenState != 9) {
			GameCanvas.canvasGraphics.fillRect(0, 0, 176, tallBars ? 24 : 11);

			if (GameCanvas.screenState != 2 || GameCanvas.currentScreen == 50)
				GameCanvas.canvasGraphics.fillRect(0, 220 - (tallBars ? 24 : 11), 176, tallBars ? 24 : 11);
		}

		if (labelId != -1) {
			if (labelId != 95 && labelId != 96) {
				if (labelId == 21) {
					Actor.softKey.sprite.drawAnimFrame(GameCanvas.canvasGraphics, 10, 0, 0, 220, 0, 0);
				} else {
					GameCanvas.drawLocalized(GameCanvas.canvasGraphics, labelId, 168, 220 - (tallBars ? 13 : 8), 1, 6,
							0);

					if (GameState.mode == 11 || GameState.mode == 13 || GameState.mode == 12 || GameState.mode == 19
							|| GameState.mode == 20 || GameState.mode == 15 || GameState.mode == 9
							|| GameState.mode == 14 || GameState.mode == 16) {
						GameHelper.drawPortrait();
					}
				}
			} else {
				GameCanvas.drawLocalized(GameCanvas.canvasGraphics, labelId, 168, 212, 1, 2, 0);
			}
		}

		if (labelId == 96 || GameState.tipShown || GameCanvas.connectState == 6
				&& (GameState.hintTextId == 376 || GameState.hintTextId == 365)) {
			GameCanvas.drawTextLine(GameCanvas.canvasGraphics,
					"5: " + ResourceReader.loadString(393), 58, 212, 1, 5,
					0);
			GameHelper.drawPortrait();
		}
	}

	/**
	 * Clears the soft-key/bottom area when a game-over screen is active.
	 */
	public static void clearSoftKeys() {
		if (GameCanvas.needsRedraw) {
			// Passing -1 skips the icon branch in drawSoftKeys; modes 11 and 16 paint 24-pixel
			// bars, mode 12 the 11-pixel ones.
			if (GameState.mode == 11 || GameState.mode == 16)
				drawSoftKeys(-1, true);
			else if (GameState.mode == 12)
				drawSoftKeys(-1, false);
		}
	}

	/**
	 * Converts a character to its bitmap font glyph index.
	 * <p>
	 * Letters of either case map from the letter offset, digits from the digit
	 * offset. Any other character is looked up in the glyph table; if it is not
	 * there, the character 32 below it (its upper-case form) is tried.
	 *
	 * @param c Character to look up
	 * @return Glyph index in font bitmap, or -1 if not found
	 */
	public static int charToGlyph(final char c) {
		int glyph;
		if (c >= 'A' && c <= 'Z')
			glyph = c - 'A' + GameCanvas.firstLetterGlyph;
		else if (c >= 'a' && c <= 'z')
			glyph = c - 'a' + GameCanvas.firstLetterGlyph;
		else if (c >= '0' && c <= '9')
			glyph = c - '0' + GameCanvas.firstDigitGlyph;
		else
			glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"\'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&"
					.indexOf(c);

		if (glyph == -1)
			glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?()+-/>\"\'%#*=©@ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäæçèéêëìíîïñòóôõöùúûü¡¿ßĄĆĘŁŃŚŹŻąćęłńśźżČĎĚŇŘŠŤŮÝŽčďěňřšťůýž&"
					.indexOf(c - 32);

		return glyph;
	}

	/**
	 * Measures the pixel width of a text string when rendered with the specified
	 * font.
	 * <p>
	 * Accounts for:
	 * <ul>
	 * <li>Glyph width for each character in the given font
	 * <li>Character spacing between letters
	 * <li>Font 1 packs each character one pixel tighter
	 * <li>Characters without a glyph count as 4 pixels
	 * </ul>
	 *
	 * @param text The text string to measure
	 * @param fontIndex Font index
	 * @return Total pixel width of the text when rendered
	 */
	public static int measureText(final String text, final int fontIndex) {
		String remaining = text;
		int totalWidth = 0;
		int length = remaining.length();
		final Sprite fontData = Sprite.sprites[fontIndex + 8];
		int spacingOffset = fontIndex == 1 ? -1 : 0;

		for (int i = 0; i < length; i++) {
			final char currentChar = remaining.charAt(i);
			final int glyphIndex = charToGlyph(currentChar);

			if (glyphIndex == -1)
				totalWidth += 4;
			else
				totalWidth += getGlyphWidth(fontData, glyphIndex) + GameCanvas.glyphSpacingAdjust[fontIndex] + spacingOffset;
		}

		// The last character has no following gap, so one spacing is removed: two 5-pixel glyphs
		// with spacing 1 in font 0 measure 11. An empty string gives minus the spacing.
		return totalWidth - GameCanvas.glyphSpacingAdjust[fontIndex];
	}

	/**
	 * Reads glyph width from font data.
	 */
	public static int getGlyphWidth(final Sprite font, final int glyph) {
		final Sprite fontCopy = font;
		// Glyph records are 4 bytes wide; their first byte, read unsigned, indexes glyphWidths.
		final int widthIndex = fontCopy.frameModules[fontCopy.frameStart[glyph] << 2] & 0xFF;
		return fontCopy.moduleW[widthIndex];
	}

	/**
	 * Rebuilds the primary and secondary text colors from the current color
	 * settings.
	 */
	public static void updateTeamColors() {
		int primaryIndex = GameCanvas.kitMainColors[0];
		// Indexes -1 and -2 fall back to white (16777215); otherwise the color is entry 4 of the
		// index's 32-entry block in colorTable.
		GameCanvas.primaryTextColor = primaryIndex != -1 && primaryIndex != -2
				? GameCanvas.toColor(Sprite.colorTable[(primaryIndex << 5) + 4])
				: 16777215;

		GameCanvas.primaryTextShade = GameCanvas.offsetColor(GameCanvas.primaryTextColor);
		int secondaryIndex = GameCanvas.kitMainColors[1];
		GameCanvas.secondaryTextColor = secondaryIndex != -1 && secondaryIndex != -2
				? GameCanvas.toColor(Sprite.colorTable[(secondaryIndex << 5) + 4])
				: 16777215;

		GameCanvas.secondaryTextShade = GameCanvas.offsetColor(GameCanvas.secondaryTextColor);
	}

	/**
	 * Computes floor(log2(arg)) for positive values by a binary search over the
	 * bit positions.
	 *
	 * @param arg The value to examine
	 * @return floor(log2(arg))
	 */
	public static int log2Floor(int arg) {
		int result = 0;
		int threshold;

		// Worked example: 1000 takes the 256 branch, gains 8, fails the 4096 and 1024 tests,
		// passes 512, and returns 9. Zero and negative input return 0.
		if (arg >= 65536) {
			result += 16;
			threshold = 16777216;
		} else {
			threshold = 256;
		}

		if (arg >= threshold) {
			result += 8;
			threshold <<= 4;
		} else {
			threshold >>= 4;
		}

		if (arg >= threshold) {
			result += 4;
			threshold <<= 2;
		} else {
			threshold >>= 2;
		}

		if (arg >= threshold) {
			result += 2;
			threshold <<= 1;
		} else {
			threshold >>= 1;
		}

		if (arg >= threshold)
			result++;

		return result;
	}

	/**
	 * Returns a random integer between the two bounds, inclusive. The bounds may
	 * be given in either order.
	 *
	 * @param from One bound (inclusive)
	 * @param to   The other bound (inclusive)
	 * @return Random integer between the bounds
	 */
	public static int randomRange(final int from, final int to) {
		final int min;
		final int range;

		if (to == from)
			return from;

		// Swapping lets either order work: (5, 2) gives range 4 and minimum 2, so results fall in
		// 2 to 5.
		if (to < from) {
			range = from - to + 1;
			min = to;
		} else {
			range = to - from + 1;
			min = from;
		}

		return Math.abs(GameCanvas.random.nextInt()) % range + min;
	}

	/**
	 * Approximates the length of the vector (dx, dy) without a square root:
	 * |dx| + |dy| - min/2 - min/4 + min/8, where min is the smaller of the two
	 * absolute values.
	 *
	 * @param dx First component
	 * @param dy Second component
	 * @return Approximate length of the vector
	 */
	public static int approxMagnitude(final int dx, final int dy) {
		int abs0 = dx >= 0 ? dx : -dx;
		int abs1 = dy >= 0 ? dy : -dy;
		final int absMin = abs0 <= abs1 ? abs0 : abs1;

		abs0 += abs1;
		// Worked examples: (3, 4) gives 7 - 1 - 0 + 0 = 6 against an exact 5; (10, 10) gives 20 -
		// 5 - 2 + 1 = 14 against 14.14.
		abs0 -= absMin >> 1;
		abs0 -= absMin >> 2;
		abs0 += absMin >> 3;
		return abs0;
	}

	/**
	 * Approximates the length of the vector (x, y) after a fixed linear transform
	 * of both coordinates.
	 *
	 * @param x First coordinate
	 * @param y Second coordinate
	 * @return Approximate distance
	 */
	public static int scaledDistance(final int x, final int y) {
		final int skew = y * 271 / 672 + x * -449 / 1056;
		// skew + (skew >> 1) + (skew >> 2) is about 1.75 times skew, so 8 gives 14. The integer
		// divisions truncate toward zero.
		return approxMagnitude(y * 816 / 672 + x * 1344 / 1056, skew + (skew >> 1) + (skew >> 2));
	}

	/**
	 * Tests whether the projection of point (px, py) onto the line through
	 * (x1, y1) and (x2, y2) falls between the two points, that is, whether the
	 * two points lie on opposite sides of the perpendicular through (px, py).
	 *
	 * @param px Test point x
	 * @param py Test point y
	 * @param x1 First line point x
	 * @param y1 First line point y
	 * @param x2 Second line point x
	 * @param y2 Second line point y
	 */
	public static boolean isOnOppositeSides(final int px, final int py, final int x1, final int y1, final int x2,
			final int y2) {
		final int dx = x1 - x2;
		final int dy = y1 - y2;
		final int offset = x2 * px - x1 * px + y2 * py - y1 * py;
		// offset equals -(dx * px + dy * py), so each side is the dot product of (dx, dy) with the
		// vector from (px, py) to one endpoint; a product of exactly 0 counts as the non-positive
		// side.
		return dx * x1 + dy * y1 + offset > 0 ^ dx * x2 + dy * y2 + offset > 0;
	}

	/**
	 * Tests whether the segment (x1, y1)-(x2, y2) passes within the given radius
	 * of (cx, cy). A center on either endpoint always counts; otherwise the
	 * center must project onto the segment between its endpoints.
	 *
	 * @param cx     Circle center x
	 * @param cy     Circle center y
	 * @param x1     First line point x
	 * @param y1     First line point y
	 * @param x2     Second line point x
	 * @param y2     Second line point y
	 * @param radius Circle radius
	 */
	public static boolean lineHitsCircle(final int cx, final int cy, final int x1, final int y1, final int x2,
			final int y2, final int radius) {
		if (cx == x1 && cy == y1 || cx == x2 && cy == y2)
			return true;

		final int dx = x1 - x2;
		final int dy = y1 - y2;
		final int offset = x2 * cx - x1 * cx + y2 * cy - y1 * cy;

		// Only a center that projects between the endpoints is tested further. The returned
		// comparison takes |d × (c - P1)|, the center's distance from the line times the segment
		// length, and scales radius by approxMagnitude(dx, dy), which avoids a division and a
		// square root.
		if (dx * x1 + dy * y1 + offset > 0 ^ dx * x2 + dy * y2 + offset > 0)
			return Math.abs(-dy * cx + dx * cy + x2 * y1 - x1 * y2) <= radius * approxMagnitude(dx, dy);

		return false;
	}

	/**
	 * Computes the square root of an 8.8 fixed-point value with Newton's method.
	 * The result is also 8.8 fixed point; iteration stops once two successive
	 * estimates differ by less than one unit (256).
	 *
	 * @param value The fixed-point number to compute the square root of.
	 * @return The computed fixed-point square root.
	 */
	public static int isqrt(final int value) {
		// Zero returns early because the first step would otherwise divide 0 by 0.
		if (value == 0)
			return 0;

		int estimate = value;

		while (true) {
			// + binds tighter than >>, so this halves the sum of the estimate and value / estimate
			// shifted back to 8.8.
			final int next = estimate + ((value / estimate) << 8) >> 1;
			if ((estimate >= next ? estimate - next : next - estimate) < 256)
				return estimate;
			else
				estimate = next;
		}
	}

	/**
	 * Fills the slotTeamNames array with the strings referenced by the script
	 * records that slotTeams selects. Allocates the array if needed.
	 */
	public static void loadCompetitionTeamNames() {
		if (GameCanvas.slotTeamNames == null)
			GameCanvas.slotTeamNames = new String[GameCanvas.competitionSize];

		for (int i = 0; i < GameCanvas.competitionSize; i++)
			if (GameCanvas.slotTeams[i] != -1) {
				// Script records are 14 bytes long from offset 92: a text id short, then a flags
				// byte. Entries whose mask is -1 are left untouched and keep any earlier string.
				final int offset = 92 + 14 * GameCanvas.slotTeams[i];
				final short nameStart = GameCanvas.readShort(GameCanvas.teamDatabase, offset);
				final byte nameLength = GameCanvas.teamDatabase[offset + 2];
				GameCanvas.slotTeamNames[i] = GameHelper.readString(nameStart, nameLength);
			}
	}

	static int findSlot(int teamId) {
		// Scanning from slot 10 down means the highest slot of kind 4 wins. Each team has 16
		// six-byte records from offset 1380; team 1, slot 2 starts at 1488.
		for (int playerIndex = 10; playerIndex >= 0; playerIndex--) {
			final int recordOffset = 1380 + ((teamId << 4) + playerIndex) * 6;
			final int packed = GameCanvas.teamDatabase[recordOffset + 4];
			// Extract bits 0-3 (4 bits) first
			final byte kind = (byte) (packed & 0xf);
			if (kind == 4)
				return playerIndex; // return slot number
		}
		return 8; // default slot number if not found
	}

	/**
	 * Loads the sound bank file from JAR resources into an array of byte arrays.
	 * Each element contains raw audio data (MIDI, WAV, AMR) indexed by sound
	 * ID. Afterwards calls GameRenderer2.loadMenuMusic().
	 */
	public static void loadSoundBank() {
		if (GameCanvas.audioPlayer != null)
			return;

		try {
			final DataInputStream inputData = new DataInputStream(
					"/s".getClass().getResourceAsStream("/s"));
			final byte[] headerBytes = new byte[4];
			inputData.readFully(headerBytes);
			final int offsetCount;
			// The header is a count followed by that many 4-byte offsets. Each sound spans two
			// consecutive offsets, so count offsets give count - 1 sounds and the last array slot
			// stays null.
			final byte[] offsetTable = new byte[(offsetCount = Board.readInt(headerBytes, 0)) << 2];
			inputData.readFully(offsetTable, 0, offsetTable.length);

			GameCanvas.soundBank = new byte[offsetCount + -1 + 1][];

			for (int i = 0; i < offsetCount - 1; i++) {
				final int end = Board.readInt(offsetTable, i + 1 << 2);
				final int start = Board.readInt(offsetTable, i << 2);
				final int size = end - start;
				GameCanvas.soundBank[i] = new byte[size];
				inputData.readFully(GameCanvas.soundBank[i], 0, GameCanvas.soundBank[i].length);
			}

			inputData.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs even when reading the bank threw.
		GameRenderer2.loadMenuMusic();
	}

	/**
	 * Plays the sound with the given index, choosing WAV, MIDI or AMR from the
	 * first byte of its data. The sound that is already playing (and sound 1
	 * while sound 8 plays) is not restarted until its play time has passed.
	 *
	 * @param soundId The sound file index to play
	 */
	public static void playSound(final int soundId) {
		if (soundId < 0 || soundId >= GameCanvas.soundBank.length)
			return;

		if (!GameCanvas.soundOn)
			return;

		// A null block, including the last slot, never plays.
		final boolean isDuplicateSound = GameCanvas.soundBank[soundId] == null
				|| (GameCanvas.currentSound == soundId || soundId == 1 && GameCanvas.currentSound == 8)
						&& GameCanvas.audioPlayer != null
						&& System.currentTimeMillis() - GameCanvas.soundStartTime < GameCanvas.soundLengths[GameCanvas.currentSound];

		if (isDuplicateSound)
			return;

		try {
			stopSound();
			GameCanvas.currentSound = soundId;
			InputStream soundStream = null;
			// The first byte picks the type: WAV files begin with "RIFF" and MIDI files with
			// "MThd"; anything else is handed over as AMR.
			if (GameCanvas.soundBank[GameCanvas.currentSound][0] == 'R') {
				soundStream = new ByteArrayInputStream(GameCanvas.soundBank[GameCanvas.currentSound]);
				GameCanvas.audioPlayer = Manager.createPlayer(soundStream, "audio/x-wav");
			} else if (GameCanvas.soundBank[GameCanvas.currentSound][0] == 'M') {
				soundStream = new ByteArrayInputStream(GameCanvas.soundBank[GameCanvas.currentSound]);
				GameCanvas.audioPlayer = Manager.createPlayer(soundStream, "audio/midi");
			} else {
				soundStream = new ByteArrayInputStream(GameCanvas.soundBank[GameCanvas.currentSound]);
				GameCanvas.audioPlayer = Manager.createPlayer(soundStream, "audio/amr");
			}

			// Controls can only be fetched from a realized player, so realize comes first.
			GameCanvas.audioPlayer.realize();
			GameCanvas.volumeControl = (VolumeControl) ((Controllable) GameCanvas.audioPlayer)
					.getControl("VolumeControl");
			GameCanvas.volumeControl.setLevel(GameCanvas.volume);
			soundStream.close();

			// Always play once (no looping)
			GameCanvas.audioPlayer.setLoopCount(1);
			GameCanvas.audioPlayer.start();
			// The start time feeds the repeat check at the top of this method.
			GameCanvas.soundStartTime = System.currentTimeMillis();

			Thread.sleep(10L);
		} catch (Exception e) {
		}
	}

	public static void stopSound() {
		if (GameCanvas.audioPlayer == null)
			return;

		// Each call has its own try, so a failure in one still lets the later ones run and the
		// reference is always cleared.
		try {
			GameCanvas.audioPlayer.stop();
		} catch (Exception ignored) {
		}

		try {
			GameCanvas.audioPlayer.deallocate();
		} catch (Exception ignored) {
		}

		try {
			GameCanvas.audioPlayer.close();
		} catch (Exception ignored) {
		}

		GameCanvas.audioPlayer = null;
		// A start time far in the past makes the elapsed-time check in playSound read as expired.
		GameCanvas.soundStartTime = -200000L;
		System.gc();
	}

	/**
	 * Selects and returns one of three values based on the current levelChoice.
	 */
	public static int selectByMode(final int noviceValue, final int easyValue, final int higherValue) {
		if (GameCanvas.levelChoice == 0)
			return noviceValue;
		else if (GameCanvas.levelChoice == 1)
			return easyValue;
		else
			return higherValue;
	}

	/**
	 * Returns 2 to the power of exponent; an exponent of 0 or below gives 1.
	 */
	public static int powerOfTwo(final int base, final int exponent) {
		int result = 1;

		for (int i = 0; i < exponent; i++)
			result <<= 1;

		return result;
	}

	/**
	 * Sequential save data layout in saveBufferA:
	 * [0..281]: team records
	 * [282]: last won competition
	 * [283..292]: trophies
	 * [293]: best score
	 * [294]: effects on
	 * [295]: scorer box on
	 * [296]: level choice
	 * [297]: match length choice
	 * [298]: pitch choice
	 * [299]: pattern choice
	 * [300]: kit choice
	 * [301]: ball choice
	 * [302]: yes/no option
	 * [303]: save dirty
	 * [304]: is demo
	 */
	private static void fillSaveBuffer() {
		// When returnScreen is 120, bytes 0 to 293 keep whatever the buffer held before. Every value
		// is narrowed to a byte, so it must fit -128 to 127.
		if (GameCanvas.returnScreen != 120) {
			// Copy team records [0..281]
			for (int i = 0; i < 282; i++) {
				GameCanvas.saveBufferA[i] = GameCanvas.teamRecords[i];
			}
			// [282]: last won competition
			GameCanvas.saveBufferA[282] = (byte) GameCanvas.lastWonCompetition;
			// [283..292]: trophies
			System.arraycopy(GameCanvas.trophies, 0, GameCanvas.saveBufferA, 283, 10);
			// [293]: best score
			GameCanvas.saveBufferA[293] = (byte) GameCanvas.bestScore;
		}
		// [294]: effects on
		GameCanvas.saveBufferA[294] = (byte) (GameCanvas.effectsOn ? 1 : 0);
		// [295]: scorer box on
		GameCanvas.saveBufferA[295] = (byte) (GameCanvas.scorerBoxOn ? 1 : 0);

		// While paused, and in a competition or an online season (competitionType not 0), which keep
		// their length and level in their own save, bytes 296 to 304 are not rewritten; loading
		// skips the same bytes.
		if (GameCanvas.paused || GameCanvas.competitionType != 0)
			return;

		// [296]: level choice
		GameCanvas.saveBufferA[296] = (byte) GameCanvas.levelChoice;
		// [297]: match length choice
		GameCanvas.saveBufferA[297] = (byte) GameCanvas.matchLengthChoice;
		// [298]: pitch choice
		GameCanvas.saveBufferA[298] = (byte) GameCanvas.pitchChoice;
		// [299]: pattern choice
		GameCanvas.saveBufferA[299] = (byte) GameCanvas.patternChoice;
		// [300]: kit choice
		GameCanvas.saveBufferA[300] = (byte) GameCanvas.kitChoice;
		// [301]: ball choice
		GameCanvas.saveBufferA[301] = (byte) GameCanvas.ballChoice;
		// [302]: yes/no option
		GameCanvas.saveBufferA[302] = (byte) GameCanvas.yesNoOption;
		// [303]: save dirty
		GameCanvas.saveBufferA[303] = (byte) (GameCanvas.saveDirty ? 1 : 0);
		// [304]: is demo
		GameCanvas.saveBufferA[304] = (byte) (GameCanvas.isDemo ? 1 : 0);
	}

	/**
	 * true writes the current state to record 1. false loads record 1, or on first run adds the
	 * current state as the first record so later writes have one to replace.
	 */
	public static void accessRecordStore(final boolean canBuy) {
		try {
			if (canBuy) {
				GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);
				fillSaveBuffer();
				GameCanvas.recordStore.setRecord(1, GameCanvas.saveBufferA, 0, GameCanvas.saveBufferA.length);
			} else {
				GameCanvas.recordStore = RecordStore.openRecordStore("game_sav", true);

				if (GameCanvas.recordStore.getNumRecords() > 0) {
					// Bytes come back signed, so a value stored as 200 reads as -56.
					GameCanvas.recordStore.getRecord(1, GameCanvas.saveBufferA, 0);
					// Restore team records [0..281]
					for (int i = 0; i < 282; i++) {
						GameCanvas.teamRecords[i] = GameCanvas.saveBufferA[i];
					}
					// [282]: last won competition
					GameCanvas.lastWonCompetition = GameCanvas.saveBufferA[282];
					// [283..292]: trophies
					System.arraycopy(GameCanvas.saveBufferA, 283, GameCanvas.trophies, 0, 10);
					// [293]: best score
					GameCanvas.bestScore = GameCanvas.saveBufferA[293];
					// [294]: effects on
					GameCanvas.effectsOn = GameCanvas.saveBufferA[294] == 1;
					// [295]: scorer box on
					GameCanvas.scorerBoxOn = GameCanvas.saveBufferA[295] == 1;

					if (!GameCanvas.paused && GameCanvas.competitionType == 0) {
						// [296]: level choice
						GameCanvas.levelChoice = GameCanvas.saveBufferA[296];
						// [297]: match length choice
						GameCanvas.matchLengthChoice = GameCanvas.saveBufferA[297];
						// [298]: pitch choice
						GameCanvas.pitchChoice = GameCanvas.saveBufferA[298];
						// [299]: pattern choice
						GameCanvas.patternChoice = GameCanvas.saveBufferA[299];
						// [300]: kit choice
						GameCanvas.kitChoice = GameCanvas.saveBufferA[300];
						// [301]: ball choice
						GameCanvas.ballChoice = GameCanvas.saveBufferA[301];
						// [302]: yes/no option
						GameCanvas.yesNoOption = GameCanvas.saveBufferA[302];
						// [303]: save dirty
						GameCanvas.saveDirty = GameCanvas.saveBufferA[303] == 1;
						// [304]: is demo
						GameCanvas.isDemo = GameCanvas.saveBufferA[304] == 1;
					}
				} else {
					fillSaveBuffer();
					GameCanvas.recordStore.addRecord(GameCanvas.saveBufferA, 0, GameCanvas.saveBufferA.length);
				}
			}

			GameCanvas.recordStore.closeRecordStore();
		} catch (Exception exc) {
			// A failed read or write still closes the store.
			try {
				GameCanvas.recordStore.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Decodes a palette image into GameCanvas.decodePixels, which the caller has sized to w*h, and
	 * returns it as an RGB image with alpha. Layout, as "/t" in loadMatchStep step 23: 8 bytes
	 * skipped, width and height (Support.readInt), 10 bytes skipped, 1 ignored byte, u8
	 * colorCount, colorCount palette entries (Support.readColor, ARGB), 4 bytes skipped, then
	 * RLE bytes: the low bits (enough for colorCount - 1) are the palette index and the rest a
	 * repeat count, giving count + 1 pixels. flags is always 0 (palette image).
	 */
	public static javax.microedition.lcdui.Image loadImage(String path, int flags) throws java.io.IOException {
		DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
		in.skipBytes(8);
		int width = Support.readInt(in);
		int height = Support.readInt(in);
		in.skipBytes(10);
		in.readUnsignedByte();
		int colorCount = in.readUnsignedByte();
		int remaining = colorCount - 1;
		int mask = 1;
		int bits = 0;
		while (remaining != 0) {
			remaining >>= 1;
			mask <<= 1;
			bits++;
		}
		mask--;
		int[] palette = new int[colorCount];
		for (int i = 0; i < colorCount; i++) {
			palette[i] = Support.readColor(in);
		}
		in.skipBytes(4);
		int[] pixels = GameCanvas.decodePixels;
		int total = width * height;
		int pos = 0;
		while (pos < total) {
			int packed = in.readUnsignedByte();
			int run = packed >> bits;
			while (run-- >= 0) {
				pixels[pos++] = palette[packed & mask];
			}
		}
		in.close();
		return javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * Inserts '^' between words so that no line is wider than maxWidth in font 1. Existing '^'
	 * breaks are kept; a single word wider than maxWidth stays whole on its own line.
	 */
	public static String wrapLines(String text, int maxWidth) {
		StringBuffer out = new StringBuffer();
		StringBuffer line = new StringBuffer();
		int length = text.length();
		int wordStart = 0;
		for (int i = 0; i <= length; i++) {
			char c = i < length ? text.charAt(i) : '^';
			if (c != ' ' && c != '^') {
				continue;
			}
			String word = text.substring(wordStart, i);
			if (line.length() > 0 && measureText(line.toString() + ' ' + word, 1) > maxWidth) {
				out.append(line).append('^');
				line.setLength(0);
			} else if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			if (c == '^') {
				out.append(line);
				if (i < length) {
					out.append('^');
				}
				line.setLength(0);
			}
			wordStart = i + 1;
		}
		return out.toString();
	}
}
