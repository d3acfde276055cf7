/*
 * Static helpers that the rest of the app calls for joining and splitting text, converting tag ids
 * and URLs, formatting dates, loading images and keeping small records in CommonPrefs. Most stored
 * lists are one comma-separated string: a helper reads it, puts the newest entry first, drops
 * duplicates and writes it back. Account and agreement records also use '-' between fields, so
 * each field is URL-encoded and then has '-' swapped for '!' before joining, and readers undo both
 * steps in reverse order. Static state is limited to a shared date formatter, the last computed
 * device offset and the history cap. Analytics counts are written into TempData.lastCountsHm.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cunoraz.tagview.Tag;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.HistoryContentData;
import jp.co.fenrator.smartplate.base.model.HistoryTagData;
import jp.co.fenrator.smartplate.base.model.LocaleData;
import jp.co.fenrator.smartplate.base.model.SwitchAccountData;
import jp.co.fenrator.smartplate.base.model.TypeData;
import jp.co.fenrator.smartplate.bookmark.BookmarkSelectItem;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.dialog.WeekDialog;

/**
 * Every member is static, so the class is used without instances; methods share state only through
 * the static fields below, CommonPrefs and TempData.
 */
public class Util {


	/**
	 * Joins the non-null, non-empty elements with commas and no spaces, skipping the rest without
	 * leaving empty slots: {"a", null, "", "b"} gives "a,b". A null or empty array gives "", the
	 * same value textToArray treats as an empty list.
	 */
	public static String arrayToText(String arr[]) {
		String result = "";

		if (arr == null || arr.length == 0) {
			return result;
		}

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null || "".equals(arr[i])) {
				continue;
			}

