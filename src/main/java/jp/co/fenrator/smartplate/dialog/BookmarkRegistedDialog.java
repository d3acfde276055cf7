/*
 * Shows a title and body message in the shared 90%-width dialog, with a close button that
 * dismisses it; an outside touch does not close it.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;

public class BookmarkRegistedDialog extends BaseDialog {

    public BookmarkRegistedDialog(Context context, String title, String body) {
        super(context);
        // Both title-bar requests come before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bookmark_registed);
        
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        // Must follow setContentView, because the text views and the button come from that layout.
        setViewItems(title, body);
    }
    
    private void setViewItems(String title, String body) {
        ((TextView)findViewById(R.id.d_title_tv)).setText(title);
        ((TextView)findViewById(R.id.d_body_tv)).setText(body);
        
        findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
