/*
 * Runs one of nine bookmark and content server calls on a background task, chosen by the integer
 * task code given to the constructor. Each call starts from Constants.getURL plus
 * getCommonParamsNormal, appends its own query parameters, and passes the URL to getJsonDataGet
 * with a new model object of the matching type. The parsed model, or an ErrorData when any
 * exception is thrown, is left in the inherited obj field. contentSave and its helper
 * createModeUrl read apiParams.contentParamObj, which only the two-argument constructor sets. The
 * other calls read the ApiBookmarkParams object from the five-argument constructor, except
 * contentListCountGet, which needs no parameters. doInBackground always returns null, so callers
 * take the outcome from obj.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.BookmarkGetData;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ContentDeleteData;
import jp.co.fenrator.smartplate.base.model.ContentDetailData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;

/**
 * 
 * AsyncTask for WebAPI communication 
 *
 */
public class ApiBookmark extends BaseApi {
    /**
     * getClass().toString() gives "class " followed by the runtime class name; every ErrorData
     * built here is tagged with it.
     */
    private String TAG = getClass().toString();
    
    /** API task */
    private int task;
    
    /** API params */
    private ApiBookmarkParams params;
    
    /**
     * Set only by the two-argument constructor and read only by contentSave and createModeUrl; it
     * stays null when the five-argument constructor is used.
     */
    public ApiParams apiParams;

    /**
     * Public method Constructor
     * @param context
     * @param task
     * @param apiCallback
     * @param requestCode
     * @param params
     */
    public ApiBookmark(Context context, int task, ApiCallback apiCallback, int requestCode, ApiBookmarkParams params) {
        // Stores the ApiBookmarkParams that every task except 370 and 341 reads; apiParams stays
        // null on this path, so task 370 would throw inside contentSave's try block and end as an
        // ErrorData.
        super(context, apiCallback, requestCode);
        this.task = task;
        this.params = params;
    }
    
