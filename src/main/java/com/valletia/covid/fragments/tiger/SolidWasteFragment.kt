/*
 * Collects a solid-waste report and either posts it as JSON or stores it for later sending. The
 * report holds a town or division, an address, answers to the questions of service category 14, a
 * photo and the device location. setupListeners loads the cached sync data, which fills the town
 * list and builds one QuestionSubmitObject per matching question in the companion list
 * questionSubmitObjects; adapter callbacks then write answers into that list by position. A photo
 * arrives through onActivityResult or onImageResult and is kept as Base64 text in pictureBase64.
 * On submit, validateForm, the location check and the automatic time checks must pass in that
 * order before buildSubmissionJson runs; with a network the JSON is posted and
 * handleServerResponse reads the reply, and without one it is saved as an unsent record.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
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
import com.valletia.covid.R
import com.valletia.covid.constants.Globals

import java.io.File
import java.util.Calendar
import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import com.google.gson.Gson
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.MessageObject
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.NetworkUtils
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

class SolidWasteFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, QuestionsAdapter.OptionsSelectListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {
    var townNameInput: EditText? = null
    var addressInput: EditText? = null
    var submitButton: Button? = null
    var townInputLayout: TextInputLayout? = null
    var questionsRecyclerView: RecyclerView? = null
    var captureImageButton: Button? = null
    var imageFrame: FrameLayout? = null
    var imagePreview: ImageView? = null
    /**
     * Holds the bitmap last produced by onActivityResult; the Base64 text sent to the server is
     * taken from it at that time.
     */
    var bitmapImageData: Bitmap? = null
    /**
     * Built by buildTownOptions from the sync data and offered by the spinner dialog when the town
     * field is tapped.
     */
    var townOptions = ArrayList<SpinnerItem>()
    var filteredTownOptions = ArrayList<SpinnerItem>()
    private val defaultTownId = -1
    /**
     * Stays -1 until a town is picked or set automatically; validateForm checks the field's text,
     * not this id, and the value is sent as town_idFk.
     */
    private var selectedTownId = -1
    private var selectedCategoryId = -1
    var syncDataMobileMainObject = SyncDataMainObject()
    /**
     * Non-empty only after a photo result; validateForm refuses to submit while it is empty.
     */
    private var pictureBase64 = ""

    override fun getLayoutResId(): Int = R.layout.solid_waste_fragment_layout

    override fun initLayout(view: View) {
        townNameInput = view.findViewById<EditText>(R.id.etTownName)
        townInputLayout = view.findViewById<TextInputLayout>(R.id.tilTown)
        addressInput = view.findViewById<EditText>(R.id.etAddress)
        submitButton = view.findViewById<Button>(R.id.btnSubmit)
        captureImageButton = view.findViewById<Button>(R.id.btnCaptureImage)
        imageFrame = view.findViewById<FrameLayout>(R.id.flImage)
        imagePreview = view.findViewById<ImageView>(R.id.ivIContainer)
        questionsRecyclerView = view.findViewById<RecyclerView>(R.id.rvSolidWaste)
        // canScrollVertically returns false, so the RecyclerView does not scroll its question rows
        // by itself.
        val llm: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        questionsRecyclerView!!.setLayoutManager(llm)
    }

    override fun restoreState(bundle: Bundle?) {}
    override fun setupViews() {
        // Both buttons send their clicks to onClick, which tells them apart by view id.
        if (submitButton != null) submitButton!!.setOnClickListener(this)
        captureImageButton!!.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Asks for the location again on every resume, so lastLocation can be filled after
        // returning from the location settings screen.
        initLocation()
        hideActionViews()
        val title = resources.getString(R.string.solid_waste_1)
        setActivityTitle(title)
    }

    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // Runs after the views are bound, because applySyncData writes into townInputLayout,
        // townNameInput and questionsRecyclerView.
        applySyncData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not consulted; any result that ImagePicker turns into a bitmap replaces
        // the current photo.
        bitmapImageData = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmapImageData != null) {
            val tempUri: Uri = PhotoFileUtils.getImageUri(activity,
                    bitmapImageData!!)
            // The picked bitmap is written out through PhotoFileUtils, and its path is kept in
            // Globals so that other code can reach the same file.
            Globals.imageFile = File(tempUri.getPath()!!)
            Globals.imagePath = Globals.imageFile.getAbsolutePath()
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity,
                    Globals.imagePath)
            // The preview is decoded again from the file at Globals.imageFile, replacing the
            // bitmap that came from the picker.
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile
                    .getAbsolutePath())
            // A landscape image is turned upright, then scaled. For example, a 1600 by 1200 bitmap
            // is rotated by 90 degrees and passed to scaleBitmap with 1024 and 500; a 1200 by 1600
            // bitmap is used as it is.
            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                val rotatedBitmap = PhotoFileUtils.rotateBitmap(bitmapImageData, 90f)
                bitmapImageData = AppUtils.scaleBitmap(rotatedBitmap, 1024, 500)
            }
            imagePreview!!.setImageBitmap(bitmapImageData)
            // The encoded text is what buildSubmissionJson sends as picture.
            pictureBase64 = UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
    }

    /**
     * Runs the same checks and send paths as the submit branch of onClick, but it does not hide
     * the submit button, and when insertUnsentRecord returns -1 or less it returns without showing
     * a dialog.
     */
    fun onSubmitClick(view: View, position: Int) {
        if (view.id == R.id.btnSubmit) {
            if (!validateForm()) return
            // A latitude or longitude of zero counts as having no fix. This happens
            // before the automatic time and time zone checks.
            if (lastLocation == null || lastLocation?.latitude!! == 0.0 || lastLocation?.longitude!! == 0.0) {
                DialogHelper.showAlertDialog(activity,
                        getString(R.string.app_name),
                        getString(R.string.location),
                        getString(R.string.ok),
                        this,
                        2)
                return
            }
            // Both automatic time and automatic time zone must equal 1. Dialog tag 3 has no branch
            // in onDialogCancel, so dismissing it only shows the submit button again.
            if (AppUtils.getAutoTimeSetting(activity) != 1 || AppUtils.getAutoTimeZoneSetting(activity) != 1) {
                DialogHelper.showAlertDialog(activity,
                        getString(R.string.app_name),
                        getString(R.string.date_time_time_zone),
                        getString(R.string.ok),
                        this,
                        3)
                return
            }
            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                // Joins the decoded base URL and the decoded endpoint path into the address that
                // the submission is posted to.
                val url = (String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
                        + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8))
                val json: JSONObject = buildSubmissionJson()
                postJson(url, -2, json)
            } else {
                // Offline, the record is stored locally under the next record id together with its
                // URL and JSON, so it can be sent later.
                val recordId = AppUtils.getNextRecordId(activity!!)
                val url = (String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
                        + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8))
                val json: JSONObject = buildSubmissionJson()
                // The insert returns a row number, and anything above -1 counts as saved.
                val inserted = mDbManager.insertUnsentRecord(recordId, url, json)
                if (inserted > -1) {
                    DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name),
                            getString(R.string.record_saved_successfully),
                            getString(R.string.ok),
                            this,
                            1)
                    // The counter moves on only after a successful insert. For example, if the
                    // next id is 7, the record is saved as 7 and the counter becomes 8.
                    AppUtils.setNextRecordId(recordId + 1, activity!!)
                }
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnCaptureImage) {
            // The picked image comes back through onImageResult.
            pickImage(activity!!, this)
        } else if (view.id == R.id.btnSubmit) {
            if (!validateForm()) return
            // The button is hidden only after validation passes, which blocks a second tap while a
            // submission is in flight. onDialogOk, handleServerResponse and
            // onDialogCancel all show it again.
            if (submitButton != null) submitButton!!.visibility = View.GONE
            if (lastLocation == null || lastLocation?.latitude!! == 0.0 || lastLocation?.longitude!! == 0.0) {
                DialogHelper.showAlertDialog(activity,
                        getString(R.string.app_name),
                        getString(R.string.location),
                        getString(R.string.ok),
                        this,
                        2)
                return
            }
            if (AppUtils.getAutoTimeSetting(activity) != 1 || AppUtils.getAutoTimeZoneSetting(activity) != 1) {
                DialogHelper.showAlertDialog(activity,
                        getString(R.string.app_name),
                        getString(R.string.date_time_time_zone),
                        getString(R.string.ok),
                        this,
                        3)
                return
            }
            // The URL is built once here and shared by the online and offline branches.
            val url = (String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
                    + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8))
            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                val json: JSONObject = buildSubmissionJson()
                postJson(url, -2, json)
            } else {
                val recordId = AppUtils.getNextRecordId(activity!!)
                val json: JSONObject = buildSubmissionJson()
                val inserted = mDbManager.insertUnsentRecord(recordId, url, json)
                if (inserted > -1) {
                    DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name),
                            getString(R.string.record_saved_successfully),
                            getString(R.string.ok),
                            this,
                            1)
                    AppUtils.setNextRecordId(recordId + 1, activity!!)
                } else {
                    // Tag 0 has no branch in onDialogCancel, so closing this dialog only shows the
                    // submit button again.
                    DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name),
                            getString(R.string.record_not_saved),
                            getString(R.string.ok),
                            this,
                            0)
                }
            }
        } else if (view.id == R.id.etTownName) {
            // Opens the spinner dialog titled by the sync data's parent_filter_title over
            // townOptions; the result arrives in onSpinnerItemSelected.
            showSpinnerDialogWithOption(syncDataMobileMainObject.data.parent_filter_title,
                    townOptions,
                    townNameInput!!, defaultTownId,
                    this, true)
        }
    }

    override fun onDialogOk(requestType: Int) {
        // Every dialog's OK button only brings back the submit button that onClick hid.
        if (submitButton != null) submitButton!!.visibility = View.VISIBLE
    }

    override fun onSpinnerItemIndex(tag: String, index: Int) {}
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        // The tag is matched against both the town and the division strings, because the sync data
        // decides which label the list uses.
        if (tag.equals(getString(R.string.town), ignoreCase = true)
                || tag.equals(getString(R.string.division), ignoreCase = true)) {
            // value holds the townId string written by buildTownOptions, so it parses back to the
            // numeric id.
            selectedTownId = spinnerObject.value.toInt()
            // The address is cleared on each new town choice, so an address typed for an earlier
            // town is not sent with the new one.
            addressInput!!.setText("")
        }
    }

    override fun onImageResult(pictureResult: PictureResult) {
        Log.e("picture path", pictureResult.getPath())
        Log.e("picture uri", pictureResult.getUri().toString() + "")
        // loadImage shows the picture in the preview and returns the Base64 text used for the
        // submission.
        pictureBase64 = loadImage(pictureResult, imagePreview!!)
    }

    /**
     * position is used directly as an index into questionSubmitObjects. Radio ids other than rbYes and
     * rbNo leave the answer unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, checked: Int, position: Int) {
        if (checked == R.id.rbNo) {
            questionSubmitObjects[position].setAnswer(getString(R.string.no))
        } else if (checked == R.id.rbYes) {
            questionSubmitObjects[position].setAnswer(getString(R.string.yes))
        }
    }

    override fun onOptionsSelected(view: View, position: Int, optionsList: ArrayList<SpinnerItem>) {
        // The chosen options replace the question's earlier selection, and buildQuestionsJson
        // turns each option into its own answer row.
        questionSubmitObjects[position].setOptions(optionsList)
    }

    override fun onDialogCancel(buttonType: Int) {
        if (submitButton != null) submitButton!!.visibility = View.VISIBLE
        // Tag 1 follows a saved or accepted submission: the screen is left and the activity count
        // goes up by one, for example from 3 to 4.
        if (buttonType == 1) {
            activity!!.onBackPressed()
            val recordIndex = AppUtils.getActivityCount(activity!!)
            val count = recordIndex + 1
            AppUtils.setActivityCount(count, activity!!)
        } else if (buttonType == 2) {
            // Tag 2 follows a missing location: the system location settings are opened and a new
            // fix is requested.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            initLocation()
        } else if (buttonType == 422) {
            // Tag 422 ends the session through logoutAndFinish.
            logoutAndFinish()
        }
    }

    override fun handleServerResponse(result: String?, requestCode: Int) {
        if (submitButton != null) submitButton!!.visibility = View.VISIBLE

        //Analyze response and do appropriate
        if (result != null && result.length > 0) {
            // A reply that does not start with a brace is treated as an error text and shown as it
            // is, not parsed.
            if (!result.startsWith("{")) {
                showErrorDialog(result)
                return
            }
            val messageObject = Gson().fromJson(result, MessageObject::class.java)
            // Success leads to dialog tag 1, so closing it leaves the screen; any other reply goes
            // to handleResponseMessage.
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
        }
    }

    /**
     * All fields share one try block, so a JSONException stops the fields after it from being
     * added, and the partly filled object is still returned.
     */
    private fun buildSubmissionJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val profileJson = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson(profileJson, UserMainObject::class.java)
        val json = JSONObject()
        try {
            json.put("user_idFk", userMainObject.data.userId)
            // Only the first district in the sync data is sent.
            json.put("district_idFk", syncDataMobileMainObject.data.districts[0].districtId)
            json.put("town_idFk", selectedTownId)
            json.put("place_idFk", 0)
            json.put("place_type", findServiceName(syncDataMobileMainObject.data.services, 14))
            // lastLocation is read with !!; both submit paths check it for null and zero before
            // calling this method.
            json.put("latitude", lastLocation!!.latitude)
            json.put("longitude", lastLocation!!.longitude)
            json.put(Globals.GlobalKeys.address, addressInput!!.text.toString())
            json.put(Globals.GlobalKeys.statusFlag, 0)
            try {
                // If the package lookup fails, app_version is left out and the other fields are
                // still added.
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                json.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            json.put("timestamp",
                    AppUtils.formatTimestamp(calendar.timeInMillis,
                            Globals.TIME_FORMAT_WITH_ZONE))
            json.put("questionsList", buildQuestionsJson())
            json.put("mobile_access_token", userMainObject.data.accessToken)
            json.put("platform", getString(R.string.android))
            json.put("sub_place_type_id", 0)
            json.put("sub_place_type_name", "")
            json.put("sub_category_id", 0)
            json.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    private fun applySyncData() {
        val response = AppUtils.getSyncDataJson(activity!!)
        syncDataMobileMainObject = Gson().fromJson(response, SyncDataMainObject::class.java)
        // The hint follows parent_filter_title: town wording when it equals the town string,
        // ignoring case, and division wording otherwise.
        townInputLayout!!.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true)) getString(R.string.select_town) else getString(R.string.select_division)
        townOptions = buildTownOptions(syncDataMobileMainObject.data.towns)
        // Rebuilds questionSubmitObjects and the adapter each time setupListeners runs.
        setupQuestions(syncDataMobileMainObject.data.questions, 14)
    }

    private fun validateForm(): Boolean {
        var hasError = false
        // Checks run in a fixed order and stop at the first failure, so only one error dialog is
        // shown per attempt.
        if (TextUtils.isEmpty(townNameInput!!.text.toString())) {
            val message = getString(if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true)) R.string.enter_town_name else R.string.enter_division_name)
            showErrorDialog(message)
            hasError = true
        } else if (TextUtils.isEmpty(addressInput!!.text.toString().trim())) {
            showErrorDialog(getString(R.string.plaese_enter_address))
            hasError = true
        } else if (!isQuestionnaireComplete(questionSubmitObjects)) {
            showErrorDialog(getString(R.string.plese_fill_questionnair))
            hasError = true
        } else if (pictureBase64.isEmpty()) {
            showErrorDialog(getString(R.string.please_take_picutre))
            hasError = true
        }
        return !hasError
    }

    // A question counts as unanswered when it has no answer and lacks a hint or selected options
    private fun isQuestionnaireComplete(list: ArrayList<QuestionSubmitObject>): Boolean {
        var incomplete = false
        for (questionSubmitObject in list) {
            if (TextUtils.isEmpty(questionSubmitObject.answer)
                    && (questionSubmitObject.hint == null || questionSubmitObject.hint.length <= 0 || questionSubmitObject.options.size == 0)) {
                incomplete = true
            }
        }
        return !incomplete
    }

    private fun buildTownOptions(townsObjects: ArrayList<Town>): ArrayList<SpinnerItem> {
        val townsFilteredList = ArrayList<Town>()
        for (town in townsObjects) {
            // Towns with a null or empty name are dropped before sorting.
            if (town.town_name != null && town.town_name.length > 0) townsFilteredList.add(town)
        }
        Collections.sort(townsFilteredList, TownNameComparator())
        val townArrayList = ArrayList<SpinnerItem>()
        for (i in townsFilteredList.indices) {
            val item = SpinnerItem()
            // The item id is the position after sorting, while value carries the real townId.
            item.setId(i)
            item.setName(townsFilteredList[i].town_name)
            item.setValue(townsFilteredList[i].townId.toString())
            townArrayList.add(item)
        }
        // With two or more towns, tapping the field opens the chooser. With exactly one, it is
        // filled in and selected at once and tapping does nothing. With none, the field and its
        // listener stay as they were.
        if (townArrayList.size > 1) {
            //set click listener
            townNameInput!!.setOnClickListener(this)
        } else if (townArrayList.size == 1) {
            //set town
            townNameInput!!.setOnClickListener(null)
            townNameInput!!.setText(townArrayList[0].name)
            selectedTownId = townArrayList[0].value.toInt()
        }
        return townArrayList
    }

    private fun setupQuestions(questionsObjects: ArrayList<QuestionObject>, categoryId: Int) {
        // questionSubmitObjects lives in the companion object, so it is cleared here before the
        // questions of the current category are added.
        questionSubmitObjects.clear()
        val filteredQuestions = ArrayList<QuestionObject>()
        for (i in 0 until questionsObjects.size) {
            // serviceId is compared as an Int. Each kept question also gets a QuestionSubmitObject
            // at the same index, which is the position used by the adapter callbacks.
            if (questionsObjects[i].serviceId.toInt() == categoryId) {
                filteredQuestions.add(questionsObjects[i])
                val sq = QuestionSubmitObject()
                sq.setAnswer("")
                sq.setQuestionText(questionsObjects[i].questionName)
                sq.setQuestionId(questionsObjects[i].questionId)
                // A null or empty description becomes an empty hint, which isQuestionnaireComplete
                // treats as no hint.
                sq.setHint(if (questionsObjects[i].description != null && questionsObjects[i].description.length > 0) questionsObjects[i].description else "")
                questionSubmitObjects.add(sq)
            }
        }
        val adptr = QuestionsAdapter(activity, filteredQuestions, this,
                this, syncDataMobileMainObject.data.questionOptions)
        questionsRecyclerView!!.setAdapter(adptr)
    }

    private fun buildQuestionsJson(): JSONArray {
        val array = JSONArray()
        for (i in questionSubmitObjects.indices) {
            try {
                // A question with options gives one row per option, each with given_answer set to
                // the yes string. For example, two options give two rows that share the same
                // question_id.
                if (questionSubmitObjects[i].options.size > 0) {
                    for (j in questionSubmitObjects[i].options.indices) {
                        val obj = JSONObject()
                        obj.put("question_id",
                                questionSubmitObjects[i].questionId.toString())
                        obj.put("given_answer", getString(R.string.yes))
                        obj.put(Globals.GlobalKeys.optionName,
                                questionSubmitObjects[i].options[j].name)
                        obj.put("question_option_id",
                                questionSubmitObjects[i].options[j].id)
                        array.put(obj)
                    }
                } else {
                    // A question without options gives a single row carrying its radio answer.
                    val obj = JSONObject()
                    obj.put("question_id",
                            questionSubmitObjects[i].questionId.toString())
                    obj.put("given_answer", questionSubmitObjects[i].answer)
                    array.put(obj)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return array
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stored in the companion object, so the bundle from the latest newInstance call is shared
         * by every instance of this class.
         */
        var sharedBundle: Bundle? = null

        /**
         * Shared by every instance of this class; setupQuestions rebuilds it, and the answer
         * callbacks write into it by index.
         */
        var questionSubmitObjects = ArrayList<QuestionSubmitObject>()

        fun newInstance(bundle: Bundle, title: String, errorCode: Int): SolidWasteFragment {
            val fragment = SolidWasteFragment()
            // The same bundle is set as the fragment's arguments and kept in sharedBundle.
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            // errorCode is kept in lastErrorCode.
            fragment.lastErrorCode = errorCode
            sharedBundle = bundle
            return fragment
        }
    }
}
