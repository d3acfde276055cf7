/*
 * Shows a dialog that collects a file key, with its title, info texts and OK label chosen by a
 * mode passed to the constructor. The constructor stores the mode first, builds the window and
 * looks up the views, then createLayout fills in the texts for export or import. The caller reads
 * the entered key through getFilekey.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * ファイルキー入力ダイアログ
 */
public class InputFilekeyDialog extends BaseDialog {

    private TextView titleTv;
    private TextView infoTv;
    private TextView info2Tv;

    private EditText filekeyEt;

    /**
     * Compared against MODE_EXPORT and MODE_IMPORT; any other value leaves the layout's own texts
     * in place.
     */
    private int viewMode;

    public static final int MODE_EXPORT = 10;
    public static final int MODE_IMPORT = 20;

    /**
     * ファイルキー取得
     * @return
     */
    public String getFilekey() {
        return TextUtil.getEditTextToString(filekeyEt);
    }

    /**
     * コンストラクタ
     * @param context
     * @param viewMode
     */
    public InputFilekeyDialog(Context context, int viewMode) {
        super(context, R.style.Theme_CustomDialog3, "");
        // Stored before createLayout runs, which branches on it.
        this.viewMode = viewMode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_filekey);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        findViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Runs after findViews, since it writes into the text views found there.
        createLayout();
    }

    /**
     * ビュー検索
     */
    private void findViews() {
        titleTv = (TextView) findViewById(R.id.d_title_tv);
        infoTv = (TextView) findViewById(R.id.info_tv);
        info2Tv = (TextView) findViewById(R.id.info2_tv);
        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        filekeyEt = (EditText) findViewById(R.id.filekey_et);
    }

    /**
     * モードによる画面作成
     */
    private void createLayout() {
        if (viewMode == MODE_EXPORT) {
            titleTv.setText(R.string.account_export);
            infoTv.setText(R.string.account_export_info_1);
            // Export mode has one info line, so the second view is removed from the layout instead
            // of being left empty.
            info2Tv.setVisibility(View.GONE);
            Button okBtn = (Button) findViewById(R.id.d_ok_btn);
            okBtn.setText(R.string.account_export_bt);

        } else if(viewMode == MODE_IMPORT) {
            titleTv.setText(R.string.account_import);
            infoTv.setText(R.string.account_import_info_1);
            // Import mode fills both info lines.
            info2Tv.setText(R.string.account_import_info_2);
            Button okBtn = (Button) findViewById(R.id.d_ok_btn);
            okBtn.setText(R.string.account_import_bt);
        }
    }

}
