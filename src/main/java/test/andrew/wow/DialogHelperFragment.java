package test.andrew.wow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A yes/no confirmation for an action started from a view (e.g. the submit button of a form).
 * Its positive button hands the view and the request code to the {@link ConfirmListener} and the
 * {@link DialogResultListener}; closing it any other way reports the code to the
 * {@link DismissListener}.
 */
public class DialogHelperFragment extends DialogFragment {

    /** The confirmed action: {@code view} is the view that asked for the confirmation. */
    public interface ConfirmListener {
        /** By default a confirmed view is handled like a click on it. */
        default void onConfirm(View view, int code) {
            if (this instanceof View.OnClickListener) {
                ((View.OnClickListener) this).onClick(view);
            }
        }
    }

    /** The dialog was closed without confirming. */
    public interface DismissListener {
        /** By default a dismissal is the cancel of an alert with the same code. */
        default void onDialogDismissed(int code) {
            if (this instanceof AlertListener) {
                ((AlertListener) this).onDialogCancel(code);
            }
        }
    }

    /** The dialog was confirmed; only the code is reported. */
    public interface DialogResultListener {
        /** By default a confirmation is the OK of an alert with the same code. */
        default void onDialogResult(int code) {
            if (this instanceof AlertListener) {
                ((AlertListener) this).onDialogOk(code);
            }
        }
    }

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "ok";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_CODE = "code";

    private View sourceView;
    private ConfirmListener confirmListener;
    private DismissListener dismissListener;
    private DialogResultListener resultListener;
    private boolean confirmed;

    public DialogHelperFragment() {
    }

    public static DialogHelperFragment newInstance(String title, String message, String okText,
                                                   String cancelText, int code) {
        DialogHelperFragment fragment = new DialogHelperFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_OK, okText);
        args.putString(KEY_CANCEL, cancelText);
        args.putInt(KEY_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    /** The view whose action is confirmed and who hears of it. */
    public DialogHelperFragment setConfirmListener(View view, ConfirmListener listener) {
        this.sourceView = view;
        this.confirmListener = listener;
        return this;
    }

    public DialogHelperFragment setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public DialogHelperFragment setDialogResultListener(DialogResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final int code = args.getInt(KEY_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(args.getString(KEY_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed = true;
                        if (confirmListener != null) {
                            confirmListener.onConfirm(sourceView, code);
                        }
                        if (resultListener != null) {
                            resultListener.onDialogResult(code);
                        }
                    }
                });
        String cancelText = args.getString(KEY_CANCEL);
        if (cancelText != null && cancelText.length() > 0) {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!confirmed && dismissListener != null) {
            Bundle args = getArguments();
            dismissListener.onDialogDismissed(args == null ? 0 : args.getInt(KEY_CODE));
        }
    }
}
