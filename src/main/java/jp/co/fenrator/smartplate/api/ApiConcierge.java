/*
 * Sends one of four concierge requests, chosen by a task code, as a GET request and leaves the
 * outcome in the inherited obj field. The constructor stores the task and an ApiConciergeParams
 * that the setter matching that task must already have filled. doInBackground then dispatches on
 * the task. Each operation starts from Constants.getURL(task), appends the common parameters and
 * its own query parameters, and parses the reply into a new ConciergeData. Any exception replaces
 * obj with an ErrorData whose code identifies the operation, from 23001 to 23004.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ConciergeData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;

public class ApiConcierge extends BaseApi {

    private String TAG = getClass().toString();
    private int task;
    private ApiConciergeParams params;

    public ApiConcierge(Context context, int task, ApiCallback callbackFragment, int requestId, ApiConciergeParams params) {
        super(context, callbackFragment, requestId);
        this.task = task;
        this.params = params;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // Locking the shared context object means this request cannot overlap another API task
        // that synchronizes on the same Context, as ApiEtc and ApiLabel also do.
        synchronized(this.context) {

            // A task code other than 1200 to 1203 runs nothing and leaves obj as it was.
            switch (task) {
                case 1200:
                    getUserList();
                    break;
                case 1201:
                    setUserPlates();
                    break;
                case 1202:
                    getUserPlates();
                    break;
                case 1203:
                    deleteUserPlate();
                    break;
            }

            // The return value is always null; callers get the result through obj instead.
            return null;
        }
    }

    private void deleteUserPlate() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            // The user id goes out as con_id here and in getUserPlates, but as user_id in
            // setUserPlates.
            url += createGetParams("con_id", this.params.userId, false);
            url += createGetParams("tag_id", this.params.plateId, false);

            ConciergeData data = new ConciergeData();
            obj = getJsonDataGet(url, data);

        } catch (Exception e) {
            obj = new ErrorData(23004, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void getUserPlates() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams("con_id", this.params.userId, false);

            ConciergeData data = new ConciergeData();
            obj = getJsonDataGet(url, data);

        } catch (Exception e) {
            obj = new ErrorData(23003, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void setUserPlates() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams("user_id", this.params.userId, false);
            // For this task plateId goes through the array helper rather than createGetParams.
            url += createGetParams_ids_array(this.params.plateId);

            ConciergeData data = new ConciergeData();
            obj = getJsonDataGet(url, data);

        } catch (Exception e) {
            obj = new ErrorData(23002, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void getUserList() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            ConciergeData data = new ConciergeData();
            obj = getJsonDataGet(url, data);

        } catch (Exception e) {
            obj = new ErrorData(23001, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    /**
     * Mutable holder that the enclosing class reads directly. Each setter fills only the fields
     * its task reads, so the setter for getUserList sets nothing.
     */
    public static class ApiConciergeParams {
        public String plateId;
        public String userId;
        public String mailaddress;

        public void setDataGetUserList() {

        }

        public void setDataUserPlates(String userId, String pId) {
            this.userId = userId;
            this.plateId = pId;
        }

        public void setDataGetPlates(String userId) {
            this.userId = userId;
        }

        /**
         * Arguments come plate first and user second, the reverse of setDataUserPlates.
         */
        public void setDataDeletePlate(String plateId, String userId) {
            this.plateId = plateId;
            this.userId = userId;
        }
    }
}
