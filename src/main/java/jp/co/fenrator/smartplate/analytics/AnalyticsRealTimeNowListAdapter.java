/*
 * Binds live entries to rows showing a name, a " + total" figure and a thumbnail loaded through
 * Universal Image Loader, and plays a slide-in animation on every bind. Recycled rows reuse a
 * ViewHolder whose imageUri records the URI bound last. The load callback checks that URI before
 * it shows a bitmap, and the thumbnail stays invisible until loading completes or fails.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.AutoShrinkTextView;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class AnalyticsRealTimeNowListAdapter extends ArrayAdapter<AnalyticsRealTimeNowListAdapter.NowListData> {

	private LayoutInflater layoutInflater_;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * Stored as the row's tag. imageUri is overwritten on every bind, so it names the row's
	 * current item.
	 */
	static class ViewHolder {
		TextView mameTv, idTv;
		ImageView ivImage;
		String imageUri;
	}

	private int textViewResourceId = 0;
	private Context context;
	private Animation anim;
	private int width;
	private int allCount;

	public AnalyticsRealTimeNowListAdapter(Context context, List<NowListData> objects) {
		super(context, 0, objects);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		width = point.x;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// An initial Animation instance is loaded here; each row loads its own instance when bound,
		// so starting it for a new row leaves rows already showing theirs untouched.
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_bottom_up);
	}

	/**
	 * This is a non-static inner class, so instances must be created through an adapter instance
	 * (adapter.new NowListData(...)). total is displayed after the " + " prefix.
	 */
	public class NowListData {
		String name, id, imageUri, total;

		public NowListData(String id, String name, String imageUri, String total){
			this.id = id;
			this.name = name;
			this.imageUri = imageUri;
			this.total = total;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final NowListData data = (NowListData) getItem(position);
		final ViewHolder holder;
		if(convertView == null){
			// New rows are inflated without a parent. Only the image view is cached in the holder;
			// the name and total views are found by id on every bind.
			convertView = layoutInflater_.inflate(R.layout.analytics_rt_nowlist_row, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The old drawable is cleared and the view hidden before loading, so a recycled row does
		// not show the previous item's image while the new one loads.
		holder.ivImage.setImageDrawable(null);

		holder.imageUri = data.imageUri;

		// 名前
		((TextView)convertView.findViewById(R.id.name_tv)).setText(data.name);
		// 累計部分
		((AutoShrinkTextView)convertView.findViewById(R.id.total_tv)).setText(" + " + data.total);

		holder.ivImage.setVisibility(View.INVISIBLE);
		if(!TextUtil.stringIsNullOrBlank(data.imageUri)){
			imageLoader.displayImage(data.imageUri, holder.ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the view becomes visible with its drawable still cleared, so the
					// row shows no image at all.
					holder.ivImage.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					System.out.println(imageUri.equals(holder.imageUri));
					// If the row was rebound to another item before this load finished, the URIs
					// differ and no_image is shown in place of the stale bitmap.
					if(imageUri.equals(holder.imageUri)){
						holder.ivImage.setImageBitmap(loadedImage);
					} else{
						holder.ivImage.setImageResource(R.drawable.no_image);
					}
					holder.ivImage.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else{
			holder.ivImage.setVisibility(View.VISIBLE);
			holder.ivImage.setImageResource(R.drawable.no_image);
		}

		// アニメーション
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_bottom_up);
		// Started on every bind, so a row replays the animation each time it is scrolled back into
		// view or the list is refreshed.
		convertView.startAnimation(anim);

		return convertView;
	}


}
