/*
 * Shows a simple message with an optional title, body and OK button, all fixed at construction.
 * Each part is hidden when absent, and only the close button gets a click listener in this class.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context, String title, String body, boolean isShowOk) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        setViewItems(title, body, isShowOk);
    }

    private void setViewItems(String title, String body, boolean isShowOk) {
        TextView titleTv = (TextView) findViewById(R.id.d_title_tv);
        // Only null hides the title; an empty string keeps the view with no text, unlike the body
        // below, which is tested with TextUtil.stringIsNullOrBlank.
        if (title != null) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        TextView bodyTv = (TextView) this.findViewById(R.id.d_body_tv);
        if (!TextUtil.stringIsNullOrBlank(body)) {
            bodyTv.setText(body);
        } else {
            bodyTv.setVisibility(View.GONE);
        }

        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button okBtn = (Button) findViewById(R.id.d_ok_btn);
        // GONE removes the button from the layout, leaving the close button as the one action
        // shown.
        if (!isShowOk) {
            okBtn.setVisibility(View.GONE);

        }
    }
}
