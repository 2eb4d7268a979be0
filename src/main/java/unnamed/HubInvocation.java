package unnamed;

import com.google.gson.Gson;

import org.json.JSONObject;

/** One call of a hub method, sent as JSON: the method and its arguments */
public class HubInvocation<T> {
	private static Gson jsonMapper;

	private final HubMethod method;
	private final Object[] args;
	private final transient Class<T> resultType;
	private final transient int priority;
	private final transient ResponseCallback<T> callback;

	public HubInvocation(HubMethod method, Class<T> resultType, int priority, ResponseCallback<T> callback, Object... args) {
		this.method = method;
		this.args = args;
		this.resultType = resultType;
		this.priority = priority;
		this.callback = callback;
	}

	public static void setJsonMapper(Gson mapper) {
		jsonMapper = mapper;
	}

	public int getPriority() {
		return priority;
	}

	/** Whether the reply is wrapped in a HasErrors envelope */
	public boolean expectsResult() {
		return true;
	}

	public void succeed(JSONObject response) {
		callback.onSuccess(jsonMapper.fromJson(response.toString(), resultType));
	}

	public void fail(LobbyError error) {
		callback.onError(error);
	}
}
