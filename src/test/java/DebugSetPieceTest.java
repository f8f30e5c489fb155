import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The debug menu's set pieces (debug mode, right soft key in play, then 1, 3, *, 7 or 9): the free
 * kick is set up with its taker in view, books the other side's player (his name in a box) and
 * is played like any restart, and a corner, whose wait shows a text box, is played too.
 */
public class DebugSetPieceTest {

    @Test
    public void debugSetPiecesAreShownAndPlayed() throws Exception {
        startPlayInDebugMode();
        debugMenu(49); // 1: free kick for us
        assertEquals("free kick", 7, GameState.mode);
        Unit taker = Unit.holder;
        int x = taker.screenX - GameCanvas.cameraX, y = taker.screenY - GameCanvas.cameraY;
        assertTrue("the taker is in view: " + x + "," + y, x >= 0 && x < 176 && y >= 0 && y < 220);
        MatchTest.waitFor("step", 1, 10000);
        MatchTest.assertWords("the booked player's name", 10, 146, 160);
        MatchTest.waitFor("step", 5, 10000);
        Phone.press(Phone.FIVE);
        assertEquals("played", 0, GameState.mode);
        debugMenu(55); // 7: corner for us
        MatchTest.waitFor("step", 5, 10000);
        MatchTest.assertWords("the corner's box", 10, 146, 160);
        Phone.press(Phone.FIVE);
        assertTrue("the corner is played", GameState.mode != 5);
    }

    /** A quick match in play after its line-ups, with the debug mode on (as `*#*#` on the title). */
    static void startPlayInDebugMode() throws Exception {
        QuickMatch.startInPlay();
        Field debug = GameCanvas.class.getDeclaredField("cheatOneDone");
        debug.setAccessible(true);
        debug.setBoolean(null, true);
    }

    /** Plays on (5 takes a restart of ours) until the ball is in play, then picks a debug entry. */
    static void debugMenu(int key) throws Exception {
        for (int i = 0; i < 20 && GameState.mode != 0; i++) {
            Phone.press(Phone.FIVE);
        }
        Phone.press(Phone.BACK);
        Phone.press(key);
    }
}