    public ApiBookmark(ApiCallback apiCallback, ApiParams params) {
        // Context, request code and task code all come from the ApiParams object; params stays
        // null here, so any task other than 370 or 341 would throw and end as an ErrorData.
        super(params.context, apiCallback, params.requestCode);
        this.task = params.task;
        this.apiParams = params;
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String[] doInBackground(String... params) {
        // Locks on the Context object, so runs of this task and of any other task locking the same
        // Context object happen one at a time.
        synchronized (context) {
            // Check whether the task is canceled or not 
            if (isCancelled()) {
                System.out.print("CANCELED!!");
                return null;
            }
            // Maps each task code to one builder method; an unknown code does nothing and leaves
            // obj as it was.
            switch (task) {
                case 300 :
                    bookmarkGet();
                    break;
                    
                case 310 :
                    bookmarkSave();
                    break;
                    
                case 320 :
                    bookmarkPut();
                    break;
                    
                case 380 :
                    contentDelete();
                    break;
                    
                case 340 :
                    contentListGet();
                    break;
                    
                case 341 :
                    contentListCountGet();
                    break;
                    
                case 350 :
                    contentDetailGet();
                    break;
                    
                case 360 :
                    // Task 360 is also the endpoint that contentSave switches to when an id is
                    // present.
                    contentUpdate(); 
                    break;
                
                case 370 :
                    // Task 370 is the only case that reads apiParams instead of params.
                    contentSave();
                    break;
                    
                default :
                    break;
            } 
            // The result travels through obj, not through this return value.
            return null;
        }
    }
    
    /**
     * Get bookmark
     */
    private void bookmarkGet() {
        // Clears any result left by an earlier run before the request is made.
        obj = null;

        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_offset(params.offset);
            // Parameters are appended in a fixed order after the common prefix; the code and
            // labelId fields of params are not sent by this request.
            url += createGetParams_number(params.number);
            url += createGetParams_ids_array(params.ids);
            url += createGetParams_labels_array(params.labels);
            url += createGetParams_name(params.name);
            url += createGetParams_keyword_array(params.keyword);
            url += createGetParams_order(params.order);
            url += createGetParams_direction(params.direction);
            // Always added as a literal, whatever values params holds.
            url += "&total_number=1";
            
            // Get data
            obj = getJsonDataGet(url, new BookmarkGetData());
            
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null params object, ends here
            // with error code 0 and the localized error message.
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Save bookmark
     */
    private void bookmarkSave() {
        obj = null;

        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_url(params.url);
            url += createGetParams_name(params.name);
            url += createGetParams_label_ids_array(params.labelIds);
            // The "2" argument to Util.getIPath is also used by contentUpdate and contentSave,
            // while createModeUrl passes "3" for tile icons. setDataBookmarkSave does not set
            // iPath, so the field keeps whatever was assigned to it directly.
            url += createGetParams("i_path", Util.getIPath(params.iPath, "2"), true);
            
            // Get data
            obj = getJsonDataGet(url, new BookmarkPutData());
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Update bookmark
     */
    private void bookmarkPut() {
        obj = null;

        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_id(params.id);
            url += createGetParams_url(params.url);
            url += createGetParams_name(params.name);
            // Both tag ids and tag names are sent, and both label names and label ids, each from
            // its own field of params.
            url += createGetParams_tagIds_array(params.tagIds);
            url += createGetParams_tags_array(params.tags);
            url += createGetParams_labels_array(params.labels);
            url += createGetParams_label_ids_array(params.labelIds);
            
            // Get data
            obj = getJsonDataGet(url, new BookmarkPutData());
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    
    /**
     * Delete content
     */
    private void contentDelete() {
        obj = null;

        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_ids_array(params.ids);
            
            // Get data
            obj = getJsonDataGet(url, new ContentDeleteData());
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Get bookmarkList
     */
    private void contentListGet() {
        obj = null;
        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();

            // Decides which label and keyword parameters are sent. If label is "-1", or if both
            // label and keyword are null or blank, neither is sent. If label is "0", both are sent
            // with empty values. Otherwise both are sent from params. For example, label null with
            // keyword "abc" reaches the else branch of the outer test and appends the label and
            // keyword helpers.
            if(!"-1".equals(params.label) &&
                    (!TextUtil.stringIsNullOrBlank(params.label) || !TextUtil.stringIsNullOrBlank(params.keyword))) {
                // Get params in url
                if (!"0".equals(params.label)) {
                    url += createGetParams_label(params.label);
                    url += createGetParams_keyword(params.keyword);
                }
                else {
                    url += "&keyword=&label=";
                }
            }
            // These five parameters are appended whichever label branch was taken; ids is only set
            // by the seven-argument setDataContentListGet.
            url += createGetParams_ids_array(params.ids);
            url += createGetParams_offset(params.offset);
            // The number field is sent through the limit helper here, while bookmarkGet sends it
            // through the number helper.
            url += createGetParams_limit(params.number);
            url += createGetParams_direction(params.direction);
            url += createGetParams_order(params.order);
            
            // Get data
            obj = getJsonDataGet(url, new ContentListData());
            if (null != obj) {
                if (params.isHome) {
                }
            }
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * count all bookmark.
     */
    private void contentListCountGet() {
        obj = null;
        try {
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();

            // Sends empty keyword and label values with offset 0 and limit 1, so at most one item
            // is asked for. The parsed ContentListData is the result.
            url += "&keyword=&label=";

            url += createGetParams_offset("0");
            url += createGetParams_limit("1");
            
            // Get data
            obj = getJsonDataGet(url, new ContentListData());

        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Get content detail data
     */
    private void contentDetailGet() {
        obj = null;
        try {
            
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_id(params.contentId);
            
            // Get data
            obj = getJsonDataGet(url, new ContentDetailData());
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Update content detail data
     */
    private void contentUpdate() {
        obj = null;
        try {
            
            // Get url
            String url = Constants.getURL(task) + getCommonParamsNormal();
            // Get params in url
            url += createGetParams_id(params.contentId);
            url += createGetParams_label_ids_array(params.labelIds);
            url += createGetParams_name(params.name);
            url += createGetParams_gps(params.gps);
            url += createGetParams("i_path", Util.getIPath(params.iPath, "2"), true);
            // The type is always sent as "0" for this request.
            url += createGetParams_type("0");
            
            // Get data
            obj = getJsonDataGet(url, new BookmarkPutData());
            
        } catch (Exception e) {
            obj = new ErrorData(0, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    /**
     * Save content data (new content, or update when an id is set)
     */
    private void contentSave() {
        // Reads only apiParams.contentParamObj and ignores params.
        obj = null;
        try {
            // Get url
            String url = Constants.getURL(task);  
            
            // A blank or null id selects the URL for apiParams.task; a non-blank id selects the
            // URL for task 360. For example, id "" gives the URL for the caller's task code, while
            // id "12" gives the task 360 URL. The id parameter is appended in both cases.
            if(TextUtil.stringIsNullOrBlank(apiParams.contentParamObj.id)) {
                // Get url
                url = Constants.getURL(apiParams.task);  
            } else {
                // Get url
                url = Constants.getURL(360);  
            }
            
            // Get params in url
            url += getCommonParamsNormal();
            url += createGetParams_id(apiParams.contentParamObj.id);
            url += createGetParams_name(apiParams.contentParamObj.name);
            url += createGetParams_image(apiParams.contentParamObj.image);
            // The label id array is joined into one string by Util.arrayToText before it is
            // appended.
            url += createGetParams_label_ids_array(Util.arrayToText(apiParams.contentParamObj.labelIdArray));
            url += createGetParams_type(apiParams.contentParamObj.type);
            url += createGetParams("i_path", Util.getIPath(apiParams.contentParamObj.iPath, "2"), true);
            url += createGetParams("from_date", apiParams.contentParamObj.start, true);
            url += createGetParams("to_date", apiParams.contentParamObj.end, true);
            url += createGetParams("code", apiParams.contentParamObj.code, true);
            // In this file the last argument of createGetParams is false for the flag and color
            // values and true for text, path and date values.
            url += createGetParams("coop", apiParams.contentParamObj.coopFlg, false);
            url += createGetParams("gps", apiParams.contentParamObj.gpsFlg, false);
            // The type-specific parameters go last, after the shared content fields.
            url += createModeUrl();
            // Get data
            obj = getJsonDataGet(url, new CustomData());
            
        } catch (Exception e) {
            // Uses error code 21104, where every other call in this class uses 0.
            obj = new ErrorData(21104, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
    
    // Builds the extra url params that depend on the content type
    private String createModeUrl() {
        // Returns an empty string when the type matches none of the branches below. Type "0" sends
        // urls[0] under key "0", and type "1" sends urls[0..2] under keys "1", "2" and "9", so it
        // needs at least three urls. Type "16" sends urls[0] and urls[1] under keys "1" and "2".
        String url = "";
        if("0".equals(apiParams.contentParamObj.type)) {
            url += createGetParams_urlCustom("0", apiParams.contentParamObj.urls[0]);
        } else if("1".equals(apiParams.contentParamObj.type)) {
            url += createGetParams_urlCustom("1", apiParams.contentParamObj.urls[0]);
            url += createGetParams_urlCustom("2", apiParams.contentParamObj.urls[1]);
            url += createGetParams_urlCustom("9", apiParams.contentParamObj.urls[2]);
        } else if("2".equals(apiParams.contentParamObj.type)) {
            // Type "2" first sends the tile page settings, then one group of url, icon, text,
            // margin flag and background color per tile.
            url += createGetParams("hamb", apiParams.contentParamObj.hambFlg, false);
            url += createGetParams("tiles_title", apiParams.contentParamObj.tilesTitle, true);
            url += createGetParams("tiles_bg_mode", apiParams.contentParamObj.tilesBgMode, false);
            url += createGetParams("tiles_bg_color", apiParams.contentParamObj.tilesBgColor, false);
            url += createGetParams("tiles_header_img", apiParams.contentParamObj.tilesHeaderPath, true); 
            
            // Index i maps to key i+1, and only indexes 0 to 7 produce output. icons, txts,
            // margins and itemBgColors are read for every i before the blank check, so each must
            // be at least as long as urls.
            for(int i = 0; i < apiParams.contentParamObj.urls.length; i++) {
                String urlCh = apiParams.contentParamObj.urls[i];
                String iconCh = Util.getIPath(apiParams.contentParamObj.icons[i], "3"); 
                String txtCh = apiParams.contentParamObj.txts[i];
                String margin = apiParams.contentParamObj.margins[i];
                String bgColor = apiParams.contentParamObj.itemBgColors[i];
                // A blank url drops the whole tile group, and the keys are not renumbered. For
                // example, urls {"a", "", "c"} sends keys "1" and "3" and no key "2".
                if(!TextUtil.stringIsNullOrBlank(urlCh)) {
                    if(i == 0) {
                        url += createGetParams_urlCustom("1", urlCh);
                        url += createGetParams_iconCustom("1", iconCh);
                        url += createGetParams_txtCustom("1", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "1", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "1", bgColor, false);
                    } else if(i == 1) {
                        url += createGetParams_urlCustom("2", urlCh);
                        url += createGetParams_iconCustom("2", iconCh);
                        url += createGetParams_txtCustom("2", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "2", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "2", bgColor, false);
                    } else if(i == 2) {
                        url += createGetParams_urlCustom("3", urlCh);
                        url += createGetParams_iconCustom("3", iconCh);
                        url += createGetParams_txtCustom("3", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "3", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "3", bgColor, false);
                    } else if(i == 3) {
                        url += createGetParams_urlCustom("4", urlCh);
                        url += createGetParams_iconCustom("4", iconCh);
                        url += createGetParams_txtCustom("4", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "4", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "4", bgColor, false);
                    } else if(i == 4) {
                        url += createGetParams_urlCustom("5", urlCh);
                        url += createGetParams_iconCustom("5", iconCh);
                        url += createGetParams_txtCustom("5", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "5", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "5", bgColor, false);
                    } else if(i == 5) {
                        url += createGetParams_urlCustom("6", urlCh);
                        url += createGetParams_iconCustom("6", iconCh);
                        url += createGetParams_txtCustom("6", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "6", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "6", bgColor, false);
                    } else if(i == 6) {
                        url += createGetParams_urlCustom("7", urlCh);
                        url += createGetParams_iconCustom("7", iconCh);
                        url += createGetParams_txtCustom("7", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "7", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "7", bgColor, false);
                    } else if(i == 7) {
                        url += createGetParams_urlCustom("8", urlCh);
                        url += createGetParams_iconCustom("8", iconCh);
                        url += createGetParams_txtCustom("8", txtCh);
                        url += createGetParams_ArrayCustom("margin_flg", "8", margin, false);
                        url += createGetParams_ArrayCustom("tile_bg_color", "8", bgColor, false);
                    }
                }
            }
            
        } else if("3".equals(apiParams.contentParamObj.type)) {
            // Types "3" and "4" build the same output: each non-blank url among the first eight is
            // sent under key i+1, with no other fields.
            for(int i = 0; i < apiParams.contentParamObj.urls.length; i++) {
                String urlList = apiParams.contentParamObj.urls[i];
                if(!TextUtil.stringIsNullOrBlank(urlList)) {
                    if(i == 0) {
                        url += createGetParams_urlCustom("1", urlList);
                    } else if(i == 1) {
                        url += createGetParams_urlCustom("2", urlList);
                    } else if(i == 2) {
                        url += createGetParams_urlCustom("3", urlList);
                    } else if(i == 3) {
                        url += createGetParams_urlCustom("4", urlList);
                    } else if(i == 4) {
                        url += createGetParams_urlCustom("5", urlList);
                    } else if(i == 5) {
                        url += createGetParams_urlCustom("6", urlList);
                    } else if(i == 6) {
                        url += createGetParams_urlCustom("7", urlList);
                    } else if(i == 7) {
                        url += createGetParams_urlCustom("8", urlList);
                    }
                }
            } 
            
        } else if("4".equals(apiParams.contentParamObj.type)) {
            for(int i = 0; i < apiParams.contentParamObj.urls.length; i++) {
                String urlList = apiParams.contentParamObj.urls[i];
                if(!TextUtil.stringIsNullOrBlank(urlList)) {
                    if(i == 0) {
                        url += createGetParams_urlCustom("1", urlList);
                    } else if(i == 1) {
                        url += createGetParams_urlCustom("2", urlList);
                    } else if(i == 2) {
                        url += createGetParams_urlCustom("3", urlList);
                    } else if(i == 3) {
                        url += createGetParams_urlCustom("4", urlList);
                    } else if(i == 4) {
                        url += createGetParams_urlCustom("5", urlList);
                    } else if(i == 5) {
                        url += createGetParams_urlCustom("6", urlList);
                    } else if(i == 6) {
                        url += createGetParams_urlCustom("7", urlList);
                    } else if(i == 7) {
                        url += createGetParams_urlCustom("8", urlList);
                    }
                }
            } 
        } else if("11".equals(apiParams.contentParamObj.type)) {
            // Type "11" uses 0-based keys, so urls[0] goes under key "0" together with its text,
            // up to key "7". txts is read for every index, so it must be at least as long as urls.
            for(int i = 0; i < apiParams.contentParamObj.urls.length; i++) {
                String urlList = apiParams.contentParamObj.urls[i];
                String txtList = apiParams.contentParamObj.txts[i];
                if(!TextUtil.stringIsNullOrBlank(urlList)) {
                    if(i == 0) {
                        url += createGetParams_urlCustom("0", urlList);
                        url += createGetParams_txtCustom("0", txtList);
                    } else if(i == 1) {
                        url += createGetParams_urlCustom("1", urlList);
                        url += createGetParams_txtCustom("1", txtList);
                    } else if(i == 2) {
                        url += createGetParams_urlCustom("2", urlList);
                        url += createGetParams_txtCustom("2", txtList);
                    } else if(i == 3) {
                        url += createGetParams_urlCustom("3", urlList);
                        url += createGetParams_txtCustom("3", txtList);
                    } else if(i == 4) {
                        url += createGetParams_urlCustom("4", urlList);
                        url += createGetParams_txtCustom("4", txtList);
                    } else if(i == 5) {
                        url += createGetParams_urlCustom("5", urlList);
                        url += createGetParams_txtCustom("5", txtList);
                    } else if(i == 6) {
                        url += createGetParams_urlCustom("6", urlList);
                        url += createGetParams_txtCustom("6", txtList);
                    } else if(i == 7) {
                        url += createGetParams_urlCustom("7", urlList);
                        url += createGetParams_txtCustom("7", txtList);
                    }
                } 
            }
        } else if("13".equals(apiParams.contentParamObj.type)) {
            // Every non-blank url is sent under the same key "0", each followed by its starttime
            // and endtime through createGetParamsArray. startTimes and endTimes are read for every
            // index, so they must be at least as long as urls.
            for(int i = 0;i<apiParams.contentParamObj.urls.length;i++){
                String currentUrl = apiParams.contentParamObj.urls[i];
                String startTime = apiParams.contentParamObj.startTimes[i];
                String endTime = apiParams.contentParamObj.endTimes[i];
                if(!TextUtil.stringIsNullOrBlank(currentUrl)) {
                    url += createGetParams_urlCustom("0", currentUrl);
                    url += createGetParamsArray("starttime",startTime,true);
                    url += createGetParamsArray("endtime",endTime,true);
                }
                
            }
            
        } else if ("14".equals(apiParams.contentParamObj.type)) {
            for(int i = 0; i < apiParams.contentParamObj.urls.length; i++) {
                String currentUrl = apiParams.contentParamObj.urls[i];
                // The key for each url comes from contentParamObj.getWeekNumber(i) and not from
                // the loop index.
                String weekNumber = apiParams.contentParamObj.getWeekNumber(i);
                if(!TextUtil.stringIsNullOrBlank(currentUrl)) {
                    url += createGetParams_urlCustom(weekNumber, currentUrl);
                }
            }
        } else if("16".equals(apiParams.contentParamObj.type)) {
                    url += createGetParams_urlCustom("1", apiParams.contentParamObj.urls[0]);
                    url += createGetParams_urlCustom("2", apiParams.contentParamObj.urls[1]);
      }
        return url;
    }
    
    /**
     * Parameters for the bookmark and content APIs
     */
    static public class ApiBookmarkParams {
        /** offset number (bookmarkList) */
        public String offset;
        
        /** limit number of get item (bookmarkList) */
        public String number;
        
        /** bookmarkId array */
        public String ids;
        
        /** labelId array (bookmark) */
        public String labels;
        
        /** name of target bookmark */
        public String name;
        
        /** keyword of search */
        public String keyword;
        
        /** bookmarkList sort key */
        public String order;
        
        /** get data's order */
        public String direction;
        
        /** code */
        public String code;
        
        /** url of contents */
        public String url;
        
        /** id */
        public String id;
        
        /** tagId array (bookmark) */
        public String tagIds;
        
        /** tag array */
        public String tags;
        
        /** label id */
        public String labelId;
        
        /** label */
        public String label;
        
        /** start datetime */
        public String startDateTime;
        
        /** end datetime */
        public String endDateTime;
        
        public String image;
        
        public String[] labelIdArray;
        
        public String type;
        
        /** icons */
        public String[] icons;
        
        /** path of icon picture*/
        public String iPath;
        
        /** gps flag */
        public String gps;
        
        /** latitude */
        public String latitude;
        
        /** longitude */
        public String longitude;
        
        /** labelId array */
        public String labelIds;
        
        /** contentId */
        public String contentId;
        
        public String[] urls;
        
        public String[] txts;
        
        /** home label flag for bookmark list */
        public boolean isHome;
        
        /** tiles bg mode */
        public String tilesBgMode; 
        
        /** tiles bg color */        
        public String tilesBgColor; 
        
        /** tiles title */
        public String tilesTitle;          
                  
        /**
         * Public method Set up ApiBookmarkParams(bookmarkList)
         * @param offset
         * @param number
         * @param ids
         * @param labels
         * @param name
         * @param keyword
         * @param code
         * @param order
         * @param direction
         */
        public void setDataBookmarkGet(String offset, String number, String ids, String labels, 
                String name, String keyword, String code, String order, String direction) {
            // Fills the fields that bookmarkGet sends, plus code. Like every setter here, it
            // overwrites only its own fields, so values left by earlier setters on the same object
            // stay in place.
            this.offset = offset;
            this.number = number;
            this.ids = ids;
            this.labels = labels;
            this.name = name;
            this.keyword = keyword;
            this.code = code;
            this.order = order;
            this.direction = direction;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(bookmark)
         * @param url
         * @param name
         * @param labelIds
         */
        public void setDataBookmarkSave(String url, String name, String labelIds) {
            // Fills url, name and labelIds for bookmarkSave, which also reads iPath; this setter
            // leaves iPath unchanged.
            this.url = url;
            this.name = name;
            this.labelIds = labelIds;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(bookmark)
         * @param id
         * @param url
         * @param name
         * @param tagIds
         * @param tags
         * @param labels
         * @param labelIds
         */
        public void setDataBookmarkPut(String id, String url, String name, 
                String tagIds, String tags, String labels, String labelIds) {
            // Sets all seven fields that bookmarkPut sends.
            this.id = id;
            this.url = url;
            this.name = name;
            this.tagIds = tagIds;
            this.tags = tags;
            this.labels = labels;
            this.labelIds = labelIds;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(bookmark)
         * @param ids
         */
        public void setDataContentDelete(String ids) {
            // Only ids changes; the other fields keep the values from any earlier setter on the
            // same object.
            this.ids = ids;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(bookmarkList)
         * @param label
         * @param keyword
         * @param offset
         * @param number
         * @param order
         * @param direction
         */
        public void setDataContentListGet(String label, String keyword, String offset, String number, String order, String direction) {
            // Leaves ids and isHome unchanged, and contentListGet reads both; the seven-argument
            // overload below also sets ids.
            this.label = label;
            this.keyword = keyword;
            this.offset = offset;
            this.number = number;
            this.order = order;
            this.direction = direction;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(bookmarkList)
         * @param label
         * @param keyword
         * @param offset
         * @param number
         * @param order
         * @param direction
         * @param ids
         */
        public void setDataContentListGet(String label, String keyword, String offset, String number, String order, String direction, String ids) {
            this.label = label;
            this.keyword = keyword;
            this.offset = offset;
            this.number = number;
            this.order = order;
            this.direction = direction;
            this.ids = ids;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(content detail)
         * @param contentId
         */
        public void setDataContentDetailGet(String contentId) {
            // contentDetailGet sends this value as its id parameter.
            this.contentId = contentId;
        }
        
        /**
         * Public method Set up ApiBookmarkParams(content update)
         * @param contentId
         * @param labelIds
         * @param name
         * @param gps
         * @param iPath
         */
        public void setDataContentUpdate(String contentId, String labelIds, String name, String gps, String iPath) {
            // Sets the five fields that contentUpdate reads; its type parameter is fixed at "0"
            // and does not come from this object.
            this.contentId = contentId;
            this.labelIds = labelIds;
            this.name = name;
            this.gps = gps;
            this.iPath = iPath;
        }
        
    }
}
