import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the Premier Cup with a length and level of its own, draws its groups, wins the first
 * match through the debug keys at that length and level, sees the round's other matches simulated,
 * the other side's match marks among the best players, each team's assists and a rating's
 * hundredths, then leaves for the main menu and continues the cup from its save (cl_sav1) at the
 * same round, length, level and ratings.
 */
public class CompetitionTest {

    @Test
    public void cupRoundIsPlayedSavedAndContinued() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "src/main/jad/game.jad",
            "--appclassloader", "system", "GloftRF12"});
        Phone.waitForScreen(9);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(8);
        // *, #, *, # on the title: the debug menu of a match.
        int[] cheat = {42, 35, 42, 35, Phone.FIVE};
        for (int i = 0; i < cheat.length; i++) {
            Phone.press(cheat[i]);
        }
        Phone.waitForScreen(2);
        // The cup's settings: one step up in length and in level.
        int[] keys = {Phone.DOWN, Phone.FIVE, Phone.DOWN, Phone.FIVE, Phone.FIVE, Phone.FIVE, Phone.FIVE,
            Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.FIVE, Phone.FIVE, Phone.FIVE};
        int[] phases = {101, 101, 137, 137, 110, 123, 123, 102, 102, 102, 102, 112, 103};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("step " + i, phases[i], GameCanvas.currentScreen);
            Phone.press(keys[i]);
        }
        assertEquals("group draw", true, GameCanvas.groupDrawShown);
        Phone.press(Phone.FIVE);
        assertEquals("table", 114, GameCanvas.currentScreen);
        // The headings name the columns drawStandings draws, from the rank to the goal difference.
        String[] headings = {"#", "Pts", "W", "D", "L", "GD"};
        for (int i = 0; i < 6; i++) {
            assertEquals(headings[i], ResourceReader.loadString(176 + i));
        }
        int[] toMatch = {114, 116, 104, 105, 102};
        for (int i = 0; i < toMatch.length; i++) {
            assertEquals("step " + i, toMatch[i], GameCanvas.currentScreen);
            Phone.press(Phone.FIVE);
        }
        Phone.waitForScreen(10);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        assertEquals("the cup's length", GameCanvas.matchLengthMinutes[1] * 60000, GameCanvas.matchDurationMs);
        assertEquals("the cup's level", 1, GameCanvas.levelChoice);
        // A new player's first match starts with the tutorial; its skip key starts the match.
        Phone.press(Phone.BACK);
        assertEquals(0, GameCanvas.connectState);
        // 5 skips the line-ups and kicks off; back opens the debug menu, 4 ends the match 3-0.
        for (int i = 0; i < 300 && GameState.mode != 0; i++) {
            if (GameState.mode == 12 || GameState.step == 5) {
                Phone.press(Phone.FIVE);
            }
            Thread.sleep(100);
        }
        for (int i = 0; i < 20 && GameCanvas.screenState == 4; i++) {
            Phone.press(Phone.BACK);
            Phone.press(52);
        }
        Phone.waitForScreen(8);
        Phone.press(Phone.FIVE);
        assertEquals("report", 106, GameCanvas.currentScreen);
        Phone.press(Phone.OK);
        assertEquals("results", 115, GameCanvas.currentScreen);
        assertEquals(1, GameCanvas.competitionRound);
        int user = GameCanvas.userTeamIndex;
        assertEquals("3 points for the win", 3, GameCanvas.standings[user][1]);
        for (int i = 0; i < 10; i++) {
            int mark = Math.min(Math.max(GameState.opponentTeam.players[i].matchMark * 100, 672), 927);
            assertEquals("rating " + i, mark, GameCanvas.opponentRatings[i] + 800);
        }
        for (int i = 0; i < 16; i++) {
            byte[] b = GameCanvas.standings[i];
            assertEquals("team " + i + " played once", 1, b[2] + b[3] + b[4]);
        }
        Phone.press(Phone.FIVE);
        assertEquals(114, GameCanvas.currentScreen);
        // Each other team's assists come from its own first scorer's goals (scorers' category 10),
        // here with the teams' goals six apart, so that no two teams' assists agree.
        for (int i = 0; i < 16; i++) {
            GameCanvas.standings[i][7] = (byte) (6 * i);
        }
        GameHelper.buildLeaderboards();
        short[][] scorers = GameCanvas.leaderboards[0], assists = GameCanvas.leaderboards[1];
        for (int i = 0; i < assists.length; i++) {
            int slot = assists[i][1] >> 8 & 0xFF;
            for (int j = 0; j < scorers.length; j++) {
                if (slot != user && scorers[j][1] == (10 | slot << 8)) {
                    assertEquals("assists of slot " + slot, scorers[j][0] / 2 + scorers[j][0] % 2, assists[i][0]);
                }
            }
        }
        // Up/down: scorers, assists, ratings. A rating of 8.05 shows its hundredths' zero.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("ratings", 3, GameCanvas.statsPage);
        GameCanvas.leaderboards[2][GameCanvas.focusColumn][0] = 805;
        Thread.sleep(300);
        int left = 166, right = -1;
        for (int x = 120; x < 166; x++) {
            for (int y = 88; y < 102; y++) {
                if ((PauseTest.pixel(x, y) & 0xFF) > 0x80) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        int width = GameUtil.measureText("8.05", 1);
        assertTrue("8.05 drawn " + left + ".." + right + ", measured " + width,
                right - left + 1 <= width && width - (right - left + 1) <= 2);
        short[] ratings = (short[]) GameCanvas.playerRatings.clone();
        byte[] teams = new byte[16];
        System.arraycopy(GameCanvas.slotTeams, 0, teams, 0, 16);
        byte[] points = new byte[16];
        for (int i = 0; i < 16; i++) {
            points[i] = GameCanvas.standings[i][1];
        }
        int[] out = {Phone.BACK, Phone.BACK, Phone.BACK};
        for (int i = 0; i < out.length; i++) {
            Phone.press(out[i]);
        }
        assertEquals("main menu", 101, GameCanvas.currentScreen);
        GameHelper.resetCompetition();
        GameHelper.clearCompetitionTeams();
        GameHelper.clearPlayerStats();
        GameCanvas.matchLengthChoice = GameCanvas.levelChoice = 0;
        int[] back = {Phone.DOWN, Phone.FIVE, Phone.DOWN, Phone.FIVE, Phone.FIVE};
        for (int i = 0; i < back.length; i++) {
            Phone.press(back[i]);
        }
        assertEquals("continued", 114, GameCanvas.currentScreen);
        assertEquals(1, GameCanvas.competitionRound);
        assertEquals(user, GameCanvas.userTeamIndex);
        assertEquals(1, GameCanvas.matchLengthChoice);
        assertEquals(1, GameCanvas.levelChoice);
        byte[] loaded = new byte[16];
        System.arraycopy(GameCanvas.slotTeams, 0, loaded, 0, 16);
        assertArrayEquals(teams, loaded);
        for (int i = 0; i < 16; i++) {
            assertEquals(points[i], GameCanvas.standings[i][1]);
        }
        // The user's players' mean ratings, in hundredths (7.00 is 700, low byte 188), load as saved.
        assertArrayEquals(ratings, GameCanvas.playerRatings);
    }
}
