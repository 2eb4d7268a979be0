/*
 * Finds the first start after an app update by comparing the installed versionName with the one
 * stored at the previous start, and keeps the answer in a static flag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {
	private static boolean firstBootAfterUpdate;

	/** Compares the app's version with the one the previous start stored, and stores it */
	static void onStart(Context context, PrefStore<PrefKey> prefStore) {
		String previous = prefStore.get(PrefKey.APP_VERSION, null);
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A first install has nothing stored, so it does not count: stored "1.0" with "1.1"
			// installed gives true, while stored "1.1" gives false.
			firstBootAfterUpdate = previous != null && !previous.equals(version);
			prefStore.put(PrefKey.APP_VERSION, version);
		} catch(PackageManager.NameNotFoundException e) {
			// When the package info can't be read, the flag is false and nothing is stored.
			firstBootAfterUpdate = false;
		}
	}

	public static boolean isFirstBootAfterUpdate() {
		return firstBootAfterUpdate;
	}
}
