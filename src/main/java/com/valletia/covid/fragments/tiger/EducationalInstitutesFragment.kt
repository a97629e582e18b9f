/*
 * Runs a form for recording a visit to an educational institute: the user picks a town or
 * division, then an institute in it, types a place name when the institute is "other", answers
 * yes/no questions and attaches a photo. setupListeners calls loadSyncData, which parses the
 * stored sync JSON, builds the town list and keeps only the questions of service type 13. Picking
 * a town rebuilds the institute list. On submit, validateInputs runs first, then the location and
 * automatic-time checks, and then buildSubmitJson's body is either posted or stored as an unsent
 * record when there is no network. Dialog ids tie the steps together, and onDialogCancel acts on
 * ids 1, 2 and 422.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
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
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.EducationalInstitute
import test.andrew.wow.EducationalInstituteComparator
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.MessageObject
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.NetworkUtils
import test.andrew.wow.ParkItemComparator
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionObject
import test.andrew.wow.QuestionSubmitObject
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.Town
import test.andrew.wow.TownNameComparator
import test.andrew.wow.UIHelper
import test.andrew.wow.UserMainObject

/**
 * The fragment passes itself as the callback to the spinner dialog, the alert dialogs, the
 * question adapter and the image picker, so every result of those comes back through the overrides
 * below.
 */
