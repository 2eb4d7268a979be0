/*
 * Robolectric tests of the hub connection: calls made while it opens, losing and reopening it, and
 * replies that fail single calls within one batch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.realtimegaming.androidnative.model.api.game.Token;
import com.realtimegaming.androidnative.model.api.menu.MenuData;
import com.realtimegaming.androidnative.model.api.user.UserData;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.LobbyStub;

@RunWith(RobolectricTestRunner.class)
public class LobbyConnectionTest extends LobbyTest {
	LobbyConnection connection;

	@Before
	public void connect() throws Exception {
		start(config("17.08.1.6", "17.08.1.6"));
		connection = ServiceLocator.lobbyConnection();
	}

	/**
	 * A GET_MENU call at priority 1 that reports to the given Result.
	 */
	static HubInvocation<MenuData> menu(Result<MenuData> result) {
		return new HubInvocation<>(HubMethod.GET_MENU, MenuData.class, 1, result);
	}

	@Test
	public void callsWaitWhileTheConnectionOpens() {
		Result<MenuData> first = new Result<>(), second = new Result<>(), third = new Result<>();
		// a caller holds the connection, as invoke() does, while the reply hands on the waiting calls
		new Thread(() -> {
			synchronized (connection) {
				connection.invoke(menu(first));
				connection.invoke(menu(second));
				while(first.values.isEmpty()) LockSupport.parkNanos(10_000_000);
				// Keeps the monitor 200 ms longer before the third call goes out.
				LockSupport.parkNanos(200_000_000);
				connection.invoke(menu(third));
			}
		}).start();
		// Both calls made before the reply get the full menu of 4 games.
		assertEquals(4, ((MenuData) first.get()).getGames().size());
		assertEquals(4, ((MenuData) second.get()).getGames().size());
		assertTrue(third.get() instanceof MenuData);
		// Once calls have gone through, the connection holds lobby data.
		assertNotNull(connection.getData());
	}

	@Test
	public void aLostConnectionIsToldAndReopened() throws Exception {
		List<String> events = new CopyOnWriteArrayList<>();
		connection.addListener(() -> events.add("disconnected"));
		Result<MenuData> before = new Result<>(), lost = new Result<>(), after = new Result<>();
		connection.invoke(menu(before));
		before.get();
		// Stopping the stub drops the connection; a new stub on the same port with the same data
		// lets it reopen.
		stub.stop();
		stub = new LobbyStub(URI.create(stub.getUrl()).getPort(), data);

		connection.invoke(menu(lost));
		// The first call after the loss fails with NOT_FOUND.
		assertEquals(ErrorCode.NOT_FOUND, ((LobbyError) lost.get()).getCode());
		// Listeners hear of the loss exactly once.
		assertEquals(List.of("disconnected"), events);
		// The next call reopens the connection and succeeds.
		connection.invoke(menu(after));
		assertTrue(after.get() instanceof MenuData);
	}

	@Test
	public void failedRepliesFailTheCallOnce() {
		Result<UserData> noArguments = new Result<>();
		Result<Token> refused = new Result<>();
		Result<MenuData> last = new Result<>();
		// One batch of three: a LOGIN without arguments, a token request for an unknown session,
		// and a menu call that the test waits on last.
		connection.invoke(new HubInvocation<>(HubMethod.LOGIN, UserData.class, 1, noArguments), new TokenRequest("none", "ann", refused), menu(last));
		last.get();
		// The failed LOGIN is reported exactly once.
		assertEquals(1, noArguments.values.size());
		LobbyError error = (LobbyError) noArguments.get();
		assertEquals("Missing arguments for LOGIN", error.getMessage());
		// This message names no ErrorCode, so the error carries only the message.
		assertFalse(error.hasCode());
		// The refused token request carries the server's message as well.
		assertEquals("No such session", ((LobbyError) refused.get()).getMessage());
	}
}
