package test.andrew.wow;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments (BaseDialogFragment2, ResendCodeDialog, the price-control and
 * ID-card dialogs).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Closes this dialog. */
    public void dismissDialog() {
        dismiss();
    }
}
