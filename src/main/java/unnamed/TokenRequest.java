package unnamed;

import com.realtimegaming.androidnative.model.api.game.Token;

/** Asks the lobby for a game token of a logged-in player */
public class TokenRequest extends HubInvocation<Token> {
	public TokenRequest(String sessionId, String pid, ResponseCallback<Token> callback) {
		super(HubMethod.GET_TOKEN, Token.class, 1, callback, sessionId, pid);
	}
}
