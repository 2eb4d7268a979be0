/*
 * Retrofit interface of two POSTs: connect opens a connection with a BatchInvocation body, and
 * send posts further invocations under a connectionId query; replies come back as raw bodies.
 */
package unnamed;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The lobby hub's REST endpoints */
public interface LobbyApi {
	@POST("connect")
	Call<ResponseBody> batch(@Body BatchInvocation batch);

	@POST("send")
	Call<ResponseBody> sendBatch(@Query("connectionId") String connectionId, @Body List<HubInvocation> invocations);
}
