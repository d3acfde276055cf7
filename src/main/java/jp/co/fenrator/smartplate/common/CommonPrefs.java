/*
 * Static getters and setters over the key/value storage inherited from AppPrefs, one pair per
 * setting: account and login details, sync timestamps, sort orders, feature toggles, agreement
 * versions, cached JSON strings and UI state. Reads go through the inherited get, getInt, getLong
 * and getBoolean, most of them with an explicit default that is returned when nothing is stored
 * under the key. Every setter writes through putAsync. The keys for draft plate and content edits
 * are built at call time from the current user given by getUser, so each user, and each login
 * mode, has its own drafts.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Every member is static, so this class keeps no instance state; the stored values live in the
 * storage reached through AppPrefs.
 */
public class CommonPrefs extends AppPrefs {

	/**
	 * These strings are the names the values are stored under, and each getter must use the same
	 * constant as its setter; renaming a string leaves values saved under the old name unreachable
	 * through these methods.
	 */
	private static final String KEY_UUID = "uuid";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_PASS = "user_pass";
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String KEY_LAST_UPDATE = "last_update";
	private static final String KEY_DB_LAST_MODIFIED = "db_last_modified";
	private static final String KEY_PLATE_SORT = "plate_sort";
    private static final String KEY_BOOKMARK_SORT = "bookmark_sort";
    private static final String KEY_ACCOUNT_POWER = "account_power";
    private static final String KEY_ACCOUNT_MANAGEMENT_NAME = "account_name";
    private static final String KEY_ACCOUNT_PROJECT_NAME = "project_name";
	/**
	 * These two keys are never used alone: the user from getUser plus "-" is put in front, so user
	 * "u1" stores drafts under "u1-current_edt_plates" and "u1-current_edt_contents".
	 */
	private static final String KEY_CURRENT_EDIT_PLATES = "current_edt_plates";
	private static final String KEY_CURRENT_EDIT_CONTENTS = "current_edt_contents";
	private static final String KEY_PLATE_FIRST_ACCESS = "plate_first_access";
	private static final String KEY_CONTENT_FIRST_ACCESS = "content_first_access";
	private static final String KEY_LAST_DATE_GET_TYPE = "last_date_get_type";
	private static final String KEY_TAG_TYPES = "tag_types";
	private static final String KEY_TYPE_DATA = "type_data";
	private static final String KEY_BANNER_LAST_MODIFIED = "banner_last_modified";
	private static final String KEY_ENV = "env";
	private static final String KEY_DB_VER = "db_ver";
	private static final String KEY_UPDATE_FLG = "update_flg";
	private static final String KEY_UPDATE_URL = "update_url";
	private static final String KEY_UPDATE_MESSAGE = "update_message";
	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_PROFILE_NAME = "profile_name";
	private static final String KEY_PROFILE_IMAGE_URL = "profile_image_url";
	private static final String KEY_MAILADDRESS_SETTING_STATE = "mailaddress_setting_state";
	private static final String KEY_MAILADDRESS_CONFIRM = "mailaddress_confirm";
	private static final String KEY_MAILADDRESS = "mailaddress";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_TUTORIAL_SHOW = "tutorial_show";
	private static final String KEY_INPUT_HISTORY_BOOKMARK = "input_history_bookmark";
	private static final String KEY_INPUT_HISTORY_TAG = "input_history_tag";
	private static final String KEY_INPUT_HISTORY_SAVE_BOOKMARK = "input_history_save_bookmark";
	private static final String KEY_INPUT_HISTORY_SAVE_TAG = "input_history_save_tag";
	private static final String KEY_LAST_BOOT_CHECK = "last_boot_check";
	private static final String KEY_MY_POINT = "my_point";
	private static final String KEY_CUSTOM_DOMAIN = "custom_domain";


    /**
     * Feature toggle keys; every getter for them passes false as the default, so a feature reads
     * as off until its setter has stored true.
     */
    private static final String KEY_FUNCTION_TILES = "f_tiles";
    private static final String KEY_FUNCTION_RANDOM = "f_random";
    private static final String KEY_FUNCTION_ROTATION = "f_rotation";
    private static final String KEY_FUNCTION_LUCKY_DRAW = "f_lucky_draw";
    private static final String KEY_FUNCTION_MULTI_CONTENTS = "f_multi_contents";
    private static final String KEY_FUNCTION_MY_PROFILE = "f_my_profile";
    private static final String KEY_FUNCTION_APPS = "f_apps";
    private static final String KEY_FUNCTION_PROGRAMMABLE = "f_programmable";
    private static final String KEY_FUNCTION_MEDIA = "f_media";

