/*
 * Holds the app's shared constant table and one URL builder. The int API_* codes and the few
 * non-API codes next to them (DOC_HELP, the plate image codes) name server resources. getURL
 * starts from a base domain: CommonPrefs.getCustomDomain() when SmartPlateApp.DEBUG_MODE is on,
 * DOMAIN_REL otherwise. A switch on the code then appends the matching FUNCTION_* path, picks an
 * app or cloud document path through Util.isAppMode(), or replaces the base with an absolute
 * address. The string INTENT_KEY_* keys and broadcast action names only work when the sending and
 * receiving sides read the same constant. isContentTypeExist checks a numeric type string against
 * a fixed set that matches the LINK_TYPE values.
 */
package jp.co.fenrator.smartplate.common;

import java.util.Arrays;
import java.util.List;

import jp.co.fenrator.smartplate.SmartPlateApp;

/**
 * Constants
 *
 *
 */
public class Constants {

    /**
     * A code for getURL, which turns it into the base domain plus URL_HELP_APP when
     * Util.isAppMode() is true, and plus URL_HELP_CLOUD otherwise. Because getURL uses it as a
     * case label, 600 must stay distinct from every other case value in that switch.
     */
    public static final int DOC_HELP = 600;                                                 //ヘルプドキュメント

    /******************************************************************
     * API関係
     *******************************************************************/
    public final static int API_ANALYTICS_TOP = 100;//アナリティクストップ(プレート)
    /**
     * Each analytics code is only an operation id that getURL maps to a request URL. Most map one
     * to one onto a FUNCTION_ANALYTICS_* path. The home-count codes 150 to 157 share two paths
     * between them.
     */
    public final static int API_ANALYTICS_TOP_CONTENTS = 101;//アナリティクストップ(コンテンツ)
    public final static int API_ANALYTICS_LIST = 105;//アナリティクスリスト期間(プレート)
    public final static int API_ANALYTICS_CONTENTS_LIST = 106;//アナリティクスリスト期間(コンテンツ)
    /**
     * API_ANALYTICS_LIST_NOW (107) and API_ANALYTICS_CONTENTS_LIST_NOW (108) have no case in
     * getURL, so passing either one returns the base domain with no path appended.
     */
    public final static int API_ANALYTICS_LIST_NOW = 107;//アナリティクスリスト現在(プレート)
    public final static int API_ANALYTICS_CONTENTS_LIST_NOW = 108;//アナリティクスリスト現在(コンテンツ)
    /**
     * getURL resolves this code to the unique_user.php analytics script. Code 112 below resolves
     * to platform.php and 113 to custom.php.
     */
    public final static int API_ANALYTICS_USER_INFO = 111;//ユーザ属性(国・地域情報)
    public final static int API_ANALYTICS_PLATFORM = 112;//ユーザプラットフォーム情報
    public final static int API_ANALYTICS_CUSTOM = 113;//独自スクリプトの接続情報
    public final static int API_ANALYTICS_DEVICE_COUNT = 114;//ユーザのデバイス毎の接続数
    /**
     * The two cookie codes, 115 and 116, resolve to get_access_user.php and
     * get_access_cookie_info.php respectively.
     */
    public final static int API_ANALYTICS_USER_COOKIE = 115;//ユニークユーザ別のアクセス情報
    public final static int API_ANALYTICS_COOKIE_INFO = 116;//プレートアクセス詳細

    /**
     * The detail and detail-all codes reach different scripts. 120 resolves to detail_all_type.php
     * and 122 to plate_all_type.php, and the content pair 121 and 123 splits the same way.
     */
    public final static int API_ANALYTICS_TAG_DETAIL = 120;//プレート毎のアナリティクス詳細情報
    public final static int API_ANALYTICS_CONTENTS_DETAIL = 121;//コンテンツ毎のアナリティクス詳細情報
    public final static int API_ANALYTICS_TAG_DETAIL_ALL = 122;//プレート毎のアナリティクス詳細情報
    public final static int API_ANALYTICS_CONTENTS_DETAIL_ALL = 123;//コンテンツ毎のアナリティクス詳細情報
    /**
     * The hourly (130) and per-minute (140) trend codes resolve to hour_all_type.php and
     * minute_all_type.php.
     */
    public final static int API_ANALYTICS_EVERY_HOUR = 130;//プレート毎の時間毎推移情報
    public final static int API_ANALYTICS_EVERY_MINUTE = 140;//プレート毎の分毎推移情報

    /**
     * All four content home codes, 150 to 153, append the same FUNCTION_ANALYTICS_HOME_CONTENT
     * path. The resulting URL alone does not tell total, 30-day, 7-day and today requests apart.
     */
    public final static int API_ANALYTICS_HOME_CONTENT_TOTAL = 150;//ホームスクリーン
    public final static int API_ANALYTICS_HOME_CONTENT_30_DAYS = 151;//コンテンツカウント、30日
    public final static int API_ANALYTICS_HOME_CONTENT_7_DAYS = 152;//コンテンツカウント、7日
    public final static int API_ANALYTICS_HOME_CONTENT_TODAY = 153;//コンテンツカウント、本日
    /**
     * Likewise, the plate home codes 154 to 157 all append FUNCTION_ANALYTICS_HOME_PLATE, so the
     * four periods share one URL.
     */
    public final static int API_ANALYTICS_HOME_PLATE_TOTAL = 154;//プレートカウント、累計
    public final static int API_ANALYTICS_HOME_PLATE_30_DAYS = 155;//プレートカウント、30日
    public final static int API_ANALYTICS_HOME_PLATE_7_DAYS = 156;//プレートカウント、7日
    public final static int API_ANALYTICS_HOME_PLATE_TODAY = 157;//プレートカウント、本日

    public final static int API_ANALYTICS_HOME = 1000;
    public final static int API_ANALYTICS_HOME2 = 1001;

    /**
     * getURL maps API_TAG_GET (200) to FUNCTION_TAG_GET and API_TAG_SYNC (299) to
     * FUNCTION_TAG_SYNC. Both constants hold api/tag/get.php, so the two codes yield identical
     * URLs.
     */
    public final static int API_TAG_GET = 200;//登録済みプレート情報を取得
    public final static int API_TAG_GET_ORIGINAL_URL = 201;//短縮URLから元のURLを取得
    public final static int API_TAG_GET_ORIGINAL_URL_FROM_MONO = 202;//monoURLから元のURLを取得
    public final static int API_TAG_UPDATE = 210;//プレートの情報を更新
    /**
     * getURL appends FUNCTION_TAG_ACTIVATE for both this code and API_TAG_DEACTIVATE.
     * FUNCTION_TAG_ACTIVATE_CHECK holds the same activate.php path, so activation, deactivation
     * and the activation check all target one script.
     */
    public final static int API_TAG_ACTIVATE = 220;//プレートのアクティベーションを実行新規登録
    public final static int API_TAG_DEACTIVATE = 230;//プレートの登録を解除
    /**
     * Values in this group are not in declaration order: UNLINK is 232 while LIST_GET below is
     * 231. What matters is that each value stays unique among getURL's case labels, because
     * duplicate case labels fail to compile.
     */
    public final static int API_TAG_UNLINK = 232;//プレートの連携を解除
    public final static int API_TAG_LIST_GET = 231;//プレート一覧の取得
    /**
     * Counting plates (233) resolves to the same tag_list.php script as listing them (231).
     */
    public final static int API_TAG_LIST_COUNT_GET = 233;//プレート件数の取得
    public final static int API_TAG_SYNC = 299;//プレートの同期
    public final static int API_TAG_ACTIVATE_CHECK = 270;//プレートのアクティベーションチェック
    public final static int API_TAG_ACTIVATE_DATE = 271;//プレートのアクティベーション日取得
    /**
     * Resolves to a .json path, purchase_site.json, rather than a .php script.
     */
    public final static int API_TAG_PURCHASE_SITE = 280;//プレートの購入サイトの取得
    /**
     * getURL resolves this code to api/tag/valid.php.
     */
    public final static int API_TAG_SWITCH_AVAILABLE = 250;//プレートの使用可否の切り替え
    /**
     * Resolves to api/tag/links.php. FUNCTION_TAG_LINK_DEVICE and FUNCTION_TAG_LINK_NORMAL hold
     * that same path, though getURL never selects either of them.
     */
    public final static int API_TAG_UNLINK_CUSTOM = 260;//カスタムプレートの連携を解除

    /**
     * getURL resolves 300 to api/bookmark/get.php.
     */
    public final static int API_BOOKMARK_GET = 300;//ブックマーク情報を取得
    /**
     * API_BOOKMARK_SAVE (310) and API_BOOKMARK_PUT (320) both resolve to api/bookmark/put.php, so
     * the URL does not separate saving from bulk saving.
     */
    public final static int API_BOOKMARK_SAVE = 310;//ブックマークの情報を登録
    public final static int API_BOOKMARK_PUT = 320;//ブックマークを一括保存します

    /**
     * Counting contents (341) and listing them (340) share content_list.php, in the same way as
     * the tag list and count pair.
     */
    public final static int API_CONTENT_LIST_COUNT_GET = 341;
    public final static int API_CONTENT_LIST_GET = 340;
    /**
     * Detail (350), update (360), save (370) and delete (380) each resolve to their own script
     * under api/bookmark/.
     */
    public final static int API_CONTENT_DETAIL_GET = 350;
    public final static int API_CONTENT_UPDATE = 360;
    public final static int API_CONTENT_SAVE = 370;
    public final static int API_CONTENT_DELETE = 380;

    /**
     * The five label codes, 400 to 440 in steps of ten, each map to a separate script under
     * api/label/.
     */
    public final static int API_LABEL_ADD = 400;//ラベルを追加します
    public final static int API_LABEL_GET = 410;//ラベルの情報を取得します。
    public final static int API_LABEL_EDIT = 420;//ラベルを編集します。
    public final static int API_LABEL_BATCH_UPDATE = 430;//ラベルを一括保存します。
    public final static int API_LABEL_SORT = 440;//ラベルを並び替えます。

