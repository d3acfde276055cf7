/*
 * Lists speech recognition candidates and passes the one the user taps to an ItemSelectListener.
 * The list lives in resultList and is shown through a nested ArrayAdapter. That adapter reads the
 * same outer field when it builds each row, so the rows and the tap lookup index one list. Tapping
 * an item does not close the dialog; only the close button dismisses it.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

/**
 * @brief 音声認識の結果を選択させるダイアログ.
 *
 */
public class VoiceResultDialog extends BaseDialog {

	private Context context;

	private ListView listView;

	private VoiceResultListAdapter adapter;

	private List<String> resultList;

	private ItemSelectListener listener;

	public VoiceResultDialog(Context context, List<String> resultList, ItemSelectListener listener) {
		super(context);

		// The window feature is requested before setContentView, the order the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_voice_result);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		this.context = context;
		this.resultList = resultList;
		this.listener = listener;

		findViews();
		createList();
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.voice_result_lv);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter's getItemId returns the position, so id equals the tapped row index
				// here; the listener gets the string at that index.
				listener.itemSelect(resultList.get((int) id));
			}
		});

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void createList() {
		// The resource id 0 is never used for inflation, because getView inflates labellist_row
		// itself.
		adapter = new VoiceResultListAdapter(context, 0, resultList);
		listView.setAdapter(adapter);
	}

	public class VoiceResultListAdapter extends ArrayAdapter<String> {
		private LayoutInflater layoutInflater_;

		public VoiceResultListAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);

			// Assigns the outer dialog's resultList field, not an adapter field, so getView and
			// the click handler index one list.
			resultList = objects;

			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are inflated only when no recycled view is given; a recycled row just has its
			// label replaced.
			if (null == view) {
				view = layoutInflater_.inflate(R.layout.labellist_row, null);
			}

			((TextView) view.findViewById(R.id.label_tv)).setText(resultList.get(position));
			return view;
		}
	}

	public interface ItemSelectListener{
		void itemSelect(String word);
	}
}
