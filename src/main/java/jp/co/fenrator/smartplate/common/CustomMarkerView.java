package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;

import jp.co.fenrator.smartplate.R;

/**
 * Chart marker that shows the value of the highlighted entry as its text.
 */
public class CustomMarkerView extends MarkerView {

    private TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // This requires the layout passed in to contain a TextView with id tvContent; otherwise
        // refreshContent fails on a null field.
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        tvContent.setText("" + e.getVal()); // set the entry-value as the display text
    }
}
