/*
 * Fills rows of a recent-tags list from TagCommonData items, reusing row views through a
 * TagListViewHolder kept as each view's tag. Each bind sets the ID, name and tag texts, shows a
 * link marker when the item's cid is set and not "0", and fills the icon in one of three ways. A
 * bitmap already saved locally under a name derived from the icon URL is shown at once. Otherwise
 * the shared ImageLoader fetches it, and its completion callback saves the bitmap locally so later
 * binds find it. A progress bar stands in while the icon is pending, and the sp_def drawable
 * replaces a blank URL, a failed load or a null bitmap.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;

/********************************************************************
 *
 *         最近のタグ一覧のArrayAdapter
 ********************************************************************/
public class RecentTagsArrayAdapter extends ArrayAdapter<TagCommonData> {
    /**
     * ImageLoader
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Context.
     */
    private Context context;
    /**
     * inflater.
     */
    private LayoutInflater mInflater;
    /**
     * Constructor.
     *
     * @param context Context
     * @param tagList Tag List
     */
    public RecentTagsArrayAdapter(Context context,
            List<TagCommonData> tagList) {
        super(context, R.layout.recent_contentlist_row, tagList);
        // The inflater comes from getContext(), which returns the context handed to super.
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Kept so Localfiles can read and write the icon cache, including from the asynchronous
        // loader callback below.
        this.context = context;
    }

    /**
     * 画面を生成する.
     *
     * @param position
     *            ポジション
     * @param convertView
     *            コンバートビュー
     * @param parent
     *            親
     * @return View View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem indexes into the list given to the constructor.
        final TagCommonData item = getItem(position);
        TagListViewHolder holder;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // child lookups are done once and cached in a new holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recent_taglist_row, parent, false);
            holder = new TagListViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
            holder.tagNameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            holder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder as its tag.
            holder = (TagListViewHolder) convertView.getTag();
        }

        TextView idTv = (TextView) convertView.findViewById(R.id.id_tv);
        idTv.setText(String.valueOf(item.getTid()));

        holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);
        // Visibility is reset on every bind because a recycled row may still show the previous
        // item's icon; the spinner shows until a branch below settles the icon.
        holder.ivImage.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);

        ImageView linkedIv = (ImageView) convertView.findViewById(R.id.linked_iv);
        // The link marker is hidden when cid is null, blank or "0"; a cid of "12" shows it.
        if (TextUtil.stringIsNullOrBlank(item.getCid()) || "0".equals(item.getCid())){
            linkedIv.setVisibility(View.GONE);
        } else {
            linkedIv.setVisibility(View.VISIBLE);
        }

        Util.getPlateUriThumb(item.getTag());

        final String uri = item.getIcon();
        // A blank icon URL skips both the cache and the network and falls through to the default
        // image.
        if (!TextUtil.stringIsNullOrBlank(uri)) {
            // キャッシングディレクトリにある場合はそれを読み込む
            Bitmap bm = Localfiles
                    .getLocalFile(context, Util.getPlateFileName(item.getIcon()));
            // Cache hit: the stored bitmap is shown synchronously and no network load is started.
            if (bm != null) {
                holder.progressBar.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.VISIBLE);
                holder.ivImage.setImageBitmap(bm);
            } else {
                holder.ivImage.setVisibility(View.GONE);
                // A final copy lets the anonymous listener reach this row's spinner and image
                // after the load returns.
                final TagListViewHolder finalHolder = holder;
                 // アイコンの設定
                imageLoader.displayImage(uri, holder.ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 使用しない
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner is hidden and the default image is shown.
                        ((ImageView) view).setImageResource(R.drawable.sp_def);
                        // On failure the listener itself swaps the spinner for the image view,
                        // which now holds sp_def.
                        finalHolder.progressBar.setVisibility(View.GONE);
                        finalHolder.ivImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageView ivCp = (ImageView) view;
                        if (loadedImage != null) {
                            // 画像データがある場合はキャッシュする
                            String plateUri = Util.getPlateFileName(item
                                    .getIcon());
                            // When getPlateFileName gives an empty name, nothing is written to the
                            // cache, but the downloaded bitmap is still displayed.
                            if (!""
                                    .equals(plateUri)) {
                                Localfiles.saveLocalFile(context,
                                        Bitmap.CompressFormat.PNG, plateUri,
                                        loadedImage);
                            }
                            // 画像を設定
                            ivCp.setImageBitmap(loadedImage);
                        } else {
                            // デフォルト画像を設定
                            ivCp.setImageResource(R.drawable.sp_def);
                        }
                        // Both the bitmap and the null-bitmap outcomes end with the spinner hidden
                        // and the image shown, matching the failure path.
                        finalHolder.progressBar.setVisibility(View.GONE);
                        finalHolder.ivImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // 使用しない
                    }
                });
            }
        } else {
            // デフォルト画像を設定
            holder.progressBar.setVisibility(View.GONE);
            // No load is attempted here, so the default drawable is set directly.
            holder.ivImage.setImageResource(R.drawable.sp_def);
            holder.ivImage.setVisibility(View.VISIBLE);
        }
        // タグ名
        holder.tagNameTv.setText(item.getName());
        // タグ
        holder.tagTv.setText(item.getTag());
        // The same view object, with its holder tag, may be passed back as convertView for a later
        // position.
        return convertView;
    }

    /** ViewHolder */
    public class TagListViewHolder {
        /** 画像 */
        ImageView ivImage;
        /** progressbar */
        ProgressBar progressBar;
        /** タグ名 */
        TextView tagNameTv;
        /** タグ */
        TextView tagTv;
        /** ID */
        TextView idTv;
    }

}
