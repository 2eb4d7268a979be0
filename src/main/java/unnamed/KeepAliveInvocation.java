package unnamed;

import com.realtimegaming.androidnative.model.api.connection.BaseData;

/** Keeps the connection open; its reply is the lobby's data */
public class KeepAliveInvocation extends HubInvocation<BaseData> {
	public KeepAliveInvocation(int priority, ResponseCallback<BaseData> callback) {
		super(HubMethod.KEEP_ALIVE, BaseData.class, priority, callback);
	}

	@Override
	public boolean expectsResult() {
		return false;
	}
}
