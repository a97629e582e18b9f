package test.andrew.wow;

/**
 * Result of a dialog shown by DialogHelper, ConfirmDialog and the other dialogs of the app. The
 * int is the request code the caller passed when it opened the dialog, so one listener can tell
 * its dialogs apart.
 * <ul>
 * <li>{@link #onDialogOk(int)}: the positive / confirm button of a two-button dialog.</li>
 * <li>{@link #onDialogCancel(int)}: the negative button of a two-button dialog, or the closing of
 * a one-button alert (its only button, e.g. "OK").</li>
 * </ul>
 */
public interface AlertListener {

    void onDialogOk(int requestCode);

    void onDialogCancel(int requestCode);
}
