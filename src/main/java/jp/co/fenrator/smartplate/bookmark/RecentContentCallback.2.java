package jp.co.fenrator.smartplate.bookmark;

import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;

/**
 * Handles the result of a recent-contents request (mode 340) for the given fragment, filling its
 * recentDataList and binding the strip.
 */
class RecentContentCallback implements ApiCallback {

    final ContentListFragment fragment;

    RecentContentCallback(ContentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(int index, int mode, Object obj) {
        // Only mode 340 is handled; every other mode is ignored.
        if (mode == 340) {
            if (obj == null) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            } else if (obj instanceof ContentListData) {
                ContentListData recentData = (ContentListData) obj;
                try {
                    String appCode = Integer.toString(recentData.status
                            .getCode());

                    if ("0".equals(appCode)) {
                        // An empty or null contents list leaves the previous recent list and strip
                        // as they were.
                        if ((recentData.contents == null)
                                || (recentData.contents.size() == 0)) {
                        } else {
                            // A new list is made each time, so rows from an earlier load are never
                            // carried over.
                            fragment.recentDataList = null;
                            fragment.recentDataList = new ArrayList<ContentPlateCommonData>();
                            if ((recentData.contents != null)
                                    && (recentData.contents.size() != 0)) {
                                for (int i = 0; i < recentData.contents.size(); i++) {
                                    ContentPlateCommonData cpdata = new ContentPlateCommonData();

                                    // Kind 1 marks content rows, so that goNext opens the detail
                                    // screen and not a label list.
                                    cpdata.setKind(1);
                                    cpdata.setCid(recentData.contents.get(i).id);
                                    cpdata.setName(recentData.contents.get(i).name);
                                    cpdata.setType(recentData.contents.get(i).type);
                                    cpdata.setThumbnail(recentData.contents.get(i).image);
                                    cpdata.setUrl(recentData.contents.get(i).url);

                                    fragment.recentDataList.add(cpdata);
                                }
                            }
                            // The adapter is built again from the new list rather than notified,
                            // because the list object has been replaced.
                            fragment.setAdapter();
                        }
                    } else {
                        Toast.makeText(fragment.getActivity(), recentData.status
                                        .getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_get_data),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                Toast.makeText(fragment.getActivity(), data.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
