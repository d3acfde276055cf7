/*
 * DialogFragment that builds a fixed AlertDialog: an info title, the literal message text
 * dialogMsg, a positive button labelled progress_in_development and a close button. Both button
 * handlers are empty, so a tap on either one just closes the dialog, as AlertDialog buttons do by
 * default.
 */
package jp.co.fenrator.smartplate.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.fenrator.smartplate.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Public empty constructor, which the fragment framework uses when it recreates the fragment.
     */
    public AlertDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Dialog用Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_info)
                .setMessage("dialogMsg")
                .setPositiveButton(R.string.progress_in_development, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        //AlertDialogのインスタンス作成
        return builder.create();
    }

    /**
     * Callbacks for the positive and the negative choice, each receiving a long target.
     */
    public interface OkCancelListener{
        void onDialogPositiveClick(long target);
        void onDialogNegativeClick(long target);
    }
}
