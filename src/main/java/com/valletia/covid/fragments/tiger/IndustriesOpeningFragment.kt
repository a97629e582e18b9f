/*
 * Collects one "industries opening" record and sends it: a town or division, a UC or police
 * station, an industry place, yes/no answers, a photo and the device location. It posts the record
 * as JSON, or stores it locally when there is no network. parseSyncData reads the cached sync
 * JSON, builds the town list and the questions, and needs the views bound by initLayout first.
 * Picking a town rebuilds the UC list, and picking a UC rebuilds the industry list. A list with
 * one entry fills its field and cascades to the next list. Selections live in townId, ucId and
 * industryId, answers live in questionSubmitObjects, and on submit validateForm runs before the
 * location and time-setting checks.
 */
package com.valletia.covid.fragments.tiger

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import com.google.gson.Gson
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
import test.andrew.wow.BaseFragment.OnImageResultListener
import test.andrew.wow.BaseFragment.OnSpinnerSelectListener
import test.andrew.wow.DialogHelper
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.DialogHelperFragment.ConfirmListener
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.IndustryComparator
import test.andrew.wow.IndustryObject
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
import test.andrew.wow.UcLocation
import test.andrew.wow.UcNameComparator
import test.andrew.wow.UserMainObject

class IndustriesOpeningFragment : BaseFragment(), OnSpinnerSelectListener, AlertListener, QuestionAdapter.AnswerListener,
    OnImageResultListener {
    private var townNameInput: EditText? = null
    private var industryOpenInput: EditText? = null
    private var ucNameInput: EditText? = null
    var submitButton: Button? = null
    private var townLayout: TextInputLayout? = null
    private var ucLayout: TextInputLayout? = null
    private var industryRecycler: RecyclerView? = null
    private var captureImageButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imageView: ImageView? = null
    /**
     * Latest picked bitmap; onActivityResult replaces it several times as the capture is saved,
     * decoded again and possibly rotated.
     */
    private var bitmapImageData: Bitmap? = null
    private var placeNameInput: EditText? = null
    private var placeNameLayout: TextInputLayout? = null
    /**
     * Built once in parseSyncData; ucList is rebuilt on each town choice and industryList on each
     * UC choice, by the build*Items methods.
     */
    private var townList = ArrayList<SpinnerItem>()
    private var industryList = ArrayList<SpinnerItem>()
    private var ucList = ArrayList<SpinnerItem>()

    /**
     * Preselected position passed to the town picker dialog; as a val it stays -1.
     */
    private val townIndex = -1

    /**
     * -1 until a town is picked or auto-selected; it filters the UC list and is sent as town_idFk.
     */
    private var townId = -1
    /**
     * Starts as an empty object and is replaced by parseSyncData; every list builder and
     * buildRequestObject read from it.
     */
    var syncDataMobileMainObject = SyncDataMainObject()
    private val ucIndex = -1
    private var ucId = -1
    /**
     * One entry per question of service 6, in the same order as the adapter's list, so an adapter
     * position indexes this list directly.
     */
    private val questionSubmitObjects = ArrayList<QuestionSubmitObject>()
    /**
     * Sent as place_idFk; set to 0 when the "Other" entry is chosen and reset to -1 when the UC
     * changes.
     */
    private var industryId = -1

    /**
     * Created lazily by findViewCached and emptied in onDestroyView, so views from a destroyed
     * hierarchy are not returned later.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Empty until a picture is loaded; validateForm refuses to submit while it is empty, and it is
     * sent as "picture".
     */
    private var pictureBase64 = ""

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Location is refreshed on every resume, which also covers returning from the location
     * settings opened by dialog 2.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        val activityTitle = this.resources.getString(R.string.industries_opening)
        setActivityTitle(activityTitle)
    }


    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * parseSyncData dereferences townLayout, ucLayout and placeNameInput, so it depends on
     * initLayout having bound them.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        parseSyncData()
    }


    /**
     * Only the two buttons are wired here; the town, UC and industry fields get or lose their
     * click listener in the build*Items methods, depending on how many entries each list has.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        captureImageButton!!.setOnClickListener(this)

    }

    /**
     * Any dialog's OK brings the submit button back, undoing the GONE set in onClick.
     */
    override fun onDialogOk(dialogId: Int) {
        submitButton?.visibility = View.VISIBLE

    }

    /**
     * requestCode is not checked; ImagePicker decides from resultCode and data, and a null bitmap
     * leaves every field as it was. The bitmap is written to a file through a URI and a smaller
     * copy is saved, which replaces Globals.imagePath. The bitmap shown and encoded is then
     * decoded again from Globals.imageFile's path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmapImageData = ImagePicker.getImageFromResult(this.activity, resultCode, data)
        if (bitmapImageData != null) {
            val uri = PhotoFileUtils.getImageUri(this.activity, bitmapImageData!!)
            Globals.imageFile = File(uri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(this.activity, Globals.imagePath)
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Landscape captures are rotated upright and scaled down
            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                // For example, a 4000x3000 capture has width greater than height, so it is rotated
                // 90 degrees and then passed to scaleBitmap.
                bitmapImageData = AppUtils.scaleBitmap(PhotoFileUtils.rotateBitmap(bitmapImageData, 90.0f), 1024, 500)
            }
            imageView!!.setImageBitmap(bitmapImageData)
            // Setting pictureBase64 here is what lets the picture check in validateForm pass.
            pictureBase64 = UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
    }

    /**
     * position lines up with questionSubmitObjects because setupQuestions builds that list in the
     * adapter's order. Radio ids other than rbYes and rbNo leave the answer unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbYes -> {
                questionSubmitObjects[position].answer = getString(R.string.yes)
            }
            R.id.rbNo -> {
                questionSubmitObjects[position].answer = getString(R.string.no)
            }
        }
    }

    /**
     * Index callbacks are ignored; only onSpinnerItemSelected reacts to picks.
     */
    override fun onSpinnerItemIndex(
        tag: String,
        index: Int
    ) {

    }

    /**
     * tag is the title the picker dialog was opened with, compared without case; the town field
     * opens with parent_filter_title, so both the town and the division wording must match.
     */
    override fun onSpinnerItemSelected(
        tag: String,
        spinnerObject: SpinnerItem
    ) {
        when {
            tag.equals(getString(R.string.town), ignoreCase = true) || tag.equals(
                getString(R.string.division),
                ignoreCase = true
            ) -> {
                // Changing the town clears the UC and industry text and ucId before rebuilding
                // UCs; if the town has exactly one UC, buildUcItems selects it and rebuilds the
                // industries too.
                townId = spinnerObject.id.toInt()
                industryOpenInput!!.setText("")
                ucNameInput!!.setText("")
                ucId = -1
                ucList = buildUcItems(syncDataMobileMainObject.data.ucs, townId)

            }
            tag.equals(getString(R.string.industries_1), ignoreCase = true) -> {
                industryId = spinnerObject.id.toInt()
                // Choosing "Other" shows the place-name field. Its visibility also decides whether
                // validateForm requires a place name and whether buildRequestObject sends the name
                // and the UC id.
                if (spinnerObject.name.equals(getString(R.string.other), ignoreCase = true)) {
                    placeNameLayout!!.visibility = View.VISIBLE

                } else {
                    placeNameLayout!!.visibility = View.GONE
                    placeNameInput!!.setText("")
                }

            }

            tag.equals(getString(R.string.uc), ignoreCase = true) || tag.equals(
                getString(R.string.police_stations),
                ignoreCase = true
            ) -> {
                // A new UC empties the industry choice, so the old industryId can't be sent with a
                // UC it doesn't belong to.
                industryOpenInput!!.setText("")
                industryId = -1
                ucId = spinnerObject.id.toInt()
                industryList = buildIndustryItems(syncDataMobileMainObject.data.industries_opening, ucId)

            }


        }
    }

    /**
     * The submit button is restored for every dialog id. Id 1 is the success and saved-record
     * alert, 422 logs out, and 2 is the missing-location alert; ids 0 and 3 only restore the
     * button.
     */
    override fun onDialogCancel(dialogId: Int) {
        submitButton?.visibility = View.VISIBLE
        when (dialogId) {
            1 -> {
                activity!!.onBackPressed()
                // Runs after onBackPressed and raises the stored activity count by one, e.g. 4
                // becomes 5.
                val itemIndex = AppUtils.getActivityCount(activity!!) + 1
                AppUtils.setActivityCount(itemIndex, activity!!)
            }
            422 -> logoutAndFinish()

            2 -> {
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(settingsIntent)
                // initLocation runs at once, before the user has changed settings; onResume calls
                // it again on return.
                initLocation()
            }

        }
    }

    /**
     * A null or empty response only restores the button. A response that doesn't start with "{" is
     * shown raw as an error, and otherwise it is parsed as a MessageObject. Success opens dialog
     * 1, which onDialogCancel answers by leaving the screen.
     */
    override fun handleServerResponse(response: String?, dialogId: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            if (!response.startsWith("{")) {
                showErrorDialog(response)
            } else {
                val messageObject = Gson().fromJson(
                    response,
                    MessageObject::class.java
                )
                if (messageObject.success) {
                    DialogHelper.showAlertDialog(
                        this.activity,
                        getString(R.string.app_name),
                        getString(R.string.activity_submiited_1),
                        getString(R.string.ok),
                        this,
                        1
                    )
                } else {
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    /**
     * Second way a picture arrives; loadImage shows it in imageView and its return value becomes
     * the Base64 sent with the record.
     */
    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        pictureBase64 = loadImage(r, imageView!!)
    }

    override fun initLayout(v: View) {
        townNameInput = v.findViewById(R.id.etTownName)
        industryOpenInput = v.findViewById(R.id.etIndustryOpen)
        submitButton = v.findViewById(R.id.btnSubmit)
        ucNameInput = v.findViewById(R.id.etUcName)
        townLayout = v.findViewById(R.id.tilTown)
        ucLayout = v.findViewById(R.id.tilUc)
        captureImageButton = v.findViewById(R.id.btnCaptureImage)
        imageFrame = v.findViewById(R.id.flImage)
        imageView = v.findViewById(R.id.ivIContainer)
        industryRecycler = v.findViewById(R.id.rvIndustryOpening)
        placeNameInput = v.findViewById(R.id.etPlaceName)
        placeNameLayout = v.findViewById(R.id.tilPlaceName)


        // Vertical scrolling is turned off and nested scrolling disabled, so the question list
        // lays out at full height inside the screen's own scrolling.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        industryRecycler!!.layoutManager = layoutManager
        industryRecycler!!.isNestedScrollingEnabled = false

    }

    override fun getLayoutResId(): Int {
        return R.layout.industries_opening_fragment_layout
    }

    /**
     * Returns null without caching when the fragment has no view or the id isn't found, so a later
     * call looks again. Found views are cached by resource id.
     */
    @SuppressLint("UseSparseArrays")
    fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        if (viewCache == null || viewCache!![resId] == null) {
            val v = view ?: return null
            val childView =
                v.findViewById<View>(resId) ?: return null
            viewCache!![resId] = childView
            return childView
        } else {
            return viewCache!![resId]
        }
    }


    override fun restoreState(savedState: Bundle?) {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCaptureImage -> pickImage(
                this.activity!!,

                this
            )

            R.id.btnSubmit -> {
                // validateForm shows its own error dialog, so a false result needs nothing more
                // here.
                if (validateForm()) {
                    // The button stays hidden while a submission is in progress;
                    // handleServerResponse, onDialogCancel and onDialogOk make it
                    // visible again.
                    submitButton?.visibility = View.GONE

                    // Used only by the error dialog at the end; the send and save paths return
                    // before reaching it.
                    val msg: Int
                    val errorCode: Int
                    // Submission needs a known location with both latitude and longitude other than
                    // zero; otherwise dialog id 2 is shown, and onDialogCancel answers it by
                    // opening the location settings.
                    if (BaseFragment.lastLocation == null || !(BaseFragment.lastLocation!!.latitude != 0.0 && BaseFragment.lastLocation!!.longitude != 0.0)) {
                        msg = R.string.location
                        errorCode = 2
                    } else {
                        // Both the automatic time and the automatic time-zone settings must read
                        // 1, or dialog 3 is shown instead of sending.
                        if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                                activity
                            ) == 1
                        ) {
                            // Endpoint parts are stored Base64-encoded
                            val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) +
                                    String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT))
                            // The request object is built inside each branch, so its timestamp is
                            // taken at the moment of sending or saving.
                            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                                postJson(url, -2, buildRequestObject())
                            } else {
                                // Offline: keep the record locally for a later upload
                                val recordId = AppUtils.getNextRecordId(activity!!)
                                val result = mDbManager.insertUnsentRecord(recordId, url, buildRequestObject())
                                if (result > -1) {
                                    DialogHelper.showAlertDialog(
                                        this.activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_saved_successfully),
                                        getString(R.string.ok),
                                        this,
                                        1
                                    )
                                    AppUtils.setNextRecordId(recordId + 1, activity!!)
                                } else {
                                    DialogHelper.showAlertDialog(
                                        this.activity,
                                        getString(R.string.app_name),
                                        getString(R.string.record_not_saved),
                                        getString(R.string.ok),
                                        this,
                                        0
                                    )
                                }
                            }
                            // Returning here skips the shared error dialog below, whose msg and
                            // errorCode were never assigned on this path.
                            return

                        } else {
                            msg = R.string.date_time_time_zone
                            errorCode = 3

                        }

                    }
                    DialogHelper.showAlertDialog(
                        this.activity,
                        getString(R.string.app_name),
                        getString(msg),
                        getString(R.string.ok),
                        this,
                        errorCode
                    )
                }
            }
            R.id.etUcName -> {
                // Rebuilt from the current townId each time it opens; with exactly one UC this
                // also fills the field and rebuilds the industries.
                ucList = buildUcItems(syncDataMobileMainObject.data.ucs, townId)
                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    ucList,
                    ucNameInput!!,
                    ucIndex,
                    this,
                    true
                )
            }
            R.id.etTownName -> {
                // The title passed here is the tag that onSpinnerItemSelected matches against town
                // or division.
                showSpinnerDialogWithOption(
                    syncDataMobileMainObject.data.parent_filter_title,
                    townList,
                    townNameInput!!,
                    townIndex,
                    this,
                    true
                )
            }
            R.id.etIndustryOpen -> {
                // The preselected position comes from the current industryId; after a UC change
                // industryId is -1, no item matches, and indexOfFirst gives -1.
                showSpinnerDialogWithOption(
                    getString(R.string.industries_1),
                    industryList,
                    industryOpenInput!!,
                    industryList.indexOfFirst { it.id == industryId.toString() },
                    this,
                    true
                )
            }
        }
    }

    /**
     * Builds the submitted record. The user id and access token come from the stored user JSON,
     * the district is the first entry of districts, and place_type is the service name for id 6,
     * the same id used for the questions. Latitude and longitude rely on the non-null location
     * check in onClick. A JSONException stops the remaining puts, but the keys already added are
     * still returned.
     */
    private fun buildRequestObject(): JSONObject {
        val calendar = Calendar.getInstance()
        val mainObj = JSONObject()
        val userMainObject =
            Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        try {
            mainObj.put(
                "user_idFk",
                userMainObject.data.userId
            )

            mainObj.put("district_idFk", syncDataMobileMainObject.data.districts[0].id)

            mainObj.put("town_idFk", townId)

            mainObj.put("place_idFk", industryId)

            mainObj.put("place_type", findServiceName(syncDataMobileMainObject.data.services, 6))

            mainObj.put("latitude", BaseFragment.lastLocation!!.latitude)

            mainObj.put("longitude", BaseFragment.lastLocation!!.longitude)
            // The place name and ucId are sent only when "Other" is chosen; otherwise the place
            // name is an empty string and no UC key is added.
            if (placeNameLayout!!.visibility == View.VISIBLE) {
                mainObj.put(Globals.GlobalKeys.placeNameKey, placeNameInput!!.text.toString())
                mainObj.put(Globals.GlobalKeys.ucIdKey, ucId)
            } else {
                mainObj.put(Globals.GlobalKeys.placeNameKey, "")
            }
            // If the package lookup fails, app_version is left out and the rest of the record is
            // still built.
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                mainObj.put("app_version", pInfo.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }


            mainObj.put("timestamp", AppUtils.formatTimestamp(calendar.timeInMillis, Globals.timestampFormat))
            mainObj.put("questionsList", buildQuestionsJson())
            mainObj.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            mainObj.put("platform", this.getString(R.string.android))
            // The sub-place fields are fixed: 0, an empty name and 0.
            mainObj.put("sub_place_type_id", 0)
            mainObj.put("sub_place_type_name", "")
            mainObj.put("sub_category_id", 0)
            mainObj.put("picture", pictureBase64)


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return mainObj
    }


    /**
     * Loads the cached sync JSON into syncDataMobileMainObject. The field hints are chosen from
     * its filter titles: town or division, and UC or police station.
     */
    private fun parseSyncData() {

        syncDataMobileMainObject = Gson().fromJson(
            AppUtils.getSyncDataJson(activity!!),
            SyncDataMainObject::class.java
        )
        townLayout!!.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true))
            getString(R.string.select_town) else getString(R.string.select_division)

        townLayout!!.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true))
            getString(R.string.select_town) else getString(R.string.select_division)

        ucLayout!!.hint = when {
            syncDataMobileMainObject.data.ucFilterTitle.equals(getString(R.string.uc), ignoreCase = true) -> getString(R.string.select_uc_name)
            else -> getString(R.string.select_police_station)
        }

        // buildTownItems may auto-select a single town here and cascade into the UC and industry
        // lists before the questions are set up.
        townList = buildTownItems(syncDataMobileMainObject.data.towns)
        setupQuestions(syncDataMobileMainObject.data.questions, 6)
        configureDoneInput(placeNameInput!!, getString(R.string.done))
    }

    /**
     * Each answer becomes {"question_id": id as text, "given_answer": answer} in
     * questionSubmitObjects order; no questions gives an empty array.
     */
    private fun buildQuestionsJson(): JSONArray {
        val jsonArray = JSONArray()
        for (questionSubmitObject in questionSubmitObjects) {
            try {
                val servicesObj = JSONObject()
                servicesObj.put("question_id", questionSubmitObject.questionId.toString())
                servicesObj.put("given_answer", questionSubmitObject.answer)
                jsonArray.put(servicesObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        return jsonArray
    }

    /**
     * Checks run in order and only the first failure is reported. For example, an empty town with
     * no picture shows just the town message. Town and UC text are checked untrimmed, while
     * industry and place name are trimmed.
     */
    private fun validateForm(): Boolean {
        val output: Boolean
        when {
            TextUtils.isEmpty(townNameInput!!.text.toString()) -> {
                showErrorDialog(
                    getString(
                        if (syncDataMobileMainObject.data.parent_filter_title.equals(
                                getString(R.string.town),
                                ignoreCase = true
                            )
                        )
                            R.string.enter_town_name else R.string.enter_division_name
                    )
                )
                output = false
            }

            TextUtils.isEmpty(ucNameInput!!.text.toString()) -> {
                showErrorDialog(
                    getString(
                        if (syncDataMobileMainObject.data.ucFilterTitle.equals(
                                getString(R.string.uc),
                                ignoreCase = true
                            )
                        )
                            R.string.enter_uc_name else R.string.enter_police_station
                    )
                )
                output = false
            }
            TextUtils.isEmpty(industryOpenInput!!.text.toString().trim()) -> {
                showErrorDialog(getString(R.string.enter_industry_opening))
                output = false
            }
            // The place name is required only while its field is visible, which happens when
            // "Other" is the chosen industry.
            placeNameLayout!!.visibility == View.VISIBLE && TextUtils.isEmpty(placeNameInput!!.text.toString().trim()) -> {
                showErrorDialog(getString(R.string.plase_enter_place_name))
                return false
            }

            !allQuestionsAnswered(questionSubmitObjects) -> {
                showErrorDialog(getString(R.string.plese_fill_questionnair))
                output = false
            }

            pictureBase64.isEmpty() -> {
                showErrorDialog(getString(R.string.please_take_picutre))
                output = false
            }
            else -> output = true
        }
        return output

    }

    /**
     * Drops towns with null or empty names, sorts with TownNameComparator and numbers items by
     * their sorted position, with townId as text for the id. More than one town makes the field
     * clickable. Exactly one is filled in, sets townId and builds its UC list. With none, the
     * field's listener is left unchanged.
     */
    private fun buildTownItems(townsObjects: ArrayList<Town>): ArrayList<SpinnerItem> {
        val townsFilteredList = ArrayList<Town>()

        for (townObj in townsObjects) {
            if (townObj.town_name != null && townObj.town_name.isNotEmpty()) {
                townsFilteredList.add(townObj)
            }
        }
        Collections.sort(townsFilteredList, TownNameComparator())

        val townArrayList = java.util.ArrayList<SpinnerItem>()

        for (j in townsFilteredList.indices) {
            val townItem = SpinnerItem()
            townItem.index = j
            townItem.name = townsFilteredList[j].town_name
            townItem.id = townsFilteredList[j].townId.toString()

            townArrayList.add(townItem)
        }

        // A single town is selected automatically
        if (townArrayList.size > 1) {
            townNameInput!!.setOnClickListener(this)
        } else if (townArrayList.size == 1) {
            townNameInput!!.setOnClickListener(null)
            townNameInput!!.setText(townArrayList[0].name)
            townId = townArrayList[0].id.toInt()
            ucList = buildUcItems(syncDataMobileMainObject.data.ucs, townId)
        }


        return townArrayList
    }

    /**
     * Keeps named industries, sorts them, then keeps those whose parentUcId equals selectedUcId.
     * Each item's index is its position in the sorted list of all named industries, not in the
     * result. An "Other" entry with id "0" is then added and the list is sorted with
     * ParkItemComparator.
     */
    private fun buildIndustryItems(
        industriesOpeningObjects: ArrayList<IndustryObject>,
        selectedUcId: Int
    ): ArrayList<SpinnerItem> {
        val industriesOpeningFilteredObject = ArrayList<IndustryObject>()

        for (industryObj in industriesOpeningObjects) {
            if (industryObj.industries_opening_name != null && industryObj.industries_opening_name.isNotEmpty()) {
                industriesOpeningFilteredObject.add(industryObj)
            }
        }
        Collections.sort(industriesOpeningFilteredObject, IndustryComparator())

        val industryItems = java.util.ArrayList<SpinnerItem>()

        for (j in industriesOpeningFilteredObject.indices) {
            if (industriesOpeningFilteredObject[j].parentUcId.toInt() == selectedUcId) {
                val item = SpinnerItem()
                item.index = j
                item.name = industriesOpeningFilteredObject[j].industries_opening_name
                item.id = industriesOpeningFilteredObject[j].industriesOpeningId.toString()

                industryItems.add(item)
            }
        }

        val item = SpinnerItem()
        item.index = 0
        item.name = getString(R.string.other)
        item.id = 0.toString()

        // Because "Other" is always added, the list has at least one item. A UC with no industries
        // yields only "Other", which the size == 1 branch selects, setting industryId to 0 and
        // showing the place-name field.
        industryItems.add(item)
        Collections.sort(industryItems, ParkItemComparator())

        if (industryItems.size > 1) {
            industryOpenInput!!.setOnClickListener(this)
        } else if (industryItems.size == 1) {
            industryOpenInput!!.setOnClickListener(null)
            industryOpenInput!!.setText(industryItems[0].name)
            industryId = industryItems[0].id.toInt()
            if (industryOpenInput!!.text.toString().equals(getString(R.string.other), ignoreCase = true)) {
                placeNameLayout!!.visibility = View.VISIBLE

            } else {
                placeNameLayout!!.visibility = View.GONE
                placeNameInput!!.setText("")
            }

        }

        return industryItems
    }

    /**
     * Flags any empty answer and returns the negation, so an empty list counts as all answered.
     */
    private fun allQuestionsAnswered(questionList: ArrayList<QuestionSubmitObject>): Boolean {
        var output = false
        for (questionSubmitObject in questionList) {
            if (TextUtils.isEmpty(questionSubmitObject.answer)) {

                output = true
            }
        }
        return !output
    }

    /**
     * The townId parameter shadows the field. UCs with null or empty names are dropped, the rest
     * sorted with UcNameComparator and kept only when their townId matches. Item indexes are
     * positions in the sorted list of all named UCs.
     */
    private fun buildUcItems(ucsList: ArrayList<UcLocation>, townId: Int): ArrayList<SpinnerItem> {
        val ucsFilteredArrayList = ArrayList<UcLocation>()

        for (ucObj in ucsList) {
            if (ucObj.uc_name != null && ucObj.uc_name.isNotEmpty()) {
                ucsFilteredArrayList.add(ucObj)
            }
        }
        Collections.sort(ucsFilteredArrayList, UcNameComparator())

        val ucsArrayList = java.util.ArrayList<SpinnerItem>()

        for (j in ucsFilteredArrayList.indices) {
            if (ucsFilteredArrayList[j].townId == townId) {
                val item = SpinnerItem()
                item.index = j
                item.name = ucsFilteredArrayList[j].uc_name
                item.id = ucsFilteredArrayList[j].ucId.toString()

                ucsArrayList.add(item)
            }
        }
        // More than one UC makes the field clickable, and a single UC is filled in with its
        // industry list built. With none, ucList comes back empty and the listener is left
        // unchanged.
        if (ucsArrayList.size > 1) {
            ucNameInput!!.setOnClickListener(this)
        } else if (ucsArrayList.size == 1) {
            ucNameInput!!.setOnClickListener(null)
            ucNameInput!!.setText(ucsArrayList[0].name)
            ucId = ucsArrayList[0].id.toInt()
            industryList = buildIndustryItems(syncDataMobileMainObject.data.industries_opening, ucId)

        }


        return ucsArrayList
    }

    companion object Factory {

        /**
         * Shared by every instance and overwritten by each newInstance call.
         */
        private var savedBundle: Bundle? = null


        /**
         * Creates the fragment with the given arguments, title and error code, and also keeps the
         * bundle in savedBundle.
         */
        fun newInstance(
            bundle: Bundle,
            title: String,
            lastErrorCode: Int
        ): IndustriesOpeningFragment {

            val fragment =
                IndustriesOpeningFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            savedBundle = bundle
            return fragment
        }
    }

    /**
     * Keeps the questions whose serviceId equals serviceId and gives each an empty answer, so it
     * counts as unanswered until a radio button is picked. index holds the question's position in
     * the full list, while the adapter gets the filtered list in the same order as
     * questionSubmitObjects. Clearing first keeps answers from a previous call from piling up.
     */
    private fun setupQuestions(
        questionsObjects: ArrayList<QuestionObject>,
        serviceId: Int
    ) {
        questionSubmitObjects.clear()
        val filteredQuestions = ArrayList<QuestionObject>()
        for (i in 0 until questionsObjects.size) {
            if (questionsObjects[i].serviceId.toInt() == serviceId) {
                filteredQuestions.add(questionsObjects[i])
                val submitObject = QuestionSubmitObject()
                submitObject.answer = ""
                submitObject.questionName = questionsObjects[i].questionText
                submitObject.questionId = questionsObjects[i].questionId
                submitObject.index = i
                questionSubmitObjects.add(submitObject)
            }
        }

        val adapter = QuestionAdapter(
            this.activity,
            filteredQuestions,
            this
        )
        industryRecycler!!.adapter = adapter

    }

}