    /**
     * Plain login (500) resolves to exclusive_login.php, while the cloud login below (502)
     * resolves to api/login.php. The choice between them rests with the caller.
     */
    public final static int API_ACCOUNT_LOGIN = 500;//ログインAPI
    public final static int API_ACCOUNT_LOGIN_CLOUD = 502;//ログインAPI(クラウド)
    /**
     * SNS login (501) and account registration (510) both resolve to api/user/registration.php.
     */
    public final static int API_ACCOUNT_SNS_LOGIN = 501;//ログインAPI
    public final static int API_ACCOUNT_REGISTRATION = 510;//アカウント登録API
    public final static int API_ACCOUNT_LOGOUT = 520;//ログアウトAPI
    public final static int API_ACCOUNT_CHANGE_PASSWORD = 530;//パスワードの変更を行います。
    public final static int API_ACCOUNT_USER_INFO = 540;//ユーザ情報取得API
    public final static int API_ACCOUNT_REGISTER_MAILADDRESS = 550;//メールアドレスの登録
    public final static int API_ACCOUNT_RESET_PASSWORD = 560;//パスワードの再発行を行います
    /**
     * API_ACCOUNT_SWITCH (570) and API_ACCOUNT_SWITCH_APP (580) have no case in getURL, so passing
     * either returns only the base domain.
     */
    public final static int API_ACCOUNT_SWITCH = 570;//自動ログインのON/OFFを切り替えます
    public final static int API_ACCOUNT_SWITCH_APP = 580;//自動アプリ起動ののON/OFFを切り替えます
    /**
     * The name changes 590 and 591 resolve to change_user_name.php and change_project_name.php
     * under api/user/.
     */
    public final static int API_ACCOUNT_CHANGE_USER_NAME = 590;//ユーザ名を変更
    public final static int API_ACCOUNT_CHANGE_PROJECT_NAME = 591;//プロジェクト情報を変更

    /**
     * Account transfer import (830) and export (840) resolve to account_imp.php and
     * account_exp.php directly under api/.
     */
    public final static int API_ACCOUNT_IMPORT = 830;//アカウント引き継ぎ(インポート)
    public final static int API_ACCOUNT_EXPORT = 840;//アカウント引き継ぎ(エクスポート)

    /**
     * Data import (800) and export (810) resolve to load_datas.php and save_datas.php under api/.
     * The convert code (820) resolves to a path with no api/ prefix.
     */
    public final static int API_SYNC_IMPORT = 800;//データ移行（インポート）
    public final static int API_SYNC_EXPORT = 810;//データ移行（エクスポート）
    public final static int API_SYNC_CONVERT = 820;//変換データ反映

    /**
     * getURL assigns FUNCTION_CHECK_BOOT outright instead of appending it, so this code yields the
     * same absolute address in debug and in release mode.
     */
    public final static int API_CHECK_BOOT = 777;

    /**
     * getURL resolves 791 to the doc/sp/ directory in app mode and to doc/spc/ otherwise, as
     * decided by Util.isAppMode().
     */
    public final static int API_ETC_CHECK_AGREEMENT_POLICY = 791;   //規約
    /**
     * getURL appends an empty string for 795, so the result is the bare base domain. None of the
     * four FUNCTION_ETC_UPLOAD_*_IMAGE paths is chosen inside getURL.
     */
    public final static int API_ETC_UPLOAD_IMAGE = 795;             //画像アップロード
    public final static int API_ETC_EDIT_IMAGE = 796;               //画像一括編集
    public final static int API_ETC_GET_IMAGE = 797;                //画像取得
    public final static int API_ETC_DELETE_IMAGE = 798;             //画像削除

    /**
     * The tutorial code (792) and the tutorial image code (793) resolve to the same doc/sp/ or
     * doc/spc/ directories as the agreement policy code, depending on the mode.
     */
    public final static int API_ETC_TUTORIAL = 792;
    public final static int API_ETC_TUTORIAL_IMAGE = 793;
    public final static int API_ETC_FEEDBACK_SEND = 790;
    /**
     * The point codes run from 1100 to 1104. UPDATE_EXPIRATION_DATE and RELEASE_FUNCTION both
     * reach api/point/consume.php.
     */
    public final static int API_UPDATE_EXPIRATION_DATE = 1100;      //有効期限の変更
    public final static int API_RELEASE_FUNCTION = 1101;            //機能の解放
    public final static int API_ADD_POINT = 1102;                   //ポイント追加
    /**
     * The function-points (1103) and term-points (1104) codes resolve to static .json paths under
     * api/point/.
     */
    public final static int API_GET_FUNCTION_POINTS = 1103;         //機能別ポイントの取得
    public final static int API_GET_TERM_POINTS = 1104;             //期間別ポイントの取得

    /**
     * Concierge codes 1200 to 1203 resolve to paths under api/concierge/ that carry no file
     * extension.
     */
    public final static int API_CONCIERGE_USER_SET_PLATES = 1201;       //コンシェルジュ・ユーザプレートを一括登録(一括紐付け)
    public final static int API_CONCIERGE_USER_GET_PLATES = 1202;       //コンシェルジュ・ユーザ1人分のプレート登録状況を取得
    public final static int API_CONCIERGE_USER_DELETE_PLATE = 1203;     //コンシェルジュ・プレート登録削除

    public final static int API_CONCIERGE_GET_USER_LIST = 1200;         //コンシェルジュ・ユーザリスト取得

    /**
     * Owner codes 1300 to 1302 resolve to extension-less paths under api/owners/.
     */
    public final static int API_OWNER_GET_USER_LIST = 1300;             //オーナープレート・ユーザリスト取得
    public final static int API_OWNER_GET_PLATE_LIST = 1301;            //オーナープレート・プレートリスト取得
    public final static int API_OWNER_UNREGISTER_OWNER_PLATE = 1302;    //オーナープレート・登録解除
    /******************************************************************
     * REQUEST_CODE関係
     *******************************************************************/
    public final static int MENU_UPDATE = 3456;
    /**
     * MENU_UPDATE and MENU_FLASH are request codes. Both stay below 65536, which keeps them within
     * the 16 bits that FragmentActivity allows for startActivityForResult codes.
     */
    public final static int MENU_FLASH = 4567;//フラッシュボタン

    /**
     * The QR modes are plain distinct ints (77, 88, 99, 666 to 668), and nothing in this class
     * reads them.
     */
    public final static int QR_MODE_LINE = 77;
    public final static int QR_MODE_ADD_BOOKMARK = 88;
    public final static int QR_MODE_FACEBOOK = 99;
    public final static int QR_MODE_NORMAL = 666;
    public final static int QR_MODE_JANCODE = 667;
    public final static int QR_MODE_CONTENT_CODE = 668;

