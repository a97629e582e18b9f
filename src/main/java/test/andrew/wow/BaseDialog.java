package test.andrew.wow;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's list and yes/no dialogs: a DialogFragment that builds its dialog against the
 * screen it is shown on.
 */
public class BaseDialog extends DialogFragment {

    /**
     * The activity hosting this dialog; dialogs and inflaters are themed from it.
     */
    public Context getHostContext() {
        return requireActivity();
    }
}
