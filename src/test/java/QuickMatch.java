/** Test helper: a quick match from the main menu, in play after its line-ups. */
final class QuickMatch {

    /** Starts the game and a quick match, skips the line-ups and waits for the ball in play. */
    static void startInPlay() throws Exception {
        Phone.startToMainMenu();
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        Phone.waitForScreen(4);
        MatchTest.waitFor("mode", 12, 5000);
        Phone.press(Phone.FIVE);
        MatchTest.waitFor("mode", 0, 60000);
    }
}
