package jp.co.fenrator.smartplate.tag;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TypeData;
import jp.co.fenrator.smartplate.dialog.QrCodeDialog;

/**
 * The Class TagUrlListAdapter.
 *
 */
public class TagUrlListAdapter extends ArrayAdapter<TypeData.Type> {

	/** The qr dialog. */
	private QrCodeDialog qrDialog;

	/** The is qr creating. */
	private boolean isQrCreating = false;

	/** The is qr creating complete. */
	private boolean isQrCreatingComplete = false;

	/** The layout inflater_. */
	private LayoutInflater layoutInflater_;

	/** The context. */
	private Context context;

	/** The tag. */
	private String tag;
	
	/** The font. */
	private Typeface font;

	/**
	 * Constructor.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param tagDatas the tag datas
	 * @param tag the tag
	 */
	public TagUrlListAdapter(Context context, int textViewResourceId, List<TypeData.Type> tagDatas, String tag) {
		super(context, textViewResourceId, tagDatas);
	    // The display size is read into point but never used after this constructor.
	    Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point point = new Point();
	    disp.getSize(point);

		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.tag = tag;
		// The font is loaded once per adapter rather than per row, since reading an asset typeface
		// is costly.
		font = Typeface.createFromAsset(context.getAssets(), "Fabrica.otf");
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final TypeData.Type item = getItem(position);

		if(null == convertView){
			// Inflated with no parent, so the root layout params of the row layout are not
			// applied.
			view = layoutInflater_.inflate(R.layout.tag_url_list_row, null);
		} else {
			view = convertView;
		}

		TextView typeText = (TextView) view.findViewById(R.id.tag_type_tv);
		typeText.setText(item.name);

		TextView tagText = (TextView) view.findViewById(R.id.tag_url_tv);
		tagText.setText(item.url);
		tagText.setTypeface(font);

		// Listeners are reset on every bind because recycled rows would otherwise act on the item
		// they showed before.
		view.findViewById(R.id.copy_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copy(item.url);
			}
		});
		// Only the row at index 1 offers a QR code; every other row hides the button so a recycled
		// row never keeps a stale visible one.
		if (position == 1) {
			view.findViewById(R.id.qr_bt).setVisibility(View.VISIBLE);
			view.findViewById(R.id.qr_bt).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showQrDialog(item.url);
				}
			});
		}else{
			view.findViewById(R.id.qr_bt).setVisibility(View.GONE);
		}

		return view;
	}


	/**
	 * Show qr dialog.
	 *
	 * @param url the url
	 */
	private void showQrDialog (String url) {

		// A second tap while a QR dialog is open is ignored, so at most one dialog from this
		// adapter is showing at a time.
		if (qrDialog != null && qrDialog.isShowing()) return;

		qrDialog = new QrCodeDialog(context, url, tag);
		qrDialog.show();
	}
	
	/**
	 * Copy.
	 *
	 * @param url the url
	 */
	public void copy(String url) {
	    // Gets a handle to the clipboard service.
	    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    // Only plain text is put on the clipboard; the label is a fixed string.
	    ClipData clip = ClipData.newPlainText("label",url);
	    clipboard.setPrimaryClip(clip);
		Toast.makeText(context, context.getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Show toast.
	 *
	 * @param textId the text id
	 */
	private void showToast(int textId) {
		Toast.makeText(context, context.getString(textId), Toast.LENGTH_SHORT).show();
	}

}
