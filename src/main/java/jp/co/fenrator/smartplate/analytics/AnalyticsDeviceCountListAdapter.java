/*
 * Adapts a list of device-access entries to list rows: a row is inflated from the device-count row
 * layout only when the list view passes no recycled view, and its two text views then get the
 * entry's name and count.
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
import jp.co.fenrator.smartplate.base.model.AnalyticsDeviceCountData;

/**
 * アクセス端末情報のリストアダプター クラス
 */
public class AnalyticsDeviceCountListAdapter extends ArrayAdapter<AnalyticsDeviceCountData.DeviceInfo> {
    /**
     * コンテキスト
     */
	private Context context;

    /**
     * レイアウトインフレーター
     */
	private LayoutInflater layoutInflater_;

    /**
     * アクセス端末情報のリストアダプタークラスを生成します。
     * @param context コンテキスト
     * @param textViewResourceId テキストVIEWのリソースID
     * @param objects アクセス端末情報リスト
     */
	public AnalyticsDeviceCountListAdapter(final Context context, int textViewResourceId, final List<AnalyticsDeviceCountData.DeviceInfo> objects) {
		super(context, textViewResourceId, objects);
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display disp = windowManager.getDefaultDisplay();
		final Point size = new Point();
		disp.getSize(size);
		// The inflater is fetched once here and kept for getView, which uses it for every new row.
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

    /**
     * VIEW取得
     * @param position ポジション
     * @param convertView コンバートVIEW
     * @param parent 親Viewグループ
     * @return View
     */
	public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns the entry at this position in the list handed to the constructor.
        final AnalyticsDeviceCountData.DeviceInfo info = getItem(position);
		if (convertView == null) {
            // A recycled row skips inflation and keeps its old text until the two setText calls
            // below overwrite it, so both fields must be set on every call.
            convertView = layoutInflater_.inflate(R.layout.analytics_device_count_list_row, null);
		}

        final TextView tv1 = (TextView)convertView.findViewById(R.id.device_name_tv);
        final TextView tv2 = (TextView)convertView.findViewById(R.id.device_count_tv);
		tv1.setText(info.name);
		tv2.setText(info.count);

		return convertView;
	}
}
