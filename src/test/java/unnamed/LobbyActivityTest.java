/*
 * Launches the lobby screen and checks that its adapter lists the four games' names in order,
 * Alpha first and Delta last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest extends LobbyTest {
	@Test
	public void listsTheLobbysGames() throws Exception {
		start(config("17.08.1.6", "17.08.1.6"));
		ListAdapter games = launchLobby();
		assertEquals(4, games.getCount());
		assertEquals("Alpha", games.getItem(0));
		assertEquals("Delta", games.getItem(3));
	}
}
