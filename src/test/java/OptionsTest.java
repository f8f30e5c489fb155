import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Changes an option, leaves the options (which saves game_sav), puts the option back to what a
 * fresh start holds, and opens the options again: they are read back from the save.
 */
public class OptionsTest {

    @Test
    public void changedOptionIsReadBackFromTheSave() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("options", 120, GameCanvas.animPhase);
        boolean before = GameCanvas.logOn;
        Phone.press(Phone.RIGHT);
        assertEquals("the first row toggles", !before, GameCanvas.logOn);
        Phone.press(Phone.BACK);
        assertEquals(101, GameCanvas.animPhase);
        GameCanvas.logOn = before;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals(120, GameCanvas.animPhase);
        assertEquals("read back from game_sav", !before, GameCanvas.logOn);
    }
}
