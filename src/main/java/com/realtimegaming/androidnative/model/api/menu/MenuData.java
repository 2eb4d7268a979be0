/*
 * Carries the list of games of a GET_MENU reply, as Gson parses it.
 */
package com.realtimegaming.androidnative.model.api.menu;

import com.realtimegaming.androidnative.model.api.game.Game;

import java.util.List;

public class MenuData {
	private List<Game> games;

	public List<Game> getGames() {
		return games;
	}
}
