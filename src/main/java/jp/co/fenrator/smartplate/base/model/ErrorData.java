package jp.co.fenrator.smartplate.base.model;

/**
 * Error returned by an API call in place of its response: a code, the tag of its source and a message.
 */
public class ErrorData {
	public int code;
	public String tag;
	public String message;

	public ErrorData(int code, String tag, String message) {
		this.code = code;
		this.tag = tag;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}
}
