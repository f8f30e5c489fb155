import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Changes an option, opens the help and comes back (the options are read again from game_sav),
 * leaves the options (which saves them), puts the option back to what a fresh start holds, and
 * opens the options again: they are read back from the save.
 */
public class OptionsTest {

    @Test
    public void changedOptionIsReadBackFromTheSave() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("options", 120, GameCanvas.currentScreen);
        boolean before = GameCanvas.effectsOn;
        Phone.press(Phone.RIGHT);
        assertEquals("the first row toggles", !before, GameCanvas.effectsOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("help", 121, GameCanvas.currentScreen);
        Phone.press(Phone.BACK);
        assertEquals("kept across help", !before, GameCanvas.effectsOn);
        Phone.press(Phone.BACK);
        assertEquals(101, GameCanvas.currentScreen);
        GameCanvas.effectsOn = before;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals(120, GameCanvas.currentScreen);
        assertEquals("read back from game_sav", !before, GameCanvas.effectsOn);
    }
}
