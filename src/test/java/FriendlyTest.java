import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Sets up a friendly through the game's own screens (play, friendly, two teams on the flag board,
 * kits, tactics, settings) and reaches kick-off with the chosen teams.
 */
public class FriendlyTest {

    @Test
    public void friendlyKicksOffWithTheChosenTeams() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        assertEquals("team choice", 103, GameCanvas.currentScreen);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIVE);
        assertEquals("kits", 104, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        assertEquals("tactics", 105, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        assertEquals("settings", 102, GameCanvas.currentScreen);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(10);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        assertEquals(1, GameCanvas.chosenTeams[0]);
        assertEquals(2, GameCanvas.chosenTeams[1]);
        // The match shows the codes of the two teams picked, as the team database names them.
        GameRenderer2.loadTeamDatabase();
        assertEquals(GameCanvas.teamCodes[1], GameCanvas.sideTeamCodes[0]);
        assertEquals(GameCanvas.teamCodes[2], GameCanvas.sideTeamCodes[1]);
    }
}
