/*
 * Wraps a platform DatePickerDialog in a DialogFragment. create puts the starting date in the
 * fragment arguments and keeps the listener in a field, then onCreateDialog builds the dialog from
 * those arguments plus any title, latest date and outside-touch setting stored before. The
 * dialog's own date and cancel callbacks are passed on to the two listeners. Both listeners live
 * in fields, so a fragment rebuilt by the system through the empty constructor has none, and its
 * callbacks find null and report nothing.
 */
package test.andrew.wow;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog. It opens at the date given to create and reports the pick to its
 * DateSetListener (month 0-based, as in Calendar). setDate sets the latest date that can be picked.
 */
public class DatePickerHelper extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSetListener {
        void onDateSet(DatePickerHelper view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private DateSetListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private String title;
    private Calendar latestDate;
    private boolean canceledOnTouchOutside = true;

    public DatePickerHelper() {
    }

    /**
     * The date goes into the arguments so it survives recreation; the listener is only a field.
     * Month 11 opens the picker on December, since the month is 0-based.
     */
    public static DatePickerHelper create(DateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerHelper helper = new DatePickerHelper();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        helper.setArguments(args);
        helper.listener = listener;
        return helper;
    }

    /**
     * Kept for a dialog built later and, when the dialog already exists, applied to it at once.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(cancel);
    }

    /**
     * Same pattern as setCanceledOnTouchOutside: stored, and pushed to a live dialog.
     */
    public void setTitle(String title) {
        this.title = title;
        if (getDialog() != null) getDialog().setTitle(title);
    }

    /** The latest date that can be picked. */
    public void setDate(Calendar date) {
        // Read only in onCreateDialog, so a call after the dialog is built takes effect only when
        // it is built again; null leaves no upper bound.
        latestDate = date;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Without arguments each part of the date falls back on its own to today's value.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                args.getInt(KEY_YEAR, today.get(Calendar.YEAR)),
                args.getInt(KEY_MONTH, today.get(Calendar.MONTH)),
                args.getInt(KEY_DAY, today.get(Calendar.DAY_OF_MONTH)));
        if (title != null) dialog.setTitle(title);
        // setMaxDate takes epoch milliseconds, hence getTimeInMillis.
        if (latestDate != null) dialog.getDatePicker().setMaxDate(latestDate.getTimeInMillis());
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Values go out unchanged, so the month stays 0-based; the listener gets this fragment,
        // not the DatePicker.
        if (listener != null) listener.onDateSet(this, year, month, dayOfMonth);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The base class handles the cancel first, then the optional listener hears of it.
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }
}
