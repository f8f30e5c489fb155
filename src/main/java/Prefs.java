import javax.microedition.rms.RecordStore;

/**
 * Start-up checks of the record stores (loading step 1). They gate the main-menu entries 3 and
 * 4 through hasSave and hasLockInfo.
 */
final class Prefs {

	/**
	 * True when a competition save "cl_sav&lt;n&gt;" holds a record.
	 */
	public static boolean hasSaveData() {
		try {
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].startsWith("cl_sav") && hasRecords(names[i])) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True when the bonus-team store "lockinfo" holds a record.
	 */
	public static boolean hasBonusData() {
		try {
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].equals("lockinfo") && hasRecords(names[i])) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean hasRecords(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
