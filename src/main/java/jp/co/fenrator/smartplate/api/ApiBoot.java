package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;

/**
 * AsyncTask that calls the boot check endpoint and leaves its result in the inherited obj.
 */
public class ApiBoot extends BaseApi {
    /**
     * Tag passed into ErrorData on failure.
     */
    private String TAG = getClass().toString();

    /** API task */
    private int task;

    /**
     * Public method Constructor
     * @param context
     * @param task
     * @param apiCallback
     * @param requestCode
     * @param params
     */
    public ApiBoot(Context context, int task, ApiCallback apiCallback, int requestCode, ApiCheckBootParams params) {
        // The params argument is not stored; the request is built only from task and fields in the
        // base class.
        super(context, apiCallback, requestCode);
        this.task = task;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String[] doInBackground(String... params) {
        // Locks on the shared context, so this runs one at a time with other tasks that use the
        // same context.
        synchronized (context) {
            // Check whether the task is canceled or not 
            if (isCancelled()) {
                return null;
            }
            switch (task) {
                // check Boot
                case 777 :
                    checkBoot();
                    break;
                default :
                    break;
            } 
            return null;
        }
    }

    /**
     * API check boot
     */
    private void checkBoot() {
        obj = null;

        try {
            // Get url
            String url = Constants.getURL(task) +
                    "?app=smartplate&local=" + language + "&id=" + uuid + "&ver=" + ver;
            // Get data
            obj = getJsonDataGet(url, new CheckBootData());
        } catch (Exception e) {
            // Failures are reported with error code 20000.
            obj = new ErrorData(20000, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    /**
     * Parameters for the check boot API
     */
    static public class ApiCheckBootParams {
        /**
         * Holds no data; a caller needs it only because the constructor takes one.
         */
        public void setDataCheckBoot() {
        }
    }
}
