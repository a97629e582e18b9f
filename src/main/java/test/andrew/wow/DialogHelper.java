package test.andrew.wow;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alerts. Every method shows a real AlertDialog with the given title, message and button
 * text and reports to the listener with the caller's request code:
 * <ul>
 * <li>one-button alerts (ctx, title, message, buttonText, listener, code): the button closes the
 * alert and calls {@link AlertListener#onDialogCancel(int)};</li>
 * <li>two-button dialogs: the positive / action button calls {@link AlertListener#onDialogOk(int)},
 * the negative / dismiss button {@link AlertListener#onDialogCancel(int)}. showConfirmDialog takes
 * (ctx, title, message, positiveText, negativeText, listener, code); showDialog takes
 * (ctx, title, message, dismissText, actionText, listener, code).</li>
 * </ul>
 * The alerts cannot be closed by back or an outside touch, so each one reports exactly once.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** Nothing is shown when there is no live screen to show it on. */
    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
    }

    private static void showTwoButtons(Context context, String title, String message, String positiveText,
                                       String negativeText, final AlertListener listener, final int requestCode) {
        if (!canShow(context)) {
            return;
        }
        builder(context, title, message)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogOk(requestCode);
                    }
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogCancel(requestCode);
                    }
                })
                .show();
    }

    /** The one-button alert. */
    public static void showAlertDialog(Context context, String title, String message, String buttonText,
            final AlertListener listener, final int requestCode) {
        if (!canShow(context)) {
            return;
        }
        builder(context, title, message)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogCancel(requestCode);
                    }
                })
                .show();
    }

    /**
     * A prompt with a dismiss choice and an action choice (e.g. "Dismiss" / "Claim"): the dismiss
     * button calls onDialogCancel, the action button onDialogOk.
     */
    public static void showDialog(Context context, String title, String message, String dismissText,
            String actionText, AlertListener listener, int requestCode) {
        showTwoButtons(context, title, message, actionText, dismissText, listener, requestCode);
    }

    /** Two buttons: positive -> onDialogOk, negative -> onDialogCancel. */
    public static void showConfirmDialog(Context context, String title, String message, String positiveText,
            String negativeText, AlertListener listener, int requestCode) {
        showTwoButtons(context, title, message, positiveText, negativeText, listener, requestCode);
    }
}
