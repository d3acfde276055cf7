/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * the plate URLs themselves. A tap (NFC) or a scan (QR code) opens the plate's URL in a browser; it
 * is answered with the content linked to the plate (a redirect to the link the content's type
 * chooses, or a page of its tiles) and recorded as a State.Access for the analytics. A plate URL
 * may carry custom data for the analytics in its query: action=<name> (a custom action) and
 * <title>=<answer> pairs.
 */
package standin.server;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TapArea extends Area {

	/** Hosts of the plate URL forms that TextUtil (SP_URL_REGEXES) and Util (getTagId, getTagUrl) name */
	static final String[] HOSTS = { "tags.example", "links.example", "items.example", "plate.id", "tap.cm" };
	/** The visitor cookie */
	static final String COOKIE = "spv";

	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

	public TapArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		for (String host : HOSTS) {
			server.host(host, this::tap);
		}
	}

	/**
	 * NFC or QR: Util.getTypesList makes one URL per access type from the plate id (AB12345 + letter
	 * + 1234567) or from the short code (letter + 7 characters), with the letter N for NFC, Q for the
	 * QR code, L for a link and B for a beacon; the chip holds the N form (Util.getTagUrl) and the
	 * printed code the Q form. So a request was read by NFC when its letter is N. The ?id=&sig= form
	 * is printed as a QR code only (the app takes it from the QR reader alone): QR.
	 */
	private Object tap(Req req) {
		String url = "http://" + req.headers.get("host") + "/" + req.path;
		if (req.get("id") != null && req.get("sig") != null) {
			url += "?id=" + req.get("id") + "&sig=" + req.get("sig");
		}
		PlateArea.Found found = PlateArea.find(state, url);
		if (found == null) {
			return null;
		}
		State.Plate plate = found.plate;
		State.User owner = state.user(plate.userId);
		// a disabled plate, or one whose term has ended, opens no content
		boolean open = owner != null && plate.available == 1 && plate.limitDate >= State.now();
		State.Content content = open ? state.content(plate.bookmarkId) : null;

		String agent = req.headers.getOrDefault("user-agent", "");
		State.Access access = new State.Access();
		access.time = State.now();
		access.tag = plate.tag;
		access.contentId = content == null ? 0 : content.id;
		access.owner = owner == null ? "" : owner.uname;
		access.nfc = "N".equalsIgnoreCase(found.access);
		access.os = agent.contains("Android") ? "a" : agent.matches(".*(iPhone|iPad|iPod).*") ? "i" : "o";
		access.device = device(agent);
		access.locale = req.headers.getOrDefault("accept-language", "").split("[,;]")[0].trim();
		access.action = req.get("action");
		for (String name : req.params.keySet()) {
			if (!name.equals("action") && !name.equals("id") && !name.equals("sig")) {
				access.custom.put(name, req.get(name));
			}
		}
		access.visitor = visitor(req);
		access.repeat = access.visitor != null;
		if (!access.repeat) {
			access.visitor = UUID.randomUUID().toString().replace("-", "");
		}
		state.accesses.add(access);

		StandInServer.Reply reply = answer(plate, content, access);
		if (!access.repeat) {
			reply.headers.put("Set-Cookie", COOKIE + "=" + access.visitor + "; Path=/; Max-Age=63072000");
		}
		return reply;
	}

	/** iPhone, iPad, iPod, or the Android model: the last part of "(Linux; Android 13; Pixel 7 Build/...)" */
	static String device(String agent) {
		Matcher m = Pattern.compile("iPhone|iPad|iPod").matcher(agent);
		if (m.find()) {
			return m.group();
		}
		m = Pattern.compile("\\(([^)]*Android[^)]*)\\)").matcher(agent);
		if (m.find()) {
			String[] parts = m.group(1).split(";");
			String model = parts[parts.length - 1].replaceAll("\\s*Build/.*", "").trim();
			return model.startsWith("Android") ? "" : model;
		}
		return "";
	}

	/** The visitor cookie's value, null when the request has none */
	private static String visitor(Req req) {
		for (String cookie : req.headers.getOrDefault("cookie", "").split(";")) {
			String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(COOKIE) && !pair[1].isEmpty()) {
				return pair[1];
			}
		}
		return null;
	}

	/** The link the content's type chooses for this access (as in the content detail, ApiBookmark 350), or a page */
	private StandInServer.Reply answer(State.Plate plate, State.Content content, State.Access access) {
		String title = blank(plate.name) ? plate.tag : plate.name;
		if (content == null || content.links.isEmpty()) {
			return page(title, "<p>No content is linked to this plate.</p>");
		}
		LocalDateTime time = LocalDateTime.now();
		// the period as the app sends it, yyyy/MM/dd HH:mm, compared as text
		String now = time.toString().replace('-', '/').replace('T', ' ');
		if (!blank(content.fromDate) && now.compareTo(content.fromDate.replace('-', '/')) < 0
				|| !blank(content.toDate) && now.compareTo(content.toDate.replace('-', '/')) > 0) {
			return page(title, "<p>This content is not open now.</p>");
		}
		List<State.Link> links = content.links;
		State.Link link = links.get(0);
		switch (content.type) {
		case "1":   // by device: 1 Android, 2 iPhone, 9 other
			link = pick(links, "a".equals(access.os) ? "1" : "i".equals(access.os) ? "2" : "9", pick(links, "9", link));
			break;
		case "2":   // tiles
			StringBuilder tiles = new StringBuilder();
			for (State.Link tile : links) {
				tiles.append("<p><a href=\"").append(html(tile.url)).append("\">")
						.append(html(blank(tile.text) ? tile.url : tile.text)).append("</a></p>");
			}
			return page(blank(content.tilesTitle) ? content.name : content.tilesTitle, tiles.toString());
		case "3":   // random
			link = links.get(ThreadLocalRandom.current().nextInt(links.size()));
			break;
		case "4":   // rotation
			link = links.get(content.rotation++ % links.size());
			break;
		case "11":  // language: link_text is the locale
			for (State.Link l : links) {
				if (!blank(l.text) && access.locale.toLowerCase(Locale.ROOT).startsWith(l.text.toLowerCase(Locale.ROOT))) {
					link = l;
					break;
				}
			}
			break;
		case "13":  // time of day, start to end (over midnight when end is earlier)
			int minute = time.getHour() * 60 + time.getMinute();
			for (State.Link l : links) {
				int start = minutes(l.startTime);
				int end = minutes(l.endTime);
				if (start >= 0 && end >= 0 && (start <= end ? start <= minute && minute < end : minute >= start || minute < end)) {
					link = l;
					break;
				}
			}
			break;
		case "14":  // weekday: sub_type is the Util.daysToNumber mask, bit 0 Sunday
			int day = time.getDayOfWeek().getValue() % 7;
			for (State.Link l : links) {
				if ((toInt(l.subType) >> day & 1) == 1) {
					link = l;
					break;
				}
			}
			break;
		case "16":  // owner: the owner's page once an owner has registered the plate, else the default
			boolean registered = state.owners.stream().anyMatch(o -> o.plateIds.contains(plate.id));
			link = pick(links, registered ? "1" : "2", link);
			break;
		default:    // 0 one URL, 12 custom page
			break;
		}
		if (link.url.startsWith("content:")) {
			// a link to another content (the URL maker's "choose a content"): answered as that content
			State.Content linked = state.content(toInt(link.url.substring("content:".length())));
			return answer(plate, linked == content ? null : linked, access);
		}
		return StandInServer.Reply.redirect(link.url);
	}

	private static State.Link pick(List<State.Link> links, String subType, State.Link absent) {
		for (State.Link link : links) {
			if (subType.equals(link.subType)) {
				return link;
			}
		}
		return absent;
	}

	private static int minutes(String time) {
		Matcher m = TIME.matcher(time == null ? "" : time);
		return m.find() ? Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) : -1;
	}

	private static StandInServer.Reply page(String title, String body) {
		return StandInServer.Reply.html("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