class EducationalInstitutesFragment : BaseFragment(),
    BaseFragment.OnSpinnerSelectListener,
    AlertListener,
    DialogHelperFragment.ConfirmListener,
    DialogHelperFragment.DismissListener,
    QuestionAdapter.AnswerListener,
    BaseFragment.OnImageResultListener {

    /**
     * When there is more than one town this field opens the spinner dialog through onClick. When
     * there is exactly one town, buildTownItems fills it in and removes the click listener.
     */
    var townNameEditText: EditText? = null
    private var institutionEditText: EditText? = null
    private var submitButton: Button? = null
    private var townTextLayout: TextInputLayout? = null
    var recyclerView: RecyclerView? = null
    private var captureButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null
    /**
     * Set only on the onActivityResult path, where it is rotated and scaled before being shown and
     * encoded.
     */
    private var bitmapImageData: Bitmap? = null
    private var placeNameEditText: EditText? = null
    var placeNameLayout: TextInputLayout? = null

    /**
     * Created on first use by findViewCached and emptied in onDestroyView, so views from a
     * destroyed layout are not returned later.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Built once in loadSyncData. educationalItems below is rebuilt each time a town is chosen.
     */
    private var townItems = ArrayList<SpinnerItem>()
    private var educationalItems = ArrayList<SpinnerItem>()

    /**
     * A val that stays at -1, and onClick passes it as the town spinner's starting index.
     */
    private val townSelectedIndex: Int = -1
    /**
     * Both ids stay at -1 until a choice is made or a single-entry list picks one automatically.
     * buildSubmitJson sends them as town_idFk and place_idFk.
     */
    private var selectedTownId: Int = -1
    private var selectedInstituteId: Int = -1

    /**
     * Holds an empty object until loadSyncData replaces it with the parsed sync data, and every
     * list builder and buildSubmitJson read from it.
     */
    var syncDataMobileMainObject: SyncDataMainObject = SyncDataMainObject()

    /**
     * Holds one entry per question of type 13, added in the same loop and order as the adapter's
     * list, so an adapter row position is also an index into this list.
     */
    private val questionSubmitObjects = ArrayList<QuestionSubmitObject>()
    /**
     * Stays empty until an image result arrives, and validateInputs refuses to submit while it is
     * empty. buildSubmitJson sends it under "picture".
     */
    var pictureBase64: String = ""

    companion object {
        @JvmStatic
        var staticBundle: Bundle? = null

        /**
         * Sets the arguments, title and error code on a new fragment and also records the
         * arguments in staticBundle.
         */
        fun newInstance(arguments: Bundle, title: String, errorCode: Int): EducationalInstitutesFragment {
            val fragment = EducationalInstitutesFragment()
            fragment.arguments = arguments
            fragment.fragmentTitle = title
            fragment.lastErrorCode = errorCode
            staticBundle = arguments
            return fragment
        }
    }

    override fun initLayout(view: View) {
        institutionEditText = view.findViewById(R.id.etEducationalInstitute)
        submitButton = view.findViewById(R.id.btnSubmit)
        townNameEditText = view.findViewById(R.id.etTownName)
        townTextLayout = view.findViewById(R.id.tilTown)
        captureButton = view.findViewById(R.id.btnCaptureImage)
        imageFrame = view.findViewById(R.id.flImage)
        imageView = view.findViewById(R.id.ivIContainer)
        recyclerView = view.findViewById(R.id.rvEducationalInstitute)
        placeNameEditText = view.findViewById(R.id.etPlaceName)
        placeNameLayout = view.findViewById(R.id.tilPlaceName)

        // The questions list is shown in full inside the scrolling form, so the list itself must not scroll
        val layoutManager = object : LinearLayoutManager(activity) {

            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        recyclerView!!.layoutManager = layoutManager
    }

    override fun getLayoutResId(): Int {
        return R.layout.educational_insititute_fragment_layout
    }

    /**
     * Looks the id up in the cache and, on a miss, searches the fragment's root view and stores
     * the result. It returns null when the fragment has no view yet. A lookup that found nothing
     * is cached as null, so the next call searches again.
     */
    fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![resId]

        if (view == null) {
            val viewBase = this.view
            if (viewBase == null) {
                return null
            }
            view = viewBase.findViewById(resId)
            viewCache!!.put(resId, view)
        }

        return view
    }

    /**
     * Only the submit and capture buttons get listeners here. The town and institute fields get
     * theirs in buildTownItems and buildInstituteItems, depending on how many entries each list
     * has.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureButton!!.setOnClickListener(this)
    }

    /**
     * Shows the submit button again after an alert is acknowledged, undoing the hide done in
     * onClick.
     */
    override fun onDialogOk(userVisible: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    override fun setupListeners() {
        // The host activity must be a ToolbarDrawerActivity, or this cast throws. Clearing the
        // callback restores default back handling.
        val activity = activity as ToolbarDrawerActivity
        activity.setBackPressCallback(null)
        loadSyncData()
    }

    override fun restoreState(savedInstanceState: Bundle?) {

    }

    fun setSubmitButtonProperty(button: Button?) {
        this.submitButton = button
    }

    fun getSubmitButtonProperty(): Button? {
        return submitButton
    }

    /**
     * id is the title that onClick passed to the spinner dialog. The town spinner's title is
     * parent_filter_title, so it is matched against both the town and the division strings.
     * Choosing a town clears the institute field and rebuilds educationalItems for that town id
     * only.
     */
    override fun onSpinnerItemSelected(id: String, obj: SpinnerItem) {

        if (id.equals(getString(R.string.town), true)
            || id.equals(getString(R.string.division), true)) {

            selectedTownId = obj.id.toInt()
            institutionEditText!!.setText("")

            educationalItems = buildInstituteItems(syncDataMobileMainObject.data.educational_institutes, selectedTownId)

        } else if (id.equals(getString(R.string.educational_institutes_1), true)) {
            selectedInstituteId = obj.id.toInt()

            // The name is compared to R.string.other ignoring case, so "OTHER" also shows the
            // place name field. Any other choice hides the field and clears it, so an earlier
            // place name is not submitted.
            if (obj.name.equals(getString(R.string.other), true)) {
                placeNameLayout!!.visibility = View.VISIBLE
            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameEditText!!.setText("")
            }
        }
    }

    override fun onSpinnerItemIndex(id: String, index: Int) {

    }

    /**
     * position indexes questionSubmitObjects directly, because both lists were built in the same
     * order in setupQuestions. Any checked id other than rbYes or rbNo leaves the stored answer
     * unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbNo -> questionSubmitObjects[position].answer = getString(R.string.no)
            R.id.rbYes -> questionSubmitObjects[position].answer = getString(R.string.yes)
        }
    }

    /**
     * The submit and capture branches return early. Only the two picker fields reach
     * showSpinnerDialogWithOption at the end.
     */
    override fun onClick(v: View) {
        val id: String
        val items: ArrayList<SpinnerItem>
        val editText: EditText
        val index: Int

        when (v.id) {

            R.id.btnSubmit -> {

                if (validateInputs()) {
                    // The button stays hidden until handleServerResponse or onDialogCancel
                    // shows it again, which blocks a second tap while a submit is in progress.
                    submitButton?.visibility = View.GONE

                    val errorMsg: String
                    val errorTittle = getString(R.string.app_name)
                    val errorAction = getString(R.string.ok)
                    val errorCode: Int

                    when {
                        // A missing fix, or a latitude or longitude of zero, counts as no
                        // usable location. Dialog id 2 then opens the location settings when it is
                        // dismissed.
                        lastLocation == null || lastLocation?.latitude!! == 0.0 || lastLocation?.longitude!! == 0.0 -> {
                            errorMsg = getString(R.string.location)
                            errorCode = 2
                        }

                        // Automatic time and time zone must both equal 1. Otherwise dialog id 3 shows
                        // the date/time/time-zone message, and dismissing it only restores the
                        // submit button.
                        AppUtils.getAutoTimeSetting(activity) != 1 || AppUtils.getAutoTimeZoneSetting(activity) != 1 -> {
                            errorMsg = getString(R.string.date_time_time_zone)
                            errorCode = 3
                        }

                        else -> {
                            // The endpoint is built by decoding two Base64 values from Globals and
                            // joining them. The same string is posted now or stored with an
                            // offline record for a later send.
                            val showurl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) +
                                    String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT))

                            // A post made when online is answered in handleServerResponse with
                            // request code -2.
                            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                                postJson(showurl, -2, buildSubmitJson())
                            } else {
                                // With no network, the form is stored under the next record id.
                                // Only when the insert returns a value above -1 does it show
                                // dialog 1 and move the stored counter on, so the next offline
                                // record gets a new id.
                                val nextRecordId: Int = AppUtils.getNextRecordId(activity!!)

                                if (mDbManager.insertUnsentRecord(nextRecordId, showurl, buildSubmitJson()) > -1) {
                                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                        getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                                    AppUtils.setNextRecordId(nextRecordId + 1, activity!!)
                                }
                            }

                            // Returning here skips the error dialog below, which only the location
                            // and time branches reach.
                            return
                        }
                    }

                    // The error code is used as the dialog id, so onDialogCancel opens location
                    // settings for 2 and only restores the button for 3.
                    DialogHelper.showAlertDialog(activity, errorTittle, errorMsg, errorAction, this, errorCode)
                }

                return
            }

            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
                return
            }

            // Each picker field passes its own title, list, target field and index to the same
            // spinner dialog call.
            R.id.etTownName -> {
                id = syncDataMobileMainObject.data.parent_filter_title
                items = townItems
                editText = townNameEditText!!
                index = townSelectedIndex
            }

            R.id.etEducationalInstitute -> {
                id = getString(R.string.educational_institutes_1)
                items = educationalItems
                editText = institutionEditText!!
                index = selectedInstituteId
            }

            else -> return
        }

        // The id passed here comes back as the first argument of onSpinnerItemSelected, which is
        // how that method tells the two spinners apart.
        showSpinnerDialogWithOption(id, items, editText, index, this, true)
    }

    /**
     * loadImage puts the picture into imageView and returns the encoded string that validateInputs
     * and buildSubmitJson later read.
     */
    override fun onImageResult(imageResult: PictureResult) {

        Log.e("picture path", imageResult.path)
        Log.e("picture uri", "" + imageResult.uri.toString())
        pictureBase64 = loadImage(imageResult, imageView!!)
    }

    /**
     * The request code is not checked, so every activity result is handed to ImagePicker. For
     * example, a 4000x3000 bitmap is wider than it is tall, so it is rotated 90 degrees and then
     * passed to scaleBitmap with 1024 and 500. A portrait image is used as decoded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        bitmapImageData = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmapImageData != null) {

            Globals.imageFile = File(PhotoFileUtils.getImageUri(activity, bitmapImageData!!).path!!)
            Globals.imagePath = Globals.imageFile.absolutePath

            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)

            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                bitmapImageData = PhotoFileUtils.rotateBitmap(bitmapImageData!!, 90f)
                bitmapImageData = AppUtils.scaleBitmap(bitmapImageData!!, 1024, 500)
            }

            imageView!!.setImageBitmap(bitmapImageData)
            pictureBase64 = UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
    }

    /**
     * The submit button comes back first, whatever the response. A null or empty response does
     * nothing more.
     */
    override fun handleServerResponse(responseString: String?, requestCode: Int) {

        submitButton?.visibility = View.VISIBLE

        if (responseString != null && responseString.isNotEmpty()) {

            // Only text starting with "{" is parsed as a MessageObject. Any other text, such as a
            // plain error string, is shown as it is in an error dialog.
            if (responseString.startsWith("{")) {

                val parser = Gson()
                val messageObject = parser.fromJson(responseString, MessageObject::class.java)
                // On success, dialog 1 is shown, and dismissing it leaves the form through
                // onDialogCancel.
                if (messageObject.isSuccess) {
                    DialogHelper.showAlertDialog(activity,
                        getString(R.string.app_name),
                        getString(R.string.activity_submiited_1),
                        getString(R.string.ok),
                        this,
                        1)
                } else {
                    handleResponseMessage(messageObject)
                }
            } else {
                showErrorDialog(responseString)
            }
        }
    }

    /**
     * Dialog 1 leaves the screen and adds one to the stored activity count. Dialog 2 opens the
     * system location settings and restarts location. Dialog 422 logs out. Other ids, such as 3,
     * only bring the submit button back.
     */
    override fun onDialogCancel(dialogId: Int) {

        submitButton?.visibility = View.VISIBLE

        when(dialogId) {
            1-> {
                activity!!.onBackPressed()
                val recordCount = AppUtils.getActivityCount(activity!!)
                AppUtils.setActivityCount(recordCount + 1, activity!!)
            }
            2-> {
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            422 -> logoutAndFinish()
        }
    }

    /**
     * Runs the same checks and submit path as the submit branch of onClick, but only when the
     * confirming view is the submit button. It does not hide the submit button first.
     */
    override fun onConfirm(view: View, dialogId: Int) {

        if (view.id == R.id.btnSubmit && validateInputs()) {

            val errorMsg: String
            val errorTittle = getString(R.string.app_name)
            val errorAction = getString(R.string.ok)
            val errorCode: Int

            when {
                lastLocation == null || lastLocation?.latitude!! == 0.0 || lastLocation?.longitude!! == 0.0 -> {
                    errorMsg = getString(R.string.location)
                    errorCode = 2
                }

                AppUtils.getAutoTimeSetting(activity) != 1 || AppUtils.getAutoTimeZoneSetting(activity) != 1 -> {
                    errorMsg = getString(R.string.date_time_time_zone)
                    errorCode = 3
                }

                else -> {
                    val showurl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) +
                            String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT))

                    if (NetworkUtils.isNetworkAvailable(activity!!)) {
                        postJson(showurl, -2, buildSubmitJson())
                    } else {
                        val nextRecordId: Int = AppUtils.getNextRecordId(activity!!)

                        if (mDbManager.insertUnsentRecord(nextRecordId, showurl, buildSubmitJson()) > -1) {
                            DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                            AppUtils.setNextRecordId(nextRecordId + 1, activity!!)
                        }
                    }

                    return
                }
            }

            DialogHelper.showAlertDialog(activity, errorTittle, errorMsg, errorAction, this, errorCode)
        }
    }

    /**
     * The stored sync JSON has to exist and parse, because every field read below assumes that
     * data is present.
     */
    private fun loadSyncData() {
        val syncMainObj = AppUtils.getSyncDataJson(activity!!)
        syncDataMobileMainObject = Gson().fromJson(syncMainObj, SyncDataMainObject::class.java)
        // The hint follows parent_filter_title: it shows the select-town text when that title
        // equals the town string ignoring case, and the select-division text otherwise.
        townTextLayout!!.hint = getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.select_town else R.string.select_division)
        townItems = buildTownItems(syncDataMobileMainObject.data.towns)
        // 13 is also the service id that buildSubmitJson looks up for place_type, so the questions
        // and the place type both come from the same service.
        setupQuestions(syncDataMobileMainObject.data.questions, 13)

        // Gives the place name field a done action labelled with R.string.done.
        configureDoneInput(placeNameEditText!!, getString(R.string.done))
    }

    /**
     * The checks run in a fixed order and only the first failure is reported. For example, an
     * empty town and a missing picture show only the town message. The town text is not trimmed,
     * but the institute and place name texts are, so a blank-only institute fails.
     */
    private fun validateInputs(): Boolean {

        var hasError = false
        var errorMessage = ""

        if (TextUtils.isEmpty(townNameEditText!!.text.toString())) {

            hasError = true
            errorMessage = getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.enter_town_name else R.string.enter_division_name)
        } else if (TextUtils.isEmpty(institutionEditText!!.text.toString().trim())) {

            hasError = true
            errorMessage = getString(R.string.enter_institute_name)
        } else if (placeNameLayout!!.visibility == View.VISIBLE && TextUtils.isEmpty(placeNameEditText!!.text.toString().trim())) {

            hasError = true
            errorMessage = getString(R.string.plase_enter_place_name)
        } else if (!allQuestionsAnswered(questionSubmitObjects)) {
            hasError = true
            errorMessage = getString(R.string.plese_fill_questionnair)
        } else if (pictureBase64.isEmpty()) {
            hasError = true
            errorMessage = getString(R.string.please_take_picutre)
        }

        if (hasError) {
            showErrorDialog(errorMessage)
        }

        return !hasError
    }

    /**
     * Drops towns with a null or empty name, sorts the rest with TownNameComparator and numbers
     * them by their sorted position. The id holds townId as a string, which later calls parse back
     * with toInt.
     */
    private fun buildTownItems(townsObjects: ArrayList<Town>?): ArrayList<SpinnerItem> {

        val townsFilteredList = ArrayList<Town>()
        for (i in townsObjects!!.indices) {
            if (townsObjects[i].town_name != null && townsObjects[i].town_name!!.isNotEmpty()) {
                townsFilteredList.add(townsObjects[i])
            }
        }
        Collections.sort(townsFilteredList, TownNameComparator())

        val townArrayList = ArrayList<SpinnerItem>()

        for (i in townsFilteredList.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.index = i
            spinnerItem.name = townsFilteredList[i].town_name
            spinnerItem.id = townsFilteredList[i].townId.toString()
            townArrayList.add(spinnerItem)
        }

        // With several towns, the field opens the picker. With exactly one, it is selected at once
        // and its institutes are loaded. With none, the listener is left as it was and the field
        // stays empty, so validateInputs blocks submit.
        if (townArrayList.size > 1) {
            townNameEditText!!.setOnClickListener(this)

        } else if (townArrayList.size == 1) {
            townNameEditText!!.setOnClickListener(null)
            townNameEditText!!.setText(townArrayList[0].name)
            selectedTownId = townArrayList[0].id.toInt()

            educationalItems = buildInstituteItems(syncDataMobileMainObject.data.educational_institutes, selectedTownId)
        }

        return townArrayList
    }

    /**
     * Keeps only institutes whose townId matches and whose name is non-empty. For example, with
     * townId 5 and institutes at towns 5, 5 and 7, two items remain.
     */
    private fun buildInstituteItems(educationalInstitutesList: ArrayList<EducationalInstitute>?, townId: Int): ArrayList<SpinnerItem> {

        val educationalInstitutesFilteredObject = ArrayList<EducationalInstitute>()
        for (i in educationalInstitutesList!!.indices) {
            if (educationalInstitutesList[i].townId == townId && educationalInstitutesList[i].educational_institutes_name != null && educationalInstitutesList[i].educational_institutes_name!!.isNotEmpty()) {
                educationalInstitutesFilteredObject.add(educationalInstitutesList[i])
            }
        }
        Collections.sort(educationalInstitutesFilteredObject, EducationalInstituteComparator())

        val instituteItems = ArrayList<SpinnerItem>()

        for (i in educationalInstitutesFilteredObject.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.index = i
            spinnerItem.name = educationalInstitutesFilteredObject[i].educational_institutes_name
            spinnerItem.id = educationalInstitutesFilteredObject[i].id.toString()
            instituteItems.add(spinnerItem)
        }

        // The spinner items are sorted a second time with ParkItemComparator, so the final order
        // comes from this sort, while each item's index keeps its position from the first sort.
        Collections.sort(instituteItems, ParkItemComparator())

        // A single institute is filled in and given the same "other" check as a manual choice. An
        // empty list leaves any earlier click listener in place.
        if (instituteItems.size > 1) {
            institutionEditText!!.setOnClickListener(this)
        } else if (instituteItems.size == 1) {
            institutionEditText!!.setOnClickListener(null)
            institutionEditText!!.setText(instituteItems[0].name)
            selectedInstituteId = instituteItems[0].id.toInt()

            if (institutionEditText!!.text.toString().equals(getString(R.string.other), true)) {
                placeNameLayout!!.visibility = View.VISIBLE
            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameEditText!!.setText("")
            }
        }

        return instituteItems
    }

    /**
     * serviceId must parse as an integer, or parseInt throws. submitObject.index holds the
     * question's position in the full list, not in the filtered list.
     */
    private fun setupQuestions(questionsObjects: ArrayList<QuestionObject>?, type: Int) {

        // Clearing first means that a second call does not leave answers from an earlier question
        // set.
        questionSubmitObjects.clear()
        val filteredQuestions = ArrayList<QuestionObject>()

        for (i in questionsObjects!!.indices) {
            if (Integer.parseInt(questionsObjects[i].serviceId) == type) {
                filteredQuestions.add(questionsObjects[i])
                val submitObject = QuestionSubmitObject()
                submitObject.answer = ""
                submitObject.question = questionsObjects[i].question
                submitObject.questionId = questionsObjects[i].questionId
                submitObject.index = i
                questionSubmitObjects.add(submitObject)
            }
        }

        // The adapter gets the filtered questions in the same order as questionSubmitObjects,
        // which onAnswerSelected relies on.
        val adapter = QuestionAdapter(activity, filteredQuestions, this)
        recyclerView!!.adapter = adapter
    }

    /**
     * Returns false if any stored answer is empty. An empty list returns true, so a sync with no
     * type 13 questions passes this check.
     */
    private fun allQuestionsAnswered(questionAnswers: ArrayList<QuestionSubmitObject>): Boolean {

        var hasUnanswered = false

        for (questionSubmitObject in questionAnswers) {

            if (TextUtils.isEmpty(questionSubmitObject.answer)) {
                hasUnanswered = true
            }
        }

        return !hasUnanswered
    }

    /**
     * Reads the user and sync data from stored JSON. Callers have already checked lastLocation. If
     * put throws JSONException, the keys after it are left out, but the partly filled object is
     * still returned and sent.
     */
    private fun buildSubmitJson(): JSONObject {

        val calendar = Calendar.getInstance()
        val userJsonString = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson(userJsonString, UserMainObject::class.java)
        val jsonOb = JSONObject()

        try {
            jsonOb.put("user_idFk", userMainObject.data.userId)
            // Only the first district in the sync data is sent.
            jsonOb.put("district_idFk", syncDataMobileMainObject.data.districts[0].districtId)
            jsonOb.put("town_idFk", selectedTownId)
            jsonOb.put("place_idFk", selectedInstituteId)
            jsonOb.put("place_type", findServiceName(syncDataMobileMainObject.data.services, 13))
            // Is empty when the place name field is hidden, because hiding it also clears its
            // text.
            jsonOb.put(Globals.GlobalKeys.placeNameKey, placeNameEditText!!.text.toString())

            jsonOb.put("latitude", lastLocation!!.latitude)
            jsonOb.put("longitude", lastLocation!!.longitude)

            val manager = activity!!.packageManager
            var info: PackageInfo
            try {
                info = manager.getPackageInfo(activity!!.packageName, 0)
                // app_version is left out when the package lookup fails, and the rest of the
                // object is still built.
                jsonOb.put("app_version", info.versionName)
            } catch (e1: PackageManager.NameNotFoundException) {
                e1.printStackTrace()
            }

            // The timestamp is taken when the body is built, so an offline record carries the time
            // it was saved.
            jsonOb.put("timestamp", AppUtils.formatTimestamp(calendar.timeInMillis, Globals.timestampFormat))
            jsonOb.put("questionsList", buildQuestionsArray())

            jsonOb.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            jsonOb.put("platform", getString(R.string.android))

            // The sub-place fields are sent with fixed values of 0 and an empty string.
            jsonOb.put("sub_place_type_id", 0)
            jsonOb.put("sub_place_type_name", "")
            jsonOb.put("sub_category_id", 0)

            jsonOb.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonOb
    }

    /**
     * Each question becomes an object with question_id as a string and given_answer as the Yes or
     * No resource text set in onAnswerSelected. An entry whose put fails is left out and the loop
     * continues.
     */
    private fun buildQuestionsArray(): JSONArray {

        val questionsArray = JSONArray()

        for (questionSubmitObject in questionSubmitObjects) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("question_id", questionSubmitObject.questionId.toString())
                jsonObject.put("given_answer", questionSubmitObject.answer)
                questionsArray.put(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return questionsArray
    }

    /**
     * Clearing the cache here stops findViewCached from returning views of the layout that has
     * just been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * initLocation runs on every resume, including the return from the location settings opened by
     * dialog 2, before the title is set.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.educational_institutes_1))
    }
}
