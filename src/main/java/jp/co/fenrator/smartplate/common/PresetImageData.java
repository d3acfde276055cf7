/*
 * Maps preset image numbers to Android drawable resource ids, and tile icon numbers to string
 * resource ids. The constructor fills a TreeMap field with image-number-to-drawable entries. The
 * three getImageResourceId overloads read that map and fall back to a caller value or to the
 * no_image drawable when the key is missing, the text is not a number, or the stored value is 0.
 * getTileIconName does not use the map at all: it is a switch over the TILES_IC constants that
 * returns a label string resource. The IMAGE_ID and TILES_IC constants are plain ints, so the
 * image lookups and the label switch accept any number, listed or not.
 */
package jp.co.fenrator.smartplate.common;

import java.util.TreeMap;

import jp.co.fenrator.smartplate.R;

/**
 * プリセットイメージデータクラス
 * プリセットイメージは、標準、SNS、アプリ、タイルの4カテゴリに分けて管理されています。
 * プリセットイメージIDは以降に定義されています。
 */
public class PresetImageData {

    //標準カテゴリ
    public static final int PRESET_CATEGORY_STANDARD = 0;

    //SNSカテゴリ
    public static final int PRESET_CATEGORY_SNS = 1;

    //Appカテゴリ
    public static final int PRESET_CATEGORY_APP = 2;

    //タイルカテゴリ
    public static final int PRESET_CATEGORY_TILE = 3;

    //Facebook
    public static final int IMAGE_ID_FACEBOOK_1 = 10;
    /**
     * IMAGE_ID values are keys for presetImageHm. Several of them here and below (FACEBOOK_1,
     * GOOGLE_PLUS, TWITTER, MAIL, PHONE, LOCATION, NETWORK, FOURSQUARE_3, LINE, SMS, WIFI,
     * YOUTUBE_CHANNEL) equal 10. That is the only key the constructors insert, so each of them
     * resolves to content_def. Every other IMAGE_ID value finds no entry and takes the fallback
     * path in getImageResourceId.
     */
    public static final int IMAGE_ID_FACEBOOK_2 = 13;

    public static final int IMAGE_ID_GOOGLE_PLUS = 10;
    public static final int IMAGE_ID_TWITTER = 10;
    public static final int IMAGE_ID_CONTACT = 11;
    /**
     * The numbering has gaps (12, 14, 15, 17, 23, 26, 29 and more are unused), and values are not
     * in declaration order: LINKED_IN_2 is 41 and sits after SETTING_2 at 53. Pick a new value by
     * checking the whole list, not just the previous line.
     */
    public static final int IMAGE_ID_LINKED_IN = 16;

    public static final int IMAGE_ID_MAIL = 10;
    public static final int IMAGE_ID_PHONE = 10;
    public static final int IMAGE_ID_MAN = 18;

    public static final int IMAGE_ID_WOMAN = 19;

    public static final int IMAGE_ID_SPY = 20;

    public static final int IMAGE_ID_MOVIE = 21;
    public static final int IMAGE_ID_TAGS = 22;

    public static final int IMAGE_ID_WHATS_UP = 24;
    public static final int IMAGE_ID_WIKI = 25;

    public static final int IMAGE_ID_APP_STORE = 27;
    public static final int IMAGE_ID_GOOGLE_PLAY = 28;

    public static final int IMAGE_ID_HOME = 30;
    public static final int IMAGE_ID_INFO = 31;
    public static final int IMAGE_ID_INSTAGRAM = 32;
    public static final int IMAGE_ID_LIGHT = 33;

    public static final int IMAGE_ID_PEN = 35;

    public static final int IMAGE_ID_SEARCH = 37;

    public static final int IMAGE_ID_SKYPE = 38;

    public static final int IMAGE_ID_LOCATION = 10;
    public static final int IMAGE_ID_WEIBO = 40;

    public static final int IMAGE_ID_ALIBABA = 42;
    public static final int IMAGE_ID_ALIEXPRESS = 43;
    public static final int IMAGE_ID_AMAZON = 44;
    public static final int IMAGE_ID_DROPBOX = 45;

