package unnamed;

import retrofit2.Call;

/** The callback of a hub call sent at a priority */
public abstract class CallCallback<T> implements retrofit2.Callback<T> {
	public CallCallback(Call<T> call, int priority) {
	}
}
