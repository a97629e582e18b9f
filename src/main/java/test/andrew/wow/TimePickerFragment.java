/*
 * Shows a platform TimePickerDialog. newInstance puts the hour, minute, second and 24-hour flag
 * into the fragment's arguments, and onCreateDialog builds the dialog from them with this fragment
 * as its callback. onTimeSet reports the picked hour and minute together with the stored second,
 * because the dialog has no seconds. Cancelling goes through DialogFragment's own handling first
 * and then to the optional cancel listener.
 */
package test.andrew.wow;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A time picker dialog: opens at the given hour and minute, in 24-hour or 12-hour mode, and hands
 * the picked time to its {@link TimePickedListener}. Backing out calls the cancel listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_SECOND = "second";
    private static final String KEY_24_HOUR = "is24HourMode";

    /** Receives the picked time. */
    public interface TimePickedListener {
        void onTimePicked(TimePickerFragment view, int hourOfDay, int minute, int second);
    }

    private TimePickedListener listener;
    private DialogInterface.OnCancelListener onCancelListener;

    public static TimePickerFragment newInstance(TimePickedListener listener, int hourOfDay, int minute,
                                                 int second, boolean is24HourMode) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putInt(KEY_SECOND, second);
        args.putBoolean(KEY_24_HOUR, is24HourMode);
        fragment.setArguments(args);
        // The listener is kept only in this field; the Bundle holds only the numbers and the flag.
        fragment.listener = listener;
        return fragment;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new TimePickerDialog(requireActivity(), this, args.getInt(KEY_HOUR),
                args.getInt(KEY_MINUTE), args.getBoolean(KEY_24_HOUR));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener, the picked time is dropped.
        if (listener != null) {
            // The second passes through unchanged. For example, newInstance(l, 9, 30, 45, true)
            // and picking 10:15 reports 10, 15, 45.
            listener.onTimePicked(this, hourOfDay, minute, requireArguments().getInt(KEY_SECOND));
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // super runs first so DialogFragment's cancel handling finishes before the caller is told.
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
