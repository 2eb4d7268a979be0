package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.LobbyStub;

/** Starts the lobby stand-in in-process on data the test writes, and the app's classes against it */
abstract class LobbyTest {
	/**
	 * Written with single quotes, which start swaps for double quotes, so no value may contain an
	 * apostrophe. Entry c lacks machId, numHands, reels, rows and volatility, and entry d has only
	 * uniqueId, volatility and name, so parsing of absent fields is exercised.
	 */
	static final String GAMES = "[{'uniqueId':'a','gameId':7,'machId':2,'numHands':1,'lines':20,'reels':5,'rows':3,'volatility':3,'name':'Alpha'},"
			+ "{'uniqueId':'b','gameId':8,'machId':1,'numHands':4,'lines':9,'reels':3,'rows':3,'volatility':1,'name':'Beta'},"
			+ "{'uniqueId':'c','gameId':9,'lines':20,'name':'Gamma'},{'uniqueId':'d','volatility':1,'name':'Delta'}]";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	final PrefStore<PrefKey> prefs = new PrefStore<>(app);
	Path data;
	LobbyStub stub;

	static String config(String latest, String minimum) {
		return "{'versionInfo':{'latestVersion':'" + latest + "','minimumVersion':'" + minimum + "','latestVersionAPKUrl':'lobby.apk'},"
				+ "'gameConfig':{'gamePath':'/play?g={gameId}&m={machId}&h={numOfHands}&real={forReal}&login={login}&token={token}&r={returnurl}','returnUrl':'back'}}";
	}

	/** Writes the data folder, starts the stand-in on it, points the lobby setting there and starts the app's classes */
	void start(String config) throws IOException {
		data = folder.getRoot().toPath();
		Files.writeString(data.resolve("lobby.json"), "{}");
		Files.writeString(data.resolve("games.json"), GAMES.replace('\'', '"'));
		Files.writeString(data.resolve("config.json"), config.replace('\'', '"'));
		Files.writeString(data.resolve("lobby.apk"), "apk");
		// Port 0 lets the system choose a free port; getUrl reads the port actually bound.
		stub = new LobbyStub(0, data);
		prefs.put(PrefKey.LOBBY_URL, stub.getUrl());
		ServiceLocator.init(app);
	}

	@After
	public void stopStub() {
		if(stub != null) stub.stop();
	}

	/** Launches LobbyActivity and waits for its game list */
	static ListAdapter launchLobby() {
		// setup() runs the activity through create, start and resume. The game list must be the
		// first child of the content view, or the cast fails.
		ViewGroup content = Robolectric.buildActivity(LobbyActivity.class).setup().get().findViewById(android.R.id.content);
		ListView list = (ListView) content.getChildAt(0);
		// The adapter is not expected to be there right after setup, so this polls for it.
		await(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	/**
	 * Checks the condition first, so one that is already true returns at once. Otherwise, each
	 * round idles the main looper to run queued main-thread work, then sleeps 10 ms to give other
	 * threads such as the HTTP server time. It fails with "timed out" once 10 000 ms have passed.
	 */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000);
		}
	}

	/** Keeps what a callback is handed */
	static class Result<T> implements Callback<T>, ResponseCallback<T> {
		final List<Object> values = new CopyOnWriteArrayList<>();

		public void onLoaded(T data) {
			values.add(data);
		}

		public void onSuccess(T response) {
			values.add(response);
		}

		public void onError(Object error) {
			values.add(error);
		}

		public void onError(LobbyError error) {
			values.add(error);
		}

		Object get() {
			await(() -> !values.isEmpty());
			return values.get(0);
		}
	}
}
