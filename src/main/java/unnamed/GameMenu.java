/*
 * Interface for the game list, which also takes loadGames as a LoadableListener. Callers fetch all
 * games or one by ID, request a game URL, set favourites and read filter values drawn from the
 * games, with results coming back through Callback.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.game.Game;

import java.util.List;
import java.util.Set;

/** The lobby's games: lookups, filters, game URLs and favourites */
public interface GameMenu extends Loadable.LoadableListener {
	void fetchGames(Callback<List<Game>> callback);

	void findGame(String gameId, Callback<Game> callback);

	void requestGameUrl(String gameId, Callback<String> callback);

	void setFavorite(Game game, boolean favorite);

	void addFavoritesListener(FavoritesListener listener);

	void addGameListener(GameSelectListener listener);

	void removeGameListener(GameSelectListener listener);

	Set<Integer> getLineCounts();

	Set<String> getReelRowLayouts();

	List<Integer> getVolatilities();

	String getReturnUrl();

	interface GameSelectListener {
		void onGameSelected(Game game);
	}

	interface FavoritesListener {
		/**
		 * Gets the whole favourites list after each change; the tests see it empty once the
		 * session ends.
		 */
		void onFavoritesChanged(List<Game> favorites);
	}
}
