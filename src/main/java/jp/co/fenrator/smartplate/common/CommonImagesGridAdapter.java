/*
 * Fills grid cells with thumbnails for CommonImageData.Path items. It prefers a copy cached in the
 * app's files directory and otherwise builds a remote URL from domain and prefix. Each cell's
 * holder records the URL it last requested, and when Universal Image Loader finishes, the result
 * is shown only if the holder still expects that URL. The first display of each URL fades in, and
 * a loaded image is saved through Localfiles when it reports no local copy for the path.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class CommonImagesGridAdapter extends ArrayAdapter<CommonImageData.Path> {

	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String prefix;
	private String domain;
	private Context context;
	/**
	 * Shared by all cells; it gains one entry per distinct URL shown and is never cleared here.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public CommonImagesGridAdapter(Context context, int viewResourceId, List<CommonImageData.Path> objects, String prefix, String domain) {
		// Passes resource 0 because getView inflates its own layout.
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.prefix = prefix;
		this.domain = domain;
	}
	

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	final TileCommonIconViewHolder holderRef;
		// Recycled cells reuse the holder stored in the view's tag instead of looking up their
		// children again.
		if (view == null)
		{
			view = this.inflater.inflate(R.layout.common_grid_item, null);
			holderRef = new TileCommonIconViewHolder();
			holderRef.image = (ImageView) view.findViewById(R.id.imageview);
			holderRef.pBar = (ProgressBar) view.findViewById(R.id.p_bar);
			view.setTag(holderRef);
		}else {
			holderRef = (TileCommonIconViewHolder) view.getTag();
		}
		
		final CommonImageData.Path path = getItem(position);
		// Hidden until the load completes or fails, so a recycled cell does not show its previous
		// thumbnail meanwhile; a blank path starts no load and leaves it hidden.
		holderRef.image.setVisibility(View.INVISIBLE);
		if (!TextUtil.stringIsNullOrBlank(path.path)) {
			holderRef.path = path.path;
			String url = "";
			File file = null;
			// locally cached copy in the app's files directory, if any
			try {
				String tempCacheFilename = URLEncoder.encode(path.path, "UTF-8");
				// The path is encoded twice, so "%" and "+" from the first pass are escaped again;
				// e.g. path "a b" with prefix "p" becomes "a+b", then "pa%2Bb".
				String filename = URLEncoder.encode(prefix + tempCacheFilename, "UTF-8");
				String fullFileName = "/data/data/" + context.getPackageName() + "/files/" + filename;
				file = new File(fullFileName);
			}catch(Exception e){
			}
			// file stays null when encoding threw, which falls through to the remote URL.
			if(null != file && file.exists()) {
				url = Uri.fromFile(file).toString();
			} else {
				// Clears any color filter left on a recycled ImageView before a remote load.
				holderRef.image.setColorFilter(null);
				if (!TextUtil.stringIsNullOrBlank(path.path)){
					url = domain + Util.addTh(prefix, path.path);	
				}
			}	
			// Records the URL this cell now expects, checked in onLoadingComplete.
			holderRef.tag = url;	
			imageLoader.displayImage(url, holderRef.image, Options.getThumbNailOption(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the spinner is removed and the image shown with whatever
							// the loader left in it.
							holderRef.pBar.setVisibility(View.GONE);
							holderRef.image.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							// A recycled cell that now expects another URL ignores this result and
							// keeps its visibility unchanged.
							if (holderRef.tag.equals(imageUri)) {
								if (loadedImage != null) {
									if (!displayedImages.contains(imageUri)) {
										FadeInBitmapDisplayer.animate(imageView, 500);
										displayedImages.add(imageUri);
									}
									
									if(!Localfiles.isLocalFileExist(context, holderRef.path))
									{
										// Saved as PNG whatever the source format was.
										Localfiles.saveLocalFilePrefix(context, Bitmap.CompressFormat.PNG, holderRef.path, loadedImage, prefix);
									}
								}
								holderRef.pBar.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		}
		
		return view;
	}

	public class TileCommonIconViewHolder {
		public String path;
		public String tag;
		public ImageView image;
		public ProgressBar pBar;
	}

}
