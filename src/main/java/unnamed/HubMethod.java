package unnamed;

/** The hub's methods; their names go to the server */
public enum HubMethod {
	KEEP_ALIVE, LOGIN, GET_MENU, GET_TOKEN, SET_FAVORITE
}
