/*
 * Shows a form for reporting on a shelter site chosen by town or division, builds its
 * questionnaire from synced data, and submits the answers with the location and a photo. On setup,
 * loadSyncData parses the stored sync JSON and fills the town list and the question list; picking
 * a town rebuilds the shelter list for that town, and picking the "Other" entry reveals a
 * free-text place name field. The question adapter's callbacks write answers into the shared
 * companion list questionSubmitObjects, which validateForm and buildQuestionsJson later read. On
 * submit, the form is checked first, then the location, then the automatic time settings. The JSON
 * is posted when online or stored as an unsent record otherwise, and each dialog code sets what
 * onDialogCancel does next.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.MessageObject
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.NetworkUtils
import test.andrew.wow.PanahGahComparator
import test.andrew.wow.PanahGahObject
import test.andrew.wow.ParkItemComparator
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionObject
import test.andrew.wow.QuestionSubmitObject
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionsAdapter
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.Town
import test.andrew.wow.TownNameComparator
import test.andrew.wow.UIHelper
import test.andrew.wow.UserMainObject

/**
 * The fragment is the listener for spinner picks, dialog buttons, yes/no answers, multi-option
 * picks and image results, so each of those callbacks updates this fragment's own state.
 */
class PanahGahFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, QuestionAdapter.AnswerListener, QuestionsAdapter.OptionsSelectListener, BaseFragment.OnImageResultListener {
    private var townNameInput: EditText? = null
    private var townLayout: TextInputLayout? = null
    private var captureImageButton: Button? = null
    private var questionsRecycler: RecyclerView? = null
    private var townList: ArrayList<SpinnerItem> = ArrayList()
    private var panahGahList: ArrayList<SpinnerItem> = ArrayList()
    private var industriesList: ArrayList<SpinnerItem> = ArrayList()
    /**
     * -1 marks that no town or shelter has been chosen yet; the town picker also receives it in
     * place of a preselected index.
     */
    private val defaultTownId = -1
    private var selectedTownId = defaultTownId
    private var selectedPanahGahId = defaultTownId
    var syncDataMobileMainObject: SyncDataMainObject = SyncDataMainObject()
    private var placeNameInput: EditText? = null
    private var placeNameLayout: TextInputLayout? = null
    private var panahGahInput: EditText? = null
    private var totalBedsInput: EditText? = null
    private var occupiedBedsInput: EditText? = null
    var submitButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null
    /**
     * Stays empty until a picture is taken; validateForm blocks submitting while it is empty, and
     * buildSubmitJson sends it as "picture".
     */
    private var pictureBase64: String = ""
    private var bitmapImageData: Bitmap? = null

    override fun getLayoutResId(): Int {
        return R.layout.panah_gah_fragment_layout
    }

