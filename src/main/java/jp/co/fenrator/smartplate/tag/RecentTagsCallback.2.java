package jp.co.fenrator.smartplate.tag;

import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagListData;

/**
 * Handles the 231 response for the recent-plates strip of TagListFragment. It writes straight into
 * fragment.recentDataList and rebuilds the strip. Errors are shown as short toasts rather than
 * dialogs.
 */
class RecentTagsCallback implements ApiCallback {
    private final TagListFragment fragment;

    RecentTagsCallback(TagListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(int requestCode, int typeApi, Object apiObj) {
        if (typeApi == 231) {
            if (apiObj == null) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                if (apiObj instanceof TagListData) {
                    TagListData tagListData = (TagListData) apiObj;
                    try {
                        String code = Integer.toString(tagListData.status.getCode());

                        if ("0".equals(code)) {
                            // An empty or missing tag list leaves the previous recent items and
                            // adapter as they were.
                            if (tagListData.tags != null && tagListData.tags.size() != 0) {
                                // A new list is built on each success, so the old adapter is never
                                // mutated. setAdapter() then binds the new list.
                                fragment.recentDataList = null;
                                fragment.recentDataList = new ArrayList<>();
                                if (tagListData.tags != null && tagListData.tags.size() != 0) {
                                    for (int i = 0; i < tagListData.tags.size(); i++) {
                                        TagCommonData listData = new TagCommonData();
                                        // Kind 2 marks plate rows. The fragment's update receiver
                                        // matches only this kind when it renames by tid.
                                        listData.setKind(2);
                                        listData.setTid(tagListData.tags.get(i).id);
                                        listData.setName(tagListData.tags.get(i).name);
                                        listData.setTag(tagListData.tags.get(i).tag);
                                        listData.setCid(tagListData.tags.get(i).bookmark_id);
                                        listData.setIcon(tagListData.tags.get(i).icon);
                                        listData.setCdate(tagListData.tags.get(i).cdate);
                                        fragment.recentDataList.add(listData);
                                    }
                                }
                                fragment.setAdapter();

                            }
                        } else {
                            Toast.makeText(fragment.getActivity(), tagListData.status.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_get_data), Toast.LENGTH_SHORT).show();
                    }
                } else if (apiObj instanceof ErrorData) {
                    ErrorData e = (ErrorData) apiObj;
                    Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