    private static final String KEY_HOME_MODE = "home_mode";
    private static final String KEY_APP = "app";


    /**
     * The two version getters default to the string "0"; the agreed-user and checked-user getters
     * default to an empty string.
     */
    private static final String KEY_AGREEMENT_VERSION = "agreement_version";
    private static final String KEY_PRIVACY_POLICY_VERSION = "privacy_policy_version";
    private static final String KEY_AGREEMENT_AGREED_USER = "agreement_agreed_user";
    private static final String KEY_PRIVACY_POLICY_CHECKED_USER = "privacy_policy_checked_user";

    private static final String KEY_ACCOUNT_DATA = "account_data";
    private static final String KEY_ACCOUNT_APP_DATA = "account_data_app";

    private static final String KEY_CHECK_CLOUD_USER = "check_cloud_user";
    private static final String KEY_PLATE_IMAGES_JSON = "plate_images_json";
    private static final String KEY_CONTENT_IMAGES_JSON = "content_images_json";

    private static final String KEY_HISTORY_CONTENT = "history_content";
    private static final String KEY_HISTORY_TAG = "history_tag";
    private static final String KEY_HISTORY_CONTENT_ALL = "history_content_all";
    private static final String KEY_HISTORY_TAG_ALL = "history_tag_all";

    private static final String KEY_TILE_ICONS_JSON = "tile_icons_json";

    // マップの地点保持
    private static final String KEY_MAP_LAST_POSITION = "map_last_position";

    // リアルタイム更新設定
    private static final String KEY_REALTIME_INTERVAL = "realtime_interval";
    private static final String KEY_REALTIME_SLEEP = "realtime_sleep";



	/**
	 * Uses the single-argument get, so the result when nothing is stored depends on AppPrefs; in
	 * app mode getUser returns this value.
	 */
	public static String getUserName() {
		return get(KEY_USER_NAME);
	}
	public static void setUserName(String userId) {
		putAsync(KEY_USER_NAME, userId);
	}

