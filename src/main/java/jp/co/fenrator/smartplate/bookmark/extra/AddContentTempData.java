/*
 * Holds the values typed into the add-content screens, grouped by target service in public fields.
 * It implements Serializable so a screen can receive it in the ADD_CONTENT_TEMP_DATA intent extra,
 * fill in its own fields and put it back into its result, which lets the same form be refilled
 * when it is opened again.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import java.io.Serializable;

public class AddContentTempData implements Serializable {
    /**
     * A fixed serialVersionUID lets instances written into one Intent be read back from the next.
     */
    private static final long serialVersionUID = 1L;

    public String url;

    // グーグルマップ用
    public String launchMapLat;
    public String launchMapLon;
    public String launchMapKeyword;
    // 緯度経度
    public String jpLat;
    public String jpLon;
    // マップナビ用
    public int mapNaviStartCheck;
    public String mapNaviStartLat;
    public String mapNaviStartLon;
    public String mapNaviEndLat;
    public String mapNaviEndLon;
    public String mapNaviWay;
    // LINE用
    public String lineAccuntId;
    public int lineRadio;
    // mail用
    public String mailTo;
    public String mailCc;
    public String mailBcc;
    public String mailSub;
    public String mailBody;
    // Facebook用
    public String fbid;
    /**
     * FacebookActivity stores 0 for browser mode, 1 for app mode and 2 for the QR-reading path.
     */
    public int fbRadio;
    // 電話用
    public String callNum;
    // sms用
    public String smsNum;
    // twitter用
    public String twitterId;
    // 無線ランタッチ用
    public String wifiSsid;
    public String wifiPw;
    public String wifiMA;
    // 翻訳用
    public String langFrom;
    public String langTo;
    // youtube用
    public String youtubeVideoId;
    public String youtubeStartTime;
    public String youtubeStartTimeDisp;
    // Foursquare用
    public String venueId;
    // 翻訳用
    public String transUrl;
    // Google（GooglePlus）用
    public String googlePlusUserId;
}
