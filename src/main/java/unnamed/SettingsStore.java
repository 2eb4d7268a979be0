/*
 * Reads the app's settings from the preference store, each with a default when nothing is stored.
 */
package unnamed;

/** The app's settings */
public class SettingsStore {
	private final PrefStore<PrefKey> prefStore;

	public SettingsStore(PrefStore<PrefKey> prefStore) {
		this.prefStore = prefStore;
	}

	public boolean isUpdateForced() {
		// A missing value arrives as null, which parseBoolean reads as false; only "true", in any
		// case, gives true.
		return Boolean.parseBoolean(prefStore.get(PrefKey.UPDATE_FORCED, null));
	}

	public String getLobbyUrl() {
		return prefStore.get(PrefKey.LOBBY_URL, "https://lobby.operator.example:3572");
	}
}
