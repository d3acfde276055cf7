/*
 * Handles replies for the recent-tags strip of TagListActivity or TagListFragment. For a list reply
 * under code 231, it turns each tag into a kind 2 row, replaces the target's recentDataList and then
 * calls setAdapter() to rebind the strip. An empty reply leaves the previous strip as it was, and
 * every failure is only shown as a short toast.
 */
package jp.co.fenrator.smartplate.tag;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagListData;

class RecentTagsCallback implements ApiCallback {

    /**
     * The callback writes straight into the package-private recentDataList of whichever target is
     * set, this activity or the fragment, and calls its setAdapter().
     */
    final TagListActivity activity;
    private final TagListFragment fragment;

    RecentTagsCallback(TagListActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * Handles the 231 response for the recent-plates strip of TagListFragment. It writes straight into
     * fragment.recentDataList and rebuilds the strip. Errors are shown as short toasts rather than
     * dialogs.
     */
    RecentTagsCallback(TagListFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public void callback(int statusCode, int requestCode, Object object) {
        // Only list replies (231) are handled; any other code is ignored without a message.
        if (requestCode != 231) {
            return;
        }
        if (object == null) {
            showToast(R.string.network_error);
        } else if (object instanceof TagListData) {
            TagListData data = (TagListData) object;
            try {
                String errCode = Integer.toString(data.status.getCode());
                if ("0".equals(errCode)) {
                    // An empty or missing tag list leaves the previous recent items and
                    // adapter as they were.
                    if (data.tags == null || data.tags.size() == 0) {
                        // 0件
                    } else {
                        // The list is rebuilt from scratch, so the strip shows only this reply's
                        // tags, in reply order.
                        // A new list is built on each success, so the old adapter is never
                        // mutated. setAdapter() then binds the new list.
                        List<TagCommonData> recentDataList = new ArrayList<TagCommonData>();
                        // タグデータが存在する場合のみタグのリスト作成を行う
                        if (data.tags != null && data.tags.size() != 0) {
                            // タグのみのリストを作成する
                            for (int i = 0; i < data.tags.size(); i++) {
                                TagCommonData addData = new TagCommonData();
                                // Kind 2 marks plate rows. The fragment's update receiver
                                // matches only this kind when it renames by tid.
                                addData.setKind(2);
                                addData.setTid(data.tags.get(i).id);
                                addData.setName(data.tags.get(i).name);
                                addData.setTag(data.tags.get(i).tag);
                                addData.setCid(data.tags.get(i).bookmark_id);
                                addData.setIcon(data.tags.get(i).icon);
                                addData.setCdate(data.tags.get(i).cdate);
                                // リストに追加
                                recentDataList.add(addData);
                            }
                        }
                        // setAdapter() must come after the list is filled, because it binds
                        // whatever recentDataList holds at that moment.
                        if (fragment == null) {
                            activity.recentDataList = recentDataList;
                            activity.setAdapter();
                        } else {
                            fragment.recentDataList = recentDataList;
                            fragment.setAdapter();
                        }
                    }
                } else {
                    showToast(data.status.getMessage());
                }

            } catch (Exception e) {
                // Reading errors, such as a missing status, become a generic data-error toast.
                showToast(R.string.error_get_data);
            }
        } else if (object instanceof ErrorData) {
            ErrorData data = (ErrorData) object;
            showToast(data.getMessage());
        }
    }

    // The fragment's toasts are shown by its host activity.
    private void showToast(Object message) {
        if (fragment == null) {
            activity.showToast(message);
        } else {
            ((BaseActivity) fragment.getActivity()).showToast(message);
        }
    }
}
