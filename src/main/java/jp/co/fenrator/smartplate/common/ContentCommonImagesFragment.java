/*
 * Shows shared content images in a grid and passes a tapped image to the hosting image-select
 * screen. setListData should run before the view is created, since createGridView hands the
 * current list and domain to the adapter. A tap looks the image up by position and calls
 * setImageConfirm only when the activity is an ImageSelectActivity.
 */
package jp.co.fenrator.smartplate.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class ContentCommonImagesFragment extends BaseFragment {

    private View view;
    public CommonImagesGridAdapter adapter;
    private GridView grid;
    private List<CommonImageData.Path> listData = new ArrayList<>();
    private String domain;

    public static ContentCommonImagesFragment newInstance() {
        return new ContentCommonImagesFragment();
    }

    public void setListData(String domain, List<CommonImageData.Path> list) {
        this.listData = list;
        this.domain = domain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_grid, container, false);
        createGridView();

        return view;
    }

    public void createGridView() {
        // The adapter gets this fragment's list and domain, 0 as the resource argument and a fixed
        // prefix string; domain is null if setListData was never called.
        adapter = new CommonImagesGridAdapter(getActivity(), 0, listData, "CONTENT_eappdk_", domain);
        grid = (GridView) view.findViewById(R.id.common_gv);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listData directly, so it must be the list the adapter displays.
                CommonImageData.Path image = listData.get(position);
                if (getActivity() instanceof ImageSelectActivity) {
                    ((ImageSelectActivity)getActivity()).setImageConfirm(0, 0, image.path, domain);
                }
            }
        });
    }
}
