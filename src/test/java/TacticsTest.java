import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tactics from the pause: the team plays the formation chosen there once the match resumes, and a
 * more attacking attitude moves its players' places up the pitch.
 */
public class TacticsTest {

    @Test
    public void formationAndAttitudeChosenInThePauseArePlayed() throws Exception {
        QuickMatch.startInPlay();
        Phone.press(Phone.OK);
        Unit defender = GameState.userTeam.players[1];
        int place = GameState.spotX(defender);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("tactics", 105, GameCanvas.currentScreen);
        Phone.press(Phone.RIGHT); // 4-4-2 to 4-3-3
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT); // normal to attack
        int moved = GameState.spotX(defender) - place;
        assertTrue("up the pitch: " + moved, GameState.userTeam.rightSide ? moved > 0 : moved < 0);
        Phone.press(Phone.BACK);
        Phone.press(Phone.BACK);
        assertEquals("resumed", 4, GameCanvas.screenState);
        assertEquals("4-3-3: slot 8 is a forward", 3, GameState.userTeam.players[8].position);
    }
}
