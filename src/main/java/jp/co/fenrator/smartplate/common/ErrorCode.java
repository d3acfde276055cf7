/*
 * Defines the int and String codes that the app compares against API results and hands to
 * ErrorMessage. Int codes are mostly grouped by API in numeric blocks and go to
 * ErrorMessage.get(Context, int); String codes are compared by content and go to get(Context,
 * String). Only some codes have their own message there, and the rest fall back to error_unknown.
 * Several constants share a value, so code that receives such a value cannot tell which name was
 * meant.
 */
package jp.co.fenrator.smartplate.common;

public class ErrorCode {
    /**
     * 共通
     */
    public static final int API_SIGN_UP_NO_UUID = 1;
    public static final int API_SIGN_UP_NO_LOCALE = 2;
    public static final int API_SIGN_UP_NO_APP = 3;
    public static final int API_SIGN_UP_NO_USER_ID = 4;
    public static final int API_SIGN_UP_NO_PASSWORD = 5;
    public static final int API_SIGN_UP_ALREADY_REGISTED = 6;

    /**
     * String codes must be compared with equals, not ==; ERROR_OTHER_TEAM_PLATE and BOOT_FATAL are
     * both "2", so only the API that returned the code tells which one applies.
     */
    public static final String NO_ERROR = "0";
    public static final String NETWORK = "100";
    public static final String JSON_PARSE = "101";
    public static final String ERROR_OTHER_TEAM_PLATE = "2";// 他チームプレートをリンクさせようとした
    public static final String ERROR_NOT_ACTIVATE_PLATE = "3"; // 未ライセンスのプレートをリンクさせようとした
    public static final String ERROR_LABEL_ALREADY_EXIST = "4"; // リンクしようとしたプレートが既に同じラベルの下に存在した
    /**
     * BootAPI
     */
    public static final int API_BOOT = 20000;
    public static final String CHECK_APP_VER = "66";
    public static final String BOOT_ALART = "1";
    public static final String BOOT_FATAL = "2";
    /**
     * The activation codes "10" to "12" and EXCLUSIVE_ERROR "5" have no branch in
     * ErrorMessage.get(Context, String), so they yield error_unknown there.
     */
    public static final String ERROR_NOT_ACTIVATED = "10"; // アプリ未認証
    public static final String ERROR_INVALID_ACTIVATION_CODE = "11"; // アクティべーションコードが不正
    public static final String ERROR_EXPIRED_DATE = "12"; // アプリ有効期限切れ
    public static final String EXCLUSIVE_ERROR = "5"; //同時アクセス

    //問い合わせエラー
    public static final String ERROR_ID_IS_NOT_EXIST = "302";
    public static final String ERROR_AUTHORITY_VIORATION = "305";
    public static final String ERROR_LOGIN_REQUIRED = "307";
    public static final String ERROR_USER_NAME_ALREADY_EXISTS = "308";

    // 1:1問い合わせエラー
    public static final String ERROR_ACTIVATION_FAILED = "309";

    /**
     * AccountAPI
     */
    public static final int API_ACCOUNT_LOGIN = 20100;
    public static final int API_ACCOUNT_REGISTRATION = 20101;
    public static final int API_ACCOUNT_LOGOUT = 20102;
    public static final int API_ACCOUNT_SNS_LOGIN = 20103;
    public static final int API_ACCOUNT_CHANGE_PASSWORD = 20104;
    public static final int API_ACCOUNT_USER_INFO = 20105;
    public static final int API_ACCOUNT_REGISTER_MAILADDRESS = 20106;
    public static final int API_ACCOUNT_RESET_PASSWORD = 20107;
    public static final int API_ACCOUNT_SWITCH = 20108;
    public static final int API_ACCOUNT_CHANGE_USER_NAME = 20109;
    public static final int API_ACCOUNT_CHANGE_PROJECT_NAME = 20110;
    /**
     * Import and export use 20411 and 20412, just past SyncAPI's 20400–20410 block, so they do not
     * collide with those sync codes.
     */
    public static final int API_ACCOUNT_IMPORT = 20411;
    public static final int API_ACCOUNT_EXPORT = 20412;

