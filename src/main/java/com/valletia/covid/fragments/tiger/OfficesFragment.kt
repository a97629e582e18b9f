/*
 * Drives a form that records an office: the user picks a town or division, types an office name,
 * answers the yes/no questions tied to service 7 and attaches a photo. loadFormData parses the
 * synced JSON into syncDataMobileMainObject, builds townList and seeds questionSubmitObjects.
 * Spinner, answer and image callbacks then update the selected ids, the answers and pictureBase64.
 * On submit, validateForm, a location check and an automatic date/time check must all pass before
 * buildSubmitJson runs; the record is then posted, or stored through mDbManager when there is no
 * network. Dialog request codes link the alerts shown here to the actions taken in onDialogCancel.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.valletia.covid.R
import test.andrew.wow.ToolbarDrawerActivity
import com.valletia.covid.constants.Globals
import java.io.File
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.Base64ImageEncoder
import test.andrew.wow.BaseFragment
import kotlin.text.Charsets
import test.andrew.wow.DialogHelper
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import com.google.gson.Gson
import test.andrew.wow.MessageObject
import test.andrew.wow.NetworkUtils
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionObject
import test.andrew.wow.QuestionSubmitObject
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.TownNameComparator
import test.andrew.wow.Town
import test.andrew.wow.UcNameComparator
import test.andrew.wow.UcLocation
import test.andrew.wow.UserMainObject

/**
 * Registers itself as the click, spinner, answer, image and dialog listener, so each callback
 * below updates the shared form state in this instance.
 */
class OfficesFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
        RadioGroup.OnCheckedChangeListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {

    private var townEditText: EditText? = null
    private var officeNameEditText: EditText? = null
    private var ucNameEditText: EditText? = null
    /**
     * Hidden while a submit is in flight and shown again by the dialog callbacks and
     * handleServerResponse.
     */
    var submitButton: Button? = null
    private var townLayout: TextInputLayout? = null
    private var ucLayout: TextInputLayout? = null
    private var officesRecyclerView: RecyclerView? = null
    private var captureImageButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null


    private var bitmapImageData: Bitmap? = null
    /**
     * An empty string means no photo yet; validateForm rejects the form until one of the image
     * callbacks fills it.
     */
    private var pictureBase64: String = ""


    private var townList = ArrayList<SpinnerItem>()
    private var ucList = ArrayList<SpinnerItem>()


    /**
     * Both initial ids are passed to the spinner dialogs, while the selected ids keep -1 until
     * something is chosen or auto-selected.
     */
    private val initialTownId = -1
    private var selectedTownId = -1
    /**
     * Replaced with the parsed sync data in loadFormData; the town, location, question, district
     * and service lists are all read from it.
     */
    var syncDataMobileMainObject = SyncDataMainObject()
    private val initialUcId = -1
    private var selectedUcId = -1
    /**
     * One entry per shown question, in adapter order; onAnswerSelected writes answers here and
     * buildQuestionsJson reads them in the same order.
     */
    private val questionSubmitObjects = ArrayList<QuestionSubmitObject>()


    companion object {
        // Shared by all instances; each newInstance call overwrites it with the latest bundle.
        var pendingArguments: Bundle? = null
        fun newInstance(bundle: Bundle, title: String, lastErrorCode: Int): OfficesFragment {
            val fragment = OfficesFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            pendingArguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.office_fragment_layout
    }


    /**
     * Every view used later is dereferenced with !!, so this must run before loadFormData,
     * setupViews or any click handler.
     */
    override fun initLayout(view: View) {
        townEditText = view.findViewById(R.id.etTownName)
        officeNameEditText = view.findViewById(R.id.etOffices)
        submitButton = view.findViewById(R.id.btnSubmit)
        ucNameEditText = view.findViewById(R.id.etUcName)
        townLayout = view.findViewById(R.id.tilTown)
        ucLayout = view.findViewById(R.id.tilUc)
        // The location layout starts hidden; nothing shown here makes it visible again.
        ucLayout!!.visibility = View.GONE
        captureImageButton = view.findViewById(R.id.btnCaptureImage)
        imageFrame = view.findViewById(R.id.flImage)
        imageView = view.findViewById(R.id.ivIContainer)
        officesRecyclerView = view.findViewById(R.id.rvOffices)
        // Vertical scrolling is turned off and nested scrolling is disabled below, so the question
        // list doesn't scroll on its own.
        officesRecyclerView!!.layoutManager =
                object : LinearLayoutManager(activity) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        officesRecyclerView!!.isNestedScrollingEnabled = false
    }

    /**
     * Configures the office name input, loads the sync data and fills the town and question lists;
     * it runs from setupListeners.
     */
    private fun loadFormData() {

        officeNameEditText!!.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // only letters, digits and _ - space / . may be typed into the office name
        val filter = InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                if (!Character.isLetterOrDigit(source[i]) && source[i].toString() != "_" && source[i].toString() != "-" && source[i].toString() != " " && source[i].toString() != "/" && source[i].toString() != ".") {
                    // A single bad character rejects the whole inserted chunk, so pasting "A&B"
                    // adds nothing; returning null keeps the source unchanged.
                    return@InputFilter ""
                }
            }
            null
        }
        officeNameEditText!!.filters = arrayOf(filter)
        officeNameEditText!!.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        officeNameEditText!!.imeOptions = EditorInfo.IME_ACTION_DONE


        // The sync JSON is parsed again on every call, so each view creation reflects the data
        // that was stored last.
        val response = AppUtils.getSyncDataJson(activity!!)
        syncDataMobileMainObject = Gson().fromJson(response, SyncDataMainObject::class.java)

        // Hints follow the titles in the sync data: a parent title matching the town string,
        // ignoring case, gives the town hint, and anything else gives the division hint.
        townLayout!!.hint = getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.select_town else R.string.select_division)

        townLayout!!.hint = getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.select_town else R.string.select_division)
        ucLayout!!.hint = getString(if (syncDataMobileMainObject.data.childFilterTitle.equals(getString(R.string.uc), true)) R.string.select_uc_name else R.string.select_police_station)

        townList = buildTownList(syncDataMobileMainObject.data.towns)
        val quesList = syncDataMobileMainObject.data.questions
        // Service 7 is the same id that buildSubmitJson passes to findServiceName, so the
        // questions shown match the place_type sent.
        setupQuestionList(quesList, 7)

    }

    /**
     * Drops towns with a null or empty name, sorts the rest with TownNameComparator and maps each
     * to a SpinnerItem whose id is the town id as a string.
     */
    private fun buildTownList(townsObjects: ArrayList<Town>): ArrayList<SpinnerItem> {
        val townsFilteredList = ArrayList<Town>()

        for (i in 0 until townsObjects.size) {
            if (null != townsObjects[i].town_name && townsObjects[i].town_name.isNotEmpty()) {
                townsFilteredList.add(townsObjects[i])
            }
        }
        Collections.sort(townsFilteredList, TownNameComparator())

        val townArrayList = ArrayList<SpinnerItem>()
        for (i in townsFilteredList.indices) {
            val spinnerObject = SpinnerItem()
            spinnerObject.position = i
            spinnerObject.name = townsFilteredList[i].town_name
            spinnerObject.id = townsFilteredList[i].townId.toString()
            townArrayList.add(spinnerObject)
        }
        // With several towns a tap opens the picker; with exactly one it is filled in and selected
        // with no picker; with none the listener is left as it was.
        if (townArrayList.size > 1) {
            townEditText!!.setOnClickListener(this)
        } else if (townArrayList.size == 1) {
            officeNameEditText!!.isEnabled = true
            townEditText!!.setOnClickListener(null)
            townEditText!!.setText(townArrayList[0].name)
            // Parses back the id written as a string above, so selectedTownId matches the town id.
            selectedTownId = townArrayList[0].id.toInt()
        }
        return townArrayList
    }

    /**
     * Same name filtering and sorting as buildTownList, then keeps only entries whose townId
     * equals lastSelectedTownId.
     */
    private fun buildUcList(ucsList: ArrayList<UcLocation>, lastSelectedTownId: Int): ArrayList<SpinnerItem> {

        val ucsFilteredArrayList = ArrayList<UcLocation>()

        for (i in 0 until ucsList.size) {
            if (null != ucsList[i].uc_name && ucsList[i].uc_name.isNotEmpty()) {
                ucsFilteredArrayList.add(ucsList[i])
            }
        }
        Collections.sort(ucsFilteredArrayList, UcNameComparator())

        val ucsArrayList = ArrayList<SpinnerItem>()
        for (i in 0 until ucsFilteredArrayList.size) {
            // With lastSelectedTownId still -1, no entry matches and the list comes back empty.
            if (ucsFilteredArrayList[i].townId == lastSelectedTownId) {
                val spinnerObject = SpinnerItem()
                spinnerObject.position = i
                spinnerObject.name = ucsFilteredArrayList[i].uc_name
                spinnerObject.id = ucsFilteredArrayList[i].ucId.toString()
                ucsArrayList.add(spinnerObject)
            }
        }
        // A single match is auto-selected and sets selectedUcId, mirroring the single-town case.
        if (ucsArrayList.size > 1) {
            ucNameEditText!!.setOnClickListener(this)
        } else if (ucsArrayList.size == 1) {
            ucNameEditText!!.setOnClickListener(null)
            ucNameEditText!!.setText(ucsArrayList[0].name)
            selectedUcId = ucsArrayList[0].id.toInt()
        }
        return ucsArrayList
    }

    /**
     * Assembles the record from the stored user data, the sync data, the current selections, the
     * last location, the answers and the photo. A JSONException stops the puts early, and the
     * object is returned with whatever keys were already set.
     */
    private fun buildSubmitJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val profileObjectString = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson(profileObjectString, UserMainObject::class.java)
        val submitObject = JSONObject()
        try {
            submitObject.put("user_idFk", userMainObject.data.userId)
            // Requires at least one district; the first one is always the district sent.
            val districtObject = syncDataMobileMainObject.data.districts[0]
            submitObject.put("district_idFk", districtObject.districtId)
            submitObject.put("town_idFk", selectedTownId)
            // These ids and the sub-place fields are sent as fixed values for this form.
            submitObject.put("place_idFk", 0)
            val placeTypeName = findServiceName(syncDataMobileMainObject.data.services, 7)
            submitObject.put("place_type", placeTypeName)
            submitObject.put("office_name", officeNameEditText!!.text.toString())
            // lastLocation must be non-null here; onClick checks it before building the record.
            submitObject.put("latitude", BaseFragment.lastLocation!!.latitude)
            submitObject.put("longitude", BaseFragment.lastLocation!!.longitude)
            // If the package lookup fails, app_version is left out and the rest of the record is
            // still built.
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val appVersion = pInfo.versionName
                submitObject.put("app_version", appVersion)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val timeInMilliSeconds: Long = calendar.timeInMillis
            // The time is taken when this method runs, which for an offline save is the time of
            // saving, not of sending.
            submitObject.put("timestamp", AppUtils.formatDate(timeInMilliSeconds, Globals.timestampFormat))
            val questionsSubmitArray = buildQuestionsJson()
            submitObject.put("questionsList", questionsSubmitArray)
            submitObject.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            submitObject.put("platform", getString(R.string.android))
            submitObject.put("sub_place_type_id", 0)
            submitObject.put("sub_place_type_name", "")
            submitObject.put("sub_category_id", 0)
            submitObject.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return submitObject
    }

    /**
     * Each answer becomes an object with question_id as a string and given_answer; an entry that
     * throws is skipped and the others are kept.
     */
    private fun buildQuestionsJson(): JSONArray {
        val resultArray = JSONArray()
        for (questionSubmitObject in questionSubmitObjects) {
            try {
                val questionObject = JSONObject()
                questionObject.put("question_id", questionSubmitObject.questionId.toString())
                questionObject.put("given_answer", questionSubmitObject.answer)
                resultArray.put(questionObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return resultArray
    }

    /**
     * Returns false if any answer is null or empty; an empty list returns true, so a form with no
     * service 7 questions passes this check.
     */
    private fun allQuestionsAnswered(submitQuestionArrayList: ArrayList<QuestionSubmitObject>): Boolean {
        var hasError = false
        for (questionSubmitObject in submitQuestionArrayList) {
            if (TextUtils.isEmpty(questionSubmitObject.answer)) {
                hasError = true
            }
        }
        return !hasError
    }

    /**
     * The when stops at the first failing check, so only one dialog is shown. For example, a form
     * with a town and office name but one unanswered question reports the questionnaire, even if
     * the photo is also missing.
     */
    private fun validateForm(): Boolean {
        var hasError = false
        when {
            TextUtils.isEmpty(townEditText!!.text.toString()) -> {
                // The message follows the parent filter title, the same way the hint does in
                // loadFormData.
                showErrorDialog(getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.enter_town_name else R.string.enter_division_name))
                hasError = true
            }
            // The office name is trimmed here, so a name of only spaces counts as empty.
            TextUtils.isEmpty(officeNameEditText!!.text.toString().trim()) -> {
                showErrorDialog(getString(R.string.enter_office_name))
                hasError = true
            }
            !allQuestionsAnswered(questionSubmitObjects) -> {
                showErrorDialog(getString(R.string.plese_fill_questionnair))
                hasError = true
            }
            pictureBase64.isEmpty() -> {
                showErrorDialog(getString(R.string.please_take_picutre))
                hasError = true
            }
        }
        return !hasError
    }

    /**
     * Keeps only questions whose serviceId parses to the given serviceId; a non-numeric serviceId throws
     * NumberFormatException. Each kept question gets an empty answer, so validation fails until it
     * is answered. questionSubmitObjects is cleared first, so a recreated view starts afresh.
     */
    private fun setupQuestionList(questionsObjects: ArrayList<QuestionObject>, serviceId: Int) {
        questionSubmitObjects.clear()
        val filteredList = ArrayList<QuestionObject>()
        for (i in 0 until questionsObjects.size) {
            val questionServiceId = questionsObjects[i].serviceId.toInt()
            if (questionServiceId == serviceId) {
                filteredList.add(questionsObjects[i])
                val submitObject = QuestionSubmitObject()
                submitObject.answer = ""
                submitObject.questionId = questionsObjects[i].id
                submitObject.position = i
                questionSubmitObjects.add(submitObject)

            }
        }
        // Passing this as the AnswerListener sends each radio choice to onAnswerSelected with the
        // row position.
        val adapter = QuestionAdapter(activity, filteredList, this)
        officesRecyclerView!!.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs initLocation on every resume, then resets the action views and the title.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.offices_1))
    }

    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureImageButton!!.setOnClickListener(this)
    }

    /**
     * Shows the submit button again after any dialog confirmation, whatever its code.
     */
    override fun onDialogOk(errorCode: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * Takes the camera or gallery result from ImagePicker. It saves the bitmap to a file recorded
     * in Globals and makes a smaller copy, then decodes the file at Globals.imageFile for display
     * and encoding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmapImageData = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmapImageData != null) {
            val tempUri = PhotoFileUtils.getImageUri(activity, bitmapImageData!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Landscape images are rotated 90 degrees, then scaled; for example, a 4000 by 3000
            // bitmap becomes 3000 by 4000 before scaling with 1024 and 500. Portrait images are
            // kept as decoded.
            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                bitmapImageData = PhotoFileUtils.rotateBitmap(bitmapImageData, 90f)
                bitmapImageData = AppUtils.scaleBitmap(bitmapImageData, 1024, 500)
            }
            imageView!!.setImageBitmap(bitmapImageData)
            // Filling pictureBase64 is what lets validateForm accept the photo.
            pictureBase64 = Base64ImageEncoder.getInstance().encodeToBase64(bitmapImageData)
        }
    }

    /**
     * Only the yes and no buttons change the answer; position indexes questionSubmitObjects, so it
     * must match the adapter row order.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbYes, R.id.rbNo -> {
                val answer = questionSubmitObjects[position]
                answer.answer = if (checkedId == R.id.rbNo) getString(R.string.no) else getString(R.string.yes)
            }
        }
    }

    override fun onSpinnerItemIndex(tag: String, selectedIndex: Int) {
    }

    /**
     * The spinner tag tells the pickers apart: the town or division tag resets the office name and
     * location selection and rebuilds ucList for the new town.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(getString(R.string.town), true)
                || tag.equals(getString(R.string.division), true)) {
            selectedTownId = spinnerObject.id.toInt()
            officeNameEditText!!.setText("")
            ucNameEditText!!.setText("")
            selectedUcId = -1
            officeNameEditText!!.isEnabled = true
            ucList = buildUcList(syncDataMobileMainObject.data.ucs, selectedTownId)
        } else if (!tag.equals(getString(R.string.bus_stands), true)
                && (tag.equals(getString(R.string.uc), true)
                || tag.equals(getString(R.string.police_stations), true))) {
            // A location tag (bus stands excluded) clears the office name and stores the chosen
            // id; other tags change nothing.
            officeNameEditText!!.setText("")
            selectedUcId = spinnerObject.id.toInt()
        }
    }

    /**
     * The second image path: loadImage shows the picture in imageView and returns the Base64 text
     * that is stored for submission.
     */
    override fun onImageResult(pictureResult: PictureResult) {
        Log.e("picture path", pictureResult.path)
        Log.e("picture uri", "" + pictureResult.uri.toString())

        pictureBase64 = loadImage(pictureResult, imageView!!)
    }

    /**
     * Request code 422 logs out, 1 (the success and saved-offline dialogs) goes back and bumps the
     * stored activity count, and 2 (the location alert) opens the location settings. Any other
     * code, such as 3, only shows the button again.
     */
    override fun onDialogCancel(requestCode: Int) {
        submitButton?.visibility = View.VISIBLE
        when (requestCode) {
            422 -> {
                logoutAndFinish()
            }
            1 -> {
                activity!!.onBackPressed()

                // The count is read, incremented and written back, so each code 1 cancel adds
                // exactly one.
                var activityCount = AppUtils.getActivityCount(activity!!)
                activityCount++
                AppUtils.setActivityCount(activityCount, activity!!)
            }
            2 -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
                // initLocation runs right after the settings screen is started, not after the user
                // comes back.
                initLocation()
            }
        }
    }

    /**
     * Request code -2 from onClick lands here; the button is shown again even when the response is
     * null or empty and nothing else happens.
     */
    override fun handleServerResponse(response: String?, requestCode: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            // Text that does not start with a brace is treated as a plain error message and shown
            // as it is.
            if (!response.startsWith("{")) {
                showErrorDialog(response)
            } else {
                val messageObject = Gson().fromJson(response, MessageObject::class.java)

                // Success shows the dialog with code 1, whose cancel leaves the screen; failures
                // go to handleResponseMessage.
                if (messageObject.isSuccess) {
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                            getString(R.string.activity_submiited_1), getString(R.string.ok),
                            this, 1)
                } else {
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    override fun restoreState(bundle: Bundle?) {
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {

    }

    /**
     * Clears any back-press callback on the host activity, then loads the form data, so loading
     * depends on the host being a ToolbarDrawerActivity.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadFormData()
    }

    /**
     * Routes taps on the town field, the location field, the capture button and the submit button.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.etTownName -> {
                showSpinnerDialogWithOption(
                    syncDataMobileMainObject.data.parent_filter_title,
                    townList,
                    townEditText!!,
                    initialTownId,
                    this,
                    true
                )
            }
            R.id.etUcName -> {
                // The list is rebuilt for the current selectedTownId on each tap, so a town change
                // made since the last tap takes effect.
                ucList = buildUcList(syncDataMobileMainObject.data.ucs, selectedTownId)
                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    ucList,
                    ucNameEditText!!,
                    initialUcId,
                    this,
                    true
                )
            }
            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
            }
            R.id.btnSubmit -> {
                if (validateForm()) {
                    // The button is hidden only after validation passes. handleServerResponse and
                    // onDialogCancel show it again.
                    submitButton?.visibility = View.GONE
                    // The fix counts as usable only when both latitude and longitude are other
                    // than zero. A fix at zero goes to the location
                    // alert, the same as a missing fix.
                    if (BaseFragment.lastLocation != null
                            && BaseFragment.lastLocation?.latitude!! != 0.0
                            && BaseFragment.lastLocation?.longitude!! != 0.0) {
                        // Both settings must equal 1; otherwise the date/time alert with code 3 is
                        // shown and nothing is sent.
                        val isDateTimeAuto = AppUtils.getAutoTimeSetting(activity)
                        val isTimezoneAuto = AppUtils.getAutoTimeZoneSetting(activity)
                        if (isDateTimeAuto == 1 && isTimezoneAuto == 1) {
                            // The URL is the Base64-decoded base URL joined with the decoded path;
                            // the same string is stored with an offline record.
                            val submitUrl = String(Base64.decode(Globals.getBaseUrl(),
                                    Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(),
                                    Base64.DEFAULT), Charsets.UTF_8)
                            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                                // Request code -2 identifies this post when the response comes
                                // back to handleServerResponse.
                                postJson(submitUrl, -2, buildSubmitJson())
                            } else {

                                // The stored next record id becomes the key of the unsent record.
                                // For example, with a stored value of 5 the record is saved as 5,
                                // and 6 is written back only if the insert returns a row id of 0
                                // or more.
                                var count = AppUtils.getNextRecordId(activity!!)
                                val insertedRowId = mDbManager.insertUnsentRecord(count, submitUrl, buildSubmitJson())
                                // A failed insert shows no dialog, so the submit button stays
                                // hidden.
                                if (insertedRowId > -1) {
                                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                            getString(R.string.record_saved_successfully), getString(R.string.ok),
                                            this, 1)

                                    count++
                                    AppUtils.setNextRecordId(count, activity!!)
                                }
                            }
                        } else {
                            // The alert uses code 3, which onDialogCancel only answers by showing
                            // the button again.
                            val message = getString(R.string.date_time_time_zone)
                            DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                    message, getString(R.string.ok), this, 3)

                        }
                    } else {
                        val message = getString(R.string.location)
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                message, getString(R.string.ok), this, 2)
                    }
                }
            }
        }
    }
}
