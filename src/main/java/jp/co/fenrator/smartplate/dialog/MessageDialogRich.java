/*
 * Shows a message dialog driven by a DialogItem and reports each button press to a DialogListener
 * with the item's actionId, so one listener can tell several dialogs apart. Title and body are
 * hidden when null or blank, and each button keeps the layout's label unless the item gives a
 * text. Neither click handler in this class calls dismiss.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class MessageDialogRich extends BaseDialog {

    private DialogItem item;

    public static class DialogItem {
        public String titleText;
        public String bodyText;
        public boolean okFlg;
        public String yesText;
        public String noText;
        /**
         * Passed back to yes or no so the listener knows which dialog was answered.
         */
        public int actionId;

        public DialogItem(String titleText, String bodyText, boolean okFlg, String yesText, String noText, int actionId) {
            this.titleText = titleText;
            this.bodyText = bodyText;
            this.okFlg = okFlg;
            this.yesText = yesText;
            this.noText = noText;
            this.actionId = actionId;
        }
    }

    public MessageDialogRich(Context context, DialogItem item, DialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        // Set on the inherited listener field before setViewItems, whose click handlers read it.
        this.listener = listener;
        this.item = item;
        setViewItems();
    }

    private void setViewItems() {
        TextView titleTv = (TextView) findViewById(R.id.d_title_tv);
        if (!TextUtil.stringIsNullOrBlank(item.titleText)) {
            titleTv.setText(item.titleText);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        TextView bodyTv = (TextView) this.findViewById(R.id.d_body_tv);
        if (!TextUtil.stringIsNullOrBlank(item.bodyText)) {
            bodyTv.setText(item.bodyText);
        } else {
            bodyTv.setVisibility(View.GONE);
        }
        Button noBtn = (Button) findViewById(R.id.d_close_btn);
        // Without noText the close button keeps its label from the layout.
        if (!TextUtil.stringIsNullOrBlank(item.noText)) {
            noBtn.setText(item.noText);
        }
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.no(item.actionId);
            }
        });

        Button okBtn = (Button) findViewById(R.id.d_ok_btn);
        if (!item.okFlg) {
            okBtn.setVisibility(View.GONE);

        } else {
            if (!TextUtil.stringIsNullOrBlank(item.yesText)) {
                okBtn.setText(item.yesText);
            }
        }
        // Set even when the OK button is hidden; a GONE button gets no clicks, so yes is reported
        // only when okFlg is true.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.yes(item.actionId);
            }
        });

    }
}