    /**
     * TagAPI
     */
    public static final int API_TAG_LINK = 20500;
    public static final int API_TAG_UNLINK = 20501;
    public static final int API_TAG_ACTIVATE = 20502;
    public static final int API_TAG_DEACTIVATE = 20503;
    public static final int API_TAG_LINK_CUSTOM = 20504;
    public static final int API_TAG_SWITCH_AVAILABLE = 20505;
    public static final int API_TAG_UNLINK_CUSTOM = 20506;
    public static final int API_TAG_ACTIVATE_CHECK = 20507;
    public static final int API_TAG_PURCHASE_SITE = 20508;
    public static final int API_TAG_ACTIVATE_DATE = 20509;
    /**
     * API_TAG_LINK_TILES has the same value as API_TAG_ACTIVATE_DATE (20509), and
     * API_TAG_LINK_RANDOM has the same value as API_TAG_SYNC (20510); one switch cannot list both
     * names of a pair as cases, and a received 20509 matches either name.
     */
    public static final int API_TAG_LINK_TILES = 20509;
    public static final int API_TAG_SYNC = 20510;
    public static final int API_TAG_LINK_RANDOM = 20510;
    public static final int API_TAG_LINK_ROTATION = 20511;

    /**
     * AnalyticsAPI
     */
    public static final int API_ANALYTICS_TOP = 20200;
    public static final int API_ANALYTICS_DETAIL = 20201;
    public static final int API_ANALYTICS_TAG_DETAIL = 20202;
    public static final int API_ANALYTICS_LIST = 20203;
    public static final int API_ANALYTICS_CONTENTS_LIST = 20204;
    public static final int API_ANALYTICS_EVERY_HOUR = 20205;
    public static final int API_ANALYTICS_EVERY_MINUTE = 20206;
    public static final int API_ANALYTICS_CONTENTS_DETAIL = 20207;
    public static final int API_ANALYTICS_TAG_DETAIL_ALL = 20208;
    public static final int API_ANALYTICS_CONTENTS_DETAIL_ALL = 20209;
    public static final int API_ANALYTICS_USER_INFO = 20210;
    public static final int API_ANALYTICS_PLATFORM = 20211;
    public static final int API_ANALYTICS_CUSTOM = 20212;
    public static final int API_ANALYTICS_DEVICE_COUNT = 20213;
    public static final int API_ANALYTICS_USER_COOKIE = 20214;
    public static final int API_ANALYTICS_COOKIE_INFO = 20215;
    /**
     * API_ANALYTICS_HOME has the same value, 20700, as API_ETC_CHECK_AGREEMENT_POLICY below.
     */
    public static final int API_ANALYTICS_HOME = 20700;

    /**
     * PurchaseAPI
     */
    public static final int API_UPDATE_EXPIRATION_DATE = 20610;
    public static final int API_RELEASE_FUNCTION = 20611;
    public static final int API_ADD_POINT = 20612;
    public static final int API_GET_FUNCTION_POINTS = 20613;
    public static final int API_GET_TERM_POINTS = 20614;

    /**
     * etc
     */
    public static final int API_ETC_CHECK_AGREEMENT_POLICY = 20700;
    public static final int API_ETC_UPLOAD_IMAGE = 20795;
    public static final int API_ETC_EDIT_IMAGE = 20796;
    public static final int API_ETC_GET_IMAGE = 20797;
    public static final int API_ETC_DELETE_IMAGE = 20798;
    public static final int API_ETC_TUTORIAL = 20800;