    /******************************************************************
     *intent系のキー
     *******************************************************************/
    public final static String INTENT_KEY_ID = "ID";
    /**
     * Extras are matched by their string value, not by the Java field name, so two fields holding
     * equal strings address the same extra. Each new key needs a string not used by any other key.
     */
    public final static String INTENT_KEY_TYPE = "TYPE";
    public final static String INTENT_KEY_NAME = "NAME";
    public final static String INTENT_KEY_URL = "URL";
    /**
     * URL holds a single address and URLS holds several. A receiver has to read the key whose
     * value type matches what the sender put.
     */
    public final static String INTENT_KEY_URLS = "URLS";
    public final static String INTENT_KEY_START_DATE = "START_DATE";
    public final static String INTENT_KEY_START_TIME = "START_TIME";
    public final static String INTENT_KEY_START_DATE_TIME = "START_DATE_TIME";
    /**
     * The *_ARRAY keys pair start and end times across parallel arrays, so a sender and receiver
     * must agree on their lengths and order.
     */
    public final static String INTENT_KEY_START_TIMES_ARRAY = "START_TIMES_ARRAY";
    /**
     * The RFC2822 keys are separate from START_DATE and END_DATE, so one intent can carry a date
     * in both formats at once.
     */
    public final static String INTENT_KEY_START_DATE_RFC2822 = "START_DATE_RFC2822";
    public final static String INTENT_KEY_END_TIMES_ARRAY = "END_TIMES_ARRAY";
    public final static String INTENT_KEY_END_DATE = "END_DATE";
    public final static String INTENT_KEY_END_TIME = "END_TIME";
    public final static String INTENT_KEY_END_DATE_RFC2822 = "END_DATE_RFC2822";
    public final static String INTENT_KEY_END_DATE_TIME = "END_DATE_TIME";
    /**
     * Latitude and longitude travel under separate keys, so both must be put and read together.
     */
    public final static String INTENT_KEY_LATITUDE = "LATITUDE";
    public final static String INTENT_KEY_LONGITUDE = "LONGITUDE";
    public final static String INTENT_KEY_LABEL = "LABEL";
    /**
     * The label keys come in single (LABEL, LABEL_ID) and plural or array forms (LABEL_NAMES,
     * LABEL_IDS, LABEL_ID_ARRAY). Each form is a distinct extra.
     */
    public final static String INTENT_KEY_LABEL_ARRAY = "LABEL_ARRAY";
    public final static String INTENT_KEY_LABEL_NAMES = "LABEL_NAMES";
    public final static String INTENT_KEY_LABEL_ID = "LABEL_ID";
    public final static String INTENT_KEY_LABEL_IDS = "LABEL_IDS";
    public final static String INTENT_KEY_LABEL_ID_ARRAY = "LABEL_ID_ARRAY";
    public final static String INTENT_KEY_LABEL_FROM_SHARE = "LABEL_FROM_SHARE";
    public final static String INTENT_KEY_TAG = "TAG";
    public final static String INTENT_KEY_LIMIT_DATE = "LIMIT_DATE";
    public final static String INTENT_KEY_ACTIVATE_DATE = "ACTIVATE_DATE";
    public final static String INTENT_KEY_KEYWORD = "KEYWORD";
    public final static String INTENT_KEY_MEMO = "MEMO";
    public final static String INTENT_KEY_MEMOS_ARRAY = "TMEMOS_ARRAY";
    public final static String INTENT_KEY_FIRST_SELECT = "FIRST_SELECT";
    public final static String INTENT_KEY_CONTENT_EDIT_DATA = "CONTENT_EDIT_DATA";
    public final static String INTENT_KEY_IS_EDIT = "IS_EDIT";
    public final static String INTENT_KEY_RELATION_TYPE = "RELATION_TYPE";
    public final static String INTENT_KEY_RELATION_ACTION = "RELATION_ACTION";
    public final static String INTENT_KEY_SEARCH_TYPE = "SEARCH_TYPE";
    public final static String INTENT_KEY_SEARCH_KIND = "SEARCH_KIND";
    public final static String INTENT_KEY_SEARCH_LABEL = "SEARCH_LABEL";
    public final static String INTENT_KEY_USER_TYPE = "USER_TYPE";
    public final static String INTENT_KEY_IS_GENERATE = "IS_GENERATE";
    public final static String INTENT_KEY_FROM_SIGN_UP = "FROM_SIGN_UP";
    public final static String INTENT_KEY_FROM_ACTIVATION = "FROM_ACTIVATION";
    public final static String INTENT_KEY_HAMBURGER_MENU = "HAMBURGER_MENU";
    public final static String INTENT_KEY_CODE = "CODE";
    public final static String INTENT_KEY_IMAGE_URI = "IMAGE_URI";
    public final static String INTENT_KEY_IMAGE_URL = "IMAGE_URL";
    public final static String INTENT_KEY_IMAGE_PATH = "IMAGE_PATH";
    public final static String INTENT_KEY_IMAGE_ID = "IMAGE_ID";
    public final static String INTENT_KEY_IMAGE_RES_ID = "IMAGE_RES_ID";
    public final static String INTENT_KEY_I_TYPE = "I_TYPE";
    /**
     * CONTENT_ID and CONTENT_NAME are separate from the plain ID and NAME keys above, so an intent
     * can carry a content's identity alongside another item's.
     */
    public final static String INTENT_KEY_CONTENT_ID = "CONTENT_ID";
    public final static String INTENT_KEY_CONTENT_NAME = "CONTENT_NAME";
    public final static String INTENT_KEY_POSITION = "POSITION";
    public final static String INTENT_KEY_CONTENT_URL_ARRAY = "CONTENT_URL_ARRAY";
    public final static String INTENT_KEY_ALREADY_SET_CONTENTS = "ALREADY_SET_CONTENTS";
    public final static String INTENT_KEY_ALREADY_SET_PLATES = "ALREADY_SET_PLATES";
    public final static String INTENT_KEY_IS_FROM_HISTORY = "IS_FROM_HISTORY";
    public final static String INTENT_KEY_PLATE_UID = "PLATE_UID";
    public final static String INTENT_KEY_ATIVATION_CODE = "PLATE_UID";
    public final static String INTENT_KEY_PLATE_URL = "PLATE_URL";
    /**
     * The web view URL and title travel as two separate extras.
     */
    public final static String INTENT_KEY_WEBVIEW_URL = "WEBVIEW_URL";
    public final static String INTENT_KEY_WEBVIEW_TITLE = "WEBVIEW_TITLE";
    public final static String INTENT_KEY_LANGUAGE_LOCALE = "LANGUAGE_LOCALE";
    public final static String INTENT_KEY_LOCALES_ARRAY = "LOCALES_ARRAY";
    public final static String INTENT_KEY_TITLES_ARRAY = "TITLES_ARRAY";
    public final static String INTENT_KEY_USE_TYPE = "USE_TYPE";
    public final static String INTENT_KEY_LINK_TYPE = "LINK_TYPE";
    public final static String INTENT_KEY_LUCKY_DRAW_EDIT = "LUCKY_DRAW_EDIT";
    public final static String INTENT_KEY_MULTI_CONTENTS_EDIT = "MULTI_CONTENTS_EDIT";
    /**
     * These two keys have no space before the equals sign, but their values are ordinary
     * upper-case strings like the rest.
     */
    public final static String INTENT_KEY_OWNER_ID= "OWNER_ID";
    public final static String INTENT_KEY_OWNER_NAME= "OWNER_NAME";
    public final static String INTENT_KEY_TEAM_ID = "TEAM_ID";
    /**
     * The concierge user keys (name, login name, id, memo) are four separate extras describing one
     * user.
     */
    public final static String INTENT_KEY_CONCIERGE_USER_NAME = "CONCIERGE_USER_NAME";
    public final static String INTENT_KEY_CONCIERGE_USER_LOGIN_NAME = "CONCIERGE_USER_LOGIN_NAME";
    public final static String INTENT_KEY_CONCIERGE_USER_ID = "CONCIERGE_USER_ID";
    public final static String INTENT_KEY_CONCIERGE_USER_MEMO = "CONCIERGE_USER_MEMO";
    public final static String INTENT_KEY_PLATE_ID = "PLATE_ID";
    public final static String INTENT_KEY_PLATE_NAME = "PLATE_NAME";
    /**
     * WEEKLY and WEEKLY_ARRAY are distinct extras: one holds a single weekly setting and the other
     * an array of them.
     */
    public final static String INTENT_KEY_WEEKLY = "WEEKLY";
    public final static String INTENT_KEY_WEEKLY_ARRAY = "WEEKLY_ARRAY";
    public final static String INTENT_KEY_RANDOM_EDIT = "RANDOM_EDIT";
    public final static String INTENT_KEY_PROGRAMMABLE_EDIT = "PROGRAMMABLE_EDIT";
    public final static String INTENT_KEY_ROTATION_EDIT = "ROTATION_EDIT";
    public final static String INTENT_KEY_DATE = "DATE";
    public final static String INTENT_KEY_PANKUZU = "PANKUZU";
    public final static String INTENT_KEY_MEDIA_EDIT = "MEDIA_EDIT";
    public final static String INTENT_KEY_BEACON_UUID = "BEACON_UUID";
    public final static String INTENT_KEY_SHARE_FLG = "SHARE_FLG";
    public final static String INTENT_KEY_UNLINK_FLG = "UNLINK_FLG";
    public final static String INTENT_KEY_SUB_TYPE = "SUB_TYPE";
    public final static String INTENT_KEY_PREV_TYPE = "PREV_TYPE";
    public final static String INTENT_KEY_DIVIDE_FLG = "DIVIDE_FLG";
    public final static String INTENT_KEY_COOP_FLG = "COOP_FLG";
    public final static String INTENT_KEY_CODE_MODE = "CODE_MODE";
    public final static String INTENT_KEY_TILES_EDIT = "TILES_EDIT";
    public final static String INTENT_KEY_TILE_ITEM_BG_COLOR = "TILE_ITEM_BG_COLOR";
    public final static String INTENT_KEY_TILE_TITLE = "TILE_TITLE";
    public final static String INTENT_KEY_TILE_ICON = "TILE_ICON";
    public final static String INTENT_KEY_TILE_ICONS = "TILE_ICONS";
    public final static String INTENT_KEY_TILE_NAME = "TILE_NAME";
    public final static String INTENT_KEY_TILE_NAMES = "TILE_NAMES";
    public final static String INTENT_KEY_TILE_MARGIN = "TILE_MARGIN";
    /**
     * The base search-option key and its OS, AT and UU variants are four separate extras.
     */
    public final static String INTENT_KEY_SEARCH_DETAIL_OPTION = "SEARCH_DETAIL_OPTION";
    public final static String INTENT_KEY_SEARCH_DETAIL_OPTION_OS = "SEARCH_DETAIL_OPTION_OS";
    public final static String INTENT_KEY_SEARCH_DETAIL_OPTION_AT = "SEARCH_DETAIL_OPTION_AT";
    public final static String INTENT_KEY_SEARCH_DETAIL_OPTION_UU = "SEARCH_DETAIL_OPTION_UU";
    public final static String INTENT_KEY_IS_MODE_CHANGE = "IS_MODE_CHANGE";
    public final static String INTENT_KEY_PREVIEW_MODE = "PREVIEW_MODE";
    public final static String INTENT_KEY_SHARE_URL = "SHARE_URL";
    /**
     * Each select mode comes with a separate *_MULTIPLE key, for tags and for contents, so the two
     * selection styles can be told apart.
     */
    public final static String INTENT_KEY_TAG_SELECT_MODE_MULTIPLE = "TAG_SELECT_MODE_MULTIPLE";
    public final static String INTENT_KEY_TAG_SELECT_MODE = "TAG_SELECT_MODE";
    public final static String INTENT_KEY_CONTENT_SELECT_MODE_MULTIPLE = "CONTENT_SELECT_MODE_MULTIPLE";
    public final static String INTENT_KEY_CONTENT_SELECT_MODE = "CONTENT_SELECT_MODE";
    /**
     * The tile array keys (background colour, margin, icon) parallel the single-tile keys above,
     * which lets one intent carry settings for many tiles at once.
     */
    public final static String INTENT_KEY_TILES_BG_COLOR_ARRAY = "TILES_BG_COLOR_ARRAY";
    public final static String INTENT_KEY_TILES_MARGIN_ARRAY = "TILES_MARGIN_ARRAY";
    public final static String INTENT_KEY_TILES_ICON_ARRAY = "TILES_ICON_ARRAY";
    public final static String INTENT_KEY_TILES_ICON_DOMAIN = "TILES_ICON_DOMAIN";
    public final static String INTENT_KEY_TILES_HEADER_IMAGE = "TILES_HEADER_IMAGE";
    public final static String INTENT_KEY_TILE_BG_COLOR = "TILE_BG_COLOR";
    public final static String INTENT_KEY_TILE_BG_MODE = "TILE_BG_MODE";
    public final static String INTENT_KEY_ADD_CONTENT_TEMP_DATA = "ADD_CONTENT_TEMP_DATA";
    public final static String INTENT_KEY_SELECT_CONTENT = "SELECT_CONTENT";
    /**
     * The analytics keys below carry the type, the term and the realtime or per-period display
     * mode between screens.
     */
    public final static String INTENT_KEY_ANALYTICS_TYPE = "ANALYTICS_TYPE";
    public final static String INTENT_KEY_ANALYTICS_TERM_ID = "ANALYTICS_TERM_ID";
    public final static String INTENT_KEY_ANALYTICS_REALTIME_MODE = "ANALYTICS_REALTIME_MODE";
    public final static String INTENT_KEY_ANALYTICS_INDIVIDUAL_MODE = "ANALYTICS_INDIVIDUAL_MODE";
    public final static String INTENT_KEY_ANALYTICS_TERM = "ANALYTICS_TERM";
    public final static String INTENT_KEY_TERM_DATE = "TERM_DATE";
    public final static String INTENT_KEY_DET_START_DATE = "DET_START_DATE";
    public final static String INTENT_KEY_DET_END_DATE = "DET_END_DATE";
    public final static String INTENT_KEY_DET_TERM = "DET_TERM";
    public final static String INTENT_KEY_USER_COOKIE = "USER_COOKIE";

    public final static String INTENT_KEY_QR_MODE = "QR_MODE";
    public final static String INTENT_KEY_DEBUG_IDS = "DEBUG_IDS";
    public final static String INTENT_KEY_BOOKMARK_EDIT = "BOOKMARK_EDIT";
    public final static String INTENT_KEY_MY_PROFILE_EDIT = "MY_PROFILE_EDIT";//プレート一括編集後の遷移先
    public final static String INTENT_KEY_APPS_EDIT = "APPS_EDIT";//プレートアプリ設定編集後の遷移先
    public final static String INTENT_KEY_PLATE_EDIT = "PLATE_EDIT";//プレート編集後の遷移先
    public final static String INTENT_KEY_QRCODE_RESULT = "QRCODE_RESULT";
    public final static String INTENT_KEY_TUTORIAL_MODE = "TUTORIAL_MODE";
    public final static String INTENT_KEY_GPS_SERVICE = "GPS_SERVICE";

