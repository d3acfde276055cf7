/*
 * Binds tutorial material entries to list rows, each with optional text and an optional image.
 * getView reuses rows through a ViewHolder and hides the text or image view when that field is
 * blank. Images load asynchronously through Universal Image Loader, from a URL that getImageUrl
 * builds with a language folder chosen from the default locale. A synchronized list records the
 * image URIs already shown, so each image fades in only on its first load. Rows are disabled, and
 * item ids are positions.
 */
package jp.co.fenrator.smartplate.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TutorialPageMaterialData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class TutorialListAdapter extends ArrayAdapter<TutorialPageMaterialData> {

	private LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Gains one entry per distinct image URI and keeps it for the adapter's lifetime.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private List<TutorialPageMaterialData> objects;

	public TutorialListAdapter(Context context, int resource, List<TutorialPageMaterialData> objects) {
		super(context, resource, objects);
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so getCount can return 0 for a null list.
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TutorialPageMaterialData data = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tutorial_page_list_row, parent, false);
			holder = new ViewHolder();
			holder.tutorialIv = (ImageView) convertView.findViewById(R.id.tutorial_iv);
			holder.tutorialTv = (TextView) convertView.findViewById(R.id.tutorial_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row keeps whatever state the
		// previous item left.
		if (TextUtil.stringIsNullOrBlank(data.text)) {
			holder.tutorialTv.setVisibility(View.GONE);
		} else {
			holder.tutorialTv.setVisibility(View.VISIBLE);
			holder.tutorialTv.setText(data.text);
		}

		if (!TextUtil.stringIsNullOrBlank(data.image)) {
			String imageUrl = getImageUrl(data.image);
			holder.tutorialIv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, holder.tutorialIv, Options.getThumbNailOption(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// 何もしない
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load still leaves the image view visible.
					holder.tutorialIv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView imageView = (ImageView) view;
					// Example: the first completed load of a URI fades in over 500 ms and records
					// the URI; later loads of it, as rows scroll back into view, appear without
					// the animation.
					if (loadedImage != null && !displayedImages.contains(imageUri)) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
					imageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// 何もしない
				}
			});
		} else {
			holder.tutorialIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Example: with the default locale exactly ja_JP and the file name p1.png, the result is the
	 * base URL followed by ja/image/p1.png. Any other locale, including Japanese with no country,
	 * gets en/.
	 */
	private String getImageUrl(String fileName) {
		String url = Constants.getURL(793);
		String langUrl = "";
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			langUrl = "ja/";
		} else {
			langUrl = "en/";
		}
		url = url + langUrl + "image/" + fileName;
		return url;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so items do not respond to taps or selection.
		return false;
	}

	@Override
	public int getCount() {
		if (objects != null) {
			return objects.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView tutorialIv;
		TextView tutorialTv;
	}

}