    override fun onResume() {
        super.onResume()
        // initLocation runs on every resume, including on return from the location settings screen
        // opened by dialog code 2.
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.panah_gah_1))
    }

    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureImageButton!!.setOnClickListener(this)
        // Occupied beds are checked against total beds on each keystroke; a value over the total
        // is cleared and an error is shown. Example: with total 10, typing 12 clears the field.
        occupiedBedsInput!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // occupied beds may not exceed the total beds
                if (totalBedsInput!!.text.isNotEmpty()) {
                    // Both fields are read with toInt, so they are expected to hold whole numbers.
                    val totalBeds = totalBedsInput!!.text.toString().toInt()
                    if (occupiedBedsInput!!.text.isNotEmpty()) {
                        val occupiedBeds = occupiedBedsInput!!.text.toString().toInt()
                        if (occupiedBeds > totalBeds) {
                            // setText fires onTextChanged again with empty text, and the
                            // isNotEmpty check stops a second dialog.
                            occupiedBedsInput!!.setText("")
                            showErrorDialog(getString(R.string.occupied_bed_less_than_total_available_beds))
                        }
                    }
                }
            }
        })
    }

    override fun restoreState(savedInstanceState: Bundle?) {

    }

    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // Sync data is loaded here, so the town and question lists are rebuilt each time the
        // listeners are set up.
        loadSyncData()
    }

    private fun loadSyncData() {
        // The stored sync JSON is mapped with Gson; the town, shelter, question, option, district
        // and service lists used below all come from this object.
        val response: String = AppUtils.getSyncDataJson(activity!!)
        this.syncDataMobileMainObject = Gson().fromJson(response, SyncDataMainObject::class.java)
        // parent_filter_title sets the wording: a case-insensitive match with the town string
        // gives the town hint, and any other value gives the division hint. validateForm repeats
        // the same test for its error text.
        this.townLayout!!.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) {
            getString(R.string.select_town)
        } else {
            getString(R.string.select_division)
        }
        this.townList = buildTownList(syncDataMobileMainObject.data.towns)
        // Questions are filtered on service id 12; buildSubmitJson looks up the place_type name
        // with the same 12.
        buildQuestions(syncDataMobileMainObject.data.questions, 12)
        configureDoneInput(placeNameInput!!, "")
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCaptureImage -> pickImage(activity!!, this)
            // validateForm shows its own error dialog for the first failing field, so a false
            // result ends the click here.
            R.id.btnSubmit -> if (validateForm()) {
                // Hidden to stop a second submit; handleServerResponse, onDialogOk and
                // onDialogCancel show it again.
                submitButton?.visibility = View.GONE
                // A location counts only when both latitude and longitude are other
                // than 0; a zero value is handled the same as no location.
                if (BaseFragment.lastLocation != null && BaseFragment.lastLocation?.latitude!! != 0.0 && BaseFragment.lastLocation?.longitude!! != 0.0) {
                    // Automatic date/time and automatic time zone must both be on (value 1);
                    // otherwise dialog code 3 is shown, which only brings the button back.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                        // The base URL and the endpoint path are both stored Base64-encoded; each
                        // is decoded as UTF-8 and the two are joined.
                        val fullUrl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)

                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            // -2 is passed as the request code; handleServerResponse does not
                            // branch on it.
                            postJson(fullUrl, -2, buildSubmitJson())
                        } else {
                            // offline: keep the request to send it later
                            val postCount = AppUtils.getNextRecordId(activity!!)
                            val record = mDbManager.insertUnsentRecord(postCount, fullUrl, buildSubmitJson())

                            if (record > -1) {
                                // Code 1 makes onDialogCancel leave the screen and count one more
                                // activity.
                                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                                AppUtils.setNextRecordId(postCount + 1, activity!!)
                            }
                        }
                    } else {
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.date_time_time_zone), getString(R.string.ok), this, 3)
                    }
                } else {
                    // Code 2 makes onDialogCancel open the system location settings.
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.location), getString(R.string.ok), this, 2)
                }
            }
            // defaultTownId (-1) is passed where the shelter call passes a list index.
            R.id.etTownName -> showSpinnerDialogWithOption(syncDataMobileMainObject.data.parent_filter_title, townList, townNameInput!!, defaultTownId, this, true)
            // indexOfFirst gives -1 when no item matches, for example before any shelter has been
            // chosen.
            R.id.etPanahGah -> showSpinnerDialogWithOption(getString(R.string.panah_gah_1), panahGahList, panahGahInput!!, panahGahList.indexOfFirst { it.id == selectedPanahGahId.toString() }, this, true)
        }
    }

    /**
     * Runs the same checks and the same send-or-store steps as the btnSubmit branch of onClick,
     * but leaves the submit button visible.
     */
    fun onItemClick(view: View, position: Int) {
        if (view.id == R.id.btnSubmit && validateForm()) {
            if (BaseFragment.lastLocation != null && BaseFragment.lastLocation?.latitude!! != 0.0 && BaseFragment.lastLocation?.longitude!! != 0.0) {
                if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                    if (NetworkUtils.isNetworkAvailable(activity!!)) {
                        postJson(String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8), -2, buildSubmitJson())
                        // Returning here skips the offline branch once the request has been
                        // posted.
                        return
                    }
                    // offline: keep the request to send it later
                    val postCount = AppUtils.getNextRecordId(activity!!)
                    val fullUrl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                    if (mDbManager.insertUnsentRecord(postCount, fullUrl, buildSubmitJson()) > -1) {
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                        AppUtils.setNextRecordId(postCount + 1, activity!!)
                    }
                } else {
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.date_time_time_zone), getString(R.string.ok), this, 3)
                }
            } else {
                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.location), getString(R.string.ok), this, 2)
            }
        }
    }

    /**
     * Fields are checked top to bottom and the check stops at the first failure, so each try shows
     * one error dialog. The place name is required only while its layout is visible, which happens
     * after "Other" is picked.
     */
    private fun validateForm(): Boolean {
        var isFormValid = true
        if (TextUtils.isEmpty(townNameInput!!.text.toString())) {
            isFormValid = false
            showErrorDialog(getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) {
                R.string.enter_town_name
            } else {
                R.string.enter_division_name
            }))
        } else if (TextUtils.isEmpty(panahGahInput!!.text.toString().trim())) {
            isFormValid = false
            showErrorDialog(getString(R.string.enter_panah_gah_name))
        } else if (placeNameLayout!!.visibility == View.VISIBLE && TextUtils.isEmpty(placeNameInput!!.text.toString().trim())) {
            isFormValid = false
            showErrorDialog(getString(R.string.plase_enter_place_name))
        } else if (TextUtils.isEmpty(totalBedsInput!!.text.toString().trim())) {
            isFormValid = false
            showErrorDialog(getString(R.string.enter_total_beds))
        } else if (TextUtils.isEmpty(occupiedBedsInput!!.text.toString().trim())) {
            isFormValid = false
            showErrorDialog(getString(R.string.please_enter_occupied_beds))
        } else if (!allQuestionsAnswered(questionSubmitObjects)) {
            isFormValid = false
            showErrorDialog(getString(R.string.plese_fill_questionnair))
        } else if (pictureBase64.isEmpty()) {
            isFormValid = false
            showErrorDialog(getString(R.string.please_take_picutre))
        }

        return isFormValid
    }

    /**
     * A question is unanswered only when givenAnswer is empty and also its hint is null or empty
     * or it has no selected options. So a yes/no question (empty hint) needs givenAnswer, while an
     * options question passes once selectedOptions has an entry. Any unanswered question makes the
     * result false; an empty list gives true.
     */
    private fun allQuestionsAnswered(questionsSubmitObjects: ArrayList<QuestionSubmitObject>): Boolean {
        var notAnswered = false
        for (questionSubmitObject in questionsSubmitObjects) {
            if (TextUtils.isEmpty(questionSubmitObject.givenAnswer)
                    && (questionSubmitObject.hint == null || questionSubmitObject.hint.isEmpty() || questionSubmitObject.selectedOptions.isEmpty())) {
                notAnswered = true
            }
        }

        return !notAnswered
    }

    /**
     * Drops towns with no name, sorts the rest with TownNameComparator, and wraps each in a
     * SpinnerItem whose index is its sorted position.
     */
    private fun buildTownList(townsObjects: ArrayList<Town>): ArrayList<SpinnerItem> {
        val townsFilteredList: ArrayList<Town> = ArrayList<Town>()
        for (i in townsObjects.indices) {
            if (townsObjects[i].town_name != null && townsObjects[i].town_name.isNotEmpty()) {
                townsFilteredList.add(townsObjects[i])
            }
        }

        Collections.sort(townsFilteredList, TownNameComparator())

        val townArrayList: ArrayList<SpinnerItem> = ArrayList()
        for (i in townsFilteredList.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.index = i
            spinnerItem.name = townsFilteredList[i].town_name
            // The spinner index is the position after sorting; the town's server id is kept in value
            // and read back with toInt.
            spinnerItem.value = townsFilteredList[i].townId.toString()
            townArrayList.add(spinnerItem)
        }

        // With two or more towns the field opens a picker; with exactly one, the town is filled in
        // and its shelter list is built at once; with none, no listener is set here.
        if (townArrayList.size > 1) {
            townNameInput!!.setOnClickListener(this)
        } else if (townArrayList.size == 1) {
            townNameInput!!.setOnClickListener(null)
            townNameInput!!.setText(townArrayList[0].name)
            // Reading value back with toInt gives the town's server id; for example, value "7"
            // sets selectedTownId to 7.
            selectedTownId = townArrayList[0].value.toInt()
            panahGahList = buildPanahGahList(syncDataMobileMainObject.data.panah_gah, selectedTownId)
        }

        return townArrayList
    }

    /**
     * Keeps the named shelters whose townId matches, then adds an "Other" entry with value "0" and
     * sorts the result with ParkItemComparator.
     */
    private fun buildPanahGahList(panahGahObjectsList: ArrayList<PanahGahObject>, selectedTownId: Int): ArrayList<SpinnerItem> 
    {
        val panahGahFilteredList: ArrayList<PanahGahObject> = ArrayList<PanahGahObject>()
        for (i in panahGahObjectsList.indices) {
            if (panahGahObjectsList[i].panah_gah_name != null && panahGahObjectsList[i].panah_gah_name.isNotEmpty()) {
                panahGahFilteredList.add(panahGahObjectsList[i])
            }
        }

        Collections.sort(panahGahFilteredList, PanahGahComparator())

        val panahGahItems: ArrayList<SpinnerItem> = ArrayList()
        for (i in panahGahFilteredList.indices) {
            val spinnerItem = SpinnerItem()
            if (panahGahFilteredList[i].townId == selectedTownId) {
                // index is the position in the sorted list before the town filter, so the kept
                // items can have gaps, for example 0, 3, 5.
                spinnerItem.index = i
                spinnerItem.name = panahGahFilteredList[i].panah_gah_name
                spinnerItem.value = panahGahFilteredList[i].id.toString()
                panahGahItems.add(spinnerItem)
            }
        }

        // "Other" lets the user type a place name that is not in the list
        var spinnerItem = SpinnerItem()
        spinnerItem.index = 0
        spinnerItem.name = getString(R.string.other)
        spinnerItem.value = "0"
        // "Other" is added on every call, so the list has at least one item; size 1 means the town
        // has no named shelter.
        panahGahItems.add(spinnerItem)
        Collections.sort(panahGahItems, ParkItemComparator())

        if (panahGahItems.size > 1) {
            panahGahInput!!.setOnClickListener(this)
        } else if (panahGahItems.size == 1) {
            panahGahInput!!.setOnClickListener(null)
            panahGahInput!!.setText(panahGahItems[0].name)
            // The "Other" entry's value "0" gives place id 0.
            selectedPanahGahId = panahGahItems[0].value.toInt()

            if (panahGahInput!!.text.toString().equals(getString(R.string.other), true)) {
                placeNameLayout!!.visibility = View.VISIBLE
            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameInput!!.setText("")
            }
        }

        return panahGahItems
    }

    /**
     * Builds the request body from the current form state; a JSONException stops filling at the
     * failing key, and the partly filled object is still returned.
     */
    private fun buildSubmitJson(): JSONObject {
        val calendar = Calendar.getInstance()
        // The user id and the access token come from the stored user JSON.
        val userMainObject = Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val submitObject = JSONObject()

        try {
            submitObject.put("user_idFk", userMainObject.data.userId)
            // Only the first district in the sync data is sent.
            submitObject.put("district_idFk", syncDataMobileMainObject.data.districts[0].id)
            submitObject.put("town_idFk", selectedTownId)
            // 0 when "Other" was picked.
            submitObject.put("place_idFk", selectedPanahGahId)
            submitObject.put("place_type", findServiceName(syncDataMobileMainObject.data.services, 12))
            // lastLocation!! relies on the non-null check that both submit paths make before
            // calling this.
            submitObject.put("latitude", BaseFragment.lastLocation!!.latitude)
            submitObject.put("longitude", BaseFragment.lastLocation!!.longitude)
            // PLACE_NAME_STATUS is sent only with a typed place name; otherwise PLACE_NAME is sent
            // empty.
            if (placeNameLayout!!.visibility == View.VISIBLE) {
                submitObject.put(Globals.Keys.PLACE_NAME, placeNameInput!!.text.toString())
                submitObject.put(Globals.Keys.PLACE_NAME_STATUS, 0)
            } else {
                submitObject.put(Globals.Keys.PLACE_NAME, "")
            }
            // A missing package info leaves out only app_version; the rest of the body is still
            // built.
            try {
                val manager: PackageManager = activity!!.packageManager
                val info: PackageInfo = manager.getPackageInfo(activity!!.packageName, 0)
                submitObject.put("app_version", info.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // The time is taken when the body is built, so an offline record keeps the time it was
            // saved.
            submitObject.put("timestamp", AppUtils.formatDate(calendar.timeInMillis, Globals.timestampFormat))
            submitObject.put("questionsList", buildQuestionsJson())
            submitObject.put("mobile_access_token", userMainObject.data.accessToken)
            // Bed counts are sent as the typed strings, not as numbers.
            submitObject.put("total_bistar", totalBedsInput!!.text.toString())
            submitObject.put("used_bistar", occupiedBedsInput!!.text.toString())
            submitObject.put("platform", getString(R.string.android))
            // Sub-place and sub-category fields are always sent as 0 or empty.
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
     * Turns each question into JSON rows: one row per selected option, with given_answer set to
     * the yes string, or else a single row holding the yes/no answer.
     */
    private fun buildQuestionsJson(): JSONArray {
        val questionsArray = JSONArray()

        for (questionSubmitObject in questionSubmitObjects) {
            try {
                if (questionSubmitObject.selectedOptions.isNotEmpty()) {
                    // one entry per selected option
                    for (i in questionSubmitObject.selectedOptions.indices) {
                        val questionJson = JSONObject()
                        questionJson.put("question_id", questionSubmitObject.questionId.toString())
                        questionJson.put("given_answer", getString(R.string.yes))
                        questionJson.put(Globals.Keys.OPTION_NAME, questionSubmitObject.selectedOptions[i].name)
                        questionJson.put("question_option_id", questionSubmitObject.selectedOptions[i].id)
                        questionsArray.put(questionJson)
                    }
                } else {
                    val questionJson = JSONObject()
                    questionJson.put("question_id", questionSubmitObject.questionId.toString())
                    questionJson.put("given_answer", questionSubmitObject.givenAnswer)
                    questionsArray.put(questionJson)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return questionsArray
    }

    /**
     * Keeps the questions whose serviceId equals placeType and makes one submit object per kept
     * question in the same order, so adapter positions match positions in questionSubmitObjects.
     */
    private fun buildQuestions(questionsObjects: ArrayList<QuestionObject>, placeType: Int) {
        val reqQuestionsList: ArrayList<QuestionObject> = ArrayList<QuestionObject>()
        // Cleared first because the list lives in the companion object and would otherwise keep
        // answers from an earlier form.
        questionSubmitObjects.clear()
        for (i in questionsObjects.indices) {
            if (questionsObjects[i].serviceId.toInt() == placeType) {
                reqQuestionsList.add(questionsObjects[i])
                val questionSubmitObject: QuestionSubmitObject = QuestionSubmitObject()
                questionSubmitObject.givenAnswer = ""
                questionSubmitObject.questionId = questionsObjects[i].questionId
                // position stores the index in the full question list, not in the filtered one.
                questionSubmitObject.position = i
                // hint holds the question's options string, or "" when it has none;
                // allQuestionsAnswered uses this to tell option questions from yes/no ones.
                questionSubmitObject.hint = if (questionsObjects[i].options != null && questionsObjects[i].options.isNotEmpty()) questionsObjects[i].options else ""
                questionSubmitObjects.add(questionSubmitObject)
            }
        }

        // The fragment is passed twice, once as answer listener and once as options listener.
        val questionsAdapter = QuestionsAdapter(activity, reqQuestionsList, this, this, syncDataMobileMainObject.data.questionOptions)
        questionsRecycler!!.adapter = questionsAdapter
    }

    /**
     * The submit button is shown again first. A non-JSON reply is shown as error text, a JSON
     * reply with isSuccess opens dialog code 1, and any other JSON reply goes to
     * handleResponseMessage; a null or empty reply only restores the button.
     */
    override fun handleServerResponse(response: String?, requestCode: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            // Only the first character decides whether the reply is parsed as JSON.
            if (!response.startsWith("{")) {
                showErrorDialog(response)
            } else {
                val messageObject = Gson().fromJson(response, MessageObject::class.java)

                if (messageObject.isSuccess) {
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                        getString(R.string.activity_submiited_1),
                        getString(R.string.ok), this, 1)
                } else {
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    /**
     * Acts on the dialog codes used here; code 3 and any code not listed only restore the button.
     */
    override fun onDialogCancel(code: Int) {
        submitButton?.visibility = View.VISIBLE

        when (code) {
            1 -> {
                // Code 1 leaves the screen and adds one to the stored activity count.
                activity!!.onBackPressed()
                AppUtils.setActivityCount(AppUtils.getActivityCount(activity!!) + 1, activity!!)
            }
            2 -> {
                // initLocation is called right after the settings screen is started, and onResume
                // calls it again on return.
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            422 -> {
                // Code 422 logs the user out.
                logoutAndFinish()
            }
        }
    }

    override fun onDialogOk(code: Int) {
        // The OK button only restores the submit button, whatever the code.
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * The tag is the spinner title. A town or division pick resets the shelter field and rebuilds
     * its list; a shelter pick stores its id and shows or hides the place name field.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(getString(R.string.town), true) || tag.equals(getString(R.string.division), true)) {
            selectedTownId = spinnerObject.value.toInt()
            panahGahInput!!.setText("")
            // If the new town has no named shelter, buildPanahGahList fills in "Other" at once.
            panahGahList = buildPanahGahList(syncDataMobileMainObject.data.panah_gah, selectedTownId)
        } else if (tag.equals(getString(R.string.panah_gah_1), true)) {
            selectedPanahGahId = spinnerObject.value.toInt()

            if (spinnerObject.name.equals(getString(R.string.other), true)) {
                placeNameLayout!!.visibility = View.VISIBLE
            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameInput!!.setText("")
            }
        }
    }

    override fun onSpinnerItemIndex(tag: String, position: Int) {

    }

    /**
     * Stores the adapter's option picks for the question at position; buildQuestions keeps
     * questionSubmitObjects in line with the adapter list, so the same position fits both.
     */
    override fun onOptionsSelected(view: View?, position: Int, spinnerItemsList: ArrayList<SpinnerItem>?) {
        questionSubmitObjects[position].selectedOptions = spinnerItemsList
    }

    /**
     * Stores the localised yes or no string; any other checked id leaves the answer as it was.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbYes -> {
                questionSubmitObjects[position].givenAnswer = getString(R.string.yes)
            }
            R.id.rbNo -> {
                questionSubmitObjects[position].givenAnswer = getString(R.string.no)
            }
        }
    }

    /**
     * Handles the picker result without checking requestCode. The bitmap is saved through
     * PhotoFileUtils, a smaller copy is made, and the file is decoded again before it is shown and
     * Base64-encoded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmapImageData = ImagePicker.getImageFromResult(activity, resultCode, data)

        if (bitmapImageData != null) {
            val tempUri = PhotoFileUtils.getImageUri(activity, bitmapImageData!!)
            // Globals.imageFile and Globals.imagePath are shared fields, set here for the saved
            // picture.
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            // Decodes from imageFile, the file behind tempUri.
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)

            // landscape pictures are rotated to portrait and scaled down
            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                // Example: a 4000x3000 picture is rotated 90 degrees and passed to scaleBitmap
                // with 1024 and 500; portrait and square pictures are kept as decoded.
                bitmapImageData = AppUtils.scaleBitmap(PhotoFileUtils.rotateBitmap(bitmapImageData, 90f), 1024, 500)
            }

            imageView!!.setImageBitmap(bitmapImageData)
            // This encoding is what buildSubmitJson sends as "picture".
            pictureBase64 = UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
    }

    /**
     * A second image path: loadImage is given the image view, and its result replaces
     * pictureBase64.
     */
    override fun onImageResult(r: PictureResult) {
        // Logs the picture path and uri at error level.
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())

        pictureBase64 = loadImage(r, imageView!!)
    }

    /**
     * Binds the views by id; the other methods read these fields with !!, so binding has to happen
     * before any of them run.
     */
    override fun initLayout(v: View) {
        townNameInput = v.findViewById<EditText>(R.id.etTownName)
        townLayout = v.findViewById<TextInputLayout>(R.id.tilTown)
        panahGahInput = v.findViewById<EditText>(R.id.etPanahGah)
        totalBedsInput = v.findViewById<EditText>(R.id.etTotalBeds)
        occupiedBedsInput = v.findViewById<EditText>(R.id.etOccupiedBeds)
        submitButton = v.findViewById<Button>(R.id.btnSubmit)
        captureImageButton = v.findViewById<Button>(R.id.btnCaptureImage)
        imageFrame = v.findViewById<FrameLayout>(R.id.flImage)
        imageView = v.findViewById<ImageView>(R.id.ivIContainer)
        questionsRecycler = v.findViewById<RecyclerView>(R.id.rvPanahGah)
        placeNameInput = v.findViewById<EditText>(R.id.etPlaceName)
        placeNameLayout = v.findViewById<TextInputLayout>(R.id.tilPlaceName)

        // Vertical scrolling is turned off for the question list's own layout manager.
        questionsRecycler!!.layoutManager =
            object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
    }

    companion object {
        /**
         * Held in the companion object, so answers are shared across instances and outlive a
         * fragment; buildQuestions clears the list before refilling it.
         */
        var questionSubmitObjects: ArrayList<QuestionSubmitObject> = ArrayList<QuestionSubmitObject>()

        /**
         * Sets the arguments, title and last error code on a new fragment, and also keeps the
         * bundle in the companion's savedBundle.
         */
        fun newInstance(bundle: Bundle, title: String, errorCode: Int): PanahGahFragment {
            val fragment = PanahGahFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = errorCode
            savedBundle = bundle
            return fragment
        }

        private var savedBundle: Bundle? = null
    }
}
