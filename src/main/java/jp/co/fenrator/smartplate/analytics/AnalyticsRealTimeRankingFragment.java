/*
 * Shows a real-time ranking as either a tag list ("0") or a content list ("1") in one ListView.
 * Each setter records the kind in type, builds its own adapter once over a backing list that this
 * fragment owns, attaches that adapter, refills the list in place and toggles the empty-state
 * text. The row click listener reads type to pick the matching backing list and cast, then passes
 * a plate or bookmark id to the hosting AnalyticsRealTimeActivity. The setters use listView and
 * noDataTv, which are only set once onCreateView has run findViews.
 */
package jp.co.fenrator.smartplate.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;

public class AnalyticsRealTimeRankingFragment extends BaseFragment {

    /**
     * The inflated root, kept after onCreateView returns it.
     */
    private View view;

    private TextView noDataTv;

    private ListView listView;
    private AnalyticsRealTimeRankingListAdapter tagListAdapter;
    /**
     * The tag adapter holds this same list object, so it is cleared and refilled in place rather
     * than replaced, and the adapter sees each new batch without being rebuilt.
     */
    private List<Object> mainTagList = new ArrayList<>();
    private AnalyticsRealTimeRankingListAdapter bookmarkListAdapter;
    /**
     * Backing list for the content adapter, shared by reference in the same way as mainTagList.
     */
    private List<Object> mainContentList = new ArrayList<>();

    /**
     * "0" while the tag list is shown, "1" while the content list is shown; only the two setters
     * assign it.
     */
    private String type;

    public static AnalyticsRealTimeRankingFragment newInstance() {
        return new AnalyticsRealTimeRankingFragment();
    }

    public AnalyticsRealTimeRankingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.analytics_real_time_item_fragment, container, false);

        findViews(view);

        return view;
    }

    private void findViews(View v) {
        noDataTv = (TextView) v.findViewById(R.id.no_data_tv);

        listView = (ListView) v.findViewById(android.R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Position indexes into whichever backing list matches type, which is the list
                // behind the adapter the setters last attached.
                if(type.equals("0")) {
                    AnalyticsListData.AnalyticsDetailTag data = (AnalyticsListData.AnalyticsDetailTag) mainTagList.get(position);

                    ((AnalyticsRealTimeActivity)getActivity()).goPlateDetailFromList(data.plate);
                } else if(type.equals("1")) {
                    AnalyticsListData.AnalyticsDetailContents data = (AnalyticsListData.AnalyticsDetailContents) mainContentList.get(position);

                    // A bookmark_id of 0 means the row has no content to open, so the click does
                    // nothing.
                    if(data.bookmark_id!=0)
                    ((AnalyticsRealTimeActivity)getActivity()).goContentDetailFromList(String.valueOf(data.bookmark_id));
                }

            }

        });
    }


    public void setTagListData(List<AnalyticsListData.AnalyticsDetailTag> tagList) {
        type = "0";

        try {

            // The adapter is built once and kept; each call reattaches it, refreshes mainTagList
            // and notifies it.
            if (null == tagListAdapter) {
                // アダプタを設定
                tagListAdapter = new AnalyticsRealTimeRankingListAdapter(
                        getActivity(), 0, mainTagList,
                        "0");
            }
            // リストビューの表示用アダプタとして登録する
            if (listView.getAdapter() != tagListAdapter) {
                listView.setAdapter(tagListAdapter);
            }
            // The incoming list is copied rather than kept, so later changes by the caller to
            // tagList do not reach the adapter.
            mainTagList.clear();
            for (int i = 0; i < tagList.size(); i++) {
                mainTagList.add(tagList.get(i));
            }

            tagListAdapter.notifyDataSetChanged();

            // An empty list still leaves the adapter attached; only the no-data text changes, for
            // example zero tags shows no_data_tv over an empty list.
            if (tagList.size() == 0) {
                noDataTv.setVisibility(View.VISIBLE);
            } else {
                noDataTv.setVisibility(View.GONE);
            }
        }catch(Exception e) {

        }
    }

    public void setContentListData(List<AnalyticsListData.AnalyticsDetailContents> bookmarkList) {
        type = "1";

        try {

            // Same lazy build as the tag adapter, but the "1" type makes rows read
            // AnalyticsDetailContents fields.
            if (null == bookmarkListAdapter) {
                // アダプタを設定
                bookmarkListAdapter = new AnalyticsRealTimeRankingListAdapter(
                        getActivity(), 0, mainContentList,
                        "1");
            }
            // リストビューの表示用アダプタとして登録する
            if (listView.getAdapter() != bookmarkListAdapter) {
                listView.setAdapter(bookmarkListAdapter);
            }
            mainContentList.clear();
            for (int i = 0; i < bookmarkList.size(); i++) {
                mainContentList.add(bookmarkList.get(i));
            }

            bookmarkListAdapter.notifyDataSetChanged();

            if (bookmarkList.size() == 0) {
                noDataTv.setVisibility(View.VISIBLE);
            } else {
                noDataTv.setVisibility(View.GONE);
            }

        }catch(Exception e) {

        }
    }

}