    /**
     * RESULT and STATUS are generic keys, which keeps them apart from the feature-specific names
     * above.
     */
    public final static String INTENT_KEY_RESULT = "RESULT";
    public final static String INTENT_KEY_STATUS = "STATUS";

    /**
     * Each broadcast action string starts with the app package name, which keeps it apart from
     * other apps' actions. A sender and its receiver's filter have to use the same constant for
     * delivery to happen.
     */
    public final static String CONTENT_ADD_BROADCAST_ACTION = "jp.co.fenrator.smartplate.CONTENT_ADD_BROADCAST_ACTION";
    public final static String CONTENT_UPDATE_BROADCAST_ACTION = "jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION";
    public final static String PLATE_UPDATE_BROADCAST_ACTION = "jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION";
    public final static String USER_UPDATE_BROADCAST_ACTION = "jp.co.fenrator.smartplate.USER_UPDATE_BROADCAST_ACTION";
    public final static String CHANGE_AUTH_BROADCAST_ACTION = "jp.co.fenrator.smartplate.CHANGE_AUTH_BROADCAST_ACTION";
    /**
     * FINISH_BROADCAST_ACTION follows the same package-prefixed form as the other actions.
     */
    public final static String FINISH_BROADCAST_ACTION = "jp.co.fenrator.smartplate.FINISH_BROADCAST_ACTION";

    public final static String PHOTO_ALBUM = "NAT";

    /******************************************************************
     *リレーションタイプ
     ******************************************************************/
    public final static int LINK_TYPE_DEVICES = 1;
    /**
     * Together with LINK_TYPE_NORMAL (0), these relation types cover exactly 0 to 14 and 16, which
     * is the set isContentTypeExist accepts. The value 15 is unused.
     */
    public final static int LINK_TYPE_TILES = 2;
    public final static int LINK_TYPE_MEDIA = 3;
    public final static int LINK_TYPE_APPS = 4;
    public final static int LINK_TYPE_RANDOM = 5;
    public final static int LINK_TYPE_ROTATION = 6;
    /**
     * Declaration order differs from numeric order: MY_PROFILE through WEEK are 10 to 14, and the
     * 7, 8 and 9 types follow afterwards.
     */
    public final static int LINK_TYPE_MY_PROFILE = 10;
    public final static int LINK_TYPE_LANGUAGE = 11;
    public final static int LINK_TYPE_CUSTOM = 12;
    public final static int LINK_TYPE_TIME = 13;
    public final static int LINK_TYPE_WEEK = 14;
    /**
     * LUCKY_DRAW (8), MULTI_CONTENTS (9) and PROGRAMMABLE (7) fill the gap left by the types
     * declared above them.
     */
    public final static int LINK_TYPE_LUCKY_DRAW = 8;
    public final static int LINK_TYPE_MULTI_CONTENTS = 9;
    public final static int LINK_TYPE_PROGRAMMABLE = 7;
    /**
     * OWNER is 16, matching CONTENT_TYPE_OWNER "16" as a string.
     */
    public final static int LINK_TYPE_OWNER = 16;

    //公開URLの場合のリダイレクトタイプ
    public final static int LINK_TYPE_NORMAL = 0;
    /**
     * At 99, ORIGIN lies outside the set accepted by isContentTypeExist, so
     * isContentTypeExist("99") returns false.
     */
    public final static int LINK_TYPE_ORIGIN = 99;

    /******************************************************************
     *リレーションアクション(QRコード用)
     ******************************************************************/
    public final static int LINK_RESULT_COMPLETE = 20000;
    /**
     * The link results 20000 and 30000 sit far outside every other code range in this class.
     */
    public final static int LINK_RESULT_FAILED = 30000;

    //プレートのステータス
    public final static int PLATE_ENABLE = 0;//通常
    /**
     * Plate status 1 sits between the normal status (0) and the unavailable status (2).
     */
    public final static int PLATE_ENABLE_LAST_ONE_MONTH = 1;
    public final static int PLATE_INVALID = 2;//利用不可

    /**
     * The GPS flags are the strings "1" and "0", not ints, so they are compared with equals.
     */
    public final static String GPS_SERVICE_USE = "1";
    public final static String GPS_SERVICE_DISUSE = "0";

    //画像ファイルの拡張子
    public final static List<String> FILE_EXTN = Arrays.asList("jpg","jpeg","png");

    /******************************************************************
     *アナリティクス取得結果のキー
     ******************************************************************/
    public final static String LAST_COUNT_P_1_TOTAL = "last_count_p_1_total";//プレート(端末別・カウント・1日)
    /**
     * Analytics result keys follow one pattern: last_count_, then p or c, then a period of 1, 7,
     * 30 or all, then total, android, ios or other. The file declares 32 keys, 2×4×4.
     */
    public final static String LAST_COUNT_P_1_ANDROID = "last_count_p_1_android";
    public final static String LAST_COUNT_P_1_IOS = "last_count_p_1_ios";
    public final static String LAST_COUNT_P_1_OTHER = "last_count_p_1_other";

    public final static String LAST_COUNT_P_7_TOTAL = "last_count_p_7_total";//プレート(端末別・カウント・7日)
    /**
     * Per-OS keys for the 1-day plate count. The total key above is separate, so a reader must not
     * derive it from these three.
     */
    public final static String LAST_COUNT_P_7_ANDROID = "last_count_p_7_android";
    public final static String LAST_COUNT_P_7_IOS = "last_count_p_7_ios";
    public final static String LAST_COUNT_P_7_OTHER = "last_count_p_7_other";

    public final static String LAST_COUNT_P_30_TOTAL = "last_count_p_30_total";//プレート(端末別・カウント・30日)
    public final static String LAST_COUNT_P_30_ANDROID = "last_count_p_30_android";
    public final static String LAST_COUNT_P_30_IOS = "last_count_p_30_ios";
    public final static String LAST_COUNT_P_30_OTHER = "last_count_p_30_other";

    public final static String LAST_COUNT_P_ALL_TOTAL = "last_count_p_all_total";//プレート(端末別・カウント・累計)
    public final static String LAST_COUNT_P_ALL_ANDROID = "last_count_p_all_android";
    public final static String LAST_COUNT_P_ALL_IOS = "last_count_p_all_ios";
    public final static String LAST_COUNT_P_ALL_OTHER = "last_count_p_all_other";

    /**
     * The content keys repeat the plate layout with c in place of p.
     */
    public final static String LAST_COUNT_C_1_TOTAL = "last_count_c_1_total";//コンテンツ(端末別・カウント・1日)
    public final static String LAST_COUNT_C_1_ANDROID = "last_count_c_1_android";
    public final static String LAST_COUNT_C_1_IOS = "last_count_c_1_ios";
    public final static String LAST_COUNT_C_1_OTHER = "last_count_c_1_other";

    public final static String LAST_COUNT_C_7_TOTAL = "last_count_c_7_total";//コンテンツ(端末別・カウント・7日)
    public final static String LAST_COUNT_C_7_ANDROID = "last_count_c_7_android";
    public final static String LAST_COUNT_C_7_IOS = "last_count_c_7_ios";
    public final static String LAST_COUNT_C_7_OTHER = "last_count_c_7_other";

    public final static String LAST_COUNT_C_30_TOTAL = "last_count_c_30_total";//コンテンツ(端末別・カウント・30日)
    public final static String LAST_COUNT_C_30_ANDROID = "last_count_c_30_android";
    public final static String LAST_COUNT_C_30_IOS = "last_count_c_30_ios";
    public final static String LAST_COUNT_C_30_OTHER = "last_count_c_30_other";

    public final static String LAST_COUNT_C_ALL_TOTAL = "last_count_c_all_total";//コンテンツ(端末別・カウント・累計)
    public final static String LAST_COUNT_C_ALL_ANDROID = "last_count_c_all_android";
    public final static String LAST_COUNT_C_ALL_IOS = "last_count_c_all_ios";
    public final static String LAST_COUNT_C_ALL_OTHER = "last_count_c_all_other";

    /******************************************************************
     *各共通定数群
     *******************************************************************/
    public final static int CONNECTION_TIMEOUT = 40000;//タイムアウト時間
    /**
     * 24×60×60×1000 = 86400000 milliseconds, which fits in an int. Multiplying it by more than 24
     * days overflows: 25×86400000 = 2160000000 exceeds 2147483647, so widen to long first.
     */
    public final static int ONE_DAY_MILLIS = 86400000;

    /**
     * Codes 1000 to 1002 resolve to plate_thumb/, plate_detail/ and plate_thumb/default.jpg. The
     * first two end with "/", so a file name is appended after the call.
     */
    public final static int PLATE_THUMB_IMAGE_GET = 1000;
    public final static int PLATE_DETAIL_IMAGE_GET = 1001;
    public final static int PLATE_GET_DEF = 1002;
    /**
     * Relative help paths. getURL appends them to the base domain according to the app or cloud
     * mode.
     */
    public final static String URL_HELP_APP = "doc/help/sp/";
    public final static String URL_HELP_CLOUD = "doc/help/spc/";
    /**
     * An absolute address that getURL never returns.
     */
    public final static String URL_SET_PLATE = "http://boot-host.example/carryfree/set_plate.php";

    public final static String FUNCTION_PLATE_THUMB_GET = "plate_thumb/";
    public final static String FUNCTION_PLATE_DETAIL_GET = "plate_detail/";
    public final static String FUNCTION_PLATE_DEFAULT_GET = "plate_thumb/default.jpg";

    /**
     * The short strings "sp" and "cf" are distinct app identifiers.
     */
    public final static String APP_SP = "sp";
    public final static String APP_CF = "cf";

    /**
     * None of the FUNCTION_* paths starts with "/", so any base they join must end with one.
     * DOMAIN_REL does, and a custom debug domain must as well, or the host and path run together.
     */
    public final static String FUNCTION_TAG_LIST_GET = "api/tag/tag_list.php";
    public final static String FUNCTION_TAG_ACTIVATE = "api/tag/activate.php";
    public final static String FUNCTION_TAG_LINK_DEVICE = "api/tag/links.php";
    public final static String FUNCTION_TAG_LINK_NORMAL = "api/tag/links.php";
    public final static String FUNCTION_TAG_ACTIVATE_CHECK = "api/tag/activate.php";
    public final static String FUNCTION_TAG_ACTIVATE_DATE = "api/tag/activate_date.php";
    public final static String FUNCTION_TAG_GET = "api/tag/get.php";
    /**
     * The short-URL and mono-URL converters sit directly under api/, not under api/tag/.
     */
    public final static String FUNCTION_TAG_GET_ORIGINAL_URL = "api/convert_shorturl.php";
    public final static String FUNCTION_TAG_GET_ORIGINAL_URL_FROM_MONO = "api/convert_monourl.php";
    /**
     * Unlinking reaches api/tag/put.php, which is under tag/ and therefore a different path from
     * the bookmark put.php.
     */
    public final static String FUNCTION_TAG_UNLINK = "api/tag/put.php";
    public final static String FUNCTION_TAG_SYNC = "api/tag/get.php";
    public final static String FUNCTION_TAG_UPDATE = "api/tag/update.php";
    public final static String FUNCTION_TAG_SWITCH_AVAILABLE = "api/tag/valid.php";
    public final static String FUNCTION_TAG_UNLINK_CUSTOM = "api/tag/links.php";
    public final static String FUNCTION_TAG_PURCHASE_SITE = "api/tag/purchase_site.json";

