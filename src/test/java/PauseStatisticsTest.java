import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The statistics opened from the pause in the second half count no goal of the goal log to its
 * scorer: the goals are counted once, when the full-time report opens.
 */
public class PauseStatisticsTest {

    @Test
    public void statisticsFromThePauseCountNoGoal() throws Exception {
        QuickMatch.startInPlay();
        GameCanvas.matchPeriod = 2; // the second half
        GameCanvas.goalCount = 1; // one goal logged: ours, by player 2, assisted by player 9
        byte[] goal = {0, 2, 0, 0, 0, 9};
        System.arraycopy(goal, 0, GameCanvas.goalLog, 0, 6);
        Phone.press(Phone.OK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("statistics", 106, GameCanvas.currentScreen);
        assertEquals("the scorer's goals", 0, GameState.userTeam.players[2].matchGoals);
    }
}
