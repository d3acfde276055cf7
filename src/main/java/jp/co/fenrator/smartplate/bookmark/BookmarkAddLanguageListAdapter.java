/*
 * Draws each language row from the list it shares with BookmarkAddLanguageActivity, and sends row
 * button taps back to that activity. The row at position 0 is the default: it gets the highlight
 * color and has no set-default button. The context must be a BookmarkAddLanguageActivity, because
 * delete taps cast it to one.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.fenrator.smartplate.R;

public class BookmarkAddLanguageListAdapter extends ArrayAdapter<BookmarkAddLanguageData> {

	private LayoutInflater 			  inflater;
	private List<BookmarkAddLanguageData> langList;
	private Context context;
	
	public BookmarkAddLanguageListAdapter(Context context, int layoutId,
															List<BookmarkAddLanguageData> langs) {
		// The layoutId argument and resource 0 are not used for inflation, since getView inflates
		// the row layout itself. The list is the caller's own, so changes made there show after
		// notifyDataSetChanged.
		super(context, 0, langs);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.langList = langs;
	}

	public List<BookmarkAddLanguageData> getLangList(){
		return this.langList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every color, text and listener is set again for the current
		// position.
		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(R.layout.bookmark_add_languagelist_row, parent, false);
		}
		final BookmarkAddLanguageData entry = this.getItem(position);

		Button setDefaultBt = (Button)view.findViewById(R.id.set_default_bt);
		if (position == 0) {
			setDefaultBt.setVisibility(View.GONE);
		}else{
			setDefaultBt.setVisibility(View.VISIBLE);
			setDefaultBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BookmarkAddLanguageListAdapter.this.changeDefault(position);
				}
			});
		}

		LinearLayout defaultLay = (LinearLayout) view.findViewById(R.id.default_lay);
		if (position == 0) {
			defaultLay.setBackgroundColor(ContextCompat.getColor(this.context, R.color.def_lang_bg));
		}else{
			defaultLay.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
		}

		TextView tv1 = ((TextView) view.findViewById(R.id.language_tv));
		// localeResId is used as a string resource id, not as text.
		tv1.setText(entry.localeResId);

		TextView tv2 = ((TextView) view.findViewById(R.id.language_url_tv));
		tv2.setText(entry.url);

		TextView tv3 = ((TextView) view.findViewById(R.id.locale_tv));
		tv3.setText(entry.locale);

		View deleteBt = view.findViewById(R.id.language_url_delete_ib);
		// The position is captured when the row is bound, and is rebound after each rebuild or
		// notify.
		deleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    ((BookmarkAddLanguageActivity)BookmarkAddLanguageListAdapter.this.context)
                        .showClearBookmarkDialog(position);
			}
		});
		
		return view;
	}

	/**
	 * Any exception from the call, including a failed cast of the context, is dropped.
	 */
	private void changeDefault(int position){
	    try {
            ((BookmarkAddLanguageActivity)this.context).changeDefault(position);
	    } catch (Exception e) {
	    }
	}
}
