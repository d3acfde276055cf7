/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * plates (ApiTag 200-299): the plate URL forms, activation check, activation with the code and
 * deactivation, get and list, update, enable and disable, unlink, activation dates, and the short
 * and ?id=&sig= forms resolved to the full URL. (Purchase sites: DocumentArea.)
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlateArea extends Area {

	/**
	 * Plate URL forms (TextUtil.SP_URL_REGEXES, Util.getTagId, getTagUrl, getTypesList), on any of
	 * their hosts: /AB12345X1234567 (the plate id with an access letter X between its numbers),
	 * /X1a2b3c4 (short: the access letter and the plate's 7-character code) and
	 * /?id=AB123451234567&sig=<16 characters>.
	 */
	static final Pattern URL = Pattern.compile("https?://[^/?#]+/?([^?#]*)(?:\\?([^#]*))?");
	static final Pattern FULL = Pattern.compile("([A-Za-z]{2})([1-9][0-9]{4})([A-Za-z])([1-9][0-9]{6})");
	static final Pattern SHORT = Pattern.compile("([A-Za-z])([A-Za-z0-9]{7})");
	static final Pattern MONO = Pattern.compile("id=([A-Za-z0-9]{14})&sig=([A-Za-z0-9]{16}).*");

	/** A plate found from a URL, with the access letter of the URL form (N NFC, Q QR code, L link, B beacon) */
	static class Found {
		State.Plate plate;
		String access;
	}

	public PlateArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/tag/get.php", this::get);
		server.route("api/convert_shorturl.php", this::convert);
		server.route("api/convert_monourl.php", this::convert);
		server.route("api/tag/activate.php", this::activate);
		server.route("api/tag/tag_list.php", this::list);
		server.route("api/tag/update.php", this::update);
		server.route("api/tag/put.php", this::unlink);
		server.route("api/tag/links.php", this::unlinkAll);
		server.route("api/tag/valid.php", this::valid);
		server.route("api/tag/activate_date.php", this::activateDate);
	}

	/** The plate of a URL in one of the forms, null when it names none (or the sig does not match) */
	static Found find(State state, String url) {
		Matcher m = URL.matcher(url == null ? "" : url.trim());
		if (!m.matches()) {
			return null;
		}
		Found found = new Found();
		Matcher full = FULL.matcher(m.group(1));
		Matcher shortForm = SHORT.matcher(m.group(1));
		Matcher mono = MONO.matcher(m.group(2) == null ? "" : m.group(2));
		if (full.matches()) {
			found.plate = state.plate(full.group(1).toUpperCase(Locale.ROOT) + "." + full.group(2) + "." + full.group(4));
			found.access = full.group(3);
		} else if (shortForm.matches()) {
			for (State.Plate plate : state.plates) {
				if (shortForm.group(2).equals(plate.code)) {
					found.plate = plate;
				}
			}
			found.access = shortForm.group(1);
		} else if (m.group(1).isEmpty() && mono.matches()) {
			for (State.Plate plate : state.plates) {
				if (plate.tag.replace(".", "").equalsIgnoreCase(mono.group(1)) && mono.group(2).equals(plate.sig)) {
					found.plate = plate;
				}
			}
			found.access = "Q";
		}
		return found.plate == null ? null : found;
	}

	/** The full URL form as Util.getTagUrl makes it, with an access letter */
	static String url(State.Plate plate, String access) {
		String[] parts = plate.tag.split("\\.");
		return host(parts) + parts[0] + parts[1] + access + parts[2];
	}

	/** The short form (Util.getTypesList), "" for a plate without one */
	static String shortUrl(State.Plate plate) {
		return plate.code == null ? "" : host(plate.tag.split("\\.")) + "N" + plate.code;
	}

	private static String host(String[] parts) {
		return "AZ".equals(parts[0]) && "10000".equals(parts[1]) ? "http://tap.cm/" : "https://plate.id/";
	}

	/**
	 * 200: ids[] or tags[] (dotted ids), else the user's plates by label_ids[], name, available,
	 * order, direction, offset, number. TagGetData: url = the short form of a single plate.
	 * 299 (sync) asks with no parameters and reads tag, available and tagUrl.
	 */
	private Object get(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<State.Plate> plates = new ArrayList<>();
		if (!req.list("ids").isEmpty() || !req.list("tags").isEmpty()) {
			for (String id : req.list("ids")) {
				addMine(plates, state.plate(toInt(id)), req);
			}
			for (String tag : req.list("tags")) {
				addMine(plates, state.plate(tag), req);
			}
		} else {
			List<String> labels = req.list("label_ids");
			String name = req.get("name");
			String available = req.get("available");
			for (State.Plate plate : state.plates) {
				if (plate.userId == req.user.id
						&& (labels.isEmpty() || labels.stream().anyMatch(l -> plate.labelIds.contains(toInt(l))))
						&& (blank(name) || contains(plate.name, name))
						&& (blank(available) || available.equals(String.valueOf(plate.available)))) {
					plates.add(plate);
				}
			}
			sort(plates, req);
		}
		int total = plates.size();
		plates = page(plates, req.get("offset"), req.get("number"));
		List<Json> tags = new ArrayList<>();
		for (State.Plate plate : plates) {
			tags.add(json(plate).with("available", plate.available).with("tagUrl", url(plate, "N")));
		}
		return ok().with("tags", tags).with("total_number", total).with("url", plates.size() == 1 ? shortUrl(plates.get(0)) : "");
	}

	private void addMine(List<State.Plate> plates, State.Plate plate, Req req) {
		if (plate != null && plate.userId == req.user.id && !plates.contains(plate)) {
			plates.add(plate);
		}
	}

	/** 201 tagurl = short form; 202 tagurl = ?id=&sig= form, uid when read by NFC. TagGetData url = the full form */
	private Object convert(Req req) {
		Found found = find(state, req.get("tagurl"));
		if (found == null) {
			return answer(NOT_FOUND, "The plate does not exist.");
		}
		return ok().with("url", url(found.plate, blank(req.get("uid")) ? found.access : "N"));
	}

	/** tagurl; mode 2 check (tuid), 0 activate (acode, name), 1 deactivate. CustomData */
	private Object activate(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		Found found = find(state, req.get("tagurl"));
		if (found == null) {
			return answer(NOT_FOUND, "The plate does not exist.");
		}
		State.Plate plate = found.plate;
		String mode = req.get("mode");
		if ("2".equals(mode)) {
			return check(req, plate);
		} else if ("1".equals(mode)) {
			return deactivate(req, plate);
		} else if ("0".equals(mode)) {
			return activate(req, plate);
		}
		return answer(BAD_PARAMETER, "No mode.");
	}

	/**
	 * status.activate 0 free (activation_code given when tuid is the plate's NFC chip), 1 the user's,
	 * 2 another account's, whose name and login name come in user[].
	 */
	private Json check(Req req, State.Plate plate) {
		Json answer = ok();
		Json status = (Json) answer.get("status");
		List<Json> users = new ArrayList<>();
		if (plate.userId == 0) {
			boolean chip = plate.uid != null && hex(plate.uid).equals(hex(req.get("tuid")));
			status.with("activate", 0).with("activation_code", chip ? plate.acode : "");
		} else if (plate.userId == req.user.id) {
			status.with("activate", 1);
		} else {
			State.User owner = state.user(plate.userId);
			status.with("activate", 2);
			users.add(new Json()
					.with("name", owner.name)
					.with("login_name", owner.uname)
					.with("status", "1")
					.with("power", String.valueOf(owner.power)));
		}
		return answer.with("user", users);
	}

	private static String hex(String s) {
		return s == null ? "" : s.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
	}

	/** 11 wrong code, 12 term ended (extended with points, PointArea); the term starts at the first activation */
	private Json activate(Req req, State.Plate plate) {
		if (plate.userId == req.user.id) {
			return ok();
		}
		if (plate.userId != 0) {
			return answer(309, "The plate is registered by another user.");
		}
		if (!plate.acode.equals(req.get("acode"))) {
			return answer(11, "The activation code is wrong.");
		}
		long now = State.now();
		if (plate.limitDate != 0 && plate.limitDate < now) {
			return answer(12, "The plate's term has ended.");
		}
		plate.userId = req.user.id;
		plate.activateDate = now;
		if (plate.limitDate == 0) {
			plate.limitDate = State.plusMonths(now, plate.term);
		}
		plate.available = 1;
		if (!blank(req.get("name"))) {
			plate.name = req.get("name");
		}
		return ok();
	}

	/** The plate is free again, without the user's name, content, labels, owners and concierge users */
	private Json deactivate(Req req, State.Plate plate) {
		Json denied = notMine(req, plate);
		if (denied != null) {
			return denied;
		}
		plate.userId = 0;
		plate.name = "";
		plate.bookmarkId = 0;
		plate.iPath = "";
		plate.labelIds.clear();
		for (State.Owner owner : state.owners) {
			owner.plateIds.remove(Integer.valueOf(plate.id));
		}
		for (State.ConciergeUser user : state.conciergeUsers) {
			user.plateIds.remove(Integer.valueOf(plate.id));
		}
		return ok();
	}

	/**
	 * 231, 233: label (child labels of it come first on the first page), keyword (name or id),
	 * offset, limit, order, direction. TagListData: total = matches, all = the user's plates.
	 */
	private Object list(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		int label = toInt(req.get("label"));
		String keyword = req.get("keyword");
		int all = 0;
		List<State.Plate> plates = new ArrayList<>();
		for (State.Plate plate : state.plates) {
			if (plate.userId != req.user.id) {
				continue;
			}
			all++;
			if ((label <= 0 || plate.labelIds.contains(label))
					&& (blank(keyword) || contains(plate.name, keyword) || contains(plate.tag, keyword))) {
				plates.add(plate);
			}
		}
		sort(plates, req);
		List<Json> tags = new ArrayList<>();
		for (State.Plate plate : page(plates, req.get("offset"), req.get("limit"))) {
			tags.add(json(plate));
		}
		return ok()
				.with("all", all)
				.with("total", plates.size())
				.with("tags", tags)
				.with("labels", LabelArea.children(state, req, 1));
	}

	/** TagData / TagListUnitData */
	private static Json json(State.Plate plate) {
		return new Json()
				.with("id", plate.id)
				.with("tag", plate.tag)
				.with("name", plate.name)
				.with("bookmark_id", plate.bookmarkId)
				.with("cdate", State.date(plate.activateDate))
				.with("icon", ContentArea.image(plate.iPath, "plate", true));
	}

	/** order id, name or cdate (activation), direction ascend (default) or descend */
	private static void sort(List<State.Plate> plates, Req req) {
		Comparator<State.Plate> order;
		if ("name".equals(req.get("order"))) {
			order = Comparator.comparing(p -> p.name.toLowerCase(Locale.ROOT));
		} else if ("cdate".equals(req.get("order"))) {
			order = Comparator.comparingLong(p -> p.activateDate);
		} else {
			order = Comparator.comparingInt(p -> p.id);
		}
		plates.sort("descend".equals(req.get("direction")) ? order.reversed() : order);
	}

	/** 210: id or tag; name, bookmark_id, label_ids[] (-1 = none), available, i_path: what is sent changes */
	private Object update(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Plate plate = blank(req.get("id")) ? state.plate(req.get("tag")) : state.plate(toInt(req.get("id")));
		Json denied = notMine(req, plate);
		if (denied != null) {
			return denied;
		}
		if (req.get("bookmark_id") != null) {
			int id = toInt(req.get("bookmark_id"));
			State.Content content = state.content(id);
			if (id > 0 && (content == null || content.userId != req.user.id)) {
				return answer(NOT_FOUND, "The content does not exist.");
			}
			plate.bookmarkId = Math.max(id, 0);
		}
		if (req.get("name") != null) {
			plate.name = req.get("name");
		}
		List<Integer> labels = LabelArea.labelIds(state, req, 1);
		if (labels != null) {
			plate.labelIds = labels;
		}
		if ("0".equals(req.get("available")) || "1".equals(req.get("available"))) {
			plate.available = toInt(req.get("available"));
		}
		if (req.get("i_path") != null) {
			plate.iPath = req.get("i_path");
		}
		return ok();
	}

	/** 232: id, bookmark_id (0: unlink the content), available */
	private Object unlink(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Plate plate = state.plate(toInt(req.get("id")));
		Json denied = notMine(req, plate);
		if (denied != null) {
			return denied;
		}
		plate.bookmarkId = Math.max(toInt(req.get("bookmark_id")), 0);
		if ("0".equals(req.get("available")) || "1".equals(req.get("available"))) {
			plate.available = toInt(req.get("available"));
		}
		return ok();
	}

	/** 260: tag, type=9: clear every link of the plate */
	private Object unlinkAll(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Plate plate = state.plate(req.get("tag"));
		Json denied = notMine(req, plate);
		if (denied != null) {
			return denied;
		}
		if (!"9".equals(req.get("type"))) {
			return answer(BAD_PARAMETER, "Only type 9 (clear all links) is served.");
		}
		plate.bookmarkId = 0;
		return ok();
	}

	/** 250: tagurl, valid 1 usable / 0 not */
	private Object valid(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		Found found = find(state, req.get("tagurl"));
		Json denied = notMine(req, found == null ? null : found.plate);
		if (denied != null) {
			return denied;
		}
		if (!"0".equals(req.get("valid")) && !"1".equals(req.get("valid"))) {
			return answer(BAD_PARAMETER, "valid is 0 or 1.");
		}
		found.plate.available = toInt(req.get("valid"));
		return ok();
	}

	/** 271: tag. TagActivateDate data {activate_date, limit_date} */
	private Object activateDate(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Plate plate = state.plate(req.get("tag"));
		Json denied = notMine(req, plate);
		if (denied != null) {
			return denied;
		}
		return ok().with("data", new Json()
				.with("activate_date", State.date(plate.activateDate))
				.with("limit_date", State.date(plate.limitDate)));
	}

	/** null when the plate is the user's, else the answer */
	private static Json notMine(Req req, State.Plate plate) {
		if (plate == null) {
			return answer(NOT_FOUND, "The plate does not exist.");
		}
		if (plate.userId != req.user.id) {
			return answer(AUTHORITY, "The plate is not the user's.");
		}
		return null;
	}
}
