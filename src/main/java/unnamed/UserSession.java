/*
 * Holds the logged-in player's UserData, which a successful LOGIN sets and invalidateSession
 * clears, and tells session listeners of both. Favourite changes go out as SET_FAVORITE calls
 * carrying the session ID and report only success or failure. The getters return null while nobody
 * is logged in.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.user.UserData;

import java.util.List;

/** The player logged in to the lobby, if any */
public class UserSession {
	/**
	 * Guarded by its own monitor when adding and notifying.
	 */
	private final ListenerList<SessionListener> listeners = new ListenerList<>();
	private final LobbyConnection connection;
	/**
	 * Null means logged out.
	 */
	private UserData userData;

	public UserSession(LobbyConnection connection) {
		this.connection = connection;
	}

	public void addSessionListener(SessionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public UserData getUserData() {
		return userData;
	}

	public String getSessionId() {
		return userData == null ? null : userData.getSessionID();
	}

	public List<String> getFavoriteIds() {
		return userData == null ? null : userData.getFavoriteIds();
	}

	public void login(String username, String password, final ResponseCallback<UserData> callback) {
		connection.invoke(new HubInvocation<>(HubMethod.LOGIN, UserData.class, 1, new ResponseCallback<UserData>() {
			@Override
			public void onSuccess(UserData data) {
				// Set before listeners and caller hear of it, so both already see the new session.
				userData = data;
				notifyListeners();
				callback.onSuccess(data);
			}

			@Override
			public void onError(LobbyError error) {
				// A failed login leaves userData as it was.
				callback.onError(error);
			}
		}, username, password));
	}

	public void setFavorite(String gameId, boolean favorite, final FavoriteCallback callback) {
		if(userData == null) {
			// Without a session nothing is sent, and the callback gets false at once on the
			// caller's thread.
			callback.onResult(false);
			return;
		}
		// The callback gets true whenever the invocation succeeds and false when it fails with a
		// LobbyError; the parsed ErrorResponse is not read here.
		connection.invoke(new HubInvocation<>(HubMethod.SET_FAVORITE, ErrorResponse.class, 1, new ResponseCallback<ErrorResponse>() {
			@Override
			public void onSuccess(ErrorResponse response) {
				callback.onResult(true);
			}

			@Override
			public void onError(LobbyError error) {
				callback.onResult(false);
			}
		}, userData.getSessionID(), gameId, favorite));
	}

	public void invalidateSession() {
		userData = null;
		notifyListeners();
	}

	private void notifyListeners() {
		// The event says only whether a session exists; listeners read the details through
		// getUserData.
		SessionEvent event = new SessionEvent(userData != null);
		synchronized (listeners) {
			// Iterates a copy, so a listener that adds a listener during the call does not break
			// the loop; the lock is held throughout, so an add from another thread waits.
			for(SessionListener listener : listeners.toArray(new SessionListener[listeners.size()])) {
				listener.onSessionChanged(event);
			}
		}
	}

	public interface SessionListener {
		void onSessionChanged(SessionEvent event);
	}

	public interface FavoriteCallback {
		void onResult(boolean success);
	}

	public static class SessionEvent {
		private final boolean loggedIn;

		SessionEvent(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}

		public boolean isLoggedIn() {
			return loggedIn;
		}
	}
}
