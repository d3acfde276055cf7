/*
 * Builds the ordered list of entries shown in the add grid, each with a numeric ID, an icon
 * resource, a background resource (always 0 here) and a name resource. The int constants are the
 * IDs that BookmarkAddActivity switches on and also uses as request codes. The boolean constructor
 * builds the full menu, while the int constructor builds a single Wi-Fi entry.
 */
package jp.co.fenrator.smartplate.bookmark;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.CommonPrefs;

public class BookmarkAddData {

	public static final int URL = 100;

	public static final int MAIL = 101;

	public static final int APP = 102;

	public static final int CALL = 103;

	public static final int SMS = 104;

	public static final int ROUTE_NAVI = 105;

	public static final int FACEBOOK = 106;

	public static final int TWITTER = 107;

	public static final int YOUTUBE = 108;

	public static final int GOOGLE_PLUS = 109;

	public static final int FOURSQUARE = 110;

	public static final int LINE = 111;

	public static final int LAUNCH_MAP = 112;

	public static final int READ_QR = 113;

	public static final int WIFI_GENERATE = 114;

	public static final int JAPAN_TAXI = 115;

	public static final int GOOGLE_TRANSLATE = 116;

	public List<AddData> addDataList = new ArrayList<AddData>();




	public BookmarkAddData(boolean gene) {

		// When gene is true the URL entry is left out, so READ_QR comes first. The list then has
		// 13 entries instead of 14, plus up to two optional ones. APP is never added.
		if(!gene) {
			addDataList.add(createAddData(URL, R.drawable.url_off, 0, R.string.extra_url_title));
		}
		addDataList.add(createAddData(READ_QR, R.drawable.ic_qr, 0,
				R.string.bookmark_add_read_qr));
		addDataList.add(createAddData(WIFI_GENERATE, R.drawable.wifi_off, 0,
				R.string.extra_wifi_title));
		addDataList.add(createAddData(CALL, R.drawable.call_off, 0,
				R.string.extra_phone_url_title));
		addDataList.add(createAddData(SMS, R.drawable.sms_off, 0,
				R.string.extra_sms_title));
		addDataList.add(createAddData(MAIL, R.drawable.mail_off, 0,
				R.string.extra_mail_title));
		addDataList.add(createAddData(LAUNCH_MAP, R.drawable.map_off, 0,
				R.string.extra_launch_map_title));
		addDataList.add(createAddData(ROUTE_NAVI, R.drawable.navi_off, 0,
				R.string.extra_map_navi_title));
		addDataList.add(createAddData(FACEBOOK, R.drawable.facebook_off, 0,
				R.string.extra_facebook_title));
		addDataList.add(createAddData(TWITTER, R.drawable.twitter_off, 0,
				R.string.extra_twitter_title));
		addDataList.add(createAddData(LINE, R.drawable.line_off, 0,
				R.string.extra_line_title));
		addDataList.add(createAddData(GOOGLE_PLUS, R.drawable.google_plus_off, 0,
				R.string.extra_google_plus_title));
		addDataList.add(createAddData(YOUTUBE, R.drawable.youtube_off, 0,
				R.string.extra_youtube_title));
		addDataList.add(createAddData(FOURSQUARE, R.drawable.foursquare_off, 0,
				R.string.extra_foursquare_title));
		// The taxi and translate entries appear only for one fixed user ID or in debug mode. Both
		// checks use the same condition, so either both are added, in that order, or neither is.
		String userId = CommonPrefs.getUserId();
		if("aquademo".equals(userId)|| SmartPlateApp.DEBUG_MODE){
			addDataList.add(createAddData(JAPAN_TAXI, R.drawable.ic_jtaxi, 0,
					R.string.extra_japan_taxi_title));
		}
		if("aquademo".equals(userId)|| SmartPlateApp.DEBUG_MODE){
			addDataList.add(createAddData(GOOGLE_TRANSLATE, R.drawable.ic_google_translate, 0,
					R.string.extra_google_translate_title));
		}
	}


	/**
	 * The argument is not read. The list holds only a Wi-Fi entry, with a different title from the
	 * full menu.
	 */
	public BookmarkAddData(int addBookmark) {
		addDataList.add(createAddData(WIFI_GENERATE, R.drawable.wifi_off, 0,
				R.string.create_wifi_page));
	}




	/**
	 * @return addDataList
	 */
	public List<AddData> getData() {
		// Returns the field itself, so callers share and can change the same list.
		return addDataList;
	}

	private AddData createAddData(int id, int iconId, int bgImageId, int nameId) {
		AddData addData = new AddData();
		addData.id = id;
		addData.iconResourceId = iconId;
		addData.bgResourceId = bgImageId;
		addData.nameResourceId = nameId;

		return addData;
	}

	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing BookmarkAddData.
	 */
	public class AddData {
		public int id;
		public int iconResourceId;
		public int bgResourceId;
		public int nameResourceId;
	}
}
