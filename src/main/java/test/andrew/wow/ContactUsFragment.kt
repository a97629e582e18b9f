/*
 * Runs the contact-us screen: it fills in the user's name, loads the page text and query types,
 * checks the form, and sends it or saves it for later. setupListeners parses the stored user and
 * either posts a minimal request with code -6 or falls back to the last saved reply. Submitting
 * checks the form, a non-zero location and the automatic date, time and time zone settings, in
 * that order. It then posts the full JSON with code -7 or, when offline, stores it as an unsent
 * record. Replies come back through handleServerResponse by request code, and the codes given to
 * alerts decide what onDialogCancel does next.
 */
package test.andrew.wow

import com.google.gson.Gson
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import com.valletia.covid.objects.resolver.SyncResolverDataMobileSubObject
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class ContactUsFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, ToolbarDrawerActivity.BackPressCallback {
    /**
     * initLayout fills these view references, so they stay null until the layout has been
     * inflated.
     */
    var contactUsText: TextView? = null
    var nameInput: EditText? = null
    var emailInput: EditText? = null
    var subjectInput: EditText? = null
    var messageInput: EditText? = null
    var designationInput: EditText? = null
    var submitButton: Button? = null
    var queryTypeInput: EditText? = null
    /**
     * setupListeners replaces this with the stored user data parsed by Gson; both JSON builders
     * read its data and fail on !! if they run before that.
     */
    var userMain = UserMainObject()
    /**
     * Holds the raw stored user JSON that userMain was parsed from.
     */
    var responseJson = ""
    /**
     * Stays empty until showContactUsData maps the server's query types, so the picker gets an
     * empty list before a reply or a saved copy has loaded.
     */
    var queryTypes = ArrayList<SpinnerItem>()
    /**
     * Stays -1 until onSpinnerItemSelected stores the id of the chosen query type; it is sent as
     * query_type.
     */
    var queryType = -1
    /**
     * Builds the submit body from the stored user, the stored sync JSON, the form fields, the
     * clock, the app version and the last known location. If a JSONException is thrown, the puts
     * after it are skipped and the partly filled object is still returned.
     */
    private fun buildContactUsJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val userData = userMain.data
        val role_type = userData!!.role_type
        var resolverData: SyncResolverDataMobileSubObject?
        var syncData: SyncDataObject?
        var district_id: Int?
        val finalJson = AppUtils.getSyncDataJson(activity!!)
        val json = JSONObject()
        try {
            json.put("user_idFk", userMain.data!!.userId)
            // The role is matched against a string resource, ignoring case.
            if (role_type.equals(getString(R.string.tiger), ignoreCase = true)) {
                val jsonParser = Gson()
                syncData = jsonParser.fromJson(finalJson, SyncDataMainObject::class.java)?.data
                // Only the tiger and resolver_1 roles send district_idFk: the first district of
                // the stored sync reply, or the stored user's before any sync.
                district_id = if (syncData == null) userData.district_id else syncData.districts!![0].id
                json.put("district_idFk", district_id)
            } else if (role_type.equals(getString(R.string.resolver_1), ignoreCase = true)) {
                val jsonParser = Gson()
                resolverData = jsonParser.fromJson(finalJson, ResolverResponse::class.java)?.data
                // This uses the same fallback as the tiger branch, but the sync JSON is read as a
                // ResolverResponse; districts must hold at least one entry, or the [0] index
                // throws.
                district_id = if (resolverData == null) userData.district_id else resolverData.districts!![0].id
                json.put("district_idFk", district_id)
            }
            // With a safe call on a null view, toString() on the null result gives the text
            // "null", so each field sends some string.
            json.put("full_name", nameInput?.text.toString())
            json.put("email", emailInput?.text.toString())
            json.put("subject", subjectInput?.text.toString())
            json.put("message", messageInput?.text.toString())
            // The timestamp is the time the body is built, formatted with the shared
            // TIMESTAMP_FORMAT.
            json.put("timestamp", AppUtils.formatDate(calendar.timeInMillis, Globals.TIMESTAMP_FORMAT))
            try {
                // If the package lookup throws NameNotFoundException, app_version is left out and
                // the rest of the body is still built.
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                json.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // These read the location shared through BaseFragment; onClick only builds this body
            // after checking that both coordinates are non-zero.
            json.put("latitude", BaseFragment.lastLocation?.latitude)
            json.put("longitude", BaseFragment.lastLocation?.longitude)
            json.put("mobile_access_token", userMain.data!!.mobileAccessToken)
            json.put("platform", getString(R.string.android))
            json.put("designation", designationInput?.text.toString())
            // Holds -1 if no item was picked; validateForm checks the picker's text, not this
            // value.
            json.put("query_type", queryType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Log without the access token
        val logJson = JSONObject(json.toString())
        logJson.remove("mobile_access_token")
        Log.e("contat us json", logJson.toString())
        return json
    }

    /**
     * Builds the body for loading the contact-us data: the user id, the app version if it can be
     * read, and the access token.
     */
    private fun buildMinimalJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("user_idFk", userMain.data!!.userId)
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                json.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            json.put("mobile_access_token", userMain.data!!.mobileAccessToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Log without the access token
        val logJson = JSONObject(json.toString())
        logJson.remove("mobile_access_token")
        Log.wtf("contat us json", logJson.toString())
        return json
    }

    /**
     * Checks run in a fixed order (name, email, designation, subject, query type, message) and
     * stop at the first failure with one error dialog, so only one problem is reported per tap.
     */
    private fun validateForm(): Boolean {
        val name = nameInput?.text.toString()
        if (TextUtils.isEmpty(name.trim())) {
            showErrorDialog(getString(R.string.enter_name))
            return false
        }
        // Empty and badly formed emails get different messages; both are checked on the trimmed
        // text.
        val email = emailInput?.text.toString()
        if (TextUtils.isEmpty(email.trim())) {
            showErrorDialog(getString(R.string.enter_email_address))
            return false
        } else if (!isValidEmail(email.trim())) {
            showErrorDialog(getString(R.string.enter_valid_email_address))
            return false
        }
        val designation = designationInput?.text.toString()
        if (TextUtils.isEmpty(designation.trim())) {
            showErrorDialog(getString(R.string.enter_designation))
            return false
        }
        val subject = subjectInput?.text.toString()
        if (TextUtils.isEmpty(subject.trim())) {
            showErrorDialog(getString(R.string.enter_subject))
            return false
        }
        // Only the text shown in queryTypeInput is checked, and the spinner dialog writes that
        // text.
        val query = queryTypeInput?.text.toString()
        if (TextUtils.isEmpty(query.trim())) {
            showErrorDialog(getString(R.string.select_query_type))
            return false
        }
        val message = messageInput?.text.toString()
        if (TextUtils.isEmpty(message.trim())) {
            showErrorDialog(getString(R.string.enter_message))
            return false
        } else if (messageInput!!.text.length < 10) {
            showErrorDialog(getString(R.string.enter_ten_char))
            return false
        }
        return true
    }

    /**
     * Makes one SpinnerItem per server query type, in the same order, copying the id and name.
     */
    private fun mapQueryTypes(queryTypes: ArrayList<QueryTypeObject>): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        for (obj in queryTypes) {
            val spinnerItem = SpinnerItem()
            spinnerItem.setId(obj.id)
            spinnerItem.name = obj.name
            list.add(spinnerItem)
        }
        return list
    }

    /**
     * Renders the page's HTML into contactUsText and replaces the picker list with the new query
     * types.
     */
    private fun showContactUsData(contactUsData: ContactUsData) {
        // On API 24 and above the two-argument form is used with compact mode; older releases fall
        // back to the deprecated single-argument call.
        if(Build.VERSION.SDK_INT >= 24){
            contactUsText?.text = Html.fromHtml(contactUsData.html, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            contactUsText?.text = Html.fromHtml(contactUsData.html)
        }
        val queryTypes = contactUsData.query_types
        this.queryTypes = mapQueryTypes(queryTypes)
    }

    companion object {
        /**
         * This is shared across all instances and holds the Bundle from the most recent
         * newInstance call. getPendingArgs returns null until newInstance has run.
         */
        private var pendingArgs: Bundle? = null
        fun getPendingArgs(): Bundle? = pendingArgs

        private fun setPendingArgs(args: Bundle) { pendingArgs = args }
        /**
         * Sets the arguments, fragmentTitle and lastErrorCode on a new instance, then stores args
         * in the shared companion field, so each call overwrites what the last one stored.
         */
        fun newInstance(args: Bundle, title: String, code: Int): ContactUsFragment {
            val f = ContactUsFragment(); f.arguments = args; f.fragmentTitle = title; f.lastErrorCode = code
            setPendingArgs(args); return f
        }
    }


    /**
     * Empty text is rejected; otherwise the whole string must match the platform's EMAIL_ADDRESS
     * pattern.
     */
    private fun isValidEmail(target: String): Boolean {
        return if (TextUtils.isEmpty(target)) false else Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }

    /**
     * Clearing the cache drops references to the destroyed views, so findViewCached looks them up
     * again in the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * These run on every start, so the location is requested again and the title is set again each
     * time the screen comes back.
     */
    override fun onStart() {
        super.onStart()
        initLocation()
        hideActionViews()
        val title = resources.getString(R.string.contact_us)
        setActivityTitle(title)
    }

    /**
     * Both clicks go to onClick, which tells them apart by view id.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        queryTypeInput?.setOnClickListener(this)
    }

    /**
     * Does nothing; the codes given to alerts here are acted on only in onDialogCancel.
     */
    override fun onDialogOk(requestCode: Int) {

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onSpinnerItemIndex(tag: String, index: Int) {}
    /**
     * Only picks reported under the query_type tag (ignoring case) change queryType; any other tag
     * is ignored.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(
                getString(R.string.query_type),
                ignoreCase = true
            )
        ) queryType = spinnerObject.getId()
    }

    /**
     * The submit button is re-enabled for every code first. Code 1 leaves the screen, 2 opens the
     * location settings, and 422 logs out; 0, -1 and 3 only re-enable the button.
     */
    override fun onDialogCancel(requestCode: Int) {
        submitButton!!.isEnabled = true
        when (requestCode) {
            1 -> activity!!.onBackPressed()
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                // startActivity returns at once, so initLocation runs again before the user comes
                // back from the settings screen.
                initLocation()
            }
            422 -> {
                logoutAndFinish()
            }
        }
    }

    /**
     * A null or empty response only re-enables the button. An HTML body is shown as it is, under
     * code 0. Codes -6 and -7 are parsed as JSON, and any other code is ignored.
     */
    override fun handleServerResponse(response: String?, requestCode: Int) {
        submitButton!!.isEnabled = true
        if (!response.isNullOrEmpty()) {
            // An HTML body means a server error page instead of JSON
            if (response.startsWith("<") || response.startsWith("\n<")) {
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    response,
                    getString(R.string.ok),
                    this,
                    0
                )
            } else if (requestCode == -6) {
                // The reply is parsed first as a MessageObject only to read success, then again as
                // ContactUsMainObject for the page data.
                val jsonParser = Gson()
                val message = jsonParser.fromJson(response, MessageObject::class.java)
                if (message.success) {
                    // The raw reply is saved so that setupListeners can show it later when
                    // offline.
                    AppUtils.saveContactUs(response, activity)
                    val parser = Gson()
                    val obj = parser.fromJson(response, ContactUsMainObject::class.java)
                    val data = obj.data
                    // A successful reply must carry data, or the !! throws.
                    showContactUsData(data!!)
                } else {
                    handleResponseMessage(message)
                }
            } else if (requestCode == -7) {
                val jsonParser = Gson()
                val message = jsonParser.fromJson(response, MessageObject::class.java)
                if (message.success) {
                    // Code 1 makes onDialogCancel call onBackPressed, leaving the screen after a
                    // successful submit.
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        message.message,
                        getString(R.string.ok),
                        this,
                        1
                    )
                } else {
                    handleResponseMessage(message)
                }
            }
        }
    }

    /**
     * Binds the views by id from the inflated layout.
     */
    override fun initLayout(v: View) {
        contactUsText = v.findViewById(R.id.tvContactUs)
        messageInput = v.findViewById(R.id.etMessage)
        subjectInput = v.findViewById(R.id.etSubject)
        emailInput = v.findViewById(R.id.etEmail)
        nameInput = v.findViewById(R.id.etName)
        designationInput = v.findViewById(R.id.etDesignation)
        submitButton = v.findViewById(R.id.btnSubmit)
        queryTypeInput = v.findViewById(R.id.etQueryType)
    }

    override fun getLayoutResId(): Int {
        return R.layout.contact_us_fragment_layout
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findViewCached(viewId: Int): View? {
        // Null lookups are stored as well, but a null entry is looked up again on the next call.
        // onDestroyView clears the cache.
        var cache = viewCache; if (cache == null) { cache = HashMap(); viewCache = cache }
        var v = cache[viewId]
        if (v == null) { val root = view ?: return null; v = root.findViewById(viewId); cache[viewId] = v }
        return v
    }

    override fun restoreState(bundle: Bundle?) {}
    /**
     * Submit runs the checks in order: the form, then the location, then the automatic time
     * settings, then the network. Each failed check shows one alert and stops there.
     */
    override fun onClick(v: View) {
        val bundle = Bundle()
        when (v.id) {
            R.id.btnSubmit -> {
                if (validateForm()) {
                    // Reason 2 is the alert code used for a missing location; the time-settings
                    // branch changes it to 3.
                    var reason = 2
                    var message: String? = null
                    // Submit goes ahead only when the current location has latitude and longitude
                    // both other than 0; otherwise the alert carries reason 2, which onDialogCancel turns
                    // into opening the location settings.
                    val hasLocation =
                        (BaseFragment.lastLocation?.latitude != null && BaseFragment.lastLocation!!.latitude != 0.0 && BaseFragment.lastLocation?.longitude != null && BaseFragment.lastLocation!!.longitude != 0.0)
                    if (hasLocation) {
                        // Both the automatic time setting and the automatic time zone setting must
                        // read 1; either one off sends the user to the date and time message.
                        val isAutoTime =
                            AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                                activity
                            ) == 1
                        if (isAutoTime) {
                            // Endpoint URLs are stored Base64-encoded
                            val baseUrlBytes = Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)
                            val baseUrl: String = String(baseUrlBytes, Charsets.UTF_8)
                            val pathBytes = Base64.decode(
                                Globals.PostAPIContactUs(),
                                Base64.DEFAULT
                            )
                            val url = baseUrl + String(pathBytes, Charsets.UTF_8)
                            // The online path posts right away and waits for handleServerResponse.
                            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                                submitButton!!.isEnabled = false
                                // Request code -7 sends the reply to the submit branch of
                                // handleServerResponse. The button stays disabled until it or
                                // onDialogCancel re-enables it, which blocks duplicate posts.
                                postJson(url, -7, buildContactUsJson())
                            } else {
                                // Offline: queue the request locally under the next serial number
                                val serialNo = AppUtils.getNextRecordId(activity!!)
                                submitButton!!.isEnabled = false
                                val result =
                                    mDbManager.insertUnsentRecord(serialNo, url, buildContactUsJson())
                                // A result above -1 counts as saved. The next serial is stored
                                // only then, so a failed insert leaves the same number free for
                                // the next try.
                                if (result > -1) {
                                    // Code 1 leaves the screen after saving, the same as after a
                                    // successful post.
                                    DialogHelper.showAlertDialog(
                                        activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_saved_successfully),
                                        getString(R.string.ok),
                                        this,
                                        1
                                    )
                                    AppUtils.setNextRecordId(serialNo + 1, activity!!)
                                } else {
                                    // Code 3 keeps the user on the screen, and onDialogCancel
                                    // re-enables the button so they can try again.
                                    DialogHelper.showAlertDialog(
                                        activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_not_saved),
                                        getString(R.string.ok),
                                        this,
                                        3
                                    )
                                }
                            }
                            // Returning here skips the shared alert below, which is only for
                            // location or time-setting failures.
                            return
                        } else {
                            // onDialogCancel has no branch for 3, so this alert's code only
                            // re-enables the submit button.
                            reason = 3
                            message = getString(R.string.date_time_time_zone)
                        }
                    } else {
                        message = getString(R.string.location)
                    }
                    if (message == null) {
                        message = getString(R.string.location)
                    }
                    // Shows either the location message with reason 2 or the date and time message
                    // with reason 3.
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        message,
                        getString(R.string.ok),
                        this,
                        reason
                    )
                }
            }
            // Opens the picker with the current queryTypes list; the chosen item comes back
            // through this fragment's spinner listener methods.
            R.id.etQueryType -> {
                val query = getString(R.string.query_type)
                val spinnerItems = queryTypes
                showSpinnerDialogWithOption(
                    query,
                    spinnerItems,
                    queryTypeInput!!,
                    0,
                    this,
                    false
                )
            }
        }
    }

    /**
     * Does nothing; setupListeners also sets the activity's back-press callback to null.
     */
    override fun handleBack() {
    }

    /**
     * Loads and parses the stored user, fills in the name field, and then loads the page either
     * from the server or from the last saved reply.
     */
    override fun setupListeners() {
        var version = ""
        try {
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            version = pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        responseJson = AppUtils.getUserData(
            activity!!
        )
        // userMain must be set here before any JSON builder runs, because both read userMain.data.
        userMain = Gson().fromJson(responseJson, UserMainObject::class.java)!!
        nameInput?.setText(userMain.data!!.name)
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // The online path posts with code -6, and the reply fills the page through
        // handleServerResponse.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val baseUrlBytes = Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)
            val baseUrl: String = String(baseUrlBytes, Charsets.UTF_8)
            val pathBytes = Base64.decode(Globals.GetAPIContactUs(), Base64.DEFAULT)
            val url = baseUrl + String(pathBytes, Charsets.UTF_8)
            // Request code -6 sends the reply to the loading branch of handleServerResponse.
            postJson(url, -6, buildMinimalJson())
        } else {
            // Offline: fall back to the last saved contact-us response
            val response = AppUtils.getContactUs(
                activity
            )
            // With no saved response, a warning is shown with code -1, which onDialogCancel does not
            // handle beyond re-enabling submit.
            if (response.length > 0) {
                // The saved reply is parsed the same way as a live -6 reply, and its data must be
                // non-null.
                val parser = Gson()
                val obj = parser.fromJson(response, ContactUsMainObject::class.java)
                val data = obj.data
                showContactUsData(data!!)
            } else {
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.check_internet_connection),
                    getString(R.string.ok),
                    this,
                    -1
                )
            }
        }
    }
}
