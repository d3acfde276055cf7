/*
 * Bundles a Context, a task code and a request code with two optional groups of request values
 * that callers fill and read field by field. The two parameter classes are inner, not static,
 * classes, so each instance has to be created through an ApiParams object, as in apiParams.new
 * ContentParamObj(). The setters only attach such an object. Nothing here validates or copies the
 * values.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.common.Util;

/**
 * Apiパラメータクラス
 *
 */
public class ApiParams {

	public Context context;
    public int task;
    public int requestCode;
    public ContentParamObj contentParamObj;
    public EtcParamObj etcParamObj;
    
    /**
     * コンストラクタ
     * @param context
     * @param task
     * @param requestCode
     */
    public ApiParams(Context context, int task, int requestCode) {
        // The three constructor values are the only ones set up front; both parameter objects stay
        // null until their setters are called.
        this.context = context;
        this.task = task;
        this.requestCode = requestCode;
    }

    /**
     * その他のパラメータ設定
     * @param etcParamObj
     */
    public void setEtcParamObj(EtcParamObj etcParamObj) {
        this.etcParamObj = etcParamObj;
    }
    
    /**
     * セットコンテントパラメータ
     * @param obj
     */
    public void setContentParamObj(ContentParamObj obj) {
    	this.contentParamObj = obj;
    }

    /**
     * その他のパラメータ
     *
     */
    public class EtcParamObj {
        public String tag;
        public String selectedFilePath;
        public String extension;
        public String action;
        public String path;
        public String contentId;
        public String category;
        public String iType;
        public String title;
        public String body;
        public byte[] image;
        public String nickname;
        public String mailaddress;
        public String comment;
        public String delFileName;
        public String addCommon;
    }

    /**
     * コンテントパラメータクラス
     *
     */
    public class ContentParamObj {
        public String id;
        public String type;
        public String code;
        public String[] icons;
        public String name;
        public String[] labelIdArray;
        public String[] urls;
        public String[] weekly;
        public String[] txts;
        public String start;
        public String end;
        public String gpsFlg;
        public String iPath;
        public String image;
        public String coopFlg;
        public String[] startTimes;
        public String[] endTimes;
        public String[] margins;
        public String[] itemBgColors;
        public String tilesTitle;
        public String tilesBgMode;
        public String tilesBgColor;
        public String tilesHeaderPath;
        public String hambFlg;
        /**
         * 指定した曜日リスト（カンマ区切り）を数値に変換し、文字列で返します。
         */
        public String getWeekNumber(int index) {
            
            // weekly[index] must hold at most seven comma-separated integers. Slots that are not
            // given stay 0, an eighth entry throws ArrayIndexOutOfBoundsException, and a value
            // that is not a number throws NumberFormatException.
            int[] weekDay = new int[7];
            String[] split =weekly[index].split(",");
            
            for(int i = 0; i < split.length; i++){
                // For weekly[index] = "1,0,1" the array becomes {1,0,1,0,0,0,0} before it goes to
                // Util.daysToNumber, and the number that call returns is sent back as a string.
                weekDay[i] = Integer.parseInt(split[i]);
            }
            int responseVal = Util.daysToNumber(weekDay);
            
            return String.valueOf(responseVal);
        }
    }
}
