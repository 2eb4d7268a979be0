/*
 * Merges concurrent loads: callbacks queue while a load runs, only the request that finds none
 * running starts it, and notifyLoaded or notifyError hands the single result to every queued
 * callback and empties the queue for the next load.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Queues the callbacks of a load and hands each the result once */
public abstract class DataLoader<T> {
	private final List<Callback<T>> callbacks = new ArrayList<>();
	private boolean loading = false;

	protected void load(Callback<T> callback, Loadable.LoadableListener listener) {
		boolean start;
		synchronized (callbacks) {
			callbacks.add(callback);
			// Later callers only join the list and wait for the running load's result.
			start = !loading;
			loading = true;
		}
		// Started outside the lock, so other threads can still queue callbacks while it works.
		if(start) listener.loadGames();
	}

	protected void notifyLoaded(T data) {
		for(Callback<T> callback : takeCallbacks()) {
			callback.onLoaded(data);
		}
	}

	protected void notifyError(LobbyError error) {
		for(Callback<T> callback : takeCallbacks()) {
			callback.onError(error);
		}
	}

	private List<Callback<T>> takeCallbacks() {
		synchronized (callbacks) {
			// Copied and cleared under the lock, then notified outside it: a callback added after
			// this point waits for the next load, and resetting loading lets that load start.
			List<Callback<T>> taken = new ArrayList<>(callbacks);
			callbacks.clear();
			loading = false;
			return taken;
		}
	}
}
