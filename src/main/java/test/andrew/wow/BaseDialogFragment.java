package test.andrew.wow;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments (ServerDialogFragment, ResendCodeDialog, the price-control and
 * ID-card dialogs).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Every dialog here is given its state through its constructor. When the system recreates a
     * shown one (rotation, process restart), that state is gone, so the dialog closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /** Closes this dialog. */
    public void dismissDialog() {
        dismiss();
    }
}
