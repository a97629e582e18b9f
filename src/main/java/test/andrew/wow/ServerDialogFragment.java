/*
 * Abstract base for dialog fragments that post JSON to a server and report results in alerts.
 * onStart keeps the dialog centered and not cancelable. postJson starts an AsyncHttpRequest with
 * this fragment as its callback, and the response and alert hooks here do nothing, leaving
 * subclasses to override them. findCachedView memoizes view lookups until onDestroyView clears
 * them, and logoutAndRestart wipes stored session data before opening the login screen.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.valletia.covid.activities.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ValidFragment")
public abstract class ServerDialogFragment extends BaseDialogFragment implements View.OnClickListener, AlertListener, AsyncHttpRequest.RequestCallback {

    /**
     * Lookup cache keyed by view id, created on first use and emptied when the view is destroyed.
     */
    public HashMap views;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Nothing to configure when the fragment has no dialog.
        if (getDialog() == null)
            return;
        Dialog dialog = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window window = dialog.getWindow();
        // A dialog without a window throws a NullPointerException here.
        if (window == null)
            Intrinsics.throwNpe();
        window.setGravity(Gravity.CENTER);
        // Neither outside touches nor back can close the dialog, so it stays open until code
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the default dialog; subclasses with their own layout override this.
        return super.onCreateDialog(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
    }
    @Override
    public void onDialogOk(int acceptanceValue) {
    }
    @Override
    public void onDialogCancel(int optionValue) {
    }
    public final void postJson(String url, int requestCode, JSONObject jsonObject) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        // Sent as a POST, with this fragment receiving the callback.
        new AsyncHttpRequest(this.getActivity(), requestCode, url, AsyncHttpRequest.HttpMethod.POST, jsonObject,
                "", false, this).execute(new Void[0]);
    }

    @Override
    public void handleServerResponse(String result, int requestCode) {
    }

    public final void handleErrorMessage(MessageObject messageObject) {
        Intrinsics.checkParameterIsNotNull(messageObject, "messageObject");
        // Only a non-empty error code that parses to 422 gets its own alert, tagged 422. A null or
        // empty code falls through to the plain message, and a non-numeric code makes parseInt
        // throw NumberFormatException. For example, "422" shows the server message with code 422,
        // while "500" shows it through showMessage with -1.
        if (messageObject.getErrorCode() != null) {
            CharSequence errorCode = messageObject.getErrorCode();
            Intrinsics.checkExpressionValueIsNotNull(errorCode, "messageObject.error_code");
            boolean hasErrorCode = errorCode.length() > 0;
            if (hasErrorCode) {
                String codeText = messageObject.getErrorCode();
                Intrinsics.checkExpressionValueIsNotNull(codeText, "messageObject.error_code");
                int code = Integer.parseInt(codeText);
                if (code == 422) {
                    FragmentActivity ctx = this.getActivity();
                    String title = getString(com.valletia.covid.R.string.app_name);
                    String text = messageObject.getMessage();
                    String okText = getString(com.valletia.covid.R.string.ok);

                    DialogHelper.showAlertDialog(ctx, title, text, okText, this, 422);
                    return;
                }
            }
        }

        String message = messageObject.getMessage();
        Intrinsics.checkExpressionValueIsNotNull(message, "messageObject.message");
        showMessage(message);
    }
    public final void showMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        DialogHelper.showAlertDialog(this.getActivity(), getString(com.valletia.covid.R.string.app_name), message, getString(com.valletia.covid.R.string.ok), this, -1);
    }
    public View findCachedView(int id) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        // A cache hit skips findViewById, and a null entry, cached or not, triggers a fresh
        // lookup.
        View view = (View) this.views.get(id);
        if (view == null) {
            View root = this.getView();
            // Without a fragment view, nothing is looked up or cached.
            if (root == null)
                return null;
            view = root.findViewById(id);
            this.views.put(id, view);
        }
        return view;
    }

    public void clearViews(){
        HashMap hashMap = this.views;
        if(hashMap != null)
            hashMap.clear();
    }

    public final void logoutAndRestart() {
        // Resets the stored user info, id list, sync flag and last refresh time before
        // LoginActivity starts and the current activity finishes.
        AppUtils.storeUserInfo("",this.getActivity());
        ArrayList<Integer> list = new ArrayList<>();

        AppUtils.saveIdList(list,this.getActivity());
        AppUtils.setSynced(false,this.getActivity());
        AppUtils.setLastRefreshTime(this.getActivity(),"");

        Intent intent = new Intent(this.getActivity(), LoginActivity.class);

        startActivity(intent);
        Activity activity = this.getActivity();
        activity.finish();
    }

}