    public final static String FUNCTION_BOOKMARK_GET = "api/bookmark/get.php";
    public final static String FUNCTION_BOOKMARK_SAVE = "api/bookmark/put.php";
    public final static String FUNCTION_BOOKMARK_PUT = "api/bookmark/put.php";

    public final static String FUNCTION_CONTENT_LIST_GET = "api/bookmark/content_list.php";
    public final static String FUNCTION_CONTENT_LIST_COUNT_GET = "api/bookmark/content_list.php";
    public final static String FUNCTION_CONTENT_DETAIL_GET = "api/bookmark/content_detail.php";

    public final static String FUNCTION_CONTENT_UPDATE = "api/bookmark/update.php";

    public final static String FUNCTION_CONTENT_SAVE = "api/bookmark/save.php";
    public final static String FUNCTION_CONTENT_DELETE = "api/bookmark/delete.php";

    public final static String FUNCTION_LABEL_EDIT = "api/label/edit.php";
    public final static String FUNCTION_LABEL_ADD = "api/label/add.php";
    public final static String FUNCTION_LABEL_GET = "api/label/get.php";
    public final static String FUNCTION_LABEL_BATCH_UPDATE = "api/label/batch_update.php";
    public final static String FUNCTION_LABEL_SORT = "api/label/sort.php";

    public final static String FUNCTION_ACCCOUNT_LOGIN = "api/exclusive_login.php";
    public final static String FUNCTION_ACCCOUNT_LOGIN_CLOUD = "api/login.php";
    public final static String FUNCTION_ACCCOUNT_SNS_LOGIN = "api/user/registration.php";
    public final static String FUNCTION_ACCCOUNT_REGISTRATION = "api/user/registration.php";
    public final static String FUNCTION_ACCCOUNT_LOGOUT = "api/user/logout.php";
    public final static String FUNCTION_ACCCOUNT_CHANGE_PASSWORD = "api/user/change_password.php";
    public final static String FUNCTION_ACCCOUNT_USER_INFO = "api/user/info.php";
    public final static String FUNCTION_ACCCOUNT_REGISTER_MAILADDRESS = "api/user/store_mail.php";
    public final static String FUNCTION_ACCCOUNT_RESET_PASSWORD = "api/user/reset_password.php";

    public final static String FUNCTION_ACCCOUNT_CHANGE_USER_NAME = "api/user/change_user_name.php";
    public final static String FUNCTION_ACCCOUNT_CHANGE_PROJECT_NAME = "api/user/change_project_name.php";

    public final static String FUNCTION_ANALYTICS_TOP = "api/analytics/top_plate_count_os.php";
    public final static String FUNCTION_ANALYTICS_TOP_CONTENTS = "api/analytics/top_contents_count_os.php";
    public final static String FUNCTION_ANALYTICS_LIST = "api/analytics/detail_count.php";
    public final static String FUNCTION_ANALYTICS_CONTENTS_LIST = "api/analytics/detail_contents_count.php";

    public final static String FUNCTION_ANALYTICS_TAG_DETAIL = "api/analytics/detail_all_type.php";
    public final static String FUNCTION_ANALYTICS_CONTENTS_DETAIL = "api/analytics/detail_contents_all_type.php";

    public final static String FUNCTION_ANALYTICS_TAG_DETAIL_ALL = "api/analytics/plate_all_type.php";
    public final static String FUNCTION_ANALYTICS_CONTENTS_DETAIL_ALL = "api/analytics/contents_all_type.php";

    public final static String FUNCTION_ANALYTICS_USER_INFO = "api/analytics/unique_user.php";
    public final static String FUNCTION_ANALYTICS_PLATFORM = "api/analytics/platform.php";
    public final static String FUNCTION_ANALYTICS_CUSTOM = "api/analytics/custom.php";
    public final static String FUNCTION_ANALYTICS_DEVICE_COUNT = "api/analytics/device_count.php";
    public final static String FUNCTION_ANALYTICS_USER_COOKIE = "api/analytics/get_access_user.php";
    public final static String FUNCTION_ANALYTICS_COOKIE_INFO = "api/analytics/get_access_cookie_info.php";
    public final static String FUNCTION_ANALYTICS_EVERY_HOUR = "api/analytics/hour_all_type.php";
    public final static String FUNCTION_ANALYTICS_EVERY_MINUTE = "api/analytics/minute_all_type.php";
    /**
     * The two home count paths have no extension, unlike the .php analytics scripts above them.
     */
    public final static String FUNCTION_ANALYTICS_HOME_CONTENT = "api/analytics/contents/count";
    public final static String FUNCTION_ANALYTICS_HOME_PLATE = "api/analytics/plate/count";

    public final static String FUNCTION_SYNC_IMPORT = "api/load_datas.php";
    public final static String FUNCTION_SYNC_EXPORT = "api/save_datas.php";
    /**
     * Unlike the import and export paths, this one has no api/ prefix.
     */
    public final static String FUNCTION_SYNC_CONVERT = "convert_app_data.php";

    /**
     * The app and cloud document directories. The tutorial constants below hold the same two
     * strings.
     */
    public final static String FUNCTION_ETC_CHECK_AGREEMENT_POLICY_APP = "doc/sp/";
    public final static String FUNCTION_ETC_CHECK_AGREEMENT_POLICY_CLOUD = "doc/spc/";
    public final static String FUNCTION_ETC_FEEDBACK_SEND = "TODO";
    /**
     * These four upload paths are never appended by getURL, whose upload case yields the bare
     * base.
     */
    public final static String FUNCTION_ETC_UPLOAD_PLATE_IMAGE = "api/common/upload_plate_image.php";
    public final static String FUNCTION_ETC_UPLOAD_PLATE_PLACE_IMAGE = "api/common/upload_place_image.php";
    public final static String FUNCTION_ETC_UPLOAD_CONTENT_IMAGE = "api/common/upload_content_image.php";
    public final static String FUNCTION_ETC_UPLOAD_TILE_IMAGE = "api/common/upload_tile_image.php";
    public final static String FUNCTION_ETC_EDIT_IMAGE = "api/common/edit_image.php";
    public final static String FUNCTION_ETC_DELETE_IMAGE = "api/common/delete_image.php";
    public final static String FUNCTION_ETC_GET_IMAGE = "api/common/get_image.php";
    /**
     * An absolute URL. getURL returns it as-is for API_CHECK_BOOT, whatever the debug mode.
     */
    public final static String FUNCTION_CHECK_BOOT = "http://boot-host.example/boot/check.php";

    public final static String FUNCTION_ETC_TUTORIAL_APP = "doc/sp/";
    public final static String FUNCTION_ETC_TUTORIAL_CLOUD = "doc/spc/";
    public final static String FUNCTION_ETC_TUTORIAL_IMAGE_APP = "doc/sp/";
    public final static String FUNCTION_ETC_TUTORIAL_IMAGE_CLOUD = "doc/spc/";

    public final static String FUNCTION_ACCOUNT_IMPORT = "api/account_imp.php";
    public final static String FUNCTION_ACCOUNT_EXPORT = "api/account_exp.php";

    public final static String FUNCTION_ADD_POINT = "api/point/add.php";
    public final static String FUNCTION_GET_FUNCTION_POINTS = "api/point/functions.json";
    public final static String FUNCTION_GET_TERM_POINTS = "api/point/terms.json";
    public final static String FUNCTION_UPDATE_EXPIRATION_DATE = "api/point/consume.php";//ポイント消費の種別を指定ステータスを変更
    public final static String FUNCTION_RELEASE_FUNCTION = "api/point/consume.php";//ポイント消費の種別を指定ステータスを変更

    /**
     * The owner and concierge paths carry no file extension.
     */
    public final static String FUNCTION_OWNER_GET_USER_LIST = "api/owners/get_user_list";
    public final static String FUNCTION_OWNER_GET_PLATE_LIST = "api/owners/get_plate_list";
    public final static String FUNCTION_OWNER_UNREGISTER_OWNER_PLATE = "api/owners/unregister_owner_plate";

    public final static String FUNCTION_CONCIERGE_GET_USER_LIST = "api/concierge/user_list";
    public final static String FUNCTION_CONCIERGE_USER_GET_PLATES = "api/concierge/get_plates";
    public final static String FUNCTION_CONCIERGE_USER_SET_PLATES = "api/concierge/set_plates";
    public final static String FUNCTION_CONCIERGE_USER_DELETE_PLATE = "api/concierge/delete_plate";

    /**
     * Ints 1 and 0, whereas GPS_SERVICE_USE and GPS_SERVICE_DISUSE use strings for a similar
     * on/off pair.
     */
    public final static int AVAILABLE_ENABLE = 1;//アプリ画面で選択可能にする
    public final static int AVAILABLE_DISABLE = 0;//アプリ画面で選択不可にする

    /**
     * String flags "0" and "1", separate from the int LOGIN_TYPE_* values further down.
     */
    public final static String LOGIN_NORMAL = "0";//ログイン
    public final static String LOGIN_FORCE = "1";//強制ログイン

    /**
     * Two distinct after-login modes, 10 and 20.
     */
    public final static int AFTER_LOGIN_GET_SYNC_DATA = 10;
    public final static int AFTER_LOGIN_NORMAL = 20;

    /**
     * The image types are strings. Declaration order is 1, 3, 2, 5, and 4 is unused.
     */
    public final static String I_TYPE_PLATE = "1";//プレート
    public final static String I_TYPE_TILE = "3";//タイル
    public final static String I_TYPE_CONTENT = "2";//コンテンツ
    public final static String I_TYPE_PLATE_PLACE = "5";//プレート設置場所

    /**
     * The image actions are the strings "1" for replace and "2" for delete.
     */
    public final static String IMAGE_ACTION_REPLACE = "1";// 画像更新
    public final static String IMAGE_ACTION_DELETE = "2";// 画像削除

