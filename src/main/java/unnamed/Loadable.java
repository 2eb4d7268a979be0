/*
 * Holds the LoadableListener type, whose loadGames starts a game-list load.
 */
package unnamed;

public interface Loadable {
	interface LoadableListener {
		void loadGames();
	}
}
