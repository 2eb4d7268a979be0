/*
 * Abstract receiver of the lobby's data: on success it keeps the data as raw data and then passes
 * it to the subclass's handleBaseData, and errors are only logged.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.connection.BaseData;

import org.apache.logging.log4j.Logger;

/** Keeps the lobby's data that a connection receives */
public abstract class BaseConnection {
	private static final Logger LOG = LogUtil.getLogger(BaseConnection.class);
	private Object rawData;

	public Object getRawData() {
		return rawData;
	}

	public void onSuccess(BaseData data) {
		// Stored before the hook runs, so handleBaseData already sees the new value through
		// getRawData.
		rawData = data;
		handleBaseData(data);
	}

	public void onError(LobbyError error) {
		LogUtil.logError(LOG, error);
	}

	protected abstract void handleBaseData(Object data);
}