    /**
     * PasswordAPI
     */
    // 接続APIエラーコード
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_DEVICE_ID = 19001; // deviceIdが未指定
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_LOCALE = 19002; // localeが未指定
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_APPLICATION_KIND = 19003; // applicationKindが未指定
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_TOKEN = 19004; // tokenが未指定
    // リセットAPIエラーコード
    public static final int API_RM_NOT_FOUND_DEVICE_ID = 19001; // deviceIdが未指定
    public static final int API_RM_NOT_FOUND_LOCALE = 19002; // localeが未指定
    public static final int API_RM_NOT_FOUND_APPLICATION_KIND = 19003; // applicationKindが未指定
    public static final int API_RM_NOT_FOUND_TOKEN = 19004; // tokenが未指定
    public static final int API_RM_NOT_FOUND_MAIL_ADDRESS = 19005; // メールアドレスが未指定
    public static final int API_RM_INVALID_MAIL_ADDRESS = 19006; // メールアドレスを入力したが、不正な値
    public static final int API_RM_NOT_LOGIN = 19008; // メールアドレスを入力したが、ログインしていない
    public static final int API_RM_NOT_REGIST_USER = 19009; // メールアドレスを入力したが、ユーザが未登録
    // 入力チェックのエラーコード
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_PASSWORD = 19005; // passwordが未指定
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_CONFIRM_PASSWORD = 19006; // confirmPasswordが未指定
    public static final int API_CHANGE_PASSWORD_NOT_FOUND_OLD_PASSWORD = 19007; // oldPasswordが未指定
    public static final int API_CHANGE_PASSWORD_NOT_LOGIN = 19008; // ログインしていない
    public static final int API_CHANGE_PASSWORD_NOT_REGIST_USER = 19009; // ユーザが未登録
    /**
     * 19010 and 19011 are the only change-password codes that no reset code shares.
     */
    public static final int API_CHANGE_PASSWORD_INVALID_CONFIRM_PASSWORD = 19010; // confirmPasswordがpasswordとマッチしない
    public static final int API_CHANGE_PASSWORD_INVALID_OLD_PASSWORD = 19011; // oldPasswordがマッチしない
    // リセットAPIエラーコード
    public static final int API_RP_NOT_FOUND_DEVICE_ID = 19101; // deviceIdが未指定
    public static final int API_RP_NOT_FOUND_LOCALE = 19102; // localeが未指定
    public static final int API_RP_NOT_FOUND_APPLICATION_KIND = 19103; // applicationKindが未指定
    public static final int API_RP_NOT_FOUND_USER_ID = 19104; // userIdが未指定
    public static final int API_RP_NOT_FOUND_MAIL_ADDRESS = 19105; // メールアドレスが未指定
    public static final int API_RP_INVALID_MAIL_ADDRESS = 19106; // メールアドレスを入力したが、不正な値
    public static final int API_RP_NOT_FOUND_USER_DATA = 19107; // メールアドレスを入力したが、該当データなし

    /**
     * TagAPI
     */
    public static final int API_TAG_LIST_GET = 22100;
    public static final int API_TAG_DETAIL_GET = 22101;

    /**
     * LabelAPI
     */
    public static final int API_LABEL_ADD = 22201;
    public static final int API_LABEL_GET = 22202;
    public static final int API_LABEL_EDIT = 22203;
    public static final int API_LABEL_BATCH_UPDATE = 22204;

    /**
     * ContentAPI
     */
    public static final int API_CONTENT_LIST_GET = 21100;
    public static final int API_CONTENT_DETAIL_GET = 21101;
    public static final int API_CONTENT_UPDATE = 21102;
    public static final int API_CONTENT_DELETE = 21103;
    public static final int API_CONTENT_SAVE = 21104;

    /**
     * ConciergeAPI
     */
    public static final int API_CONCIERGE_GET_USER_LIST = 23001;
    public static final int API_CONCIERGE_USER_SET_PLATES = 23002;
    public static final int API_CONCIERGE_USER_GET_PLATES = 23003;
    public static final int API_CONCIERGE_USER_DELETE_PLATE = 23004;
    /**
     * OwnerAPI
     */
    public static final int API_OWNER_GET_USER_LIST = 24001;
    public static final int API_OWNER_GET_PLATE_LIST = 24002;
    public static final int API_OWNER_UNREGISTER_OWNER_PLATE = 24003;

    /**
     * コードバリデーションAPI
     */
    public static final int API_NOT_FOUNT_TYPE = 32001;
    public static final int API_NOT_FOUNT_DATA = 32002;
    public static final int API_ALREADY_VALID_FUNCTION = 32003;
    public static final int API_NOT_FOUNT_POINT_SETTING_DATA = 32004;
    public static final int API_NOT_ENOUGH_POINTS = 32005;

    /**
     * SyncAPI
     */
    public static final int API_SYNC_IMPORT = 20400;
    public static final int API_SYNC_IMPORT_JSON_FORMAT = 20401;
    public static final int API_SYNC_IMPORT_BOOKMARK = 20402;
    public static final int API_SYNC_IMPORT_TAG = 20403;
    public static final int API_SYNC_IMPORT_LABEL = 20404;
    public static final int API_SYNC_JSON_CREATE = 20405;
    public static final int API_SYNC_EXPORT_UPLOAD = 20406;
    public static final int API_SYNC_EXPORT = 20407;
    public static final int API_SYNC_IMPORT_LINKS = 20408;
    public static final int API_SYNC_IMPORT_PURCHASE = 20409;
    public static final int API_SYNC_CONVERT = 20410;
    /**
     * Payment API
     */
    public static final int API_NOT_FOUNT_ORDER_ID = 31001;
    public static final int API_NOT_FOUNT_PRODUCT_ID = 31002;
    public static final int API_NOT_FOUNT_POINT = 31003;
}
