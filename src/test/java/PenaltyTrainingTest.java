import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Penalties from the training menu are a shoot-out from the user's kick; after a goal the other
 * side takes the next kick, once, and the shoot-out ends with a winner, whose final score shows
 * before the training menu returns. The grid marks a goal and a miss in two visible colours.
 */
public class PenaltyTrainingTest {

    @Test
    public void afterAGoalTheOtherSideKicksNext() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertEquals("training", 131, GameCanvas.currentScreen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(10);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        assertEquals(99, GameCanvas.matchPeriod);
        long end = System.currentTimeMillis() + 90000;
        while (GameState.userTeam.goals == 0 && System.currentTimeMillis() < end) {
            if (GameState.mode == 8 && GameState.step == 5 && GameState.activeSide == 0) {
                Phone.press(Phone.FIVE);
            }
            Thread.sleep(50);
        }
        assertEquals("the user scores", 1, GameState.userTeam.goals);
        while (GameState.mode != 8) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        assertEquals("the other side kicks", 1, GameState.activeSide);
        assertEquals("its first kick after the user's", 0, GameState.attemptCount % 2);
        // The shoot-out goes on to its result: five kicks each, then one each until a side leads,
        // and the game returns to the training menu.
        end = System.currentTimeMillis() + 240000;
        int resultShown = 0;
        while (GameCanvas.screenState == 4 && System.currentTimeMillis() < end) {
            if (GameState.mode == 8 && GameState.step == 5 && GameState.activeSide == 0) {
                Phone.press(Phone.FIVE);
            }
            // The result banner: drawScoreBanner draws the score while bannerTimer is 2 to 44.
            if (GameState.mode == 9 && GameState.step == 0 && GameCanvas.bannerTimer > 1 && GameCanvas.bannerTimer < 45) {
                resultShown++;
            }
            Thread.sleep(50);
        }
        assertTrue("the final score shows", resultShown > 10);
        assertTrue("ten kicks or more", GameState.attemptCount >= 10);
        assertEquals("as many kicks for each side", 0, GameState.attemptCount % 2);
        assertTrue("a winner", GameState.userTeam.goals != GameState.opponentTeam.goals);
        Phone.waitForScreen(8);
        Phone.press(Phone.FIVE);
        assertEquals("training", 131, GameCanvas.currentScreen);
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            Image image = Image.createImage(20, 20);
            Actor.markerActor.setAnimation(31 + i, false);
            Actor.markerActor.sprite.draw(image.getGraphics(), 10, 10, false, false, Actor.markerActor.frame, 0);
            image.getRGB(colours, i, 1, 10, 10, 1, 1);
        }
        assertTrue("a miss and a goal in two visible colours", colours[0] != -1 && colours[1] != -1 && colours[0] != colours[1]);
    }
}
