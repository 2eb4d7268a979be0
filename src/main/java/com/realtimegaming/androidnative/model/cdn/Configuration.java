/*
 * Top level of the config file that ConfigRepository parses with Gson; a section absent from the
 * JSON stays null.
 */
package com.realtimegaming.androidnative.model.cdn;

import com.realtimegaming.androidnative.model.cdn.config.GameConfig;
import com.realtimegaming.androidnative.model.cdn.data.VersionInfo;

public class Configuration {
	private VersionInfo versionInfo;
	private GameConfig gameConfig;

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public GameConfig getGameConfig() {
		return gameConfig;
	}
}