	/**
	 * Reads the same key that getAccountProjectName reads, and setProjectName writes the same key
	 * as setAccountProjectName; only this getter uses get without a default, while
	 * getAccountProjectName falls back to "".
	 */
	public static String getPorjectName() {
		return get(KEY_ACCOUNT_PROJECT_NAME);
	}
	public static void setProjectName(String project_name) {
		putAsync(KEY_ACCOUNT_PROJECT_NAME, project_name);
	}
	public static String getMailaddress() { return get(KEY_MAILADDRESS); }
	public static void setMailaddress(String mailaddress) {
		putAsync(KEY_MAILADDRESS, mailaddress);
	}
	/**
	 * Single-argument getBoolean, so the value when nothing is stored is decided by AppPrefs
	 * rather than here.
	 */
	public static boolean isMailaddressConfirm() { return getBoolean(KEY_MAILADDRESS_CONFIRM); }
	public static void setMailaddressConfirm(boolean mailaddress_confirm) {
		putAsync(KEY_MAILADDRESS_CONFIRM, mailaddress_confirm);
	}
	/**
	 * Kept as a string, and the string "0" is returned when no state has been saved yet.
	 */
	public static String getMailaddressSettingsState() { return get(KEY_MAILADDRESS_SETTING_STATE, "0"); }
	public static void setMailaddressSettingsState(String mailaddress_settings_state) {
		putAsync(KEY_MAILADDRESS_SETTING_STATE, mailaddress_settings_state);
	}
	public static String getUUID() { return get(KEY_UUID); }
	public static void setUUID(String uuid) {
		putAsync(KEY_UUID, uuid);
	}
	/**
	 * Outside app mode getUser returns this id, which then prefixes the per-user draft keys.
	 */
	public static String getUserId() { return get(KEY_USER_ID); }
	public static void setUserId(String usersid) {
		putAsync(KEY_USER_ID, usersid);
	}
    public static String getUserPass() {
        return get(KEY_USER_PASS);
    }
    public static void setUserPass(String userPass) {
        putAsync(KEY_USER_PASS, userPass);
    }
    public static String getUserToken() {
        return get(KEY_USER_TOKEN);
    }
    public static void setUserToken(String userToken) {
        putAsync(KEY_USER_TOKEN, userToken);
    }
	public static String getLastUpdate() {
		return get(KEY_LAST_UPDATE);
	}
	public static void setLastUpdate(String lastUpdate) {
		putAsync(KEY_LAST_UPDATE, lastUpdate);
	}
	/**
	 * Read as a long with 0 when unset, so 0 means no modification time has been stored.
	 */
	public static long getDbLastModified() {
		return getLong(KEY_DB_LAST_MODIFIED, 0);
	}
	public static void setDbLastModified(long lastModified) {
		putAsync(KEY_DB_LAST_MODIFIED, lastModified);
	}
	/**
	 * The sort choice is kept as an int and reads as 0 when nothing is stored.
	 */
	public static int getPlateSort() {
		return getInt(KEY_PLATE_SORT, 0);
	}
	public static void setPlateSort(int sort) {
		putAsync(KEY_PLATE_SORT, sort);
	}
    public static int getBookmarkSort() {
        return getInt(KEY_BOOKMARK_SORT, 0);
    }
    public static void setBookmarkSort(int sort) {
        putAsync(KEY_BOOKMARK_SORT, sort);
    }
    /**
     * Returns Constants.POWER_BROWSE when no power level has been stored.
     */
    public static int getAccountPower() {
        return getInt(KEY_ACCOUNT_POWER, Constants.POWER_BROWSE);
    }
    public static void setAccountPower(int accountPower) {
        putAsync(KEY_ACCOUNT_POWER, accountPower);
    }
    public static String getAccountManagementName() {
        return get(KEY_ACCOUNT_MANAGEMENT_NAME, "");
    }
    public static void setAccountManagementName(String management_name) {
        putAsync(KEY_ACCOUNT_MANAGEMENT_NAME, management_name);
    }
    public static String getAccountProjectName() {
        return get(KEY_ACCOUNT_PROJECT_NAME, "");
    }
    public static void setAccountProjectName(String project_name) {
        putAsync(KEY_ACCOUNT_PROJECT_NAME, project_name);
    }
    /**
     * The key is rebuilt from getUser() on every call, so the draft read depends on the user and
     * mode current at that moment; switching Util.isAppMode() switches between name-based and
     * id-based keys. If getUser() returns null, string concatenation yields the key
     * "null-current_edt_plates".
     */
    public static String getCurrentEditPlates() {
        return get(getUser() + "-" + KEY_CURRENT_EDIT_PLATES, "");
    }
    public static void setCurrentEditPlates(String json) {
        putAsync(getUser() + "-" + KEY_CURRENT_EDIT_PLATES, json);
    }

	public static String getCurrentEditContents() {
		return get(getUser() + "-" + KEY_CURRENT_EDIT_CONTENTS, "");
	}

    /**
     * Reads and writes agree only when the same user, under the same mode, is current for both,
     * because the key comes from getUser() each time.
     */
    public static void setCurrentEditContents(String json) {
        putAsync(getUser() + "-" + KEY_CURRENT_EDIT_CONTENTS, json);
    }

    public static String getPlateFirstAccess() {
		return get(KEY_PLATE_FIRST_ACCESS, "");
	}

    public static void setPlateFirstAccess(String date) {
        putAsync(KEY_PLATE_FIRST_ACCESS, date);
    }

	public static String getContentFirstAccess() {
		return get(KEY_CONTENT_FIRST_ACCESS, "");
	}

    public static void setContentFirstAccess(String date) {
        putAsync(KEY_CONTENT_FIRST_ACCESS, date);
    }

    public static String getTypeLastDate() {
		return get(KEY_LAST_DATE_GET_TYPE, "");
	}

    public static void setTypeLastDate(String date) {
        putAsync(KEY_LAST_DATE_GET_TYPE, date);
    }

    public static String getTagTypes() {
		return get(KEY_TAG_TYPES, "");
	}

    public static void setTagTypes(String json) {
        putAsync(KEY_TAG_TYPES, json);
    }

    public static String getTypeData() {
		return get(KEY_TYPE_DATA, "");
	}

    public static void setTypeData(String json) {
        putAsync(KEY_TYPE_DATA, json);
    }

    /**
     * The identity behind per-user keys: the stored user name when Util.isAppMode() is true,
     * otherwise the stored user id.
     */
    public static String getUser() {
        if (Util.isAppMode()) {
            return getUserName();
        } else {
            return getUserId();
        }
    }

