/*
 * Loads the game menu, indexes its games by unique id, and serves game lookups, launch URLs,
 * filter values and favorites from that cache. findGame and requestGameUrl queue a wrapper
 * callback and then call fetchGames with one of two shared handlers. fetchGames answers at once
 * from the cached list, or hands the handler to the inherited load path. When a handler is called
 * with the list it answers and empties its queue. Favorites are rebuilt from the user session on
 * login and cleared on logout, and both listener lists are told of each change. getLineCounts and
 * getReelRowLayouts read the cached list, so they expect a successful load first.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.game.Game;
import com.realtimegaming.androidnative.model.api.game.Token;
import com.realtimegaming.androidnative.model.api.menu.MenuData;
import com.realtimegaming.androidnative.model.api.user.UserData;
import com.realtimegaming.androidnative.model.cdn.config.GameConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;

public class GameListProvider extends DataLoader<List<Game>>
		implements Loadable.LoadableListener, Callback, GameMenu, UserSession.SessionListener {
	private static final Logger LOG = LogUtil.getLogger(GameListProvider.class);
	
	/**
	 * Rebuilt by indexGames on every menu load and read by buildGameUrl, restoreFavorites and
	 * GameLookupCallback. If two games share a unique id, the later one in the list wins.
	 */
	private final HashMap<String, Game> gamesById = new HashMap<>();
	/**
	 * Holds distinct positive volatility values in ascending order. getVolatilities returns this
	 * list itself, so callers see each later rebuild.
	 */
	private final List<Integer> volatilities = new ArrayList<>();

	private final ConfigRepository configRepository;
	private final MenuRepository menuRepository;
	private final LobbyConnection lobbyConnection;
	private final UserSession userSession;

	/**
	 * The most recently favorited game comes first, because updateFavoriteList inserts at index 0.
	 * It never holds a game twice, because the game is removed before it is re-added.
	 */
	private final List<Game> favoriteGames = new ArrayList<>();

	/**
	 * Lookups wait here until gameCallbackHandler answers them. Access is guarded by this list's
	 * own monitor.
	 */
	private final List<GameLookupCallback> pendingGameCallbacks = new ArrayList<>();
	private final List<GameUrlCallback> pendingUrlCallbacks = new ArrayList<>();

	private final ListenerList<GameSelectListener> gameSelectListeners = new ListenerList<>();
	private final ListenerList<FavoritesListener> favoritesListeners = new ListenerList<>();

	// Hands the loaded game list to every pending game lookup
	private Callback<List<Game>> gameCallbackHandler = new Callback() {
		public void onError(LobbyError error) {
			// Every queued callback gets the same error, and the queue is cleared after the loop
			// so each one is answered exactly once.
			synchronized (pendingGameCallbacks) {
				for(GameLookupCallback callback : pendingGameCallbacks) {
					callback.onError(error);
				}
				pendingGameCallbacks.clear();
			}
		}

		@Override
		public void onError(Object error) {
			onError((LobbyError) error);
		}

		public void onGamesLoaded(List<Game> gameList) {
			synchronized (pendingGameCallbacks) {
				for(GameLookupCallback callback : pendingGameCallbacks) {
					callback.onGamesLoaded(gameList);
				}
				pendingGameCallbacks.clear();
			}
		}

		@Override
		public void onLoaded(Object data) {
			onGamesLoaded((List<Game>) data);
		}
	};

	// Hands the loaded game list to every pending game URL request
	private Callback<List<Game>> urlCallbackHandler = new Callback() {
		public void onError(LobbyError error) {
			synchronized (pendingUrlCallbacks) {
				for(GameUrlCallback callback : pendingUrlCallbacks) {
					callback.onError(error);
				}
				pendingUrlCallbacks.clear();
			}
		}

		@Override
		public void onError(Object error) {
			onError((LobbyError) error);
		}

		public void onGamesLoaded(List<Game> gameList) {
			synchronized (pendingUrlCallbacks) {
				for(GameUrlCallback callback : pendingUrlCallbacks) {
					callback.onGamesLoaded(gameList);
				}
				pendingUrlCallbacks.clear();
			}
		}

		@Override
		public void onLoaded(Object data) {
			onGamesLoaded((List<Game>) data);
		}
	};

	/**
	 * Stays null until onMenuLoaded runs; fetchGames uses null to decide whether a load is needed.
	 */
	private List<Game> games;

	public GameListProvider() {
		configRepository = ServiceLocator.configRepository();
		menuRepository = ServiceLocator.menuRepository();
		lobbyConnection = ServiceLocator.lobbyConnection();
		userSession = ServiceLocator.userSession();
		// Registers for session events so that the favorites list follows login and logout.
		userSession.addSessionListener(this);
	}

	private String buildGameUrl(String gameId) {
		return buildGameUrl(gameId, false, null, null);
	}

	private String buildGameUrl(String gameId, String session, String token) {
		return buildGameUrl(gameId, true, session, token);
	}

	/**
	 * Returns null when the id is not indexed, there is no config, or the game path is empty or
	 * lacks a leading "/". Otherwise it appends the path to the lobby URL and fills in its
	 * placeholders. For example, "/play?g={gameId}&r={forReal}" for game id 5 with real false
	 * becomes lobbyUrl + "/play?g=5&r=false".
	 */
	private String buildGameUrl(String gameId, boolean real, String session, String token) {
		String url = null;

		Game game = gamesById.get(gameId);
		if(game != null) {
			GameConfig gameConfig = configRepository.getConfig();
			if(gameConfig != null) {
				String gamePath = gameConfig.getGamePath();
				if(StringUtil.isEmpty(gamePath)) {
					LOG.error("No game_path specified");
				} else if(!gamePath.startsWith("/")) {
					LOG.error("wrong game_path: "+gamePath+"\nShould start with /");
				} else {
					String urlBase = ServiceLocator.settingsStore().getLobbyUrl()+gamePath;
					if(urlBase != null) {
						String returnUrl = gameConfig.getReturnUrl();

						// Null session, token and return URL become empty strings, because
						// String.replace throws on a null replacement. A demo URL therefore has an
						// empty login and token.
						if(session == null) session = "";
						if(token == null) token = "";
						if(returnUrl == null) returnUrl = "";

						url = urlBase
								.replace("{skinId}", String.valueOf(1))
								.replace("{login}", session)
								.replace("{forReal}", String.valueOf(real))
								.replace("{token}", token)
								.replace("{gameId}", String.valueOf(game.getGameId()))
								.replace("{machId}", String.valueOf(game.getMachId()))
								.replace("{betDenomination}", String.valueOf(0))
								.replace("{numOfHands}", String.valueOf(game.getNumHands()))
								.replace("{returnurl}", returnUrl);
					}
				}
			}
		}
		return url;
	}

	/**
	 * Both indexes are cleared first so games from an earlier menu do not linger. A null list
	 * leaves them empty and is returned as null, which onMenuLoaded reports as an error.
	 */
	private List<Game> indexGames(List<Game> gameList) {
		gamesById.clear();
		volatilities.clear();

		if(gameList != null) {
			for(Game game : gameList.toArray(new Game[gameList.size()])) {
				gamesById.put(game.getUniqueId(), game);

				int volatility = game.getVolatility();
				// Zero and negative values are skipped and repeats are dropped. For example,
				// volatilities 3, 0, 1, 3 give [1, 3] after the sort.
				if(!volatilities.contains(volatility) && volatility > 0) {
					volatilities.add(volatility);
				}
			}
			Collections.sort(volatilities);
		}

		return gameList;
	}

	private void notifyGameSelected(Game game) {
		synchronized (gameSelectListeners) {
			// Iterates over an array copy, so a listener that removes itself on this thread does
			// not disturb the loop. The monitor is reentrant, so that removal does not block.
			for(GameSelectListener listener : gameSelectListeners.toArray(new GameSelectListener[gameSelectListeners.size()])) {
				listener.onGameSelected(game);
			}
		}
	}

	/**
	 * Unfavoriting only removes the game. Favoriting moves or inserts it at the front.
	 */
	private void updateFavoriteList(Game game, boolean favorite) {
		game.setFavoriteState(favorite);
		favoriteGames.remove(game);
		if(favorite) {
			favoriteGames.add(0, game);
		}
	}

	private void notifyFavoritesChanged() {
		synchronized (favoritesListeners) {
			for(FavoritesListener listener : favoritesListeners.toArray(new FavoritesListener[favoritesListeners.size()])) {
				listener.onFavoritesChanged(favoriteGames);
			}
		}
	}

	/**
	 * Runs only while the list is empty, so a repeated login event does not reorder existing
	 * favorites. Each id is inserted at the front, which reverses the session order: ids [a, b, c]
	 * become [c, b, a]. Ids missing from gamesById, for example before the menu has loaded, are
	 * skipped.
	 */
	private void restoreFavorites() {
		if(favoriteGames.isEmpty()) {
			List<String> favoriteIds = userSession.getFavoriteIds();
			if(favoriteIds != null) {
				for(String id : favoriteIds) {
					Game game = gamesById.get(id);

					if(game != null) {
						updateFavoriteList(game, true);
						notifyGameSelected(game);
					}
				}

				notifyFavoritesChanged();
			}
		}
	}

	private void clearFavorites() {
		if(!favoriteGames.isEmpty()) {
			// Iterates over a copy, because updateFavoriteList removes each game from
			// favoriteGames.
			for(Game game : favoriteGames.toArray(new Game[favoriteGames.size()])) {
				updateFavoriteList(game, false);
				notifyGameSelected(game);
			}
			notifyFavoritesChanged();
		}
	}

	@Override
	public void loadGames() {
		menuRepository.fetch(this);
	}

	@Override
	public void fetchGames(Callback<List<Game>> callback) {
		// With a cached list, the callback runs synchronously, before fetchGames returns and while
		// the caller's lock is still held.
		if(games == null) {
			load(callback, this);
		} else {
			callback.onLoaded(games);
		}
	}

	@Override
	public void addFavoritesListener(FavoritesListener listener) {
		synchronized (favoritesListeners) {
			favoritesListeners.add(listener);
		}
	}

	@Override
	public void addGameListener(GameSelectListener listener) {
		synchronized (gameSelectListeners) {
			gameSelectListeners.add(listener);
		}
	}

	@Override
	public void onSessionChanged(UserSession.SessionEvent event) {
		if(event.isLoggedIn()) {
			restoreFavorites();
		} else {
			clearFavorites();
		}
	}

	public void handleError(LobbyError error) {
		notifyError(error);
	}

	@Override
	public synchronized void setFavorite(final Game game, boolean favorite) {
		game.setFavoriteState(favorite);

		updateFavoriteList(game, favorite);
		notifyGameSelected(game);
		notifyFavoritesChanged();

		userSession.setFavorite(game.getUniqueId(), favorite, new UserSession.FavoriteCallback() {
			@Override
			public void onResult(boolean success) {
				if(!success) {
					LOG.warn("Unable to set game " + game.getUniqueId() + " as favorited");
				}
			}
		});
	}

	public void onMenuLoaded(MenuData menuData) {
		// The result is stored even when it is empty. In that case later fetchGames calls return
		// the empty list at once instead of loading again.
		games = indexGames(menuData.getGames());

		if(games == null || games.isEmpty()) {
			notifyError(new LobbyError(ErrorCode.UNKNOWN_ERROR));
		} else {
			notifyLoaded(games);

			// The menu presenter is refreshed only after a non-empty list has been delivered.
			ServiceLocator.getMenuPresenter().refresh();
		}
	}

	@Override
	public void onError(Object error) {
		handleError((LobbyError)error);
	}

	@Override
	public void findGame(String gameId, Callback<Game> callback) {
		synchronized (pendingGameCallbacks) {
			// Adding and fetching under the same lock means a cached list is delivered at once
			// through gameCallbackHandler. Because the lock is reentrant, that delivery also
			// answers the entry just added.
			pendingGameCallbacks.add(new GameLookupCallback(gameId, callback));
			fetchGames(gameCallbackHandler);
		}
	}

	@Override
	public Set<Integer> getLineCounts() {
		// The TreeSet both removes repeats and sorts, so line counts 20, 9, 20 give {9, 20}.
		SortedSet<Integer> counts = new TreeSet<>();
		// Fetch the list of unique line counts
		for(Game game : games) {
			counts.add(game.getLines());
		}
		return counts;
	}

	@Override
	public void removeGameListener(GameSelectListener listener) {
		synchronized (gameSelectListeners) {
			gameSelectListeners.remove(listener);
		}
	}

	@Override
	public void onLoaded(Object data) {
		onMenuLoaded((MenuData)data);
	}

	@Override
	public void requestGameUrl(String gameId, Callback<String> callback) {
		// A null id is rejected with BAD_REQUEST before anything is queued, so urlCallbackHandler
		// never sees it.
		if(gameId == null) {
			callback.onError(new LobbyError(ErrorCode.BAD_REQUEST));
			return;
		}
		synchronized (pendingUrlCallbacks) {
			pendingUrlCallbacks.add(new GameUrlCallback(gameId, callback));
			fetchGames(urlCallbackHandler);
		}
	}

	@Override
	public Set<String> getReelRowLayouts() {
		// Entries are strings, so they sort lexicographically: "10x3" comes before "5x3". Games
		// with non-positive reels or rows are logged and left out.
		SortedSet<String> reels = new TreeSet<>();
		// Fetch the list of reel/row combinations
		for(Game game : games) {
			int gameReels = game.getReels();
			int gameRows = game.getRows();
			if(gameReels > 0 && gameRows > 0){
				reels.add(gameReels+"x"+gameRows);
			}else{
				LOG.info("Not filtering game: "+game.getName()+ " with Reels: "+gameReels+" x Rows: "+gameRows);
			}
		}
		return reels;
	}

	@Override
	public List<Integer> getVolatilities() {
		return volatilities;
	}

	@Override
	public String getReturnUrl() {
		return configRepository.getConfig().getReturnUrl();
	}

	/**
	 * The caller's callback is held weakly, so if the caller drops it, the result is silently
	 * discarded.
	 */
	class GameUrlCallback implements Callback {
		private final String gameId;
		private final WeakReference<Callback<String>> callbackRef;

		GameUrlCallback(String gameId, Callback<String> callback) {
			this.gameId = gameId;
			this.callbackRef = new WeakReference<>(callback);
		}

		public void onError(LobbyError error) {
			Callback<String> callback = callbackRef.get();
			if(callback != null) {
				callback.onError(error);
			}
		}

		@Override
		public void onError(Object error) {
			onError((LobbyError) error);
		}

		public void onGamesLoaded(List<Game> gameList) {
			UserData user = userSession.getUserData();
			final String sessionId = userSession.getSessionId();
			// Without user data or a session id, the URL is built with forReal false and an empty
			// login and token. Otherwise a token is requested first and the URL is built with
			// forReal true.
			if(user == null || sessionId == null) {
				Callback<String> callback = callbackRef.get();
				if(callback != null) {
					callback.onLoaded(buildGameUrl(gameId));
				}
			} else {
				lobbyConnection.invoke(new TokenRequest(user.getSessionID(), user.getPID(), new ResponseCallback() {
					@SuppressWarnings("ConstantConditions")
					public void handleToken(Token token) {
						String tokenString = token.getToken();
						// Make sure we received a token
						boolean success = !StringUtil.isEmpty(tokenString);
						// Inform the callback of the result
						Callback<String> callback = callbackRef.get();
						if(callback != null) {
							if(success) {
								callback.onLoaded(buildGameUrl(gameId, sessionId, tokenString));
							} else {
								callback.onError(new LobbyError(ErrorCode.MISSING_DATA));
							}
						}
						// An empty token invalidates the session even when the caller's callback
						// has already been collected.
						if(!success) userSession.invalidateSession();
					}

					@Override
					public void onSuccess(Object response) {
						handleToken((Token) response);
					}

					@Override
					public void onError(LobbyError error) {
						Callback<String> callback = callbackRef.get();
						if(callback != null) {
							callback.onError(error);
						}
					}
				}));
			}
		}

		@Override
		public void onLoaded(Object data) {
			onGamesLoaded((List<Game>) data);
		}
	}

	class GameLookupCallback implements Callback {
		private final String gameId;
		private final WeakReference<Callback<Game>> callbackRef;

		GameLookupCallback(String gameId, Callback<Game> callback) {
			this.gameId = gameId;
			this.callbackRef = new WeakReference<>(callback);
		}

		public void onError(LobbyError error) {
			Callback<Game> callback = callbackRef.get();
			if(callback != null) {
				callback.onError(error);
			}
		}

		@Override
		public void onError(Object error) {
			onError((LobbyError) error);
		}

		/**
		 * Ignores the list it is passed and reads gamesById, which indexGames filled before
		 * delivery. An unknown id produces MISSING_DATA.
		 */
		public void onGamesLoaded(List<Game> gameList) {
			Callback<Game> callback = callbackRef.get();
			if(callback != null) {
				Game game = gamesById.get(gameId);
				if(game == null) {
					callback.onError(new LobbyError(ErrorCode.MISSING_DATA));
				} else {
					callback.onLoaded(game);
				}
			}
		}

		@Override
		public void onLoaded(Object data) {
			onGamesLoaded((List<Game>) data);
		}
	}
}