    public static final int IMAGE_ID_NETWORK = 10;
    public static final int IMAGE_ID_GOOGLE_PLUS2 = 46;

    public static final int IMAGE_ID_TWITTER_2 = 47;

    public static final int IMAGE_ID_WECHAT = 48;
    public static final int IMAGE_ID_CART = 49;

    public static final int IMAGE_ID_NOTE = 50;
    public static final int IMAGE_ID_PAPER = 51;

    public static final int IMAGE_ID_FOURSQUARE_3 = 10;
    public static final int IMAGE_ID_LINE = 10;
    public static final int IMAGE_ID_SETTING = 52;
    public static final int IMAGE_ID_SETTING_2 = 53;

    public static final int IMAGE_ID_LINKED_IN_2 = 41;
    public static final int IMAGE_ID_SMS = 10;
    public static final int IMAGE_ID_WIFI = 10;

    public static final int IMAGE_ID_YOUTUBE_CHANNEL = 10;

    //タイルアイコン
    public static final int TILES_IC_1_BROWSER = 1;
    /**
     * TILES_IC values are the case labels of getTileIconName. They live in their own number space,
     * separate from the IMAGE_ID keys of presetImageHm. For example, TILES_IC_10_HEART is 10 like
     * the default image key, but it is never looked up in the map.
     */
    public static final int TILES_IC_2_SEARCH = 2;
    public static final int TILES_IC_3_PIN = 3;
    public static final int TILES_IC_4_NAVI = 4;
    public static final int TILES_IC_5_INFO = 5;
    public static final int TILES_IC_6_HELP = 6;
    public static final int TILES_IC_7_HOME = 7;
    public static final int TILES_IC_8_FUKI = 8;
    public static final int TILES_IC_9_CALL = 9;
    public static final int TILES_IC_10_HEART = 10;
    public static final int TILES_IC_11_FLAG = 11;
    public static final int TILES_IC_12_BOX = 12;
    public static final int TILES_IC_13_SETTINGS = 13;
    public static final int TILES_IC_14_TAG = 14;
    public static final int TILES_IC_15_PIC = 15;
    public static final int TILES_IC_16_MAN = 16;
    public static final int TILES_IC_17_WOMAN = 17;
    public static final int TILES_IC_18_FACEBOOK = 18;
    public static final int TILES_IC_19_TWITTER = 19;
    public static final int TILES_IC_20_CLOUD = 20;
    public static final int TILES_IC_21_FOURSQUARE = 21;
    public static final int TILES_IC_22_LINKEDIN = 22;
    public static final int TILES_IC_23_INSTAGRAM = 23;
    public static final int TILES_IC_24_GOOGLEPLUS = 24;
    public static final int TILES_IC_25_ITUNES = 25;
    public static final int TILES_IC_26_PLAY = 26;
    public static final int TILES_IC_27_YAHOO = 27;
    public static final int TILES_IC_28_AMAZON = 28;
    public static final int TILES_IC_29_CALENDAR = 29;
    public static final int TILES_IC_30_CAMERA = 30;
    public static final int TILES_IC_31_CHAT = 31;
    public static final int TILES_IC_32_CLOUD = 32;
    public static final int TILES_IC_33_CONTACT = 33;
    public static final int TILES_IC_34_DELETE = 34;
    public static final int TILES_IC_35_DOWNLOAD = 35;
    public static final int TILES_IC_36_DRINK = 36;
    public static final int TILES_IC_37_EARTH = 37;
    public static final int TILES_IC_38_FOOD = 38;
    public static final int TILES_IC_39_GMAIL = 39;
    public static final int TILES_IC_40_INFO = 40;
    public static final int TILES_IC_41_LIKE = 41;
    public static final int TILES_IC_42_LIKE2 = 42;
    public static final int TILES_IC_43_LINK = 43;
    public static final int TILES_IC_44_MAIL = 44;
    public static final int TILES_IC_45_MEMBERS = 45;
    public static final int TILES_IC_46_MEMO = 46;
    public static final int TILES_IC_47_MENU = 47;
    public static final int TILES_IC_48_PAYPAL = 48;
    public static final int TILES_IC_49_PEPLE = 49;
    public static final int TILES_IC_50_PINTAREST = 50;
    public static final int TILES_IC_51_PLACE_ON_MAP = 51;
    public static final int TILES_IC_52_PLUS = 52;
    public static final int TILES_IC_53_UPLOAD = 53;
    public static final int TILES_IC_54_VIDEO = 54;
    public static final int TILES_IC_55_ADD = 55;
    public static final int TILES_IC_56_LINE = 56;
    public static final int TILES_IC_57_V = 57;
    /**
     * No TILES_IC constant is declared for 58 or 59. The tile numbering jumps from 57 to 60, and
     * getTileIconName has no case for those two numbers, so they get the default label.
     */
    public static final int TILES_IC_60_BEER = 60;
    public static final int TILES_IC_61_CART = 61;
    public static final int TILES_IC_62_COCKTAIL = 62;
    public static final int TILES_IC_63_FISH = 63;
    public static final int TILES_IC_64_GAME = 64;
    public static final int TILES_IC_65_MEAT = 65;
    public static final int TILES_IC_66_PIZZA = 66;
    public static final int TILES_IC_67_RAKUTEN = 67;
    public static final int TILES_IC_68_SONG = 68;
    public static final int TILES_IC_69_WATER = 69;
    public static final int TILES_IC_70_WEATHER = 70;
    public static final int TILES_IC_71_SEVEN = 71;

