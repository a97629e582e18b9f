/*
 * Collects one sahulat bazaar report and sends it to the server, or stores it for later when there
 * is no network. The user picks a town or division, then a bazaar or the "other" entry with a
 * typed place name, answers the synced questions and takes a picture. setupListeners calls
 * loadSyncData, which reads the stored sync JSON, builds the town choices and fills the question
 * list. Adapter callbacks write answers into the companion's shared submission list by position,
 * so loadQuestions must run before any answer arrives. Submitting runs validateInputs, the
 * location check and the automatic time check, then buildSubmissionObject. Dialog flags sent back
 * through onDialogCancel decide what happens after each alert.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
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
import java.util.Calendar
import java.util.Collections
import kotlinx.android.synthetic.main.sahulat_bazar_fragment_layout.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.MarketRecord
import test.andrew.wow.MessageObject
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.NetworkUtils
import test.andrew.wow.ParkItemComparator
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionObject
import test.andrew.wow.SahulatQuestionAdapter
import test.andrew.wow.SahulatSubmission
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.Town
import test.andrew.wow.TownNameComparator
import test.andrew.wow.UIHelper
import test.andrew.wow.UserMainObject

/**
 * Fragment responsible for collecting and submitting sahulat bazaar data.
 */
class SahulatBazaarFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener,
    AlertListener, DialogHelperFragment.ConfirmListener,
    DialogHelperFragment.DialogResultListener, QuestionAdapter.AnswerListener,
    SahulatQuestionAdapter.TextChangeListener,
    SahulatQuestionAdapter.ItemSelectListener, BaseFragment.OnImageResultListener {

    private lateinit var townNameEdit: EditText
    private lateinit var sahulatBazaarEdit: EditText
    private var submitButton: Button? = null
    /**
     * Read and written only through the getter and setter pairs further down; nothing else in this
     * class uses it.
     */
    private var townSpinnerPosition: Int = 0
    private var placeSpinnerPosition: Int = 0
    private lateinit var townInputLayout: TextInputLayout
    private lateinit var questionsRecyclerView: RecyclerView
    private lateinit var captureImageButton: Button
    private lateinit var imageFrame: FrameLayout
    private lateinit var imagePreview: ImageView
    /**
     * Set in onActivityResult to the decoded picture, after any rotation and scaling, and shown in
     * imagePreview.
     */
    private var capturedBitmap: Bitmap? = null
    private lateinit var placeNameEdit: EditText
    private lateinit var placeNameLayout: TextInputLayout
    private lateinit var questionsAdapter: SahulatQuestionAdapter
    /**
     * Replaced on each loadSyncData call and offered as the choices when the town field is tapped.
     */
    private var townItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * Empty until a town is chosen, or until buildTownItems finds exactly one town and fills it at
     * once.
     */
    private var sahulatBazaarItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * Passed as the preselected index when the town dialog opens, unlike the bazaar dialog, which
     * computes one from selectedPlaceId.
     */
    private val NO_TOWN_INDEX = -1
    /**
     * Stays -1 until a town is chosen or auto-filled. validateInputs checks the town text, not
     * this id.
     */
    private var selectedTownId = -1
    /**
     * Holds 0 when the "other" entry is chosen, because that entry's itemId is "0".
     */
    private var selectedPlaceId = -1
    /**
     * Starts as an empty default object and is replaced by the parsed sync JSON in loadSyncData,
     * or from outside through setSyncDataMainObject.
     */
    private var syncDataMainObject = SyncDataMainObject()
    /**
     * An empty value means no picture yet, and validateInputs rejects the report. onImageResult
     * and onActivityResult both set it.
     */
    private var encodedPicture: String = ""

    companion object {
        /**
         * Lives in the companion, so it keeps the bundle from the latest newInstance call,
         * whichever instance made it.
         */
        private var sharedBundle: Bundle? = null
        /**
         * Shared by every instance. Adapter callbacks index it by list position, and
         * buildQuestionsJson and areQuestionsAnswered read it at submit time.
         */
        private var sahulatSubmissionList: ArrayList<SahulatSubmission> = ArrayList()

        /**
         * Sets sahulat submission list.
         *
         * @param sahulatSubmissionList data container.
         */
        fun setSahulatSubmissionList(sahulatSubmissionList: ArrayList<SahulatSubmission>) {
            // Stores the reference itself. loadQuestions hands the same list to the adapter, so
            // edits made through either one are seen by both.
            Companion.sahulatSubmissionList = sahulatSubmissionList
        }

        /**
         * Returns list of sahulat submission list
         */
        fun getSahulatSubmissionList(): ArrayList<SahulatSubmission> {
            return sahulatSubmissionList
        }

        /**
         * Creates SahulatBazaarFragment
         * @param bundle the arguments supplied when the fragment was instantiated
         * @param title represents fragment Title
         * @param lastError error code handed to the fragment
         */
        fun newInstance(bundle: Bundle, title: String, lastError: Int): SahulatBazaarFragment {
            val sahulatBazaarFragment = SahulatBazaarFragment()
            sahulatBazaarFragment.arguments = bundle
            sahulatBazaarFragment.fragmentTitle = title
            sahulatBazaarFragment.lastErrorCode = lastError
            // Besides the instance's arguments, the bundle is also kept in the companion.
            sharedBundle = bundle
            return sahulatBazaarFragment
        }
    }

    /**
     * Builds the JSON object for submission
     *
     * @return data container.
     */
    private fun buildSubmissionObject(): JSONObject {
        // Read once here, so the timestamp sent is the moment the object is built, not the moment
        // the picture was taken.
        val cal = Calendar.getInstance()
        val str = AppUtils.getUserData(activity!!)
        val user = Gson().fromJson(str, UserMainObject::class.java)
        val jsonObjectSubmission = JSONObject()
        try {
            val userData = user.data
            jsonObjectSubmission.put("user_idFk", userData.user_id)
            val syncData = syncDataMainObject.data
            // Only the first district is sent. An empty districts list throws
            // IndexOutOfBoundsException, which the JSONException catch below does not handle.
            val districtObject = syncData.districts[0]
            jsonObjectSubmission.put("district_idFk", districtObject.districtId)
            jsonObjectSubmission.put("town_idFk", selectedTownId)
            // Written again by the if/else below. JSONObject.put replaces the earlier value under
            // the same key.
            jsonObjectSubmission.put("place_idFk", selectedPlaceId)

            // Uses the same service id 16 that loadSyncData passes to loadQuestions, so the place
            // type and the questions come from one service.
            jsonObjectSubmission.put(
                "place_type", findServiceName(syncData.services, 16)
            )
            // Both callers check that lastLocation is non-null with positive coordinates before
            // building, so these non-null assertions rely on that order.
            jsonObjectSubmission.put("latitude", BaseFragment.lastLocation!!.latitude)
            jsonObjectSubmission.put("longitude", BaseFragment.lastLocation!!.longitude)
            // A visible place-name field means "other" was chosen, so both place ids are sent as 0
            // with the typed name. Otherwise the name sent is usually empty, because hiding that
            // field also clears it.
            if (placeNameLayout.visibility == View.VISIBLE) {
                jsonObjectSubmission.put(Globals.GlobalKeys.PLACE_NAME, placeNameEdit.text.toString())
                jsonObjectSubmission.put(Globals.GlobalKeys.OTHER_PLACE_ID, 0)
                jsonObjectSubmission.put("place_idFk", 0)

            } else {
                jsonObjectSubmission.put(Globals.GlobalKeys.PLACE_NAME, placeNameEdit.text.toString())

                jsonObjectSubmission.put("place_idFk", selectedPlaceId)
            }
            // If the package lookup fails, the stack trace is printed and app_version is left out
            // while the rest of the object is still built.
            try {
                val pinfo = activity!!.packageManager.getPackageInfo(
                    activity!!.packageName, 0
                )
                jsonObjectSubmission.put(
                    "app_version", pinfo.versionName
                )
            } catch (err: PackageManager.NameNotFoundException) {
                err.printStackTrace()
            }

            // The submit paths reach this method only when automatic time and time zone are both
            // reported on, so the device clock is used as it stands.
            jsonObjectSubmission.put(
                "timestamp", AppUtils.formatDate(
                    cal.timeInMillis, Globals.dateFormat
                )
            )
            jsonObjectSubmission.put(
                "questionsList", buildQuestionsJson()
            )
            jsonObjectSubmission.put("mobile_access_token", userData.mobile_access_token)
            jsonObjectSubmission.put("platform", getString(R.string.android))

            jsonObjectSubmission.put("sub_place_type_id", 0)
            jsonObjectSubmission.put("sub_place_type_name", "")
            jsonObjectSubmission.put("sub_category_id", 0)
            // etComments comes from the synthetic layout import. If it is null, the safe call
            // yields null and toString turns that into the text "null".
            jsonObjectSubmission.put(
                Globals.GlobalKeys.COMMENTS, etComments?.text.toString()
            )
            // Holds the Base64 text set by onImageResult or onActivityResult. validateInputs has
            // already rejected an empty value.
            jsonObjectSubmission.put("picture", encodedPicture)

        } catch (e: JSONException) {
            // A JSONException ends the filling early, and the partly filled object is still
            // returned.
            e.printStackTrace()
        }

        return jsonObjectSubmission
    }

    /**
     * Loads sync data for this fragment
     */
    private fun loadSyncData() {
        // Each call re-reads the stored JSON, so any object given to setSyncDataMainObject is
        // replaced here.
        val jsonStr = AppUtils.getSyncDataJson(activity!!)
        syncDataMainObject = Gson().fromJson(jsonStr, SyncDataMainObject::class.java)
        // The hint wording follows the sync data: a parent_filter_title equal to the town string,
        // ignoring case, gives "select town", and any other title gives "select division".
        townInputLayout.hint = getString(
            if (syncDataMainObject.data.parent_filter_title.equals(
                    getString(R.string.town),
                    true
                )
            ) R.string.select_town else R.string.select_division
        )
        // syncDataMainObject must already be replaced before this point, because buildTownItems
        // reads sahulat_bazar from it when there is only one town.
        val townList = syncDataMainObject.data.towns
        townItems = buildTownItems(townList)
        val questionObjectList = syncDataMainObject.data.questions
        // This call also replaces the shared submission list and the adapter, so answers entered
        // before a reload are dropped.
        loadQuestions(questionObjectList, 16)
        configureDoneInput(placeNameEdit, getString(R.string.done))
    }

    /**
     * Builds question object for json
     *
     * @return JSON array of question object.
     */
    private fun buildQuestionsJson(): JSONArray {
        val jsonArrayQuestion = JSONArray()
        // Reads the shared list. A question with neither flag "yes" is a yes/no question.
        for (data in sahulatSubmissionList) {
            try {
                val jsonObjectQuestion = JSONObject()
                if (data.isTextAnswer.equals(
                        getString(R.string.yes), true
                    )
                ) {
                    // A text question sends its typed answer, as stored by onSahulatTextChanged.
                    jsonObjectQuestion.put("given_answer", data.answer)
                } else if (data.isOptionAnswer.equals(
                        getString(R.string.yes), true
                    )
                ) {
                    // An option question sends the chosen option's title as given_answer and adds
                    // its option id, both stored by onSahulatItemSelected.
                    jsonObjectQuestion.put(
                        "given_answer",
                        data.selectedOption
                    )
                    jsonObjectQuestion.put("question_option_id", data.optionId)
                } else {
                    // A yes/no question sends the localized yes or no string stored by
                    // onAnswerSelected.
                    jsonObjectQuestion.put("given_answer", data.answer)
                }
                jsonObjectQuestion.put(
                    "question_id", data.questionId
                )
                jsonArrayQuestion.put(jsonObjectQuestion)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return jsonArrayQuestion
    }

    /**
     * Validates the fields
     *
     * @return true for success.
     */
    private fun validateInputs(): Boolean {
        // The checks run in a fixed order, and only the first failure shows a dialog. For example,
        // an empty town with no picture reports only the town error.
        var validateFailed = false
        if (TextUtils.isEmpty(townNameEdit.text.toString())) {
            val errorType = getString(
                if (syncDataMainObject.data.parent_filter_title.equals(
                        getString(R.string.town),
                        true
                    )
                ) R.string.enter_town_name else R.string.enter_division_name
            )
            // The message follows the same town-or-division choice that loadSyncData uses for the
            // hint.
            showErrorDialog(errorType)
            validateFailed = true
        } else if (TextUtils.isEmpty(sahulatBazaarEdit.text.toString().trim())) {
            val errorType = getString(R.string.please_select_sahulat_bazar)
            showErrorDialog(errorType)
            validateFailed = true
        } else if (placeNameLayout.visibility == View.VISIBLE
            && TextUtils.isEmpty(placeNameEdit.text.toString().trim())
        ) {
            val errorType = getString(R.string.plase_enter_place_name)
            showErrorDialog(errorType)
            validateFailed = true
        } else if (!areQuestionsAnswered(sahulatSubmissionList)) {
            val errorType = getString(R.string.plese_fill_questionnair)
            showErrorDialog(errorType)
            validateFailed = true
        } else if (encodedPicture.isEmpty()) {
            val errorType = getString(R.string.please_take_picutre)
            showErrorDialog(errorType)
            validateFailed = true
        }


        return !validateFailed
    }

    /**
     * Builds town items
     *
     * @param townList list of town items.
     * @return list of town items.
     */
    private fun buildTownItems(townList: ArrayList<Town>): ArrayList<SpinnerItem> {
        // Towns with a null or empty name are dropped before sorting, so they never appear as
        // choices.
        val tempTownList = ArrayList<Town>()

        for (i in townList.indices) {
            val name = townList[i].town_name
            if (name != null && name.isNotEmpty()) {
                tempTownList.add(townList[i])
            }
        }

        // Positions are assigned after this sort, so each position matches the item's index in the
        // returned list.
        Collections.sort(
            tempTownList,
            TownNameComparator()
        )
        val townListFilter = ArrayList<SpinnerItem>()
        for (i in tempTownList.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.position = i
            spinnerItem.title = tempTownList[i].town_name
            spinnerItem.itemId = tempTownList[i].town_id.toString()
            townListFilter.add(spinnerItem)
        }
        // Several towns make the field open a chooser. A single town is filled in, made not
        // clickable and has its bazaars built at once. With no towns, no listener is set here and
        // the name stays empty, so validateInputs stops at the town check.
        if (townListFilter.size > 1) {
            townNameEdit.setOnClickListener(this)
        } else if (townListFilter.size == 1) {
            townNameEdit.setOnClickListener(null)
            townNameEdit.setText(townListFilter[0].title)
            // itemId holds the town_id as text, and is turned back into an Int here.
            selectedTownId = townListFilter[0].itemId.toInt()
            val data = syncDataMainObject.data
            val market = data.sahulat_bazar
            sahulatBazaarItems = buildSahulatBazaarItems(market, selectedTownId)

        }
        return townListFilter
    }

    /**
     * Builds sahulat bazaar items, followed by an "other" entry
     *
     * @param markets list of sahulat bazaar records.
     * @return list of sahulat bazaar items.
     */
    private fun buildSahulatBazaarItems(
        markets: ArrayList<MarketRecord>,
        selectedTownId: Int
    ): ArrayList<SpinnerItem> {

        // Only bazaars whose town id matches the chosen town and whose name is not null or empty
        // are kept.
        var marketList = ArrayList<MarketRecord>()
        for (i in markets.indices) {
            val name = markets[i].sahulat_bazar_name
            if (markets[i].sahulat_bazar_town_id == selectedTownId && name != null && name.isNotEmpty()) {
                marketList.add(markets[i])
            }
        }


        val marketListFilter = ArrayList<SpinnerItem>()
        for (i in marketList.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.position = i
            spinnerItem.title = marketList[i].sahulat_bazar_name
            spinnerItem.itemId = marketList[i].sahulat_bazar_id.toString()
            marketListFilter.add(spinnerItem)
        }
        // The "other" entry is always appended with id "0", so the list is never empty. For
        // example, a town with two bazaars gives three items, and a town with none gives just
        // "other".
        val spinnerItem = SpinnerItem()
        spinnerItem.position = 0
        spinnerItem.title = getString(R.string.other)
        spinnerItem.itemId = "0"
        marketListFilter.add(spinnerItem)
        // Positions were assigned before this sort and are not reassigned, so after sorting they
        // no longer follow list order.
        Collections.sort(
            marketListFilter,
            ParkItemComparator()
        )
        // With only "other" left, it is picked at once: selectedPlaceId becomes 0 and the
        // place-name field is shown.
        if (marketListFilter.size > 1) {
            sahulatBazaarEdit.setOnClickListener(this)
        } else if (marketListFilter.size == 1) {
            sahulatBazaarEdit.setOnClickListener(null)
            sahulatBazaarEdit.setText(marketListFilter[0].title)
            selectedPlaceId = marketListFilter[0].itemId.toInt()
            // The field text is compared with the localized "other" string, ignoring case, to
            // decide whether a typed place name is needed.
            if (sahulatBazaarEdit.text.toString().equals(
                    getString(R.string.other), true
                )
            ) {
                placeNameLayout.visibility = View.VISIBLE
            } else {
                placeNameLayout.visibility = View.GONE
                placeNameEdit.setText("")
            }
        }
        return marketListFilter
    }

    /**
     * Builds the submission list from the synced questions and sets up the adapter
     *
     * @param serviceId service id the questions are filtered by.
     */
    private fun loadQuestions(questions: ArrayList<QuestionObject>, serviceId: Int) {
        // position records the index in the full synced list, not in this filtered list. For
        // example, service ids [16, 5, 16] give two entries with positions 0 and 2.
        val submissionList = ArrayList<SahulatSubmission>()
        for (i in questions.indices) {
            val questionObject = questions.get(i)
            //keeping only questions of the given service
           if (questionObject.serviceId.toInt() == serviceId) {
                //instantiate object
                val data = SahulatSubmission()
                data.position = i
                //setting defaults
                data.answer = ""
                data.selectedOption = ""



                var str = ""
                // Null or empty flags and question text are stored as "", so later equals checks
                // against "yes" simply fail and never meet a null.
                str = if (questionObject.isOptionAnswer != null && questionObject.isOptionAnswer.length > 0) {
                    questionObject.isOptionAnswer
                } else ""
                data.isOptionAnswer = str
                var str1 = ""
                str1 = if (questionObject.isTextAnswer != null && questionObject.isTextAnswer.length > 0) {
                    questionObject.isTextAnswer
                } else ""
                data.isTextAnswer = str1
                var str2 = ""
                str2 = if (questionObject.questionText != null && questionObject.questionText.length > 0) {
                    questionObject.questionText
                } else ""

                data.questionText = str2
                data.optionId = questionObject.optionId
                data.questionId = questionObject.questionId
                // serviceId arrives as a non-Int type and is turned into an Int, the same way as
                // in the filter above.
                data.serviceId = questionObject.serviceId.toInt()
                data.questionType = questionObject.questionType
                submissionList.add(data)
            }
        } // loop ends

        //setting the global submission list
        setSahulatSubmissionList(submissionList)
        //instatiate adapter
        questionsAdapter = SahulatQuestionAdapter(
            activity, submissionList,
            syncDataMainObject.data.question_options, this, this
        )
        // The adapter and the companion now hold the same list, so adapter callbacks that index
        // sahulatSubmissionList by position land on the rows shown.
        questionsRecyclerView.adapter = questionsAdapter

    }  //method ends

    /**
     * Checks the answers of the questions
     *
     * @param questions updated list of values.
     * @return true if questions are already answered.
     */
    private fun areQuestionsAnswered(questions: ArrayList<SahulatSubmission>): Boolean {
        // A question with neither flag equal to "yes" needs its yes or no. An empty list passes.
        var hasError = false
        // The loop does not stop at the first gap. It returns false if any question is unanswered;
        // for example, an answered text question followed by an option question with no selection
        // gives false.
        for (q in questions) {
            if (q.isTextAnswer.equals(getString(R.string.yes), true)) {
                if (TextUtils.isEmpty(q.answer)) {
                    hasError = true
                }
            } else if (q.isOptionAnswer.equals(getString(R.string.yes), true)) {
                if (TextUtils.isEmpty(q.selectedOption)) {
                    hasError = true
                }
            } else if (TextUtils.isEmpty(q.answer)) {
                hasError = true
            }
        }
        return !hasError
    }






    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Location is started again on every resume, including a return from the location settings
     * opened by onDialogCancel with flag 2.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.sahulat_bazaar))
    }

    override fun getLayoutResId(): Int {
        return R.layout.sahulat_bazar_fragment_layout
    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }

    /**
     * loadImage shows the picture in imagePreview, and its returned text becomes the encoded
     * picture that is sent.
     */
    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        encodedPicture = loadImage(r, imagePreview)
    }

    /**
     * Any OK button brings the submit button back, whatever the flag.
     */
    override fun onDialogOk(flag: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * Each non-null assertion throws at once if the layout lacks the matching id, so every later
     * use of these lateinit views depends on this method.
     */
    override fun initLayout(v: View) {
        sahulatBazaarEdit = v.findViewById<EditText>(R.id.etSahulatBazaar)!!
        submitButton = v.findViewById(R.id.btnSubmit)
        townNameEdit = v.findViewById<EditText>(R.id.etTownName)!!
        townInputLayout = v.findViewById<TextInputLayout>(R.id.tilTown)!!
        captureImageButton = v.findViewById<Button>(R.id.btnCaptureImage)!!
        imageFrame = v.findViewById<FrameLayout>(R.id.flImage)!!
        imagePreview = v.findViewById<ImageView>(R.id.ivIContainer)!!

        questionsRecyclerView = v.findViewById<RecyclerView>(R.id.rvSahulatBazaar)!!
        placeNameEdit = v.findViewById<EditText>(R.id.etPlaceName)!!
        placeNameLayout = v.findViewById<TextInputLayout>(R.id.tilPlaceName)!!
        // This layout manager reports that it cannot scroll vertically, so the question list never
        // scrolls on its own.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Set the layout manager to your recyclerview
        questionsRecyclerView.layoutManager = layoutManager
    }

    /**
     * Both buttons send their taps to onClick, which tells them apart by view id.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureImageButton.setOnClickListener(this)

    }

    /**
     * requestCode is not checked, so any result is treated as a picture. A null bitmap leaves the
     * preview and the encoded picture unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        capturedBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (capturedBitmap != null) {
            val uri = PhotoFileUtils.getImageUri(activity, capturedBitmap!!)

            Globals.imageFile = File(uri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            // Globals.imagePath is replaced by the path that saveSmallerCopy returns, while the
            // decode below still reads imageFile.
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(
                activity,
                Globals.imagePath
            )
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the
            // assertions below would then throw.
            capturedBitmap =
                BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // landscape pictures are turned upright and scaled down
            if (capturedBitmap!!.width > capturedBitmap!!.height) {
                capturedBitmap = AppUtils.scaleBitmap(
                    PhotoFileUtils.rotateBitmap(
                        capturedBitmap, 90f
                    ), 1024, 500
                )
            }
            imagePreview.setImageBitmap(capturedBitmap)
            // A portrait picture skips the rotation and is encoded as decoded. A landscape one,
            // such as 1600 by 1200, is rotated 90 degrees and scaled before encoding.
            encodedPicture = UIHelper.getInstance().encodeTobase64(capturedBitmap)


        }
    }

    /**
     * loadSyncData writes to views bound in initLayout, so it relies on that method having run
     * first.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()

    }

    /**
     * The answer comes from the view's trimmed text, not from s. A null view gives the text
     * "null". pos indexes the shared list.
     */
    override fun onSahulatTextChanged(s: Editable?, view: EditText?, pos: Int, statement: String) {
        sahulatSubmissionList[pos].answer =
            view?.text.toString().trim()
        Log.e("Enterd Value", sahulatSubmissionList[pos].answer)

    }


    /**
     * Follows the same steps as the btnSubmit branch of onClick, but does not hide the button and
     * shows no dialog when the offline insert returns below zero.
     */
    override fun onConfirm(view: View, dialogId: Int) {
        if (view.id == R.id.btnSubmit && validateInputs()) {
            // Coordinates must both be other than zero, so a 0,0 fix counts as no location and
            // shows the location dialog with flag 2.
            if (lastLocation != null && lastLocation?.latitude!! != 0.0
                && lastLocation?.longitude!! != 0.0
            ) {
                if (AppUtils.getAutoTimeSetting(activity) == 1
                    && AppUtils.getAutoTimeZoneSetting(activity) == 1
                ) {
                    // The endpoint is the Base64-decoded base URL followed by the Base64-decoded
                    // path.
                    val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) +
                            String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                    // With a network, the object is posted under request id -2. Without one, the
                    // same object is stored as an unsent record with the URL.
                    if (NetworkUtils.isNetworkAvailable(activity!!))
                        postJson(url, -2, buildSubmissionObject())
                    else {
                        // The stored record id comes from a counter kept by AppUtils. The counter
                        // moves on only after a successful insert, so storing as id 7 leaves the
                        // next id at 8.
                        var maxID =
                            AppUtils.getNextRecordId(activity!!)
                        val resVal =
                            mDbManager.insertUnsentRecord(maxID, url,
                                buildSubmissionObject())

                        if (resVal > -1) {
                            // Flag 1 is the one onDialogCancel handles by going back and counting
                            // one more activity.
                            DialogHelper.showAlertDialog(
                                activity,
                                getString(R.string.app_name),
                                getString(R.string.record_saved_successfully),
                                getString(R.string.ok),
                                this, 1
                            )
                            maxID = maxID + 1
                            AppUtils.setNextRecordId(
                                maxID,
                                activity!!
                            )
                        }
                    }
                } else
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        getString(R.string.date_time_time_zone),
                        getString(R.string.ok),
                        this, 3
                    )
            } else {
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.location),
                    getString(R.string.ok),
                    this, 2
                )
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCaptureImage -> {
                // The picked picture comes back through onImageResult, which this fragment
                // implements and passes here as the listener.
                pickImage(activity!!, this)
            }
            // The dialog title is the sync data's parent filter title, matching the
            // town-or-division wording of the field hint.
            R.id.etTownName -> showSpinnerDialogWithOption(
                syncDataMainObject.data.parent_filter_title,
                townItems,
                townNameEdit,
                NO_TOWN_INDEX,
                this, true
            )
            R.id.btnSubmit -> {
                if (validateInputs()) {
                    // The button is hidden before the checks so a second tap cannot post twice.
                    // handleServerResponse and onDialogCancel show it again.
                    submitButton?.visibility = View.GONE
                    if (lastLocation != null && lastLocation?.latitude!! != 0.0
                        && lastLocation?.longitude!! != 0.0
                    ) {
                        if (AppUtils.getAutoTimeSetting(activity) == 1
                            && AppUtils.getAutoTimeZoneSetting(activity) == 1
                        ) {
                            // The URL is rebuilt the same way as in onConfirm.
                            val url = String(
                                Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT),
                                Charsets.UTF_8
                            ) + String(
                                Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT),
                                Charsets.UTF_8
                            )
                            if (NetworkUtils.isNetworkAvailable(activity!!))
                                postJson(url, -2, buildSubmissionObject())
                            else {
                                // The stored record id comes from the same counter as in
                                // onConfirm, and it also moves on only after a successful insert.
                                var maxID =
                                    AppUtils.getNextRecordId(activity!!)
                                val resVal =
                                    mDbManager.insertUnsentRecord(
                                        maxID, url,
                                        buildSubmissionObject()
                                    )

                                if (resVal > -1) {
                                    DialogHelper.showAlertDialog(
                                        activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_saved_successfully),
                                        getString(R.string.ok),
                                        this,
                                        1
                                    )
                                    maxID = maxID + 1
                                    AppUtils.setNextRecordId(
                                        maxID,
                                        activity!!
                                    )
                                } else {
                                    // Flag 0 has no case in onDialogCancel, so closing this alert
                                    // only shows the submit button again.
                                    DialogHelper.showAlertDialog(
                                        activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_not_saved),
                                        getString(R.string.ok),
                                        this,
                                        0
                                    )
                                }
                            }
                        } else
                            DialogHelper.showAlertDialog(
                                activity,
                                getString(R.string.app_name),
                                getString(R.string.date_time_time_zone),
                                getString(R.string.ok),
                                this, 3
                            )
                    } else {
                        // A 0,0 position counts as no location here too. Flag 2 later opens the
                        // location settings.
                        DialogHelper.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.location),
                            getString(R.string.ok),
                            this, 2
                        )
                    }
                }
            }
            // The preselected index is the first item whose id matches selectedPlaceId, or -1 when
            // none matches.
            R.id.etSahulatBazaar -> showSpinnerDialogWithOption(
                getString(R.string.sahulat_bazaar),
                sahulatBazaarItems,
                sahulatBazaarEdit,
                sahulatBazaarItems.indexOfFirst { it.id == selectedPlaceId.toString() },
                this, true
            )
        }
    }

    fun setSubmitButton(button: Button?) {
        submitButton = button
    }

    /**
     * The button comes back before the response is checked, so it reappears even for a null or
     * empty response, which shows nothing else.
     */
    override fun handleServerResponse(response: String?, requestId: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            // Any reply that does not start with a brace is shown as an error message as it
            // stands. Only brace-led replies are parsed as JSON.
            if (!response.startsWith("{"))
                showErrorDialog(response)
            else {
                val message = Gson().fromJson(response, MessageObject::class.java)
                if (message.isSuccess) {
                    // Success uses flag 1, so closing the dialog returns to the previous screen as
                    // for a stored offline record.
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        getString(R.string.activity_submiited_1),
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

    fun getSubmitButton(): Button? {
        return submitButton
    }

    override fun onListLoaded(view: View?, pos: Int, items: ArrayList<SpinnerItem>?) {
    }

    /**
     * The localized yes or no string becomes the answer. Any other checked id leaves the stored
     * answer as it was.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, pos: Int) {

        when (checkedId) {
            R.id.rbYes -> {
                sahulatSubmissionList[pos].answer = getString(R.string.yes)
            }
            R.id.rbNo -> {
                sahulatSubmissionList[pos].answer = getString(R.string.no)
            }
        }

    }

    /**
     * A null item fails the assertion, and an itemId that is not a number throws
     * NumberFormatException. The answer stores item.value, while selectedOption holds the trimmed
     * title.
     */
    override fun onSahulatItemSelected(view: View?, pos: Int, item: SpinnerItem?) {

        sahulatSubmissionList[pos].selectedOption = item!!.title.trim()
        sahulatSubmissionList[pos].answer = item.value
        sahulatSubmissionList[pos].optionId = item.itemId.toInt()
    }



    override fun onSpinnerItemIndex(tag: String, index: Int) {
    }

    /**
     * The tag is matched against both the town and division strings, ignoring case, so either
     * wording of the parent filter selects a town.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(
                getString(R.string.town),
                true
            ) || tag.equals(getString(R.string.division), true)
        ) {

            selectedTownId = spinnerObject.itemId.toInt()
            // Changing the town clears the bazaar text and rebuilds its list. If that list holds
            // only "other", buildSahulatBazaarItems fills it in again at once.
            sahulatBazaarEdit.setText("")
            val data = syncDataMainObject.data
            val market = data.sahulat_bazar
            sahulatBazaarItems = buildSahulatBazaarItems(market, selectedTownId)
        } else if (tag.equals(
                getString(R.string.sahulat_bazaar), true
            )
        ) {
            // The "other" entry sets the id to 0 and shows the place-name field. Any other bazaar
            // hides the field and clears its text.
            selectedPlaceId = spinnerObject.itemId.toInt()
            if (spinnerObject.title.equals(
                    getString(R.string.other), true
                )
            ) {
                placeNameLayout.visibility = View.VISIBLE
            } else {
                placeNameLayout.visibility = View.GONE
                placeNameEdit.setText("")
            }
        }
    }

    /**
     * Sets sync data
     *
     * @param syncDataMainObject represents updated sync data
     */
    fun setSyncDataMainObject(syncDataMainObject: SyncDataMainObject) {
        // Only the reference is replaced. The town and bazaar lists are not rebuilt, and the next
        // loadSyncData overwrites this value from stored JSON.
        this.syncDataMainObject = syncDataMainObject
    }

    fun getPlaceSpinnerPosition(): Int {
        return placeSpinnerPosition
    }

    fun setPlaceSpinnerPosition(position: Int) {
        placeSpinnerPosition = position
    }

    fun getTownSpinnerPosition(): Int {
        return townSpinnerPosition
    }

    fun setTownSpinnerPosition(position: Int) {
        townSpinnerPosition = position
    }

    /**
     * Returns the sync data
     */
    fun getSyncDataMainObject(): SyncDataMainObject {
        return syncDataMainObject
    }

    override fun onDialogCancel(flag: Int) {
        // The button is shown for every flag. Flags 0 and 3 do nothing else.
        submitButton?.visibility = View.VISIBLE
        when (flag) {
            2 -> {
                // Flag 2 opens the system location settings and starts location again. onResume
                // also restarts it when the user comes back.
                startActivity(
                    Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    )
                )
                initLocation()
            }
            1 -> {
                // Goes back first, then raises the stored activity count by one. For example, a
                // count of 4 becomes 5.
                activity!!.onBackPressed()
                val activityCount = AppUtils.getActivityCount(activity!!) + 1
                AppUtils.setActivityCount(
                    activityCount,
                    activity!!
                )
            }
            422 -> {
                // Flag 422 logs the user out and closes through the BaseFragment helper.
                logoutAndFinish()
            }
        }
    }
}
