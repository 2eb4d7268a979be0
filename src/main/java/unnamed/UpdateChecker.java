package unnamed;

/** Checks the lobby's configuration for a newer version of the app */
public interface UpdateChecker {
	void start();

	void addListener(UpdateListener listener);

	void removeListener(UpdateListener listener);

	UpdateState getState();

	boolean isForceUpdate();

	void installApk();

	interface UpdateListener {
		void onStateChanged(UpdateState state);
	}

	enum UpdateState {
		IN_PROGRESS, ERROR, UP_TO_DATE, FIRST_BOOT_AFTER_UPDATE, UPDATE_DETECTED, UPDATE_DOWNLOADED, UPDATE_DOWNLOAD_FAILED
	}
}
