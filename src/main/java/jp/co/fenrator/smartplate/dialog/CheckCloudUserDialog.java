/*
 * Shows a message dialog with a close button and a "do not show again" checkbox; callers read the
 * checkbox's state through getCbState.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import jp.co.fenrator.smartplate.R;

public class CheckCloudUserDialog extends BaseDialog {

    private CheckBox notShowAgainCb;
    
    /**
     * Valid only after construction, because findViews assigns the checkbox; returns its current
     * checked state.
     */
    public boolean getCbState () {
    	return notShowAgainCb.isChecked();
    }
        
    
	public CheckCloudUserDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_check_cloud_user);

		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		
		findViews();

	}

	private void findViews() {
		
		findViewById(R.id.d_close_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		
		notShowAgainCb = (CheckBox)findViewById(R.id.not_show_again_cb);
	}
}
