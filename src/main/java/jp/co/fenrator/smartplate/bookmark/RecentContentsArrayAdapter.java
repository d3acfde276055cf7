/*
 * Builds the rows for a list of recent contents: a thumbnail loaded asynchronously by Universal
 * Image Loader, a type icon, the id and the name. The image view and spinner are cached in a
 * holder that is stored in the row tag; the other views are looked up on every bind. The loader's
 * callbacks hide the spinner once an image arrives or fails, and put in a default drawable when
 * the bitmap is null.
 */
package jp.co.fenrator.smartplate.bookmark;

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
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class RecentContentsArrayAdapter extends ArrayAdapter<ContentPlateCommonData> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * This field initializer runs after the super constructor returns, so getContext() already has
     * the context at this point.
     */
    private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public RecentContentsArrayAdapter(final Context context, List<ContentPlateCommonData> objects) {
        super(context, R.layout.recent_contentlist_row, objects);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContentPlateCommonData data = getItem(position);
        final ContentListViewHolder holder;
        // The holder is created only for newly inflated rows; recycled rows get theirs back from
        // the tag.
        if(view==null){
            view = mInflater.inflate(R.layout.recent_contentlist_row, parent, false);
            holder = new ContentListViewHolder();
            holder.image = (ImageView)view.findViewById(R.id.image);
            holder.pBar = (ProgressBar)view.findViewById(R.id.progressbar);
            view.setTag(holder);
        }else{
            holder = (ContentListViewHolder)view.getTag();
        }

        // サムネイル
        holder.image.setVisibility(View.VISIBLE);
        holder.pBar.setVisibility(View.VISIBLE);

        imageLoader.displayImage(data.getThumbnail(),holder.image, Options.getThumbNailOption(), new ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // DO NOTHING
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the spinner is hidden and the image view stays visible.
                holder.pBar.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageView image = (ImageView)view;

                // A null bitmap is replaced by the default content drawable.
                if(loadedImage != null){
                    image.setImageBitmap(loadedImage);
                } else {
                    image.setImageResource(R.drawable.content_def);
                }
                holder.pBar.setVisibility(View.GONE);
            }

            // A cancelled load changes nothing, so the spinner keeps the visibility set before the
            // load started.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // アイコン
        final int drawable = Util.getModeIcon(data.getType());
        // A result of 0 means there is no icon for this type, and the icon view is hidden.
        if(drawable == 0){
            view.findViewById(R.id.type_iv).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.type_iv).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.type_iv)).setImageResource(drawable);
        }
        //ID
        ((TextView)view.findViewById(R.id.id_tv)).setText(String.valueOf(data.getCid()));
        //コンテンツ名
        ((TextView) view.findViewById(R.id.name_tv)).setText(data.getName());

        return view;
    }

    public class ContentListViewHolder{
        public ImageView image;
        public ProgressBar pBar;
    }

}
