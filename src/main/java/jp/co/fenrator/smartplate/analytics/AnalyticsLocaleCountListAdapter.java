/*
 * Adapts per-locale access counts to list rows, reusing the device-count row layout and its two
 * text views. The first shows the locale code in 【】 brackets followed by that locale's display
 * string; the second shows the count as formatted by the data object.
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
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountLocaleData;
import jp.co.fenrator.smartplate.common.Util;

/**
 * アナリティクスロケールカウントのリストアダプター クラス
 */
public class AnalyticsLocaleCountListAdapter extends ArrayAdapter<AnalyticsTotalCountLocaleData> {
    /**
     * コンテキスト
     */
	private Context context;

    /**
     * レイアウトインフレーター
     */
	private LayoutInflater layoutInflater_;

    /**
     * アナリティクスロケールカウントリストアダプタークラスを生成します。
     * @param context コンテキスト
     * @param textViewResourceId テキストviewリソースID
     * @param objects  アナリティクスロケールカウントデータクラス
     *
     */
	public AnalyticsLocaleCountListAdapter(final Context context, int textViewResourceId, final List<AnalyticsTotalCountLocaleData> objects) {
		super(context, textViewResourceId, objects);
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display disp = windowManager.getDefaultDisplay();
		final Point size = new Point();
		disp.getSize(size);
		// The inflater is kept for getView, which inflates each new row with it.
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	// 拡張部分
    /**
     * VIEW取得
     * @param position ポジション
     * @param convertView コンバートView
     * @param parent 親Viewグループ
     *
     */
	public View getView(int position, View convertView, ViewGroup parent) {
        final AnalyticsTotalCountLocaleData data = getItem(position);
		if (convertView == null) {
            // Rows share the device-count row layout, so the view ids below are the device ones.
            convertView = layoutInflater_.inflate(R.layout.analytics_device_count_list_row, null);
		}

        final TextView tv1 = (TextView)convertView.findViewById(R.id.device_name_tv);
        final TextView tv2 = (TextView)convertView.findViewById(R.id.device_count_tv);

		// Util.getLocaleResId maps the locale code to a string resource id, which context then
		// resolves. For a locale field of "ja" the text starts with "【ja】", followed by that
		// resource's text.
		tv1.setText("【" + data.locale + "】" +
				context.getString(Util.getLocaleResId(data.locale)));

		// The count text arrives already formatted from getCountWithComma.
		tv2.setText(data.getCountWithComma());

		return convertView;
	}

}
