package test.andrew.wow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valletia.covid.R;

/**
 * Plain AlertDialogs for short messages.
 */
public final class AlertUtils {

    private AlertUtils() {
    }

    /**
     * A message with the app name as title. With a negative text it has two buttons: positive →
     * listener.onDialogOk(code), negative → onDialogCancel(code). With an empty negative text its
     * one button closes it and reports onDialogCancel(code), as every one-button alert does.
     */
    public static void showMessage(Context context, String message, String positiveText, String negativeText,
                                   final AlertListener listener, final int code) {
        if (context == null) {
            return;
        }
        final boolean twoButtons = negativeText != null && negativeText.length() > 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        if (twoButtons) {
                            listener.onDialogOk(code);
                        } else {
                            listener.onDialogCancel(code);
                        }
                    }
                });
        if (twoButtons) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogCancel(code);
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * A titled message. {@code cancelable}: closed by back / outside touch; {@code showNegative}:
     * adds the negative button, which only closes it. When {@code finishOnOk} is set and the
     * context is an Activity, the positive button also finishes that activity.
     */
    public static void showAlert(String message, String title, final Context context, boolean cancelable,
                                 boolean showNegative, String positiveText, String negativeText,
                                 final boolean finishOnOk) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
        if (showNegative) {
            builder.setNegativeButton(negativeText, null);
        }
        builder.show();
    }
}
