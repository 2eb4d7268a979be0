/*
 * Receives either the loaded data or an error; the error is typed as Object.
 */
package unnamed;

public interface Callback<T> {
	void onLoaded(T data);

	void onError(Object error);
}