    //国旗
    public static final int TILES_IC_1000 = 1000;
    /**
     * Flag tile ids run as a contiguous block from 1000 to 1053. Each one has its own case in
     * getTileIconName, so a new flag needs both a constant here and a matching case there.
     */
    public static final int TILES_IC_1001 = 1001;
    public static final int TILES_IC_1002 = 1002;
    public static final int TILES_IC_1003 = 1003;
    public static final int TILES_IC_1004 = 1004;
    public static final int TILES_IC_1005 = 1005;
    public static final int TILES_IC_1006 = 1006;
    public static final int TILES_IC_1007 = 1007;
    public static final int TILES_IC_1008 = 1008;
    public static final int TILES_IC_1009 = 1009;
    public static final int TILES_IC_1010 = 1010;
    public static final int TILES_IC_1011 = 1011;
    public static final int TILES_IC_1012 = 1012;
    public static final int TILES_IC_1013 = 1013;
    public static final int TILES_IC_1014 = 1014;
    public static final int TILES_IC_1015 = 1015;
    public static final int TILES_IC_1016 = 1016;
    public static final int TILES_IC_1017 = 1017;
    public static final int TILES_IC_1018 = 1018;
    public static final int TILES_IC_1019 = 1019;
    public static final int TILES_IC_1020 = 1020;
    public static final int TILES_IC_1021 = 1021;
    public static final int TILES_IC_1022 = 1022;
    public static final int TILES_IC_1023 = 1023;
    public static final int TILES_IC_1024 = 1024;
    public static final int TILES_IC_1025 = 1025;
    public static final int TILES_IC_1026 = 1026;
    public static final int TILES_IC_1027 = 1027;
    public static final int TILES_IC_1028 = 1028;
    public static final int TILES_IC_1029 = 1029;
    public static final int TILES_IC_1030 = 1030;
    public static final int TILES_IC_1031 = 1031;
    public static final int TILES_IC_1032 = 1032;
    public static final int TILES_IC_1033 = 1033;
    public static final int TILES_IC_1034 = 1034;
    public static final int TILES_IC_1035 = 1035;
    public static final int TILES_IC_1036 = 1036;
    public static final int TILES_IC_1037 = 1037;
    public static final int TILES_IC_1038 = 1038;
    public static final int TILES_IC_1039 = 1039;
    public static final int TILES_IC_1040 = 1040;
    public static final int TILES_IC_1041 = 1041;
    public static final int TILES_IC_1042 = 1042;
    public static final int TILES_IC_1043 = 1043;
    public static final int TILES_IC_1044 = 1044;
    public static final int TILES_IC_1045 = 1045;
    public static final int TILES_IC_1046 = 1046;
    public static final int TILES_IC_1047 = 1047;
    public static final int TILES_IC_1048 = 1048;
    public static final int TILES_IC_1049 = 1049;
    public static final int TILES_IC_1050 = 1050;
    public static final int TILES_IC_1051 = 1051;
    public static final int TILES_IC_1052 = 1052;
    public static final int TILES_IC_1053 = 1053;

