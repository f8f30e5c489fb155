/** Holds the match simulation while a hint box is up. */
final class Guard {
    /** True when events and team logic must not advance this frame. */
    static boolean isBlocked() {
        return GameState.helpShown;
    }
}
