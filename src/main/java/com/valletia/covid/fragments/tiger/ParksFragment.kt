/*
 * Drives a parks report form built from stored sync data, where the user picks a town or division,
 * then a UC or police station, then a park. The user also answers yes/no questions for service
 * type 5 and attaches a photo. The three pick lists cascade. Picking a town rebuilds the UC list,
 * and picking a UC rebuilds the park list. A list with exactly one entry fills its field at once
 * and builds the next level. Submit validates the form, requires a location and automatic
 * date/time settings, and then either posts the request JSON or stores it offline. Dialog and
 * server callbacks show the hidden submit button again.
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
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.Base64ImageEncoder
import test.andrew.wow.DialogHelper
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import com.google.gson.Gson
import test.andrew.wow.MessageObject
import test.andrew.wow.NetworkUtils
import test.andrew.wow.ParkItemComparator
import test.andrew.wow.ParkNameComparator
import test.andrew.wow.ParkObject
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionObject
import test.andrew.wow.QuestionSubmitObject
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.Town
import test.andrew.wow.TownNameComparator
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.UcLocation
import test.andrew.wow.UcNameComparator
import test.andrew.wow.UserMainObject

/**
 * Serves as its own click handler, pick-dialog listener, alert listener, question-answer listener
 * and image-result listener, so each callback below is reached through `this`.
 */
class ParksFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
    QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {
    private var townNameInput: EditText? = null
    private var parksInput: EditText? = null
    private var ucNameInput: EditText? = null
    private var submitButton: Button? = null
    private var townLayout: TextInputLayout? = null
    private var ucLayout: TextInputLayout? = null
    private var questionsRecycler: RecyclerView? = null
    private var captureButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null
    private var capturedBitmap: Bitmap? = null
    private var placeNameInput: EditText? = null
    private var placeNameLayout: TextInputLayout? = null
    /**
     * Pick-list options for the three dialogs. Each build method replaces them, so they always
     * reflect the current town or UC.
     */
    private var townItems: ArrayList<SpinnerItem> = ArrayList()
    private var parkItems: ArrayList<SpinnerItem> = ArrayList()
    private var ucItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * Fixed at -1 and passed as the preselected position whenever the town dialog opens.
     */
    private val townIndex = -1
    /**
     * -1 means no town chosen yet. It is set either by a dialog pick or by auto-fill when only one
     * town exists.
     */
    private var selectedTownId = -1
    var syncData: SyncDataMainObject = SyncDataMainObject()
    private val ucIndex = -1
    private var selectedUcId = -1
    /**
     * One entry per question of the current service type, in the same order as the adapter's list,
     * so an adapter position can index straight into it.
     */
    private val questionAnswers = ArrayList<QuestionSubmitObject>()
    /**
     * -1 means nothing chosen. 0 is the id of the added "Other" entry, which makes the place-name
     * field appear.
     */
    private var selectedParkId = -1
    /**
     * Stays empty until a photo is loaded, and validateForm refuses to submit while it is empty.
     */
    private var pictureBase64 = ""
    private val placeholderId = -1
    /**
     * Builds the submit body from the stored user JSON, the sync data, the current selections and
     * the last location. A JSONException stops filling at the failing key, but the partly filled
     * object is still returned.
     */
    private fun buildRequestJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val user = Gson().fromJson(
            AppUtils.getUserData(activity!!), UserMainObject::class.java
        )
        val json = JSONObject()
        try {
            json.put("user_idFk", user.getData()!!.getUserId())
            // Only the first district in the sync data is ever sent.
            json.put("district_idFk", syncData!!.getData()!!.getDistricts()[0]!!.getDistrictId())
            json.put("town_idFk", selectedTownId)
            json.put("place_idFk", selectedParkId)
            // Sends the service name looked up for id 5, the same type used to pick the questions
            // in applySyncData.
            json.put(
                "place_type", findServiceName(syncData!!.getData()!!.getServices(), 5)
            )
            // onClick calls this only after checking that lastLocation is non-null with nonzero
            // coordinates.
            json.put("latitude", lastLocation!!.latitude)
            json.put("longitude", lastLocation!!.longitude)
            // The place-name layout is visible only when "Other" is the chosen park. Only then is
            // the typed name sent and the UC id key added. Otherwise the place name goes out empty
            // and no UC id is sent.
            if (placeNameLayout!!.visibility == View.VISIBLE) {
                json.put(Globals.Keys.PLACE_NAME, placeNameInput!!.text.toString())
                json.put(Globals.Keys.UC_ID, selectedUcId)
            } else {
                json.put(Globals.Keys.PLACE_NAME, "")
            }
            // Has its own try so that a missing package entry only drops app_version and the rest
            // of the body is still filled.
            try {
                json.put(
                    "app_version",
                    activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Taken when the body is built. On the offline path that is the moment of saving, not
            // of the later upload.
            json.put("timestamp", AppUtils.formatTimestamp(calendar.timeInMillis, Globals.timestampFormat))
            json.put("questionsList", buildQuestionsJson())
            json.put("platform", getString(R.string.android))
            // Sub-place fields are always sent as zero or empty on this screen.
            json.put("sub_place_type_id", 0)
            json.put("sub_place_type_name", "")
            json.put("sub_category_id", 0)
            json.put("mobile_access_token", user.getData()!!.getMobileAccessToken())
            json.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * Must run after initLayout, because it writes hints to the layouts and builds lists that may
     * fill fields. Each hint follows the server's filter title. For example, a parent title equal
     * to the town string, ignoring case, gives the select-town hint, and any other title gives the
     * select-division hint.
     */
    private fun applySyncData() {
        syncData = Gson().fromJson(
            AppUtils.getSyncDataJson(activity!!), SyncDataMainObject::class.java
        )
        townLayout!!.hint =
            if (syncData!!.getData()!!.getParentFilterTitle().equals(getString(R.string.town), ignoreCase = true)) getString(
                R.string.select_town
            ) else getString(R.string.select_division)
        townLayout!!.hint =
            if (syncData!!.getData()!!.getParentFilterTitle().equals(getString(R.string.town), ignoreCase = true)) getString(
                R.string.select_town
            ) else getString(R.string.select_division)
        ucLayout!!.hint =
            if (syncData!!.getData()!!.getUcFilterTitle().equals(getString(R.string.uc), ignoreCase = true)) getString(
                R.string.select_uc_name
            ) else getString(R.string.select_police_station)
        // syncData must already be assigned here, because a single town triggers buildUcItems and
        // possibly buildParkItems, and both read syncData.
        townItems = buildTownItems(syncData!!.getData()!!.getTowns())
        // Also resets questionAnswers, so any earlier answers are lost when this runs again.
        setupQuestions(syncData!!.getData()!!.getQuestions(), 5)
        configureDoneInput(placeNameInput!!, getString(R.string.done))
    }

    /**
     * Turns each stored answer into an object holding the question id as a string and the given
     * answer. An entry that throws is skipped and the loop goes on with the rest.
     */
    private fun buildQuestionsJson(): JSONArray {
        val jsonArray = JSONArray()
        for (i in questionAnswers) {
            try {
                val json = JSONObject()
                json.put("question_id", i.getQuestionId().toString())
                json.put("given_answer", i.getAnswer())
                jsonArray.put(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonArray
    }

    /**
     * Checks in a fixed order and shows a dialog only for the first failure: town, UC, park name,
     * place name (if visible), questions, then picture. For example, with a town chosen and UC
     * empty, only the UC message appears, and questions and picture are not checked.
     */
    private fun validateForm(): Boolean {
        var errorFound = false
        if (TextUtils.isEmpty(townNameInput!!.text.toString())) {
            // The message wording follows the same filter title as the hint, so "division" screens
            // ask for a division name.
            showErrorDialog(if (syncData!!.getData()!!.getParentFilterTitle().equals(getString(R.string.town), ignoreCase = true)) getString(
                R.string.enter_town_name
            ) else getString(R.string.enter_division_name))
            errorFound = true
        } else if (TextUtils.isEmpty(ucNameInput!!.text.toString())) {
            showErrorDialog(if (syncData!!.getData()!!.getUcFilterTitle().equals(getString(R.string.uc), ignoreCase = true)) getString(
                R.string.enter_uc_name
            ) else getString(R.string.enter_police_station))
            errorFound = true
        } else if (TextUtils.isEmpty(parksInput!!.text.toString().trim())) {
            showErrorDialog(getString(R.string.enter_parks_name))
            errorFound = true
        } else {
            if (placeNameLayout!!.visibility == View.VISIBLE) {
                if (TextUtils.isEmpty(
                        placeNameInput!!.text.toString().trim()
                    )) {
                    showErrorDialog(getString(R.string.plase_enter_place_name))
                    // Returns at once, so the questionnaire and picture checks are skipped on this
                    // path.
                    return false
                }
            }
            // With no questions for this service type, allQuestionsAnswered returns true and only
            // the picture check remains.
            if (!allQuestionsAnswered(questionAnswers)) {
                showErrorDialog(getString(R.string.plese_fill_questionnair))
                errorFound = true
            } else if (pictureBase64.isEmpty()) {
                showErrorDialog(getString(R.string.please_take_picutre))
                errorFound = true
            }
        }
        return !errorFound
    }

    /**
     * Drops towns with a null or empty name, sorts the rest with TownNameComparator, and makes
     * items whose index is the sorted position and whose id is the town id as text.
     */
    private fun buildTownItems(towns: ArrayList<Town?>?): ArrayList<SpinnerItem> {
        val sortTowns = ArrayList<Town?>()
        for (i in towns!!.indices) {
            if (towns[i]!!.getTownName() != null && towns[i]!!.getTownName().length > 0) {
                sortTowns.add(towns[i])
            }
        }
        Collections.sort(sortTowns, TownNameComparator())
        val list = ArrayList<SpinnerItem>()
        for (i in sortTowns.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.index = i
            spinnerItem.name = sortTowns[i]!!.getTownName()
            spinnerItem.id = Integer.toString(sortTowns[i]!!.getTownId())
            list.add(spinnerItem)
        }
        // With more than one town the field opens a dialog. With exactly one, the field is filled,
        // the id is taken and the UC list is built at once. With none, neither branch runs and the
        // click listener is left as it was.
        if (list.size > 1) {
            townNameInput!!.setOnClickListener(this)
        } else if (list.size == 1) {
            townNameInput!!.setOnClickListener(null)
            townNameInput!!.setText(list[0]!!.name)
            selectedTownId = list[0]!!.id!!.toInt()
            ucItems = buildUcItems(syncData!!.getData()!!.getUcs(), selectedTownId)
        }
        return list
    }

    /**
     * Keeps named parks and sorts them by name. It then keeps only parks whose townId field equals
     * the given UC id, appends an "Other" entry with id 0, and sorts the result with
     * ParkItemComparator. "Other" is always added, so the list never comes back empty. For
     * example, two matching parks give three items, and the field becomes clickable.
     */
    private fun buildParkItems(parks: ArrayList<ParkObject?>?, ucId: Int): ArrayList<SpinnerItem> {
        val sortParks = ArrayList<ParkObject?>()
        for (i in parks!!.indices) {
            if (parks[i]!!.parksName != null && parks[i]!!.parksName.length > 0) {
                sortParks.add(parks[i])
            }
        }
        Collections.sort(sortParks, ParkNameComparator())
        val list = ArrayList<SpinnerItem>()
        for (i in sortParks.indices) {
            val spinnerItem = SpinnerItem()
            if (sortParks[i]!!.townId!!.toInt() == ucId) {
                // index is the position in the full sorted park list, so the kept items can have
                // gaps in their indexes, such as 0 and 3.
                spinnerItem.index = i
                spinnerItem.name = sortParks[i]!!.parksName
                spinnerItem.id = Integer.toString(sortParks[i]!!.parkId)
                list.add(spinnerItem)
            }
        }
        // Added for every UC, so the user can always report a place not in the list and name it in
        // placeNameInput.
        val spinnerItem = SpinnerItem()
        spinnerItem.index = 0
        spinnerItem.name = getString(R.string.other)
        spinnerItem.id = Integer.toString(0)
        list.add(spinnerItem)
        Collections.sort(list, ParkItemComparator())
        if (list.size > 1) {
            parksInput!!.setOnClickListener(this)
        } else if (list.size == 1) {
            parksInput!!.setOnClickListener(null)
            parksInput!!.setText(list[0]!!.name)
            selectedParkId = list[0]!!.id!!.toInt()
            if (parksInput!!.text.toString()
                    .equals(getString(R.string.other), ignoreCase = true)
            ) {
                placeNameLayout!!.visibility = View.VISIBLE
            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameInput!!.setText("")
            }
        }
        return list
    }

    /**
     * Returns false if any answer is null or empty. An empty list counts as all answered.
     */
    private fun allQuestionsAnswered(questionAnswers: ArrayList<QuestionSubmitObject>): Boolean {
        var errorFound = false
        for (questionAnswer in questionAnswers) {
            if (TextUtils.isEmpty(questionAnswer.getAnswer())) errorFound = true
        }
        return !errorFound
    }

    /**
     * Same pattern as buildTownItems. Named UCs are sorted by name, those belonging to the given
     * town are kept, and index is the position in the full sorted list.
     */
    private fun buildUcItems(ucs: ArrayList<UcLocation?>?, townId: Int): ArrayList<SpinnerItem> {
        val sortUcs = ArrayList<UcLocation?>()
        for (i in ucs!!.indices) {
            if (ucs[i]!!.ucName != null && ucs[i]!!.ucName.length > 0) {
                sortUcs.add(ucs[i])
            }
        }
        Collections.sort(sortUcs, UcNameComparator())
        val list = ArrayList<SpinnerItem>()
        for (i in sortUcs.indices) {
            if (sortUcs[i]!!.townId == townId) {
                val spinnerItem = SpinnerItem()
                spinnerItem.index = i
                spinnerItem.name = sortUcs[i]!!.ucName
                spinnerItem.id = Integer.toString(sortUcs[i]!!.ucId)
                list.add(spinnerItem)
            }
        }
        // With exactly one UC, it is filled and chosen, and the park list is built straight away,
        // so a chain of single entries can fill all three fields.
        if (list.size > 1) {
            ucNameInput!!.setOnClickListener(this)
        } else if (list.size == 1) {
            ucNameInput!!.setOnClickListener(null)
            ucNameInput!!.setText(list[0]!!.name)
            selectedUcId = list[0]!!.id!!.toInt()
            parkItems = buildParkItems(syncData!!.getData()!!.getParks(), selectedUcId)
        }
        return list
    }

    /**
     * Keeps the questions whose serviceId equals placeType and makes a blank answer for each one.
     * setIndex stores the position in the unfiltered list, which can differ from the answer's
     * position in questionAnswers.
     */
    private fun setupQuestions(questions: ArrayList<QuestionObject?>?, placeType: Int) {
        questionAnswers.clear()
        val sortQuestions = ArrayList<QuestionObject?>()
        for (i in questions!!.indices) {
            if (questions[i]!!.serviceId!!.toInt() == placeType) {
                sortQuestions.add(questions[i])
                val answerSubmitObject = QuestionSubmitObject()
                answerSubmitObject.setAnswer("")
                answerSubmitObject.setQuestionText(questions[i]!!.questionText)
                answerSubmitObject.setQuestionId(questions[i]!!.questionId)
                answerSubmitObject.setIndex(i)
                // Each call clears questionAnswers above before appending. validateForm checks
                // every entry in it.
                questionAnswers.add(answerSubmitObject)
            }
        }
        // The adapter gets the same filtered list in the same order, so its positions line up with
        // questionAnswers for onAnswerSelected.
        questionsRecycler!!.adapter = QuestionAdapter(activity, sortQuestions, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Location is started again on every resume, so lastLocation can be refreshed after the user
     * returns from the settings screen opened by alert action 2.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        val title = resources.getString(R.string.parks_1)
        setActivityTitle(title)
    }

    override fun setupViews() {
        submitButton!!.setOnClickListener(this)
        captureButton!!.setOnClickListener(this)
    }

    /**
     * OK on any alert from this screen only brings back the submit button.
     */
    override fun onDialogOk(tag: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * Shows the chosen image and stores it as Base64. The bitmap is saved through a file URI, the
     * file and path go into Globals, a smaller copy is saved, and the bitmap is decoded again from
     * Globals.imageFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        capturedBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (capturedBitmap != null) {
            val tempUri: Uri = PhotoFileUtils.getImageUri(activity, capturedBitmap!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(
                activity,
                Globals.imagePath
            )
            capturedBitmap = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Landscape images are turned upright. For example, a 1600×1200 bitmap is rotated 90
            // degrees and then passed to scaleBitmap with 1024 and 500. Portrait images are kept
            // as decoded.
            if (capturedBitmap!!.width > capturedBitmap!!.height) {
                capturedBitmap = PhotoFileUtils.rotateBitmap(capturedBitmap, 90f)
                capturedBitmap = AppUtils.scaleBitmap(capturedBitmap, 1024, 500)
            }
            imageView!!.setImageBitmap(capturedBitmap)
            // The Base64 string is taken from the bitmap shown on screen, after any rotation and
            // scaling.
            pictureBase64 = Base64ImageEncoder.getInstance().encodeToBase64(capturedBitmap)
        }
    }

    /**
     * questionIndex is the adapter position and indexes questionAnswers directly. Any radio id
     * other than yes or no leaves the stored answer unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, questionIndex: Int) {
        when (checkedId) {
            R.id.rbYes -> questionAnswers[questionIndex].setAnswer(getString(R.string.yes))
            R.id.rbNo -> questionAnswers[questionIndex].setAnswer(getString(R.string.no))
        }
    }

    override fun onSpinnerItemIndex(tag: String, index: Int) {}
    /**
     * tag is the title the pick dialog was opened with, and it decides which level changed. A new
     * town clears the UC and park text and rebuilds the UCs. A new UC clears the park and rebuilds
     * the parks. A park pick sets the id and toggles the place-name field.
     */
    override fun onSpinnerItemSelected(tag: String, item: SpinnerItem) {
        when {
            tag.equals(getString(R.string.town), ignoreCase = true) || tag.equals(getString(R.string.division), ignoreCase = true) -> {
                // Clearing selectedUcId to -1 keeps a UC from another town out of the request.
                selectedTownId = item.id!!.toInt()
                parksInput!!.setText("")
                ucNameInput!!.setText("")
                selectedUcId = -1
                ucItems = buildUcItems(syncData!!.getData()!!.getUcs(), selectedTownId)
            }
            tag.equals(getString(R.string.parks_1), ignoreCase = true) -> {
                selectedParkId = item.id!!.toInt()
                // Leaving "Other" also clears any typed place name, so it cannot be sent with a
                // listed park.
                if (item.name.equals(getString(R.string.other), ignoreCase = true)) {
                    placeNameLayout!!.visibility = View.VISIBLE
                } else {
                    placeNameLayout!!.visibility = View.GONE
                    placeNameInput!!.setText("")
                }
            }
            tag.equals(getString(R.string.uc), ignoreCase = true) || tag.equals(getString(R.string.police_stations), ignoreCase = true) -> {
                parksInput!!.setText("")
                selectedParkId = -1
                selectedUcId = item.id!!.toInt()
                parkItems = buildParkItems(syncData!!.getData()!!.getParks(), selectedUcId)
            }
        }
    }

    /**
     * loadImage fills imageView and returns the Base64 text that is kept for the request.
     */
    override fun onImageResult(result: PictureResult) {
        Log.e("picture path", result.path)
        Log.e("picture uri", result.uri.toString() + "")
        pictureBase64 = loadImage(result, imageView!!)
    }

    /**
     * action is the tag given to showAlertDialog. 1 follows a successful send or offline save: it
     * leaves the screen and adds one to the stored activity count. 2 follows a missing location:
     * it opens location settings and restarts location. 422 logs out. Any other tag, such as 3,
     * only shows submit again.
     */
    override fun onDialogCancel(action: Int) {
        submitButton?.visibility = View.VISIBLE
        when (action) {
            1 -> {
                activity!!.onBackPressed()
                val submissionCount = AppUtils.getActivityCount(activity!!) + 1
                AppUtils.setActivityCount(submissionCount, activity!!)
            }
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            422 -> logoutAndFinish()
        }
    }

    /**
     * Empty or null messages only bring back submit. Text not starting with "{" is shown as an
     * error as is. JSON is read as a MessageObject, and success shows the alert with tag 1.
     */
    override fun handleServerResponse(message: String?, tag: Int) {
        submitButton?.visibility = View.VISIBLE
        if (message != null && message.length > 0) {
            if (!message.startsWith("{")) {
                showErrorDialog(message)
            } else {
                val messageObject = Gson().fromJson(message, MessageObject::class.java)
                if (messageObject.isSuccess()) DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.activity_submiited_1),
                    getString(R.string.ok),
                    this,
                    1
                ) else {
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    /**
     * The question list gets a layout manager that cannot scroll vertically, with nested scrolling
     * off, so it does not scroll on its own inside the screen.
     */
    override fun initLayout(root: View) {
        townNameInput = root.findViewById(R.id.etTownName)
        parksInput = root.findViewById(R.id.etParks)
        submitButton = root.findViewById(R.id.btnSubmit)
        ucNameInput = root.findViewById(R.id.etUcName)
        townLayout = root.findViewById(R.id.tilTown)
        ucLayout = root.findViewById(R.id.tilUc)
        captureButton = root.findViewById(R.id.btnCaptureImage)
        imageFrame = root.findViewById(R.id.flImage)
        imageView = root.findViewById(R.id.ivIContainer)
        questionsRecycler = root.findViewById(R.id.rvParks)
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        questionsRecycler!!.layoutManager = layoutManager
        questionsRecycler!!.isNestedScrollingEnabled = false
        placeNameInput = root.findViewById(R.id.etPlaceName)
        placeNameLayout = root.findViewById(R.id.tilPlaceName)
    }

    override fun getLayoutResId(): Int = R.layout.parks_fragment_layout

    override fun restoreState(savedInstanceState: Bundle?) {}
    /**
     * Routes taps on the capture button, the submit button and the three pick fields. The pick
     * fields are clickable only while their list has more than one entry.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCaptureImage -> pickImage(activity!!, this)
            R.id.btnSubmit -> if (validateForm()) {
                // Submit is hidden while a request or dialog is pending. It is shown again by
                // handleServerResponse and onDialogCancel.
                submitButton?.visibility = View.GONE
                // A latitude or longitude of zero counts as no location and raises the
                // alert with action 2. That action opens location settings.
                if (lastLocation != null && lastLocation?.latitude!! != 0.0 && lastLocation?.longitude!! != 0.0) {
                    // Both automatic date/time and automatic time zone must report 1. Otherwise
                    // the alert with tag 3 is shown instead of sending.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                        // The server address and endpoint are stored Base64-encoded
                        val baseUrl = String(
                            Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)
                        )
                        val url = baseUrl + String(
                            Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT)
                        )
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            // Online, the body is built and posted at once with tag -2.
                            postJson(url, -2, buildRequestJson())
                        } else {
                            // Offline: keep the request in the local database
                            val recordIndex = AppUtils.getNextRecordId(activity!!)
                            // Only when the insert returns a value above -1 is the saved dialog
                            // shown and the counter advanced. A failed insert leaves the next
                            // record id unchanged, so the same index is tried next time.
                            val recordId = mDbManager.insertUnsentRecord(recordIndex, url, buildRequestJson())
                            if (recordId > -1) {
                                DialogHelper.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.record_saved_successfully),
                                    getString(R.string.ok),
                                    this,
                                    1
                                )
                                val newIndex = recordIndex + 1
                                AppUtils.setNextRecordId(newIndex, activity!!)
                            }
                        }
                    } else {
                        DialogHelper.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.date_time_time_zone),
                            getString(R.string.ok),
                            this,
                            3
                        )
                    }
                } else DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.location),
                    getString(R.string.ok),
                    this,
                    2
                )
            }
            // Preselects the current park by matching its id among the items. With no park chosen
            // (-1), indexOfFirst gives -1.
            R.id.etParks -> showSpinnerDialogWithOption(
                getString(R.string.parks_1),
                parkItems,
                parksInput!!,
                parkItems.indexOfFirst { it.id == selectedParkId.toString() },
                this,
                true
            )
            R.id.etTownName -> showSpinnerDialogWithOption(
                syncData!!.getData()!!.getParentFilterTitle(),
                townItems,
                townNameInput!!,
                townIndex,
                this,
                true
            )
            // The UC list is rebuilt from selectedTownId on every tap, so a single matching UC is
            // filled again and its parks are rebuilt before the dialog opens.
            R.id.etUcName -> {
                ucItems = buildUcItems(syncData!!.getData()!!.getUcs(), selectedTownId)
                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    ucItems,
                    ucNameInput!!,
                    ucIndex,
                    this,
                    true
                )
            }
        }
    }

    /**
     * Clears the activity's back-press callback and then loads the sync data into the form. It
     * relies on the views from initLayout already being bound.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        applySyncData()
    }

    companion object {
        /**
         * Shared by all instances through the companion object and overwritten by every
         * newInstance call.
         */
        private var pendingArguments: Bundle? = null

        /**
         * Sets the arguments, title and last error code before the fragment is attached, and also
         * keeps the bundle in pendingArguments.
         */
        fun newInstance(bundle: Bundle, title: String, errorCode: Int): ParksFragment {
            val fragment = ParksFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = errorCode
            pendingArguments = bundle
            return fragment
        }
    }
}
