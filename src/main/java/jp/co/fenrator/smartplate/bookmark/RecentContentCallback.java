/*
 * Receives the reply to a recent-contents request made for a ContentListActivity or a
 * ContentListFragment (whichever constructor was used). When a
 * successful reply holds at least one content, it rebuilds the target's recentDataList as
 * content rows and calls setAdapter to show them. Every failure is reported as a toast.
 */
package jp.co.fenrator.smartplate.bookmark;

import java.util.ArrayList;
import java.util.List;

import android.widget.Toast;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;

class RecentContentCallback implements ApiCallback {

    /**
     * Activity whose recent list this callback fills.
     */
    final private ContentListActivity contentListActivity;
    /**
     * Fragment whose recent list this callback fills; null when made for the activity.
     */
    final ContentListFragment fragment;

    RecentContentCallback(ContentListActivity contentListActivity){
        this.contentListActivity = contentListActivity;
        this.fragment = null;
    }

    /**
     * Handles the result of a recent-contents request (mode 340) for the given fragment, filling its
     * recentDataList and binding the strip.
     */
    RecentContentCallback(ContentListFragment fragment) {
        this.contentListActivity = null;
        this.fragment = fragment;
    }

    @Override
    public void callback(int statusCode, int requestCode, Object result) {

        // Only requestCode 340 is handled; other request codes are ignored.
        // Only mode 340 is handled; every other mode is ignored.
        if (requestCode == 340) {
            if(result == null){
                showToast(R.string.network_error);
            }else if(result instanceof ContentListData){

                ContentListData cloData = (ContentListData) result;
                try{
                    String responseCode = Integer.toString(cloData.status.getCode());
                    // データを追加
                    if("0".equals(responseCode)){

                        // A successful reply with no contents leaves the previous recent list as
                        // it is.
                        // An empty or null contents list leaves the previous recent list and strip
                        // as they were.
                        if( cloData.contents != null && cloData.contents.size() != 0 ){

                            // The list is replaced rather than appended to, so it shows only this
                            // reply's contents.
                            // A new list is made each time, so rows from an earlier load are never
                            // carried over.
                            List<ContentPlateCommonData> recentDataList = new ArrayList<ContentPlateCommonData>();

                            if(cloData.contents != null && cloData.contents.size() != 0){
                                for(int i=0; i<cloData.contents.size(); i++){

                                    ContentPlateCommonData cpcData = new ContentPlateCommonData();

                                    // Kind 1 marks content rows, so that goNext opens the detail
                                    // screen and not a label list.
                                    cpcData.setKind(1);
                                    cpcData.setCid(cloData.contents.get(i). id);
                                    cpcData.setName(cloData.contents.get(i). name);
                                    cpcData.setType(cloData.contents.get(i). type);
                                    cpcData.setThumbnail(cloData.contents.get(i). image);
                                    cpcData.setUrl(cloData.contents.get(i). url);
                                    recentDataList.add(cpcData);

                                }
                            }

                            // The adapter is built again from the new list rather than notified,
                            // because the list object has been replaced.
                            if(fragment != null){
                                fragment.recentDataList = recentDataList;
                                fragment.setAdapter();
                            }else{
                                contentListActivity.recentDataList = recentDataList;
                                contentListActivity.setAdapter();
                            }
                        }

                    }else{
                        //エラーメッセージ
                        showToast(cloData.status.getMessage());

                    }
                }catch(Exception e){
                    // Any exception while reading the reply, such as a missing status, becomes a
                    // generic toast.
                    showToast(R.string.error_get_data);

                }

            }else if(result instanceof ErrorData){

                ErrorData eData = (ErrorData) result;
                showToast(eData.getMessage());

            }
        }
    }

    private void showToast(Object msg) {
        if(fragment != null){
            Toast.makeText(fragment.getActivity(), msg instanceof Integer ? fragment.getString((Integer) msg) : (String) msg,
                    Toast.LENGTH_SHORT).show();
        }else{
            contentListActivity.showToast(msg);
        }
    }

}