    /**
     * A conversion flag: 0 means not converted and 1 means converted.
     */
    public final static int DATA_UNCONVERTED = 0;
    public final static int DATA_CONVERTED = 1;

    //フラグ類
    public final static String TYPE_CONTENT = "1";
    /**
     * TYPE and ANALYTICS_TYPE both use "0" for tag and "1" for content, while LABEL_TYPE below
     * uses "1" and "2". A value cannot be passed between these groups without mapping it.
     */
    public final static String TYPE_TAG = "0";

    public final static String ANALYTICS_TYPE_TAG = "0";
    public final static String ANALYTICS_TYPE_CONTENT = "1";

    public final static String LABEL_TYPE_TAG = "1";
    public final static String LABEL_TYPE_CONTENT = "2";

    //プレートタイプ 0:プレート 1:スイッチプレート 2:コンテンツタイル
    public final static String CONTENT_TYPE_NORMAL = "0";
    /**
     * These string content types do not line up with LINK_TYPE numbers: random is "3" here but
     * LINK_TYPE_RANDOM is 5, and rotation is "4" here against 6.
     */
    public final static String CONTENT_TYPE_SWITCH = "1";
    public final static String CONTENT_TYPE_OWNER = "16";

    /**
     * Tiles is "2", the same number as LINK_TYPE_TILES.
     */
    public final static String CONTENT_TYPE_TILES = "2";
    public final static String CONTENT_TYPE_RANDOM = "3";
    public final static String CONTENT_TYPE_ROTATION = "4";

    /**
     * The language and custom types, "11" and "12", match LINK_TYPE_LANGUAGE and LINK_TYPE_CUSTOM.
     */
    public static final String CONTENT_TYPE_LANGUAGE = "11";
    public static final String CONTENT_TYPE_CUSTOM = "12";

    /**
     * The time and week types, "13" and "14", match LINK_TYPE_TIME and LINK_TYPE_WEEK.
     */
    public static final String CONTENT_TYPE_TIME = "13";
    public static final String CONTENT_TYPE_WEEK = "14";

    /**
     * Rotation, random and tiles all use the strings "1" to "8" as sub types. A sub type value
     * only has meaning together with its content type.
     */
    public final static String SUB_TYPE_ROTATION_1 = "1";
    public final static String SUB_TYPE_ROTATION_2 = "2";
    public final static String SUB_TYPE_ROTATION_3 = "3";
    public final static String SUB_TYPE_ROTATION_4 = "4";
    public final static String SUB_TYPE_ROTATION_5 = "5";
    public final static String SUB_TYPE_ROTATION_6 = "6";
    public final static String SUB_TYPE_ROTATION_7 = "7";
    public final static String SUB_TYPE_ROTATION_8 = "8";

    public final static String SUB_TYPE_RANDOM_1 = "1";
    public final static String SUB_TYPE_RANDOM_2 = "2";
    public final static String SUB_TYPE_RANDOM_3 = "3";
    public final static String SUB_TYPE_RANDOM_4 = "4";
    public final static String SUB_TYPE_RANDOM_5 = "5";
    public final static String SUB_TYPE_RANDOM_6 = "6";
    public final static String SUB_TYPE_RANDOM_7 = "7";
    public final static String SUB_TYPE_RANDOM_8 = "8";

    public final static String SUB_TYPE_TILES_1 = "1";
    public final static String SUB_TYPE_TILES_2 = "2";
    public final static String SUB_TYPE_TILES_3 = "3";
    public final static String SUB_TYPE_TILES_4 = "4";
    public final static String SUB_TYPE_TILES_5 = "5";
    public final static String SUB_TYPE_TILES_6 = "6";
    public final static String SUB_TYPE_TILES_7 = "7";
    public final static String SUB_TYPE_TILES_8 = "8";

    //1:Android 2:iphone 9:その他
    public final static String SUB_TYPE_SWITCH_ANDROID = "1";
    /**
     * Switch sub types are "1", "2" and "9", whereas the int SUB_TYPE_ANDROID, SUB_TYPE_I_PHONE
     * and SUB_TYPE_OTHER below are 0, 1 and 2. Android is "1" here but 0 there.
     */
    public final static String SUB_TYPE_SWITCH_IOS = "2";
    public final static String SUB_TYPE_SWITCH_OTHER = "9";

    /**
     * The margin flags are the strings "1" and "0".
     */
    public final static String TILES_MARGIN_ON = "1";
    public final static String TILES_MARGIN_OFF = "0";

    /**
     * The tile background modes are "0" for default and "1" for custom.
     */
    public final static String TILES_BG_MODE_DEFAULT = "0";
    public final static String TILES_BG_MODE_CUSTOM = "1";

    /**
     * The string ends with the query key, so the content value is concatenated directly after it.
     */
    public final static String TILES_PREVIEW_URL = "https://service-host.example/tiles/tiles_prev.php?content=";
    /**
     * Two forms of one directory. Use the no-slash form after a base that ends with "/", such as
     * COMMON_DOMAIN, and the slashed form after one that does not, to avoid a doubled or missing
     * slash.
     */
    public final static String TILES_IMAGE_MIDDLE_DIR_NO_SLUSH = "upload/bookmark/";
    public final static String TILES_IMAGE_MIDDLE_DIR = "/upload/bookmark/";

    /**
     * A three-column grid.
     */
    public final static int NUM_OF_COLUMNS = 3;
    /**
     * The padding is in dp and must be scaled by display density before use as pixels. For
     * example, 8 dp at density 2.0 is 16 px.
     */
    public final static int GRID_PADDING = 8; //dp
    /**
     * SUB_TYPE_NORMAL and SUB_TYPE_ANDROID are both 0, so the value alone cannot tell them apart.
     */
    public final static int SUB_TYPE_NORMAL = 0;
    public final static int SUB_TYPE_I_PHONE = 1;
    public final static int SUB_TYPE_ANDROID = 0;
    public final static int SUB_TYPE_OTHER = 2;
    /**
     * The int tile sub types are zero-based: SUB_TYPE_TILE_1 is 0 while the string
     * SUB_TYPE_TILES_1 is "1". Converting between them means adding or subtracting one.
     */
    public final static int SUB_TYPE_TILE_1 = 0;
    public final static int SUB_TYPE_TILE_2 = 1;
    public final static int SUB_TYPE_TILE_3 = 2;
    public final static int SUB_TYPE_TILE_4 = 3;
    public final static int SUB_TYPE_TILE_5 = 4;
    public final static int SUB_TYPE_TILE_6 = 5;
    public final static int SUB_TYPE_TILE_7 = 6;
    public final static int SUB_TYPE_TILE_8 = 7;

    /**
     * None of the three prefixes begins another, so a name built from one prefix never matches a
     * check for a different one.
     */
    public final static String PREFIX_PLATE_IMAGES = "PLATE_dkmsqu_";
    public final static String PREFIX_CONTENT_IMAGES = "CONTENT_eappdk_";
    public final static String PREFIX_TILE_ICONS = "TILE_feaefa_";
    /**
     * The string ends with "?", so query parameters are appended directly.
     */
    public final static String WIFI_URL = "https://service-host.example/wifi/?";

    /**
     * COMMON_DOMAIN and the custom content prefix use http, while PLATE_DOMAIN uses https. Both
     * domains end with "/".
     */
    public final static String CUSTOM_CONTENT_URL_PREFIX = "http://service-host.example/custom/contents/";
    public final static String COMMON_DOMAIN = "http://service-host.example/";
    public final static String PLATE_DOMAIN = "https://service-host.example/";
    /**
     * The two tester addresses differ only in their final 0 or 1 segment.
     */
    public final static String TESTER_REGISTRATION_URL = "https://service-host.example/tools/tester/0/";
    public final static String TESTER_CANCELLATION_URL = "https://service-host.example/tools/tester/1/";
    /**
     * getURL's base in release mode. It ends with "/" as every FUNCTION_* path expects.
     */
    public static final String DOMAIN_REL =  "https://api-host.example/";
    /**
     * At most ten contents can be edited on the plate edit screen.
     */
    public static final int CURRENT_EDIT_CONTENTS_MAX_COUNT = 10;               //プレート編集画面で編集可能とするコンテンツ数
    /**
     * At most ten plates can be edited in the concierge screens.
     */
    public static final int CURRENT_EDIT_PLATES_MAX_COUNT = 10;                 //コンシェルジュで編集可能とするプレート数

    /**
     * Four modes, numbered 0 to 3.
     */
    public final static int MODE_REL = 0;//リリース
    public final static int MODE_DEV = 1;//開発用
    public final static int MODE_S = 2;//ステージング
    public final static int MODE_T = 3;//テスト用

    public final static String UPLOAD_FILE_NAME = "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa";
    /**
     * The page sizes are the string "20", not an int, so arithmetic on them needs Integer.parseInt
     * first.
     */
    public final static String DEFAULT_CONTENT_READ_COUNT = "20";//コンテンツ取得の際に一度に表示するコンテンツ数
    public final static String DEFAULT_PLATE_READ_COUNT = "20";//プレート取得の際に一度に表示するプレート数

    /******************************************************************
     *各状態群
     *******************************************************************/
    public final static int POWER_GENERAL = 0;//権限(一般)
    /**
     * The permission levels jump from 1 to 100: general and manager are 0 and 1, browse and
     * affiliate are 100 and 101.
     */
    public final static int POWER_MANAGER = 1;//権限(マネージャー)
    public final static int POWER_BROWSE = 100;//権限(閲覧者)
    public final static int POWER_AFIILIATE = 101;//権限(アフィリエイト)

    /**
     * The two home modes are 0 for content and 1 for plate.
     */
    public final static int HOME_MODE_CONTENT = 0;//ホーム(コンテンツ)
    public final static int HOME_MODE_PLATE = 1;//ホーム(プレート)

    /**
     * The individual and realtime granularities both use 0, 1 and 2 for day, hour and minute.
     */
    public final static int ANALYTICS_INDIVIDUAL_DAY = 0;//対象期間当日別
    public final static int ANALYTICS_INDIVIDUAL_HOUR = 1;//対象期間時間別
    public final static int ANALYTICS_INDIVIDUAL_MINUTE = 2;//対象期間分別

    public final static int ANALYTICS_REALTIME_DAY = 0;//リアルタイム日別
    public final static int ANALYTICS_REALTIME_HOUR = 1;//リアルタイム時間別
    public final static int ANALYTICS_REALTIME_MINUTE = 2;//リアルタイム分別

