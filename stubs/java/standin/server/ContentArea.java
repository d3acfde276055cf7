/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * contents (ApiBookmark 310-380): every type the editors save (ApiBookmark 370) with its links, new and
 * edited, list by ids or by page with label, keyword (name or content code) and sort, counts,
 * detail, delete, and linking a content to plates.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentArea extends Area {

	/** url[n] of a save: n is the link's sub type (device, tile, language slot, weekday mask) */
	private static final Pattern URL_KEY = Pattern.compile("url\\[(\\d+)\\]");

	public ContentArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/bookmark/put.php", this::put);
		server.route("api/bookmark/content_list.php", this::list);
		server.route("api/bookmark/content_detail.php", this::detail);
		server.route("api/bookmark/update.php", this::update);
		server.route("api/bookmark/save.php", this::save);
		server.route("api/bookmark/delete.php", this::delete);
	}

	/**
	 * i_path (Util.getIPath: a preset number, or <dir>/<file> of an upload under /upload/<kind>/ or of
	 * /upload/common/) as the image's URL, or its thumbnail's ("th" + file name)
	 */
	static String image(String iPath, String kind, boolean thumbnail) {
		if (blank(iPath)) {
			return "";
		}
		if (iPath.startsWith("http")) {
			return iPath;
		}
		String path = iPath.matches("\\d+") ? "common/" + ("plate".equals(kind) ? "plate" : "content") + iPath + ".png" : iPath;
		int slash = path.lastIndexOf('/') + 1;
		return DocumentArea.DOMAIN + (path.startsWith("common/") ? "/upload/" : "/upload/" + kind + "/")
				+ path.substring(0, slash) + (thumbnail ? "th" : "") + path.substring(slash);
	}

	/**
	 * 310 url, name, label_ids[], i_path: a new single-URL content. 320 id, url, name, tag_ids[],
	 * tags[] (plate URLs), labels[], label_ids[]: the content (a new one from url when no id is
	 * given) is linked to the plates; 305 unknown plate, 3 not activated, 2 another account's.
	 */
	private Object put(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<State.Plate> plates = new ArrayList<>();
		for (String url : req.list("tags")) {
			PlateArea.Found found = PlateArea.find(state, url);
			plates.add(found == null ? null : found.plate);
		}
		for (String id : req.list("tag_ids")) {
			plates.add(state.plate(toInt(id)));
		}
		for (State.Plate plate : plates) {
			if (plate == null) {
				return answer(AUTHORITY, "The plate does not exist.");
			}
			if (plate.userId == 0) {
				return answer(3, "The plate is not activated.");
			}
			if (plate.userId != req.user.id) {
				return answer(2, "The plate belongs to another account.");
			}
		}
		State.Content content;
		if (toInt(req.get("id")) > 0) {
			content = mine(req, toInt(req.get("id")));
			if (content == null) {
				return answer(NOT_FOUND, "The content does not exist.");
			}
		} else {
			if (blank(req.get("url"))) {
				return answer(BAD_PARAMETER, "No URL.");
			}
			content = add(req.user);
			content.name = req.get("name") == null ? "" : req.get("name");
			content.iPath = req.get("i_path") == null ? "" : req.get("i_path");
			State.Link link = new State.Link();
			link.subType = "0";
			link.url = req.get("url");
			content.links.add(link);
			List<Integer> labels = LabelArea.labelIds(state, req, 2);
			if (labels != null) {
				content.labelIds = labels;
			}
		}
		for (State.Plate plate : plates) {
			plate.bookmarkId = content.id;
		}
		return ok();
	}

	private State.Content add(State.User user) {
		State.Content content = new State.Content();
		content.id = state.newId();
		content.userId = user.id;
		content.cdate = State.now();
		state.contents.add(content);
		return content;
	}

	private State.Content mine(Req req, int id) {
		State.Content content = state.content(id);
		return content == null || content.userId != req.user.id ? null : content;
	}

	/**
	 * 340, 341: ids[] (history: those contents), or label (its child labels come first on the
	 * first page), keyword (name or content code), offset, limit, order, direction.
	 * ContentListData: total_number = matches, all = the user's contents.
	 */
	private Object list(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<String> ids = req.list("ids");
		int label = toInt(req.get("label"));
		String keyword = req.get("keyword");
		int all = 0;
		List<State.Content> contents = new ArrayList<>();
		for (State.Content content : state.contents) {
			if (content.userId != req.user.id) {
				continue;
			}
			all++;
			if (ids.isEmpty() ? (label <= 0 || content.labelIds.contains(label))
					&& (blank(keyword) || contains(content.name, keyword) || keyword.trim().equalsIgnoreCase(content.code))
					: ids.contains(String.valueOf(content.id))) {
				contents.add(content);
			}
		}
		Comparator<State.Content> order;
		if ("name".equals(req.get("order"))) {
			order = Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT));
		} else if ("cdate".equals(req.get("order"))) {
			order = Comparator.comparingLong(c -> c.cdate);
		} else {
			order = Comparator.comparingInt(c -> c.id);
		}
		contents.sort("descend".equals(req.get("direction")) ? order.reversed() : order);
		List<Json> page = new ArrayList<>();
		for (State.Content content : page(contents, req.get("offset"), req.get("limit"))) {
			page.add(new Json()
					.with("id", content.id)
					.with("name", content.name)
					.with("url", content.links.isEmpty() ? "" : content.links.get(0).url)
					.with("type", content.type)
					.with("image", image(content.iPath, "bookmark", true)));
		}
		return ok()
				.with("total_number", contents.size())
				.with("all", all)
				.with("contents", page)
				.with("labels", ids.isEmpty() ? LabelArea.children(state, req, 2) : Collections.emptyList());
	}

	/** 350: id. ContentDetailData content, tag_ids = the plates linked to it */
	private Object detail(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Content content = mine(req, toInt(req.get("id")));
		if (content == null) {
			return answer(NOT_FOUND, "The content does not exist.");
		}
		List<String> tagIds = new ArrayList<>();
		for (State.Plate plate : state.plates) {
			if (plate.bookmarkId == content.id && plate.userId == req.user.id) {
				tagIds.add(String.valueOf(plate.id));
			}
		}
		List<Json> links = new ArrayList<>();
		for (State.Link link : content.links) {
			// tile icons: "/..." paths and URLs as sent, Util.getIPath's "icon/<file>" under /img/
			String icon = blank(link.icon) || link.icon.startsWith("/") || link.icon.startsWith("http") ? link.icon : "/img/" + link.icon;
			links.add(new Json()
					.with("sub_type", link.subType)
					.with("url", link.url)
					.with("custom_icon", icon)
					.with("additional", "0".equals(content.type) ? content.coop : "")
					.with("link_text", link.text)
					.with("start_time", link.startTime)
					.with("end_time", link.endTime)
					.with("margin_flg", link.margin)
					.with("tile_bg", link.tileBg));
		}
		return ok().with("content", new Json()
				.with("type", content.type)
				.with("id", content.id)
				.with("team_id", content.userId)
				.with("tag_ids", tagIds)
				.with("name", content.name)
				.with("image", image(content.iPath, "bookmark", false))
				.with("domain", DocumentArea.DOMAIN)
				.with("cdate", State.date(content.cdate))
				.with("gps", content.gps)
				.with("code", content.code)
				.with("kind", 0)
				.with("use_hamburger_menu", content.hamb)
				.with("bookmark_ext_data", new Json()
						.with("tiles_title", content.tilesTitle)
						.with("tiles_header", content.tilesHeader)
						.with("tiles_bg_mode", content.tilesBgMode)
						.with("tiles_bg_color", content.tilesBgColor)
						.with("start", content.fromDate)
						.with("end", content.toDate))
				.with("links", links));
	}

	/**
	 * 360: id, label_ids[] (-1 = none), name, gps, i_path (type=0 is always sent and kept out).
	 * 370 with an id sends the whole content here (code, coop and url[n] tell it): saved as new.
	 */
	private Object update(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.Content content = mine(req, toInt(req.get("id")));
		if (content == null) {
			return answer(NOT_FOUND, "The content does not exist.");
		}
		if (req.get("code") != null || req.get("coop") != null
				|| req.params.keySet().stream().anyMatch(k -> URL_KEY.matcher(k).matches())) {
			return save(req, content);
		}
		if (req.get("name") != null) {
			content.name = req.get("name");
		}
		if (req.get("gps") != null) {
			content.gps = req.get("gps");
		}
		if (req.get("i_path") != null) {
			content.iPath = req.get("i_path");
		}
		List<Integer> labels = LabelArea.labelIds(state, req, 2);
		if (labels != null) {
			content.labelIds = labels;
		}
		return ok();
	}

	/** 370: a new content. CustomData new_id */
	private Object save(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		return save(req, null);
	}

	/** The fields of ApiBookmark 370 (save.php) and the links of the type; content null: a new one */
	private Json save(Req req, State.Content content) {
		String type = req.get("type");
		// Constants.isContentTypeExist: 0-14 and 16
		if (type == null || !type.matches("[0-9]|1[0-46]")) {
			return answer(BAD_PARAMETER, "Unknown content type.");
		}
		if (content == null) {
			content = add(req.user);
		}
		content.type = type;
		content.name = text(req, "name", "");
		content.iPath = text(req, "i_path", "");
		content.code = "0".equals(req.get("code")) ? "" : text(req, "code", "");   // 0 = none
		content.coop = text(req, "coop", "0");
		content.gps = text(req, "gps", "0");
		content.fromDate = text(req, "from_date", "");
		content.toDate = text(req, "to_date", "");
		content.hamb = text(req, "hamb", "0");
		content.tilesTitle = text(req, "tiles_title", "");
		content.tilesBgMode = text(req, "tiles_bg_mode", "0");
		content.tilesBgColor = text(req, "tiles_bg_color", "");
		content.tilesHeader = text(req, "tiles_header_img", "");
		content.links = links(req, type);
		content.rotation = 0;
		List<Integer> labels = LabelArea.labelIds(state, req, 2);
		if (labels != null) {
			content.labelIds = labels;
		}
		return ok().with("new_id", content.id);
	}

	private static String text(Req req, String name, String absent) {
		return req.get(name) == null ? absent : req.get(name);
	}

	/** Type 13: url[0] repeated with starttime[] and endtime[] in the same order; others: url[n] with icon[n], txt[n], margin_flg[n], tile_bg_color[n] */
	private static List<State.Link> links(Req req, String type) {
		List<State.Link> links = new ArrayList<>();
		if ("13".equals(type)) {
			List<String> urls = req.params.getOrDefault("url[0]", Collections.emptyList());
			for (int i = 0; i < urls.size(); i++) {
				State.Link link = new State.Link();
				link.subType = "0";
				link.url = urls.get(i);
				link.startTime = i < req.list("starttime").size() ? req.list("starttime").get(i) : "";
				link.endTime = i < req.list("endtime").size() ? req.list("endtime").get(i) : "";
				links.add(link);
			}
			return links;
		}
		for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
			Matcher m = URL_KEY.matcher(e.getKey());
			if (!m.matches()) {
				continue;
			}
			String n = m.group(1);
			State.Link link = new State.Link();
			link.subType = n;
			link.url = e.getValue().get(0);
			link.icon = text(req, "icon[" + n + "]", "");
			link.text = text(req, "txt[" + n + "]", "");
			link.margin = text(req, "margin_flg[" + n + "]", "");
			link.tileBg = text(req, "tile_bg_color[" + n + "]", "");
			links.add(link);
		}
		return links;
	}

	/** 380: ids[]; the plates linked to them are unlinked */
	private Object delete(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<State.Content> contents = new ArrayList<>();
		for (String id : req.list("ids")) {
			State.Content content = mine(req, toInt(id));
			if (content == null) {
				return answer(NOT_FOUND, "The content does not exist.");
			}
			contents.add(content);
		}
		if (contents.isEmpty()) {
			return answer(BAD_PARAMETER, "No contents.");
		}
		for (State.Content content : contents) {
			state.contents.remove(content);
			for (State.Plate plate : state.plates) {
				if (plate.bookmarkId == content.id) {
					plate.bookmarkId = 0;
				}
			}
		}
		return ok();
	}
}
