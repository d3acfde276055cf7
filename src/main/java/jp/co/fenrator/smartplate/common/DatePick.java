package jp.co.fenrator.smartplate.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.co.fenrator.smartplate.bookmark.ContentRegisterUpdateConfirmActivity;

/**
 * The hosting activity must be a ContentRegisterUpdateConfirmActivity, since the dialog casts it
 * to the date-set listener (twin of TimePick).
 */
public class DatePick extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the given date ("m" is 1-based), or today when no arguments are set
        int y;
        int m;
        int d;
        if (getArguments() != null) {
            y = getArguments().getInt("y");
            m = getArguments().getInt("m") - 1;
            d = getArguments().getInt("d");
        } else {
            final Calendar c = Calendar.getInstance();
            y = c.get(Calendar.YEAR);
            m = c.get(Calendar.MONTH);
            d = c.get(Calendar.DAY_OF_MONTH);
        }

        return new DatePickerDialog(getActivity(),
                (ContentRegisterUpdateConfirmActivity) getActivity(), y, m, d);
    }
}
