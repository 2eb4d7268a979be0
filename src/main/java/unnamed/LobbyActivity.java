/*
 * Builds the services, shows a ListView that the menu presenter fills, then starts the update
 * check and the game load.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/** The launcher activity: the lobby's game list */
public class LobbyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context stays the same across activity recreations, so init keeps the
		// existing services.
		ServiceLocator.init(getApplicationContext());

		ListView list = new ListView(this);
		setContentView(list);
		ServiceLocator.getMenuPresenter().attach(list);

		ServiceLocator.updateChecker().start();
		ServiceLocator.gameMenu().loadGames();
	}
}
