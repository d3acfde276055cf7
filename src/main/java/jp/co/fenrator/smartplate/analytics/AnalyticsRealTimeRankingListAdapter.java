/*
 * Binds ranking rows for either tags ("0") or contents ("1"); the type is fixed at construction
 * and decides which AnalyticsListData class each item is cast to and which fields fill the row.
 * The rank number comes from the row position, the tap count is comma-formatted through
 * TextUtil.commaSet, and a thumbnail is loaded asynchronously with the Universal Image Loader
 * singleton. A fade-in plays only the first time each image URI finishes loading in this adapter,
 * tracked in displayedImages. The backing list must hold objects of the class matching the type,
 * or the cast in getView throws.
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

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.AutoSizeTextView;
import jp.co.fenrator.smartplate.common.mitem.Options;

public class AnalyticsRealTimeRankingListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater layoutInflater_;
    private Context context;
    private String type;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Image URIs whose fade-in has already played, so a recycled row that shows the same image
     * again skips the animation.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    private int textViewResourceId;
    private int width;

    public AnalyticsRealTimeRankingListAdapter(Context context, int textViewResourceId, List<Object> objects, String type) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = 0;

        //get the window size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        // Screen width in pixels, read from the default display when the adapter is created.
        this.width = size.x;

        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String name = "";
        int count = 0;
        String url = "";
        // The tag's plate text for the url_tv line.
        String plate = "";
        String bookmarkUrl = "";

        if (convertView == null) {
            // 受け取ったビューがnullなら新しくビューを生成
            convertView = layoutInflater_.inflate(R.layout.analytics_real_time_rankinglist_row, null);
        }

        // Only "0" and "1" fill a row; any other type returns the inflated row as it is, with no
        // rank, count or image set.
        if ("0".equals(this.type)) {
            // 表示すべきデータの取得
            AnalyticsListData.AnalyticsDetailTag tag = (AnalyticsListData.AnalyticsDetailTag) getItem(position);
            name = tag.name;
            count = tag.total;
            url = tag.icon;
            plate = tag.plate;
            ((TextView)convertView.findViewById(R.id.name_tv)).setText(name);
            ((TextView)convertView.findViewById(R.id.url_tv)).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.url_tv)).setText(plate);
        } else if("1".equals(this.type)) {
            // 表示すべきデータの取得
            AnalyticsListData.AnalyticsDetailContents tag = (AnalyticsListData.AnalyticsDetailContents) getItem(position);
            name = tag.name;
            count = tag.total;
            url = tag.icon;
            bookmarkUrl = tag.contents;
            ((TextView)convertView.findViewById(R.id.name_tv)).setText(name);

            // A content with a blank name shows its contents string instead, for example contents
            // "abc" gives "URL: abc".
            if(TextUtil.stringIsNullOrBlank(name)) {
                ((TextView)convertView.findViewById(R.id.name_tv)).setText("URL: " + bookmarkUrl);
            }

        } else {
            return convertView;
        }

        // Setting the rank
        ((TextView)convertView.findViewById(R.id.rank_tv)).setText(String.valueOf(position+1));

        ((AutoSizeTextView)convertView.findViewById(R.id.tap_count_tv)).setText(TextUtil.commaSet(count));

        // A blank icon hides the whole thumbnail area; the other branch sets it visible again
        // because a recycled row may still have it hidden.
        if (TextUtil.stringIsNullOrBlank(url)) {
            convertView.findViewById(R.id.thumbnail_lay).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.thumbnail_lay).setVisibility(View.VISIBLE);

            // A new holder is stored on the row each time, and the listener below captures it to
            // reach the ImageView.
            final BookmarkListViewHolder holder = new BookmarkListViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
            imageLoader.displayImage(url, holder.image, Options.getThumbNailOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The ImageView stays visible even when loading fails, showing whatever the
                    // display options leave in it.
                    holder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {

                    ImageView imageView = (ImageView) view;

                    // The fade is 500 ms and runs only for a non-null bitmap whose URI is not yet
                    // recorded, so scrolling back to an already faded image shows it without
                    // animating.
                    if (loadedBitmap != null && !displayedImages.contains(imageUri)) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        return convertView;
    }

    public class BookmarkListViewHolder{
        public ImageView image;
    }
}
