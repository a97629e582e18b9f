/*
 * Shows a price-control questionnaire with a shop address, a comments field and a photo, and
 * submits the answers as one JSON object, or stores the request for later when there is no
 * network. The adapter's callbacks write each answer into the shared companion list
 * submissionObjects, indexed by row position. On submit the form is validated, a location fix and
 * automatic date and time settings are required, and then buildSubmitJson turns the list into the
 * request body. initLayout must run before setupQuestions, because setupQuestions dereferences the
 * fields and the list view that initLayout finds.
 */
package com.valletia.covid.fragments.tiger

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.BaseFragment
import com.google.gson.Gson
import test.andrew.wow.ImagePicker
import test.andrew.wow.NetworkUtils
import test.andrew.wow.PictureResult
import test.andrew.wow.PriceControlAdapter
import test.andrew.wow.PriceControlItem
import test.andrew.wow.QuestionObject
import test.andrew.wow.AppUtils
import test.andrew.wow.DialogHelper
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.UIHelper
import test.andrew.wow.MaskTextWatcher
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.MessageObject
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.UserMainObject

class PriceControlFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
    PriceControlAdapter.TextChangeListener,
    PriceControlAdapter.SpinnerSelectionListener, PriceControlAdapter.CheckChangeListener,
    BaseFragment.OnImageResultListener {
    var submitButton: Button? = null
    private var captureImageButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null
    private var capturedImage: Bitmap? = null

    private var questionList: RecyclerView? = null
    private var adapter: PriceControlAdapter? = null
    private var shopAddressField: EditText? = null
    private var citizenMobileField: EditText? = null
    private var commentsField: EditText? = null

    var syncData = SyncDataMainObject()
    private var pictureBase64 = ""

    // Allows letters, digits and the characters _ - space / .
    object AllowedCharsFilter : InputFilter {
        /**
         * Per the InputFilter contract, returning "" drops the whole inserted range and null keeps
         * it unchanged. So one bad character rejects the entire chunk: pasting "a#b" inserts
         * nothing, while "Shop 5/B" is kept.
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            spanned: Spanned,
            dstart: Int,
            dend: Int
        ): String? {
            for (i in start until end) {
                if ((!Character.isLetterOrDigit(source[i])) && (Character.toString(source[i]) != "_") && (Character.toString(
                        source[i]
                    ) != "-") && (
                            Character.toString(source[i]) != " ") && (
                            Character.toString(source[i]) != "/") && (
                            Character.toString(source[i]) != ".")
                ) {
                    return ""
                }
            }
            return null
        }
    }

    companion object Holder {
        /**
         * Shared through the companion so the adapter callbacks and validation all read the same
         * items. buildSubmissionObjects replaces it each time the questions are built, and every
         * callback's position is an index into it.
         */
        var submissionObjects: ArrayList<PriceControlItem> = ArrayList()
        private var savedBundle: Bundle? = null
        fun newInstance(bundle: Bundle, title: String, lastErrorCode: Int): PriceControlFragment {
            val fragment = PriceControlFragment()
            fragment.setArguments(bundle)
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            // The bundle is kept in the companion as well as set as the fragment's arguments.
            savedBundle = bundle
            return fragment
        }

        /**
         * Lets the multi-line comments field scroll its own text inside the outer
         * NestedScrollView. The listener only acts when the touched view's id matches viewId.
         */
        class ParentTouchListener(private val viewId: Int) : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (v.id == viewId) {
                    var p = v.parent
                    // Walks up the parents until the nearest NestedScrollView, which is the view
                    // that would otherwise take the drag.
                    while (p !is NestedScrollView) {
                        p = p.parent
                    }

                    // Notify the parent not to intercept touch events
                    p.requestDisallowInterceptTouchEvent(true)

                    // Masking the action means a pointer index in the upper bits does not hide
                    // ACTION_UP. Only UP hands interception back, so the parent cannot scroll
                    // while the finger is still down.
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> {
                            // Let the parent intercept touch events again
                            p.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the EditText still handles it
                // (focus, cursor, scrolling).
                return false

            }
        }

        fun attachTouchListener(editText: EditText, viewId: Int) {
            editText.setOnTouchListener(ParentTouchListener(viewId))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The location is refreshed on every resume because the submit check reads
        // BaseFragment.lastLocation and rejects a missing or zero fix.
        initLocation()
        hideActionViews()
        val title =
            resources.getString(R.string.price_control_1)
        setActivityTitle(title)
    }

    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureImageButton!!.setOnClickListener(this)
        // The mask makes the mobile number take the shape of four digits, a dash and seven digits
        // as the user types.
        citizenMobileField!!.addTextChangedListener(MaskTextWatcher("####-#######"))

    }

    override fun onDialogOk(requestId: Int) {
        // Any dialog's OK brings the submit button back, undoing the hide done on submit.
        submitButton?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Photo pipeline: the bitmap is saved to a file, a smaller copy is written, and the file
        // is decoded back. A landscape image is turned upright, and the result is shown and
        // Base64-encoded for the request.
        capturedImage = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (capturedImage != null) {
            val tempUri: Uri = PhotoFileUtils.getImageUri(activity, capturedImage!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            capturedImage = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Only an image wider than it is tall is rotated 90 degrees and then scaled with 1024
            // and 500. A portrait image keeps the size decoded from the file.
            if (capturedImage!!.width > capturedImage!!.height) {
                capturedImage = PhotoFileUtils.rotateBitmap(capturedImage, 90.0f)
                capturedImage =
                    AppUtils.scaleBitmap(capturedImage, 1024, 500)
            }

            imageView!!.setImageBitmap(capturedImage)
            //encode image to base 64
            pictureBase64 = UIHelper.getInstance().encodeTobase64(capturedImage)
        }
    }

    override fun initLayout(v: View) {
        submitButton = v.findViewById(R.id.btnSubmit)
        captureImageButton = v.findViewById(R.id.btnCaptureImage)
        imageFrame = v.findViewById(R.id.flImage)
        imageView = v.findViewById(R.id.ivIContainer)
        questionList = v.findViewById(R.id.rvPriceControl)
        shopAddressField = v.findViewById(R.id.etShopAddress)
        citizenMobileField = v.findViewById(R.id.etCitizenMobileNo)
        commentsField = v.findViewById(R.id.etComments)
        Holder.attachTouchListener(commentsField!!, R.id.etComments)
        // The layout manager refuses vertical scrolling and nested scrolling is turned off, so the
        // RecyclerView lays out every row and the outer scroll view does all the scrolling.
        val lm = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        questionList!!.layoutManager = lm
        questionList!!.isNestedScrollingEnabled = false
    }

    override fun onTextChanged(editable: Editable, editText: EditText, position: Int) {
        Log.e("Log_After Text Change", "${editText.text} $position")
        // Stores the row's text as that question's remarks, trimmed of spaces and control
        // characters. Remarks count toward validation only when a question's dropdown flag is yes.
        submissionObjects.get(position).setRemarks(editText.text.toString().trim { it <= ' ' })
    }


    override fun onSpinnerSelected(view: View, position: Int, spinnerObjects: ArrayList<SpinnerItem>) {
        submissionObjects.get(position).setSelectedOptions(spinnerObjects)
    }

    override fun onSpinnerItemSelected(view: View, position: Int, spinnerObject: SpinnerItem) {
        Log.e("Log_selectedValue", spinnerObject.title + " " + position + view.id)
        if (spinnerObject.title2 != null && spinnerObject.title2!!.isNotEmpty()) {
            // The field that gets written depends on which title the chosen item carries. If
            // title2 is set it is a quantity unit. If only title3 is set it is a sub-quantity and
            // its id. Otherwise title is used as the option title.
            submissionObjects[position].setQuantityUnit(spinnerObject.title2!!.trim { it <= ' ' })
        } else if (spinnerObject.title3 != null && spinnerObject.title3!!.isNotEmpty()) {
            submissionObjects[position].setSubQuantity(spinnerObject.title3!!.trim { it <= ' ' })
            submissionObjects[position].setSubQuantityId(spinnerObject.optionId)
        } else {
            submissionObjects[position].setOptionTitle(spinnerObject.title!!.trim { it <= ' ' })
        }
        // In every branch optionId and typeId are overwritten. So after picking a unit item, the
        // question's optionId is the unit item's id.
        submissionObjects[position].setOptionId(spinnerObject.optionId)
        submissionObjects[position].setTypeId(spinnerObject.typeId.toInt())
    }

    override fun onCheckChanged(compoundButton: CompoundButton, isChecked: Boolean, position: Int) {
        Log.e("Log_check box", "$isChecked $position")
        // A checked box stores the localized yes string and an unchecked one stores "".
        // anyAnswered and isSubmissionValid treat "" as an unanswered question.
        val value = if (isChecked.toString().equals("true", true)) getString(R.string.yes) else ""
        submissionObjects[position].setCheckStatus(value)
    }


    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        setupQuestions()
    }

    override fun onSpinnerItemIndex(tag: String, index: Int) {
    }

    override fun restoreState(bundle: Bundle?) {}
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
    }

    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        // A second route for a photo, from the image picker. pictureBase64 is what validateForm
        // checks, so the picture requirement is met once this or onActivityResult sets it.
        pictureBase64 = loadImage(r, imageView!!)
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCaptureImage -> {
                // Only starts the picker. The result comes back through onImageResult or
                // onActivityResult.
                pickImage(activity!!, this)

            }
            R.id.btnSubmit -> {
                if (validateForm()) {
                    // Hiding the button blocks a second tap while the request is running.
                    // onDialogOk, handleServerResponse and onDialogCancel show it again.
                    submitButton?.visibility = View.GONE
                    var locationEnabled = false
                    // A fix counts only if both latitude and longitude are other than zero. A null
                    // lastLocation counts as no fix.
                    if ((BaseFragment.lastLocation?.latitude ?: 0.0) != 0.0 &&
                        (BaseFragment.lastLocation?.longitude ?: 0.0) != 0.0
                    ) {
                        locationEnabled = true
                    }

                    // Failing checks show a dialog and return early. The dialog request ids are 2
                    // for location, 3 for date and time, and 1 for a record saved offline;
                    // onDialogCancel acts on them.
                    if (!locationEnabled) {
                        DialogHelper.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.location),
                            getString(R.string.ok),
                            this,
                            2
                        )
                        return
                    } else if (AppUtils.getAutoTimeSetting(activity) != 1 || AppUtils.getAutoTimeZoneSetting(
                            activity
                        ) != 1
                    ) {
                        DialogHelper.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.date_time_time_zone),
                            getString(R.string.ok),
                            this,
                            3
                        )
                        return
                    }
                    // The endpoint is built by Base64-decoding the base URL and the path from
                    // Globals as UTF-8 and joining them. The same URL is used when posting now and
                    // when storing the request offline.
                    var url = String(
                        Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT),
                        Charsets.UTF_8
                    )
                    url = url + (String(
                        Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT),
                        Charsets.UTF_8
                    ))
                    if (NetworkUtils.isNetworkAvailable(activity!!)) {
                        // The location check above guarantees lastLocation is non-null and
                        // non-zero, which buildSubmitJson needs for its !! reads. The reply
                        // arrives in handleServerResponse with requestId -2.
                        postJson(url, -2, buildSubmitJson())
                    } else {
                        //check next submission id
                        val submissionId = AppUtils.getNextRecordId(activity!!)

                        //save offline request to database
                        if (mDbManager.insertUnsentRecord(
                                submissionId,
                                url,
                                buildSubmitJson()
                            ) > -1
                        ) {
                            DialogHelper.showAlertDialog(
                                activity, getString(R.string.app_name),
                                getString(R.string.record_saved_successfully),
                                getString(R.string.ok), this, 1
                            )

                            AppUtils.setNextRecordId(submissionId + 1, activity!!)
                        }
                    }
                }
            }
        }
    }

    override fun onDialogCancel(buttonId: Int) {
        submitButton?.visibility = View.VISIBLE
        // Id 1 follows a successful submit or offline save: it leaves the screen and adds one to
        // the stored activity count. Id 2 opens the location settings and asks for location again.
        // Id 3 only restores the button.
        when (buttonId) {
            422 -> logoutAndFinish()

            1 -> {
                activity!!.onBackPressed()
                AppUtils.setActivityCount(AppUtils.getActivityCount(activity!!) + 1, activity!!)
            }

            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
        }
    }

    override fun handleServerResponse(responseData: String?, requestId: Int) {
        submitButton?.visibility = View.VISIBLE
        // A null or empty reply only restores the button. A reply that does not start with "{" is
        // shown as an error message as it is, and is not parsed as JSON.
        if (responseData != null && responseData.isNotEmpty()) {
            if (!responseData.startsWith("{")) {
                showErrorDialog(responseData)
                return
            }
            val messageObject = Gson().fromJson(
                responseData,
                MessageObject::class.java
            )
            if (messageObject.isSuccess) {
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.activity_submiited_1),
                    getString(R.string.ok),
                    this,
                    1
                )
            } else {
                // An unsuccessful reply goes to the shared handler in BaseFragment, which receives
                // the parsed message object.
                handleResponseMessage(messageObject)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.price_control_fragment_layout
    }

    /**
     * The user ids and the access token come from the stored user JSON. place_type is the service
     * name found for id 9, from the syncData loaded in setupQuestions. The place and sub-type
     * fields are sent as fixed zeros or empty values.
     */
    private fun buildSubmitJson(): JSONObject {
        val c = Calendar.getInstance()
        val userMainObject = Gson().fromJson(
            AppUtils.getUserData(activity!!),
            UserMainObject::class.java
        )
        val submitObject = JSONObject()
        try {
            submitObject.put("user_idFk", userMainObject.data.userId)
            submitObject.put("district_idFk", userMainObject.data.districtId)
            submitObject.put("town_idFk", userMainObject.data.townId)
            submitObject.put("place_idFk", 0)
            submitObject.put("place_type", findServiceName(syncData.data.services, 9))
            submitObject.put("latitude", BaseFragment.lastLocation!!.latitude)
            submitObject.put("longitude", BaseFragment.lastLocation!!.longitude)
            submitObject.put("shop_address", shopAddressField!!.text.toString())
            submitObject.put(Globals.Keys.KEY_COMMENTS, commentsField!!.text.toString())
            try {
                val pInfo =
                    activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                submitObject.put("app_version", version)
            } catch (e1: PackageManager.NameNotFoundException) {
                e1.printStackTrace()
            }
            submitObject.put(
                "timestamp",
                AppUtils.formatTimestamp(c.timeInMillis, Globals.timestampFormat)
            )
            submitObject.put("questionsList", buildAnswersArray())
            submitObject.put(
                "mobile_access_token",
                userMainObject.data.mobileAccessToken
            )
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

    private fun setupQuestions() {
        // The address field capitalizes words and only accepts the characters AllowedCharsFilter
        // passes.
        shopAddressField!!.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        shopAddressField!!.filters = arrayOf<InputFilter>(AllowedCharsFilter)
        shopAddressField!!.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        shopAddressField!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        // The stored sync JSON supplies both the question list and the options handed to the
        // adapter. It also replaces syncData, which buildSubmitJson later reads.
        syncData = Gson().fromJson(
            AppUtils.getSyncDataJson(activity!!),
            SyncDataMainObject::class.java
        )
        buildSubmissionObjects(
            syncData.data.questions,
            9
        )
    }

    /**
     * A question with selected options gives one entry per option, with the option title as
     * remarks and blank sub-quantity fields. Example: two selected options give two entries that
     * share question_id and given_answer. Any other question gives exactly one entry with its
     * remarks, unit and sub-quantity.
     */
    private fun buildAnswersArray(): JSONArray {
        val ansArray = JSONArray()
        var answerObject: JSONObject
        for (question in submissionObjects) {
            try {
                if (question.selectedOptions.size > 0) {
                    for (answer in question.selectedOptions) {
                        answerObject = JSONObject()
                        answerObject.put("given_answer", question.checkStatus)
                        answerObject.put(Globals.Keys.KEY_REMARKS, answer.title)
                        answerObject.put(Globals.Keys.KEY_ACTION, question.action)
                        answerObject.put("question_option_sub_quantity", "")
                        answerObject.put("question_option_sub_quantity_id", "")
                        answerObject.put("quantity_unit", " ")
                        answerObject.put("question_id", question.questionId)
                        answerObject.put("question_option_id", answer.optionId)
                        ansArray.put(answerObject)
                    }
                } else {
                    answerObject = JSONObject()
                    answerObject.put("given_answer", question.checkStatus)
                    answerObject.put(Globals.Keys.KEY_REMARKS, question.remarks)
                    answerObject.put(Globals.Keys.KEY_ACTION, question.action)
                    answerObject.put("question_id", question.questionId)
                    answerObject.put("quantity_unit", question.quantityUnit)
                    answerObject.put("question_option_sub_quantity", question.subQuantity)
                    answerObject.put("question_option_sub_quantity_id", question.subQuantityId)
                    answerObject.put("question_option_id", question.optionId)
                    ansArray.put(answerObject)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ansArray
    }

    /**
     * The checks run in a fixed order and only the first failure is reported: questionnaire, then
     * shop address, then picture.
     */
    private fun validateForm(): Boolean {
        var hasError = false
        var error = ""
        if (!isSubmissionValid(submissionObjects)) {
            error = getString(R.string.plese_fill_questionnair)
            hasError = true
        } else if (TextUtils.isEmpty(shopAddressField!!.text.toString().trim { it <= ' ' })) {
            error = getString(R.string.enter_shop_address)
            hasError = true
        } else if (pictureBase64.length == 0) {
            error = getString(R.string.please_take_picutre)
            hasError = true
        }

        if (hasError) {
            showErrorDialog(error)
        }

        return !hasError
    }

    /**
     * Generates ui for all questions
     */
    private fun buildSubmissionObjects(
        questionObjects: ArrayList<QuestionObject>,
        placeTypeId: Int
    ) {
        var questionObject: PriceControlItem
        val submissionObjects = ArrayList<PriceControlItem>()
        for (j in questionObjects.indices) {
            // Only questions whose serviceId equals placeTypeId are kept, and itemIndex keeps each
            // one's index in the full list. Example: with serviceIds [9, 4, 9], two items are
            // built with itemIndex 0 and 2.
            if (questionObjects[j].serviceId.toInt() == placeTypeId) {
                questionObject = PriceControlItem()
                questionObject.setItemIndex(j)
                questionObject.setQuestionId(questionObjects[j].questionId)
                questionObject.setQuestionText(questionObjects[j].questionText)
                questionObject.setCheckStatus("")
                questionObject.setAnswerText("")
                questionObject.setOptionTitle("")
                // Null or empty dropdown and textbox values are stored as "", so the later checks
                // compare against an empty string instead of null.
                questionObject.setDropdown(if (questionObjects[j].dropdown != null && questionObjects[j].dropdown!!.isNotEmpty()) questionObjects[j].dropdown!! else "")
                questionObject.setTextbox(
                    if (questionObjects[j].textbox != null && questionObjects[j].textbox!!
                            .isNotEmpty()
                    ) questionObjects[j].textbox!! else ""
                )
                questionObject.setDropdown2(if (questionObjects[j].dropdown2 != null && questionObjects[j].dropdown2!!.isNotEmpty()) questionObjects[j].dropdown2!! else "")
                questionObject.setDropdown3(if (questionObjects[j].dropdown3 != null && questionObjects[j].dropdown3!!.isNotEmpty()) questionObjects[j].dropdown3!! else "")
                questionObject.setTypeId(questionObjects[j].typeId)
                questionObject.setSubQuantityId(questionObjects[j].subQuantityId)
                questionObject.setPlaceTypeId(questionObjects[j].serviceId.toInt())
                questionObject.setAction(questionObjects[j].action)
                submissionObjects.add(questionObject)
            }
        }
        // The local list is published to the companion before the adapter is made. The adapter
        // gets the same list, so callback positions line up with submissionObjects.
        Holder.submissionObjects = submissionObjects
        adapter = PriceControlAdapter(
            activity, submissionObjects,
            syncData.data.questionOptions, this, this, this
        )
        questionList!!.adapter = adapter
    }

    /**
     * Returns true as soon as any item has a non-empty checkStatus, and false when all are empty.
     * An empty list also returns true. Example: ["", "", yes] gives true and ["", ""] gives false.
     */
    private fun anyAnswered(submissionObjects: ArrayList<PriceControlItem>): Boolean {
        var notDone = false
        for (i in submissionObjects.indices) {
            if (TextUtils.isEmpty(submissionObjects[i].checkStatus)) {
                notDone = true
            } else {
                return true
            }
        }
        return !notDone
    }

    private fun isSubmissionValid(submissionObjects: ArrayList<PriceControlItem>): Boolean {
        var isSubmissionValid = false
        var incomplete = false
        var text = ""
        //check at least one question is answered
        incomplete = !anyAnswered(submissionObjects)

        //check disputed answers
        for (j in submissionObjects.indices) {
            // Unanswered questions are skipped, so their dropdown and remarks requirements apply
            // only once checkStatus is set.
            text = submissionObjects[j].checkStatus
            if (text.length > 0) {
                // With actionFlag yes, an answered question needs an action. If its dropdown is
                // also yes, it needs remarks or at least one selected option. If dropdown2 is yes
                // as well, it needs a quantity unit. All yes comparisons ignore case.
                if (submissionObjects[j].actionFlag.equals(getString(R.string.yes), true)) {
                    //check action
                    if (TextUtils.isEmpty(submissionObjects[j].action)) {
                        incomplete = true
                    }

                    //check remarks if and only if dispute is selected
                    if (submissionObjects[j].dropdown.equals(getString(R.string.yes), true)) {
                        //check remarks
                        if (TextUtils.isEmpty(submissionObjects[j].remarks)) {
                            if (submissionObjects[j].selectedOptions.size == 0) {
                                incomplete = true
                            }
                        }

                        //check photo
                        if (submissionObjects[j].dropdown2.equals(getString(R.string.yes), true)) {
                            if (TextUtils.isEmpty(submissionObjects[j].quantityUnit)) {
                                incomplete = true
                            }
                        }
                    }
                } else if (submissionObjects[j].dropdown.equals(getString(R.string.yes), true)) {
                    //check remarks
                    if (TextUtils.isEmpty(submissionObjects[j].remarks)) {
                        if (submissionObjects[j].selectedOptions.size == 0) {
                            incomplete = true
                        }
                    }
                }
            }
        }

        //change flag
        isSubmissionValid = !incomplete
        return isSubmissionValid
    }
}
