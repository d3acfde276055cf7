package jp.co.fenrator.smartplate.base.model;

/**
 * Status object of every response. Code 0 is success, 307 means login required.
 */
public class StatusData {
	public int code;
	public String message;
	/** 0: not activated, 1: already registered, 2: activated by another user */
	public int activate;
	public String activation_code;

	/**
	 * Builds a successful sample status with no network call.
	 */
	public static StatusData demo() {
		StatusData self = new StatusData();
		self.code = 0;
		self.activate = 0;
		self.message = "";
		return self;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getActivate() {
		return activate;
	}
}
