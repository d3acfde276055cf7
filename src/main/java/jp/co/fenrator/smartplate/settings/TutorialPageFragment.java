/*
 * Builds one tutorial page. onCreateView inflates tutorial_page and copies the title and item list
 * out of the TutorialPageData passed in the fragment arguments. createLayout then shows or removes
 * the title and binds the items to a ListView through TutorialListAdapter.
 */
package jp.co.fenrator.smartplate.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TutorialPageData;
import jp.co.fenrator.smartplate.base.model.TutorialPageMaterialData;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * The fragments that are shown in the tutorial.
 */
public class TutorialPageFragment extends Fragment {
    /**
     * タイトル
     */
    private String title;
    /**
     * データリスト
     */
    private List<TutorialPageMaterialData> dataList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tutorial_page, container, false);

        // 表示するデータを設定
        TutorialPageData pageData = (TutorialPageData) getArguments().getSerializable("TutorialPageData");
        // The arguments must carry a TutorialPageData under the key "TutorialPageData"; if the
        // bundle or the entry is missing, pageData is null and this line throws.
        title = pageData.title;
        dataList = pageData.data;

        createLayout(rootView);

        return rootView;
    }

    private void createLayout(View rootView) {
        //
        // タイトル
        //
        if (!TextUtil.stringIsNullOrBlank(title)) {
            TextView titleTv = rootView.findViewById(R.id.title_tv);
            titleTv.setText(title);
        } else {
            // A null or blank title removes the view with GONE, so the list moves up instead of
            // leaving an empty gap.
            rootView.findViewById(R.id.title_tv).setVisibility(View.GONE);
        }

        //
        // リスト
        //
        ListView listView = rootView.findViewById(android.R.id.list);
        // The adapter receives resource id 0 and the page's list exactly as it came from the
        // arguments.
        TutorialListAdapter adapter = new TutorialListAdapter(getActivity(), 0, dataList);
        listView.setAdapter(adapter);
    }
}
