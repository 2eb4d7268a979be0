/*
 * Holds one game of the lobby's menu. No field but favorite has a setter, so the values come in by
 * reflection, as when Gson parses a GET_MENU reply into MenuData; reels and rows together with
 * lines and volatility feed the menu's filters.
 */
package com.realtimegaming.androidnative.model.api.game;

public class Game {
	private String uniqueId;
	private int gameId;
	private int machId;
	private int numHands;
	private int lines;
	private int reels;
	private int rows;
	private int volatility;
	private String name;
	private boolean favorite;

	public String getUniqueId() {
		return uniqueId;
	}

	public int getGameId() {
		return gameId;
	}

	public int getMachId() {
		return machId;
	}

	public int getNumHands() {
		return numHands;
	}

	public int getLines() {
		return lines;
	}

	public int getReels() {
		return reels;
	}

	public int getRows() {
		return rows;
	}

	public int getVolatility() {
		return volatility;
	}

	public String getName() {
		return name;
	}

	/**
	 * The only field the app itself changes after parsing.
	 */
	public void setFavoriteState(boolean favorite) {
		this.favorite = favorite;
	}
}