    /**
     * These are indices 0 to 6, not durations: ANALYTICS_REALTIME_INTERVAL_30_SEC is 3, not 30.
     * The seconds live only in the name.
     */
    public final static int ANALYTICS_REALTIME_INTERVAL_5_SEC = 0;
    public final static int ANALYTICS_REALTIME_INTERVAL_10_SEC = 1;
    public final static int ANALYTICS_REALTIME_INTERVAL_15_SEC = 2;
    public final static int ANALYTICS_REALTIME_INTERVAL_30_SEC = 3;
    public final static int ANALYTICS_REALTIME_INTERVAL_1_MIN = 4;
    public final static int ANALYTICS_REALTIME_INTERVAL_3_MIN = 5;
    public final static int ANALYTICS_REALTIME_INTERVAL_5_MIN = 6;

    /**
     * Five entry modes, 0 to 4.
     */
    public final static int FROM_MODE_SPLASH = 0;
    public final static int FROM_MODE_DAY_CHECK = 1;
    public final static int FROM_MODE_AGREEMENT = 2;
    public final static int FROM_MODE_PRIVACY_POLICY = 3;
    public final static int FROM_MODE_SWITCH_ACCOUNT = 4;

    /**
     * The agreement check types are 0 for all, 1 and 2.
     */
    public final static int AP_CHECK_TYPE_ALL = 0;
    public final static int AP_CHECK_TYPE_AG = 1;
    public final static int AP_CHECK_TYPE_PP = 2;

    /**
     * Term codes 0 to 9, distinct from the PER_* granularity below.
     */
    public final static int TERM_TOTAL = 0;
    public final static int TERM_MONTHLY = 1;
    public final static int TERM_WEEKLY = 2;
    public final static int TERM_LAST_MONTH = 3;
    public final static int TERM_THIS_MONTH = 4;
    public final static int TERM_LAST_WEEK = 5;
    public final static int TERM_THIS_WEEK = 6;
    public final static int TERM_DAILY = 7;
    public final static int TERM_OPTION = 8;
    public final static int TERM_DATE = 9;

    /**
     * Four granularities, 0 to 3.
     */
    public final static int PER_DAY = 0;
    public final static int PER_WEEK = 1;
    public final static int PER_MONTH = 2;
    public final static int PER_YEAR = 3;

    /**
     * The sort fields are id, name and cdate, and the directions are ascend or descend.
     */
    public final static String SORT_ORDER_ID = "id";
    public final static String SORT_ORDER_NAME = "name";
    public final static String SORT_ORDER_DATE = "cdate";
    public final static String SORT_DIRECTION_ASC = "ascend";
    public final static String SORT_DIRECTION_DESC = "descend";

    /**
     * Padded with a space on each side, so each can be concatenated between other words without
     * adding separators.
     */
    public final static String ASC = " asc ";
    public final static String DESC = " desc ";

    /**
     * The four search types are 0 to 3.
     */
    public final static int SEARCH_TYPE_CONTENT = 0;
    public final static int SEARCH_TYPE_PLATE = 1;
    public final static int SEARCH_TYPE_CATEGORY = 2;
    public final static int SEARCH_TYPE_KEYWORD = 3;

    /**
     * These three lack final, so they are not compile-time constants and cannot be used as switch
     * case labels.
     */
    public static int BOOKMARK_CONFIRM_ADD = 0;
    public static int BOOKMARK_CONFIRM_EDIT = 1;
    public static int BOOKMARK_CONFIRM_SHARE = 2;

    /**
     * These hold the same strings as INTENT_KEY_KEYWORD, INTENT_KEY_LABEL and INTENT_KEY_CODE.
     */
    public final static String SEARCH_FROM_KEYWORD = "KEYWORD";
    public final static String SEARCH_FROM_LABEL = "LABEL";
    public final static String SEARCH_FROM_CODE = "CODE";//コード読み取り

    /**
     * The user types are 0 for a new registration and 1.
     */
    public final static int USER_TYPE_NEW = 0;//新規登録ユーザ
    public final static int USER_TYPE_REP = 1;

    /**
     * Value 2 is skipped: ID takes 0 and 1, name 3 and 4, date 5 and 6.
     */
    public final static int SORT_ID_DESC = 0;//ID降順
    public final static int SORT_ID_ASC = 1;//ID昇順
    public final static int SORT_NAME_DESC = 3;//名前降順
    public final static int SORT_NAME_ASC = 4;//名前昇順
    public final static int SORT_DATE_DESC = 5;//登録降順
    public final static int SORT_DATE_ASC = 6;//登録昇順

    /**
     * The source screens are numbered 0 to 3.
     */
    public final static int KIND_LABEL = 0;//カテゴリ一覧から
    public final static int KIND_CONTENT = 1;//コンテンツ一覧から
    public final static int KIND_TAG = 2;//プレート一覧から
    public final static int KIND_NEW = 3;//プレート新規登録から

    /**
     * Three login types, 0 to 2, distinct from the string LOGIN_NORMAL and LOGIN_FORCE flags.
     */
    public final static int LOGIN_TYPE_NORMAL = 0;//通常
    public final static int LOGIN_TYPE_FACEBOOK = 1;//facebook
    public final static int LOGIN_TYPE_TWITTER = 2;//twitter

    /**
     * The mail state strings are "0", "1" and "2".
     */
    public final static String MAIL_STATE_UNREGISTER = "0";//未登録
    public final static String MAIL_STATE_CHECKING = "1";//確認中
    public final static String MAIL_STATE_REGISTERED = "2";//確認済み

    /**
     * These are boxed Integer, so compare them with equals. The == operator tests identity, which
     * only holds here because small values come from the Integer cache. There is no constant for
     * 2.
     */
    public final static Integer BILLING_RESPONSE_RESULT_OK = 0;
    public final static Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public final static Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public final static Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public final static Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public final static Integer BILLING_RESPONSE_RESULT_ERROR = 6;
    public final static Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public final static Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * The two-letter pass codes are TW, FB and WB.
     */
    public final static String PASS_TWITTER= "TW";
    public final static String PASS_FACEBOOK= "FB";
    public final static String PASS_WEIBO= "WB";

    /**
     * The use kinds are the strings "2" and "1".
     */
    public final static String USE_RELEASE_FUNCTION = "2";
    public final static String USE_TAG_EXTEND_PERIOD = "1";

    /**
     * Returns true when the string parses to 0 through 14 or to 16; 15 and anything outside that
     * range return false. For example, "16" is true, "15" is false, and "99" (LINK_TYPE_ORIGIN) is
     * false.
     */
    public static boolean isContentTypeExist(String contentType) {
        try {
            // parseInt throws for null, for blank or padded text such as " 3", and for values
            // beyond int range. All of these land in the catch block and return false. A leading
            // "+" or leading zeros still parse, so "+3" and "03" both count.
            int contentTypeInt = Integer.parseInt(contentType);
            // These listed values are exactly the LINK_TYPE constants plus LINK_TYPE_NORMAL. A new
            // link type has to be added here as well before it passes this check.
            if (contentTypeInt == 0 || contentTypeInt == 1 || contentTypeInt == 2 || contentTypeInt == 3 || contentTypeInt == 4
                    || contentTypeInt == 5 || contentTypeInt == 6 || contentTypeInt == 7 || contentTypeInt == 8 || contentTypeInt == 9
                    || contentTypeInt == 10 || contentTypeInt == 13  || contentTypeInt == 12
                    || contentTypeInt == 14  || contentTypeInt == 16 || contentTypeInt == 11) {
                return true;
            }
            else
            {
                return false;
            }
        } catch (Exception e) {
            // Every parse failure ends here as false, so the result cannot tell a malformed string
            // apart from an unknown type.
            return false;
        }
    }

