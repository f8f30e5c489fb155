import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plays a quick match headless: main menu entry 0, 5 on the team screen, the line-ups, the
 * opponent's kick-off and its goal (logged with its minute; the score bar's scorer line and the
 * goal's comment, then the replay), the half's end with its words, the half-time report, the
 * second half and the full-time whistle with the report that follows, then the main menu.
 */
public class MatchTest {

    @Test
    public void quickMatchToGoalAndFullTime() throws Exception {
        Phone.startToMainMenu();
        press(53); // main menu entry 0: quick match
        waitFor("currentScreen", 103, 10000);
        GameCanvas.matchLengthChoice = 0; // the shortest match length of the settings
        press(53);
        waitFor("screenState", 4, 60000);
        // The AI decides by GameCanvas.random. A constant draw makes its play certain: no
        // tackles and no passes, so the opponent's kick-off runs to a shot that the keeper cannot
        // reach.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 29;
            }
        };
        waitFor("mode", 12, 5000);
        press(53); // skips the line-ups
        waitFor("mode", 1, 60000);
        assertEquals(0, GameState.userTeam.goals);
        assertEquals(1, GameState.opponentTeam.goals);
        assertEquals(1, GameCanvas.goalCount);
        int minute = GameCanvas.goalLog[3];
        assertTrue("minute " + minute, minute >= 1 && minute <= 45);
        // The score bar, then the goal's comment, write their words over the bar.
        assertWords("scorer", 70, 186, 200);
        assertWords("comment", 95, 160, 197);
        // The replay follows the scorer banner; back leaves it.
        waitFor("mode", 16, 40000);
        press(-7);
        waitFor("currentScreen", 50, 5000);
        press(-7);
        waitFor("screenState", 4, 5000);
        // The rest of the match is shortened: 2 s of play for the 90 minutes.
        GameCanvas.matchDurationMs = 2000;
        waitFor("mode", 2, 10000); // the user's kick-off
        waitFor("step", 5, 10000);
        press(53);
        waitFor("mode", 9, 30000); // the half's end
        assertWords("half time", 70, 151, 170);
        waitFor("currentScreen", 106, 30000);
        assertEquals(1, GameCanvas.matchPeriod);
        boolean homeRight = GameState.userTeam.rightSide;
        press(-6); // OK: the second half
        waitFor("screenState", 4, 5000);
        assertEquals(!homeRight, GameState.userTeam.rightSide);
        assertEquals(2, GameCanvas.matchPeriod);
        waitFor("screenState", 5, 30000); // the full-time whistle
        waitFor("screenState", 8, 30000);
        press(53); // the title's 5 opens the report
        assertEquals(106, GameCanvas.currentScreen);
        assertEquals(2, GameCanvas.matchPeriod);
        assertEquals(1, GameState.userTeam.goals + GameState.opponentTeam.goals);
        assertEquals("the loss counts against the opponent", 1, GameCanvas.teamRecords[GameCanvas.chosenTeams[1] * 3 + 2]);
        press(-6); // OK: back to the main menu
        waitFor("currentScreen", 101, 5000);
    }

    /** Waits until screenState, currentScreen, GameState.mode or GameState.step has the value. */
    static void waitFor(String what, int value, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (get(what) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(what, value, get(what));
        Thread.sleep(200);
    }

    /** At the tick of the current phase, rows top to bottom show the grey bar with white words. */
    static void assertWords(String what, int tick, int top, int bottom) throws InterruptedException {
        while (GameState.tick < tick) {
            Thread.sleep(10);
        }
        int bar = 0, words = 0;
        for (int i = 0; i < 176 * (bottom - top); i++) {
            int colour = PauseTest.pixel(i % 176, top + i / 176);
            bar += colour == 0x515151 ? 1 : 0;
            words += colour == 0xFFFFFF ? 1 : 0;
        }
        assertTrue(what, bar > 0 && words > 0);
    }

    static int get(String what) {
        return what.equals("screenState") ? GameCanvas.screenState
                : what.equals("currentScreen") ? GameCanvas.currentScreen
                : what.equals("mode") ? GameState.mode : GameState.step;
    }

    static void press(int keyCode) throws Exception {
        Phone.press(keyCode);
    }
}
