/*
 * Hosts a prebuilt Dialog inside a platform DialogFragment. newInstance rejects null, clears the
 * dialog's own cancel and dismiss listeners, and stores it with an optional cancel listener.
 * onCreateDialog returns that same dialog, and onCancel forwards to the stored listener when one
 * is set.
 */
package test.andrew.wow;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ProxyDialogFragment extends DialogFragment {
  public Dialog dialog = null;
  public DialogInterface.OnCancelListener cancelListener = null;

  public static ProxyDialogFragment newInstance(Dialog dialog) {
    return newInstance(dialog, null);
  }

  public static ProxyDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
    ProxyDialogFragment fragment = new ProxyDialogFragment();
    Dialog nonNullDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
    nonNullDialog.setOnCancelListener(null);
    nonNullDialog.setOnDismissListener(null);
    fragment.dialog = nonNullDialog;
    if (cancelListener != null) {
      fragment.cancelListener = cancelListener;
    }
    return fragment;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    DialogInterface.OnCancelListener listener = this.cancelListener;
    if (listener != null) {
      listener.onCancel(dialogInterface);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle bundle) {
    // After the system recreates the fragment, the field is null, so dialog mode is switched off
    // before null is returned.
    if (this.dialog == null) {
      setShowsDialog(false);
    }
    return this.dialog;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
  }
}
