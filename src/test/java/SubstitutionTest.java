import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Substitutions from the pause: the line-up swaps a field player with a bench player of his kind
 * (outfield or keeper), three times at most, each one recorded for the report's line-up, and the
 * player who comes on is the one who plays.
 */
public class SubstitutionTest {

    @Test
    public void threeSubstitutionsComeOnAndAFourthIsRefused() throws Exception {
        QuickMatch.startInPlay(); // the full pause menu is the one of play
        Phone.press(Phone.OK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("line-up", 51, GameCanvas.currentScreen);
        swap(10, 12); // a forward off, a bench defender on
        swap(0, 11); // the keepers
        swap(9, 13);
        swap(8, 15); // a fourth: refused
        assertEquals(12, GameCanvas.lineupSlots[10]);
        assertEquals(11, GameCanvas.lineupSlots[0]);
        assertEquals(13, GameCanvas.lineupSlots[9]);
        assertEquals(8, GameCanvas.lineupSlots[8]);
        // The record the report's line-up lists: none left, the first who went off and came on.
        assertEquals(0, GameCanvas.substitutionsLeft);
        assertEquals(10, GameCanvas.substitutionPairs[0]);
        assertEquals(12, GameCanvas.substitutionPairs[3]);
        Phone.press(Phone.BACK);
        Phone.press(Phone.BACK);
        assertEquals("resumed", 4, GameCanvas.screenState);
        Unit on = GameState.userTeam.players[10];
        assertEquals("the player who came on plays", 12, on.nameIndex);
        assertEquals(GameCanvas.playerStats[12 * 12], on.attack);
        assertEquals(11, GameState.userTeam.players[0].nameIndex);
    }

    /** Marks line-up row a, then row b, moving the selection the short way round the 16 rows. */
    static void swap(int a, int b) throws Exception {
        select(a);
        Phone.press(Phone.FIVE);
        select(b);
        Phone.press(Phone.FIVE);
    }

    static void select(int row) throws Exception {
        int down = (row - GameCanvas.dialogChoice + 16) % 16;
        for (int i = 0; i < (down <= 8 ? down : 16 - down); i++) {
            Phone.press(down <= 8 ? Phone.DOWN : Phone.UP);
        }
    }
}