    public static long getBannerLastModified() {
		return getLong(KEY_BANNER_LAST_MODIFIED, 0);
	}
	public static void setBannerLastModified(long lastModified) {
		putAsync(KEY_BANNER_LAST_MODIFIED, lastModified);
	}
    /**
     * The environment number reads as 0 when unset; the same holds for getDbVer.
     */
    public static int getEnv() {
        return getInt(KEY_ENV, 0);
    }
    public static void setEnv(int env) {
        putAsync(KEY_ENV, env);
    }
    public static int getDbVer() {
        return getInt(KEY_DB_VER, 0);
    }
    public static void setDbVer(int dbVer) {
        putAsync(KEY_DB_VER, dbVer);
    }
    /**
     * Defaults to false, so with nothing stored no update is flagged, and the URL and message
     * below read as empty strings.
     */
    public static boolean getUpdateFlg() {
        return getBoolean(KEY_UPDATE_FLG, false);
    }
    public static void setUpdateFlg(boolean updateFlg) {
        putAsync(KEY_UPDATE_FLG, updateFlg);
    }
    public static String getUpdateUrl() {
        return get(KEY_UPDATE_URL, "");
    }
    public static void setUpdateUrl(String updateUrl) {
        putAsync(KEY_UPDATE_URL, updateUrl);
    }
    public static String getUpdateMessage() {
        return get(KEY_UPDATE_MESSAGE, "");
    }
    public static void setUpdateMessage(String updateMessage) {
        putAsync(KEY_UPDATE_MESSAGE, updateMessage);
    }
    /**
     * The login type reads as 0 until a type has been stored.
     */
    public static int getLoginType() {
        return getInt(KEY_LOGIN_TYPE, 0);
    }
    public static void setLoginType(int loginType) {
        putAsync(KEY_LOGIN_TYPE, loginType);
    }
    public static String getSnsProfileName() {
        return get(KEY_PROFILE_NAME, "");
    }
    public static void setSnsProfileName(String profileName) {
        putAsync(KEY_PROFILE_NAME, profileName);
    }
    public static String getSnsProfileImageUrl() {
        return get(KEY_PROFILE_IMAGE_URL, "");
    }
    public static void setSnsProfileImageUrl(String profileImageUrl) {
        putAsync(KEY_PROFILE_IMAGE_URL, profileImageUrl);
    }

    public static boolean getTutorialShow() {
        return getBoolean(KEY_TUTORIAL_SHOW, false);
    }

    public static void setTutorialShow(boolean show) {
        putAsync(KEY_TUTORIAL_SHOW, show);
    }

	public static String getInputHistoryBookmark() {
		return get(KEY_INPUT_HISTORY_BOOKMARK, "");
	}

    public static void setInputHistoryBookmark(String json) {
        putAsync(KEY_INPUT_HISTORY_BOOKMARK, json);
    }

	public static String getInputHistoryTag() {
		return get(KEY_INPUT_HISTORY_TAG, "");
	}

    public static void setInputHistoryTag(String json) {
        putAsync(KEY_INPUT_HISTORY_TAG, json);
    }

	/**
	 * Defaults to true, unlike most flags here, so saving input history stays on until false is
	 * stored; the same holds for getInputHistorySaveTag.
	 */
	public static boolean getInputHistorySaveBookmark() {
		return getBoolean(KEY_INPUT_HISTORY_SAVE_BOOKMARK, true);
	}

    public static void setInputHistorySaveBookmark(boolean flg) {
        putAsync(KEY_INPUT_HISTORY_SAVE_BOOKMARK, flg);
    }

	public static boolean getInputHistorySaveTag() {
		return getBoolean(KEY_INPUT_HISTORY_SAVE_TAG, true);
	}

    public static void setInputHistorySaveTag(boolean flg) {
        putAsync(KEY_INPUT_HISTORY_SAVE_TAG, flg);
    }

	public static String getLastBootCheck() {
		return get(KEY_LAST_BOOT_CHECK, "");
	}

    public static void setLastBootCheck(String date) {
        putAsync(KEY_LAST_BOOT_CHECK, date);
    }

	/**
	 * Points read as 0 when nothing is stored.
	 */
	public static int getMyPoint() {
		return getInt(KEY_MY_POINT, 0);
	}

