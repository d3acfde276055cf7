/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * accounts (ApiAccount 500-591, ApiSync 830/840): sign-up, exclusive, cloud and SNS login, logout,
 * password change and reset, mail address, user and project names, user info, and the saved-account
 * export and import by file key.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AccountArea extends Area {

	/** TextUtil.MATCH_MAIL */
	private static final Pattern MAIL = Pattern.compile("([a-zA-Z0-9][a-zA-Z0-9_.+\\-]*)@(([a-zA-Z0-9][a-zA-Z0-9_\\-]+\\.)+[a-zA-Z]{2,6})");

	public AccountArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/exclusive_login.php", this::login);
		server.route("api/login.php", this::cloudLogin);
		server.route("api/user/registration.php", this::registration);
		server.route("api/user/logout.php", this::logout);
		server.route("api/user/change_password.php", this::changePassword);
		server.route("api/user/info.php", this::info);
		server.route("api/user/store_mail.php", this::storeMail);
		server.route("api/user/confirm_mail.php", this::confirmMail);
		server.route("api/user/reset_password.php", this::resetPassword);
		server.route("api/user/change_user_name.php", this::changeUserName);
		server.route("api/user/change_project_name.php", this::changeProjectName);
		server.route("api/account_exp.php", this::accountExport);
		server.route("api/account_imp.php", this::accountImport);
	}

	/** 500, 580: uname, password (hash), mode (1 = force login). App users, SNS users too. */
	private Object login(Req req) {
		State.User user = state.user(req.get("uname"), "sp");
		if (user == null || !user.password.equals(req.get("password"))) {
			return answer(LOGIN_FAILED, "The user ID or password is wrong.");
		}
		return exclusiveLogin(user, req);
	}

	/** Code 5 while the user is logged in on another device, unless mode=1 ends those sessions. */
	private Json exclusiveLogin(State.User user, Req req) {
		boolean force = "1".equals(req.get("mode"));
		String device = req.get("i");
		if (!force && state.loggedInElsewhere(user, device)) {
			return answer(EXCLUSIVE, "This account is logged in on another device.");
		}
		Json answer = ok()
				.with("token", state.newSession(user, device, true, force))
				.with("converted", user.converted);
		if (user.mailState == State.MAIL_CONFIRMED) {
			answer.with("mail", user.mail);
		}
		return answer;
	}

	/** 502, 570: cloud (team) login, no exclusive mode */
	private Object cloudLogin(Req req) {
		State.User user = state.user(req.get("uname"), "cf");
		if (user == null || !user.password.equals(req.get("password"))) {
			return answer(LOGIN_FAILED, "The user ID or password is wrong.");
		}
		return ok().with("token", state.newSession(user, req.get("i"), false, false));
	}

	/** 510 sign-up (plain password, codes 1-6, logs in); 501 and 580 with tp=sns: SNS login */
	private Object registration(Req req) {
		if ("sns".equals(req.get("tp"))) {
			return snsLogin(req);
		}
		if (req.get("i") == null) {
			return answer(1, "No device ID.");
		}
		if (req.get("l") == null) {
			return answer(2, "No locale.");
		}
		if (req.get("a") == null) {
			return answer(3, "No application.");
		}
		String uname = req.get("uname");
		String password = req.get("password");
		if (blank(uname)) {
			return answer(4, "No user ID.");
		}
		if (blank(password)) {
			return answer(5, "No password.");
		}
		if (state.user(uname, null) != null) {
			return answer(6, "This user ID is already registered.");
		}
		return exclusiveLogin(state.addUser("sp", uname, State.hash(password)), req);
	}

	/** uname = Facebook/Twitter user id, password = hash of "fb"/"tw"; the user is made on first login */
	private Object snsLogin(Req req) {
		String uname = req.get("uname");
		String password = req.get("password");
		if (blank(uname) || blank(password)) {
			return answer(LOGIN_FAILED, "No SNS account.");
		}
		State.User user = state.user(uname, "sp");
		if (user == null) {
			user = state.addUser("sp", uname, password);
			user.sns = true;
		} else if (!user.password.equals(password)) {
			return answer(LOGIN_FAILED, "The user ID or password is wrong.");
		}
		return exclusiveLogin(user, req);
	}

	private Object logout(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		state.sessions.remove(req.get("t"));
		return ok();
	}

	/** password, conf_password, old_password: plain text */
	private Object changePassword(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		String password = req.get("password");
		if (blank(password)) {
			return answer(19005, "No password.");
		}
		if (blank(req.get("conf_password"))) {
			return answer(19006, "No confirmation password.");
		}
		if (blank(req.get("old_password"))) {
			return answer(19007, "No current password.");
		}
		if (!password.equals(req.get("conf_password"))) {
			return answer(19010, "The confirmation password does not match.");
		}
		if (!req.user.password.equals(State.hash(req.get("old_password")))) {
			return answer(19011, "The current password is wrong.");
		}
		req.user.password = State.hash(password);
		return ok();
	}

	/** UserInfoData: user, access types, released functions, conversion state, points */
	private Object info(Req req) {
		State.User user = req.user;
		if (user == null) {
			return loginRequired();
		}
		List<Json> types = new ArrayList<>();
		String[][] typeNames = { { "N", "NFC" }, { "Q", "QR code" }, { "L", "Link" }, { "B", "Beacon" } };
		for (String[] type : typeNames) {
			types.add(new Json().with("head", type[0]).with("name", type[1]).with("url", ""));
		}
		List<Json> functions = new ArrayList<>();
		for (int function : user.functions) {
			functions.add(new Json().with("function", function));
		}
		return ok()
				.with("user", new Json()
						.with("id", user.id)
						.with("status", 1)
						.with("name", user.name)
						.with("power", user.power)
						.with("p_id", user.projectId)
						.with("p_name", user.projectName)
						.with("mail", user.mail)
						.with("mail_state", user.mailState))
				.with("type_data", types)
				.with("functions", functions)
				.with("converted", user.converted)
				.with("point", String.valueOf(user.point));
	}

	/**
	 * 550, JSON {"m"}: the address waits for confirmation. The mail with the confirmation link is
	 * not sent: the link is printed.
	 */
	private Object storeMail(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		String mail = req.get("m");
		if (blank(mail)) {
			return answer(19005, "No mail address.");
		}
		if (!MAIL.matcher(mail).matches()) {
			return answer(19006, "The mail address is not valid.");
		}
		req.user.mail = mail;
		req.user.mailState = State.MAIL_CHECKING;
		req.user.mailKey = State.randomText(24);
		System.out.println("mail to " + mail + ": confirm at https://api-host.example/api/user/confirm_mail.php?k=" + req.user.mailKey);
		return ok();
	}

	/** The confirmation link of the mail */
	private Object confirmMail(Req req) {
		String key = req.get("k");
		for (State.User user : state.users) {
			if (key != null && key.equals(user.mailKey)) {
				user.mailState = State.MAIL_CONFIRMED;
				user.mailKey = null;
				return StandInServer.Reply.html("<html><body><p>Your mail address " + user.mail
						+ " is confirmed. Please return to the app.</p></body></html>");
			}
		}
		return null;
	}

	/** 560, JSON {"m", "uname"}: a temporary password for the user whose address matches */
	private Object resetPassword(Req req) {
		String uname = req.get("uname");
		String mail = req.get("m");
		if (blank(uname)) {
			return answer(19104, "No user ID.");
		}
		if (blank(mail)) {
			return answer(19105, "No mail address.");
		}
		if (!MAIL.matcher(mail).matches()) {
			return answer(19106, "The mail address is not valid.");
		}
		State.User user = state.user(uname, null);
		if (user == null || !mail.equalsIgnoreCase(user.mail)) {
			return answer(19107, "No user has this user ID and mail address.");
		}
		String tmpPass = State.randomText(8);
		user.password = State.hash(tmpPass);
		return ok().with("tmp_pass", tmpPass);
	}

	private Object changeUserName(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		req.user.name = req.get("name") == null ? "" : req.get("name");
		return ok();
	}

	private Object changeProjectName(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		req.user.projectName = req.get("name") == null ? "" : req.get("name");
		return ok();
	}

	/** 840: filekey, form datas = {"app", "cloud"} (the app's saved-account lists) */
	private Object accountExport(Req req) {
		String fileKey = req.get("filekey");
		if (blank(fileKey) || fileKey.length() < 4) {
			return answer(BAD_PARAMETER, "The file key needs 4 or more characters.");
		}
		String datas = req.get("datas");
		try {
			JsonParser.parseString(datas).getAsJsonObject();
		} catch (RuntimeException e) {
			return answer(BAD_PARAMETER, "No account data.");
		}
		state.accountFiles.put(fileKey, datas);
		return ok();
	}

	/** 830: filekey -> datas {app, cloud} */
	private Object accountImport(Req req) {
		String datas = state.accountFiles.get(req.get("filekey"));
		if (datas == null) {
			return answer(NOT_FOUND, "No account data has this file key.");
		}
		JsonObject saved = JsonParser.parseString(datas).getAsJsonObject();
		return ok().with("datas", new Json().with("app", text(saved, "app")).with("cloud", text(saved, "cloud")));
	}

	private static String text(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}
}
