/*
 * Turns a list of TagCommonData into list rows, drawing each entry either as a folder (kind 0,
 * label only) or as a plate with id, tag, name, thumbnail, an optional delete button and a
 * background that reflects selection. The constructors pick the row layout, a delete callback, an
 * array of already-set tids, or the isUrl flag, and getView reads these settings for every row.
 * selectView keeps the position-keyed SparseBooleanArray and each item's isSelected field in step.
 * Row backgrounds instead come from the shared TempData.selectedPlateIds map. Thumbnails are read
 * from a local file cache first, then fetched with ImageLoader and saved back to that cache.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.home.PlateFragment;

public class TagListAdapter extends ArrayAdapter<TagCommonData> {

	private LayoutInflater layoutInflater_;
	private Context context;
	/**
	 * Tid strings that are drawn gray instead of with the selection background; when null, no row
	 * is checked against it.
	 */
	private String[] alreadySetPlates;
	/**
	 * Row layout resource; it stays 0 unless a constructor sets it, and 0 means taglist_row. The
	 * value taglist_row_home switches on the delete-button handling and skips the id and linked
	 * views.
	 */
	private int bgLay;
	/**
	 * Only read for the home layout; when it is null the delete button is hidden.
	 */
	private PlateFragment.DelListener listener;

	private boolean isHome;

	/**
	 * Caches the four views looked up once per inflated row and stored with setTag, so recycled
	 * rows skip those lookups.
	 */
	static class ViewHolder {

		ImageView ivImage;
		TextView tagNameTv;
		TextView tagTv;
		TextView idTv;

	}

	private boolean isUrl = true;
	/**
	 * The same list object handed to the superclass; getCount and selectView index it directly.
	 */
	private List<TagCommonData> data;
	private boolean isJap = false;
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * URIs whose image has already faded in, so the 500 ms fade runs only on the first completed
	 * load of each URI.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * Keyed by position, and only true entries are stored: deselecting deletes the key rather than
	 * storing false.
	 */
	private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

	/**
	 * A missing key reads as false, so toggleSelection(3) first puts 3 as true and a second call
	 * deletes it.
	 */
	public void toggleSelection(int pos) {
		selectView(pos, !mSelectedItemsIds.get(pos));
	}

	/**
	 * The position must be inside data or get throws; notifyDataSetChanged then redraws every
	 * visible row.
	 */
	public void selectView(int position, boolean value) {
		if (value) {
			mSelectedItemsIds.put(position, value);
			this.data.get(position).isSelected = true;
		}
		else {
			mSelectedItemsIds.delete(position);
			this.data.get(position).isSelected = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live field, so a caller's changes alter the adapter's selection state.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	public TagListAdapter(Context context, int textViewResourceId, List<TagCommonData> objects) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = objects;
	}
	
	public TagListAdapter(Context context, int textViewResourceId, List<TagCommonData> objects, int bgLay) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = objects;
		this.bgLay = bgLay;
	}
	
	public TagListAdapter(Context context, int textViewResourceId, List<TagCommonData> objects, int bgLay, PlateFragment.DelListener listener) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = objects;
		this.bgLay = bgLay;
		this.listener = listener;
	}

	/**
	 * isJap becomes true only when the default locale equals Locale.JAPAN exactly, so a bare
	 * Japanese locale with no country does not match.
	 */
	public TagListAdapter(Context context, int textViewResourceId, List<TagCommonData> objects, boolean isUrl) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.isUrl = isUrl;
		this.data = objects;
		Locale locale = Locale.getDefault();
		if (Locale.JAPAN.equals(locale)) {
			this.isJap = true;
		}
	}
	
	public TagListAdapter(Context context, int textViewResourceId, List<TagCommonData> objects, String[] alreadySetPlates) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = objects;
		this.alreadySetPlates = alreadySetPlates;
	}
	
	/**
	 * Ids are plain positions, so they shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TagCommonData item = getItem(position);
		final ViewHolder holder;

		if (convertView == null) {
			if (this.bgLay == 0) {
				convertView = layoutInflater_.inflate(R.layout.taglist_row, parent, false);
			}
			else {
				convertView = layoutInflater_.inflate(this.bgLay, parent, false);
			}
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
			holder.tagNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
			holder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These views are looked up on every bind; folderIv and linkedLay may be missing from a
		// layout, but rowBgLay and the alert views are used without a null check.
		final LinearLayout rowBgLay = (LinearLayout) convertView.findViewById(R.id.row_bg_lay);
		final ImageView folderIv = (ImageView) convertView.findViewById(R.id.folder_iv);
		final LinearLayout linkedLay = (LinearLayout) convertView.findViewById(R.id.linked_lay);

		// Visibility is set in both branches because a recycled row may last have shown the other
		// kind of entry.
		if (item.getKind() == 0) {
			// フォルダの場合
			holder.ivImage.setVisibility(View.GONE);
			if (folderIv != null) {
				folderIv.setVisibility(View.VISIBLE);
			}
			convertView.findViewById(R.id.id_tv).setVisibility(View.GONE);
			convertView.findViewById(R.id.tag_tv).setVisibility(View.GONE);
			convertView.findViewById(R.id.name_tv).setVisibility(View.GONE);
			convertView.findViewById(R.id.label_tv).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.label_tv)).setText(item.getLabel());
			// Only the home layout is assumed to contain del_bt.
			if (this.bgLay == R.layout.taglist_row_home) {
				convertView.findViewById(R.id.del_bt).setVisibility(View.GONE);
			}
			if (linkedLay != null) {
				linkedLay.setVisibility(View.GONE);
			}
		}
		else {

			// プレートの場合
			holder.ivImage.setVisibility(View.VISIBLE);
			if (folderIv != null) {
				folderIv.setVisibility(View.GONE);
			}
			convertView.findViewById(R.id.label_tv).setVisibility(View.GONE);

			// The click handler is rebound on each bind, so it always passes the row's current
			// position, not the item, to the listener.
			if (this.bgLay == R.layout.taglist_row_home) {
				if (listener != null) {
					convertView.findViewById(R.id.del_bt).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.del_bt).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.delete(position);
						}
					});
				}
				else {
					convertView.findViewById(R.id.del_bt).setVisibility(View.GONE);
				}
			}
			else {
				convertView.findViewById(R.id.id_tv).setVisibility(View.VISIBLE);
				if (linkedLay != null) {
					// The linked marker shows only when cid is non-blank and not "0".
					if (TextUtil.stringIsNullOrBlank(item.getCid()) || "0".equals(item.getCid())) {
						linkedLay.setVisibility(View.GONE);
					}
					else {
						linkedLay.setVisibility(View.VISIBLE);
					}
				}
			}

			convertView.findViewById(R.id.tag_tv).setVisibility(View.VISIBLE);

			convertView.findViewById(R.id.name_tv).setVisibility(View.VISIBLE);

			final TextView plateAlert1Tv = (TextView) convertView.findViewById(R.id.plate_alert_1_tv);
			final TextView plateAlert2Tv = (TextView) convertView.findViewById(R.id.plate_alert_2_tv);
			plateAlert1Tv.setVisibility(View.GONE);
			plateAlert2Tv.setVisibility(View.GONE);

			final String tagId = String.valueOf(item.getTid());

			// An already-set tid wins over selection, so such a row is gray whatever TempData
			// holds.
			if (alreadySetPlates != null) {
				if (isIncludeAlreadySet(tagId)) {
					rowBgLay.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_off_alpha));
				}
				else {
					
					checkSelect(item, rowBgLay);
				}
			}
			else {

				checkSelect(item, rowBgLay);
			}

			((TextView) convertView.findViewById(R.id.id_tv)).setText(tagId);

			convertView.setTag(holder);

			// 画像がある場合は画像を設定、ない場合はダミー画像を設定する
			Util.getPlateUriThumb(item.getTag());
			String imageUri = item.getIcon();
			// A blank icon URI skips both the cache and the network and shows sp_def.
			if (!TextUtil.stringIsNullOrBlank(imageUri)) {
				String fileUri = Util.getPlateFileName(item.getIcon());
				// A cached bitmap is used directly, so no ImageLoader request or fade happens for
				// that row.
				final Bitmap bmp = Localfiles.getLocalFile(context, fileUri);
				if (bmp != null) {
					holder.ivImage.setImageBitmap(bmp);
				}
				else {
					imageLoader.displayImage(imageUri, holder.ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// Any failed load falls back to the same default image used for a blank
						// icon URI.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.sp_def);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;

							if (loadedImage != null) {

								String fileUri = Util.getPlateFileName(item.getIcon());
								// An empty file name means there is nowhere to cache, so the save
								// is skipped and only the display happens.
								if (!"".equals(fileUri)) {
									Localfiles.saveLocalFile(context, Bitmap.CompressFormat.PNG, fileUri, loadedImage);
								}
								// The list is checked by URI, so a second row with the same icon
								// shows it without a fade.
								boolean firstDisplay = !displayedImages.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
							}
							imageView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}
			else {
				holder.ivImage.setImageResource(R.drawable.sp_def);
			}

			holder.tagNameTv.setText(item.getName());
			holder.tagTv.setText(item.getTag());
		}

		return convertView;
	}
	/**
	 * When the shared selection map is empty the row gets the unselected background. A tid that
	 * maps to null or a blank value counts as not selected.
	 */
	private void checkSelect(TagCommonData item, LinearLayout rowBgLay) {
		if (!TempData.selectedPlateIds.isEmpty()) {
			// The map is keyed by the tid as a string; a missing key becomes "" so it joins the
			// null or blank case below.
			String check = (TempData.selectedPlateIds.get(String.valueOf(item.getTid())) != null)
					? TempData.selectedPlateIds.get(String.valueOf(item.getTid())) : "";
			if (TextUtil.stringIsNullOrBlank(check)) {
				rowBgLay.setBackgroundResource(R.drawable.selector_white_gray2);
			}
			else {
				// Any non-blank value marks the plate as selected; for example tid 42 mapped to
				// any non-blank string gets blue_off.
				rowBgLay.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_off));
			}
		}
		else {
			rowBgLay.setBackgroundResource(R.drawable.selector_white_gray2);
		}
	}

	/**
	 * Linear scan with string equality; getView calls this only when alreadySetPlates is non-null,
	 * and null elements never match.
	 */
	private boolean isIncludeAlreadySet(String tagId) {
		boolean ret = false;
		for (int i = 0; i < this.alreadySetPlates.length; i++) {
			if (tagId.equals(this.alreadySetPlates[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		if (data != null) {
			return data.size();
		}
		else {
			return 0;
		}
	}

}
