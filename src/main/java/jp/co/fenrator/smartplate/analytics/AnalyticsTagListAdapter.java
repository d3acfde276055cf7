/*
 * Binds ranked tag rows, each with name, plate, comma-formatted tap count and a rank column. A
 * textViewResourceId of 0 picks the normal row layout and any other value the home layout. With
 * orderBy exactly " desc " ranks count up from 1 and the top three rows get gold, silver and
 * bronze crowns; any other orderBy counts down from allCount. With showLink false the detail
 * button and crown are hidden and the rank is a plain 1-based number; with it true the button
 * hands the row's plate to whichever of four analytics activities hosts the adapter.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsTagListAdapter extends ArrayAdapter<AnalyticsListData.AnalyticsDetailTag> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private int textViewResourceId;
    private boolean showLink = true;
    /**
     * The surrounding spaces are part of the value; getView compares with equals, so "desc"
     * without them takes the countdown branch.
     */
    private String orderBy = " desc ";
    private int width;
    /**
     * Total number of tags, used to number rows from the bottom when the order is not " desc ".
     */
    private int allCount;

    static class ViewHolder {
        TextView idTv;
        TextView tagNameTv;
        TextView tagTv;
    }

    /**
     * This constructor leaves showLink at true, so rows always show the detail button.
     */
    public AnalyticsTagListAdapter(Context context, int textViewResourceId, List<AnalyticsListData.AnalyticsDetailTag> objects, int allCount, String orderBy) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = 0;

        //get the window size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        this.width = size.x;

        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allCount = allCount;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.orderBy = orderBy;
    }

    public AnalyticsTagListAdapter(Context context, int textViewResourceId, List<AnalyticsListData.AnalyticsDetailTag> objects, int allCount, boolean showLink, String orderBy) {
        super(context, textViewResourceId, objects);
        //get the window size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        this.width = size.x;
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allCount = allCount;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.showLink = showLink;
        this.orderBy = orderBy;
    }

    /**
     * Only rows bound after this call use the new total in their rank text.
     */
    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 表示すべきデータの取得
        final AnalyticsListData.AnalyticsDetailTag item = getItem(position);

        final ViewHolder holder;
        if (null == convertView) {
            // 受け取ったビューがnullなら新しくビューを生成

            if (textViewResourceId == 0) {
                // Resource id 0 selects the normal row layout; any other value selects the home
                // layout.
                convertView = layoutInflater_.inflate(R.layout.analytics_taglist_row, null);
            } else {
                convertView = layoutInflater_.inflate(R.layout.analytics_taglist_row_home, null);
            }
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            // すでにビューの生成は済んでいるので再利用
            holder = (ViewHolder) convertView.getTag();
        }

        // Setting the tag name
        ((TextView)convertView.findViewById(R.id.tag_name_tv)).setText(item.name);

        ((TextView)convertView.findViewById(R.id.tag_tv)).setText(item.plate);

        int count = item.total;

        ((TextView)convertView.findViewById(R.id.tap_count_tv)).setText(TextUtil.commaSet(count));

        ImageView crownIv = (ImageView) convertView.findViewById(R.id.crown_iv);
        TextView rankTv = (TextView) convertView.findViewById(R.id.rank_tv);

        // Setting the rank
        if (" desc ".equals(orderBy)) {
            // Every branch sets both crown visibility and rank color because recycled rows keep
            // what a previous position set.
            if (position == 0) {
                // Put a gold crown color
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(context, R.color.gold));
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.gold));
            } else if (position == 1) {
                // Put a silver crown color
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(context, R.color.silver));
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.silver));
            } else if (position == 2) {
                // Put a bronze crown color
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(context, R.color.bronze));
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.bronze));
            } else {
                crownIv.setVisibility(View.INVISIBLE);
                rankTv.setTextColor(ContextCompat.getColor(context, R.color.black_30));
            }
            rankTv.setText(String.valueOf(position + 1));
        } else {
            crownIv.setVisibility(View.INVISIBLE);
            // Countdown numbering, for example allCount 50 shows 50 at position 0 and 1 at
            // position 49; the rank color is not set here.
            rankTv.setText(String.valueOf(allCount - position));
        }

        if (showLink) {
            // The listener is replaced on each bind so it captures the current row's item.
            convertView.findViewById(R.id.go_detail_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goDetail(item.plate);
                }
            });
        } else {
            // These lines override the rank settings above, so a list without links shows plain
            // 1-based grey ranks with no crown whatever the order.
            convertView.findViewById(R.id.go_detail_btn).setVisibility(View.GONE);
            crownIv.setVisibility(View.GONE);
            rankTv.setTextColor(ContextCompat.getColor(context, R.color.black_30));
            rankTv.setText(String.valueOf(position + 1));
        }

        return convertView;
    }

    private void goDetail(String tag) {
        try {
            // If the context is none of these four activities the tap does nothing, and any
            // exception thrown while forwarding is caught and dropped.
            if (context instanceof AnalyticsTopActivity) {
                ((AnalyticsTopActivity) context).goPlateDetailFromList(tag);
            } else if(context instanceof AnalyticsEveryHourActivity){
                ((AnalyticsEveryHourActivity) context).goPlateDetailFromList(tag);
            }else if(context instanceof AnalyticsEveryMinuteActivity){
                ((AnalyticsEveryMinuteActivity) context).goPlateDetailFromList(tag);
            }else if(context instanceof AnalyticsRealTimeActivity){
                ((AnalyticsRealTimeActivity) context).goPlateDetailFromList(tag);
            }
        } catch (Exception e) {

        }

    }

    private LayoutInflater layoutInflater_;
    private Context context;
}
