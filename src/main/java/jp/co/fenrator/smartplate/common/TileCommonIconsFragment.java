/*
 * Shows the common tile icons in a grid and reports a tapped icon to the selecting activity.
 * Before the grid is shown, setListData sorts the given list by the number in each file name and
 * stores it with the image domain. onCreateView and later refreshes both go through
 * createGridView, which builds the adapter from the stored list and domain. A tap looks up the
 * item by grid position and, when the host is TileIconSelectActivity, passes its path and domain
 * to setImageConfirm.
 */
package jp.co.fenrator.smartplate.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.CommonImageData;

public class TileCommonIconsFragment extends BaseFragment {
	private GridView grid;
	private View view;

	private List<CommonImageData.Path> listData = new ArrayList<CommonImageData.Path>();
	public CommonImagesGridAdapter adapter;
	private String domain;

	public static TileCommonIconsFragment newInstance() {
		return new TileCommonIconsFragment();
	}
	
	/**
	 * Orders by the number in the thumbnail file name, not the string: "/img/icon/thumb/12.png"
	 * becomes "12.png", then 12, which sorts after 3 although "12" < "3" as text; any parse or
	 * cast failure makes the pair compare as 0.
	 */
	Comparator asc = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			int n = 0;
			try {
				String s1 = ((CommonImageData.Path)o1).path;
				String s2 = ((CommonImageData.Path)o2).path;
				
				s1 = s1.replace("/img/icon/thumb/", "");
				s2 = s2.replace("/img/icon/thumb/", "");
				
				n = Integer.parseInt(s1.split("\\.")[0])<Integer.parseInt(s2.split("\\.")[0])?-1:1;
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			return n;
		}
	};
	
	public void setListData(String domain, List<CommonImageData.Path> list) {
		try {
			// Sorts the caller's list in place, so the activity's own list is reordered too; on
			// failure the list is stored unsorted.
			Collections.sort(list, asc);
		} catch (Exception e){
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
		}
		this.listData = list;
		this.domain = domain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.common_grid, container, false);
		createGridView();

		return view;
	}

	public void createGridView() {
		// The prefix matches the one TileIconSelectActivity uses to load and delete the local icon
		// files.
		adapter = new CommonImagesGridAdapter(getActivity(), 0, listData, "TILE_feaefa_", domain);

		grid = (GridView) view.findViewById(R.id.common_gv);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes listData, the same list handed to the adapter, so the two must
				// stay in step.
				CommonImageData.Path imageData = listData.get(position);

				if(getActivity() instanceof TileIconSelectActivity) {
					((TileIconSelectActivity)getActivity()).setImageConfirm(0, 0, imageData.path, domain);
				}
			}
		});
	}
}
