/*
 * A grid adapter that shows each path as a square, center-cropped thumbnail columnWidth px on a
 * side, loaded through Universal Image Loader with the thumbnail options. Each item is its path
 * and its id is its position.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 画像の URL を columnWidth 四方のサムネイルで並べるグリッド
 */
public class GridViewImageAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> imagePaths;
	private int columnWidth;

	public GridViewImageAdapter(Activity activity, List<String> imagePaths, int columnWidth) {
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.columnWidth = columnWidth;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when given one; this assumes the grid only hands back ImageViews
		// made here.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The square size is set only when a cell is created, and recycled cells keep it.
			imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
		}
		// Runs for recycled cells as well, so each reused cell is loaded with its new position's
		// image.
		ImageLoader.getInstance().displayImage(imagePaths.get(position), imageView, Options.getThumbNailOption());
		return imageView;
	}
}