    /**
     * カテゴリ毎のイメージマップ
     */
    public TreeMap<Integer, Integer> presetImageHm;

    /**
     * The no-argument constructor gives the same map contents as the category constructor with
     * PRESET_CATEGORY_STANDARD: one entry, key 10 to content_def.
     */
    public PresetImageData() {
        presetImageHm = new TreeMap<>();
        //デフォルト画像
        presetImageHm.put(10, R.drawable.content_def);
    }

    /**
     * Only the category value decides what the map holds. For example, new
     * PresetImageData(PRESET_CATEGORY_SNS) leaves presetImageHm empty, so every getImageResourceId
     * call on it takes the fallback path.
     */
    public PresetImageData(int prisetCategory) {
        presetImageHm = new TreeMap<>();

        // The switch compares against PRESET_CATEGORY_STANDARD, SNS, APP and TILE (0 to 3). A
        // value outside that range reaches default and, like the SNS, APP and TILE cases, adds
        // nothing, so the map stays empty but non-null.
        switch (prisetCategory) {

            //標準カテゴリーの場合
            case PRESET_CATEGORY_STANDARD:
                // Key 10 is the image number shared by the IMAGE_ID constants that equal 10. Its
                // value is the drawable resource id returned for any of them.
                presetImageHm.put(10, R.drawable.content_def);
                break;
            // The SNS, APP and TILE cases add no entries. With the category constructor, key 10
            // exists only for PRESET_CATEGORY_STANDARD.
            case PRESET_CATEGORY_SNS:
                break;
            case PRESET_CATEGORY_APP:
                break;
            case PRESET_CATEGORY_TILE:
                break;
            default:
                break;
        }
    }

    /**
     * Takes the number straight from the caller, with nImageResId as the result to use when the
     * map has no entry. Example: with the standard map, (10, x) returns content_def. (99, x)
     * returns x. (99, 0) returns no_image, because the fallback of 0 hits the zero check below.
     */
    public int getImageResourceId(int imageId, int nImageResId) {

        // The fallback is set before the lookup so that it survives if the lookup throws partway.
        int imageResourceId = nImageResId;

        try {
            // TreeMap.get returns null for a missing key. Casting that null to int unboxes it and
            // throws NullPointerException, which the catch swallows, leaving imageResourceId at
            // nImageResId. A present key overwrites it with the stored drawable id.
            imageResourceId = (int) presetImageHm.get(imageId);
        } catch (Exception ex) {
            // 取得できない場合は引数の値を使う
        }

        // Zero is treated as "no resource" whether it came from the caller's fallback or from a
        // stored value. Either way it is replaced with no_image, so this method returns 0 only if
        // no_image itself is 0.
        if (imageResourceId == 0) {
            imageResourceId = R.drawable.no_image;
        }

        return imageResourceId;
    }

