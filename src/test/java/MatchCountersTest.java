import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The match report's counters (t238-t247) count the match's events: a free kick is a foul of the
 * other side, with its booked player's card, and its kick a pass; a corner; a penalty's shot.
 */
public class MatchCountersTest {

    @Test
    public void setPiecesAndShotsAreCounted() throws Exception {
        DebugSetPieceTest.startPlayInDebugMode();
        short[] us = GameCanvas.matchStats[0], them = GameCanvas.matchStats[1];
        int passes = us[10];
        DebugSetPieceTest.debugMenu(49); // 1: free kick for us
        assertEquals("their foul", 1, them[2]);
        MatchTest.waitFor("step", 5, 10000);
        assertEquals("their card, yellow or red", 1, them[3] + them[4]);
        Phone.press(Phone.FIVE);
        assertEquals("our pass", passes + 1, us[10]);
        DebugSetPieceTest.debugMenu(55); // 7: corner for us
        assertEquals("our corner", 1, us[6]);
        DebugSetPieceTest.debugMenu(42); // *: a penalty
        short[] taker = GameCanvas.matchStats[GameState.activeSide];
        int shots = taker[1];
        MatchTest.waitFor("step", 5, 10000);
        Phone.press(Phone.FIVE);
        MatchTest.waitFor("mode", 0, 5000);
        assertEquals("the penalty's shot", shots + 1, taker[1]);
    }
}
