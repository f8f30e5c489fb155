/**
 * Match asset set-up called once from loadMatchStep step 1, after the team names are copied and
 * teamCodes is cleared, before the staged loads.
 */
final class Assets {

	/**
	 * Nothing in the existing code shows what this step creates; the staged loads that follow
	 * do their own loading, so it does nothing.
	 */
	public static void init() {
	}
}
