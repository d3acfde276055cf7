/*
 * Shows a grid of common images built from a list and domain that the host supplies, and passes
 * the tapped image's path and domain to an ImageSelectActivity host. setListData must be called
 * before onCreateView, because createGridView reads both fields at that point.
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

public class PlateCommonImagesFragment extends BaseFragment{

	private View view;
	private GridView grid;
	private CommonImagesGridAdapter adapter;
	/**
	 * Starts empty, so a fragment created without setListData shows an empty grid.
	 */
	private List<CommonImageData.Path> listData = new ArrayList<CommonImageData.Path>();
	private String domain;


	public static PlateCommonImagesFragment newInstance() {
		return new PlateCommonImagesFragment();
	}


	public void setListData(String domain, List<CommonImageData.Path> listData) {
		this.listData = listData;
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
        // The adapter gets the same list the click handler indexes, along with a fixed prefix
        // string and the domain.
        adapter = new CommonImagesGridAdapter(getActivity(), 0, listData, "PLATE_dkmsqu_", domain);
        
        grid = (GridView) view.findViewById(R.id.common_gv);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonImageData.Path item = listData.get(position);
				// Taps are ignored unless the host is an ImageSelectActivity, which gets zeros for
				// its first two arguments.
				if(getActivity() instanceof ImageSelectActivity)
				{
					((ImageSelectActivity)getActivity()).setImageConfirm(0, 0, item.path, domain);
				}
			}
		});
	}
}
