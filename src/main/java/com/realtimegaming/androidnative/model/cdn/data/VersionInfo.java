/*
 * Version strings of the configuration plus the APK download URL; Gson leaves any key absent from
 * the JSON as null.
 */
package com.realtimegaming.androidnative.model.cdn.data;

public class VersionInfo {
	private String latestVersion;
	private String minimumVersion;
	private String latestVersionAPKUrl;

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getMinimumVersion() {
		return minimumVersion;
	}

	public String getLatestVersionAPKUrl() {
		return latestVersionAPKUrl;
	}
}
