/*
 * Shows a modal input dialog for an activation code and an optional plate name, and gives their
 * current text to the caller through getters. The constructor builds the window, stores any given
 * code, wires the views, then keeps the soft keyboard visible. findViews fills in the code field
 * when a non-blank code is passed and moves focus to the name field, so the user starts on the
 * field that is still empty. The name row's visibility follows the checkbox, and the caller can
 * read isCbChecked together with getPlateName to decide whether the name applies.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class InputCodeDialog extends BaseDialog {

    private String activationCode;

    private EditText activationCodeEt;
    private EditText inputNameEt;
    private CheckBox inputNameCb;

    /**
     * インプット状態
     * @return
     */
    public boolean isCbChecked() {
        return inputNameCb.isChecked();
    }

    /**
     * アクティベーションコード
     * @return
     */
    public String getActivationCode() {
        return TextUtil.getEditTextToString(activationCodeEt);
    }

    /**
     * プレート名称
     * @return
     */
    public String getPlateName() {
        return TextUtil.getEditTextToString(inputNameEt);
    }

    /**
     * コンストラクタ
     * @param context
     * @param activationCode
     */
    public InputCodeDialog(Context context, String activationCode) {
        super(context, R.style.Theme_CustomDialog3, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_code);
        // Taps outside the window do not dismiss this dialog.
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        // Must be set before findViews, which reads it to fill in the code field.
        this.activationCode = activationCode;
        findViews();
        // Asks for the soft keyboard to be shown when the window gets focus, so typing can begin
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * ビュー検索
     */
    private void findViews() {
        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        activationCodeEt = (EditText) findViewById(R.id.activation_code_et);
        inputNameEt = (EditText) findViewById(R.id.input_name_et);
        inputNameCb = (CheckBox) findViewById(R.id.input_name_cb);
        inputNameCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so this is the new state.
                boolean isChecked = ((CheckBox) v).isChecked();
                showEditText(isChecked);
            }
        });
        // setChecked does not fire the click listener above, so the row's visibility is set by the
        // explicit showEditText call below.
        inputNameCb.setChecked(true);
        if (!TextUtil.stringIsNullOrBlank(activationCode)) {
            activationCodeEt.setText(activationCode);
            // With the code already filled in, focus moves on to the name field; a null or blank
            // code leaves focus where the layout puts it.
            inputNameEt.requestFocus();
        }
        showEditText(true);
    }

    /**
     * 名前入力欄の表示切替
     * @param isShow
     */
    private void showEditText(boolean isShow) {
        if (isShow) {
            findViewById(R.id.input_name_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.input_name_lay).setVisibility(View.GONE);
        }
    }

}
