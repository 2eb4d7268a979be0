/*
 * Wraps the token string of a GET_TOKEN reply, which Gson fills in.
 */
package com.realtimegaming.androidnative.model.api.game;

public class Token {
	private String token;

	public String getToken() {
		return token;
	}
}
