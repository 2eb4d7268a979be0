/*
 * Sends a GET_MENU invocation at priority 1 over the lobby connection and relays the parsed
 * MenuData or the LobbyError to a Callback.
 */
package unnamed;

import com.realtimegaming.androidnative.model.api.menu.MenuData;

/** The lobby's game menu, asked of the hub */
public class MenuRepository {
	private final LobbyConnection connection;

	public MenuRepository(LobbyConnection connection) {
		this.connection = connection;
	}

	public void fetch(final Callback<MenuData> callback) {
		// Gson parses the reply into MenuData through the invocation's result type.
		connection.invoke(new HubInvocation<>(HubMethod.GET_MENU, MenuData.class, 1, new ResponseCallback<MenuData>() {
			@Override
			public void onSuccess(MenuData menu) {
				callback.onLoaded(menu);
			}

			@Override
			public void onError(LobbyError error) {
				callback.onError(error);
			}
		}));
	}
}
