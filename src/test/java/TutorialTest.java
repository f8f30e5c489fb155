/*
 * Plays a new player's first match: key presses lead from the main menu into a match, which must
 * start in the tutorial (connectState 6). Then the test waits for two hint boxes in turn, closes
 * each with 5, and presses the back key, after which the match itself must be on its line-ups with
 * no hint open.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first match of a new player starts with the tutorial: its hint boxes come in order, 5
 * closes each, and the right soft key skips the rest into the match itself.
 */
public class TutorialTest {

    @Test
    public void firstMatchShowsTheTutorialHintsAndSkipsIntoTheMatch() throws Exception {
        Phone.startToMainMenu();
        // Each press acts on whichever screen is current and waits 650 ms, so this order of keys
        // is what reaches the match.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(10);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        assertEquals("tutorial", 6, GameCanvas.connectState);
        // Hints come one at a time, so the ids are checked in this order.
        waitForHint(365);
        Phone.press(Phone.FIVE);
        assertFalse("5 closes the hint", GameState.helpShown);
        waitForHint(366);
        Phone.press(Phone.FIVE);
        // Back is pressed with the second hint already closed, so the skip is tested outside a
        // hint box.
        Phone.press(Phone.BACK);
        assertEquals("the match itself", 0, GameCanvas.connectState);
        assertEquals(4, GameCanvas.screenState);
        assertEquals("its line-ups", 12, GameState.mode);
        assertFalse(GameState.helpShown);
    }

    /**
     * Polls every 20 ms for at most 15 s until a hint is shown, then fails unless one is showing
     * with the given text id.
     */
    static void waitForHint(int text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!GameState.helpShown && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("hint shown", GameState.helpShown);
        assertEquals(text, GameState.hintTextId);
    }
}
