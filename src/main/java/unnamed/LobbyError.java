package unnamed;

import java.util.Locale;

/** An error of a lobby call: an ErrorCode, or the server's message */
public class LobbyError extends Exception {
	private final ErrorCode code;

	private LobbyError(String message, ErrorCode code) {
		super(message);
		this.code = code;
	}

	public LobbyError(ErrorCode code) {
		this(code.name(), code);
	}

	public LobbyError(ErrorResponse response) {
		this(response.getMessage(), null);
	}

	/** A message that names an ErrorCode ("Not Found") gets that code */
	public static LobbyError fromMessage(String message) {
		try {
			return new LobbyError(ErrorCode.valueOf(message.toUpperCase(Locale.ROOT).replace(' ', '_')));
		} catch(IllegalArgumentException e) {
			return new LobbyError(message, null);
		}
	}

	public boolean hasCode() {
		return code != null;
	}

	public ErrorCode getCode() {
		return code;
	}
}
