/*
 * Shows a caller-supplied Dialog through the fragment dialog machinery: newInstance stores the
 * dialog and an optional cancel listener, onCreateDialog returns that stored dialog, and onCancel
 * forwards cancellation to the listener. The dialog is held only in a field, so a fragment built
 * without newInstance has none.
 */
package test.andrew.wow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class DialogFragmentWrapper extends BaseDialog {
    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;


    public static DialogFragmentWrapper newInstance(Dialog dialog) {
        DialogFragmentWrapper fragment = new DialogFragmentWrapper();
        // checkNotNull throws on a null dialog with this message, before any listener on it is
        // cleared.
        dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners the caller set on the dialog are dropped, so cancellation is reported through
        // onCancel and cancelListener.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        fragment.dialog = dialog;

        return fragment;
    }


    public static DialogFragmentWrapper newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        DialogFragmentWrapper fragment = newInstance(dialog);
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no stored dialog, turning off showsDialog keeps the fragment from trying to show a
        // null dialog.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

}