    /**
     * Same lookup as the int overload, with the number given as text. Example: "10" becomes 10 and
     * returns content_def. "abc", "" or null make parseInt throw NumberFormatException, and the
     * caller's nImageResId is kept.
     */
    public int getImageResourceId(String imageId, int nImageResId) {

        int imageResourceId = nImageResId;

        try {
            // Integer.parseInt does not trim, so " 10" with a space fails here and falls back
            // instead of matching key 10. The catch also covers out-of-range text such as
            // "99999999999".
            int nImageId = Integer.parseInt(imageId);

            // Two different failures end in the same catch: a bad string fails at parseInt, while
            // a valid number with no entry fails at this unboxing through NullPointerException. A
            // caller cannot tell these cases apart from the result.
            imageResourceId = (int) presetImageHm.get(nImageId);
        } catch (Exception ex) {
            // 取得できない場合は引数の値を使う
        }

        // As in the int overload, a 0 from either the fallback or the map becomes no_image.
        if (imageResourceId == 0) {
            imageResourceId = R.drawable.no_image;
        }

        return imageResourceId;
    }


    /**
     * This version has no caller fallback. The result is either the drawable stored for the parsed
     * number or no_image. Example: "10" on a standard map gives content_def, while "10" on an SNS
     * map, "5", or null all give no_image.
     */
    public int getImageResourceId(String imageId) {

        // Starting from no_image means the missing-key and bad-string paths need no extra
        // handling. A failure before the assignment below leaves this value as it is.
        int imageResourceId = R.drawable.no_image;

        try {
            int nImageId = Integer.parseInt(imageId);
            // A missing key makes the unboxing throw NullPointerException rather than return a
            // value, so control goes to the catch.
            imageResourceId = (int) presetImageHm.get(nImageId);
        } catch (Exception ex) {
            // This reassignment repeats the initial value. Both failure paths
            // (NumberFormatException from parseInt and NullPointerException from unboxing) end at
            // no_image.
            imageResourceId = R.drawable.no_image;
        }

        // The only way to reach this check with 0 is a map entry whose value is 0, since both
        // fallback paths already hold no_image.
        if (imageResourceId == 0) {
            imageResourceId = R.drawable.no_image;
        }

        return imageResourceId;
    }


