/*
 * Adapter for auto-complete suggestion rows. Each row shows one string in auto_complete_text, and
 * touching a row hides the soft keyboard of the window that holds the given view.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater layoutInflater_;
	
	private Context context;
	private View vi;
	
	public AutoCompleteAdapter(Context context, List<String> objects, View vi) {
		super(context, 0, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context=context;
		this.vi=vi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String item = getItem(position);
		
		if (convertView == null) {
			convertView = layoutInflater_.inflate(R.layout.auto_complete_text, null);
		}
		
		// A new touch listener is set on every call, replacing any listener left on a recycled
		// row.
		TextView mTextView = (TextView) convertView.findViewById(R.id.ac_tv);
		mTextView.setText(item);
		
		// タッチ時にソフトキーボードを隠す
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The token of the view passed to the constructor selects the window whose
					// keyboard is hidden.
					inputMethodManager.hideSoftInputFromWindow(vi.getWindowToken(), 0);
				}
				// Returning false lets the touch continue to normal handling, so the suggestion
				// can still be selected.
				return false;
			}
		});

		return convertView;
	}
}
