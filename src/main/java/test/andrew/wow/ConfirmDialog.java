/*
 * Shows a two-button confirmation built with the AppCompat AlertDialog builder and passes the tap
 * back to the caller's AlertListener. The result is tagged with the request code given by the
 * caller, which lets one listener handle several dialogs.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/no dialog. The positive button reports onDialogOk, the negative one onDialogCancel, both
 * with the request code given by the caller, then the dialog closes.
 */
@SuppressLint("ValidFragment")
public class ConfirmDialog extends BaseDialog {

    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public int requestCode;
    public AlertListener listener;

    /**
     * Title, message and button texts are read once, in onCreateDialog. The listener and
     * requestCode are read at click time, so changing those two fields later still changes where
     * the result goes.
     */
    public ConfirmDialog(String title, String message, String positiveText, String negativeText,
                         int requestCode, AlertListener listener, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.requestCode = requestCode;
        this.listener = listener;
        // No cancel handler is attached here, so a dialog closed by cancelling reports nothing
        // through listener.
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getHostContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // dismiss() runs before the callback, so a listener that opens another
                        // dialog does so after this one has started closing.
                        dismiss();
                        // A null listener is allowed; the tap then only closes the dialog.
                        if (listener != null) {
                            listener.onDialogOk(requestCode);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismiss();
                        if (listener != null) {
                            listener.onDialogCancel(requestCode);
                        }
                    }
                })
                .create();
    }
}
