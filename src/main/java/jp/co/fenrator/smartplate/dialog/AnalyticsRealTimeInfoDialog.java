/*
 * Dialog for picking a real-time refresh interval from seven fixed choices and setting a not-sleep
 * checkbox, both preset from the constructor arguments. Back and outside touches cannot cancel it,
 * so its close button is the way out it offers. The caller reads the choices through getIntervelId
 * and isNotSleep.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import jp.co.fenrator.smartplate.R;

public class AnalyticsRealTimeInfoDialog extends BaseDialog {

    private Context context;

    private Spinner spinner;
    /**
     * Seven slots, filled by createSpinner in the order 5 s, 10 s, 15 s, 30 s, 1 min, 3 min, 5
     * min. A slot's index is its interval id.
     */
    private String[] spinnerItems = new String[7];
    private CheckBox checkBox;

    public AnalyticsRealTimeInfoDialog(Context _context, int intervalId, boolean isNotSleep) {
        super(_context);
        context = _context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_real_time_info);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViews(intervalId, isNotSleep);

        setWindowSize(_context);
    }

    private void findViews(int intervalId, boolean isNotSleep) {
        View closeBt = findViewById(R.id.d_close_btn);
        closeBt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        spinner = (Spinner) findViewById(R.id.spinner);
        createSpinner();
        // intervalId is used directly as a spinner position, so it must be 0 to 6. createSpinner
        // runs first so that the adapter exists.
        spinner.setSelection(intervalId);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setChecked(isNotSleep);
    }

    private void createSpinner() {
        spinnerItems[0] = context.getString(R.string.interval_5sec);
        spinnerItems[1] = context.getString(R.string.interval_10sec);
        spinnerItems[2] = context.getString(R.string.interval_15sec);
        spinnerItems[3] = context.getString(R.string.interval_30sec);
        spinnerItems[4] = context.getString(R.string.interval_1min);
        spinnerItems[5] = context.getString(R.string.interval_3min);
        spinnerItems[6] = context.getString(R.string.interval_5min);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.analytics_rt_spinner_item, spinnerItems);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns the selected position, the same 0–6 index the constructor accepts, e.g. 4 for the 1
     * min entry.
     */
    public int getIntervelId() {
        return spinner.getSelectedItemPosition();
    }

    public boolean isNotSleep() {
        return checkBox.isChecked();
    }
}