    public static void setMyPoint(int p) {
        putAsync(KEY_MY_POINT, p);
    }

    public static boolean getTilesState() {
        return getBoolean(KEY_FUNCTION_TILES, false);
    }
    public static void setTilesState(boolean flg) {
        putAsync(KEY_FUNCTION_TILES, flg);
    }
    public static boolean getRandomState() {
        return getBoolean(KEY_FUNCTION_RANDOM, false);
    }
    public static void setRandomState(boolean flg) {
        putAsync(KEY_FUNCTION_RANDOM, flg);
    }
    public static boolean getRotationState() {
        return getBoolean(KEY_FUNCTION_ROTATION, false);
    }
    public static void setRotationState(boolean flg) {
        putAsync(KEY_FUNCTION_ROTATION, flg);
    }
    public static boolean getLuckyDrawState() {
        return getBoolean(KEY_FUNCTION_LUCKY_DRAW, false);
    }
    public static void setLuckyDrawState(boolean flg) {
        putAsync(KEY_FUNCTION_LUCKY_DRAW, flg);
    }
    public static boolean getMultiContentsState() {
        return getBoolean(KEY_FUNCTION_MULTI_CONTENTS, false);
    }
    public static void setMultiContentsState(boolean flg) {
        putAsync(KEY_FUNCTION_MULTI_CONTENTS, flg);
    }
    public static boolean getMyProfileState() {
        return getBoolean(KEY_FUNCTION_MY_PROFILE, false);
    }
    public static void setMyProfileState(boolean flg) {
        putAsync(KEY_FUNCTION_MY_PROFILE, flg);
    }
    public static boolean getAppsState() {
        return getBoolean(KEY_FUNCTION_APPS, false);
    }
    public static void setAppsState(boolean flg) {
        putAsync(KEY_FUNCTION_APPS, flg);
    }
    public static boolean getProgrammableState() {
        return getBoolean(KEY_FUNCTION_PROGRAMMABLE, false);
    }
    public static void setProgrammableState(boolean flg) {
        putAsync(KEY_FUNCTION_PROGRAMMABLE, flg);
    }
    public static boolean getMediaState() {
        return getBoolean(KEY_FUNCTION_MEDIA, false);
    }
    public static void setMediaState(boolean flg) {
        putAsync(KEY_FUNCTION_MEDIA, flg);
    }

    public static String getAgreementVersion() {
        return get(KEY_AGREEMENT_VERSION, "0");
    }
    public static void setAgreementVersion(String version) {
        putAsync(KEY_AGREEMENT_VERSION, version);
    }
    public static String getPrivacyPolicyVersion() {
        return get(KEY_PRIVACY_POLICY_VERSION, "0");
    }
    public static void setPrivacyPolicyVersion(String version) {
        putAsync(KEY_PRIVACY_POLICY_VERSION, version);
    }
    public static String getAgreementAgreedUser() {
        return get(KEY_AGREEMENT_AGREED_USER, "");
    }
    public static void setAgreementAgreedUser(String version) {
        putAsync(KEY_AGREEMENT_AGREED_USER, version);
    }
    public static String getPrivacyPolicyCheckedUser() {
        return get(KEY_PRIVACY_POLICY_CHECKED_USER, "");
    }
    public static void setPrivacyPolicyCheckedUser(String version) {
        putAsync(KEY_PRIVACY_POLICY_CHECKED_USER, version);
    }

    public static int getHomeMode() {
        return getInt(KEY_HOME_MODE, 0);
    }
    public static void setHomeMode(int homeMode) {
        putAsync(KEY_HOME_MODE, homeMode);
    }

    /**
     * Returns "sp" when no app value has been stored.
     */
    public static String getApp() {
        return get(KEY_APP, "sp");
    }
    public static void setApp(String app) {
        putAsync(KEY_APP, app);
    }

    /**
     * Account data is kept as a raw JSON string, "" when absent; building and parsing the JSON is
     * left to the caller.
     */
    public static String getAccountData() {
        return get(KEY_ACCOUNT_DATA, "");
    }
    public static void setAccountData(String jsonStr) {
        putAsync(KEY_ACCOUNT_DATA, jsonStr);
    }
    public static String getAccountAppData() {
        return get(KEY_ACCOUNT_APP_DATA, "");
    }
    public static void setAccountAppData(String jsonStr) {
        putAsync(KEY_ACCOUNT_APP_DATA, jsonStr);
    }