			if ("".equals(result)) {
				result = arr[i];
			} else {
				result = result + "," + arr[i];
			}
		}

		return result;
	}

	/**
	 * Reverse of arrayToText. Null or blank text gives a zero-length array. String.split drops
	 * trailing empty strings, so "a,b," gives two elements, while "a,,b" keeps an empty middle
	 * element.
	 */
	public static String[] textToArray(String text) {
		String[] arr = new String[0];

		if (TextUtil.stringIsNullOrBlank(text)) {
			return arr;
		}
		arr = text.split(",");
		return arr;
	}

	/**
	 * Applies the same rule as arrayToText to a List: null and empty elements are skipped, so
	 * {"x", "", "y"} becomes "x,y".
	 */
	public static String listToText(List<String> list) {
		String result = "";

		if (list == null || list.size() == 0) {
			return result;
		}

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == null || "".equals(list.get(i))) {
				continue;
			}

			if ("".equals(result)) {
				result = list.get(i);
			} else {
				result = result + "," + list.get(i);
			}
		}

		return result;
	}
	
	/**
	 * Returns a new zero-length array for a null or empty list, so callers can loop over the
	 * result without a null check.
	 */
	public static String[] listToArray(List<String> list) {
		if (list == null || list.size() == 0) {
			return new String[0];
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * A non-empty array comes back from Arrays.asList as a fixed-size list backed by the array, so
	 * add or remove on it throws and element writes change the array. A null or empty array gets a
	 * new, growable ArrayList instead.
	 */
	public static List ArrayToList(String[] array){
		if(array != null && array.length > 0) {
			return Arrays.asList(array);
		}else{
			return new ArrayList();
		}
	}

	/**
	 * Reads versionName from this app's own PackageInfo. If the package lookup throws
	 * NameNotFoundException, the stack trace is printed and "" is returned.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		android.content.pm.PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Timestamp.toString gives the JDBC form with date, time and fractional seconds separated by
	 * one dot, which is the two-part shape checkedFormat splits on.
	 */
	public static String getTimeStamp() {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		return timestamp.toString();
	}

	/**
	 * Overwritten by every dateToRfc2822 call with the device's current zone offset, in the form
	 * of a sign plus four digits.
	 */
	private static String deviceOffset = "+0000";

	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so index 0 is "Jan" and index 11 is
	 * "Dec".
	 */
	final private static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Created lazily by the single-argument convertRfc2822toDate and then shared by every call,
	 * which is why its use is wrapped in synchronized.
	 */
	private static SimpleDateFormat format;

	/**
	 * Parses text in the RFC pattern with a numeric zone, using US English day and month names,
	 * through the shared formatter. Text that throws ParseException yields a Date for the current
	 * moment rather than an error, so callers cannot tell a bad input from a value that happens to
	 * be now.
	 */
	public static Date convertRfc2822toDate(String time) {
		if (format == null) {
			format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		}
		synchronized (format) {
			format.applyPattern("EEE, dd MMM yyyy HH:mm:ss Z");
			Date date;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				// This fallback is the current time, not null, so callers need no null check.
				date = new Date();
			}
			return date;
		}
	}

	/**
	 * Builds the RFC-style text by hand in the device's default zone, with English day and month
	 * abbreviations and two-digit day and time fields. The result takes the form "Day, DD Mon YYYY
	 * hh:mm:ss +HHMM", and the trailing offset also updates the static deviceOffset.
	 */
	public static String dateToRfc2822(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setTimeZone(TimeZone.getDefault());
		Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		// The SimpleDateFormat here has no zone set, so it formats in the device's default zone;
		// the calendar's GMT zone does not affect it. With "Z" that yields the device's offset,
		// such as "+0900" on a UTC+9 device, and substring(0, 5) keeps the sign and four digits.
		deviceOffset = new SimpleDateFormat("Z").format(cal2.getTime()).substring(0, 5);
		String dayOfWeek = "";
		String dayOfMonth = "";
		String month = "";
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dayOfWeek = "Sun";
			break;
		case Calendar.MONDAY:
			dayOfWeek = "Mon";
			break;
		case Calendar.TUESDAY:
			dayOfWeek = "Tue";
			break;
		case Calendar.WEDNESDAY:
			dayOfWeek = "Wed";
			break;
		case Calendar.THURSDAY:
			dayOfWeek = "Thu";
			break;
		case Calendar.FRIDAY:
			dayOfWeek = "Fri";
			break;
		case Calendar.SATURDAY:
			dayOfWeek = "Sat";
			break;
		default:
			break;
		}
		// The "%1$02d" pattern pads single digits, so day 5 becomes "05"; hour, minute and second
		// below get the same padding.
		dayOfMonth = String.format("%1$02d", cal.get(Calendar.DAY_OF_MONTH));
		month = getMonthName(cal.get(Calendar.MONTH));
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return dayOfWeek + ", " + dayOfMonth + " " + month + " " + year + " " + String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute) + ":"
				+ String.format("%1$02d", second) + " " + deviceOffset;
	}

	/**
	 * Zero-padded fields from year down to second make plain string order match time order, so
	 * these strings can be sorted or compared as text. The device's default zone is used.
	 */
	public static String getDbSortableDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(cal.getTime());
	}

	/**
	 * Returns null for an index outside 0 to 11, and dateToRfc2822 would then append the text
	 * "null".
	 */
	private static String getMonthName(int idx) {
		if (idx >= 0 && idx < monthNames.length) {
			return monthNames[idx];
		}
		return null;
	}

	/**
	 * Turns a scanned tag URL into a dotted id. The long form (two letters, a five-digit group
	 * starting 1-9, one letter, a seven-digit group starting 1-9) becomes "AB.12345.1234567" from
	 * a path of "AB12345N1234567", so the single letter is dropped. The short form (a letter plus
	 * seven alphanumerics) is returned without dots. Any other input gives "".
	 */
	public static String getTagId(String key) {
		if (TextUtil.stringIsNullOrBlank(key)) {
			return "";
		}

		String tagId = "";
		// Only the http host is accepted in this first branch, while the plate branches below
		// accept both http and https through the "(https?|http)" group.
		if (TextUtil.checkText("^http:\\/\\/tap\\.cm\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}$", key)) {
			String katakamuId = key.replace("http://tap.cm/", "");
			tagId = tagId + katakamuId.substring(0, 2);
			tagId = tagId + ".";
			tagId = tagId + katakamuId.substring(2, 7);
			tagId = tagId + ".";
			// Index 7 is the single letter between the two digit groups, and starting at 8 is what
			// drops it from the id.
			tagId = tagId + katakamuId.substring(8);
		} else if (TextUtil.checkText("^(https?|http):\\/\\/plate\\.id\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}$", key)) {
			if (key.startsWith("http://plate.id/")) {
				String katakamuId = key.replace("http://plate.id/", "");
				tagId = tagId + katakamuId.substring(0, 2);
				tagId = tagId + ".";
				tagId = tagId + katakamuId.substring(2, 7);
				tagId = tagId + ".";
				tagId = tagId + katakamuId.substring(8);
			} else if (key.startsWith("https://plate.id/")) {
				String katakamuId = key.replace("https://plate.id/", "");
				tagId = tagId + katakamuId.substring(0, 2);
				tagId = tagId + ".";
				tagId = tagId + katakamuId.substring(2, 7);
				tagId = tagId + ".";
				tagId = tagId + katakamuId.substring(8);
			}
		} else if (TextUtil.checkText("^(https?|http):\\/\\/plate\\.id\\/[A-Za-z][a-zA-Z0-9]{7}$", key)) {
			if (key.startsWith("http://plate.id/")) {
				String katakamuId = key.replace("http://plate.id/", "");
				tagId = tagId + katakamuId;
			} else if (key.startsWith("https://plate.id/")) {
				String katakamuId = key.replace("https://plate.id/", "");
				tagId = tagId + katakamuId;
			}
		}

		return tagId;
	}

	/**
	 * Rebuilds a URL from a dotted id such as "AB.12345.1234567". Anything other than exactly
	 * three dot-separated parts gives "". The letter between the digit groups is always written as
	 * "N", so getTagId followed by this method restores the original URL only when that letter was
	 * N.
	 */
	public static String getTagUrl(String key) {

		if (TextUtil.stringIsNullOrBlank(key)) {
			return "";
		}

		String arr[] = key.trim().split("\\.");
		if (arr.length != 3) {
			return "";
		}

		// Only the exact pair "AZ" and "10000" selects the first host; every other id uses the
		// plate host over plain http, unlike the four-argument getTagUrl, which uses https for
		// that host.
		if ("AZ".equals(arr[0]) && "10000".equals(arr[1])) {
			String url = "http://tap.cm/";
			url = url + arr[0];
			url = url + arr[1];
			url = url + "N";
			url = url + arr[2];
			return url;
		} else {
			String url = "http://plate.id/";
			url = url + arr[0];
			url = url + arr[1];
			url = url + "N";
			url = url + arr[2];
			return url;
		}
	}

	/**
	 * Keeps everything before the first '?'. "page?a=1?b" gives "page", and a URL with no '?'
	 * comes back whole.
	 */
	public static String removeGetParam(String url) {
		if (TextUtil.stringIsNullOrBlank(url)) {
			return "";
		}

		return url.split("\\?")[0];

	}


	/**
	 * Joins the keys whose values are non-blank; keys with null or blank values count as not
	 * selected. The order follows HashMap iteration, so callers must not depend on it.
	 */
	public static String getSelectedItemsKeys(HashMap<String, String> icons) {
		String keys = "";
		if (icons == null || icons.size() == 0) {
			return keys;
		}

		Set<String> it = icons.keySet();
		for (String key : it) {
			if (TextUtil.stringIsNullOrBlank(icons.get(key))) {
				continue;
			}

			if (TextUtil.stringIsNullOrBlank(keys)) {
				keys = key;
			} else {
				keys = keys + "," + key;
			}
		}

		return keys;
	}

	/**
	 * Like getSelectedItemsKeys but joins the values instead of the keys, with the same skipping
	 * of blank values and the same unspecified order.
	 */
	public static String getSelectedItems(HashMap<String, String> items) {

		String results = "";
		if (items == null || items.size() == 0) {
			return results;
		}

		Set<String> it = items.keySet();
		for (String key : it) {

			String value = items.get(key);

			if (TextUtil.stringIsNullOrBlank(value)) {
				continue;
			}

			if (TextUtil.stringIsNullOrBlank(results)) {
				results = value;
			} else {
				results = results + "," + value;
			}
		}

		return results;
	}

	/**
	 * Builds the Facebook Graph picture address for a fixed 300 by 300 size. The name is appended
	 * as given, without URL encoding, and a blank name returns "".
	 */
	public static String getFacebookPictureUrl(String userName) {
		if (TextUtil.stringIsNullOrBlank(userName)) {
			return "";
		}

		return "https://graph.facebook.com/" + userName + "/picture?width=300&height=300";
	}

	/**
	 * Clears Universal Image Loader's disc and memory caches. Any exception from the loader is
	 * caught and dropped, so a caller cannot tell whether the caches were cleared.
	 */
	public static void clearUilCache() {
		ImageLoader uil = ImageLoader.getInstance();

		try {
			uil.clearDiscCache();
			uil.clearMemoryCache();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the thumbnail image URL from the configured base plus the first two dotted id parts
	 * and ".jpg". For "AB.12345.1234567" the name becomes "AB12345.jpg". A blank id, or an id with
	 * no dot (arr[1] throws and is caught), falls back to "default.jpg", which setImageView also
	 * loads when a load fails.
	 */
	public static String getPlateUriThumb(String katakamuTagId) {

		String phpVer = "";
		String phpVer2 = Constants.getURL(Constants.PLATE_THUMB_IMAGE_GET);
		String phpVer3 = "default";
		String ext = "jpg";
		if (TextUtil.stringIsNullOrBlank(katakamuTagId)) {
			return phpVer + phpVer2 + phpVer3 + "." + ext;
		}

		try {
			String arr[] = katakamuTagId.split("\\.");
			return phpVer + phpVer2 + arr[0].trim() + arr[1].trim() + "." + ext;
		} catch (Exception e) {
			return phpVer + phpVer2 + phpVer3 + "." + ext;
		}
	}

	/**
	 * Same construction as getPlateUriThumb, but the base comes from the detail-image constant
	 * instead of the thumbnail one; the same "default.jpg" fallbacks apply.
	 */
	public static String getPlateUriDetail(String katakamuTagId) {

		String phpVer = "";
		String phpVer2 = Constants.getURL(Constants.PLATE_DETAIL_IMAGE_GET);
		String phpVer3 = "default";
		String ext = "jpg";

		if (TextUtil.stringIsNullOrBlank(katakamuTagId)) {
			return phpVer + phpVer2 + phpVer3 + "." + ext;
		}

		try {
			String arr[] = katakamuTagId.split("\\.");
			return phpVer + phpVer2 + arr[0].trim() + arr[1].trim() + "." + ext;
		} catch (Exception e) {
			return phpVer + phpVer2 + phpVer3 + "." + ext;
		}
	}

	/**
	 * Locale.JAPAN is language ja with country JP and equals needs both to match, so a device set
	 * to plain "ja" with no country takes the "delivery by sortName" order.
	 */
	public static String getSortText(String sortName, String delivery) {
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			return sortName + " " + delivery;
		} else {
			return delivery + " by " + sortName;
		}
	}

	/**
	 * Both branches make the same DateUtil call, so the result does not depend on locale.
	 */
	public static String cdateLocaled(String cdate) {
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			return DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", cdate);
		} else {
			return DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", cdate);
		}
	}


	/**
	 * Selects which of the two input-history strings saveInputHistoryText and getInputHistoryText
	 * use; any value other than HISTORY_BOOKMARK is treated as the tag history.
	 */
	public final static int HISTORY_BOOKMARK = 1;
	public final static int HISTORY_TAG = 2;

	/**
	 * Caps the input history and is also the starting value of maxSaveHistoryCount.
	 */
	public final static int MAX_HISTORY_COUNT = 10;

	/**
	 * Puts the encoded value at the front of the chosen comma-separated history and drops any
	 * older copy of it. Because count is incremented before the check, only the first nine stored
	 * entries are examined. With ten stored entries and a new value, the saved list is the new
	 * value plus the first nine, which stays within MAX_HISTORY_COUNT.
	 */
	public static void saveInputHistoryText(int historyType, String inputValue) {

		String inputTxt = htmlEncode(inputValue);
		String inputHistory = "";

		if (historyType == HISTORY_BOOKMARK) {
			inputHistory = CommonPrefs.getInputHistoryBookmark();
			if (TextUtil.stringIsNullOrBlank(inputHistory)) {
				inputHistory = inputTxt;
				CommonPrefs.setInputHistoryBookmark(inputHistory);
			} else {
				String arr[] = inputHistory.split(",");
				inputHistory = inputTxt;
				int count = 0;
				// Entries past the cap are dropped, and an older copy beyond that point is dropped
				// along with them.
				for (String s : arr) {
					count++;
					if (count == MAX_HISTORY_COUNT) {
						break;
					}
					if (inputTxt.equals(s)) {
					} else {
						inputHistory = inputHistory + "," + s;
					}
				}
				CommonPrefs.setInputHistoryBookmark(inputHistory);

			}
		} else {
			inputHistory = CommonPrefs.getInputHistoryTag();
			if (TextUtil.stringIsNullOrBlank(inputHistory)) {
				inputHistory = inputTxt;
				CommonPrefs.setInputHistoryTag(inputHistory);
			} else {
				String arr[] = inputHistory.split(",");
				inputHistory = inputTxt;
				int count = 0;
				for (String s : arr) {
					count++;
					if (count == MAX_HISTORY_COUNT) {
						break;
					}
					if (inputTxt.equals(s)) {
					} else {
						inputHistory = inputHistory + "," + s;
					}
				}
				CommonPrefs.setInputHistoryTag(inputHistory);
			}
		}
	}

	/**
	 * Splits the stored history on commas and decodes each entry, so the list is newest first, in
	 * the order saveInputHistoryText wrote it.
	 */
	public static List<String> getInputHistoryText(final int historyType) {
		List<String> textList = new ArrayList<String>();
		String inputHistory = "";
		if (historyType == HISTORY_BOOKMARK) {
			inputHistory = CommonPrefs.getInputHistoryBookmark();
		} else {
			inputHistory = CommonPrefs.getInputHistoryTag();
		}
		if (!TextUtil.stringIsBlank(inputHistory)) {
			final String arr[] = inputHistory.split(",");
			for (int i = 0; i < arr.length; i++) {
				textList.add(htmlDecode(arr[i]));
			}
		}
		return textList;
	}

	/**
	 * Blank text becomes ""; other text goes through BaseApi.urlEncode before it is stored, and
	 * htmlDecode below reverses it with BaseApi.urlDecode.
	 */
	private static String htmlEncode(final String txt) {
		String ret = "";
		if (!TextUtil.stringIsBlank(txt)) {
			ret = BaseApi.urlEncode(txt);
		}
		return ret;
	}

	private static String htmlDecode(final String txt) {
		String ret = "";
		if (!TextUtil.stringIsBlank(txt)) {
			ret = BaseApi.urlDecode(txt);
		}
		return ret;
	}

	/**
	 * Month and day are not zero-padded and the month is shifted from Calendar's zero-based index,
	 * so March 5 gives "YYYY-3-5" rather than "YYYY-03-05".
	 */
	public static String getToday() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
	}

	/**
	 * Returns the current local date and time split into map entries. Note the keys: "mm" is the
	 * month and "m" is the minute. Every value except the year is two-digit, so month 3 becomes
	 * "03".
	 */
	public static HashMap<String, String> getYmdhm() {
		HashMap<String, String> ymdhm = new HashMap<String, String>();
		int nY = 0;
		int nM = 0;
		int nD = 0;
		int nh = 0;
		int nm = 0;
		Calendar cal = Calendar.getInstance();
		nY = cal.get(Calendar.YEAR);
		nM = (cal.get(Calendar.MONTH) + 1);
		nD = cal.get(Calendar.DATE);
		nh = cal.get(Calendar.HOUR_OF_DAY);
		nm = cal.get(Calendar.MINUTE);
		ymdhm.put("y", String.valueOf(nY));
		ymdhm.put("mm", String.format("%02d", nM));
		ymdhm.put("d", String.format("%02d", nD));
		ymdhm.put("h", String.format("%02d", nh));
		ymdhm.put("m", String.format("%02d", nm));
		return ymdhm;
	}

	/**
	 * Builds the fixed menu of bookmark types in display order. Only the first entry depends on
	 * viewKind: 0 shows the "normal" entry, anything else the "select bookmark" entry. Entries 0,
	 * 1, 11, 16, 13 and 14 are always enabled; the rest take their enabled flag from isReleased
	 * with the same number, so calling release changes what this list returns next time.
	 */
	public static List<BookmarkSelectItem> getSelectionList(Context context, int viewKind) {
		List<BookmarkSelectItem> items = new ArrayList<BookmarkSelectItem>();
		if (viewKind == 0) {
			items.add(new BookmarkSelectItem(0, R.drawable.ic_bm_new, context.getString(R.string.normal), context
					.getString(R.string.normal_desc), true));
		} else {
			items.add(new BookmarkSelectItem(0, R.drawable.ic_bm_check, context.getString(R.string.select_bookmark), context
					.getString(R.string.normal_desc), true));
		}
		items.add(new BookmarkSelectItem(2, R.drawable.ic_bm_tiles, context.getString(R.string.tiles), context
				.getString(R.string.tiles_desc), isReleased(2)));
		items.add(new BookmarkSelectItem(5, R.drawable.ic_bm_random, context.getString(R.string.random), context
				.getString(R.string.random_desc), isReleased(5)));
		items.add(new BookmarkSelectItem(6, R.drawable.ic_bm_rotation, context.getString(R.string.rotation), context
				.getString(R.string.rotation_desc), isReleased(6)));
		items.add(new BookmarkSelectItem(1, R.drawable.ic_bm_switch, context.getString(R.string.devices), context
				.getString(R.string.devices_help_1), true));
		items.add(new BookmarkSelectItem(11, R.drawable.ic_bm_lang, context.getString(R.string.language), context
				.getString(R.string.language_desc), true));
		items.add(new BookmarkSelectItem(16, R.drawable.ic_bm_owner, context.getString(R.string.owner), context
				.getString(R.string.owner_desc), true));
		items.add(new BookmarkSelectItem(13, R.drawable.ic_bm_time, context.getString(R.string.time), context
				.getString(R.string.time_desc), true));
		items.add(new BookmarkSelectItem(14, R.drawable.ic_bm_week, context.getString(R.string.week), context
				.getString(R.string.week_desc), true));
		items.add(new BookmarkSelectItem(8, R.drawable.ic_bm_stars, context.getString(R.string.lot), context
				.getString(R.string.lot_desc), isReleased(8)));
		items.add(new BookmarkSelectItem(9, R.drawable.ic_bm_list, context.getString(R.string.multi_contents), context
				.getString(R.string.multi_contents_desc), isReleased(9)));
		items.add(new BookmarkSelectItem(10, R.drawable.ic_bm_profile, context.getString(R.string.my_profile), context
				.getString(R.string.my_profile_desc), isReleased(10)));
		items.add(new BookmarkSelectItem(4, R.drawable.ic_bm_app, context.getString(R.string.apps), context
				.getString(R.string.apps_help), isReleased(4)));
		items.add(new BookmarkSelectItem(7, R.drawable.ic_bm_programmable, context.getString(R.string.programmbale), context
				.getString(R.string.programmbale_desc), isReleased(7)));
		items.add(new BookmarkSelectItem(3, R.drawable.ic_bm_media, context.getString(R.string.media), context
				.getString(R.string.media_desc), isReleased(3)));
		return items;
	}

	/**
	 * In cloud mode every type counts as released before the switch is reached. Otherwise the flag
	 * stored in CommonPrefs for that type decides, and any type not listed, such as 0 or 11, is
	 * false.
	 */
	public static boolean isReleased(int type) {

		boolean isReleased = false;

		if (isCloudMode()) {
			return true;
		}

		switch (type) {
		case 2:
			isReleased = CommonPrefs.getTilesState();
			break;
		case 5:
			isReleased = CommonPrefs.getRandomState();
			break;
		case 6:
			isReleased = CommonPrefs.getRotationState();
			break;
		case 8:
			isReleased = CommonPrefs.getLuckyDrawState();
			break;
		case 9:
			isReleased = CommonPrefs.getMultiContentsState();
			break;
		case 10:
			isReleased = CommonPrefs.getMyProfileState();
			break;
		case 4:
			isReleased = CommonPrefs.getAppsState();
			break;
		case 7:
			isReleased = CommonPrefs.getProgrammableState();
			break;
		case 3:
			isReleased = CommonPrefs.getMediaState();
			break;
		default:
			isReleased = false;
			break;
		}

		return isReleased;

	}

	/**
	 * Sets the stored flag for the same type numbers that isReleased reads; an unlisted type
	 * changes nothing, so isReleased stays false for it.
	 */
	public static void release(int type) {
		switch (type) {
		case 2:
			CommonPrefs.setTilesState(true);
			break;
		case 5:
			CommonPrefs.setRandomState(true);
			break;
		case 6:
			CommonPrefs.setRotationState(true);
			break;
		case 8:
			CommonPrefs.setLuckyDrawState(true);
			break;
		case 9:
			CommonPrefs.setMultiContentsState(true);
			break;
		case 10:
			CommonPrefs.setMyProfileState(true);
			break;
		case 4:
			CommonPrefs.setAppsState(true);
			break;
		case 7:
			CommonPrefs.setProgrammableState(true);
			break;
		case 3:
			CommonPrefs.setMediaState(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts through DateUtil.toCalendar and reformats in UTC with the zone part left out, for
	 * example "Mon, 05 Jan YYYY 03:04:05". Null or empty input, and any exception during
	 * conversion, give "". The inputFormat argument does not change the output pattern.
	 */
	public static String convertRfc2822toDate(String inputFormat, String rfc2822) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			// Fixing the formatter to UTC makes the printed wall-clock time independent of the
			// device's zone.
			format.setTimeZone(new SimpleTimeZone(0, "UTC"));
			Calendar cal = DateUtil.toCalendar(rfc2822);
			date = format.format(cal.getTime());
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * Same conversion as the two-argument version, after adding plusCent minutes to the calendar;
	 * a negative value moves the time back, and 90 adds an hour and a half.
	 */
	public static String convertRfc2822toDate(String inputFormat, String rfc2822, int plusCent) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			format.setTimeZone(new SimpleTimeZone(0, "UTC"));
			Calendar cal = DateUtil.toCalendar(rfc2822);
			cal.add(Calendar.MINUTE, plusCent);
			date = format.format(cal.getTime());
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * Parses with a pattern that has no zone field, in the device's default zone, and prints the
	 * same wall-clock time as "yyyy/MM/dd HH:mm:ss". Only a ParseException is caught, and it
	 * leaves the result "".
	 */
	public static String convertRfc2822toDate1(String inputFormat, String rfc2822) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			final String fmtSrc = "EEE, dd MMM yyyy HH:mm:ss";
			SimpleDateFormat format = new SimpleDateFormat(fmtSrc, Locale.US);
			synchronized (format) {
				// DateFormat.parse(String) does not have to consume the whole text, so a trailing
				// offset such as "+0900" is ignored rather than applied.
				Date dt = format.parse(rfc2822);
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				date = format2.format(dt);
			}
		} catch (ParseException e) {

		}

		return date;
	}

	/**
	 * Same UTC formatting as the two-argument version, after moving the time forward by exactly
	 * eight hours.
	 */
	public static String convertRfc2822toDateEveryTime(String inputFormat, String rfc2822) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			format.setTimeZone(new SimpleTimeZone(0, "UTC"));
			Calendar cal = DateUtil.toCalendar(rfc2822);
			cal.add(Calendar.HOUR, 8);
			date = format.format(cal.getTime());
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * Maps the type code string to a string resource id; an unknown code or null gives
	 * R.string.other. Codes 12 and 16 appear here but not among the getSelectionList entries.
	 */
	public static int getModeName(String nType) {
		int value = R.string.other;
		if ("0".equals(nType)) {
			value = R.string.normal;
		} else if ("1".equals(nType)) {
			value = R.string.devices;
		} else if ("2".equals(nType)) {
			value = R.string.tiles;
		} else if ("3".equals(nType)) {
			value = R.string.random;
		} else if ("4".equals(nType)) {
			value = R.string.rotation;
		} else if ("11".equals(nType)) {
			value = R.string.language;
		} else if ("12".equals(nType)) {
			value = R.string.custom;
		} else if ("13".equals(nType)) {
			value = R.string.time;
		} else if ("14".equals(nType)) {
			value = R.string.week;
		} else if ("16".equals(nType)) {
			value = R.string.owner;
		}

		return value;
	}

	/**
	 * Same codes as getModeName but returns a drawable id; both "0" and any unknown code give 0,
	 * so callers must treat 0 as no icon.
	 */
	public static int getModeIcon(String nType) {
		int value = 0;
		if ("0".equals(nType)) {
			value = 0;
		} else if ("1".equals(nType)) {
			value = R.drawable.ic_bm_switch;
		} else if ("2".equals(nType)) {
			value = R.drawable.ic_bm_tiles;
		} else if ("3".equals(nType)) {
			value = R.drawable.ic_bm_random;
		} else if ("4".equals(nType)) {
			value = R.drawable.ic_bm_rotation;
		} else if ("11".equals(nType)) {
			value = R.drawable.ic_bm_lang;
		} else if ("12".equals(nType)) {
			value = R.drawable.ic_bm_custom;
		} else if ("13".equals(nType)) {
			value = R.drawable.ic_bm_time;
		} else if ("14".equals(nType)) {
			value = R.drawable.ic_bm_week;
		} else if ("16".equals(nType)) {
			value = R.drawable.ic_bm_owner;
		}
		return value;
	}

	/**
	 * Expects an array indexed by the WeekDialog day constants, where 1 means the day is selected.
	 * Each selected day after Sunday is prefixed with ", ". Selecting only Monday and Wednesday
	 * gives "Mon, Wed" once the leading separator is cut, and an array with no 1s gives "".
	 */
	public static String getDaysText(Context context, int days[]) {
		String text = "";
		text = text + (days[WeekDialog.SUN] == 1 ? context.getString(R.string.sun) : "");
		text = text + (days[WeekDialog.MON] == 1 ? ", " + context.getString(R.string.mon) : "");
		text = text + (days[WeekDialog.TUE] == 1 ? ", " + context.getString(R.string.tue) : "");
		text = text + (days[WeekDialog.WED] == 1 ? ", " + context.getString(R.string.wed) : "");
		text = text + (days[WeekDialog.THU] == 1 ? ", " + context.getString(R.string.thu) : "");
		text = text + (days[WeekDialog.FRI] == 1 ? ", " + context.getString(R.string.fri) : "");
		text = text + (days[WeekDialog.SAT] == 1 ? ", " + context.getString(R.string.sat) : "");

		// Only Sunday is added without a separator, so the text starts with ", " whenever Sunday
		// is not selected; removing two characters fixes that case.
		if (text.startsWith(", ")) {
			text = text.substring(2);
		}

		return text;
	}

	/**
	 * Shows the image at url, trying in order: a bitmap saved locally by Localfiles, a load
	 * through the image loader, the default thumbnail URL, and finally the bundled no_image_3
	 * drawable. A successful network load is saved locally as JPEG under the same url, so the next
	 * call for that url skips the loader.
	 */
	public static void setImageView(final ImageLoader uil, final Context context, final ImageView ivImage, final String url) {

		// A local hit is set at once, so no listener callbacks run and the view's visibility is
		// left as it was.
		Bitmap bitmap = Localfiles.getLocalFile(context, url);
		if (bitmap != null) {
			ivImage.setImageBitmap(bitmap);
		} else {
			uil.displayImage(url, ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {


					// getPlateUriThumb("") is the configured default thumbnail, so this second
					// load is the same for every failing url.
					uil.displayImage(getPlateUriThumb(""), ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ImageView ivImage = (ImageView) view;
							ivImage.setImageResource(R.drawable.no_image_3);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							ImageView ivImage = (ImageView) view;

							ivImage.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							ImageView ivImage = (ImageView) view;
							ivImage.setImageResource(R.drawable.no_image_3);
						}
					});

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					ImageView ivImage = (ImageView) view;

					if (bitmap != null) {
						// Saved only when a bitmap is delivered; this is the file that
						// Localfiles.getLocalFile finds on later calls.
						Localfiles.saveLocalFile(context, Bitmap.CompressFormat.JPEG, url, bitmap);
					}

					ivImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ImageView ivImage = (ImageView) view;
				}
			});
		}
	}

	/**
	 * Unlike setImageView, this method has no local cache and no default-thumbnail step. A failed
	 * or cancelled load shows the tiles_ic1_browser drawable, and a successful one makes the view
	 * visible.
	 */
	public static void setTilesImageView(final ImageLoader uil, final Context context, final ImageView ivImage, final String url) {

		uil.displayImage(url, ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView ivImage = (ImageView) view;

				ivImage.setImageResource(R.drawable.tiles_ic1_browser);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				ImageView ivImage = (ImageView) view;

				ivImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView ivImage = (ImageView) view;

				ivImage.setImageResource(R.drawable.tiles_ic1_browser);
			}
		});
	}


	/**
	 * Returns the last '/'-separated segment, so "a/b/c.jpg" gives "c.jpg". Because split drops
	 * trailing empty strings, "a/b/" gives "b".
	 */
	public static String getPlateFileName(String value) {
		if (TextUtil.stringIsNullOrBlank(value)) {
			return "";
		}

		String arr[] = value.split("/");
		return arr[arr.length - 1];
	}

	/**
	 * Converts a timestamp of the form "YYYY-MM-DD hh:mm:ss.fraction", as produced by
	 * getTimeStamp, into the RFC pattern with a numeric zone. The dashes are removed, the fraction
	 * is dropped and the result is formatted in the device's zone. Input without exactly one dot,
	 * or text that cannot be parsed, is returned unchanged. A null src throws, because only
	 * ParseException is caught.
	 */
	public static String checkedFormat(String src) {
		final String fmtSrc = "EEE, dd MMM yyyy HH:mm:ss Z";
		SimpleDateFormat format = new SimpleDateFormat(fmtSrc, Locale.US);

		try {
			String arr[] = src.split("\\.");
			if (arr.length == 2) {
				String s = arr[0].replace("-", "");

				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				src = format.format(df.parse(s));
			}
		} catch (ParseException e) {

		}

		return src;
	}

	/**
	 * Scales the bitmap so its width equals the screen width while keeping its aspect ratio. A 540
	 * by 300 bitmap on a 1080-pixel-wide screen gets scale 2.0 and becomes 1080 by 600. A null
	 * bitmap gives null.
	 */
	public static Bitmap setResize(Bitmap btm, Context context) {
		if (btm == null) {
			return null;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		float scale = (float) size.x / (float) btm.getWidth();

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false);

	}

	/**
	 * A square bitmap is scaled so its height equals size: a 200 by 200 bitmap with size 100 gets
	 * scale 0.5 and becomes 100 by 100. Any other bitmap is scaled to the screen width, as in
	 * setResize.
	 */
	public static Bitmap setResizeCustom1(Bitmap btm, int size, Context context) {
		if (btm == null) {
			return null;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point sz = new Point();
		display.getSize(sz);
		int rWidth = sz.x;
		if (btm.getWidth() == btm.getHeight()) {
			float scale = (float) size / (float) btm.getHeight();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			return Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false);
		} else {
			float scale = (float) rWidth / (float) btm.getWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			return Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, false);
		}

	}


	/**
	 * Same UTC formatting as the two-argument version, after adding plusCent minutes and then
	 * plusSec seconds; either value may be negative.
	 */
	public static String convertRfc2822toDate(String inputFormat, String rfc2822, int plusCent, int plusSec) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			format.setTimeZone(new SimpleTimeZone(0, "UTC"));
			Calendar cal = DateUtil.toCalendar(rfc2822);
			cal.add(Calendar.MINUTE, plusCent);
			cal.add(Calendar.SECOND, plusSec);
			date = format.format(cal.getTime());
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * Covers only codes "0" to "4"; any other code, including ones getModeName knows such as "11",
	 * gives R.string.type_unknown.
	 */
	public static int getTypeTitle(String type) {

		int str = R.string.type_unknown;
		if ("0".equals(type)) {
			str = R.string.type_normal;
		} else if ("1".equals(type)) {
			str = R.string.type_switch;
		} else if ("2".equals(type)) {
			str = R.string.type_tiles;
		} else if ("3".equals(type)) {
			str = R.string.type_random;
		} else if ("4".equals(type)) {
			str = R.string.type_rotation;
		}

		return str;
	}

	/**
	 * Looks up the subtype title for a type and subtype pair. Type "0", an unknown type, or a
	 * subtype not listed for its type gives 0, which callers must treat as no title.
	 */
	public static int getSubTypeTitle(String type, String subType) {

		int str = 0;
		if ("0".equals(type)) {
		} else if ("1".equals(type)) {
			if ("1".equals(subType)) {
				str = R.string.sub_type_switch_android;
			} else if ("2".equals(subType)) {
				str = R.string.sub_type_switch_ios;
			} else if ("9".equals(subType)) {
				str = R.string.sub_type_switch_other;
			}
		} else if ("2".equals(type)) {
			if ("1".equals(subType)) {
				str = R.string.sub_type_tiles_1;
			} else if ("2".equals(subType)) {
				str = R.string.sub_type_tiles_2;
			} else if ("3".equals(subType)) {
				str = R.string.sub_type_tiles_3;
			} else if ("4".equals(subType)) {
				str = R.string.sub_type_tiles_4;
			} else if ("5".equals(subType)) {
				str = R.string.sub_type_tiles_5;
			} else if ("6".equals(subType)) {
				str = R.string.sub_type_tiles_6;
			} else if ("7".equals(subType)) {
				str = R.string.sub_type_tiles_7;
			} else if ("8".equals(subType)) {
				str = R.string.sub_type_tiles_8;
			}
		} else if ("3".equals(type)) {
			if ("1".equals(subType)) {
				str = R.string.sub_type_random_1;
			} else if ("2".equals(subType)) {
				str = R.string.sub_type_random_2;
			} else if ("3".equals(subType)) {
				str = R.string.sub_type_random_3;
			} else if ("4".equals(subType)) {
				str = R.string.sub_type_random_4;
			} else if ("5".equals(subType)) {
				str = R.string.sub_type_random_5;
			} else if ("6".equals(subType)) {
				str = R.string.sub_type_random_6;
			} else if ("7".equals(subType)) {
				str = R.string.sub_type_random_7;
			} else if ("8".equals(subType)) {
				str = R.string.sub_type_random_8;
			}
		} else if ("4".equals(type)) {
			if ("1".equals(subType)) {
				str = R.string.sub_type_rotation_1;
			} else if ("2".equals(subType)) {
				str = R.string.sub_type_rotation_2;
			} else if ("3".equals(subType)) {
				str = R.string.sub_type_rotation_3;
			} else if ("4".equals(subType)) {
				str = R.string.sub_type_rotation_4;
			} else if ("5".equals(subType)) {
				str = R.string.sub_type_rotation_5;
			} else if ("6".equals(subType)) {
				str = R.string.sub_type_rotation_6;
			} else if ("7".equals(subType)) {
				str = R.string.sub_type_rotation_7;
			} else if ("8".equals(subType)) {
				str = R.string.sub_type_rotation_8;
			}
		} else if ("16".equals(type)) {
			if ("1".equals(subType)) {
				str = R.string.owner_title;
			} else if ("2".equals(subType)) {
				str = R.string.color_default;
			}
		}

		return str;
	}

	/**
	 * Builds an account record of the form id-password-loginType-name-url. The name field has a
	 * "name:" prefix and the url field a "url:" prefix, and both are filled only for login types 1
	 * and 2, with type 1 storing only the name. The record goes to the front of the app account
	 * list, and an identical older record is removed, so the order runs from most recently used.
	 */
	public static void saveAccountListApp(String userId, String password) {

		try {

			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			String loginType = String.valueOf(CommonPrefs.getLoginType());
			String twitterName = "";
			String twitterIconUrl = "";
			if (CommonPrefs.getLoginType() == 1) {
				twitterName = "name:" + URLEncoder.encode(CommonPrefs.getSnsProfileName(), "UTF-8");
			} else if (CommonPrefs.getLoginType() == 2) {
				String name = CommonPrefs.getSnsProfileName();
				String imageUrl = CommonPrefs.getSnsProfileImageUrl();
				twitterName = "name:" + URLEncoder.encode(name, "UTF-8");
				twitterIconUrl = "url:" + URLEncoder.encode(imageUrl, "UTF-8");
			}

			// URLEncoder leaves '-' unescaped but encodes '!' as %21 and ',' as %2C. After this
			// swap the only raw '-' characters are the separators and no raw commas remain, and
			// readers can turn '!' back into '-' before decoding.
			userId2 = userId2.replace("-", "!");
			password2 = password2.replace("-", "!");
			twitterName = twitterName.replace("-", "!");
			twitterIconUrl = twitterIconUrl.replace("-", "!");

			String data = "";
			data += userId2;
			data += "-";
			data += password2;
			data += "-";
			data += loginType;
			data += "-";
			data += twitterName;
			data += "-";
			data += twitterIconUrl;

			String dataArr = CommonPrefs.getAccountAppData();

			String result = "";
			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				result = data;
				CommonPrefs.setAccountAppData(result);
			} else {
				// With an empty store, split yields one empty element, so the result briefly ends
				// with a trailing comma, as in "rec,". duplicationEdit then splits again, which
				// drops the trailing empty piece, and stores "rec".
				result = data;
				for (int v = 0; v < arr.length; v++) {
					if (data.equals(arr[v])) {
						continue;
					}
					result = result + "," + arr[v];
				}
				CommonPrefs.setAccountAppData(duplicationEdit(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the list written by saveAccountListPlus and returns entries tagged app "cf". The entry
	 * whose decoded id equals the current CommonPrefs user id is left out. Any exception ends the
	 * loop and returns the entries collected so far.
	 */
	public static List<SwitchAccountData> getAccountList() {

		List<SwitchAccountData> dataList = new ArrayList<SwitchAccountData>();

		try {

			String currentLoginId = CommonPrefs.getUserId();

			String dataArr = CommonPrefs.getAccountData();
			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return dataList;
			}

			for (int idx = 0; idx < arr.length; idx++) {
				SwitchAccountData data = new SwitchAccountData();
				String arr2[] = arr[idx].split("-");

				// Decoding reverses the writer's steps in opposite order: '!' back to '-', then
				// URL-decode.
				if (currentLoginId.equals(URLDecoder.decode(arr2[0].replace("!", "-"), "UTF-8"))) {
					continue;
				}

				data.app = "cf";
				data.userId = URLDecoder.decode(arr2[0].replace("!", "-"), "UTF-8");
				data.password = URLDecoder.decode(arr2[1].replace("!", "-"), "UTF-8");
				try {
					// The third field holds whatever saveAccountListPlus stored there, the encoded
					// urlPrefix. A record with only two fields leaves dispName unset instead of
					// failing the whole list.
					data.dispName = URLDecoder.decode(arr2[2].replace("!", "-"), "UTF-8");
				} catch (Exception e) {

				}
				dataList.add(data);

			}
		} catch (Exception e) {
		}
		return dataList;
	}

	/**
	 * Like saveAccountListApp, but it replaces every stored record for the same user id whatever
	 * its password or login type, so changing a password leaves one record for that id. The new
	 * record still goes first.
	 */
	public static void updateAccountListApp(String userId, String password) {

		try {

			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			String loginType = String.valueOf(CommonPrefs.getLoginType());
			String twitterName = "";
			String twitterIconUrl = "";
			if (CommonPrefs.getLoginType() == 1) {
				twitterName = "name:" + URLEncoder.encode(CommonPrefs.getSnsProfileName(), "UTF-8");
			} else if (CommonPrefs.getLoginType() == 2) {
				String name = CommonPrefs.getSnsProfileName();
				String imageUrl = CommonPrefs.getSnsProfileImageUrl();
				twitterName = "name:" + URLEncoder.encode(name, "UTF-8");
				twitterIconUrl = "url:" + URLEncoder.encode(imageUrl, "UTF-8");
			}

			String data = "";
			data += userId2.replace("-", "!");
			data += "-";
			data += password2.replace("-", "!");
			data += "-";
			data += loginType;
			data += "-";
			data += twitterName.replace("-", "!");
			data += "-";
			data += twitterIconUrl.replace("-", "!");

			String dataArr = CommonPrefs.getAccountAppData();

			String result = data;

			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				result = data;

				CommonPrefs.setAccountAppData(result);
			} else {
				for (int v = 0; v < arr.length; v++) {
					// userId2 is still the plain encoded id without the '!' swap, so the stored
					// first field is converted back to '-' before comparing.
					if (userId2.equals(arr[v].split("-")[0].replace("!", "-"))) {
						continue;
					}
					result = result + "," + arr[v];
				}

				CommonPrefs.setAccountAppData(duplicationEdit(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the app account list and returns entries tagged app "sp", leaving out the one matching
	 * the current CommonPrefs user name. Name and icon URL are decoded according to the stored
	 * login type. A record too short for its login type keeps only id, password and type; a record
	 * with fewer than three fields throws in the outer try and ends the list there.
	 */
	public static List<SwitchAccountData> getAppAccountList() {
		List<SwitchAccountData> dataList = new ArrayList<SwitchAccountData>();
		try {
			String currentLoginId = CommonPrefs.getUserName();
			String dataArr = CommonPrefs.getAccountAppData();
			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return dataList;
			}
			for (int idx = 0; idx < arr.length; idx++) {
				SwitchAccountData data = new SwitchAccountData();
				String arr2[] = arr[idx].split("-");
				if (currentLoginId.equals(URLDecoder.decode(arr2[0].replace("!", "-"), "UTF-8"))) {
					continue;
				}
				data.app = "sp";
				data.userId = URLDecoder.decode(arr2[0].replace("!", "-"), "UTF-8");
				data.password = URLDecoder.decode(arr2[1].replace("!", "-"), "UTF-8");
				data.loginType = arr2[2];
				try {
					// Login type 1 stores only a name field; type 2 also stores the icon URL in
					// the fifth field. The "name:" and "url:" prefixes are removed before
					// decoding.
					int loginType = Integer.parseInt(arr2[2]);
					if (1 == loginType) {
						data.dispName = URLDecoder.decode(arr2[3].replace("name:", ""), "UTF-8");
					} else if (2 == Integer.parseInt(arr2[2])) {
						String name = arr2[3].replace("name:", "");
						String iconUrl = arr2[4].replace("url:", "");
						data.dispName = URLDecoder.decode(name, "UTF-8");
						data.twitterIconUrl = URLDecoder.decode(iconUrl, "UTF-8");
					}
				} catch (Exception e) {

				}
				dataList.add(data);
			}
		} catch (Exception e) {
		}
		return dataList;
	}

	/**
	 * Returns true only when a stored record equals exactly the string id-password-loginType,
	 * built with the same encoding and '!' swap as the writers. Any exception prints its trace and
	 * gives false.
	 */
	public static boolean checkAccountApp(String userId, String password) {

		boolean res = false;

		try {

			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			userId2 = userId2.replace("-", "!");
			password2 = password2.replace("-", "!");
			String loginType = String.valueOf(CommonPrefs.getLoginType());
			String data = userId2 + "-" + password2 + "-" + loginType;

			String dataArr = CommonPrefs.getAccountAppData();

			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return res;
			} else {
				for (int v = 0; v < arr.length; v++) {
					if (data.equals(arr[v])) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns true only when a record in the CommonPrefs account data equals exactly the encoded,
	 * '!'-swapped id-password pair; any exception prints its trace and gives false.
	 */
	public static boolean checkAccount(String userId, String password) {

		boolean res = false;

		try {

			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			userId2 = userId2.replace("-", "!");
			password2 = password2.replace("-", "!");
			String data = userId2 + "-" + password2;

			String dataArr = CommonPrefs.getAccountData();

			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return res;
			} else {
				for (int v = 0; v < arr.length; v++) {
					if (data.equals(arr[v])) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Writes an id-password-urlPrefix record, each field encoded with '-' swapped for '!', at the
	 * front of the account data that getAccountList reads. Earlier records whose first two fields
	 * equal the encoded id and password are dropped, and duplicationEdit removes exact duplicates.
	 */
	public static void saveAccountListPlus(String userId, String password, String urlPrefix) {

		try {

			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			String urlPrefix2 = URLEncoder.encode(urlPrefix, "UTF-8");
			String data = userId2.replace("-", "!") + "-" + password2.replace("-", "!") + "-" + urlPrefix2.replace("-", "!");

			String dataArr = CommonPrefs.getAccountData();

			String result = "";
			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				result = data;
				CommonPrefs.setAccountData(result);
			} else {
				result = data;
				for (int v = 0; v < arr.length; v++) {
					String arr2[] = arr[v].split("-");
					if (userId2.equals(arr2[0]) && password2.equals(arr2[1])) {
						continue;
					}
					result = result + "," + arr[v];
				}
				CommonPrefs.setAccountData(duplicationEdit(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes repeated entries from a comma-separated string while keeping each one's first
	 * position, because LinkedHashMap keeps insertion order and ignores repeated keys: "a,b,a,c"
	 * becomes "a,b,c". Split also drops trailing empty pieces, so "rec," becomes "rec".
	 */
	private static String duplicationEdit(String strContents) {
		try {
			String strCont[] = strContents.split(",");
			Map<String, String> oMap = new LinkedHashMap<String, String>();
			for (int i = 0; i < strCont.length; i++) {
				oMap.put(strCont[i], "dummy");
			}

			Iterator<Map.Entry<String, String>> iteCont = oMap.entrySet().iterator();
			strContents = "";
			while (iteCont.hasNext()) {
				Map.Entry<String, String> entCont = iteCont.next();
				if (!TextUtil.stringIsNullOrBlank(strContents)) {
					strContents += ",";
				}
				strContents += entCont.getKey();
				iteCont.remove();
			}
			return strContents;
		} catch (Exception e) {
		}

		return strContents;
	}

	/**
	 * Records that the current user accepted the given versions. In app mode the key is the
	 * CommonPrefs user name, otherwise the user id. Type 0 records both documents, 1 only the
	 * agreement and 2 only the privacy policy. Only an identical user-version record is removed
	 * before prepending, so older versions for the same user stay in the list; setAg and setPp
	 * instead remove every record for the user.
	 */
	public static void saveUserAgreementPolicy(String agreementVersion, String privacyVersion, int type) {

		try {

			String userId;
			if (isAppMode()) {
				userId = URLEncoder.encode(CommonPrefs.getUserName(), "UTF-8");
			} else {
				userId = URLEncoder.encode(CommonPrefs.getUserId(), "UTF-8");
			}
			userId = userId.replace("-", "!");

			String agreement = userId + "-" + agreementVersion;
			String privacy = userId + "-" + privacyVersion;

			String dataArrAgreement = CommonPrefs.getAgreementAgreedUser();
			String dataArrPrivacy = CommonPrefs.getPrivacyPolicyCheckedUser();

			String arrAgreement[] = dataArrAgreement.split(",");
			String arrPrivacy[] = dataArrPrivacy.split(",");

			if (type == 0 || type == 1) {
				if (arrAgreement == null || arrAgreement.length == 0) {
					CommonPrefs.setAgreementAgreedUser(agreement);
				} else {
					String result = agreement;
					for (int v = 0; v < arrAgreement.length; v++) {
						if (agreement.equals(arrAgreement[v])) {
							continue;
						}
						result = result + "," + arrAgreement[v];
					}
					CommonPrefs.setAgreementAgreedUser(result);
				}
			}

			if (type == 0 || type == 2) {
				if (arrPrivacy == null || arrPrivacy.length == 0) {
					CommonPrefs.setPrivacyPolicyCheckedUser(privacy);
				} else {
					String result = privacy;
					for (int v = 0; v < arrPrivacy.length; v++) {
						if (privacy.equals(arrPrivacy[v])) {
							continue;
						}
						result = result + "," + arrPrivacy[v];
					}
					CommonPrefs.setPrivacyPolicyCheckedUser(result);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same user key as saveUserAgreementPolicy, so a save followed by a check with the
	 * same versions and type returns true. Type 0 requires both records, 1 only the agreement, 2
	 * only the privacy policy, and any other type or exception gives false.
	 */
	public static boolean checkUserAgreementPolicy(String agreementVersion, String privacyVersion, int type) {

		try {

			String userId;
			if (isAppMode()) {
				userId = URLEncoder.encode(CommonPrefs.getUserName(), "UTF-8");
			} else {
				userId = URLEncoder.encode(CommonPrefs.getUserId(), "UTF-8");
			}

			userId = userId.replace("-", "!");

			if (0 == type) {
				return checkAg(userId, agreementVersion) && checkPp(userId, privacyVersion);
			} else if (1 == type) {
				return checkAg(userId, agreementVersion);
			} else if (2 == type) {
				return checkPp(userId, privacyVersion);
			} else {
				return false;
			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * userId must already be encoded with '-' swapped for '!', as checkUserAgreementPolicy
	 * prepares it. Otherwise the record string will not match what was stored.
	 */
	public static boolean checkAg(String userId, String agreementVersion) {

		String agreement = userId + "-" + agreementVersion;
		String dataArr = CommonPrefs.getAgreementAgreedUser();
		String arr[] = dataArr.split(",");
		if (arr == null || arr.length == 0) {
			return false;
		} else {
			for (int v = 0; v < arr.length; v++) {
				if (agreement.equals(arr[v])) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Replaces all of this user's agreement records with one for the given version. The user is
	 * recognised by the text before the first '-', which only works because ids have '-' swapped
	 * for '!' and so contain no raw '-'.
	 */
	public static void setAg(String userId, String agreementVersion) {

		String agreement = userId + "-" + agreementVersion;
		String dataArr = CommonPrefs.getAgreementAgreedUser();

		String arr[] = dataArr.split(",");
		if (arr == null || arr.length == 0) {
			CommonPrefs.setAgreementAgreedUser(agreement);
		} else {
			String result = agreement;
			for (int v = 0; v < arr.length; v++) {
				if (userId.equals(arr[v].split("-")[0])) {
					continue;
				}
				result = result + "," + arr[v];
			}
			CommonPrefs.setAgreementAgreedUser(result);
		}

	}

	/**
	 * Privacy-policy counterpart of checkAg, with the same rule that userId arrives encoded and
	 * '!'-swapped.
	 */
	public static boolean checkPp(String userId, String privacyVersion) {

		String privacy = userId + "-" + privacyVersion;
		String dataArr = CommonPrefs.getPrivacyPolicyCheckedUser();

		String arr[] = dataArr.split(",");
		if (arr == null || arr.length == 0) {
			return false;
		} else {
			for (int v = 0; v < arr.length; v++) {
				if (privacy.equals(arr[v])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Privacy-policy counterpart of setAg: every record whose first field is this user is removed,
	 * and the new one goes first.
	 */
	public static void setPp(String userId, String privacyVersion) {

		String privacy = userId + "-" + privacyVersion;
		String dataArr = CommonPrefs.getPrivacyPolicyCheckedUser();

		String arr[] = dataArr.split(",");
		if (arr == null || arr.length == 0) {
			CommonPrefs.setPrivacyPolicyCheckedUser(privacy);
		} else {
			String result = privacy;
			for (int v = 0; v < arr.length; v++) {
				if (userId.equals(arr[v].split("-")[0])) {
					continue;
				}
				result = result + "," + arr[v];
			}
			CommonPrefs.setPrivacyPolicyCheckedUser(result);
		}

	}

	/**
	 * Removes records from the account data that saveAccountListPlus writes. It returns how many
	 * records were kept, counted before duplicationEdit runs, and returns 0 on a null store or any
	 * exception.
	 */
	public static int deleteAccount(String userId, String password) {

		try {
			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			userId2 = userId2.replace("-", "!");
			password2 = password2.replace("-", "!");
			String data = userId2 + "-" + password2;

			String dataArr = CommonPrefs.getAccountData();
			if (dataArr == null) {
				return 0;
			}

			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return 0;
			}

			int countSave = 0;
			String dataList = "";
			for (int i = 0; i < arr.length; i++) {
				// This is a prefix test, so the urlPrefix field is ignored and every record for
				// this id and password is removed, whatever its third field.
				if (arr[i].startsWith(data)) {
					continue;
				}

				countSave++;

				if ("".equals(dataList)) {
					dataList = arr[i];
				} else {
					dataList = dataList + "," + arr[i];
				}
			}
			CommonPrefs.setAccountData(duplicationEdit(dataList));
			return countSave;
		} catch (Exception e) {

		}

		return 0;
	}

	/**
	 * Same prefix-based removal as deleteAccount, applied to the app account list. The prefix
	 * includes loginType, so records with another login type are kept.
	 */
	public static int deleteAppAccount(String userId, String password, String loginType) {

		try {
			String userId2 = URLEncoder.encode(userId, "UTF-8");
			String password2 = URLEncoder.encode(password, "UTF-8");
			userId2 = userId2.replace("-", "!");
			password2 = password2.replace("-", "!");
			String data = userId2 + "-" + password2 + "-" + loginType;

			String dataArr = CommonPrefs.getAccountAppData();
			if (dataArr == null) {
				return 0;
			}

			String arr[] = dataArr.split(",");
			if (arr == null || arr.length == 0) {
				return 0;
			}

			int countSave = 0;
			String dataList = "";
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].startsWith(data)) {
					continue;
				}

				countSave++;

				if ("".equals(dataList)) {
					dataList = arr[i];
				} else {
					dataList = dataList + "," + arr[i];
				}
			}
			CommonPrefs.setAccountAppData(duplicationEdit(dataList));
			return countSave;
		} catch (Exception e) {

		}

		return 0;
	}

	/**
	 * A value that is already an integer is returned as is. Otherwise the file name at the end of
	 * the path is cut at its first dot and parsed, so a path ending in "12.png" gives 12. A blank
	 * value or any parse failure gives 0.
	 */
	public static int tilesIconUrlToId(String iconUrl) {
		if (TextUtil.stringIsNullOrBlank(iconUrl)) {
			return 0;
		}

		try {
			return Integer.parseInt(iconUrl);
		} catch (Exception e) {

		}

		try {
			String[] arr = iconUrl.split("/");
			if (arr.length > 0) {
				String icon = arr[arr.length - 1];
				String[] arr2 = icon.split("\\.");
				int iconId = Integer.parseInt(arr2[0]);
				return iconId;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Masks a value by showing only its last six characters after five asterisks: "abcdefgh" gives
	 * "*****cdefgh". A value shorter than six characters becomes just "*****", and null or blank
	 * gives "".
	 */
	public static String strAsterisk(String str) {

		try {
			if (!TextUtil.stringIsNullOrBlank(str)) {
				int lengS = 6;
				str = str.length() < lengS ? "*****" : "*****" + str.substring(str.length() - lengS);
			} else {
				str = "";
			}
		} catch (Exception e) {

		}
		return str;

	}

	/**
	 * True only when the stored app code is "sp", the same code getAppAccountList puts on its
	 * entries; it also decides whether agreement records use the user name.
	 */
	public static boolean isAppMode() {
		if ("sp".equals(CommonPrefs.getApp())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for code "cf", the code getAccountList puts on its entries. When clearPref has
	 * reset the code to "", both this and isAppMode are false.
	 */
	public static boolean isCloudMode() {
		if ("cf".equals(CommonPrefs.getApp())) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Classifies a zoneless RFC-style date against now: 2 once it has passed, 1 if it is less than
	 * a day away, and 0 if it is further off. Blank or unparseable input also gives 0. If the date
	 * is three hours ahead, sub is 10,800,000 ms, below 86,400,000, so the status is 1.
	 */
	public static int checkPlateEnableDate(String plateEnableDate) {
		int status = 0;

		if (TextUtil.stringIsNullOrBlank(plateEnableDate)) {
			return 0;
		}

		final String fmtSrc = "EEE, dd MMM yyyy HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(fmtSrc, Locale.US);

		try {
			synchronized (format) {
				Date date = format.parse(plateEnableDate);

				long tagEnableDate1 = date.getTime();
				// The text is parsed in the default zone and then shifted forward by the zone's
				// raw offset, which leaves out daylight saving. On a UTC+9 device the compared
				// instant is nine hours later than the parsed one.
				long tagEnableDate2 = tagEnableDate1 + TimeZone.getDefault().getRawOffset();

				final long NOW_DATETIME = System.currentTimeMillis();
				if (NOW_DATETIME > tagEnableDate2) {
					status = 2;
				} else {
					long sub = tagEnableDate2 - NOW_DATETIME;
					// 86400 seconds times 1000 is one day in milliseconds.
					final long NOW_NEW_TIME = 86400 * 1000;
					if (sub < NOW_NEW_TIME) {
						status = 1;
					} else {
						status = 0;
					}
				}
			}
		} catch (ParseException e) {

		}

		return status;
	}

	/**
	 * Prepends the id to the comma-separated list of plates being edited and drops an older copy
	 * of it. The check comes before the increment, so up to ten stored entries are examined and
	 * the list can hold eleven ids. An existing copy of plId among those ten uses up one of the
	 * slots.
	 */
	public static void addCurrentEditPlates(String plId) {
		final String PARAM_SEP = ",";
		String currentEditPlates = CommonPrefs.getCurrentEditPlates();
		if (TextUtil.stringIsNullOrBlank(currentEditPlates)) {
			currentEditPlates = plId;
			CommonPrefs.setCurrentEditPlates(currentEditPlates);
		} else {
			String arr[] = currentEditPlates.split(PARAM_SEP);
			currentEditPlates = plId;
			int count = 0;
			for (String s : arr) {
				if (count == 10) {
					break;
				}
				count++;
				if (plId.equals(s)) {
				} else {
					currentEditPlates = currentEditPlates + PARAM_SEP + s;
				}
			}
			CommonPrefs.setCurrentEditPlates(currentEditPlates);
		}
	}

	/**
	 * Removes every copy of the id and rebuilds the list without leading commas; removing the last
	 * id stores "".
	 */
	public static void deleteCurrentEditPlates(String plId) {
		final String PARAM_SEP = ",";
		String currentEditPlates = CommonPrefs.getCurrentEditPlates();
		if (TextUtil.stringIsNullOrBlank(currentEditPlates)) {
			return;
		} else {
			String arr[] = currentEditPlates.split(PARAM_SEP);
			currentEditPlates = "";
			for (String s : arr) {
				if (plId.equals(s)) {
				} else {
					currentEditPlates = "".equals(currentEditPlates) ? s : currentEditPlates + PARAM_SEP + s;
				}
			}
			CommonPrefs.setCurrentEditPlates(currentEditPlates);
		}
	}

	/**
	 * Same newest-first, up-to-eleven-entry rule as addCurrentEditPlates, applied to the list of
	 * contents being edited.
	 */
	public static void addCurrentEditContents(String plId) {
		final String PARAM_SEP = ",";
		String currentEditContents = CommonPrefs.getCurrentEditContents();
		if (TextUtil.stringIsNullOrBlank(currentEditContents)) {
			currentEditContents = plId;
			CommonPrefs.setCurrentEditContents(currentEditContents);
		} else {
			String arr[] = currentEditContents.split(PARAM_SEP);
			currentEditContents = plId;
			int count = 0;
			for (String s : arr) {
				if (count == 10) {
					break;
				}
				count++;
				if (plId.equals(s)) {
				} else {
					currentEditContents = currentEditContents + PARAM_SEP + s;
				}
			}
			CommonPrefs.setCurrentEditContents(currentEditContents);
		}
	}

	/**
	 * Removes every copy of the id from the contents-being-edited list, storing "" when none
	 * remain.
	 */
	public static void deleteCurrentEditContents(String plId) {
		final String PARAM_SEP = ",";
		String currentEditPlates = CommonPrefs.getCurrentEditContents();
		if (TextUtil.stringIsNullOrBlank(currentEditPlates)) {
			return;
		} else {
			String arr[] = currentEditPlates.split(PARAM_SEP);
			currentEditPlates = "";
			for (String s : arr) {
				if (plId.equals(s)) {
				} else {
					currentEditPlates = "".equals(currentEditPlates) ? s : currentEditPlates + PARAM_SEP + s;
				}
			}
			CommonPrefs.setCurrentEditContents(currentEditPlates);
		}
	}

	/**
	 * Stores "user:uuid" for the current user in the content list when type is "1" and in the
	 * plate list otherwise. Any earlier entry for the same user is removed, so each user has at
	 * most one entry, at the front. A blank uuid changes nothing.
	 */
	public static void saveProjectFirstAccess(String type, String uuid) {

		if (TextUtil.stringIsNullOrBlank(uuid)) {

		} else {
			String dataKey = CommonPrefs.getContentFirstAccess();
			if ("1".equals(type)) {

			} else {
				dataKey = CommonPrefs.getPlateFirstAccess();
			}
			String user = CommonPrefs.getUser();
			String newDataValue = user + ":" + uuid;
			if (!TextUtil.stringIsNullOrBlank(dataKey)) {
				String arr[] = dataKey.split(",");
				newDataValue = user + ":" + uuid;
				for (String str : arr) {
					if (str.startsWith(user + ":")) {
						continue;
					}
					newDataValue = newDataValue + "," + str;
				}

			}
			if ("1".equals(type)) {
				CommonPrefs.setContentFirstAccess(newDataValue);
			} else {
				CommonPrefs.setPlateFirstAccess(newDataValue);
			}

		}
	}

	/**
	 * Reads the list chosen the same way as saveProjectFirstAccess and returns the uuid from the
	 * first entry that starts with "user:"; it returns "" when there is no list or no entry for
	 * the user.
	 */
	public static String getProjectFirstAccess(String type) {
		String uuid = "";
		String dataKey = CommonPrefs.getContentFirstAccess();
		if ("1".equals(type)) {

		} else {
			dataKey = CommonPrefs.getPlateFirstAccess();
		}
		if (TextUtil.stringIsNullOrBlank(dataKey)) {

		} else {
			String user = CommonPrefs.getUser();
			String arr[] = dataKey.split(",");
			for (String str : arr) {
				if (str.startsWith(user + ":")) {
					uuid = str.replace(user + ":", "");
					break;
				}
			}
		}
		return uuid;
	}

	/**
	 * Returns four entries, NFC, QR code, Link and Beacon, in that order, each with a URL from the
	 * four-argument getTagUrl using the type letter N, Q, L or B. N is also the letter that the
	 * one-argument getTagUrl always inserts.
	 */
	public static List<TypeData.Type> getTypesList(String tagIds, String subType, boolean type) {
		List<TypeData.Type> list = new ArrayList<TypeData.Type>();

		TypeData td1 = new TypeData();
		TypeData.Type t1 = td1.new Type();
		t1.name = "NFC";
		t1.url = Util.getTagUrl(tagIds, "N", subType, type);
		list.add(t1);

		TypeData td2 = new TypeData();
		TypeData.Type t2 = td2.new Type();
		t2.name = "QR code";
		t2.url = Util.getTagUrl(tagIds, "Q", subType, type);
		list.add(t2);

		TypeData td3 = new TypeData();
		TypeData.Type t3 = td3.new Type();
		t3.name = "Link";
		t3.url = Util.getTagUrl(tagIds, "L", subType, type);
		list.add(t3);

		TypeData td4 = new TypeData();
		TypeData.Type t4 = td4.new Type();
		t4.name = "Beacon";
		t4.url = Util.getTagUrl(tagIds, "B", subType, type);
		list.add(t4);

		return list;
	}


	/**
	 * Adds a category id and name to the current user's search history. Type "1" uses the content
	 * history JSON, any other type the tag history. The stored JSON is a map from user id to that
	 * user's history, so other users' entries survive the rewrite. Empty JSON, JSON that parses to
	 * null, or a missing map or user entry each start from a fresh history object.
	 */
	public static void saveHistoryLabel(String type, int cateId, String cateName) {

		Gson gson = new Gson();
		final String userId = CommonPrefs.getUserId();

		if ("1".equals(type)) {
			HistoryContentData rtn = null;

			HistoryContentData.Hist data1 = null;
			String dataJson1 = CommonPrefs.getContentSearchHistoryAll();

			if ("".equals(dataJson1)) {
				rtn = new HistoryContentData();
				data1 = rtn.new Hist();
			} else {
				rtn = gson.fromJson(dataJson1, HistoryContentData.class);

				if (rtn == null) {
					rtn = new HistoryContentData();
					data1 = rtn.new Hist();
				} else {
					if (rtn.histDataHm == null) {
						rtn.histDataHm = new HashMap<String, HistoryContentData.Hist>();
						data1 = rtn.new Hist();
					} else {
						data1 = rtn.histDataHm.get(userId);
						if (data1 == null) {
							data1 = rtn.new Hist();
						}
					}
				}
			}

			// The new entry is inserted first into a fresh LinkedHashMap, followed by at most
			// maxSaveHistoryCount older entries in their stored order. Re-putting a key keeps its
			// first position, so an existing copy of cateId stays at the front.
			LinkedHashMap<Integer, String> historyMap = new LinkedHashMap<Integer, String>();
			historyMap.put(cateId, cateName);
			int count = 0;
			if (data1.categoryHm.size() > 0) {
				for (int cateIdKeyCheck : data1.categoryHm.keySet()) {
					if (count >= maxSaveHistoryCount) {
						break;
					}
					historyMap.put(cateIdKeyCheck, data1.categoryHm.get(cateIdKeyCheck));
					count++;
				}
			}
			data1.categoryHm = historyMap;

			rtn.histDataHm.put(userId, data1);

			final String dataJson = gson.toJson(rtn);

			CommonPrefs.setContentSearchHistoryAll(dataJson);

		} else {
			HistoryTagData rtn = null;

			HistoryTagData.Hist data1 = null;
			String dataJson1 = CommonPrefs.getTagSearchHistoryAll();

			if ("".equals(dataJson1)) {
				rtn = new HistoryTagData();
				data1 = rtn.new Hist();
			} else {
				rtn = gson.fromJson(dataJson1, HistoryTagData.class);

				if (rtn == null) {
					rtn = new HistoryTagData();
					data1 = rtn.new Hist();
				} else {
					if (rtn.histDataHm == null) {
						rtn.histDataHm = new HashMap<String, HistoryTagData.Hist>();
						data1 = rtn.new Hist();
					} else {
						data1 = rtn.histDataHm.get(userId);
						if (data1 == null) {
							data1 = rtn.new Hist();
						}
					}
				}
			}

			LinkedHashMap<Integer, String> historyMap = new LinkedHashMap<Integer, String>();
			historyMap.put(cateId, cateName);
			int count = 0;
			if (data1.categoryHm.size() > 0) {
				for (int cateIdKeyCheck : data1.categoryHm.keySet()) {
					if (count >= maxSaveHistoryCount) {
						break;
					}
					historyMap.put(cateIdKeyCheck, data1.categoryHm.get(cateIdKeyCheck));
					count++;
				}
			}
			data1.categoryHm = historyMap;
			rtn.histDataHm.put(userId, data1);

			final String dataJson = gson.toJson(rtn);

			CommonPrefs.setTagSearchHistoryAll(dataJson);
		}

	}

	/**
	 * Same load-merge-save flow as saveHistoryLabel, but it records a content id in contentHm for
	 * type "1" and a plate id in tagHm otherwise, each with its title, again newest first within
	 * the same cap.
	 */
	public static void saveHistoryContentOrPlate(String type, int contentId, String plateId, String title) {

		Gson gson = new Gson();
		final String userId = CommonPrefs.getUserId();

		if ("1".equals(type)) {
			HistoryContentData rtn = null;

			HistoryContentData.Hist data1 = null;
			String dataJson1 = CommonPrefs.getContentSearchHistoryAll();

			if ("".equals(dataJson1)) {
				rtn = new HistoryContentData();
				data1 = rtn.new Hist();
			} else {
				rtn = gson.fromJson(dataJson1, HistoryContentData.class);

				if (rtn == null) {
					rtn = new HistoryContentData();
					data1 = rtn.new Hist();
				} else {
					if (rtn.histDataHm == null) {
						rtn.histDataHm = new HashMap<String, HistoryContentData.Hist>();
						data1 = rtn.new Hist();
					} else {
						data1 = rtn.histDataHm.get(userId);
						if (data1 == null) {
							data1 = rtn.new Hist();
						}
					}
				}
			}

			LinkedHashMap<Integer, String> historyMap = new LinkedHashMap<Integer, String>();
			historyMap.put(contentId, title);
			int count = 0;
			if (data1.contentHm.size() > 0) {
				for (int IdKeyCheck : data1.contentHm.keySet()) {
					if (count >= maxSaveHistoryCount) {
						break;
					}
					historyMap.put(IdKeyCheck, data1.contentHm.get(IdKeyCheck));
					count++;
				}
			}
			data1.contentHm = historyMap;

			rtn.histDataHm.put(userId, data1);

			final String dataJson = gson.toJson(rtn);

			CommonPrefs.setContentSearchHistoryAll(dataJson);

		} else {
			HistoryTagData rtn = null;

			HistoryTagData.Hist data1 = null;
			String dataJson1 = CommonPrefs.getTagSearchHistoryAll();

			if ("".equals(dataJson1)) {
				rtn = new HistoryTagData();
				data1 = rtn.new Hist();
			} else {
				rtn = gson.fromJson(dataJson1, HistoryTagData.class);

				if (rtn == null) {
					rtn = new HistoryTagData();
					data1 = rtn.new Hist();
				} else {
					if (rtn.histDataHm == null) {
						rtn.histDataHm = new HashMap<String, HistoryTagData.Hist>();
						data1 = rtn.new Hist();
					} else {
						data1 = rtn.histDataHm.get(userId);
						if (data1 == null) {
							data1 = rtn.new Hist();
						}
					}
				}
			}

			// Plate ids are strings, so this history uses a String-keyed map, while the content
			// and category histories are keyed by int.
			LinkedHashMap<String, String> historyMap = new LinkedHashMap<String, String>();
			historyMap.put(plateId, title);
			int count = 0;
			if (data1.tagHm.size() > 0) {
				for (String plateIdKeyCheck : data1.tagHm.keySet()) {
					if (count >= maxSaveHistoryCount) {
						break;
					}
					historyMap.put(plateIdKeyCheck, data1.tagHm.get(plateIdKeyCheck));
					count++;
				}
			}
			data1.tagHm = historyMap;

			rtn.histDataHm.put(userId, data1);

			final String dataJson = gson.toJson(rtn);

			CommonPrefs.setTagSearchHistoryAll(dataJson);
		}
	}

	/**
	 * Caps how many older entries the two search-history savers copy forward behind each new one.
	 */
	private static int maxSaveHistoryCount = MAX_HISTORY_COUNT;

	/**
	 * tagId must be non-null. When type is false it must have at least three dot-separated parts,
	 * because arr[2] is read. With type true only the host choice uses the id, and the URL is host
	 * + urlType + subType. With type false, "AB.12345.1234567" and "Q" give the https plate host +
	 * "AB12345Q1234567". The "AZ"/"10000" pair selects the other host, as in the one-argument
	 * version.
	 */
	public static String getTagUrl(String tagId, String urlType, String subType, boolean type) {

		String arr[] = tagId.trim().split("\\.");
		if (type) {
			if ("AZ".equals(arr[0]) && "10000".equals(arr[1])) {
				String url = "http://tap.cm/";
				url = url + urlType;
				url = url + subType;
				return url;
			} else {
				String url = "https://plate.id/";
				url = url + urlType;
				url = url + subType;
				return url;
			}
		} else {
			if ("AZ".equals(arr[0]) && "10000".equals(arr[1])) {
				String url = "http://tap.cm/";
				url = url + arr[0];
				url = url + arr[1];
				url = url + urlType;
				url = url + arr[2];
				return url;
			} else {
				String url = "https://plate.id/";
				url = url + arr[0];
				url = url + arr[1];
				url = url + urlType;
				url = url + arr[2];
				return url;
			}
		}
	}

	/**
	 * Copies analytics totals into TempData.lastCountsHm under keys of the form
	 * last_count_{c|p}_{all|30|7|1}_{kind}. Type "1" writes the "c" keys and "0" the "p" keys; any
	 * other type writes nothing. Each detail list must have at least three entries, read by
	 * position as android, ios and other; shorter lists leave the old values in place.
	 */
	public static void setLastCounts(AnalyticsTopData.AnalyticsTop json, String type) {
		if ("1".equals(type)) {
			TempData.lastCountsHm.put("last_count_c_all_total", json.total);
			TempData.lastCountsHm.put("last_count_c_30_total", json.monthly);
			TempData.lastCountsHm.put("last_count_c_7_total", json.weekly);
			TempData.lastCountsHm.put("last_count_c_1_total", json.daily);

			try {
				if (json.total_details != null && json.total_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_c_all_android", json.total_details.get(0).count);
					TempData.lastCountsHm.put("last_count_c_all_ios", json.total_details.get(1).count);
					TempData.lastCountsHm.put("last_count_c_all_other", json.total_details.get(2).count);
				}
				if (json.monthly_details != null && json.monthly_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_c_30_android", json.monthly_details.get(0).count);
					TempData.lastCountsHm.put("last_count_c_30_ios", json.monthly_details.get(1).count);
					TempData.lastCountsHm.put("last_count_c_30_other", json.monthly_details.get(2).count);
				}
				if (json.weekly_details != null && json.weekly_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_c_7_android", json.weekly_details.get(0).count);
					TempData.lastCountsHm.put("last_count_c_7_ios", json.weekly_details.get(1).count);
					TempData.lastCountsHm.put("last_count_c_7_other", json.weekly_details.get(2).count);
				}
				if (json.daily_details != null && json.daily_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_c_1_android", json.daily_details.get(0).count);
					TempData.lastCountsHm.put("last_count_c_1_ios", json.daily_details.get(1).count);
					TempData.lastCountsHm.put("last_count_c_1_other", json.daily_details.get(2).count);
				}
			} catch (Exception e) {

			}
		} else if ("0".equals(type)) {
			TempData.lastCountsHm.put("last_count_p_all_total", json.total);
			TempData.lastCountsHm.put("last_count_p_30_total", json.monthly);
			TempData.lastCountsHm.put("last_count_p_7_total", json.weekly);
			TempData.lastCountsHm.put("last_count_p_1_total", json.daily);

			try {
				if (json.total_details != null && json.total_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_p_all_android", json.total_details.get(0).count);
					TempData.lastCountsHm.put("last_count_p_all_ios", json.total_details.get(1).count);
					TempData.lastCountsHm.put("last_count_p_all_other", json.total_details.get(2).count);
				}
				if (json.monthly_details != null && json.monthly_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_p_30_android", json.monthly_details.get(0).count);
					TempData.lastCountsHm.put("last_count_p_30_ios", json.monthly_details.get(1).count);
					TempData.lastCountsHm.put("last_count_p_30_other", json.monthly_details.get(2).count);
				}
				if (json.weekly_details != null && json.weekly_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_p_7_android", json.weekly_details.get(0).count);
					TempData.lastCountsHm.put("last_count_p_7_ios", json.weekly_details.get(1).count);
					TempData.lastCountsHm.put("last_count_p_7_other", json.weekly_details.get(2).count);
				}
				if (json.daily_details != null && json.daily_details.size() >= 3) {
					TempData.lastCountsHm.put("last_count_p_1_android", json.daily_details.get(0).count);
					TempData.lastCountsHm.put("last_count_p_1_ios", json.daily_details.get(1).count);
					TempData.lastCountsHm.put("last_count_p_1_other", json.daily_details.get(2).count);
				}
			} catch (Exception e) {

			}
		}
	}


	/**
	 * Lists the selectable locales: ja, en and ar first, then the rest in code order. Each code
	 * here is also matched in getLocaleResId to the same resource id shown in its entry, so a code
	 * saved from this list maps back to its label. The third argument is display text and is
	 * passed through unchanged.
	 */
	public static List<LocaleData> getLocaleData() {

		List<LocaleData> list = new ArrayList<LocaleData>();


		list.add(new LocaleData(R.string.lc_jap1, "ja", "日本語 にほんご Japanese"));
		list.add(new LocaleData(R.string.lc_eng1, "en", "英語 えいご English"));
		list.add(new LocaleData(R.string.lc_ara2, "ar", "アラビア語 あらびあご Arabic"));

		list.add(new LocaleData(R.string.lc_bel1, "be", "白ロシア語 しろろしあご belarusian"));
		list.add(new LocaleData(R.string.lc_bul1, "bg-BG", "ブルガリア語 ぶるがりあご bulgarian (bulgaria)"));
		list.add(new LocaleData(R.string.lc_cat1, "ca", "カタロニア語 からろにあご catalan"));
		list.add(new LocaleData(R.string.lc_cz1, "cs", "チェコ語 ちぇこご Czech"));
		list.add(new LocaleData(R.string.lc_dan1, "da", "デンマーク語 でんまーくご danish"));
		list.add(new LocaleData(R.string.lc_ger1, "de", "ドイツ語 どいつご german"));
		list.add(new LocaleData(R.string.lc_gre1, "el", "ギリシア語 ぎりしあご greek"));
		list.add(new LocaleData(R.string.lc_spa1, "es", "スペイン語 すぺいんご spanish"));
		list.add(new LocaleData(R.string.lc_est1, "et", "エストニア語 えすとにあご estonian"));
		list.add(new LocaleData(R.string.lc_fin1, "fi", "フィンランド語 ふぃんらんどご finnish"));
		list.add(new LocaleData(R.string.lc_fre1, "fr", "フランス語 ふらんすご french"));
		list.add(new LocaleData(R.string.lc_iri1, "ga", "アイルランド語 あいるらんどご irish"));
		list.add(new LocaleData(R.string.lc_cro1, "hr", "クロアチア語 くろあちあご croatian"));
		list.add(new LocaleData(R.string.lc_hun1, "hu", "ハンガリー語 はんがりーご hungarian"));
		list.add(new LocaleData(R.string.lc_ind1, "id", "インドネシア語 いんどねしあご indonesian"));
		list.add(new LocaleData(R.string.lc_ice1, "is", "アイスランド語 あいすらんどご icelandic"));
		list.add(new LocaleData(R.string.lc_ita1, "it", "イタリア語 いたりあご italian"));
		list.add(new LocaleData(R.string.lc_kor1, "ko", "韓国語 かんこくご korean"));
		list.add(new LocaleData(R.string.lc_lit1, "lt", "リトアニア語 りとあにあご lithuanian"));
		list.add(new LocaleData(R.string.lc_lat1, "lv", "ラトビア語 (レット語) らとびあご れっと latvian"));
		list.add(new LocaleData(R.string.lc_mac1, "mk", "マケドニア語 まけどにあご macedonian"));
		list.add(new LocaleData(R.string.lc_mala1, "ms", "マライ語 まらいご malay"));
		list.add(new LocaleData(R.string.lc_malt1, "mt", "マルタ語 まるたご maltese"));
		list.add(new LocaleData(R.string.lc_dut1, "nl", "オランダ語 おらんだご dutch"));
		list.add(new LocaleData(R.string.lc_nor1, "no", "ノルウェー語 のるうぇーご norwegian"));
		list.add(new LocaleData(R.string.lc_pol1, "pl", "ポーランド語 ぽーらんどご polish"));
		list.add(new LocaleData(R.string.lc_por1, "pt", "ポルトガル語 ぽるとがるご portuguese"));
		list.add(new LocaleData(R.string.lc_rom1, "ro", "ルーマニア語 るーまにあご romanian"));
		list.add(new LocaleData(R.string.lc_rus1, "ru", "ロシア語 ろしあご russian"));
		list.add(new LocaleData(R.string.lc_slvk1, "sk", "スロバキア語 すろばきあご Slovak"));

		list.add(new LocaleData(R.string.lc_slvn1, "sl", "スロベニア語 すろべにあご slovenian"));
		list.add(new LocaleData(R.string.lc_alb1, "sq", "アルバニア語 あるばにあご albanian"));
		list.add(new LocaleData(R.string.lc_ser1, "sr", "セルビア語 せるびあご serbian"));

		list.add(new LocaleData(R.string.lc_swe1, "sv", "スウェーデン語 すうぇーでんご swedish"));
		list.add(new LocaleData(R.string.lc_tha1, "th", "タイ語 たいご thai (western digits)"));
		list.add(new LocaleData(R.string.lc_tur1, "tr", "トルコ語 とるこご turkish"));
		list.add(new LocaleData(R.string.lc_ukr1, "uk", "ウクライナ語 うくらいなご ukrainian"));
		list.add(new LocaleData(R.string.lc_vie1, "vi", "ベトナム語 べとなむご vietnamese"));
		list.add(new LocaleData(R.string.lc_chi1, "zh", "中国語 ちゅうごくご chinese (simplified)"));
		list.add(new LocaleData(R.string.lc_chi2, "zh-CN", "中国語 (中華人民共和国) ちゅうごくご ちゅうかじんみんきょうわこく chinese (simplified) (china)"));
		list.add(new LocaleData(R.string.lc_chi3, "zh-HK", "中国語 (香港) ちゅうごくご ほんこん chinese (traditional) (hong kong)"));
		list.add(new LocaleData(R.string.lc_chi4, "zh-SG", "中国語 (シンガポール) ちゅうごくご しんがぽーる chinese (simplified) (singapore)"));
		list.add(new LocaleData(R.string.lc_chi5, "zh-TW", "中国語 (台湾) ちゅうごくご たいわん chinese (traditional) (taiwan)"));


		return list;
	}

	/**
	 * Matches the whole tag case-insensitively, with the first match winning, so "EN-us" matches
	 * "en-US". Tags written with an underscore such as "en_US", partial tags, null and unlisted
	 * tags all give R.string.other. Several region tags, such as "ar-AE" or "hi-IN", have ids here
	 * but no entry in getLocaleData.
	 */
	public static int getLocaleResId(String locale) {

		if ("ja".equalsIgnoreCase(locale)) {
			return R.string.lc_jap1;
		}

		if ("en".equalsIgnoreCase(locale)) {
			return R.string.lc_eng1;
		}

		if ("ar-AE".equalsIgnoreCase(locale)) {
			return R.string.lc_ara1;
		}
		if ("ar".equalsIgnoreCase(locale)) {
			return R.string.lc_ara2;
		}
		if ("ar-BH".equalsIgnoreCase(locale)) {
			return R.string.lc_ara3;
		}
		if ("ar-DZ".equalsIgnoreCase(locale)) {
			return R.string.lc_ara4;
		}
		if ("ar-EG".equalsIgnoreCase(locale)) {
			return R.string.lc_ara5;
		}
		if ("ar-IQ".equalsIgnoreCase(locale)) {
			return R.string.lc_ara6;
		}
		if ("ar-JO".equalsIgnoreCase(locale)) {
			return R.string.lc_ara7;
		}
		if ("ar-KW".equalsIgnoreCase(locale)) {
			return R.string.lc_ara8;
		}
		if ("ar-LB".equalsIgnoreCase(locale)) {
			return R.string.lc_ara9;
		}
		if ("ar-LY".equalsIgnoreCase(locale)) {
			return R.string.lc_ara10;
		}
		if ("ar-MA".equalsIgnoreCase(locale)) {
			return R.string.lc_ara11;
		}
		if ("ar-OM".equalsIgnoreCase(locale)) {
			return R.string.lc_ara12;
		}
		if ("ar-QA".equalsIgnoreCase(locale)) {
			return R.string.lc_ara13;
		}
		if ("ar-SA".equalsIgnoreCase(locale)) {
			return R.string.lc_ara14;
		}
		if ("ar-SD".equalsIgnoreCase(locale)) {
			return R.string.lc_ara15;
		}
		if ("ar-SY".equalsIgnoreCase(locale)) {
			return R.string.lc_ara16;
		}
		if ("ar-TN".equalsIgnoreCase(locale)) {
			return R.string.lc_ara17;
		}
		if ("ar-YE".equalsIgnoreCase(locale)) {
			return R.string.lc_ara18;
		}

		if ("be".equalsIgnoreCase(locale)) {
			return R.string.lc_bel1;
		}
		if ("be-BY".equalsIgnoreCase(locale)) {
			return R.string.lc_bel2;
		}
		if ("bg-BG".equalsIgnoreCase(locale)) {
			return R.string.lc_bul1;
		}
		if ("ca".equalsIgnoreCase(locale)) {
			return R.string.lc_cat1;
		}
		if ("ca-ES".equalsIgnoreCase(locale)) {
			return R.string.lc_cat2;
		}
		if ("cs".equalsIgnoreCase(locale)) {
			return R.string.lc_cz1;
		}
		if ("cs-CZ".equalsIgnoreCase(locale)) {
			return R.string.lc_cz2;
		}
		if ("da".equalsIgnoreCase(locale)) {
			return R.string.lc_dan1;
		}
		if ("da-DK".equalsIgnoreCase(locale)) {
			return R.string.lc_dan2;
		}
		if ("de".equalsIgnoreCase(locale)) {
			return R.string.lc_ger1;
		}
		if ("de-AT".equalsIgnoreCase(locale)) {
			return R.string.lc_ger2;
		}
		if ("de-CH".equalsIgnoreCase(locale)) {
			return R.string.lc_ger3;
		}
		if ("de-DE".equalsIgnoreCase(locale)) {
			return R.string.lc_ger4;
		}
		if ("de-LU".equalsIgnoreCase(locale)) {
			return R.string.lc_ger5;
		}
		if ("el".equalsIgnoreCase(locale)) {
			return R.string.lc_gre1;
		}
		if ("el-CY".equalsIgnoreCase(locale)) {
			return R.string.lc_gre2;
		}
		if ("el-GR".equalsIgnoreCase(locale)) {
			return R.string.lc_gre3;
		}

		if ("en-AU".equalsIgnoreCase(locale)) {
			return R.string.lc_eng2;
		}
		if ("en-CA".equalsIgnoreCase(locale)) {
			return R.string.lc_eng3;
		}
		if ("en-GB".equalsIgnoreCase(locale)) {
			return R.string.lc_eng4;
		}
		if ("en-IE".equalsIgnoreCase(locale)) {
			return R.string.lc_eng5;
		}
		if ("en-IN".equalsIgnoreCase(locale)) {
			return R.string.lc_eng6;
		}
		if ("en-MT".equalsIgnoreCase(locale)) {
			return R.string.lc_eng7;
		}
		if ("en-NZ".equalsIgnoreCase(locale)) {
			return R.string.lc_eng8;
		}
		if ("en-PH".equalsIgnoreCase(locale)) {
			return R.string.lc_eng9;
		}
		if ("en-SG".equalsIgnoreCase(locale)) {
			return R.string.lc_eng10;
		}
		if ("en-US".equalsIgnoreCase(locale)) {
			return R.string.lc_eng11;
		}
		if ("en-ZA".equalsIgnoreCase(locale)) {
			return R.string.lc_eng12;
		}

		if ("es".equalsIgnoreCase(locale)) {
			return R.string.lc_spa1;
		}
		if ("es-AR".equalsIgnoreCase(locale)) {
			return R.string.lc_spa2;
		}
		if ("es-BO".equalsIgnoreCase(locale)) {
			return R.string.lc_spa3;
		}
		if ("es-CL".equalsIgnoreCase(locale)) {
			return R.string.lc_spa4;
		}
		if ("es-CO".equalsIgnoreCase(locale)) {
			return R.string.lc_spa5;
		}
		if ("es-CR".equalsIgnoreCase(locale)) {
			return R.string.lc_spa6;
		}
		if ("es-DO".equalsIgnoreCase(locale)) {
			return R.string.lc_spa7;
		}
		if ("es-EC".equalsIgnoreCase(locale)) {
			return R.string.lc_spa8;
		}
		if ("es-ES".equalsIgnoreCase(locale)) {
			return R.string.lc_spa9;
		}
		if ("es-GT".equalsIgnoreCase(locale)) {
			return R.string.lc_spa10;
		}
		if ("es-HN".equalsIgnoreCase(locale)) {
			return R.string.lc_spa11;
		}
		if ("es-MX".equalsIgnoreCase(locale)) {
			return R.string.lc_spa12;
		}
		if ("es-NI".equalsIgnoreCase(locale)) {
			return R.string.lc_spa13;
		}
		if ("es-PA".equalsIgnoreCase(locale)) {
			return R.string.lc_spa14;
		}
		if ("es-PE".equalsIgnoreCase(locale)) {
			return R.string.lc_spa15;
		}
		if ("es-PR".equalsIgnoreCase(locale)) {
			return R.string.lc_spa16;
		}
		if ("es-PY".equalsIgnoreCase(locale)) {
			return R.string.lc_spa17;
		}
		if ("es-SV".equalsIgnoreCase(locale)) {
			return R.string.lc_spa18;
		}
		if ("es-US".equalsIgnoreCase(locale)) {
			return R.string.lc_spa19;
		}
		if ("es-UY".equalsIgnoreCase(locale)) {
			return R.string.lc_spa20;
		}
		if ("es-VE".equalsIgnoreCase(locale)) {
			return R.string.lc_spa21;
		}

		if ("et".equalsIgnoreCase(locale)) {
			return R.string.lc_est1;
		}
		if ("et-EE".equalsIgnoreCase(locale)) {
			return R.string.lc_est2;
		}
		if ("fi".equalsIgnoreCase(locale)) {
			return R.string.lc_fin1;
		}
		if ("fi-FI".equalsIgnoreCase(locale)) {
			return R.string.lc_fin2;
		}
		if ("fr".equalsIgnoreCase(locale)) {
			return R.string.lc_fre1;
		}
		if ("fr-BE".equalsIgnoreCase(locale)) {
			return R.string.lc_fre2;
		}
		if ("fr-CA".equalsIgnoreCase(locale)) {
			return R.string.lc_fre3;
		}
		if ("fr-CH".equalsIgnoreCase(locale)) {
			return R.string.lc_fre4;
		}
		if ("fr-FR".equalsIgnoreCase(locale)) {
			return R.string.lc_fre5;
		}
		if ("fr-LU".equalsIgnoreCase(locale)) {
			return R.string.lc_fre6;
		}
		if ("ga".equalsIgnoreCase(locale)) {
			return R.string.lc_iri1;
		}
		if ("ga-IE".equalsIgnoreCase(locale)) {
			return R.string.lc_iri2;
		}
		if ("hi-IN".equalsIgnoreCase(locale)) {
			return R.string.lc_hin1;
		}
		if ("hr".equalsIgnoreCase(locale)) {
			return R.string.lc_cro1;
		}
		if ("hr-HR".equalsIgnoreCase(locale)) {
			return R.string.lc_cro2;
		}
		if ("hu".equalsIgnoreCase(locale)) {
			return R.string.lc_hun1;
		}
		if ("hu-HU".equalsIgnoreCase(locale)) {
			return R.string.lc_hun2;
		}
		if ("id".equalsIgnoreCase(locale)) {
			return R.string.lc_ind1;
		}
		if ("in-ID".equalsIgnoreCase(locale)) {
			return R.string.lc_ind2;
		}
		if ("is".equalsIgnoreCase(locale)) {
			return R.string.lc_ice1;
		}
		if ("is-IS".equalsIgnoreCase(locale)) {
			return R.string.lc_ice2;
		}
		if ("it".equalsIgnoreCase(locale)) {
			return R.string.lc_ita1;
		}
		if ("it-CH".equalsIgnoreCase(locale)) {
			return R.string.lc_ita2;
		}
		if ("it-IT".equalsIgnoreCase(locale)) {
			return R.string.lc_ita3;
		}
		if ("iw-IL".equalsIgnoreCase(locale)) {
			return R.string.lc_heb1;
		}
		if ("ja-JP".equalsIgnoreCase(locale)) {
			return R.string.lc_jap2;
		}
		if ("ko".equalsIgnoreCase(locale)) {
			return R.string.lc_kor1;
		}
		if ("ko-KR".equalsIgnoreCase(locale)) {
			return R.string.lc_kor2;
		}
		if ("lt".equalsIgnoreCase(locale)) {
			return R.string.lc_lit1;
		}
		if ("lt-LT".equalsIgnoreCase(locale)) {
			return R.string.lc_lit2;
		}
		if ("lv".equalsIgnoreCase(locale)) {
			return R.string.lc_lat1;
		}
		if ("lv-LV".equalsIgnoreCase(locale)) {
			return R.string.lc_lat2;
		}
		if ("mk".equalsIgnoreCase(locale)) {
			return R.string.lc_mac1;
		}
		if ("mk-MK".equalsIgnoreCase(locale)) {
			return R.string.lc_mac2;
		}
		if ("ms".equalsIgnoreCase(locale)) {
			return R.string.lc_mala1;
		}
		if ("ms-MY".equalsIgnoreCase(locale)) {
			return R.string.lc_mala2;
		}
		if ("mt".equalsIgnoreCase(locale)) {
			return R.string.lc_malt1;
		}
		if ("mt-MT".equalsIgnoreCase(locale)) {
			return R.string.lc_malt2;
		}
		if ("nl".equalsIgnoreCase(locale)) {
			return R.string.lc_dut1;
		}
		if ("nl-BE".equalsIgnoreCase(locale)) {
			return R.string.lc_dut2;
		}
		if ("nl-NL".equalsIgnoreCase(locale)) {
			return R.string.lc_dut3;
		}
		if ("no".equalsIgnoreCase(locale)) {
			return R.string.lc_nor1;
		}
		if ("nn-NO".equalsIgnoreCase(locale)) {
			return R.string.lc_nor2;
		}
		if ("no-NO".equalsIgnoreCase(locale)) {
			return R.string.lc_nor3;
		}
		if ("pl".equalsIgnoreCase(locale)) {
			return R.string.lc_pol1;
		}
		if ("pl-PL".equalsIgnoreCase(locale)) {
			return R.string.lc_pol2;
		}
		if ("pt".equalsIgnoreCase(locale)) {
			return R.string.lc_por1;
		}
		if ("pt-BR".equalsIgnoreCase(locale)) {
			return R.string.lc_por2;
		}
		if ("pt-PT".equalsIgnoreCase(locale)) {
			return R.string.lc_por3;
		}
		if ("ro".equalsIgnoreCase(locale)) {
			return R.string.lc_rom1;
		}
		if ("ro-RO".equalsIgnoreCase(locale)) {
			return R.string.lc_rom2;
		}
		if ("ru".equalsIgnoreCase(locale)) {
			return R.string.lc_rus1;
		}
		if ("ru-RU".equalsIgnoreCase(locale)) {
			return R.string.lc_rus2;
		}
		if ("sk".equalsIgnoreCase(locale)) {
			return R.string.lc_slvk1;
		}
		if ("sk-SK".equalsIgnoreCase(locale)) {
			return R.string.lc_slvk2;
		}
		if ("sl".equalsIgnoreCase(locale)) {
			return R.string.lc_slvn1;
		}
		if ("sl-SI".equalsIgnoreCase(locale)) {
			return R.string.lc_slvn2;
		}
		if ("sq".equalsIgnoreCase(locale)) {
			return R.string.lc_alb1;
		}
		if ("sq-AL".equalsIgnoreCase(locale)) {
			return R.string.lc_alb2;
		}
		if ("sr".equalsIgnoreCase(locale)) {
			return R.string.lc_ser1;
		}
		if ("sr-BA".equalsIgnoreCase(locale)) {
			return R.string.lc_ser2;
		}
		if ("sr-CS".equalsIgnoreCase(locale)) {
			return R.string.lc_ser3;
		}
		if ("sr-Latn".equalsIgnoreCase(locale)) {
			return R.string.lc_ser4;
		}
		if ("sr-Latn-BA".equalsIgnoreCase(locale)) {
			return R.string.lc_ser5;
		}
		if ("sr-Latn-ME".equalsIgnoreCase(locale)) {
			return R.string.lc_ser6;
		}
		if ("sr-Latn-RS".equalsIgnoreCase(locale)) {
			return R.string.lc_ser7;
		}
		if ("sr-ME".equalsIgnoreCase(locale)) {
			return R.string.lc_ser8;
		}
		if ("sr-RS".equalsIgnoreCase(locale)) {
			return R.string.lc_ser9;
		}
		if ("sv".equalsIgnoreCase(locale)) {
			return R.string.lc_swe1;
		}
		if ("sv-SE".equalsIgnoreCase(locale)) {
			return R.string.lc_swe2;
		}
		if ("th".equalsIgnoreCase(locale)) {
			return R.string.lc_tha1;
		}
		if ("th-TH".equalsIgnoreCase(locale)) {
			return R.string.lc_tha2;
		}
		if ("th-TH-TH".equalsIgnoreCase(locale)) {
			return R.string.lc_tha3;
		}
		if ("tr".equalsIgnoreCase(locale)) {
			return R.string.lc_tur1;
		}
		if ("tr-TR".equalsIgnoreCase(locale)) {
			return R.string.lc_tur2;
		}
		if ("uk".equalsIgnoreCase(locale)) {
			return R.string.lc_ukr1;
		}
		if ("uk-UA".equalsIgnoreCase(locale)) {
			return R.string.lc_ukr2;
		}
		if ("vi".equalsIgnoreCase(locale)) {
			return R.string.lc_vie1;
		}
		if ("vi-VN".equalsIgnoreCase(locale)) {
			return R.string.lc_vie2;
		}
		if ("zh".equalsIgnoreCase(locale)) {
			return R.string.lc_chi1;
		}
		if ("zh-CN".equalsIgnoreCase(locale)) {
			return R.string.lc_chi2;
		}
		if ("zh-HK".equalsIgnoreCase(locale)) {
			return R.string.lc_chi3;
		}
		if ("zh-SG".equalsIgnoreCase(locale)) {
			return R.string.lc_chi4;
		}
		if ("zh-TW".equalsIgnoreCase(locale)) {
			return R.string.lc_chi5;
		}
		return R.string.other;
	}

	/**
	 * Resets the signed-in user's session, profile, sort, input-history and cached JSON
	 * preferences. Only the tiles, random and rotation release flags are reset. It does not touch
	 * the stored account lists, agreement and privacy records, edit lists or first-access entries,
	 * so those remain available after logout.
	 */
	public static void clearPref() {
		CommonPrefs.setUserId("");
		CommonPrefs.setUserName("");
		CommonPrefs.setUserToken("");
		CommonPrefs.setApp("");
		CommonPrefs.setUpdateFlg(false);
		CommonPrefs.setUpdateUrl("");
		CommonPrefs.setMailaddress("");
		CommonPrefs.setMailaddressConfirm(false);
		CommonPrefs.setSnsProfileImageUrl("");
		CommonPrefs.setSnsProfileName("");
		CommonPrefs.setPlateSort(0);
		CommonPrefs.setBookmarkSort(0);
		CommonPrefs.setBannerLastModified(0L);
		CommonPrefs.setInputHistoryBookmark("");
		CommonPrefs.setInputHistoryTag("");
		CommonPrefs.setInputHistorySaveBookmark(true);
		CommonPrefs.setInputHistorySaveTag(true);
		CommonPrefs.setAccountPower(99);
		CommonPrefs.setAccountManagementName("");
		CommonPrefs.setAccountProjectName("");
		CommonPrefs.setContentSearchHistory("");
		CommonPrefs.setTagSearchHistory("");
		CommonPrefs.setTilesState(false);
		CommonPrefs.setRandomState(false);
		CommonPrefs.setRotationState(false);
		CommonPrefs.setTileIconsJson("");
		CommonPrefs.setPlateImagesJson("");
		CommonPrefs.setContentImagesJson("");
		CommonPrefs.setTypeData("");
		CommonPrefs.setAccountProjectName("");
	}

	public static void getNowPass() {
	}


	/**
	 * Rewrites an image path with empty segments removed and a leading '/'. For the two listed
	 * type strings the file name gets a "th" prefix, so "a//b/x.jpg" becomes "/a/b/thx.jpg". For
	 * other types, paths starting with "/img/icon/org/" are returned untouched and the rest are
	 * only normalised, so "a//b/x.jpg" becomes "/a/b/x.jpg". Blank input gives "".
	 */
	public static String addTh(String type, String imageSrc) {
		if (TextUtil.stringIsBlank(imageSrc)) {
			return "";
		}
		String[] arr = imageSrc.split("/");
		if ("PLATE_dkmsqu_".equals(type) || "CONTENT_eappdk_".equals(type)) {
			final String FN = arr[arr.length - 1];
			imageSrc = "";
			for (int i = 0; i < arr.length - 1; i++) {
				if (TextUtil.stringIsNullOrBlank(arr[i])) {
					continue;
				}
				imageSrc += "/" + arr[i];
			}
			imageSrc += "/th" + FN;

		} else {
			if (imageSrc.startsWith("/img/icon/org/")) {

			} else {
				final String FN = arr[arr.length - 1];
				imageSrc = "";
				for (int i = 0; i < arr.length - 1; i++) {
					if (TextUtil.stringIsNullOrBlank(arr[i])) {
						continue;
					}
					imageSrc += "/" + arr[i];
				}
				imageSrc += "/" + FN;
			}

		}

		return imageSrc;
	}

	/**
	 * A numeric value is returned as is. Otherwise the value needs at least two '/'-separated
	 * segments, because reading the parent segment inside the catch block throws out of this
	 * method. With thType "3", "x/y/thumb/5.png" becomes "y/5.png", "x/abc/5.png" becomes
	 * "/img/icon/org/abc/5.png", and a parent named "icon" is left alone. Types "1" and "2" keep
	 * parent/file, and other types return val unchanged.
	 */
	public static String getIPath(String val, String thType) {
		if (TextUtil.stringIsNullOrBlank(val)) {
			return "";
		}
		try {
			Integer.parseInt(val);
			return val;
		} catch (Exception e) {

			String[] arr = val.split("/");
			String FN = arr[arr.length - 1];
			String aa = arr[arr.length - 2];
			if ("3".equals(thType)) {
				if ("thumb".equals(aa)) {
					final String aa2 = arr[arr.length - 3];
					val = aa2 + "/" + FN;
				} else if (!"icon".equals(aa)) {
					final String pathDir = "/img/icon/org/";
					val = pathDir + aa + "/" + FN;
				}
			} else if ("2".equals(thType)) {
				val = aa + "/" + FN;
			} else if ("1".equals(thType)) {
				val = aa + "/" + FN;
			}
			return val;
		}

	}

	/**
	 * Display.getSize is missing on old platform versions; there the NoSuchMethodError is caught
	 * and the older getWidth and getHeight calls fill the point. Only the width is returned.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point point = new Point();
		try {
			disp.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = disp.getWidth();
			point.y = disp.getHeight();
		}
		return point.x;
	}


	/**
	 * Expects exactly seven flags of 0 or 1 and packs them into a number, with days[0] as the
	 * lowest bit. The leading "0" keeps the string parseable, and the flags are appended from
	 * index 6 down. For {1,0,1,0,0,0,0} the string is "00000101", which gives 5. numberToDays
	 * performs the reverse.
	 */
	public static int daysToNumber(int days[]) {
		String val = "0";
		for (int i = 0; i < days.length; i++) {
			val = val + days[7 - 1 - i];
		}
		return Integer.parseInt(val, 2);
	}

	/**
	 * Unpacks a number, given as an Integer or a numeric String, into seven 0/1 flags, with bit i
	 * going to days[i]; null or any other type gives all zeros. For 5, the binary "101" is padded
	 * to "00000101", so days[0] is 1, days[1] is 0 and days[2] is 1. The seven flags correspond to
	 * values 0 to 127.
	 */
	public static int[] numberToDays(Object number) {
		int[] days = new int[7];

		if (number == null) {
			return days;
		}

		int temp;
		if (number instanceof String) {
			temp = Integer.parseInt(String.valueOf(number));
		} else if (number instanceof Integer) {
			temp = (Integer) number;
		} else {
			return days;
		}

		String binary = Integer.toBinaryString(temp);
		// The binary text is re-read as a decimal integer only so that %08d can pad it with
		// leading zeros to eight characters, making charAt(7 - i) land on bit i.
		binary = String.format("%08d", Integer.parseInt(binary));


		for (int i = 0; i < days.length; i++) {
			int tempDay = 0;

			try {
				tempDay = Integer.parseInt(String.valueOf(binary.charAt(7 - i)));
			} catch (Exception e) {
			}

			days[i] = tempDay;
		}

		return days;
	}

	/**
	 * Joins every element, zeros included, so {1,0,1} gives "1,0,1"; an empty array gives "".
	 */
	public static String getDaysComma(int days[]) {
		String result = "";
		for (int i = 0; i < days.length; i++) {
			if (i == 0) {
				result = String.valueOf(days[i]);
				continue;
			}

			result = result + "," + String.valueOf(days[i]);
		}

		return result;
	}

	/**
	 * Builds a tag-view chip with its text limited to 30 characters by TextUtil.getMaxlengthText,
	 * grey normal and pressed colours, 12f text size and 5f corner radius; getTagDeletable starts
	 * from the same settings.
	 */
	public static Tag getDefaultTag(Context context, String str) {
		Tag tag = new Tag(TextUtil.getMaxlengthText(str, 30));
		tag.layoutColor = ContextCompat.getColor(context, R.color.gray_off);
		tag.layoutColorPress = ContextCompat.getColor(context, R.color.gray_on);
		tag.tagTextSize = 12f;
		tag.radius = 5.0f;
		return tag;
	}

	/**
	 * Identical to getDefaultTag except that the chip is marked deletable.
	 */
	public static Tag getTagDeletable(Context context, String str) {
		Tag tag = getDefaultTag(context, str);
		tag.isDeletable = true;
		return tag;
	}

	/**
	 * Encodes as UTF-8 with URLEncoder, so spaces become '+'. The encoding-not-supported branch
	 * returns "" after printing its trace.
	 */
	public static String urlEncode(String str) {
		String ret = "";
		try {
			ret = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reverse of urlEncode with URLDecoder and UTF-8; '+' decodes to a space, and the
	 * encoding-not-supported branch returns "".
	 */
	public static String urlDecode(String str) {
		String ret = "";
		try {
			ret = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Computes the EAN-13 check digit from the first twelve digits of code; fewer than twelve
	 * characters or a non-digit throws. Digits at 0-based even positions count once and digits at
	 * odd positions count three times. The check digit is 10 minus the last digit of the total,
	 * with 10 becoming 0.
	 */
	public static String getCheckDigit13(String code) {

		Integer deliverySum = 0;
		deliverySum = deliverySum + Integer.valueOf(code.substring(0, 1));
		deliverySum = deliverySum + Integer.valueOf(code.substring(2, 3));
		deliverySum = deliverySum + Integer.valueOf(code.substring(4, 5));
		deliverySum = deliverySum + Integer.valueOf(code.substring(6, 7));
		deliverySum = deliverySum + Integer.valueOf(code.substring(8, 9));
		deliverySum = deliverySum + Integer.valueOf(code.substring(10, 11));

		Integer deliverySum3 = 0;

		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(1, 2));
		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(3, 4));
		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(5, 6));
		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(7, 8));
		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(9, 10));
		deliverySum3 = deliverySum3 + Integer.valueOf(code.substring(11, 12));

		deliverySum3 = deliverySum3 * 3;

		String deliverySumStr = String.valueOf(deliverySum + deliverySum3);

		// For "400638133393" the even-position digits sum to 20 and the odd ones to 23, which
		// times 3 is 69. The total 89 ends in 9, so the check digit is 10 - 9 = 1.
		Integer check13 = 10 - Integer.valueOf(deliverySumStr.substring(deliverySumStr.length() - 1, deliverySumStr.length()));

		if (check13 == 10) {
			return "0";
		}

		return String.valueOf(check13);
	}

	/**
	 * Returns true without reading the context.
	 */
	public static boolean checkGps(Context context) {

		return true;

	}

}
