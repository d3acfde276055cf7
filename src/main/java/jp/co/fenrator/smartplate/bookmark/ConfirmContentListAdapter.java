/*
 * Renders the rows of a content confirmation list and chooses which parts of a row to show from
 * the contentType code given at construction. Each bind first hides every optional view. It then
 * shows the icon area for type "2", the name for a fixed set of types and a language label for
 * "11", and it always sets the URL. Icons for type "2" come either from preset drawables by
 * numeric id or from a remote image loaded through the shared ImageLoader.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;

/**
 * Create Content list adapter.
 *
 */
public class ConfirmContentListAdapter extends ArrayAdapter<ConfirmContentListItem> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** Displayed images */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private LayoutInflater layoutInflater_;
	private Context context;
	private String contentType;
	private String domain;
	private PresetImageData piData;

	public ConfirmContentListAdapter(Context context,
			int textViewResourceId, List<ConfirmContentListItem> objects,
			String contentType, String domain) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.contentType = contentType;
		// piData and domain are only set for type "2", which is the only branch of getView that
		// reads them.
		if ("2".equals(contentType)) {
			this.piData = new PresetImageData(3);
			this.domain = domain;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		ConfirmContentListItem item = this.getItem(position);

		if(convertView != null) {
			view = convertView;
		} else {
			view = this.layoutInflater_.inflate(R.layout.confirm_content_list_row, parent, false);
		}

		// Everything optional is hidden first because a recycled row would otherwise keep views
		// shown for an earlier item.
		FrameLayout imageLayout = (FrameLayout) view.findViewById(R.id.image_lay);
		imageLayout.setVisibility(View.GONE);

		ImageView iconIv = (ImageView) view.findViewById(R.id.image);
		iconIv.setVisibility(View.GONE);

		TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
		nameTv.setVisibility(View.GONE);

		TextView langTv = (TextView) view.findViewById(R.id.lang_tv);
		langTv.setVisibility(View.GONE);

		TextView defTv = (TextView) view.findViewById(R.id.lang_def_tv);
		defTv.setVisibility(View.GONE);

		TextView memoTv = (TextView) view.findViewById(R.id.memo_tv);
		if (TextUtil.stringIsNullOrBlank(item.memo)) {
			memoTv.setVisibility(View.GONE);
		} else {
			memoTv.setVisibility(View.VISIBLE);
			memoTv.setText(item.memo);
		}

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		if ("2".equals(contentType)) {
			imageLayout.setVisibility(View.VISIBLE);
			iconIv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setText(item.txt);

			try {
				// A numeric icon selects a preset drawable, falling back to tiles_ic1_browser. Ids
				// of 1000 or more are drawn untinted, and lower ones get a white filter. A null or
				// non-numeric icon makes parseInt throw and takes the URL path below.
				final int imgId = Integer.parseInt(item.icon);
				iconIv.setImageResource(piData.getImageResourceId(imgId, R.drawable.tiles_ic1_browser));
				if (imgId >= 1000) {
					iconIv.setColorFilter(null);
				} else {
					iconIv.setColorFilter(ContextCompat.getColor(this.context, R.color.white));
				}
			} catch (Exception e) { // The ID is not numeric
				// A path starting with / is prefixed with domain, and an http or https URL is used
				// as is; both pass through Util.addTh. Anything else leaves imgURL empty.
				iconIv.setColorFilter(null);
				String imgURL = "";
				if (!TextUtil.stringIsNullOrBlank(item.icon) && item.icon.startsWith("/")) {
					imgURL = domain + Util.addTh("TILE_feaefa_", item.icon);
				}
				if (!TextUtil.stringIsNullOrBlank(item.icon) && (item.icon.startsWith("http:") ||
						item.icon.startsWith("https:"))) {
					imgURL = Util.addTh("TILE_feaefa_", item.icon);
				}
				imageLoader.displayImage(imgURL, iconIv, Options.getThumbNailOption(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// The view is made visible on failure and on completion alike.
								view.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages.contains(imageUri);
								if(loadedImage != null) {
									if (firstDisplay) {
										FadeInBitmapDisplayer.animate(imageView, 500);
										displayedImages.add(imageUri);
									}
								}
								view.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
		}

		if ("1".equals(contentType) || "3".equals(contentType) || "4".equals(contentType) || "13".equals(contentType) ||
				"14".equals(contentType) ||
				"16".equals(contentType)) {
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setText(item.txt);
		}

		if ("11".equals(contentType) || "3".equals(contentType) || "4".equals(contentType) || "13".equals(contentType) ||
				"14".equals(contentType) ||
				"16".equals(contentType)) {
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setText(item.txt);

			if ("11".equals(contentType)) {
				// The default marker goes only on the first row. The language label text is the
				// resource id that Util.getLocaleResId finds for item.txt.
				if (position == 0) {
					defTv.setVisibility(View.VISIBLE);
				}
				langTv.setVisibility(View.VISIBLE);
				int langId = Util.getLocaleResId(item.txt);
				langTv.setText(langId);
			}
		}

		// The URL is set for every content type.
		TextView urlTv = (TextView) view.findViewById(R.id.url_tv);
		urlTv.setText(item.url);

		return view;
	}
}
