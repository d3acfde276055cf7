/*
 * Performs label operations chosen by a task code (400 add, 410 get, 420 edit, 430 batch update,
 * 440 sort) as GET requests built from an ApiLabelParams that the matching setData method must
 * already have filled. doInBackground locks the context, returns early if cancelled, and
 * dispatches. Each operation clears obj, appends the common parameters and its own fields to
 * Constants.getURL(task), and parses the reply into LabelAddData, or into LabelGetData for a get.
 * Exceptions leave an ErrorData in obj.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.LabelGetData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;

public class ApiLabel extends BaseApi {

    private String TAG = getClass().toString();
    private int task;
    private ApiLabelParams params;

    public ApiLabel(Context context, int task, ApiCallback callbackFragment, int requestId, ApiLabelParams params) {
        super(context, callbackFragment, requestId);
        this.task = task;
        this.params = params;
    }

    @Override
    protected String[] doInBackground(String... setKeyword) {
        // Locks the shared Context like the other API classes, so label requests do not overlap
        // any request synchronized on the same object.
        synchronized(this.context) {

            if(isCancelled()) {
                return null;
            }
            // Unlisted task codes run nothing and leave obj unchanged.
            switch (this.task) {
                case 400:
                    labelAdd();
                    break;
                case 420:
                    labelEdit();
                    break;
                case 410:
                    labelGet();
                    break;
                case 430:
                    labelBatchUpdate();
                    break;
                case 440:
                    labelSort();
                    break;
            }

            return null;
        }
    }

    private void labelSort() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            // Sort sends the label id through createGetParams_label_id, as batch update does,
            // while edit sends the same lId field through createGetParams_id.
            url += createGetParams_type(this.params.type);
            url += createGetParams_label_id(this.params.lId);
            url += createGetParams("above_label_id", this.params.alId, false);
            url += createGetParams("parent_label_id", this.params.plId, false);
            url += createGetParams("mode", this.params.mode, false);

            LabelAddData data = new LabelAddData();
            obj = getJsonDataGet(url, data);
        } catch (Exception e) {
            // 22203 is shared with labelEdit and 22201 is shared with labelGet, so the code alone
            // does not say which operation failed.
            obj = new ErrorData(22203, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void labelAdd() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams_type(this.params.type);
            url += createGetParams_pid(this.params.pId);
            // Add sends the parent id pId and the label text, not lId.
            url += createGetParams_label(this.params.label);

            LabelAddData data = new LabelAddData();
            obj = getJsonDataGet(url, data);
        } catch (Exception e) {
            obj = new ErrorData(22201, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void labelEdit() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams_type(this.params.type);
            url += createGetParams_id(this.params.lId);
            url += createGetParams_label(this.params.label);

            LabelAddData data = new LabelAddData();
            obj = getJsonDataGet(url, data);
        } catch (Exception e) {
            obj = new ErrorData(22203, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void labelGet() {
        obj = null;
        try {

            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams_type(this.params.type);
            // Get reads the id field, which setDataBatchUpdate also writes with its ids string.
            url += createGetParams_id(this.params.id);

            LabelGetData _data = new LabelGetData();
            obj = getJsonDataGet(url, _data);
        } catch (Exception e) {
            obj = new ErrorData(22201, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void labelBatchUpdate() {
        obj = null;
        try {
            String url = Constants.getURL(this.task);
            url += getCommonParamsNormal();
            url += createGetParams_label_id(this.params.lId);
            // Here id holds the ids string from setDataBatchUpdate and goes through the array
            // helper; failures report 22204.
            url += createGetParams_ids_array(this.params.id);

            LabelAddData data = new LabelAddData();
            obj = getJsonDataGet(url, data);
        } catch (Exception e) {
            obj = new ErrorData(22204, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    /**
     * The fields are private, so only the enclosing class reads them. Each setter overwrites only
     * its own fields, so a reused instance keeps earlier values. For example, after
     * setDataLabelAdd then setDataLabelGet, pId and label still hold the add values, though get
     * ignores them.
     */
    public static class ApiLabelParams {
        private String lId;
        private String pId;
        private String alId;
        private String plId;
        private String label;
        private String id;
        private String type;
        private String mode;

        /**
         * Arguments arrive as label id, above id, parent id, mode, type; mode precedes type here,
         * while the assignments set type first.
         */
        public void setDataSortLabel(String labelId, String aboveLabelId, String parentLabelId, String mode, String type) {
            this.lId = labelId;
            this.alId = aboveLabelId;
            this.plId = parentLabelId;
            this.type = type;
            this.mode = mode;
        }

        public void setDataBatchUpdate(String labelId, String ids) {
            this.lId = labelId;
            this.id = ids;
        }
        public void setDataLabelEdit(String labelId, String label, String type) {
            this.lId = labelId;
            this.label = label;
            this.type = type;
        }

        public void setDataLabelAdd(String pId, String label, String type) {
            this.pId = pId;
            this.label = label;
            this.type = type;
        }

        public void setDataLabelGet(String id, String type) {
            this.id = id;
            this.type = type;
        }

    }
}
