/*
 * Typed wrapper over the private SharedPreferences file "lobby": each enum constant's name is the
 * key, and every value is a String.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept across starts, under the names of K */
public class PrefStore<K extends Enum<K>> {
	private final SharedPreferences prefs;

	public PrefStore(Context context) {
		prefs = context.getSharedPreferences("lobby", Context.MODE_PRIVATE);
	}

	public String get(K key, String defaultValue) {
		return prefs.getString(key.name(), defaultValue);
	}

	public void put(K key, String value) {
		// commit writes synchronously, so the value is stored when put returns.
		prefs.edit().putString(key.name(), value).commit();
	}

	public void remove(K key) {
		prefs.edit().remove(key.name()).commit();
	}
}
