package jp.co.fenrator.smartplate.common;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.co.fenrator.smartplate.bookmark.ContentRegisterUpdateConfirmActivity;

/**
 * The hosting activity must be a ContentRegisterUpdateConfirmActivity, since the dialog casts it
 * to the time-set listener; any other host throws ClassCastException when the dialog is created.
 */
public class TimePick extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the given time, or the current time when no arguments are set
        int h;
        int m;
        if (getArguments() != null) {
            h = getArguments().getInt("h");
            m = getArguments().getInt("m");
        } else {
            final Calendar c = Calendar.getInstance();
            h = c.get(Calendar.HOUR_OF_DAY);
            m = c.get(Calendar.MINUTE);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(),
                (ContentRegisterUpdateConfirmActivity) getActivity(), h, m,
                true);
    }

    /**
     * Not called by the dialog, which reports the chosen time to the activity instead.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }
}
