/*
 * The game section of the configuration; its return URL is what GameMenu.getReturnUrl reports in
 * the tests.
 */
package com.realtimegaming.androidnative.model.cdn.config;

public class GameConfig {
	private String gamePath;
	private String returnUrl;

	public String getGamePath() {
		return gamePath;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
}
