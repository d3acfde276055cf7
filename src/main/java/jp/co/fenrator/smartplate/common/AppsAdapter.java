package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

/**
 * アプリデータを表示するためのアダプタ
 */
public class AppsAdapter extends ArrayAdapter<AppsData> {

	private Context context;
	private LayoutInflater layoutInflater_;
	
	public AppsAdapter(Context context, int resource, List<AppsData> objects) {
		super(context, resource, objects);
		this.context=context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		AppsData item = getItem(position);
		
		if (convertView == null){
			// Inflating with a null parent means any layout params set on the row's root are
			// ignored.
			convertView = layoutInflater_.inflate(R.layout.app_list_row, null);
		}
		
		// アイコンだけは他アプリ版も表示するようにしたい
		Context otherAplCon=null;
		try {
			// Loads the other app's context so its icon resource can be resolved. If the package
			// is missing, the row is returned with no icon and this item's text.
			otherAplCon=context.createPackageContext(item.getPackageName(),Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A recycled row has its icon cleared and its text set to this item before this early return.
		if (otherAplCon == null) {
			((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(null);
			((TextView) convertView.findViewById(R.id.text)).setText(item.getText());
			return convertView;
		}
		Resources r=otherAplCon.getResources();
		
		// リソース変更（アプリ名を含む）
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.img);
		TextView mTextView = (TextView) convertView.findViewById(R.id.text);
		
		// A failed resource lookup clears the row's icon and logs the error.
		mTextView.setText(item.getText());
		try {
			mImageView.setImageDrawable(r.getDrawable(item.getResourceId()));
		} catch (Exception e) {
			e.printStackTrace();
			mImageView.setImageDrawable(null);
		}
		
		return convertView;
	}

}
