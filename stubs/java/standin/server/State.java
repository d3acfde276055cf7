/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * the stored state every area works on (accounts, sessions, plates, contents, labels, plate
 * accesses, owners, concierge users, saved-account files, uploads, purchases). Kept in memory, or
 * in the JSON file named by the setting standin.state.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class State {

	/** common.EncryptionUtil の encKey: the app hashes passwords with it, so the server must use the same one */
	static final String ENC_KEY = "ENC_KEY_PLACEHOLDER";

	public static final int MAIL_NONE = 0;
	public static final int MAIL_CHECKING = 1;
	public static final int MAIL_CONFIRMED = 2;

	public static class User {
		public int id;
		public String app;              // "sp" app user, "cf" cloud (team) user
		public String uname;            // login id; SNS users: the Facebook/Twitter user id
		public String password;         // EncryptionUtil hash
		public boolean sns;
		public String name = "";
		public int power;               // cloud rights: 0 general, 1 manager, 100 browse only, 101 affiliate
		public String projectId = "";
		public String projectName = "";
		public String mail = "";
		public int mailState = MAIL_NONE;
		public String mailKey;          // key of the confirmation link
		public int point;               // points balance; a user starts with none
		public List<Integer> functions = new ArrayList<>();    // released paid functions
		public int converted;           // 1 once the local data was converted to the account
		public JsonObject tables;       // local tables sent by save_datas / convert_app_data
		public long registered;
	}

	public static class Session {
		public int userId;
		public String device;           // the app's uuid (param i)
	}

	public static class Plate {
		public int id;
		public String tag;              // "AB.12345.1234567"
		public String acode;            // activation code that comes with the plate
		public String name = "";
		public int userId;              // account the plate is activated for, 0 = none
		public long activateDate;
		public long limitDate;          // end of the plate's term, 0 = not started
		public long cdate;
		public int term = 12;           // months the term runs from the first activation
		public String code;             // the 7 characters of the short URL form, null = none
		public String sig;              // sig of the ?id=&sig= form
		public String uid;              // UID of the plate's NFC chip
		public int bookmarkId;          // linked content, 0 = none
		public int available = 1;       // 0 while the owner has disabled the plate
		public String iPath = "";       // image as the app sends i_path
		public List<Integer> labelIds = new ArrayList<>();
	}

	/** A content (bookmark): its type decides what its links mean (ApiBookmark 350, 370) */
	public static class Content {
		public int id;
		public int userId;
		public String type = "0";
		public String name = "";
		public String iPath = "";       // image as the app sends i_path
		public String code = "";        // content code, found by the keyword search
		public String coop = "0";
		public String gps = "0";
		public String fromDate = "";    // period, yyyy/MM/dd HH:mm; blank = open
		public String toDate = "";
		public String hamb = "0";       // tiles: hamburger menu
		public String tilesTitle = "";
		public String tilesBgMode = "0";
		public String tilesBgColor = "";
		public String tilesHeader = "";
		public List<Link> links = new ArrayList<>();
		public List<Integer> labelIds = new ArrayList<>();
		public int rotation;            // type 4: how many taps it has answered
		public long cdate;
	}

	public static class Link {
		public String subType = "";     // the index of url[n]: device, language slot, tile, weekday mask
		public String url = "";
		public String icon = "";
		public String text = "";        // tiles: label; language: locale
		public String startTime = "";   // type 13
		public String endTime = "";
		public String margin = "";
		public String tileBg = "";
	}

	/** A label (category) of plates (type 1) or contents (type 2); pid 0 = root */
	public static class Label {
		public int id;
		public int userId;
		public int type;
		public int pid;
		public String label;
		public int sort;
	}

	/** One request of a plate URL (a tap or a scan), recorded for the analytics. */
	public static class Access {
		public long time;        // epoch millis (Instant.now())
		public String tag;       // the plate id, e.g. "AB.12345.1234567"
		public int contentId;    // the content linked at that moment, 0 when none
		public String owner;     // login id of the plate's owner at that moment
		public boolean nfc;      // true when the URL form says it was read by NFC, false for QR
		public String os;        // "a" Android, "i" iOS, "o" other, from the User-Agent
		public String device;    // a device name from the User-Agent (e.g. "iPhone", "Pixel 7"), "" when none
		public String locale;    // first language of Accept-Language, e.g. "ja" or "en-US"; "" when none
		public String visitor;   // the visitor cookie value
		public boolean repeat;   // true when the visitor cookie came with the request (a repeat visitor)
		public String action;    // custom action the request names (?action=), null when none
		public Map<String, String> custom = new HashMap<>();    // custom answers by title (the other query parameters)
	}
	public final java.util.List<Access> accesses = new java.util.ArrayList<Access>();

	public static class Owner {
		public int id;
		public int type = 1;
		public int accountId;           // account whose owner plates the owner registered
		public String name;
		public String mail;
		public long registDate;
		public List<Integer> plateIds = new ArrayList<>();
	}

	public static class ConciergeUser {
		public int id;
		public int parentId;            // account the concierge user belongs to
		public String name;
		public String loginName;
		public String memo = "";
		public List<Integer> plateIds = new ArrayList<>();
	}

	public static class Upload {
		public int id;
		public int userId;
		public String iType;            // 1 plate, 2 content, 3 tile icon, 5 place
		public String tag;              // place images: the plate
		public String comment;
		public boolean common;          // tile icons: also offered among the common ones
		public String path;             // original; plates, contents and places also answer "th" + file name
		public String type;             // MIME type
		public byte[] data;
	}

	public static class Purchase {
		public String orderId;
		public String productId;
		public long purchaseTime;
		public int point;
		public int userId;
	}

	public List<User> users = new ArrayList<>();
	public Map<String, Session> sessions = new HashMap<>();
	public List<Plate> plates = new ArrayList<>();
	public List<Content> contents = new ArrayList<>();
	public List<Label> labels = new ArrayList<>();
	public List<Owner> owners = new ArrayList<>();
	public List<ConciergeUser> conciergeUsers = new ArrayList<>();
	public Map<String, String> accountFiles = new HashMap<>();     // saved-account export: filekey -> datas
	public List<Upload> uploads = new ArrayList<>();
	public List<Purchase> purchases = new ArrayList<>();
	public int lastId;

	private transient File file;
	private static final SecureRandom random = new SecureRandom();

	/** Loads the state file when the setting names one that exists, else starts from the seed data. */
	static State load(String path) throws IOException {
		State state;
		File file = path == null || path.isEmpty() ? null : new File(path);
		if (file != null && file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				state = gson().fromJson(reader, State.class);
			}
		} else {
			state = new State();
			state.seed();
		}
		state.file = file;
		state.save();
		return state;
	}

	void save() throws IOException {
		if (file == null) {
			return;
		}
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			gson().toJson(this, writer);
		}
	}

	private static Gson gson() {
		return new GsonBuilder().setPrettyPrinting().create();
	}

	/**
	 * What no endpoint creates: a cloud (team) account with its plates (a content on the first),
	 * owners and concierge users, plates not yet activated (one whose term has ended), and one app
	 * user. Activation codes 20000001-20000007, short codes p100001-p100007.
	 */
	private void seed() {
		User team = addUser("cf", "team", hash("team1234"));
		team.name = "Team manager";
		team.power = 1;
		team.projectId = "1";
		team.projectName = "Demo project";
		addUser("sp", "demo", hash("demo1234"));

		long now = now();
		for (int i = 1; i <= 7; i++) {
			Plate plate = new Plate();
			plate.id = newId();
			plate.tag = "SP.10001." + (1000000 + i);
			plate.acode = String.valueOf(20000000 + i);
			plate.code = "p" + (100000 + i);
			plate.sig = String.format("%016x", 0x5ea1000000000000L + 7919L * i);
			plate.uid = String.format("04%012X", 0xA1B2C3D40000L + i);
			plate.name = "Plate " + i;
			plate.cdate = now;
			// 1-4 belong to the team for a year, 5 and 6 wait for activation, 7's term has ended
			if (i <= 4) {
				plate.userId = team.id;
				plate.activateDate = now;
				plate.limitDate = plusMonths(now, 12);
			} else if (i == 7) {
				plate.limitDate = plusMonths(now, -1);
			}
			plates.add(plate);
		}
		// a tap on plate 1 opens a page
		Content content = new Content();
		content.id = newId();
		content.userId = team.id;
		content.name = "Welcome page";
		content.cdate = now;
		Link link = new Link();
		link.subType = "0";
		link.url = "https://www.example.com/";
		content.links.add(link);
		contents.add(content);
		plates.get(0).bookmarkId = content.id;

		Owner owner = addOwner(team, "Owner One", "owner1@mail.test");
		owner.plateIds.add(plates.get(0).id);
		owner.plateIds.add(plates.get(1).id);
		owner = addOwner(team, "Owner Two", "owner2@mail.test");
		owner.plateIds.add(plates.get(2).id);

		ConciergeUser concierge = addConciergeUser(team, "Front desk", "desk", "Lobby");
		concierge.plateIds.add(plates.get(0).id);
		addConciergeUser(team, "Night desk", "night", "");
	}

	int newId() {
		return ++lastId;
	}

	User addUser(String app, String uname, String password) {
		User user = new User();
		user.id = newId();
		user.app = app;
		user.uname = uname;
		user.password = password;
		user.registered = now();
		users.add(user);
		return user;
	}

	Owner addOwner(User account, String name, String mail) {
		Owner owner = new Owner();
		owner.id = newId();
		owner.accountId = account.id;
		owner.name = name;
		owner.mail = mail;
		owner.registDate = now();
		owners.add(owner);
		return owner;
	}

	ConciergeUser addConciergeUser(User account, String name, String loginName, String memo) {
		ConciergeUser user = new ConciergeUser();
		user.id = newId();
		user.parentId = account.id;
		user.name = name;
		user.loginName = loginName;
		user.memo = memo;
		conciergeUsers.add(user);
		return user;
	}

	/** app: "sp" or "cf", null for either */
	User user(String uname, String app) {
		for (User user : users) {
			if (user.uname.equals(uname) && (app == null || app.equals(user.app))) {
				return user;
			}
		}
		return null;
	}

	User user(int id) {
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	Plate plate(int id) {
		for (Plate plate : plates) {
			if (plate.id == id) {
				return plate;
			}
		}
		return null;
	}

	Plate plate(String tag) {
		for (Plate plate : plates) {
			if (plate.tag.equals(tag)) {
				return plate;
			}
		}
		return null;
	}

	Content content(int id) {
		for (Content content : contents) {
			if (content.id == id) {
				return content;
			}
		}
		return null;
	}

	Label label(int id) {
		for (Label label : labels) {
			if (label.id == id) {
				return label;
			}
		}
		return null;
	}

	/** The labels of a user and type under a parent, in their order */
	List<Label> children(int userId, int type, int pid) {
		List<Label> children = new ArrayList<>();
		for (Label label : labels) {
			if (label.userId == userId && label.type == type && label.pid == pid) {
				children.add(label);
			}
		}
		children.sort((a, b) -> a.sort - b.sort);
		return children;
	}

	/** The logged-in user of a token, null for a missing, unknown or old one. */
	User login(String token) {
		Session session = token == null ? null : sessions.get(token);
		return session == null ? null : user(session.userId);
	}

	/** True when the user is logged in on another device (exclusive login). */
	boolean loggedInElsewhere(User user, String device) {
		for (Session session : sessions.values()) {
			if (session.userId == user.id && !session.device.equals(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Issues a token. exclusive: the user's earlier tokens on this device end, all of them when
	 * force is set too (force login).
	 */
	String newSession(User user, String device, boolean exclusive, boolean force) {
		if (exclusive) {
			Iterator<Session> it = sessions.values().iterator();
			while (it.hasNext()) {
				Session session = it.next();
				if (session.userId == user.id && (force || session.device.equals(device))) {
					it.remove();
				}
			}
		}
		Session session = new Session();
		session.userId = user.id;
		session.device = device;
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, session);
		return token;
	}

	/** EncryptionUtil("SHA", password).getResult(): lowercase hex SHA-1 of encKey + password */
	static String hash(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest((ENC_KEY + password).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Real time: Robolectric replaces System.currentTimeMillis() in the classes it loads with its own clock. */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	static long plusMonths(long time, int months) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).plusMonths(months).toInstant().toEpochMilli();
	}

	/** Dates as the app reads them (RFC 2822) */
	static String date(long time) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(time));
	}
}
