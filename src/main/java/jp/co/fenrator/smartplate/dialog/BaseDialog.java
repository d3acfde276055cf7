/*
 * Shared base for the app's dialogs. Each constructor picks a theme and removes the title bar, and
 * the helpers size the window and show toasts. mode is set only by the int constructor and decides
 * whether setWindowSize makes the dialog full width or 90% of the display width. That constructor
 * also anchors the window to the bottom and lets an outside touch close it.
 */
package jp.co.fenrator.smartplate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.fenrator.smartplate.R;

public class BaseDialog extends Dialog {

    public Context context;
    /**
     * Pass to the int constructor for a full-width dialog; any other value keeps the 90% width.
     */
    public static final int MODE_BOTTOM_UP = 1;
    private int mode = 0;
    public DialogListener listener = null;

    public BaseDialog(Context context, int theme, String tag) {
        super(context, theme);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the platform's default dialog theme instead of the custom one.
     */
    public BaseDialog(Context context, String tag) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    public BaseDialog(Context context, int mode) {
        super(context, R.style.Theme_CustomDialog2);
        this.context = context;
        this.mode = mode;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
    }

    public void setWindowSize(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display dispDevice = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Display.getSize exists only from HONEYCOMB_MR2 onward, so older releases fall back to
        // getWidth.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            lp.width = (int) (dispDevice.getWidth() * (mode == MODE_BOTTOM_UP ? 1.0f: 0.90f));
        } else {
            Point point = new Point();
            dispDevice.getSize(point);
            // For example, a 1080 px wide display gives (int)(1080 * 0.90) = 972 in the default
            // mode and 1080 in MODE_BOTTOM_UP.
            lp.width = (int) (point.x * (mode == MODE_BOTTOM_UP ? 1.0f: 0.90f));
        }

        getWindow().setAttributes(lp);
    }

    /**
     * A String is shown as is and an Integer is read as a string resource id; any other value,
     * null included, gives an empty toast.
     */
    public void showToast(Object obj) {
        String text = "";
        if (obj instanceof String)
            text = (String) obj;
        else if (obj instanceof Integer)
            text = context.getString((Integer) obj);

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
