/*
 * Shows a grid of images handed in through setListData and passes user actions to the host
 * activity. A tap sends the tapped item's path and the domain to the host's setImageConfirm, a
 * long press opens a delete confirmation, and the upload button asks the host to pick a new image.
 * The host must be TileIconSelectActivity or ImageSelectActivity, or those actions do nothing.
 * setListData must run before onCreateView, because createGridView hands the list, the domain and
 * the static prefix to the adapter at that point.
 */
package jp.co.fenrator.smartplate.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class UploadImageFragment extends BaseFragment implements View.OnClickListener  {
	private View view;
	private LayoutInflater inflater;
	private List<CommonImageData.Path> listData = new ArrayList<CommonImageData.Path>();
	private ViewGroup container;

	private ApiEtc apiEtc;
	/**
	 * Static, so every instance shares it and newInstance sets it; a type other than "1", "2" or
	 * "3" leaves the value an earlier call stored.
	 */
	private static String prefix = "";

	private GridView grid;
	public  CommonImagesGridAdapter adapter;

	private String domain;

	public static UploadImageFragment newInstance(String type) {
		UploadImageFragment f = new UploadImageFragment();
		if ("3".equals(type)) {
			prefix = "TILE_feaefa_";
		} else if ("2".equals(type)) {
			prefix = "CONTENT_eappdk_";
		} else if ("1".equals(type)) {
			prefix = "PLATE_dkmsqu_";
		}
		return f;
	}

	/**
	 * Keeps the caller's list object, so the adapter built later and the item click handler read
	 * that same list; calling this after the view exists does not rebuild the adapter.
	 */
	public void setListData(String domain, List<CommonImageData.Path> listData) {
		this.listData = listData;
		this.domain = domain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.tile_icon_upload,
				container, false);
		this.inflater = inflater;
		this.container = container;
		findViews();
		createGridView();
		return view;
	}

	public void createGridView() {

		adapter = new CommonImagesGridAdapter(getActivity(), 0, listData, prefix, domain);
		grid = (GridView) view.findViewById(R.id.upload_images_gv);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				// pos indexes listData directly, which matches the grid only because the adapter
				// was built from this same list.
				CommonImageData.Path data = listData.get(pos);
				if (getActivity() instanceof TileIconSelectActivity) {
					((TileIconSelectActivity) getActivity()).setImageConfirm( 0, 0, data.path, domain);
				} else if (getActivity() instanceof ImageSelectActivity) {
					((ImageSelectActivity) getActivity()).setImageConfirm( 0, 0, data.path, domain);
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
										   long id) {
				deleteConfirm(pos);
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
	}

	private void findViews() {
		view.findViewById(R.id.upload_image_bt).setOnClickListener(this);
	}

	/**
	 * position is final so the OK button's handler can still pass it on after this method has
	 * returned.
	 */
	private void deleteConfirm(final int position) {
		mDialog = new MessageDialog(getActivity(),
				getString(R.string.dialog_title_confirm),
				getString(R.string.history_delete_confirm), true);
		((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.delete));
		((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.cancel));
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMessageDialog();
						delete(position);
					}
				});

		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMessageDialog();
					}
				});

		mDialog.show();
	}

	// Deleting uploaded images is not supported.
	private void delete(int position) {
	}

	@Override
	public void onClick(View v) {
		 if (v.getId() == R.id.upload_image_bt) {
			chooseImage();
		}
	}


	private void chooseImage() {
		if (getActivity() instanceof TileIconSelectActivity) {
			((TileIconSelectActivity) getActivity()).goImageSelect();
		} else if (getActivity() instanceof ImageSelectActivity) {
			((ImageSelectActivity) getActivity()).chooseImage();
		}
	}
}
