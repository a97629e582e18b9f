/*
 * Collects the old password, the new one and its repetition, checks them locally, then posts them
 * with the stored user id and access token through AsyncHttpRequest, with this dialog as the reply
 * callback. Each reply becomes a one-button alert whose code (1 success, 422 session ended, -1
 * otherwise) comes back through onDialogCancel. That code decides whether to tell the listener,
 * close the dialog or log out. Submit stays disabled until a reply arrives.
 */
package test.andrew.wow

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import org.json.JSONException
import org.json.JSONObject

/**
 * Change-password form: old password, new password and its repetition. Submit posts them to the
 * change-password endpoint; on success the server's message is shown and the listener gets
 * onDialogOk(dialogId), Cancel gives onDialogCancel(dialogId). A 422 reply ends the session.
 */
class ChangePasswordDialog(
    var title: String, var message: String, var positiveText: String, var negativeText: String,
    var dialogId: Int, var listener: AlertListener, var dialogCancelable: Boolean
) : DialogFragment(), View.OnClickListener, AlertListener, AsyncHttpRequest.RequestCallback {

    private var oldPasswordEdit: EditText? = null
    private var newPasswordEdit: EditText? = null
    private var repeatPasswordEdit: EditText? = null
    private var submitButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.change_password_dialog_layout, container, false)
        view.findViewById<TextView>(R.id.tvDialogTitle)!!.text = title
        oldPasswordEdit = view.findViewById(R.id.etOldPassword)
        newPasswordEdit = view.findViewById(R.id.etNewPassword)
        repeatPasswordEdit = view.findViewById(R.id.etRepeatPassword)
        submitButton = view.findViewById(R.id.btnSubmit)
        val cancelButton: Button = view.findViewById(R.id.btnCancel)!!
        if (positiveText.isNotEmpty()) submitButton!!.text = positiveText
        if (negativeText.isNotEmpty()) cancelButton.text = negativeText
        submitButton!!.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        isCancelable = dialogCancelable
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                listener.onDialogCancel(dialogId)
                dismiss()
            }
            R.id.btnSubmit -> if (validateForm()) {
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    // Both Globals values are Base64 text; each is decoded as UTF-8 and the
                    // endpoint path is appended to the base, so a changed constant must stay
                    // Base64-encoded.
                    val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) +
                            String(Base64.decode(Globals.getChangePassword(), Base64.DEFAULT), Charsets.UTF_8)
                    // Blocks a second submit while the request runs; handleServerResponse
                    // re-enables it for every reply, even an empty one.
                    submitButton!!.isEnabled = false
                    // handleServerResponse never reads the -12 code back. Because this dialog is a
                    // Fragment, AsyncHttpRequest drops the reply if the dialog is no longer added
                    // when it arrives.
                    AsyncHttpRequest(activity, -12, url, AsyncHttpRequest.HttpMethod.POST, buildRequest(), "", false, this).execute()
                } else {
                    showAlert(getString(R.string.check_internet_connection), -1)
                }
            }
        }
    }

    private fun validateForm(): Boolean {
        val oldPassword = oldPasswordEdit!!.text.toString()
        val newPassword = newPasswordEdit!!.text.toString()
        val repeatPassword = repeatPasswordEdit!!.text.toString()
        // The first failing check wins. Emptiness is tested on trimmed text but the match on raw
        // text, so "abc " and "abc" pass the empty checks yet fail with password_not_match.
        val error = when {
            TextUtils.isEmpty(oldPassword.trim()) -> getString(R.string.enter_old_password)
            TextUtils.isEmpty(newPassword.trim()) -> getString(R.string.enter_new_password)
            TextUtils.isEmpty(repeatPassword.trim()) -> getString(R.string.enter_repeat_password)
            newPassword != repeatPassword -> getString(R.string.password_not_match)
            else -> null
        }
        if (error != null) showAlert(error, -1)
        return error == null
    }

    private fun buildRequest(): JSONObject {
        val user = Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val json = JSONObject()
        try {
            json.put("u_id", user.data.userId)
            json.put("old_password", oldPasswordEdit!!.text.toString())
            json.put("new_password", newPasswordEdit!!.text.toString())
            // If the package name is not found, only app_version is left out and the rest of the
            // body is still sent.
            try {
                json.put("app_version", activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            json.put("mobile_access_token", user.data.mobileAccessToken)
            json.put("platform", getString(R.string.android))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    override fun handleServerResponse(response: String?, requestCode: Int) {
        submitButton?.isEnabled = true
        // An empty reply means the server was not reached (AsyncHttpRequest returns "" then);
        // nothing is shown and the form stays open.
        if (response.isNullOrEmpty() || activity == null) return
        // A reply that is not a JSON object, such as an error page, is shown to the user as raw
        // text.
        if (!response.startsWith("{")) {
            showAlert(response, -1)
            return
        }
        val reply = Gson().fromJson(response, MessageObject::class.java)
        when {
            reply.success -> showAlert(reply.message ?: "", 1)
            // error_code is compared as a string; an unsuccessful reply with any other code gets
            // alert code -1.
            reply.error_code == "422" -> showAlert(reply.message ?: "", 422)
            else -> showAlert(reply.message ?: "", -1)
        }
    }

    private fun showAlert(text: String, code: Int) {
        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), text, getString(R.string.ok), this, code)
    }

    override fun onDialogOk(requestCode: Int) {}

    /** Closing the one-button alert: 1 after a successful change, 422 when the session ended. */
    override fun onDialogCancel(requestCode: Int) {
        // Code -1 matches no branch, so after a validation, network or server error the form stays
        // open for another try.
        when (requestCode) {
            1 -> {
                listener.onDialogOk(dialogId)
                dismiss()
            }
            422 -> {
                // Logout is requested only when the parent fragment is a BaseFragment; otherwise
                // the dialog just closes.
                dismiss()
                (parentFragment as? BaseFragment)?.logoutAndFinish()
            }
        }
    }
}
