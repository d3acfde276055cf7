/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * base of the areas (boot, account, sync, documents, points, owner, concierge, ...). Each area
 * registers its paths with the server and works on the shared State.
 */
package standin.server;

import java.util.List;
import java.util.Locale;

public abstract class Area {

	/** status.code values of the server (the app's common.ErrorCode names most of them) */
	public static final int OK = 0;
	public static final int EXCLUSIVE = 5;              // logged in on another device
	public static final int LOGIN_FAILED = 301;         // unknown user id or wrong password
	public static final int NOT_FOUND = 302;            // id does not exist
	public static final int BAD_PARAMETER = 303;        // parameter missing or invalid
	public static final int AUTHORITY = 305;            // not the user's
	public static final int LOGIN_REQUIRED = 307;       // missing, unknown or old token

	protected final State state;

	protected Area(State state) {
		this.state = state;
	}

	/** Adds this area's paths (no leading '/') to the server. */
	public abstract void register(StandInServer server);

	/** An answer with its status object; the app reads status.code and status.message */
	public static Json answer(int code, String message) {
		return new Json().with("status", new Json().with("code", code).with("message", message));
	}

	public static Json ok() {
		return answer(OK, "");
	}

	public static Json loginRequired() {
		return answer(LOGIN_REQUIRED, "Login required");
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Case-insensitive search of a keyword */
	static boolean contains(String text, String part) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	/** The page from offset (default 0) of at most limit items (default all) */
	static <T> List<T> page(List<T> items, String offset, String limit) {
		int from = Math.min(Math.max(toInt(offset), 0), items.size());
		int count = toInt(limit);
		return items.subList(from, count < 0 ? items.size() : Math.min(from + count, items.size()));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
