/*
 * Dialog that takes a user name and sends it to the server as either a forgotten-password request
 * or a resend-code request; the dialog's title decides which. onCreateDialog inflates the layout,
 * and initViews finds the views and binds both buttons to onClick. Submit checks the name, checks
 * the network, decodes the stored endpoint and posts the JSON built by buildPasswordRequest with
 * request code -13. handleServerResponse parses the reply and shows a success alert with id 1 or
 * an error alert with id -1. Only a confirmation with id 1 reaching onDialogCancel tells the
 * caller's listener and closes this dialog.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valletia.covid.constants.Globals;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

@SuppressLint("ValidFragment")
public final class ResendCodeDialog extends BaseDialogFragment implements View.OnClickListener, AlertListener, AsyncHttpRequest.RequestCallback {

    public boolean dismissible;
    public int pendingCode;
    public Button cancelButton;
    public Button submitButton;
    public CheckBox checkBox;
    /**
     * Created lazily by findCachedView and emptied in onDestroyView, so views from a destroyed
     * layout are not handed out again.
     */
    public HashMap viewCache;
    public EditText userNameInput;
    public AlertDialog.Builder builder;

    public boolean finished;

    /**
     * Besides being shown, compared with the forgot_password_1 and resend_code string resources to
     * pick the request type and the success message.
     */
    public String title;

    public String message;

    public String positiveText;

    public String negativeText;

    /**
     * Passed to the listener's onDialogCancel when Cancel is pressed.
     */
    public int dialogId;

    public AlertListener listener;

    /**
     * Assigned in initViews; getDbManager throws if it is read earlier.
     */
    public LocalDatabaseManager dbManager;

    public TextView titleView;
    /**
     * initViews doesn't look this view up. It is set only through setMessageView, so the message
     * is shown only if that call comes before initViews runs.
     */
    public TextView messageView;

    /**
     * Used by the system alone, when it recreates the shown dialog (rotation, process restart).
     * What the dialog was given is gone then, so BaseDialogFragment closes it.
     */
    public ResendCodeDialog() {
        // NoOpAlertListener keeps listener non-null, so the button handlers can call it without a
        // check.
        this("", "", "", "", 0, new NoOpAlertListener(), false);
    }

    @SuppressLint("ValidFragment")
    public ResendCodeDialog(String title, String message, String positiveText, String negativeText, int dialogId, AlertListener onDialogButtonClickListener, boolean dismissible) {
        super();
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(positiveText, "positiveText");
        Intrinsics.checkParameterIsNotNull(negativeText, "negativeText");
        Intrinsics.checkParameterIsNotNull(onDialogButtonClickListener, "onDialogButtonClickListener");
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dialogId = dialogId;
        this.listener = onDialogButtonClickListener;
        this.dismissible = dismissible;
    }

    /**
     * True only when the input holds at least 8 characters. Example: "abc" has length 3, so
     * enter_valid_user_name is shown and the result is false. An empty field shows
     * please_enter_user_name_1 instead. Both errors use showError, so this dialog stays open.
     */
    private final boolean validateUserName() {
        EditText input = this.userNameInput;
        String errorMessage;
        String expression;
        boolean invalid;
        if (TextUtils.isEmpty(String.valueOf(input != null ? input.getText() : null))) {
            errorMessage = this.getString(com.valletia.covid.R.string.please_enter_user_name_1);
            expression = "getString(R.string.please_enter_user_name_1)";
            Intrinsics.checkExpressionValueIsNotNull(errorMessage, expression);
            this.showError(errorMessage);
            invalid = true;
        } else {
            input = this.userNameInput;
            Integer length;
            if (input != null) {
                Editable text = input.getText();
                if (text != null) {
                    length = text.length();
                } else {
                    length = null;
                }
            } else {
                length = null;
            }

            // With no input view or text, this throws a NullPointerException instead of reporting
            // a validation error.
            if (length == null) {
                Intrinsics.throwNpe();
            }

            if (length < 8) {
                errorMessage = this.getString(com.valletia.covid.R.string.enter_valid_user_name);
                expression = "getString(R.string.enter_valid_user_name)";
                Intrinsics.checkExpressionValueIsNotNull(errorMessage, expression);
                this.showError(errorMessage);
                invalid = true;
            } else {
                invalid = false;
            }
        }

        return !invalid;
    }

    /**
     * Must run on the freshly inflated layout, before it becomes the dialog's content, so that the
     * fields and click listeners refer to the shown views.
     */
    private final void initViews(View view) {
        LocalDatabaseManager manager = LocalDatabaseManager.getInstance(this.getActivity());
        Intrinsics.checkExpressionValueIsNotNull(manager, "LocalDatabaseManager.getInstance(activity)");
        this.dbManager = manager;
        this.titleView = view.findViewById(com.valletia.covid.R.id.tvTitle);
        this.submitButton = view.findViewById(com.valletia.covid.R.id.btnSubmit);
        this.cancelButton = view.findViewById(com.valletia.covid.R.id.btnCancel);
        this.userNameInput = view.findViewById(com.valletia.covid.R.id.etUserName);
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(this.title);
        }

        textView = this.messageView;
        if (textView != null) {
            textView.setText(this.message);
        }

        this.bindClickListeners();
    }

    private final void bindClickListeners() {
        Button button = this.submitButton;
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = this.cancelButton;
        if (button != null) {
            button.setOnClickListener(this);
        }

    }

    /**
     * Hides the keyboard first, so the alerts that follow are not covered. The JSON gets the typed
     * name as txt_username. request_type is the forgot resource when the title equals
     * forgot_password_1, and the resend resource for any other title.
     */
    private final JSONObject buildPasswordRequest() {

        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        AppUtils.hideSoftInput(activity);
        JSONObject json = new JSONObject();

        try {

            EditText input = this.userNameInput;
            json.put("txt_username", String.valueOf(input != null ? input.getText() : null));
            json.put("request_type",
                    title.equals(getResources().getString(com.valletia.covid.R.string.forgot_password_1))
                            ?getResources().getString(com.valletia.covid.R.string.forgot)
                            :getResources().getString(com.valletia.covid.R.string.resend));

        } catch (JSONException e) {
            // A failed put is only printed; the partly filled object is still returned and sent.
            e.printStackTrace();
        }

        // Logs the whole request body, user name included, at info level.
        Log.i("password", json.toString());
        return json;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache once the layout is gone.
        this.clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not being shown as a dialog; no window settings
        // apply then.
        if (this.getDialog() == null) {
            return;
        } else {

            Dialog dialog = this.getDialog();
            Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
            Window window = dialog.getWindow();
            if (window == null) {
                Intrinsics.throwNpe();
            }

            window.setGravity(Gravity.CENTER);
            // Together with setCancelable(false), this means outside taps and the back key can't
            // close the dialog; only its own buttons can.
            this.getDialog().setCanceledOnTouchOutside(false);
            this.getDialog().setCancelable(false);
        }
    }

    @Override
    public void onDialogOk(int mId) {
    }

    public final void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public final void setCancelButton(Button button) {
        this.cancelButton = button;
    }

    public final void setCheckBox(CheckBox box) {
        this.checkBox = box;
    }

    public final void setMessageView(TextView view) {
        this.messageView = view;
    }

    /**
     * Fires an asynchronous POST. The answer comes back through handleServerResponse with
     * requestType as its requestCode.
     */
    public final void sendRequest(String url, int requestType, JSONObject requestObject) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(requestObject, "jsonObject");
        AsyncHttpRequest httpRequest = new AsyncHttpRequest(this.getActivity(), requestType, url, AsyncHttpRequest.HttpMethod.POST, requestObject, "", false, this);
        httpRequest.execute(new Void[0]);
    }

    public final void setDbManager(LocalDatabaseManager manager) {
        Intrinsics.checkParameterIsNotNull(manager, "<set-?>");
        this.dbManager = manager;
    }

    public final void setListener(AlertListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
        this.listener = listener;
    }

    /**
     * Only id 1, the success dialog shown by handleServerResponse, forwards to the listener and
     * closes this dialog. Error and offline dialogs use -1, so this dialog stays open for another
     * try.
     */
    @Override
    public void onDialogCancel(int dialogId) {
        if (dialogId == 1) {
            this.listener.onDialogOk(dialogId);
            this.dismiss();
        }

    }

    public final void setSubmitButton(Button button) {
        this.submitButton = button;
    }

    public final void setTitleView(TextView view) {
        this.titleView = view;
    }

    @Override
    public void handleServerResponse(String response, int requestCode) {

        if (requestCode == -13) {
            // If parsing gives null, as with an empty response, the check below throws
            // IllegalStateException. Malformed JSON makes Gson throw before that.
            MessageObject messageObject = (new Gson()).fromJson(response, MessageObject.class);
            Intrinsics.checkExpressionValueIsNotNull(messageObject, "messageObject");
            if (messageObject.isSuccess()) {
                if(title.equals(getResources().getString(com.valletia.covid.R.string.resend_code))) {
                    DialogHelper.showAlertDialog(this.getActivity(), this.getString(com.valletia.covid.R.string.app_name), "Hi " + AppUtils.getUserName(getActivity()) + "\n" + this.getString(com.valletia.covid.R.string.resend_code_message_from_server), getString(com.valletia.covid.R.string.ok), this, 1);
                    Calendar calendar = Calendar.getInstance();
                    // Stores the current time as a decimal string of epoch milliseconds, e.g.
                    // "1500" for 1.5 seconds after the epoch.
                    AppUtils.setResendTimestamp(getActivity(), String.valueOf(calendar.getTimeInMillis()));
                }else {
                    DialogHelper.showAlertDialog(this.getActivity(),
                            this.getString(com.valletia.covid.R.string.app_name),
                            getResources().getString(com.valletia.covid.R.string.forgot_msg_1)+" "+
                                    AppUtils.getUserName(getActivity())+"\n"+
                                    getResources().getString(com.valletia.covid.R.string.forgot_msg_2),
                                    getString(com.valletia.covid.R.string.ok), this, 1);
                }

            } else {
                String errorMessage = messageObject.getMessage();
                Intrinsics.checkExpressionValueIsNotNull(errorMessage, "messageObject.message");
                this.showError(errorMessage);
            }
        }
    }

    /**
     * Id -1 makes onDialogCancel ignore the confirmation, so this dialog is not dismissed.
     */
    public final void showError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        DialogHelper.showAlertDialog(this.getActivity(), this.getString(com.valletia.covid.R.string.app_name), message, this.getString(com.valletia.covid.R.string.ok), this, -1);
    }

    public final void setMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    public final void setNegativeText(String negativeText) {
        Intrinsics.checkParameterIsNotNull(negativeText, "<set-?>");
        this.negativeText = negativeText;
    }

    public final void setPositiveText(String positiveText) {
        Intrinsics.checkParameterIsNotNull(positiveText, "<set-?>");
        this.positiveText = positiveText;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    /**
     * Keys are boxed view ids. A cache miss looks the id up in the fragment's root view and caches
     * what it finds. With no root view it returns null and caches nothing. A lookup that finds no
     * view caches null, which the next call treats as a miss and repeats.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view = (View) cache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            cache.put(viewId, view);
        }

        return view;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    public final void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public final Button getCancelButton() {
        return this.cancelButton;
    }

    public final Button getSubmitButton() {
        return this.submitButton;
    }

    public final CheckBox getCheckBox() {
        return this.checkBox;
    }

    public final LocalDatabaseManager getDbManager() {
        LocalDatabaseManager manager = this.dbManager;
        if (manager == null) {
            // Throws UninitializedPropertyAccessException when initViews has not run yet.
            Intrinsics.throwUninitializedPropertyAccessException("mDbManager");
        }

        return manager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity hostActivity = this.getActivity();

        // This builder is only kept in the field; the dialog returned below is built directly as a
        // Dialog.
        this.builder = new AlertDialog.Builder(hostActivity);

        Activity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        LayoutInflater inflater = activity.getLayoutInflater();
        Intrinsics.checkExpressionValueIsNotNull(inflater, "activity!!.layoutInflater");
        // Inflated with no parent, because the dialog window becomes its container through
        // setContentView.
        View rootView = inflater.inflate(com.valletia.covid.R.layout.resend_code_dialog_layout, null);
        Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView");
        this.initViews(rootView);
        FragmentActivity dialogContext = this.getActivity();
        if (dialogContext == null) {
            Intrinsics.throwNpe();
        }

        final Dialog dialog = new Dialog(dialogContext, com.valletia.covid.R.style.AppCompatAlertDialogStylePrimary);
        // The no-title feature has to be requested before setContentView, or
        // the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }

        // A fully transparent window, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public final AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        switch (view.getId()) {
            case com.valletia.covid.R.id.btnCancel:
                this.listener.onDialogCancel(dialogId);
                this.dismiss();
                break;
            case com.valletia.covid.R.id.btnSubmit:
                if (this.validateUserName()) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    Context context = activity;
                    if (NetworkUtils.isNetworkAvailable(context)) {

                        // the base address and the endpoint path are stored Base64-encoded
                        byte[] data = Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT);
                        String baseUrl = new String(data, Charsets.UTF_8);

                        byte[] data1 = Base64.decode(Globals.ResendPassword(), Base64.DEFAULT);
                        String dataString = new String(data1, Charsets.UTF_8);

                        // -13 is the only request code handleServerResponse acts on, so changing
                        // it here means changing it there too.
                        this.sendRequest(baseUrl + dataString, -13, this.buildPasswordRequest());
                    } else {
                        DialogHelper.showAlertDialog(this.getActivity(), this.getString(com.valletia.covid.R.string.app_name), this.getString(com.valletia.covid.R.string.check_internet_connection), this.getString(com.valletia.covid.R.string.ok), this, -1);
                    }
                }
                break;
        }

    }

    public final void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public final String getNegativeText() {
        return this.negativeText;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final AlertListener getListener() {
        return this.listener;
    }

    public final String getPositiveText() {
        return this.positiveText;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final TextView getMessageView() {
        return this.messageView;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final boolean isDismissible() {
        return this.dismissible;
    }

    public final boolean isFinished() {
        return this.finished;
    }
}
