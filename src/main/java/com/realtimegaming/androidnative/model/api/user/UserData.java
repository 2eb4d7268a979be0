/*
 * Holds a LOGIN reply: the session ID that later hub calls send, the pid and the favourite game
 * IDs.
 */
package com.realtimegaming.androidnative.model.api.user;

import java.util.List;

public class UserData {
	private String sessionID;
	private String pid;
	private List<String> favoriteIds;

	public String getSessionID() {
		return sessionID;
	}

	public String getPID() {
		return pid;
	}

	public List<String> getFavoriteIds() {
		return favoriteIds;
	}
}
