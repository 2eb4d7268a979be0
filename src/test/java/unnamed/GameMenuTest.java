/*
 * Robolectric tests of the game menu, each started with equal latest and minimum versions and with
 * the configuration loaded first. They cover lookups and filter values, game URLs when logged out
 * and logged in, and favourites that follow the session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.realtimegaming.androidnative.model.api.game.Game;
import com.realtimegaming.androidnative.model.api.user.UserData;
import com.realtimegaming.androidnative.model.cdn.Configuration;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest extends LobbyTest {
	GameMenu menu;
	UserSession session;

	@Before
	public void startMenu() throws Exception {
		start(config("17.08.1.6", "17.08.1.6"));
		menu = ServiceLocator.gameMenu();
		session = ServiceLocator.userSession();
		Result<Configuration> config = new Result<>();
		ServiceLocator.configRepository().fetch(config);
		// Waits for the fetched configuration, which the return URL checks rely on.
		config.get();
	}

	/**
	 * Returns the found Game or the LobbyError, so callers cast to the case they expect.
	 */
	Object find(String id) {
		Result<Game> game = new Result<>();
		menu.findGame(id, game);
		return game.get();
	}

	Object login(String user, String password) {
		Result<UserData> login = new Result<>();
		session.login(user, password, login);
		return login.get();
	}

	@Test
	public void findsGamesAndFilters() throws Exception {
		// A games file holding JSON null makes lookups fail with UNKNOWN_ERROR.
		Files.writeString(data.resolve("games.json"), "null");
		assertEquals(ErrorCode.UNKNOWN_ERROR, ((LobbyError) find("b")).getCode());
		// replace turns GAMES' single quotes into the double quotes JSON needs.
		Files.writeString(data.resolve("games.json"), GAMES.replace('\'', '"'));
		assertEquals("Beta", ((Game) find("b")).getName());
		// An ID not in the list gives MISSING_DATA, not null.
		assertEquals(ErrorCode.MISSING_DATA, ((LobbyError) find("x")).getCode());
		// Filters are gathered over all games: distinct line counts, and reel by row layouts
		// written like "5x3".
		assertEquals(Set.of(0, 9, 20), menu.getLineCounts());
		assertEquals(Set.of("3x3", "5x3"), menu.getReelRowLayouts());
		// Volatilities come back as an ordered List, unlike the two sets, so the order 1, 3 is
		// part of the check.
		assertEquals(List.of(1, 3), menu.getVolatilities());
		// Comes from the configuration loaded before the test.
		assertEquals("back", menu.getReturnUrl());
	}

	@Test
	public void gameUrlIsForFunLoggedOutAndForRealWithAToken() {
		Result<String> none = new Result<>(), fun = new Result<>(), real = new Result<>();
		// A null game ID is refused with BAD_REQUEST.
		menu.requestGameUrl(null, none);
		assertEquals(ErrorCode.BAD_REQUEST, ((LobbyError) none.get()).getCode());
		menu.requestGameUrl("b", fun);
		// Logged out, real is false and login and token stay empty.
		assertEquals(stub.getUrl() + "/play?g=8&m=1&h=4&real=false&login=&token=&r=back", fun.get());

		String sessionId = ((UserData) login("ann", "pw")).getSessionID();
		menu.requestGameUrl("b", real);
		String url = (String) real.get();
		// Logged in, real is true and login carries the session ID.
		assertTrue(url, url.startsWith(stub.getUrl() + "/play?g=8&m=1&h=4&real=true&login=" + sessionId + "&token="));
		// The token is no longer empty once a session exists.
		assertFalse(url, url.contains("&token=&"));
	}

	@Test
	public void favoritesFollowTheSessionAndStayOnTheLobby() {
		List<List<Game>> changes = new CopyOnWriteArrayList<>();
		menu.addFavoritesListener(favorites -> changes.add(new ArrayList<>(favorites)));
		Game beta = (Game) find("b");
		List<Boolean> loggedOut = new ArrayList<>();
		// Without a session, setFavorite answers false right away.
		session.setFavorite("b", true, loggedOut::add);
		assertEquals(List.of(false), loggedOut);
		// A wrong password yields the server's message as a LobbyError and leaves no session.
		assertEquals("Wrong user name or password", ((LobbyError) login("ann", "")).getMessage());
		assertNull(session.getUserData());

		login("ann", "pw");
		menu.setFavorite(beta, true);
		// After the favourite is set, the listener's latest list holds beta.
		assertEquals(List.of(beta), changes.get(changes.size() - 1));
		session.invalidateSession();
		// Ending the session empties the favourites the listener sees.
		assertEquals(List.of(), changes.get(changes.size() - 1));
		// the favourite may still be on its way to the lobby: log in until it is there
		await(() -> ((UserData) login("ann", "pw")).getFavoriteIds().contains("b"));
		// Logging in again brings back the favourite kept on the lobby.
		assertEquals(List.of(beta), changes.get(changes.size() - 1));
	}
}
