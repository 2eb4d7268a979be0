package unnamed;

import com.google.gson.annotations.SerializedName;

/** The envelope of a hub reply: whether the call was refused, and why */
public class ErrorResponse {
	@SerializedName("HasErrors")
	private Boolean hasErrors;
	@SerializedName("Message")
	private String message;

	public Boolean hasErrors() {
		return hasErrors;
	}

	public String getMessage() {
		return message;
	}
}