    /**
     * Returns the string resource id of a tile icon's label, chosen purely by a switch on the tile
     * number. It does not read presetImageHm, and the constructor's category has no effect on it.
     * Any number without a case, listed constant or not, gets app_name_cf2.
     */
    public int getTileIconName(int nImageId) {

        // The 0 start value never reaches the return: every case assigns a resource id and default
        // assigns app_name_cf2.
        int nStringResId = 0;
        // Case labels must be compile-time constants, which the static final TILES_IC ints are.
        // Two constants with the same value would make this switch fail to compile, so tile
        // numbers must stay distinct.
        switch (nImageId) {
            case TILES_IC_1_BROWSER:
                nStringResId = R.string.tile_ic_browser;
                break;
            case TILES_IC_2_SEARCH:
                nStringResId = R.string.tile_ic_search;
                break;
            // TILES_IC_3_PIN and TILES_IC_4_NAVI have no case, so tile numbers 3 and 4 fall to
            // default and return app_name_cf2.
            case TILES_IC_5_INFO:
                nStringResId = R.string.tile_ic_info;
                break;
            case TILES_IC_6_HELP:
                nStringResId = R.string.tile_ic_help;
                break;
            case TILES_IC_7_HOME:
                nStringResId = R.string.tile_ic_home;
                break;
            case TILES_IC_8_FUKI:
                nStringResId = R.string.tile_ic_fuki;
                break;
            case TILES_IC_9_CALL:
                nStringResId = R.string.tile_ic_call;
                break;
            case TILES_IC_10_HEART:
                nStringResId = R.string.tile_ic_heart;
                break;
            // TILES_IC_11_FLAG has no case. Tile number 11 returns the default app_name_cf2.
            case TILES_IC_12_BOX:
                nStringResId = R.string.tile_ic_box;
                break;
            case TILES_IC_13_SETTINGS:
                nStringResId = R.string.tile_ic_settings;
                break;
            case TILES_IC_14_TAG:
                nStringResId = R.string.tile_ic_tag;
                break;
            // TILES_IC_15_PIC has no case. Tile number 15 returns the default app_name_cf2.
            case TILES_IC_16_MAN:
                nStringResId = R.string.tile_ic_man;
                break;
            case TILES_IC_17_WOMAN:
                nStringResId = R.string.tile_ic_woman;
                break;
            case TILES_IC_18_FACEBOOK:
                nStringResId = R.string.tile_ic_facebook;
                break;
            case TILES_IC_19_TWITTER:
                nStringResId = R.string.tile_ic_twitter;
                break;
            case TILES_IC_20_CLOUD:
                nStringResId = R.string.tile_ic_cloud1;
                break;
            case TILES_IC_21_FOURSQUARE:
                nStringResId = R.string.tile_ic_foursquare;
                break;
            case TILES_IC_22_LINKEDIN:
                nStringResId = R.string.tile_ic_linkedin;
                break;
            case TILES_IC_23_INSTAGRAM:
                nStringResId = R.string.tile_ic_instagram;
                break;
            case TILES_IC_24_GOOGLEPLUS:
                nStringResId = R.string.tile_ic_google_plus;
                break;
            // TILES_IC_25_ITUNES and TILES_IC_26_PLAY have no case. Numbers 25 and 26 fall to
            // default.
            case TILES_IC_27_YAHOO:
                nStringResId = R.string.tile_ic_yahoo;
                break;
            case TILES_IC_28_AMAZON:
                nStringResId = R.string.tile_ic_amazon;
                break;
            case TILES_IC_29_CALENDAR:
                nStringResId = R.string.tile_ic_calender;
                break;
            case TILES_IC_30_CAMERA:
                nStringResId = R.string.tile_ic_camera;
                break;
            case TILES_IC_31_CHAT:
                nStringResId = R.string.tile_ic_chat;
                break;
            // Tiles 20 and 32 are both named CLOUD, but they map to different strings,
            // tile_ic_cloud1 and tile_ic_cloud2.
            case TILES_IC_32_CLOUD:
                nStringResId = R.string.tile_ic_cloud2;
                break;
            case TILES_IC_33_CONTACT:
                nStringResId = R.string.tile_ic_contact;
                break;
            // TILES_IC_34_DELETE has no case. Number 34 returns the default app_name_cf2.
            case TILES_IC_35_DOWNLOAD:
                nStringResId = R.string.tile_ic_download;
                break;
            case TILES_IC_36_DRINK:
                nStringResId = R.string.tile_ic_drink;
                break;
            // TILES_IC_37_EARTH has no case. Number 37 returns the default app_name_cf2.
            case TILES_IC_38_FOOD:
                nStringResId = R.string.tile_ic_food;
                break;
            case TILES_IC_39_GMAIL:
                nStringResId = R.string.tile_ic_gmail;
                break;
            // Tile 40 uses tile_ic_info2, separate from the tile_ic_info returned for tile 5.
            case TILES_IC_40_INFO:
                nStringResId = R.string.tile_ic_info2;
                break;
            case TILES_IC_41_LIKE:
                nStringResId = R.string.tile_ic_like1;
                break;
            // TILES_IC_42_LIKE2 has no case. Number 42 returns app_name_cf2, not the tile_ic_like1
            // string used for 41.
            case TILES_IC_43_LINK:
                nStringResId = R.string.tile_ic_link;
                break;
            case TILES_IC_44_MAIL:
                nStringResId = R.string.tile_ic_mail;
                break;
            case TILES_IC_45_MEMBERS:
                nStringResId = R.string.tile_ic_members;
                break;
            case TILES_IC_46_MEMO:
                nStringResId = R.string.tile_ic_memo;
                break;
            case TILES_IC_47_MENU:
                nStringResId = R.string.tile_ic_menu;
                break;
            case TILES_IC_48_PAYPAL:
                nStringResId = R.string.tile_ic_paypal;
                break;
            case TILES_IC_49_PEPLE:
                nStringResId = R.string.tile_ic_peple;
                break;
            case TILES_IC_50_PINTAREST:
                nStringResId = R.string.tile_ic_pintarest;
                break;
            case TILES_IC_51_PLACE_ON_MAP:
                nStringResId = R.string.tile_ic_place_on_map;
                break;
            // TILES_IC_52_PLUS has no case. Number 52 returns the default app_name_cf2.
            case TILES_IC_53_UPLOAD:
                nStringResId = R.string.tile_ic_upload;
                break;
            case TILES_IC_54_VIDEO:
                nStringResId = R.string.tile_ic_video;
                break;
            case TILES_IC_55_ADD:
                nStringResId = R.string.tile_ic_add;
                break;
            case TILES_IC_56_LINE:
                nStringResId = R.string.tile_ic_line;
                break;
            case TILES_IC_57_V:
                nStringResId = R.string.tile_ic_v;
                break;
            case TILES_IC_60_BEER:
                nStringResId = R.string.tile_ic_beer;
                break;
            case TILES_IC_61_CART:
                nStringResId = R.string.tile_ic_cart;
                break;
            case TILES_IC_62_COCKTAIL:
                nStringResId = R.string.tile_ic_cocktail;
                break;
            case TILES_IC_63_FISH:
                nStringResId = R.string.tile_ic_fish;
                break;
            case TILES_IC_64_GAME:
                nStringResId = R.string.tile_ic_game;
                break;
            case TILES_IC_65_MEAT:
                nStringResId = R.string.tile_ic_meat;
                break;
            case TILES_IC_66_PIZZA:
                nStringResId = R.string.tile_ic_pizza;
                break;
            case TILES_IC_67_RAKUTEN:
                nStringResId = R.string.tile_ic_rakuten;
                break;
            case TILES_IC_68_SONG:
                nStringResId = R.string.tile_ic_song;
                break;
            case TILES_IC_69_WATER:
                nStringResId = R.string.tile_ic_water;
                break;
            case TILES_IC_70_WEATHER:
                nStringResId = R.string.tile_ic_weather;
                break;
            case TILES_IC_71_SEVEN:
                nStringResId = R.string.tile_ic_seven;
                break;

            //国旗
            case TILES_IC_1000:
                // Flag labels follow the tile numbers 1000 to 1053 one for one. The string for
                // each country comes only from this case list, with no calculation from the
                // number.
                nStringResId = R.string.tile_ic_japan;
                break;
            case TILES_IC_1001:
                nStringResId = R.string.tile_ic_argentina;
                break;
            case TILES_IC_1002:
                nStringResId = R.string.tile_ic_australia;
                break;
            case TILES_IC_1003:
                nStringResId = R.string.tile_ic_austria;
                break;
            case TILES_IC_1004:
                nStringResId = R.string.tile_ic_belgium;
                break;
            case TILES_IC_1005:
                nStringResId = R.string.tile_ic_brazil;
                break;
            case TILES_IC_1006:
                nStringResId = R.string.tile_ic_cameroon;
                break;
            case TILES_IC_1007:
                nStringResId = R.string.tile_ic_canada;
                break;

            // The blank lines between flag cases only separate groups. Each case still ends in its
            // own break, so there is no fall-through between them.
            case TILES_IC_1008:
                nStringResId = R.string.tile_ic_chile;
                break;
            case TILES_IC_1009:
                nStringResId = R.string.tile_ic_china;
                break;
            case TILES_IC_1010:
                nStringResId = R.string.tile_ic_denmark;
                break;
            case TILES_IC_1011:
                nStringResId = R.string.tile_ic_finland;
                break;
            case TILES_IC_1012:
                nStringResId = R.string.tile_ic_france;
                break;
            case TILES_IC_1013:
                nStringResId = R.string.tile_ic_germany;
                break;
            case TILES_IC_1014:
                nStringResId = R.string.tile_ic_greece;
                break;
            case TILES_IC_1015:
                nStringResId = R.string.tile_ic_hong_kong;
                break;
            case TILES_IC_1016:
                nStringResId = R.string.tile_ic_hungary;
                break;
            case TILES_IC_1017:
                nStringResId = R.string.tile_ic_iceland;
                break;
            case TILES_IC_1018:
                nStringResId = R.string.tile_ic_india;
                break;
            case TILES_IC_1019:
                nStringResId = R.string.tile_ic_indonesia;
                break;
            case TILES_IC_1020:
                nStringResId = R.string.tile_ic_ireland;
                break;
            case TILES_IC_1021:
                nStringResId = R.string.tile_ic_israel;
                break;
            case TILES_IC_1022:
                nStringResId = R.string.tile_ic_italy;
                break;
            case TILES_IC_1023:
                nStringResId = R.string.tile_ic_malaysia;
                break;
            case TILES_IC_1024:
                nStringResId = R.string.tile_ic_mexico;
                break;
            case TILES_IC_1025:
                nStringResId = R.string.tile_ic_netherlands;
                break;
            case TILES_IC_1026:
                nStringResId = R.string.tile_ic_new_zealand;
                break;
            case TILES_IC_1027:
                nStringResId = R.string.tile_ic_norway;
                break;
            case TILES_IC_1028:
                nStringResId = R.string.tile_ic_pakistan;
                break;
            case TILES_IC_1029:
                nStringResId = R.string.tile_ic_palestine;
                break;
            case TILES_IC_1030:
                nStringResId = R.string.tile_ic_peru;
                break;
            case TILES_IC_1031:
                nStringResId = R.string.tile_ic_poland;
                break;
            case TILES_IC_1032:
                nStringResId = R.string.tile_ic_portugal;
                break;
            case TILES_IC_1033:
                nStringResId = R.string.tile_ic_puerto_rico;
                break;
            case TILES_IC_1034:
                nStringResId = R.string.tile_ic_romania;
                break;
            case TILES_IC_1035:
                nStringResId = R.string.tile_ic_russia;
                break;
            case TILES_IC_1036:
                nStringResId = R.string.tile_ic_saudi_arabia ;
                break;
            case TILES_IC_1037:
                nStringResId = R.string.tile_ic_singapore;
                break;
            case TILES_IC_1038:
                nStringResId = R.string.tile_ic_south_africa;
                break;
            case TILES_IC_1039:
                nStringResId = R.string.tile_ic_south_korea;
                break;
            case TILES_IC_1040:
                nStringResId = R.string.tile_ic_spain;
                break;
            case TILES_IC_1041:
                nStringResId = R.string.tile_ic_sweden;
                break;
            case TILES_IC_1042:
                nStringResId = R.string.tile_ic_switzerland;
                break;
            case TILES_IC_1043:
                nStringResId = R.string.tile_ic_thailand;
                break;
            case TILES_IC_1044:
                nStringResId = R.string.tile_ic_turkey;
                break;
            case TILES_IC_1045:
                nStringResId = R.string.tile_ic_uk;
                break;
            case TILES_IC_1046:
                nStringResId = R.string.tile_ic_ukraine;
                break;


            case TILES_IC_1047:
                nStringResId = R.string.tile_ic_uruguay;
                break;
            case TILES_IC_1048:
                nStringResId = R.string.tile_ic_usa;
                break;
            case TILES_IC_1049:
                nStringResId = R.string.tile_ic_venezuela;
                break;

            // Cases 1050 to 1053 close the flag block. Any higher number, such as 1054, has no
            // case and gets the default label.
            case TILES_IC_1050:
                nStringResId = R.string.tile_ic_vietnam;
                break;
            case TILES_IC_1051:
                nStringResId = R.string.tile_ic_phillipines;
                break;
            case TILES_IC_1052:
                nStringResId = R.string.tile_ic_bulgaria;
                break;
            case TILES_IC_1053:
                nStringResId = R.string.tile_ic_taiwan;
                break;

            // This catches every number not listed above, including negatives, the uncased tile
            // numbers and the numbers between 72 and 999. The app name string is the fallback
            // label.
            default:
                nStringResId = R.string.app_name_cf2;
        }
        // The result is always a string resource id chosen by the switch. Callers still need to
        // resolve it through Android resources to get the text.
        return nStringResId;
    }
}
