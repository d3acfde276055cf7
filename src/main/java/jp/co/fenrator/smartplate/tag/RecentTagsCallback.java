/*
 * Handles replies for the recent-tags strip of TagListActivity. For a list reply under code 231,
 * it turns each tag into a kind 2 row, replaces the activity's recentDataList and then calls
 * setAdapter() to rebind the strip. An empty reply leaves the previous strip as it was, and every
 * failure is only shown as a toast.
 */
package jp.co.fenrator.smartplate.tag;

import java.util.ArrayList;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagListData;

class RecentTagsCallback implements ApiCallback {

    /**
     * The callback writes straight into this activity's package-private recentDataList and calls
     * its setAdapter().
     */
    final TagListActivity activity;

    RecentTagsCallback(TagListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(int requestCode, int resultCode, Object object) {
        // Only list replies (231) are handled; any other code is ignored without a message.
        if (resultCode != 231) {
            return;
        }
        if (object == null) {
            activity.showToast(R.string.network_error);
        } else if (object instanceof TagListData) {
            TagListData data = (TagListData) object;
            try {
                String errCode = Integer.toString(data.status.getCode());
                if ("0".equals(errCode)) {
                    if (data.tags == null || data.tags.size() == 0) {
                        // 0件
                    } else {
                        // The list is rebuilt from scratch, so the strip shows only this reply's
                        // tags, in reply order.
                        activity.recentDataList = null;
                        activity.recentDataList = new ArrayList<TagCommonData>();
                        // タグデータが存在する場合のみタグのリスト作成を行う
                        if (data.tags != null && data.tags.size() != 0) {
                            // タグのみのリストを作成する
                            for (int i = 0; i < data.tags.size(); i++) {
                                TagCommonData addData = new TagCommonData();
                                addData.setKind(2);
                                addData.setTid(data.tags.get(i).id);
                                addData.setName(data.tags.get(i).name);
                                addData.setTag(data.tags.get(i).tag);
                                addData.setCid(data.tags.get(i).bookmark_id);
                                addData.setIcon(data.tags.get(i).icon);
                                addData.setCdate(data.tags.get(i).cdate);
                                // リストに追加
                                activity.recentDataList.add(addData);
                            }
                        }
                        // setAdapter() must come after the list is filled, because it binds
                        // whatever recentDataList holds at that moment.
                        activity.setAdapter();
                    }
                } else {
                    activity.showToast(data.status.getMessage());
                }

            } catch (Exception e) {
                // Reading errors, such as a missing status, become a generic data-error toast.
                activity.showToast(R.string.error_get_data);
            }
        } else if (object instanceof ErrorData) {
            ErrorData data = (ErrorData) object;
            activity.showToast(data.getMessage());
        }
    }
}
