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
 * The alerts cannot be closed by back or an outside touch, so each one reports exactly once. The
 * names differ only in the icon: info-like names show the info icon, error-like ones the alert icon.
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

    private static AlertDialog.Builder builder(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        return builder;
    }

    private static void showOneButton(Context context, String title, String message, String buttonText,
                                      final AlertListener listener, final int requestCode, int icon) {
        if (!canShow(context)) {
            return;
        }
        builder(context, title, message, icon)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogCancel(requestCode);
                    }
                })
                .show();
    }

    private static void showTwoButtons(Context context, String title, String message, String positiveText,
                                       String negativeText, final AlertListener listener, final int requestCode) {
        if (!canShow(context)) {
            return;
        }
        builder(context, title, message, 0)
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

    /** A plain one-button alert. */
    public static void showAlertDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showAlert(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showAlertDialogWithCode(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void show(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showOkDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showActionAlert(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showActionDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showConfirm(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    public static void showConfirmDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, 0);
    }

    /** Information alert (info icon). */
    public static void showInfo(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_info);
    }

    public static void showInfoDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_info);
    }

    public static void showMessageDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_info);
    }

    public static void showSuccessDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_info);
    }

    /** Error / warning alert (alert icon). */
    public static void showError(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
    }

    public static void showErrorDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
    }

    public static void showWarning(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
    }

    public static void showWarningDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
    }

    public static void showRetryDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
    }

    public static void showInternetDialog(Context context, String title, String message, String buttonText,
            AlertListener listener, int requestCode) {
        showOneButton(context, title, message, buttonText, listener, requestCode, android.R.drawable.ic_dialog_alert);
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
