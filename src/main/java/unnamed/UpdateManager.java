/*
 * Decides whether the app needs an update and tracks the state of the update through its
 * listeners. start fetches the configuration, and onConfigurationLoaded compares the built-in
 * current version with the latest and minimum versions it carries. A newer version moves the state
 * to UPDATE_DETECTED and starts the APK download, forced when the current version is below the
 * minimum. Otherwise any stored download is deleted and the state becomes FIRST_BOOT_AFTER_UPDATE
 * or UP_TO_DATE. Download callbacks move the state on, and a finished download records the APK
 * path that installApk uses. State changes and listener calls share the listeners lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.realtimegaming.androidnative.model.cdn.Configuration;
import com.realtimegaming.androidnative.model.cdn.data.VersionInfo;

import java.io.File;
import java.util.Scanner;

import org.apache.logging.log4j.Logger;

public class UpdateManager implements Callback,
									  FileDownloader.DownloadListener,
									  UpdateChecker {
	private static final Logger LOG = LogUtil.getLogger(UpdateManager.class);
	private Context context;

	/** Component references */
	private final ListenerList<UpdateListener> listeners = new ListenerList<>();
	private final SettingsStore settings;
	private final FileDownloader fileDownloader;
	private final PrefStore<PrefKey> prefStore;

	/** State **/
	private String apkPath;
	private UpdateState state = UpdateState.IN_PROGRESS;
	private boolean forceUpdate = false;

	public UpdateManager(Context c){
		settings = ServiceLocator.settingsStore();
		fileDownloader = ServiceLocator.fileDownloader();
		prefStore = ServiceLocator.getComponent().getPrefStore();
		this.context = c;
	}

	/**
	 * Check to see if a newer version of the app is available
	 */
	@Override
	public void start() {
		ServiceLocator.configRepository().fetch(this);
	}

	/**
	 * Compare two version strings
	 * @param v1 first version
	 * @param v2 second version
	 * @return 0 if v1 == v2, -1 if v1 < v2, 1 if v1 > v2
	 */
	private static int compareVersions(String v1, String v2) {
		// Dot-separated segments are compared as integers, and extra trailing segments count only
		// if they are above zero. So "1.2" equals "1.2.0", "1.2.1" is greater than "1.2", and
		// "17.08" equals "17.8".
		Scanner s1 = new Scanner(v1);
		Scanner s2 = new Scanner(v2);
		s1.useDelimiter("\\.");
		s2.useDelimiter("\\.");

		int result = -1;
		while(true) {
			boolean gotInt1 = s1.hasNextInt();
			boolean gotInt2 = s2.hasNextInt();

			if(gotInt1 && gotInt2) {
				int int1 = s1.nextInt();
				int int2 = s2.nextInt();

				if(int1 < int2) {
					result = -1;
					break;
				} else if(int1 > int2) {
					result = 1;
					break;
				}
			} else if(gotInt1) {
				if(s1.nextInt() > 0) {
					result = 1;
					break;
				}
			} else if(gotInt2) {
				if(s2.nextInt() > 0) {
					result = -1;
					break;
				}
			} else {
				result = 0;
				break;
			}
		}

		return result;
	}

	@Override
	public void addListener(UpdateListener l) {
		synchronized (listeners) {
			listeners.add(l);

			// A listener added after the check has finished gets the current state right away.
			// While the check is still IN_PROGRESS it waits for the next change.
			if(state != UpdateState.IN_PROGRESS) l.onStateChanged(state);
		}
	}

	@Override
	public UpdateState getState() {
		return state;
	}

	@Override
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@Override
	public void installApk() {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri install = Uri.parse(apkPath);
			File apk = new File(install.getPath());
			install = FileProvider.getUriForFile(context,"eu.vegascasinoonline.androidnative.FileProvider",apk);

			installIntent.setDataAndType(install, "application/vnd.android.package-archive");
		} else {
			Uri install = Uri.parse(apkPath);

			installIntent.setDataAndType(install, "application/vnd.android.package-archive");
		}

		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		context.startActivity(installIntent);

	}

	@Override
	public void removeListener(UpdateListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public void onConfigurationLoaded(Configuration config) {
		synchronized (listeners) {
			VersionInfo versionInfo = config.getVersionInfo();
			String currentVersion = "17.08.1.6";
			String latestVersion = versionInfo.getLatestVersion();
			String minimumVersion = versionInfo.getMinimumVersion();
			String latestVersionAPKUrl = versionInfo.getLatestVersionAPKUrl();

			if(StringUtil.isEmpty(currentVersion) ||
					StringUtil.isEmpty(latestVersion) ||
					StringUtil.isEmpty(minimumVersion) ||
					StringUtil.isEmpty(latestVersionAPKUrl)) {
				LOG.warn("VersionInfo doesn't contain required data");
				setState(UpdateState.ERROR);
			} else {
				// With current 1.0, latest 1.2 and minimum 1.1, an update is detected and
				// forceUpdate is true. With minimum 1.0, the update is offered but not forced.
				if(compareVersions(currentVersion, latestVersion) < 0) {
					forceUpdate = compareVersions(currentVersion, minimumVersion) < 0;
					setState(UpdateState.UPDATE_DETECTED);
					// The download is forced when the version is below the minimum or when the
					// settings store forces updates.
					startDownload(latestVersionAPKUrl, forceUpdate || settings.isUpdateForced());
				} else {
					// Once the app is up to date, any APK left from an earlier download is deleted
					// and its stored URL removed.
					String downloadUrl = prefStore.get(PrefKey.APK_URL, null);
					if(!StringUtil.isEmpty(downloadUrl)) {
						fileDownloader.deleteDownload(downloadUrl);

						prefStore.remove(PrefKey.APK_URL);
					}
					if(VersionUtil.isFirstBootAfterUpdate()) {
						setState(UpdateState.FIRST_BOOT_AFTER_UPDATE);
					} else {
						setState(UpdateState.UP_TO_DATE);
					}
				}
			}
		}
	}
	
	public void logError(LobbyError error) {
		LogUtil.logError(LOG, error);
	}

	@Override
	public void onError(Object error) {
		logError((LobbyError) error);
		setState(UpdateState.ERROR);
	}

	@Override
	public void onLoaded(Object data) {
		onConfigurationLoaded((Configuration) data);
	}

	@Override
	public void onDownloadFailed(String url, FileDownloader.DownloadError error) {
		LOG.error("Failed to download init file from url: " + url +
				" with error status: " + error.toString());
		setState(UpdateState.UPDATE_DOWNLOAD_FAILED);
	}
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onDownloadComplete(String url, String fileUri, String checksum) {
		// Stores the downloaded file URI, which installApk parses later. installApk depends on
		// this having run first.
		apkPath = fileUri;

		setState(UpdateState.UPDATE_DOWNLOADED);
	}

	private void setState(UpdateState state) {
		synchronized (listeners) {
			this.state = state;
			notifyListeners();
		}
	}

	/**
	 * Stores the URL so that a later up-to-date run can delete the file. If a different URL was
	 * stored, the old download is deleted first.
	 */
	private void startDownload(String url, boolean force) {
		String downloadUrl = prefStore.get(PrefKey.APK_URL, null);
		if(StringUtil.isEmpty(downloadUrl)) {
			prefStore.put(PrefKey.APK_URL, url);
		} else if(!downloadUrl.equals(url)) {
			fileDownloader.deleteDownload(downloadUrl);

			prefStore.put(PrefKey.APK_URL, url);
		}

		fileDownloader.download(url, "updates", force, false, this);
	}

	private void notifyListeners() {
		synchronized (listeners) {
			for(UpdateListener listener : listeners.toArray(new UpdateListener[listeners.size()])) {
				listener.onStateChanged(state);
			}
		}
	}
}