    /**
     * Reads as false until true is stored.
     */
    public static boolean isCheckCloudUserConfirmShow() {
        return getBoolean(KEY_CHECK_CLOUD_USER, false);
    }
    public static void setCheckCloudUserConfirmShow(boolean mailaddress_confirm) {
        putAsync(KEY_CHECK_CLOUD_USER, mailaddress_confirm);
    }

    /**
     * Each search history is stored whole as one JSON string, and "" means none is stored; the
     * per-screen and the "All" variants use separate keys.
     */
    public static String getContentSearchHistory() { return get(KEY_HISTORY_CONTENT, ""); }
    public static void setContentSearchHistory(String json) { putAsync(KEY_HISTORY_CONTENT, json); }
    public static String getTagSearchHistory() { return get(KEY_HISTORY_TAG, ""); }
    public static void setTagSearchHistory(String json) { putAsync(KEY_HISTORY_TAG, json); }
    public static String getContentSearchHistoryAll() { return get(KEY_HISTORY_CONTENT_ALL, ""); }
    public static void setContentSearchHistoryAll(String json) { putAsync(KEY_HISTORY_CONTENT_ALL, json); }
    public static String getTagSearchHistoryAll() { return get(KEY_HISTORY_TAG_ALL, ""); }
    public static void setTagSearchHistoryAll(String json) { putAsync(KEY_HISTORY_TAG_ALL, json); }

    /**
     * Cached image lists are stored as JSON strings, each returned as "" when nothing is cached.
     */
    public static String getTileIconsJson() { return get(KEY_TILE_ICONS_JSON, ""); }
    public static void setTileIconsJson(String jsonStr) { putAsync(KEY_TILE_ICONS_JSON, jsonStr); }
    public static String getContentImagesJson() { return get(KEY_CONTENT_IMAGES_JSON, ""); }
    public static void setContentImagesJson(String jsonStr) { putAsync(KEY_CONTENT_IMAGES_JSON, jsonStr); }
    public static String getPlateImagesJson() { return get(KEY_PLATE_IMAGES_JSON, ""); }
    public static void setPlateImagesJson(String jsonStr) { putAsync(KEY_PLATE_IMAGES_JSON, jsonStr); }

    /**
     * Stores location and zoom as one string joined by "-", for example "35.6,139.7" and "15" give
     * "35.6,139.7-15". Location can itself contain "-" when a value is negative, so the zoom is
     * the part after the last "-".
     */
    public static void setMapLastPosition(String location, String zoom) { putAsync(KEY_MAP_LAST_POSITION, location + "-" + zoom); }
    /**
     * Returns the joined string, or "" when no position was saved; it does not split location from
     * zoom.
     */
    public static String getMapLastPosition() { return get(KEY_MAP_LAST_POSITION, ""); }

    /**
     * Defaults to 3 when no interval is stored; the setter stores any int it receives, with no
     * range check.
     */
    public static int getRealTimeInterval() { return getInt(KEY_REALTIME_INTERVAL, 3); }
    public static void setRealTimeInterval(int minute) {
        putAsync(KEY_REALTIME_INTERVAL, minute);
    }

    public static boolean getRealTimeSleep() { return getBoolean(KEY_REALTIME_SLEEP, false); }
    public static void setRealTimeSleep(boolean realTimeSleep) {
        putAsync(KEY_REALTIME_SLEEP, realTimeSleep);
    }

	/**
	 * Write path for every setter: putValue places the value under the key on the inherited
	 * editor, and apply() is called on what it returns without checking any outcome.
	 */
	private static void putAsync(String key, Object value) {
		putValue(getEditor(), key, value).apply();
	}

	/**
	 * Public counterpart to putAsync that passes null as the value; whether that clears or removes
	 * the entry is decided by putValue.
	 */
	public static void deleteAsync(String key) {
		putValue(getEditor(), key, null).apply();
	}

    /**
     * Looks up this app's own package with flags 0 and returns its versionCode;
     * NameNotFoundException is rethrown as a RuntimeException, so callers need no checked
     * handling.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Falls back to a fixed base URL ending in "/" when no custom domain is stored.
     */
    public static String getCustomDomain() {
        return get(KEY_CUSTOM_DOMAIN, "http://smartplate.example/");
    }
    public static void setCustomDomain(String domain) {
        putAsync(KEY_CUSTOM_DOMAIN, domain);
    }
}
