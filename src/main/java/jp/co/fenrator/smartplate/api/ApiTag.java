/*
 * Runs one tag-related server request, chosen by a numeric task code, inside the background step
 * doInBackground. A caller fills an ApiTagParams through one of its setData methods and passes it
 * with the task code to the constructor. The task code picks the private handler and is also
 * passed to Constants.getURL for that handler's base URL. Each handler clears the inherited obj
 * field, appends query parameters read from the params object, and parses the JSON reply into a
 * model through getJsonDataGet. Any exception is caught and replaced by an ErrorData in obj.
 * Dispatch holds the Context's lock, so tasks sharing one Context run one at a time; the sync task
 * also rewrites the local Tag and Links tables.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import com.activeandroid.query.Delete;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.PurchaseSiteData;
import jp.co.fenrator.smartplate.base.model.TagActivateDate;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.base.model.TagPutData;
import jp.co.fenrator.smartplate.base.model.TagSyncData;
import jp.co.fenrator.smartplate.base.model.TagUnlinkData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Tag;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ApiTag extends BaseApi {

    /**
     * Request inputs, held by reference as passed to the constructor, so the handler sees whatever
     * values the object has when doInBackground runs, not when the task was built.
     */
    private ApiTagParams params;
    /**
     * Task code from the constructor. doInBackground switches on it, and every handler passes it
     * to Constants.getURL, so one number selects both the code path and the base URL.
     */
    private int task;
    /**
     * Class.toString yields "class " followed by the fully qualified class name; this text is the
     * second ErrorData argument on every error path below.
     */
    private String TAG = getClass().toString();

    /**
     * Mutable holder of request inputs with public fields. Each setData method fills only the
     * fields its own request reads and leaves every other field as it was, so an instance reused
     * for a second request still carries the first request's values in the untouched fields.
     */
    public static class ApiTagParams {
        public String id;
        public String offset;
        public String number;
        public String ids;
        public String tags;
        /**
         * label_ids and labelIds are separate fields. tagGet sends only label_ids, while tagUpdate
         * appends both, one after the other, through the same label-id array helper.
         */
        public String label_ids;
        public String labelIds;
        public String name;
        public String available;
        public String order;
        public String direction;
        public String tag;
        public String activationCode;
        public String type;
        public String[] urls;
        public String[] icons;
        public String[] txts;
        public String uid;
        public String beaconUuid;
        public String url;
        public String bookmarkId;
        public String label;
        public String keyword;
        public String latitude;
        public String longitude;
        public String datum;
        public String iPath;
        public String shortUrl;
        public String monoUrl;
        /**
         * Makes tagGet send total_number=10 instead of 1. Only setDataTagGetHome sets it and no
         * setter clears it, so it is false only on an instance that never went through that
         * setter.
         */
        public boolean isHome;

        // get tag list
        public void setDataTagGet(String offset,
                                  String number,
                                  String ids,
                                  String tags,
                                  String label_ids,
                                  String name,
                                  String available,
                                  String order,
                                  String direction) {
            // Fills the nine filter and paging fields that tagGet reads; isHome is left as it was.
            this.offset = offset;
            this.number = number;
            this.ids = ids;
            this.tags = tags;
            this.label_ids = label_ids;
            this.name = name;
            this.available = available;
            this.order = order;
            this.direction = direction;
        }

        public void setDataTagGetHome(String offset,
                                      String number,
                                      String ids,
                                      String tags,
                                      String label_ids,
                                      String name,
                                      String available,
                                      String order,
                                      String direction) {
            this.offset = offset;
            this.number = number;
            this.ids = ids;
            this.tags = tags;
            this.label_ids = label_ids;
            this.name = name;
            this.available = available;
            this.order = order;
            this.direction = direction;
            // The only difference from setDataTagGet: tagGet will ask for total_number=10 rather
            // than 1.
            this.isHome = true;
        }

        // delete tag
        public void setDataTagUnlink(String tag) {
            // Sets only tag. The tagUnlink handler (task 232) reads id and available instead,
            // which the two-argument overload further down sets.
            this.tag = tag;
        }

        // activate tag (url)
        public void setDataTagActivate(String activationCode, String tag, String name, String uid, String beaconUuid) {
            // The activate handler appends each of these five values as its own query parameter,
            // after a fixed mode=0.
            this.activationCode = activationCode;
            this.tag = tag;
            this.name = name;
            this.uid = uid;
            this.beaconUuid = beaconUuid;
        }

        // deactivate tag
        public void setDataTagDeactivate(String tag) {
            // deactivate reads only tag and sends it as tagurl with mode=1.
            this.tag = tag;
        }

        // set tag (url)
        // set tag (device)
        // set tag (message)
        public void setDataTagLinkCustom(String tag, String uid, String type, String[] urls, String latitude, String longitude) {
            this.tag = tag;
            this.type = type;
            this.urls = urls;
            this.uid = uid;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        // set tag (tiles)
        public void setDataTagLinkTiles(String tag, String uid, String type, String[] urls, String[] icons, String[] txts, String latitude, String longitude) {
            this.tag = tag;
            this.type = type;
            this.urls = urls;
            this.icons = icons;
            this.txts = txts;
            this.uid = uid;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        // set tag (random)
        public void setDataTagLinkRandom(String tag, String uid, String type, String[] urls, String latitude, String longitude) {
            this.tag = tag;
            this.type = type;
            this.urls = urls;
            this.uid = uid;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        // set tag (rotation)
        public void setDataTagLinkRotation(String tag, String uid, String type, String[] urls, String latitude, String longitude) {
            this.tag = tag;
            this.type = type;
            this.urls = urls;
            this.uid = uid;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        // delete tag (custom)
        public void setDataTagUnlinkCustom(String tag) {
            this.tag = tag;
        }

        // switch available
        public void setDataTagSwitchAvailable(String url, int available) {
            // The int becomes its decimal text, e.g. 1 becomes "1" and 0 becomes "0".
            // tagSwitchAvailable sends it as the valid parameter, with url sent as tagurl.
            this.url = url;
            this.available = String.valueOf(available);
        }

        // check activation
        public void setDataTagActivateCheck(String tag, String uid) {
            // activateCheck sends tag as tagurl and uid through the tuid helper, not the uid
            // helper that activate uses.
            this.tag = tag;
            this.uid = uid;
        }

        // get activation date
        public void setDataGetActivateDate(String tag) {
            // getActivateDate appends tag through the tag helper.
            this.tag = tag;
        }

        // get purchase_site
        public void setDataTagPurchaseSite() {
        }

        // get tag_list
        public void setDataTagListGet(String label, String keyword, String offset, String number, String order, String direction) {
            // tagListGet reads all six. label "-1" and "0" are special cases there, and number
            // goes out through the limit helper.
            this.label = label;
            this.keyword = keyword;
            this.offset = offset;
            this.number = number;
            this.order = order;
            this.direction = direction;
        }

        // update label & popular
        public void setDataTagUpdate(String id, String tag, String name, String bookmarkId, String available,
                                     String label_ids, String datum, String latitude, String longitude, String labelIds, String iPath) {
            // tagUpdate appends every one of these in a fixed order, plus an i_path value derived
            // from iPath; isHome plays no part.
            this.id = id;
            this.tag = tag;
            this.name = name;
            this.bookmarkId = bookmarkId;
            this.label_ids = label_ids;
            this.datum = datum;
            this.available = available;
            this.latitude = latitude;
            this.longitude = longitude;
            this.labelIds = labelIds;
            this.iPath = iPath;
        }

        // link/unlink from bookmark(label & popular)
        public void setDataTagUnlink(String id, String available) {
            // Overload used by the tagUnlink handler, which sends id and available with
            // bookmark_id fixed to "0".
            this.id = id;
            this.available = available;
        }

        // tagget_original_url(shorturl)
        public void setDataTagGetOriginalFromShortUrl(String shortUrl) {
            // tagGetOriginalUrl sends this value as the tagurl parameter.
            this.shortUrl = shortUrl;
        }

        // tagget_original_url(monourl)
        public void setDataTagGetOriginalFromMonoUrl(String monoUrl) {
            // tagGetOriginalUrlFromMono also sends uid, which this setter does not touch, so uid
            // must already hold the intended value on this instance.
            this.monoUrl = monoUrl;
        }

        // sync
        public void setDataTagSync() {

        }
    }

    /**
     * Tag API task.
     * @param context context
     * @param task task id selecting the request
     * @param listener
     * @param requestCode
     * @param params
     */
    public ApiTag(Context context, int task, ApiCallback listener, int requestCode, ApiTagParams params) {
    	super(context, listener, requestCode);
        // Any value the switch in doInBackground does not list runs no request at all.
        this.task = task;
        this.params = params;
    }


    /**
     * Ignores its arguments and always returns null; the outcome is left in obj instead.
     */
    @Override
    protected String[] doInBackground(String... args) {

        // Locking on the Context makes tasks built with the same Context object run their requests
        // one after another. It also keeps the tag sync's database writes from overlapping with
        // another task on that Context.
        synchronized (this.context) {

            // Checked after the lock is taken, so a task cancelled while it waited for another
            // returns without sending anything.
            if (isCancelled())
                return null;

            // The same task code also keys the URL inside each handler. An unlisted code, e.g.
            // 240, falls through every case, and obj is left unchanged.
            switch (task) {
                case 230: // activateTag deactivate
                    deactivate();
                    break;
                case 220: // activateTag activate
                    activate();
                    break;
                case 250: // tagSwitch
                    tagSwitchAvailable();
                    break;
                case 210: // tagUpdate
                    tagUpdate();
                    break;
                case 200: // tagGet
                    tagGet();
                    break;
                case 232: // tagUnlink
                    tagUnlink();
                    break;
                case 233: // tagListCount
                    tagListCountGet();
                    break;
                case 231: // tagListGet
                    tagListGet();
                    break;
                case 260: // tagUnlink with all
                    tagUnlinkCustom();
                    break;
                case 201: // tagGetOriginal_from_shorturl
                    tagGetOriginalUrl();
                    break;
                case 270: // check key
                    activateCheck();
                    break;
                case 280: // get purchase site
                    getPurchaseSite();
                    break;
                case 271: // get activate date
                    getActivateDate();
                    break;
                case 202: // tagGetOriginal_from_monourl
                    tagGetOriginalUrlFromMono();
                    break;
                case 299: // tag sync
                    tagSync();
                    break;
            }
        }

        return null;
    }

    // 短縮URLから元URLを生成
    private void tagGetOriginalUrl() {
        // Reset before the request so that, on this path, obj only ever holds this call's parsed
        // reply or its ErrorData.
        obj = null;
        try {
            // Pattern shared by the handlers below: base URL for the task, the common parameters,
            // then request-specific parameters appended in order. Any exception, from URL building
            // or the network call, ends in the catch.
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams("tagurl", params.shortUrl, true);
            obj = getJsonDataGet(url, new TagGetData());
        } catch (Exception e) {
            // Error code 0 here and in the other lookup handlers. The activation, switch and
            // unlink-custom handlers use distinct 205xx codes instead.
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // 短縮URLとNFCタグuidから元URLを取得
    private void tagGetOriginalUrlFromMono() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams("tagurl", params.monoUrl, true);
            // Same request as the short-URL lookup plus the tag uid, which params.uid must already
            // hold.
            url = url + createGetParams_uid(params.uid);
            obj = getJsonDataGet(url, new TagGetData());
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグ情報取得
    private void tagGet() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Every filter is appended through its own helper in this order, so the query always
            // lists offset, number, ids, tags, label_ids, name, available, order, direction, then
            // total_number.
            url = url + createGetParams_offset(params.offset);
            url = url + createGetParams_number(params.number);
            url = url + createGetParams_ids_array(params.ids);
            url = url + createGetParams_tags_array(params.tags);
            url = url + createGetParams_label_ids_array(params.label_ids);
            url = url + createGetParams_name(params.name);
            url = url + createGetParams_available(params.available);
            url = url + createGetParams_order(params.order);
            url = url + createGetParams_direction(params.direction);
            // Example: after setDataTagGet on a new params object, isHome is false and
            // "&total_number=1" is sent; after setDataTagGetHome it is "&total_number=10".
            if (!params.isHome) {
                url = url + "&total_number=1";
            } else {
                url = url + "&total_number=10";
            }
            obj = getJsonDataGet(url, new TagGetData());
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグリスト取得
    private void tagListGet() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Label "-1" adds neither label nor keyword, so the list is requested with paging and
            // sorting only.
            if ("-1".equals(params.label)) {
                // ラベルなし
            } else {
                // Label "0" sends both parameters explicitly empty, the same fixed text that
                // tagListCountGet uses.
                if ("0".equals(params.label)) {
                    // ラベル指定なし
                    url = url + "&keyword=&label=";
                } else {
                    // ラベル指定あり
                    if (!TextUtil.stringIsNullOrBlank(params.label) ||
                       !TextUtil.stringIsNullOrBlank(params.keyword)) {
                        // Any other label, including null, reaches here. Both parameters are sent
                        // when either one is non-blank, e.g. label "5" with keyword "" sends both;
                        // when both are blank or null neither is sent.
                        url = url + createGetParams_label(params.label);
                        url = url + createGetParams_keyword(params.keyword);
                    }
                }
            }
            url = url + createGetParams_offset(params.offset);
            // number is sent through the limit helper here, while tagGet sends the same field
            // through the number helper.
            url = url + createGetParams_limit(params.number);
            url = url + createGetParams_direction(params.direction);
            url =  url + createGetParams_order(params.order);
            obj = getJsonDataGet(url, new TagListData());

            if (obj != null && params.isHome) {
                // トップ表示用の処理
            }
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグ一覧個数取得
    private void tagListCountGet() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Fixed query: empty keyword and label, offset 0 and limit 1, so no params field is
            // read and the reply covers at most a one-item page of the unfiltered list.
            url = url + "&keyword=&label=";
            url = url + createGetParams_offset("0");
            url = url + createGetParams_limit("1");
            obj = getJsonDataGet(url, new TagListData());
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグ情報更新
    private void tagUpdate() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Every field goes out on the query string of a GET, even though the reply is parsed
            // into TagPutData.
            url = url + createGetParams_id(params.id);
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_name(params.name);
            url = url + createGetParams_bookmark_id(params.bookmarkId);
            url = url + createGetParams_label_ids_array(params.label_ids);
            url = url + createGetParams_datum(params.datum);
            url = url + createGetParams_latitude(params.latitude);
            url = url + createGetParams_longitude(params.longitude);
            url = url + createGetParams_available(params.available);
            // labelIds goes through the same label-id array helper as label_ids above, so both
            // sets appear in the query.
            url = url + createGetParams_label_ids_array(params.labelIds);
            // Util.getIPath is given params.iPath and "1", and whatever it returns is sent as
            // i_path.
            url = url + createGetParams("i_path", Util.getIPath(params.iPath, "1"), true);
            obj = getJsonDataGet(url, new TagPutData());
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // ブックマーク詳細(unlink)
    private void tagUnlink() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_id(params.id);
            // bookmark_id is always "0" in this request; only id and available come from params.
            url = url + createGetParams_bookmark_id("0");
            url = url + createGetParams_available(params.available);
            obj = getJsonDataGet(url, new TagUnlinkData());
        } catch (Exception e) {
            // Unlike most handlers, this failure path does not log the exception.
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
        }
    }

    // タグのアクティベーション (URL)
    private void activate() {
        obj = null;
        try {
            // mode is appended straight after the common parameters: 0 here, 1 in deactivate and 2
            // in activateCheck, each under its own task code.
            String url = Constants.getURL(task) + getCommonParamsNormal() + "&mode=0";
            url = url + createGetParams_acode(params.activationCode);
            url = url + createGetParams_tagurl(params.tag);
            url = url + createGetParams_name(params.name);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_beacon(params.beaconUuid);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            // Activation failures carry 20502, so a caller can tell them apart from deactivation
            // (20503) and check (20507) failures.
            obj = new ErrorData(20502, TAG, context.getString(R.string.error_get_data));
        }
    }

    // アクティベーション利用開始チェック
    private void activateCheck() {
        obj = null;
        try {
            // mode=2 with tagurl and tuid, parsed into the same CustomData as activate and
            // deactivate.
            String url = Constants.getURL(task) + getCommonParamsNormal() + "&mode=2";
            url = url + createGetParams_tagurl(params.tag);
            url = url + createGetParams_tuid(params.uid);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20507, TAG, context.getString(R.string.error_get_data));
        }
    }

    // タグの非アクティベーション (URL)
    private void deactivate() {
        obj = null;
        try {
            // Only the tag URL is sent besides mode=1.
            String url = Constants.getURL(task) + getCommonParamsNormal() + "&mode=1";
            url = url + createGetParams_tagurl(params.tag);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20503, TAG, context.getString(R.string.error_get_data));
        }
    }

    // Unused
    // タグ登録 (URLの書き込み)
    private void tagLinkNormal() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_type("0");
            url = url + createGetParams_urlCustom("0", params.urls[0]);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20504, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // Unused
    // タグ登録（デバイス切替）
    private void tagLinkDevice() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_type("1");
            url = url + createGetParams_urlCustom("1", params.urls[0]);
            url = url + createGetParams_urlCustom("2", params.urls[1]);
            url = url + createGetParams_urlCustom("9", params.urls[2]);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20504, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // Unused
    // タグ登録（タイル）
    private void tagLinkTiles() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_type("2");
            for (int i = 0; i < params.urls.length; i++) {
                String urlStr = params.urls[i];
                String iconStr = params.icons[i];
                String txtStr = params.txts[i];
                if (!TextUtil.stringIsNullOrBlank(urlStr)) {
                    if (i == 0) {
                        url = url + createGetParams_urlCustom("1", urlStr);
                        url = url + createGetParams_iconCustom("1", iconStr);
                        url = url + createGetParams_txtCustom("1", txtStr);
                    } else if (i == 1) {
                        url = url + createGetParams_urlCustom("2", urlStr);
                        url = url + createGetParams_iconCustom("2", iconStr);
                        url = url + createGetParams_txtCustom("2", txtStr);
                    } else if (i == 2) {
                        url = url + createGetParams_urlCustom("3", urlStr);
                        url = url + createGetParams_iconCustom("3", iconStr);
                        url = url + createGetParams_txtCustom("3", txtStr);
                    } else if (i == 3) {
                        url = url + createGetParams_urlCustom("4", urlStr);
                        url = url + createGetParams_iconCustom("4", iconStr);
                        url = url + createGetParams_txtCustom("4", txtStr);
                    } else if (i == 4) {
                        url = url + createGetParams_urlCustom("5", urlStr);
                        url = url + createGetParams_iconCustom("5", iconStr);
                        url = url + createGetParams_txtCustom("5", txtStr);
                    } else if (i == 5) {
                        url = url + createGetParams_urlCustom("6", urlStr);
                        url = url + createGetParams_iconCustom("6", iconStr);
                        url = url + createGetParams_txtCustom("6", txtStr);
                    } else if (i == 6) {
                        url = url + createGetParams_urlCustom("7", urlStr);
                        url = url + createGetParams_iconCustom("7", iconStr);
                        url = url + createGetParams_txtCustom("7", txtStr);
                    } else if (i == 7) {
                        url = url + createGetParams_urlCustom("8", urlStr);
                        url = url + createGetParams_iconCustom("8", iconStr);
                        url = url + createGetParams_txtCustom("8", txtStr);
                    }
                }
            }
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20509, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // Unused
    private void uploadFile(String argUrl) {

        @SuppressWarnings("unused")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(argUrl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            out.write(2048);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("URL");
        File media = new File(argUrl);

        MultipartEntity entity = new MultipartEntity();
        entity.addPart("upfile", new FileBody(media));
        httpPost.setEntity(entity);

        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpEntity resEntity = response.getEntity();
        try {
            EntityUtils.toString(resEntity, "UTF-8");
        } catch (ParseException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        try {
            resEntity.consumeContent();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }

    // Unused
    // タグ登録（ランダム）
    private void tagLinkRandom() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_type("3");
            for (int i = 0; i < params.urls.length; i++) {
                String urlStr = params.urls[i];
                if (!TextUtil.stringIsNullOrBlank(urlStr)) {
                    if (i == 0) {
                        url = url + createGetParams_urlCustom("1", urlStr);
                    } else if (i == 1) {
                        url = url + createGetParams_urlCustom("2", urlStr);
                    } else if (i == 2) {
                        url = url + createGetParams_urlCustom("3", urlStr);
                    } else if (i == 3) {
                        url = url + createGetParams_urlCustom("4", urlStr);
                    } else if (i == 4) {
                        url = url + createGetParams_urlCustom("5", urlStr);
                    } else if (i == 5) {
                        url = url + createGetParams_urlCustom("6", urlStr);
                    } else if (i == 6) {
                        url = url + createGetParams_urlCustom("7", urlStr);
                    } else if (i == 7) {
                        url = url + createGetParams_urlCustom("8", urlStr);
                    }
                }
            }
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20510, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // Unused
    // タグ登録（ローテーション）
    private void tagLinkRotation() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_uid(params.uid);
            url = url + createGetParams_type("4");
            for (int i = 0; i < params.urls.length; i++) {
                String urlStr = params.urls[i];
                if (!TextUtil.stringIsNullOrBlank(urlStr)) {
                    if (i == 0) {
                        url = url + createGetParams_urlCustom("1", urlStr);
                    } else if (i == 1) {
                        url = url + createGetParams_urlCustom("2", urlStr);
                    } else if (i == 2) {
                        url = url + createGetParams_urlCustom("3", urlStr);
                    } else if (i == 3) {
                        url = url + createGetParams_urlCustom("4", urlStr);
                    } else if (i == 4) {
                        url = url + createGetParams_urlCustom("5", urlStr);
                    } else if (i == 5) {
                        url = url + createGetParams_urlCustom("6", urlStr);
                    } else if (i == 6) {
                        url = url + createGetParams_urlCustom("7", urlStr);
                    } else if (i == 7) {
                        url = url + createGetParams_urlCustom("8", urlStr);
                    }
                }
            }
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20511, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグ登録解除 (URLオールクリア)
    private void tagUnlinkCustom() {
        obj = null;
        try {
            // Type "9" with no URL parameters is the whole request: just the tag and the type.
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            url = url + createGetParams_type("9");
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20506, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグの利用・非利用切り替え
    private void tagSwitchAvailable() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // The tag URL comes from params.url, not params.tag, matching what
            // setDataTagSwitchAvailable fills.
            url = url + createGetParams_tagurl(params.url);
            url = url + createGetParams_valid(params.available);
            obj = getJsonDataGet(url, new CustomData());
        } catch (Exception e) {
            obj = new ErrorData(20505, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // 購入情報の取得
    private void getPurchaseSite() {
        obj = null;
        try {
            // The only handler that skips getCommonParamsNormal and reads no params field;
            // setDataTagPurchaseSite accordingly sets nothing.
            String url = Constants.getURL(task);
            obj = getJsonDataGet(url, new PurchaseSiteData());
        } catch (Exception e) {
            obj = new ErrorData(20508, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    //アクティベーション日時の取得
    private void getActivateDate() {
        obj = null;
        try {
            String url = Constants.getURL(task) + getCommonParamsNormal();
            url = url + createGetParams_tag(params.tag);
            // Only the tag is sent; the reply is parsed into TagActivateDate.
            obj = getJsonDataGet(url, new TagActivateDate());
        } catch (Exception e) {
            obj = new ErrorData(20509, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    // タグ同期（サーバーのタグ一覧でローカルDBを更新）
    private void tagSync() {
        obj = null;
        try {
            // No request parameters beyond the common ones; the server's full tag list comes back
            // in one reply.
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // A reply that is not a TagSyncData would fail this cast, and the resulting exception
            // lands in the catch below.
            TagSyncData data = (TagSyncData)getJsonDataGet(url, new TagSyncData());
            // All three failure paths of this method use code 20510, so the caller cannot tell a
            // missing reply from a database failure.
            if (data == null) {
                obj = new ErrorData(20510, TAG, context.getString(R.string.error_get_data));
            } else {
                // Stays 0 when the list is empty, so clearing the tables counts as success.
                int val = 0;

                // A null tags list throws here and ends in the catch with code 20510.
                if(data.tags.size() != 0) {
                    // Dao.syncPlates returns -1 to signal a failure, checked just below; any other
                    // value is treated as success.
                    val = Dao.syncPlates(data.tags);
                } else {
                    // An empty server list empties both local tables. Example: the server returns
                    // 0 tags while 3 Tag rows and their Links rows exist locally, so all of them
                    // are deleted.
                    new Delete().from(Tag.class).execute();
                    new Delete().from(Links.class).execute();
                }
                if (val == -1) {
                    obj = new ErrorData(20510, TAG, context.getString(R.string.error_get_data));
                } else {
                    // Set only after the local tables match the server, so the home screen reloads
                    // from the updated data.
                    RefreshFlags.homeTop = true;
                    // The parsed reply itself is the success result, not the value returned by
                    // syncPlates.
                    obj = data;
                }
            }
        } catch (Exception e) {
            obj = new ErrorData(20510, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
}
