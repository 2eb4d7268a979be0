/*
 * Names of stored preferences; PrefStore uses each constant's name as its key.
 */
package unnamed;

public enum PrefKey {
	APK_URL, LOBBY_URL, UPDATE_FORCED, APP_VERSION
}
