/*
 * Shows one image per pager page in a zoomable view. Each page creates a ZoomableImageView, loads
 * its path with Picasso and adds the view to the container. The view itself is the page key, so
 * destroyItem simply removes it.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 画像の URL を1ページに1枚、画面いっぱいに（拡大できるように）表示する
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity activity;
	private List<String> imagePaths;

	public FullScreenImageAdapter(Activity activity, List<String> imagePaths) {
		this.activity = activity;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		// The page count follows the list's current size, so changes to the list need
		// notifyDataSetChanged.
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so matching is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZoomableImageView imageView = new ZoomableImageView(activity);
		// Picasso loads asynchronously; the view is added first and filled when the image arrives.
		Picasso.with(activity).load(imagePaths.get(position)).into(imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
