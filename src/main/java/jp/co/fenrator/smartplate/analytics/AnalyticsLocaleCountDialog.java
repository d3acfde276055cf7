/*
 * Shows a dialog that sums up access counts per locale for one analytics search. The constructor
 * stores the search settings and the locale list, sets the layout, fills every view in findViews
 * and then sizes the window to 90% of the display. The locale rows come from
 * AnalyticsLocaleCountListAdapter over that same list, while the header texts depend on the type
 * and searchType codes. The close button is the one click handled, and it dismisses the dialog.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountLocaleData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.BaseDialog;

/**
 * アナリティクスロケール数ダイアログ クラス
 */
public class AnalyticsLocaleCountDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 期間テキストビュー
     */
	private TextView analyticsTermTv;

    /**
     * アナリティクスターゲットテキストビュー
     */
    private TextView analyticsTargetTv;

    /**
     * 検索タイプテキストビュー
     */
	private TextView searchTypeTv;

    /**
     * 名前TextView
     */
	private TextView nameTv;

    /**
     * タグテキストビュー
     */
	private TextView tagTv;

    /**
     * ロケールトータルカウントTextView
     */
	private TextView localeTotalCountTv;

    /**
     * アクセストータルカウントTextView
     */
	private TextView accessTotalCountTv;

    /**
     * データカウント
     */
	private int dataCount = 0;

    /**
     * ロケールリスト
     */
	private ListView localeCountLv;

    /**
     * アナリティクスロケールカウントリストアダプター クラス
     */
	private AnalyticsLocaleCountListAdapter adapter;

    /**
     * アナリティクス言語カウントデータリスト
     */
	private List<AnalyticsTotalCountLocaleData> localeDataList = new ArrayList<AnalyticsTotalCountLocaleData>();

    /**
     * 検索ラベル
     */
	private String searchLabel = "";

    /**
     * 検索ラベルID
     */
	private String searchLabelId = "";

    /**
     * 検索キーワード
     */
	private String searchKeyword = "";

    /**
     * タイプ
     */
	private String type;

    /**
     * 名前
     */
	private String name;

    /**
     * タグ
     */
	private String tag;

    /**
     * 検索タイプ
     */
	private int searchType;

    /**
     * Contentid
     */
	private String contentId;

    /**
     * 期間表示
     */
	private String termDisp;

    /**
     * 開始日（RFC2822）
     */
	private String startRfc2822;

    /**
     * 終了日（RFC2822）
     */
	private String endRfc2822;

    /**
     * アナリティクスの詳細オプション
     */
	private AnalyticsDetailOption adOption;

    /**
     * トータルカウント
     */
	private int totalCount;

    /**
     * アナリティクスロケールカウント画面のコンストラクタです
     * @param context コンテキスト
     * @param type タイプ
     * @param searchType 検索タイプ
     * @param contentId ContentId
     * @param tag タグ
     * @param name 名前
     * @param searchLabel 検索ラベル
     * @param searchLabelId 検索ラベルID
     * @param searchKeyword 検索キーワード
     * @param termDisp 期間表示
     * @param startRfc2822 開始日（RFC2822）
     * @param endRfc2822 終了日（RFC2822）
     * @param localeDataList アナリティクスロケールデータリスト
     * @param totalCount トータルカウント
     */
    public AnalyticsLocaleCountDialog(final Context context, final String type, final int searchType, final String contentId,
                                       final String tag, final String name, final String searchLabel, final String searchLabelId,
                                       final String searchKeyword, final String termDisp, final String startRfc2822,
                                       final String endRfc2822, final List<AnalyticsTotalCountLocaleData> localeDataList, final int totalCount) {
        // The dialog title is passed as an empty string, and the theme resource sets the dialog's
        // look.
        super(context, R.style.Theme_CustomDialog3, "");
        this.context = context;
        this.type = type;
        this.searchType = searchType;
        this.contentId = contentId;
        this.tag = tag;
        this.name = name;
        this.searchLabel = searchLabel;
        this.searchLabelId = searchLabelId;
        this.searchKeyword = searchKeyword;
        this.termDisp = termDisp;
        this.startRfc2822 = startRfc2822;
        this.endRfc2822 = endRfc2822;
        // The list is kept by reference and later handed to the adapter, so the rows show what
        // this list holds.
        this.localeDataList = localeDataList;
        this.totalCount = totalCount;
        this.adOption = adOption;
        // The layout must be set before findViews, since each findViewById there searches this
        // content view. Every field above must already be assigned, because findViews reads
        // context, localeDataList, totalCount and the search values.
        setContentView(R.layout.dialog_analytics_locale_count);
        findViews();
        // Sizing runs after the content is built; it only rewrites the window attributes and reads
        // nothing from the views.
        setWindowSizeDc(context);

    }

    /**
     * ウィンドウサイズ設定処理
     * @param context コンテキスト
     */
    public void setWindowSizeDc(final Context context) {
        // ウィンドウ属性取得
        final WindowManager.LayoutParams lp = getWindow().getAttributes();

        // ディスプレイ取得
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // ディスプレイサイズ取得
        int x = 0;
        int y = 0;

        // APIバージョンにより取得方法を変更
        final Integer whichSDK = android.os.Build.VERSION.SDK_INT;
        // Display.getSize does not exist below API 13 (HONEYCOMB_MR2), so older devices use
        // getWidth and getHeight; newer ones fill a Point.
        if (whichSDK.intValue() < Build.VERSION_CODES.HONEYCOMB_MR2) {
            x = display.getWidth();
            y = display.getHeight();
        } else {
            final Point p = new Point();
            display.getSize(p);
            x = p.x;
            y = p.y;
        }

        // ウィンドウサイズ設定（画面の9割）
        lp.width = (int)(x*0.9f);
        // Width and height are each scaled to 90% and cut to int; a 1080 x 1920 display gives a
        // 972 x 1728 window.
        lp.height = (int)(y*0.9f);
        // The changed attributes only take effect once they are written back with setAttributes.
        getWindow().setAttributes(lp);
    }

    /**
     * View設定処理
     */
    private void findViews() {
        this.analyticsTermTv = (TextView)findViewById(R.id.analytics_term_tv);
        this.analyticsTargetTv = (TextView)findViewById(R.id.analytics_target_tv);
        this.searchTypeTv = (TextView)findViewById(R.id.search_type_tv);
        this.nameTv = (TextView)findViewById(R.id.name_tv);
        this.tagTv = (TextView)findViewById(R.id.tag_tv);
        this.localeTotalCountTv = (TextView)findViewById(R.id.locale_total_count_tv);
        this.accessTotalCountTv = (TextView)findViewById(R.id.access_total_count_tv);
		// The locale total is the number of rows in the list (its size), not a sum of their
		// counts; an empty list shows 0.
		this.localeTotalCountTv.setText(String.format(context.getString(R.string.total_locale_count), localeDataList.size()));
        // The access total is the totalCount given to the constructor, passed through
        // TextUtil.commaSet and placed after the data-total label and a space.
        this.accessTotalCountTv.setText(context.getString(R.string.data_total) + " " + TextUtil.commaSet(totalCount));
        this.localeCountLv = (ListView)findViewById(android.R.id.list);
        // The adapter gets the same list whose size the header shows, so the row count and the
        // locale total agree.
        adapter = new AnalyticsLocaleCountListAdapter(this.context, 0, this.localeDataList);
        localeCountLv.setAdapter(adapter);
        findViewById(R.id.d_close_btn).setOnClickListener(this);

		//ここに期間などを付与
		this.analyticsTermTv.setText(this.termDisp);

		//タイプ
        if ("1".equals(this.type)) {
            // A type of "1" selects the bookmarks title, and any other value, null included, gets
            // the plates title. Writing the constant first keeps a null type from throwing.
            this.analyticsTargetTv.setText(R.string.home_bookmarks_title);
        } else {
            this.analyticsTargetTv.setText(R.string.home_plates_title);
        }

		//検索カテゴリ
        if (this.searchType == 0) {
            this.searchTypeTv.setText(R.string.home_bookmarks_title);

            //名前
            String shortName = this.name;
            // With a content id that is blank or "0", the name shows "-" even when a name was
            // given. Only a real content id with a blank name shows the no-name text.
            if (TextUtil.stringIsNullOrBlank(this.contentId) || "0".equals(this.contentId)) {
                shortName = "-";
            } else if (TextUtil.stringIsNullOrBlank(this.name)) {
                shortName = context.getString(R.string.no_name);
            }
            this.nameTv.setText(shortName);
            // This search category shows no tag.
            this.tagTv.setVisibility(View.GONE);

        } else if (this.searchType == 1) {
            this.searchTypeTv.setText(R.string.home_plates_title);

            //タグ名
            String shortName = this.name;
            // With searchType 1, a blank tag hides the tag view and shows "-" as the name.
            // Otherwise the tag is shown, and the name falls back to the no-name text when it is
            // blank.
            if (TextUtil.stringIsNullOrBlank(this.tag)) {
                shortName = "-";
                this.tagTv.setVisibility(View.GONE);
            } else {
                //タグだけでなくタグ名をつける
                if(TextUtil.stringIsNullOrBlank(this.name)){
                    shortName = context.getString(R.string.no_name);
                }
                this.tagTv.setVisibility(View.VISIBLE);
                this.tagTv.setText(this.tag);
            }
            this.nameTv.setText(shortName);

        } else if (this.searchType == 2) {
            // Category searches show the search label in the name view in place of the name field.
            this.searchTypeTv.setText(R.string.category);
            this.nameTv.setText(this.searchLabel);
            this.tagTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close button was given this listener in findViews, so other ids do nothing.
        if (v.getId() == R.id.d_close_btn) {
            this.dismiss();
        }
    }
}
