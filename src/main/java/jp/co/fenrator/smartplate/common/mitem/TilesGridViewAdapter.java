/*
 * Builds the cells of a two-column tile grid from a list of BookmarkAddTilesData. A tile with
 * newFlg set becomes a plus placeholder. Any other tile shows its name, URL, background color, an
 * icon, and a clear button that calls back into the hosting BookmarkAddTilesGridActivity. A
 * numeric tileIcon picks a preset image; any other value is loaded as an image URI through the
 * Universal Image Loader, with a site-relative path joined to domain. The shared displayedImages
 * list makes the fade-in run only the first time each image URI loads.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import jp.co.fenrator.smartplate.bookmark.BookmarkAddTilesData;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddTilesGridActivity;
import jp.co.fenrator.smartplate.common.PresetImageData;
import jp.co.fenrator.smartplate.common.TextUtil;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class TilesGridViewAdapter extends BaseDynamicGridAdapter{

	private List<BookmarkAddTilesData> list_data;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Base prepended to tile icons given as site-relative paths; it may be blank, which isDomain
	 * reports.
	 */
	private String domain;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * URIs that have already faded in once, so later loads of the same image show without
     * animation.
     */
    private final List<String> displayedImages= Collections.synchronizedList(new LinkedList<String>());
    private PresetImageData piData;

	public TilesGridViewAdapter(Context context, List<BookmarkAddTilesData> data, String domain){
		// 2 is passed to the base adapter as the column count; data is also kept in list_data.
		super(context, data, 2);
		this.context = context;
		this.list_data = data;
		this.domain = domain;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		piData = new PresetImageData(3);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isDomain(){
		// True when domain is neither null nor blank, as judged by TextUtil.
		return !TextUtil.stringIsNullOrBlank(this.domain);
	}

    public class TileContentViewHolder {
		public ImageView icon;
		public ImageView clearIv;
		public TextView url;
		public TextView title;
    }

	public View getView(final int position, View convertView, ViewGroup parent) {
		TileContentViewHolder holder;
		// Recycled views keep their holder in the tag, though the holder's fields are still looked
		// up again below on every call.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_add_tiles_item, parent, false);
			holder = new TileContentViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (TileContentViewHolder) convertView.getTag();
		}

		BookmarkAddTilesData item = (BookmarkAddTilesData)getItem(position);
		holder.icon = (ImageView) convertView.findViewById(R.id.tile_icon_iv);

		String colorStr = null;
		if(TextUtil.stringIsNullOrBlank(item.bgColor)) {
			// With no bgColor, the tiles_bg color is used without its alpha byte, e.g. 0xFF336699
			// becomes "336699" and so "#336699".
			colorStr = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.tiles_bg) & 0x00FFFFFF);
		} else {
			colorStr = item.bgColor;
		}
		holder.icon.setBackgroundColor(Color.parseColor(colorStr));
		//消すボタン
		holder.clearIv = (ImageView) convertView.findViewById(R.id.tile_item_clear_iv);
		//名前
		holder.title = (TextView) convertView.findViewById(R.id.name_tv);
		//URL
		holder.url = (TextView) convertView.findViewById(R.id.tile_url_tv);

		//新規の場合
		if(item.newFlg) {
			// The placeholder shows a white-tinted plus and no clear button; its texts are emptied
			// because a recycled view may still hold another tile's name and URL.
			holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.white));
			holder.icon.setImageDrawable(null);
			holder.icon.setImageResource(R.drawable.plus);
			holder.clearIv.setVisibility(View.GONE);

			((TextView) convertView.findViewById(R.id.tile_url_tv)).setText("");
			((TextView) convertView.findViewById(R.id.name_tv)).setText("");

		} else {
			holder.clearIv.setVisibility(View.VISIBLE);
			// The click reports the position of this bind, so the context must be a
			// BookmarkAddTilesGridActivity.
			holder.clearIv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((BookmarkAddTilesGridActivity) context).clearItem(position);
				}
			});

			// A numeric tileIcon selects a preset image; a value that does not parse, including
			// null, throws and is handled in the catch as an image URI.
			try {
				//アイコンの場合
				int icon = Integer.parseInt(item.tileIcon);

				holder.icon.setImageResource(piData.getImageResourceId(icon, R.drawable.tiles_ic1_browser));

				// Presets numbered 1000 and above keep their own colors; lower ones are tinted
				// white.
				if (icon >= 1000) {
					holder.icon.setColorFilter(null);
				} else {
					holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.white));
				}

			} catch (Exception e) {
				//アイコンではなく、URLの場合
				holder.icon.setColorFilter(null);
				// A tileIcon starting with "/" is appended to domain, one starting with http: or
				// https: is used as is, and anything else gives an empty URI; e.g. "/img/a.png"
				// becomes domain followed by "/img/a.png".
				String topUrl = domain;
				if(!TextUtil.stringIsNullOrBlank(item.tileIcon) && item.tileIcon.startsWith("/")) {
					topUrl += item.tileIcon;
				} else {
					topUrl = "";
				}

				if(!TextUtil.stringIsNullOrBlank(item.tileIcon)) {
					if(item.tileIcon.startsWith("http:") || item.tileIcon.startsWith("https:")) {
						topUrl = item.tileIcon;
					}
				}

				imageLoader.displayImage(topUrl,
										 holder.icon,
										 Options.getThumbNailOption(),
										 new ImageLoadingListener(){
											 @Override
											 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												 holder.icon.setVisibility(View.VISIBLE);
											 }

											 @Override
											 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												 // On completion the view is made visible, and a
												 // non-null image fades in over 500 ms only if its
												 // URI is not yet in displayedImages.
												 ImageView imageView = (ImageView) view;
												 if (loadedImage != null && !displayedImages.contains(imageUri)) {
													 FadeInBitmapDisplayer.animate(imageView, 500);
													 displayedImages.add(imageUri);
												 }
												 imageView.setVisibility(View.VISIBLE);
											 }

											 @Override
											 public void onLoadingStarted(String imageUri, View view) {

											 }

											 @Override
											 public void onLoadingCancelled(String imageUri, View view) {

											 }
										 });

			}
			// Title and URL are set only for real tiles; the placeholder branch empties them
			// instead.
			holder.title.setText(item.name);
			holder.url.setText(item.tileUrl);
		}

		return convertView;
	}

}
