/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * analytics (ApiAnalytics 100-157), counted from the recorded plate accesses (State.accesses) of
 * the user's own plates (type 0) or contents (type 1). start and end come as the device's
 * wall-clock time "EEE, dd MMM yyyy HH:mm:ss" with tz = its zone id; an empty one leaves that side
 * of the period open. Custom actions and answers are those the plate URLs carried.
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class AnalyticsArea extends Area {

	private static final String DATE = "EEE, dd MMM yyyy HH:mm:ss";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern(DATE, Locale.US);
	private static final DateTimeFormatter RFC2822 = DateTimeFormatter.ofPattern(DATE + " Z", Locale.US);

	public AnalyticsArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		route(server, "api/analytics/top_plate_count_os.php", req -> top(req, false));
		route(server, "api/analytics/top_contents_count_os.php", req -> top(req, true));
		route(server, "api/analytics/detail_count.php", req -> list(req, false));
		route(server, "api/analytics/detail_contents_count.php", req -> list(req, true));
		route(server, "api/analytics/get_access_cookie_info.php", req -> list(req, contents(req)));
		route(server, "api/analytics/unique_user.php", this::users);
		route(server, "api/analytics/platform.php", this::platform);
		route(server, "api/analytics/custom.php", this::custom);
		route(server, "api/analytics/device_count.php", this::devices);
		route(server, "api/analytics/get_access_user.php", this::cookies);
		route(server, "api/analytics/detail_all_type.php", req -> detail(req, false));
		route(server, "api/analytics/detail_contents_all_type.php", req -> detail(req, true));
		route(server, "api/analytics/plate_all_type.php", req -> detail(req, false));
		route(server, "api/analytics/contents_all_type.php", req -> detail(req, true));
		route(server, "api/analytics/hour_all_type.php", req -> units(req, true));
		route(server, "api/analytics/minute_all_type.php", req -> units(req, false));
		route(server, "api/analytics/contents/count", req -> count(req, true));
		route(server, "api/analytics/plate/count", req -> count(req, false));
	}

	private static void route(StandInServer server, String path, StandInServer.Endpoint endpoint) {
		server.route(path, req -> req.user == null ? loginRequired() : endpoint.answer(req));
	}

	/** Name of a content for the lists and the keyword: part 2's content store answers it. */
	String contentName(int contentId) {
		State.Content content = state.content(contentId);
		return content == null ? "" : content.name;
	}

	/** Whether the plate (contents: the content) of an access has the label: part 2's labels answer it. */
	boolean labelled(State.Access access, boolean contents, String label) {
		State.Content content = state.content(access.contentId);
		State.Plate plate = state.plate(access.tag);
		List<Integer> ids = contents ? (content == null ? null : content.labelIds) : (plate == null ? null : plate.labelIds);
		return ids != null && ids.contains(Integer.parseInt(label));
	}

	/**
	 * The user's accesses of plates (contents: of contents), narrowed by what the request carries:
	 * tag, content_id, ck, start, end, ost[] (a/i/o), ut[] (new/rep), at[] (access types: heads N
	 * NFC, Q QR, or the names the search screen sends), key (plate id or name, content name) and
	 * label.
	 */
	private List<State.Access> select(Req req, boolean contents) {
		ZoneId zone = zone(req);
		Long from = time(req.get("start"), zone);
		Long to = time(req.get("end"), zone);
		String tag = req.get("tag");
		String contentId = req.get("content_id");
		String cookie = req.get("ck");
		String key = req.get("key");
		String label = req.get("label");
		List<String> os = req.list("ost");
		List<String> users = req.list("ut");
		List<String> types = req.list("at");
		List<State.Access> list = new ArrayList<>();
		for (State.Access a : state.accesses) {
			// end is a whole second: 23:59:59 takes in 23:59:59.999
			if (req.user.uname.equals(a.owner) && (!contents || a.contentId != 0)
					&& (from == null || a.time >= from) && (to == null || a.time < to + 1000)
					&& (blank(tag) || tag.equals(a.tag))
					&& (blank(contentId) || contentId.equals(String.valueOf(a.contentId)))
					&& (blank(cookie) || cookie.equals(a.visitor))
					&& (os.isEmpty() || os.contains(a.os))
					&& (users.isEmpty() || users.contains(a.repeat ? "rep" : "new"))
					&& (types.isEmpty() || types.contains(a.nfc ? "N" : "Q") || types.contains(a.nfc ? "NFC" : "QR code"))
					&& (blank(key) || matches(a, contents, key.toLowerCase(Locale.ROOT)))
					&& (blank(label) || labelled(a, contents, label))) {
				list.add(a);
			}
		}
		return list;
	}

	private boolean matches(State.Access a, boolean contents, String key) {
		if (contents) {
			return contentName(a.contentId).toLowerCase(Locale.ROOT).contains(key);
		}
		return a.tag.toLowerCase(Locale.ROOT).contains(key) || plateName(a.tag).toLowerCase(Locale.ROOT).contains(key);
	}

	private String plateName(String tag) {
		State.Plate plate = state.plate(tag);
		return plate == null ? "" : plate.name;
	}

	private static boolean contents(Req req) {
		return "1".equals(req.get("type"));
	}

	private static ZoneId zone(Req req) {
		try {
			return ZoneId.of(req.get("tz"));
		} catch (Exception e) {
			return ZoneOffset.UTC;
		}
	}

	/** The app's wall-clock time read in the zone; null when empty or unreadable */
	private static Long time(String date, ZoneId zone) {
		if (blank(date)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		try {
			return format.parse(date.trim()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	private static ZonedDateTime at(long time, ZoneId zone) {
		return Instant.ofEpochMilli(time).atZone(zone);
	}

	/**
	 * 100 tag / 101 id: AnalyticsTopData, the accesses of today, of the last 7 and 30 days (today
	 * included) and of all time, each with its OS split.
	 */
	private Object top(Req req, boolean contents) {
		List<State.Access> list = select(req, contents);
		String id = req.get("id");
		if (contents && !blank(id)) {
			list.removeIf(a -> !id.equals(String.valueOf(a.contentId)));
		}
		ZoneId zone = zone(req);
		LocalDate today = LocalDate.now(zone);
		Json analytics = new Json();
		period(analytics, "total", list, null);
		period(analytics, "daily", list, today.atStartOfDay(zone));
		period(analytics, "weekly", list, today.minusDays(6).atStartOfDay(zone));
		period(analytics, "monthly", list, today.minusDays(29).atStartOfDay(zone));
		return ok().with("analytics", analytics);
	}

	private static void period(Json analytics, String name, List<State.Access> list, ZonedDateTime from) {
		List<State.Access> in = new ArrayList<>(list);
		if (from != null) {
			in.removeIf(a -> a.time < from.toInstant().toEpochMilli());
		}
		analytics.with(name, in.size()).with(name + "_details", osSplit(in));
	}

	/** 154-157 (and 150-153): AnalyticsTopDataNew, the accesses of the period with their OS split */
	private Object count(Req req, boolean contents) {
		List<State.Access> list = select(req, contents);
		return ok().with("analytics", new Json().with("count", list.size()).with("details", osSplit(list)));
	}

	/** Accesses by OS: Android, iOS, other */
	private static int[] osCounts(List<State.Access> list) {
		int[] counts = new int[3];
		for (State.Access a : list) {
			counts["a".equals(a.os) ? 0 : "i".equals(a.os) ? 1 : 2]++;
		}
		return counts;
	}

	/** [{type, count}] Android "A", iOS "I", other "O" in this order: the app reads them by index or by type */
	private static List<Json> osSplit(List<State.Access> list) {
		int[] counts = osCounts(list);
		return Arrays.asList(
				new Json().with("type", "A").with("count", counts[0]),
				new Json().with("type", "I").with("count", counts[1]),
				new Json().with("type", "O").with("count", counts[2]));
	}

	/**
	 * 105 plates, 106 contents, 116 (type, ck) one visitor's: AnalyticsListData, the ranking of the
	 * plates (tag_data) or contents (contents_data) by accesses, paged by offset and limit; total is
	 * the number of rows, first_access the time of the first access of the user's plates (contents).
	 */
	private Object list(Req req, boolean contents) {
		Map<Object, Json> rows = new LinkedHashMap<>();
		for (State.Access a : select(req, contents)) {
			Object key = contents ? (Object) a.contentId : a.tag;
			Json row = rows.get(key);
			if (row == null) {
				row = contents
						? new Json().with("bookmark_id", a.contentId).with("name", contentName(a.contentId)).with("contents", "")
						: new Json().with("plate", a.tag).with("name", plateName(a.tag));
				row.with("icon", "").with("qr", 0).with("nfc", 0).with("total", 0);
				rows.put(key, row);
			}
			row.put(a.nfc ? "nfc" : "qr", (Integer) row.get(a.nfc ? "nfc" : "qr") + 1);
			row.put("total", (Integer) row.get("total") + 1);
		}
		List<Json> ranking = new ArrayList<>(rows.values());
		sort(ranking, r -> (Integer) r.get("total"), req);

		Long first = null;
		for (State.Access a : state.accesses) {
			if (req.user.uname.equals(a.owner) && (!contents || a.contentId != 0) && (first == null || a.time < first)) {
				first = a.time;
			}
		}
		return ok().with("analytics", new Json()
				.with("first_access", first == null ? "" : RFC2822.format(at(first, zone(req))))
				.with("total", ranking.size())
				.with(contents ? "contents_data" : "tag_data", page(ranking, req)));
	}

	/** By count, descending unless direction is asc; rows of the same count keep their order */
	private static void sort(List<Json> rows, java.util.function.ToIntFunction<Json> count, Req req) {
		Comparator<Json> ascending = Comparator.comparingInt(count);
		String direction = req.get("direction");
		rows.sort("asc".equalsIgnoreCase(direction == null ? "" : direction.trim()) ? ascending : ascending.reversed());
	}

	/** offset, limit (all the rest when missing) */
	private static List<Json> page(List<Json> rows, Req req) {
		int offset = Math.max(0, toInt(req.get("offset")));
		int limit = toInt(req.get("limit"));
		int end = limit > 0 ? Math.min(rows.size(), offset + limit) : rows.size();
		return offset >= end ? new ArrayList<>() : new ArrayList<>(rows.subList(offset, end));
	}

	/** visitor cookie -> true for a new user (one of its accesses was its first visit), false for a repeat user */
	private static Map<String, Boolean> visitors(List<State.Access> list) {
		Map<String, Boolean> visitors = new LinkedHashMap<>();
		for (State.Access a : list) {
			visitors.merge(a.visitor, !a.repeat, Boolean::logicalOr);
		}
		return visitors;
	}

	/** 111: AnalyticsUserData, the visitors: new, repeat, all (unique), on Android, on iOS */
	private Object users(Req req) {
		List<State.Access> list = select(req, contents(req));
		Map<String, Boolean> visitors = visitors(list);
		Set<String> android = new HashSet<>();
		Set<String> ios = new HashSet<>();
		for (State.Access a : list) {
			if ("a".equals(a.os)) {
				android.add(a.visitor);
			} else if ("i".equals(a.os)) {
				ios.add(a.visitor);
			}
		}
		int newUsers = Collections.frequency(visitors.values(), Boolean.TRUE);
		return ok().with("analytics", new Json()
				.with("new_user", newUsers)
				.with("repeat_user", visitors.size() - newUsers)
				.with("unique_user", visitors.size())
				.with("and_user", android.size())
				.with("ios_user", ios.size()));
	}

	/** 115: AnalyticsUserCookieData, the cookies of those visitors */
	private Object cookies(Req req) {
		List<String> newUsers = new ArrayList<>();
		List<String> repeatUsers = new ArrayList<>();
		Map<String, Boolean> visitors = visitors(select(req, contents(req)));
		for (Map.Entry<String, Boolean> e : visitors.entrySet()) {
			(e.getValue() ? newUsers : repeatUsers).add(e.getKey());
		}
		return ok().with("analytics", new Json()
				.with("new_user_cks", newUsers)
				.with("repeat_user_cks", repeatUsers)
				.with("unique_user_cks", new ArrayList<>(visitors.keySet())));
	}

	/** 112: AnalyticsPlatformData, the accesses by OS */
	private Object platform(Req req) {
		int[] counts = osCounts(select(req, contents(req)));
		return ok().with("analytics", new Json().with("and", counts[0]).with("ios", counts[1]).with("oth", counts[2]));
	}

	/** 113: AnalyticsCustomData, the accesses by custom action, and by answer for each title */
	private Object custom(Req req) {
		Map<String, Integer> actions = new LinkedHashMap<>();
		Map<String, Map<String, Integer>> answers = new LinkedHashMap<>();
		int total = 0;
		for (State.Access a : select(req, contents(req))) {
			if (!blank(a.action)) {
				actions.merge(a.action, 1, Integer::sum);
				total++;
			}
			for (Map.Entry<String, String> e : a.custom.entrySet()) {
				answers.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).merge(e.getValue(), 1, Integer::sum);
			}
		}
		List<Json> custom = new ArrayList<>();
		for (Map.Entry<String, Map<String, Integer>> e : answers.entrySet()) {
			custom.add(new Json().with("title", e.getKey()).with("data", counted(e.getValue())));
		}
		return ok().with("analytics", new Json().with("action_total", total).with("action", counted(actions)).with("custom", custom));
	}

	/** [{name, count}] most first */
	private static List<Json> counted(Map<String, Integer> counts) {
		List<Json> rows = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			rows.add(new Json().with("name", e.getKey()).with("count", e.getValue()));
		}
		rows.sort(Comparator.comparingInt((Json r) -> (Integer) r.get("count")).reversed());
		return rows;
	}

	/** 114: AnalyticsDeviceCountData, the accesses by device, sorted and paged; total_number is the number of devices */
	private Object devices(Req req) {
		List<State.Access> list = select(req, contents(req));
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (State.Access a : list) {
			counts.merge(blank(a.device) ? "Other" : a.device, 1, Integer::sum);
		}
		List<Json> rows = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			rows.add(new Json().with("name", e.getKey()).with("count", String.valueOf(e.getValue())));
		}
		sort(rows, r -> Integer.parseInt((String) r.get("count")), req);
		return ok().with("analytics", new Json()
				.with("total_number", rows.size())
				.with("total_count", list.size())
				.with("data", page(rows, req)));
	}

	/**
	 * 120 tag, 121 content_id, 122 plates, 123 contents: AnalyticsDetailData, one entry (tag_data or
	 * content_data) over the selected accesses: NFC and QR counts, counts a day of the period (from
	 * start, else the first access, else today; to end, else today), by access type and by locale.
	 */
	private Object detail(Req req, boolean contents) {
		List<State.Access> list = select(req, contents);
		ZoneId zone = zone(req);
		LocalDate today = LocalDate.now(zone);
		Long from = time(req.get("start"), zone);
		Long to = time(req.get("end"), zone);
		LocalDate first = from != null ? at(from, zone).toLocalDate() : today;
		Map<LocalDate, Integer> counts = new LinkedHashMap<>();
		for (State.Access a : list) {
			LocalDate day = at(a.time, zone).toLocalDate();
			counts.merge(day, 1, Integer::sum);
			if (from == null && day.isBefore(first)) {
				first = day;
			}
		}
		LocalDate last = to != null ? at(to, zone).toLocalDate() : today;
		List<Json> dates = new ArrayList<>();
		for (LocalDate day = first; !day.isAfter(last) || dates.isEmpty(); day = day.plusDays(1)) {
			dates.add(new Json().with("date", DAY.format(day.atStartOfDay())).with("count", counts.getOrDefault(day, 0)));
		}

		String tag = req.get("tag");
		int contentId = toInt(req.get("content_id"));
		State.Plate plate = blank(tag) ? null : state.plate(tag);
		int nfc = nfc(list);
		Json entry = new Json()
				.with("plate", contents ? (contentId > 0 ? contentName(contentId) : "") : plate == null ? "" : plate.name)
				.with("id", contents ? Math.max(contentId, 0) : plate == null ? 0 : plate.id)
				.with("total_count_nfc", nfc)
				.with("total_count_qr", list.size() - nfc)
				.with("dates", dates)
				.with("total_count_type", types(list))
				.with("total_count", types(list))
				.with("total_count_locale", locales(list));
		return ok().with("analytics", new Json().with(contents ? "content_data" : "tag_data", Arrays.asList(entry)));
	}

	/**
	 * 130, 140: AnalyticsEveryHourData / AnalyticsEveryMinuteData, totals as in detail and the
	 * accesses by type in hour_data "_0".."_23" by the UTC hour (the app shifts them by the device
	 * offset) or in minute_data "_0".."_59" by the minute of the device's time (read unshifted).
	 */
	private Object units(Req req, boolean hours) {
		List<State.Access> list = select(req, contents(req));
		ZoneId zone = hours ? ZoneOffset.UTC : zone(req);
		List<List<State.Access>> buckets = new ArrayList<>();
		for (int i = 0; i < (hours ? 24 : 60); i++) {
			buckets.add(new ArrayList<>());
		}
		for (State.Access a : list) {
			ZonedDateTime time = at(a.time, zone);
			buckets.get(hours ? time.getHour() : time.getMinute()).add(a);
		}
		Json data = new Json();
		for (int i = 0; i < buckets.size(); i++) {
			data.with("_" + i, types(buckets.get(i)));
		}
		int nfc = nfc(list);
		return ok()
				.with("total_count_nfc", nfc)
				.with("total_count_qr", list.size() - nfc)
				.with("total_count_locale", locales(list))
				.with("total", types(list))
				.with(hours ? "hour_data" : "minute_data", data);
	}

	private static int nfc(List<State.Access> list) {
		int nfc = 0;
		for (State.Access a : list) {
			if (a.nfc) {
				nfc++;
			}
		}
		return nfc;
	}

	/** [{name, count}] by access type, named as user/info's type_data; none without accesses (the app shows 0 then) */
	private static List<Json> types(List<State.Access> list) {
		if (list.isEmpty()) {
			return new ArrayList<>();
		}
		int nfc = nfc(list);
		return Arrays.asList(
				new Json().with("name", "NFC").with("count", String.valueOf(nfc)),
				new Json().with("name", "QR code").with("count", String.valueOf(list.size() - nfc)));
	}

	/** [{locale, count}] most first */
	private static List<Json> locales(List<State.Access> list) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (State.Access a : list) {
			counts.merge(a.locale == null ? "" : a.locale, 1, Integer::sum);
		}
		List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
		entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		List<Json> locales = new ArrayList<>();
		for (Map.Entry<String, Integer> e : entries) {
			locales.add(new Json().with("locale", e.getKey()).with("count", String.valueOf(e.getValue())));
		}
		return locales;
	}
}
