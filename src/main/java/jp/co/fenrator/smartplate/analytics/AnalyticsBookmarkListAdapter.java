/*
 * Binds analytics contents rows: a name, a comma-formatted total, a rank number with an optional
 * crown, and a detail link. Ranks depend on orderBy: the exact string " desc " numbers rows 1, 2,
 * 3… with gold, silver and bronze crowns on the first three; any other value counts down from
 * allCount. When showLink is true, rows with bookmark_id 0 show the extra URL title and their
 * contents text. Other rows get a button that goDetail forwards to the host activity by checking
 * its class. textViewResourceId 0 selects the standard row layout; any other value selects the
 * home layout.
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

public class AnalyticsBookmarkListAdapter extends ArrayAdapter<AnalyticsListData.AnalyticsDetailContents> {

    private LayoutInflater layoutInflater_;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int width;
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private Context context;
    /**
     * Also handed to ArrayAdapter, but getView uses it only as a 0 / non-0 switch between two row
     * layouts.
     */
    private int textViewResourceId = 0;
    private int allCount;
    private boolean showLink = true;
    /**
     * Compared with equals against " desc ", spaces included, so a caller passing "desc" gets the
     * countdown numbering.
     */
    private String orderBy = " desc ";

    /**
     * showLink stays at its default of true in this constructor.
     */
    public AnalyticsBookmarkListAdapter(Context context, final int textViewResourceId, final List<AnalyticsListData.AnalyticsDetailContents> objects, int allCount, String orderBy) {

        super(context, textViewResourceId, objects);

        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);
        // Display width in pixels, read once at construction.
        this.width = size.x;

        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.allCount = allCount;
        this.context = context;

        this.textViewResourceId = textViewResourceId;

        this.orderBy = orderBy;
    }

    /**
     * Same setup as the other constructor, plus an explicit showLink.
     */
    public AnalyticsBookmarkListAdapter(Context context, final int textViewResourceId, final List<AnalyticsListData.AnalyticsDetailContents> objects, int allCount, boolean showLink, String orderBy) {

        super(context, textViewResourceId, objects);

        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);
        this.width = size.x;

        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.allCount = allCount;
        this.context = context;

        this.textViewResourceId = textViewResourceId;
        this.showLink = showLink;
        this.orderBy = orderBy;
    }

    /**
     * @param allCount
     *            the allCount to set
     */
    public void setAllCount(final int allCount) {
        // Changes the countdown rank for non-descending order on the next getView. For example,
        // with allCount 50, position 0 shows 50 and position 49 shows 1.
        this.allCount = allCount;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View eView = convertView;
        final AnalyticsListData.AnalyticsDetailContents item = getItem(position);
        // The layout is chosen only when inflating, so a recycled convertView keeps the layout of
        // the adapter that created it. A null parent means root layout params are not applied.
        if (null == eView) {
            if (0==this.textViewResourceId) {
                eView = this.layoutInflater_.inflate(R.layout.analytics_contentslist_row, null);
            }
            else {
                // ホーム画面用
                eView = this.layoutInflater_.inflate(R.layout.analytics_contentslist_row_home, null);
            }

        }

        final TextView idTv = (TextView) eView.findViewById(R.id.id_tv);

        final TextView contentNameTv = (TextView) eView.findViewById(R.id.name_tv);
        contentNameTv.setText(item.name);

        final String contents = item.contents;

        final int total = item.total;

        final TextView tapCountTv = (TextView) eView.findViewById(R.id.tap_count_tv);
        // Shows the total with thousands separators via TextUtil.commaSet.
        tapCountTv.setText(TextUtil.commaSet(total));

        final ImageView crownIv = (ImageView) eView.findViewById(R.id.crown_iv);
        final TextView rankTv = (TextView) eView.findViewById(R.id.rank_tv);

        // 降順の場合のみ順位を表示。
        if (" desc ".equals(this.orderBy)) {
            // ランキング
            if (0 == position) {
                // Every branch sets the crown visibility, so a recycled row that had a crown loses
                // it at positions 3 and above.
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(this.context, R.color.gold));
                rankTv.setTextColor(ContextCompat.getColor(this.context, R.color.gold));
            } else if (1 == position) {
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(this.context, R.color.silver));
                rankTv.setTextColor(ContextCompat.getColor(this.context, R.color.silver));
            } else if (2 == position) {
                crownIv.setVisibility(View.VISIBLE);
                crownIv.setColorFilter(ContextCompat.getColor(this.context, R.color.bronze));
                rankTv.setTextColor(ContextCompat.getColor(this.context, R.color.bronze));
            } else {
                crownIv.setVisibility(View.INVISIBLE);
                rankTv.setTextColor(ContextCompat.getColor(this.context, R.color.black_30));
            }
            // Descending rank is position + 1, so the list must already be sorted by the caller.
            rankTv.setText(String.valueOf(position + 1));
        }
        else {
            crownIv.setVisibility(View.INVISIBLE);
            // Countdown numbering: rank = allCount - position, with no crown.
            rankTv.setText(String.valueOf(this.allCount-position));
        }

        // Hidden by default; each showLink branch makes it visible again.
        idTv.setVisibility(View.INVISIBLE);

        if (this.showLink) {
            // A bookmark_id of 0 hides the detail area, shows the extra_url_title string as the
            // id, and replaces the name with item.contents.
            if (0 == item.bookmark_id) {
                idTv.setVisibility(View.VISIBLE);
                idTv.setText(R.string.extra_url_title);

                eView.findViewById(R.id.detail_lay).setVisibility(View.INVISIBLE);

                ((TextView) eView.findViewById(R.id.name_tv)).setText(item.contents);
            } else {
                idTv.setVisibility(View.VISIBLE);
                idTv.setText(String.valueOf(item.bookmark_id));

                eView.findViewById(R.id.detail_lay).setVisibility(View.VISIBLE);

                // A new listener is set on every bind, capturing this row's item, so recycled
                // views never open a previous row's bookmark.
                eView.findViewById(R.id.go_detail_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        AnalyticsBookmarkListAdapter.this.goDetail(String.valueOf(item.bookmark_id));

                    }
                });
            }
        }
        else {
            // Without links, numbering is always position + 1 whatever orderBy is, and GONE
            // overrides any crown set above.
            eView.findViewById(R.id.detail_lay).setVisibility(View.INVISIBLE);
            // 詳細に飛ばさないタイプなら、降順表示
            crownIv.setVisibility(View.GONE);
            rankTv.setTextColor(ContextCompat.getColor(this.context, R.color.black_30));
            rankTv.setText(String.valueOf(position + 1));
        }
        return eView;
    }

    /**
     * 詳細に飛ぶ。
     *
     */
    private void goDetail(final String contentId) {

        // Only the four listed activity types handle the call; any other context does nothing, and
        // exceptions during navigation are swallowed.
        try {
            if (this.context instanceof AnalyticsTopActivity) {
                ((AnalyticsTopActivity)this.context).goContentDetailFromList(contentId);
            }
            else if (this.context instanceof AnalyticsEveryHourActivity) {
                ((AnalyticsEveryHourActivity)this.context).goContentDetailFromList(contentId);
            }
            else if (this.context instanceof AnalyticsEveryMinuteActivity) {
                ((AnalyticsEveryMinuteActivity)this.context).goContentDetailFromList(contentId);
            }
            else if (this.context instanceof AnalyticsRealTimeActivity) {
                ((AnalyticsRealTimeActivity)this.context).goContentDetailFromList(contentId);
            }
        } catch (Exception e) {
            //　遷移に失敗した場合は何もしない
        }
    }


    public class BookmarkListViewHolder {

        public ImageView image;
    }
}
