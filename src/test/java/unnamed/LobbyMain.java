/*
 * Runs the app's start as a JUnit test: serves stubs/data through LobbyStub, stores its URL as the
 * lobby URL, launches the lobby, prints the listed games and waits for the update check to settle.
 */
package unnamed;

import android.widget.ListAdapter;

import java.nio.file.Paths;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.LobbyStub;

/** The app's start: LobbyActivity under Robolectric, against the lobby stand-in on 127.0.0.1 with stubs/data */
@RunWith(RobolectricTestRunner.class)
public class LobbyMain {
	@Test
	public void start() throws Exception {
		LobbyStub stub = new LobbyStub(0, Paths.get("stubs/data"));
		// Stored before the launch, so the services read this URL when they are built.
		new PrefStore<PrefKey>(RuntimeEnvironment.getApplication()).put(PrefKey.LOBBY_URL, stub.getUrl());
		ListAdapter games = LobbyTest.launchLobby();
		for(int i = 0; i < games.getCount(); i++) {
			System.out.println("Game on the lobby screen: " + games.getItem(i));
		}
		UpdateChecker update = ServiceLocator.updateChecker();
		// Waits until the state is neither IN_PROGRESS nor UPDATE_DETECTED, that is until the
		// check has reached a result such as UP_TO_DATE or ERROR.
		LobbyTest.await(() -> !EnumSet.of(UpdateChecker.UpdateState.IN_PROGRESS, UpdateChecker.UpdateState.UPDATE_DETECTED).contains(update.getState()));
		System.out.println("Update check: " + update.getState());
		stub.stop();
	}
}
