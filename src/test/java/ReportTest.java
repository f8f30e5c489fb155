import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The match report of a quick match, at half time and at full time: 4/6 turn its pages, the
 * statistics and the line-ups with the ratings of each side; it opens on the statistics, and at
 * full time it names both teams from the team database.
 */
public class ReportTest {

    @Test
    public void reportTurnsToTheLineUpsAndNamesTheTeams() throws Exception {
        QuickMatch.startInPlay();
        GameCanvas.matchDurationMs = 2000; // 2 s of play for the 90 minutes
        MatchTest.waitFor("currentScreen", 106, 60000);
        assertEquals("half time", 1, GameCanvas.matchPeriod);
        turnPages();
        Phone.press(Phone.RIGHT); // left on a line-up: the next report opens on its statistics
        Phone.press(Phone.OK); // the second half
        MatchTest.waitFor("mode", 2, 10000); // the user's kick-off
        MatchTest.waitFor("step", 5, 10000);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(8);
        Phone.press(Phone.FIVE);
        assertEquals("full time", 106, GameCanvas.currentScreen);
        assertEquals(GameCanvas.sideTeamCodes[0], GameCanvas.teamCodes[GameCanvas.chosenTeams[0]]);
        assertEquals(GameCanvas.sideTeamCodes[1], GameCanvas.teamCodes[GameCanvas.chosenTeams[1]]);
        turnPages();
    }

    /** 6 turns from the statistics to the line-up of side 0, then of side 1, then back. */
    private static void turnPages() throws Exception {
        for (int page = 1; page <= 3; page++) {
            Phone.press(Phone.RIGHT);
            assertEquals("line-ups on page " + page, page < 3, GameCanvas.reportShowsLineups);
            assertEquals("side on page " + page, page == 2 ? 1 : 0, GameCanvas.reportSide);
        }
    }
}
