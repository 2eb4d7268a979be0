/*
 * Interface of the hub connection: invoke sends one or more HubInvocations, listeners hear of
 * disconnects, and getData returns the lobby data from the keep-alive reply.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.connection.BaseData;

/** The connection to the lobby hub */
public interface LobbyConnection {
	void invoke(HubInvocation... invocations);

	void addListener(ConnectionListener listener);

	void removeListener(ConnectionListener listener);

	BaseData getData();

	void onDisconnected();

	interface ConnectionListener {
		void onDisconnected();
	}
}
