/*
 * Progress dialog that extends Dialog directly with its own progress theme, fills the display
 * width, and shows a title, a body and an optional close button. The flag passed in decides
 * whether the close button appears. The back key can still cancel it, since only outside touches
 * are turned off.
 */
package jp.co.fenrator.smartplate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;

public class CustomProgressDialog extends Dialog {

    private boolean cancelVisible;

    public CustomProgressDialog(Context context, String title, String body, boolean cancelVisible) {
        super(context, R.style.Theme_ProgressDialog);
        // Stored before setViewItems runs, because that method reads it to show or hide the close
        // button.
        this.cancelVisible = cancelVisible;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);

        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        setViewItems(title, body);
    }

    private void setViewItems(String title, String body) {
        ((TextView) findViewById(R.id.d_title_tv)).setText(title);
        ((TextView) findViewById(R.id.d_body_tv)).setText(body);

        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        findViewById(R.id.d_close_btn).setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setWindowSize(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display dispDevice = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        Point point = new Point();
        dispDevice.getSize(point);
        // Unlike BaseDialog, there is no ratio or version check: the width is the full display
        // width, for example 1080 px.
        lp.width = point.x;

        getWindow().setAttributes(lp);
    }
}
