/*
 * Receives the parsed result of a hub invocation, or the LobbyError that failed it.
 */
package unnamed;

public interface ResponseCallback<T> {
	void onSuccess(T response);

	void onError(LobbyError error);
}