    /**
     * Builds a request URL from an operation code. The base comes from the debug setting, then the
     * switch either appends a path, appends a mode-dependent document path, or replaces the base
     * with an absolute address. A code with no case returns the base alone, and the method never
     * returns null from this switch.
     */
    public static final String getURL(int url_unit_type){
        String url = "";
        // The base comes from the custom domain in CommonPrefs under debug and from DOMAIN_REL
        // otherwise. Every relative path appended below depends on that base ending with "/".
        if (SmartPlateApp.DEBUG_MODE) {
            url = CommonPrefs.getCustomDomain();
        } else {
            url = DOMAIN_REL;
        }
        // Each case label must be unique. Adding a code whose value equals an existing label fails
        // to compile, so check the 1000 to 1002 plate image values and every API_* value first.
        switch(url_unit_type){
            case API_ANALYTICS_TOP:
                url += FUNCTION_ANALYTICS_TOP;
                break;
            case API_ANALYTICS_TOP_CONTENTS:
                url += FUNCTION_ANALYTICS_TOP_CONTENTS;
                break;
            case API_ANALYTICS_LIST:
                url += FUNCTION_ANALYTICS_LIST;
                break;
            case API_ANALYTICS_CONTENTS_LIST:
                url += FUNCTION_ANALYTICS_CONTENTS_LIST;
                break;

            case API_ANALYTICS_TAG_DETAIL:
                url += FUNCTION_ANALYTICS_TAG_DETAIL;
                break;
            case API_ANALYTICS_CONTENTS_DETAIL:
                url += FUNCTION_ANALYTICS_CONTENTS_DETAIL;
                break;
            case API_ANALYTICS_TAG_DETAIL_ALL:
                url += FUNCTION_ANALYTICS_TAG_DETAIL_ALL;
                break;
            case API_ANALYTICS_CONTENTS_DETAIL_ALL:
                url += FUNCTION_ANALYTICS_CONTENTS_DETAIL_ALL;
                break;
            case API_ANALYTICS_USER_INFO:
                url += FUNCTION_ANALYTICS_USER_INFO;
                break;
            case API_ANALYTICS_PLATFORM:
                url += FUNCTION_ANALYTICS_PLATFORM;
                break;
            case API_ANALYTICS_CUSTOM:
                url += FUNCTION_ANALYTICS_CUSTOM;
                break;
            case API_ANALYTICS_DEVICE_COUNT:
                url += FUNCTION_ANALYTICS_DEVICE_COUNT;
                break;
            case API_ANALYTICS_USER_COOKIE:
                url += FUNCTION_ANALYTICS_USER_COOKIE;
                break;
            case API_ANALYTICS_COOKIE_INFO:
                url += FUNCTION_ANALYTICS_COOKIE_INFO;
                break;
            case API_ANALYTICS_EVERY_HOUR:
                url += FUNCTION_ANALYTICS_EVERY_HOUR;
                break;
            case API_ANALYTICS_EVERY_MINUTE:
                url += FUNCTION_ANALYTICS_EVERY_MINUTE;
                break;
            // All four content home codes append one shared path, so getURL(150) and getURL(153)
            // return the same string.
            case API_ANALYTICS_HOME_CONTENT_TOTAL:
                url += FUNCTION_ANALYTICS_HOME_CONTENT;
                break;
            case API_ANALYTICS_HOME_CONTENT_30_DAYS:
                url += FUNCTION_ANALYTICS_HOME_CONTENT;
                break;
            case API_ANALYTICS_HOME_CONTENT_7_DAYS:
                url += FUNCTION_ANALYTICS_HOME_CONTENT;
                break;
            case API_ANALYTICS_HOME_CONTENT_TODAY:
                url += FUNCTION_ANALYTICS_HOME_CONTENT;
                break;
            case API_ANALYTICS_HOME_PLATE_TOTAL:
                url += FUNCTION_ANALYTICS_HOME_PLATE;
                break;
            case API_ANALYTICS_HOME_PLATE_30_DAYS:
                url += FUNCTION_ANALYTICS_HOME_PLATE;
                break;
            case API_ANALYTICS_HOME_PLATE_7_DAYS:
                url += FUNCTION_ANALYTICS_HOME_PLATE;
                break;
            case API_ANALYTICS_HOME_PLATE_TODAY:
                url += FUNCTION_ANALYTICS_HOME_PLATE;
                break;
            case API_TAG_GET:
                url += FUNCTION_TAG_GET;
                break;
            case API_TAG_GET_ORIGINAL_URL:
                url += FUNCTION_TAG_GET_ORIGINAL_URL;
                break;
            case API_TAG_GET_ORIGINAL_URL_FROM_MONO:
                url += FUNCTION_TAG_GET_ORIGINAL_URL_FROM_MONO;
                break;
            case API_TAG_UPDATE:
                url += FUNCTION_TAG_UPDATE;
                break;
            case API_TAG_ACTIVATE:
                url += FUNCTION_TAG_ACTIVATE;
                break;
            // Deactivation reuses the activation path.
            case API_TAG_DEACTIVATE:
                url += FUNCTION_TAG_ACTIVATE;
                break;
            case API_TAG_UNLINK:
                url += FUNCTION_TAG_UNLINK;
                break;
            case API_TAG_SWITCH_AVAILABLE:
                url += FUNCTION_TAG_SWITCH_AVAILABLE;
                break;
            case API_TAG_LIST_GET:
                url += FUNCTION_TAG_LIST_GET;
                break;
            // The count shares the tag list path.
            case API_TAG_LIST_COUNT_GET:
                url += FUNCTION_TAG_LIST_GET;
                break;
            case API_TAG_SYNC:
                url += FUNCTION_TAG_SYNC;
                break;
            case API_TAG_ACTIVATE_CHECK:
                url += FUNCTION_TAG_ACTIVATE_CHECK;
                break;
            case API_TAG_ACTIVATE_DATE:
                url += FUNCTION_TAG_ACTIVATE_DATE;
                break;
            case API_TAG_PURCHASE_SITE:
                url += FUNCTION_TAG_PURCHASE_SITE;
                break;
            case API_BOOKMARK_GET:
                url += FUNCTION_BOOKMARK_GET;
                break;
            case API_BOOKMARK_PUT:
                url += FUNCTION_BOOKMARK_PUT;
                break;
            case API_BOOKMARK_SAVE:
                url += FUNCTION_BOOKMARK_SAVE;
                break;
            case API_TAG_UNLINK_CUSTOM:
                url += FUNCTION_TAG_UNLINK_CUSTOM;
                break;
            case API_CONTENT_LIST_GET:
                url += FUNCTION_CONTENT_LIST_GET;
                break;
            case API_CONTENT_LIST_COUNT_GET:
                url += FUNCTION_CONTENT_LIST_COUNT_GET;
                break;
            case API_CONTENT_DETAIL_GET:
                url += FUNCTION_CONTENT_DETAIL_GET;
                break;
            case API_CONTENT_UPDATE:
                url += FUNCTION_CONTENT_UPDATE;
                break;
            case API_CONTENT_SAVE:
                url += FUNCTION_CONTENT_SAVE;
                break;
            case API_CONTENT_DELETE:
                url += FUNCTION_CONTENT_DELETE;
                break;
            case API_LABEL_EDIT:
                url += FUNCTION_LABEL_EDIT;
                break;
            case API_LABEL_BATCH_UPDATE:
                url += FUNCTION_LABEL_BATCH_UPDATE;
                break;
            case API_LABEL_SORT:
                url += FUNCTION_LABEL_SORT;
                break;
            case API_LABEL_ADD:
                url += FUNCTION_LABEL_ADD;
                break;
            case API_LABEL_GET:
                url += FUNCTION_LABEL_GET;
                break;
            case API_ACCOUNT_LOGIN:
                url += FUNCTION_ACCCOUNT_LOGIN;
                break;
            case API_ACCOUNT_LOGIN_CLOUD:
                url += FUNCTION_ACCCOUNT_LOGIN_CLOUD;
                break;
            case API_ACCOUNT_SNS_LOGIN:
                url += FUNCTION_ACCCOUNT_SNS_LOGIN;
                break;
            case API_ACCOUNT_REGISTRATION:
                url += FUNCTION_ACCCOUNT_REGISTRATION;
                break;
            case API_ACCOUNT_LOGOUT:
                url += FUNCTION_ACCCOUNT_LOGOUT;
                break;
            case API_ACCOUNT_CHANGE_PASSWORD:
                url += FUNCTION_ACCCOUNT_CHANGE_PASSWORD;
                break;
            case API_ACCOUNT_USER_INFO:
                url += FUNCTION_ACCCOUNT_USER_INFO;
                break;
            case API_ACCOUNT_REGISTER_MAILADDRESS:
                url += FUNCTION_ACCCOUNT_REGISTER_MAILADDRESS;
                break;
            case API_ACCOUNT_RESET_PASSWORD:
                url += FUNCTION_ACCCOUNT_RESET_PASSWORD;
                break;
            case API_ACCOUNT_CHANGE_USER_NAME:
                url += FUNCTION_ACCCOUNT_CHANGE_USER_NAME;
                break;
            case API_ACCOUNT_CHANGE_PROJECT_NAME:
                url += FUNCTION_ACCCOUNT_CHANGE_PROJECT_NAME;
                break;
            case API_SYNC_EXPORT:
                url += FUNCTION_SYNC_EXPORT;
                break;
            case API_SYNC_IMPORT:
                url += FUNCTION_SYNC_IMPORT;
                break;
            case API_SYNC_CONVERT:
                url += FUNCTION_SYNC_CONVERT;
                break;
            case API_ETC_CHECK_AGREEMENT_POLICY:
                // Util.isAppMode() decides between doc/sp/ and doc/spc/ each time this runs, so
                // the same code can produce different URLs if the mode changes.
                url += Util.isAppMode() ? FUNCTION_ETC_CHECK_AGREEMENT_POLICY_APP : FUNCTION_ETC_CHECK_AGREEMENT_POLICY_CLOUD;
                break;
            case API_ETC_FEEDBACK_SEND:
                // This assigns instead of appending, discarding the base domain chosen above.
                url =  FUNCTION_ETC_FEEDBACK_SEND;
                break;
            case API_ETC_UPLOAD_IMAGE:
                // Appending an empty string leaves the base domain as the full result.
                url += "";
                break;
            case API_ETC_DELETE_IMAGE:
                url += FUNCTION_ETC_DELETE_IMAGE;
                break;
            case API_ETC_GET_IMAGE:
                url += FUNCTION_ETC_GET_IMAGE;
                break;
            case API_ETC_EDIT_IMAGE:
                url += FUNCTION_ETC_EDIT_IMAGE;
                break;
            case API_ETC_TUTORIAL:
                url += Util.isAppMode() ? FUNCTION_ETC_TUTORIAL_APP : FUNCTION_ETC_TUTORIAL_CLOUD;
                break;
            case API_ACCOUNT_EXPORT:
                url += FUNCTION_ACCOUNT_EXPORT;
                break;
            case API_ACCOUNT_IMPORT:
                url += FUNCTION_ACCOUNT_IMPORT;
                break;
            case API_ETC_TUTORIAL_IMAGE:
                url += Util.isAppMode() ? FUNCTION_ETC_TUTORIAL_IMAGE_APP : FUNCTION_ETC_TUTORIAL_IMAGE_CLOUD;
                break;
            case API_ADD_POINT:
                url += FUNCTION_ADD_POINT;
                break;
            case API_UPDATE_EXPIRATION_DATE:
                url += FUNCTION_UPDATE_EXPIRATION_DATE;
                break;
            case API_RELEASE_FUNCTION:
                url += FUNCTION_RELEASE_FUNCTION;
                break;
            case API_GET_FUNCTION_POINTS:
                url += FUNCTION_GET_FUNCTION_POINTS;
                break;
            case API_GET_TERM_POINTS:
                url += FUNCTION_GET_TERM_POINTS;
                break;
            case API_CONCIERGE_GET_USER_LIST:
                url += FUNCTION_CONCIERGE_GET_USER_LIST;
                break;
            case API_CONCIERGE_USER_GET_PLATES:
                url += FUNCTION_CONCIERGE_USER_GET_PLATES;
                break;
            case API_CONCIERGE_USER_SET_PLATES:
                url += FUNCTION_CONCIERGE_USER_SET_PLATES;
                break;
            case API_CONCIERGE_USER_DELETE_PLATE:
                url += FUNCTION_CONCIERGE_USER_DELETE_PLATE;
                break;
            case API_OWNER_GET_USER_LIST:
                url += FUNCTION_OWNER_GET_USER_LIST;
                break;
            case API_OWNER_GET_PLATE_LIST:
                url += FUNCTION_OWNER_GET_PLATE_LIST;
                break;
            case API_OWNER_UNREGISTER_OWNER_PLATE:
                url += FUNCTION_OWNER_UNREGISTER_OWNER_PLATE;
                break;
            // Both image paths end with "/", so the caller appends the file name. The default case
            // appends a complete file path.
            case PLATE_DETAIL_IMAGE_GET:
                url += FUNCTION_PLATE_DETAIL_GET;
                break;
            case PLATE_THUMB_IMAGE_GET:
                url += FUNCTION_PLATE_THUMB_GET;
                break;
            case PLATE_GET_DEF:
                url += FUNCTION_PLATE_DEFAULT_GET;
                break;
            // Help follows the same app or cloud choice as the agreement and tutorial cases.
            case DOC_HELP:
                url += Util.isAppMode() ? URL_HELP_APP : URL_HELP_CLOUD;
                break;
            // An assignment, as with feedback, so the debug domain has no effect on this code.
            case API_CHECK_BOOT:
                url = FUNCTION_CHECK_BOOT;
                break;
        }

        // Codes without a case, such as API_ACCOUNT_SWITCH, arrive here still holding only the
        // base domain.
        return url;
    }
}
