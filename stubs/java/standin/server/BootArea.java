/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * the boot check (ApiBoot, code 777), which compares the app's version with the latest one.
 */
package standin.server;

public class BootArea extends Area {

	/** latest version of the app, and the oldest one that may still be used */
	static final int[] LATEST = { 2, 3, 1 };
	static final int[] MUST = { 2, 0, 0 };

	public BootArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("boot/check.php", this::check);
	}

	/** ?app&local&id&ver. CheckBootData: status is a plain int here */
	private Object check(Req req) {
		// older than the latest: a build behind gets a notice the app remembers (action 1), an
		// older minor or major version the update dialog (action 2)
		String ver = req.get("ver");
		int action = compare(ver, LATEST) >= 0 ? 0 : compare(ver, new int[] { LATEST[0], LATEST[1], 0 }) >= 0 ? 1 : 2;
		return new Json()
				.with("status", 0)
				.with("data", new Json()
						.with("message", action == 0 ? "" : "A new version of the app is available.")
						.with("major", LATEST[0])
						.with("minor", LATEST[1])
						.with("build", LATEST[2])
						.with("url", "market://details?id=jp.co.fenrator.smartplate")
						.with("action", action)
						.with("must", new Json()
								.with("message", "This version can no longer be used. Please update the app.")
								.with("major", MUST[0])
								.with("minor", MUST[1])
								.with("build", MUST[2])));
	}

	/** x.y.z against a version; an unreadable one counts as current */
	private static int compare(String ver, int[] version) {
		String[] parts = ver == null ? new String[0] : ver.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		for (int i = 0; i < 3; i++) {
			int n = toInt(parts[i]);
			if (n != version[i]) {
				return n < version[i] ? -1 : 1;
			}
		}
		return 0;
	}
}
