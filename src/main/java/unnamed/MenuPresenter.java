/*
 * Callback for the game list that turns each game into its name and sets the names as a
 * one-line-per-item adapter on the attached ListView.
 */
package unnamed;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.realtimegaming.androidnative.model.api.game.Game;

import java.util.ArrayList;
import java.util.List;

/** Shows the loaded games' names on the lobby screen */
public class MenuPresenter implements Callback<List<Game>> {
	private ListView view;

	public void attach(ListView view) {
		this.view = view;
	}

	public void refresh() {
		// Nothing is fetched before a view is attached, since onLoaded writes into it.
		if(view != null) {
			ServiceLocator.gameMenu().fetchGames(this);
		}
	}

	@Override
	public void onLoaded(List<Game> games) {
		final List<String> names = new ArrayList<>();
		for(Game game : games) {
			names.add(game.getName());
		}
		// post moves the adapter change onto the view's UI thread, because results can arrive on
		// other threads, as FileDownloader's do.
		view.post(() -> view.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names)));
	}

	@Override
	public void onError(Object error) {
	}
}
