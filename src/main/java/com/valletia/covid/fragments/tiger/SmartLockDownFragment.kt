/*
 * Runs a report form where the user picks a town or division, then a UC or police station, then an
 * area, answers yes/no questions and attaches a photo before submitting. Sync data parsed from
 * stored JSON sets the field hints, the pick lists (each filtered by the previous choice) and the
 * questions. The chosen ids sit in fields that buildSubmitJson reads. Submitting needs a non-zero
 * location and automatic time settings; it then posts at once or, with no network, stores the JSON
 * as an unsent record. Integer dialog callback codes route each outcome to onDialogCancel, which
 * navigates back, opens location settings or calls logoutAndFinish.
 */
package com.valletia.covid.fragments.tiger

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
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import java.io.File
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.Base64ImageEncoder
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import com.google.gson.Gson
import test.andrew.wow.MessageObject
import test.andrew.wow.NameComparator
import test.andrew.wow.NamedItem
import test.andrew.wow.NetworkUtils
import test.andrew.wow.ParkItemComparator
import test.andrew.wow.PictureResult
import test.andrew.wow.QuestionAdapter
import test.andrew.wow.QuestionObject
import test.andrew.wow.QuestionSubmitObject
import test.andrew.wow.SpinnerItem
import test.andrew.wow.SyncDataMainObject
import test.andrew.wow.ToolbarDrawerActivity
import test.andrew.wow.Town
import test.andrew.wow.TownNameComparator
import test.andrew.wow.UcLocation
import test.andrew.wow.UcNameComparator
import test.andrew.wow.UserMainObject

/**
 * The fragment passes itself as the listener to the pick-list dialogs, alert dialogs, the question
 * adapter and the image picker, so all their results come back through the overrides below.
 */
class SmartLockDownFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, QuestionAdapter.AnswerListener, DialogHelperFragment.ConfirmListener,
    BaseFragment.OnImageResultListener {

    lateinit var imageFrame: FrameLayout
    lateinit var captureButton: Button
    lateinit var imageView: ImageView
    lateinit var townEditText: EditText
    lateinit var areaEditText: EditText
    lateinit var ucEditText: EditText
    lateinit var placeEditText: EditText
    lateinit var placeLayout: TextInputLayout
    var submitButton: Button? = null
    lateinit var townLayout: TextInputLayout
    lateinit var ucLayout: TextInputLayout
    lateinit var questionsRecycler: RecyclerView
    var townItems: ArrayList<SpinnerItem> = ArrayList()
    var areaItems: ArrayList<SpinnerItem> = ArrayList()
    var ucItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * Sentinel for "no town chosen". The town dialog is also opened with this value as its code
     * argument.
     */
    private val NO_TOWN_ID = -1
    private var selectedTownId = NO_TOWN_ID
    /**
     * Replaced by loadSyncData and by setSyncData. Every list builder, the field hints and the
     * submit JSON read from it.
     */
    private var syncData = SyncDataMainObject()
    private val NO_UC_ID = -1
    private var selectedUcId = NO_UC_ID
    /**
     * One entry per question shown, in the same order as the list handed to the adapter. Each
     * entry starts with an empty answer, which allQuestionsAnswered treats as unanswered.
     */
    private val questionAnswers = java.util.ArrayList<QuestionSubmitObject>()
    /**
     * -1 means no area chosen, and 0 is "Other".
     */
    private var selectedAreaId = -1
    /**
     * Holds the encoded photo sent as "picture". It stays empty until onImageResult or
     * onActivityResult fills it, and validateForm rejects the form while it is empty.
     */
    private var pictureBase64 = ""
    var capturedBitmap: Bitmap? = null

    override fun getLayoutResId(): Int {
        return R.layout.smark_lock_down_fragment_layout
    }


    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()
    }


    /**
     * Reads the lateinit views, so the views must already be bound by initLayout. buildTownItems
     * can cascade: with one town it selects that town and builds the UC list, and with one UC that
     * call builds the area list. So selectedTownId and selectedUcId may already be set when this
     * returns.
     */
    private fun loadSyncData() {
        syncData =
            Gson().fromJson(AppUtils.getSyncDataJson(activity!!), SyncDataMainObject::class.java)

        // The hint depends on the sync data's filter title. If it matches the town string,
        // ignoring case, the field asks for a town; otherwise it asks for a division.
        townLayout.hint =
            if (syncData.data.parentFilterTitle.equals(getString(R.string.town), true))
                getString(R.string.select_town)
            else
                getString(R.string.select_division)

        townLayout.hint =
                if (syncData.data.parentFilterTitle.equals(getString(R.string.town), true))
                    getString(R.string.select_town)
                else
                    getString(R.string.select_division)

        ucLayout.hint =
                if (syncData.data.ucFilterTitle.equals(getString(R.string.uc), true))
                    getString(R.string.select_uc_name)
                else
                    getString(R.string.select_police_station)

        //Setup spinners
        townItems = buildTownItems(syncData.data.towns)
        // The value 10 is also passed to findServiceName for "place_type" in buildSubmitJson, so
        // the questions shown and the place type sent use the same number.
        setupQuestions(syncData.data.questions, 10)
        configureDoneInput(placeEditText, getString(R.string.done))
    }

    //Check form
    private fun validateForm(): Boolean {
        // Checks run in a fixed order: town, UC, area, place name (only when shown), questions,
        // picture. The first failure shows its dialog and returns false, so only one error appears
        // at a time.
        if (TextUtils.isEmpty(townEditText.text.toString())) {

            // The error wording follows the same filter-title test as the field hint, so a
            // town-titled form asks for a town name and any other asks for a division name.
            showErrorDialog(
                getString(
                    if (syncData.data.parentFilterTitle.equals(getString(com.valletia.covid.R.string.town), true))
                        com.valletia.covid.R.string.enter_town_name
                    else
                        com.valletia.covid.R.string.enter_division_name
                )
            )

            return false
        } else if (TextUtils.isEmpty(ucEditText.text.toString())) {

            showErrorDialog(
                getString(
                    if (syncData.data.ucFilterTitle.equals(getString(com.valletia.covid.R.string.uc), true))
                        com.valletia.covid.R.string.enter_uc_name
                    else
                        R.string.enter_police_station
                )
            )

            return false
        } else if (TextUtils.isEmpty(areaEditText.text.toString().trim())) {
            showErrorDialog(getString(R.string.please_select_area))
            return false
        }

        // The place name is required only while placeLayout is visible. That happens only after
        // "Other" becomes the area.
        if (placeLayout.visibility == View.VISIBLE && TextUtils.isEmpty(
                placeEditText.text.toString().trim()
            )
        ) {
            showErrorDialog(getString(R.string.plase_enter_place_name))
            return false
        } else if (!allQuestionsAnswered(questionAnswers)) {
            showErrorDialog(getString(R.string.plese_fill_questionnair))
            return false
        } else if (!(pictureBase64.length > 0)) {
            showErrorDialog(getString(R.string.please_take_picutre))
            return false
        }

        return true
    }


    /**
     * Init all views
     */
    override fun initLayout(v: View) {
        townEditText = v.findViewById<EditText>(R.id.etTownName)!!
        areaEditText = v.findViewById<EditText>(R.id.etParks)!!
        submitButton = v.findViewById(R.id.btnSubmit)
        ucEditText = v.findViewById<EditText>(R.id.etUcName)!!
        townLayout = v.findViewById<TextInputLayout>(R.id.tilTown)!!
        ucLayout = v.findViewById<TextInputLayout>(R.id.tilUc)!!
        captureButton = v.findViewById<Button>(R.id.btnCaptureImage)!!
        imageFrame = v.findViewById<FrameLayout>(R.id.flImage)!!
        imageView = v.findViewById<ImageView>(R.id.ivIContainer)!!

        // The questions list gets a layout manager whose canScrollVertically is false, and nested
        // scrolling is turned off, so the list itself never scrolls.
        questionsRecycler = v.findViewById<RecyclerView>(R.id.rvParks)!!
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        questionsRecycler.layoutManager = layoutManager
        questionsRecycler.isNestedScrollingEnabled = false


        // No click listeners are attached to the town, UC or area fields here. The list builders
        // attach one only when their list has more than one entry.
        placeEditText = v.findViewById<EditText>(R.id.etPlaceName)!!
        placeLayout = v.findViewById<TextInputLayout>(R.id.tilPlaceName)!!
    }

    /**
     * Respond to any view on click
     */
    override fun onClick(view: View) {
        // These locals are set in each branch only to pass them to showSpinnerDialogWithOption.
        var items: ArrayList<SpinnerItem> = ArrayList()
        var editText: EditText? = null
        var code = -1

        when (view.id) {
            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
            }

            // The dialog title is parentFilterTitle from the sync data. onSpinnerItemSelected
            // matches the returned tag against the town or division string.
            R.id.etTownName -> {
                items = townItems
                editText = townEditText
                code = NO_TOWN_ID
                showSpinnerDialogWithOption(
                    syncData.data.parentFilterTitle,
                    items,
                    editText,
                    code,
                    this,
                    true
                )
            }

            // Unlike the town and UC dialogs, which pass -1, this one passes the current
            // selectedAreaId as its code argument.
            R.id.etParks -> {
                items = areaItems
                editText = areaEditText
                code = selectedAreaId
                showSpinnerDialogWithOption(
                    getString(R.string.smart_lock_down_1),
                    items,
                    editText,
                    code,
                    this,
                    true
                )
            }

            R.id.etUcName -> {
                // The UC list is rebuilt from selectedTownId on every tap. If that town has
                // exactly one UC, the rebuild selects it again and rebuilds the area list too.
                ucItems = buildUcItems(syncData.data.ucs, selectedTownId)
                items = ucItems
                editText = ucEditText
                code = NO_UC_ID
                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    items,
                    editText,
                    code,
                    this,
                    true
                )
            }

            R.id.btnSubmit -> if (validateForm()) {

                // Hidden so the form cannot be sent twice. onDialogCancel, handleServerResponse and
                // onDialogOk make it visible again.
                submitButton?.visibility = View.GONE
                // lastLocation is read once here. Non-zero coordinates also mean it was non-null,
                // which buildSubmitJson relies on when it reads lastLocation with !!.
                val lat = lastLocation?.latitude ?: 0.0
                val lon = lastLocation?.longitude ?: 0.0

                // Submission only proceeds when both coordinates are other than zero and automatic
                // date/time and automatic time zone both report 1. A missing fix falls back to
                // 0.0, so it always lands in the else branch.
                if (lat != 0.0 && lon != 0.0 && AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                        activity
                    ) == 1
                ) {
                    // The endpoint is built by decoding two Base64 parts as UTF-8 and joining
                    // them. The same URL is used for a live post and stored with an offline
                    // record.
                    var url =
                        String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
                    url += String(
                        Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT),
                        Charsets.UTF_8
                    )
                    if (NetworkUtils.isNetworkAvailable(activity!!)) {
                        val jsonObject = buildSubmitJson()
                        // The reply arrives in onMessageResult. Callback -2 is not handled in
                        // onDialogCancel.
                        postJson(url, -2, jsonObject)
                    } else {
                        // Offline path: the JSON is saved under the next record id. Only a
                        // successful insert, meaning a row id of 0 or more, moves the stored
                        // counter forward. So a failed save reuses the same id next time.
                        val id = AppUtils.getNextRecordId(activity!!)
                        val rowId =
                            mDbManager.insertUnsentRecord(id, url, buildSubmitJson())
                        if (rowId > -1) {
                            DialogHelper.showAlertDialog(
                                activity,
                                getString(R.string.app_name),
                                getString(R.string.record_saved_successfully),
                                getString(R.string.ok),
                                this,
                                1
                            )
                            // Example: if the stored next id is 7, the record is saved as 7 and
                            // the counter becomes 8.
                            val nextRecordId = id + 1
                            AppUtils.setNextRecordId(nextRecordId, activity!!)
                        } else {
                            // Callback 0 has no case in onDialogCancel, so dismissing this only
                            // makes the submit button visible again.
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
                } else {
                    // Callback 2 (no usable location) opens location settings in onDialogCancel.
                    // Callback 3 (time settings off) has no case there and only makes the submit
                    // button visible again.
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        if (lat != 0.0 && lon != 0.0) getString(R.string.date_time_time_zone) else getString(
                            R.string.location
                        ),
                        getString(R.string.ok),
                        this,
                        if (lat != 0.0 && lon != 0.0) 3 else 2
                    )
                }
            }
        }

    }

    /**
     * Builds the request body from the current selections, user data and photo. Any JSONException
     * is caught after the fact, so fields put before it stay and the object is still returned.
     */
    private fun buildSubmitJson(): JSONObject {
        val obj = JSONObject()
        val c = Calendar.getInstance()
        val userMainObject =
            Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        try {

            obj.put("user_idFk", userMainObject.data.id)
            // Only the first district is sent. An empty districts list throws an index exception,
            // which the JSONException catch does not handle.
            obj.put("district_idFk", (syncData.data.districts[0]).id)
            obj.put("town_idFk", selectedTownId)
            obj.put("place_type", findServiceName(syncData.data.services, 10))
            obj.put("latitude", lastLocation!!.latitude)
            obj.put("longitude", lastLocation!!.longitude)
            // The place field is only visible when "Other" was picked. Then the typed name and the
            // UC id are sent with place_idFk 0. Otherwise the area id is sent with an empty name
            // and no UC id key.
            if (placeLayout.visibility == View.VISIBLE) {
                obj.put(Globals.GlobalKeys.placeNameKey, placeEditText.text.toString())
                obj.put(Globals.GlobalKeys.ucIdKey, selectedUcId)
                obj.put("place_idFk", 0)
            } else {
                obj.put(Globals.GlobalKeys.placeNameKey, "")
                obj.put("place_idFk", selectedAreaId)
            }
            // If package info cannot be found, "app_version" is left out and the rest of the
            // object is still built.
            try {
                val manager = activity!!.packageManager
                val info = manager.getPackageInfo(
                    activity!!.packageName, 0
                )
                val version = info.versionName
                obj.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            obj.put("timestamp", AppUtils.formatDate(c.timeInMillis, Globals.dateFormat))
            obj.put("questionsList", buildQuestionsJson())
            obj.put("platform", getString(R.string.android))
            obj.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            obj.put("sub_place_type_id", 0)
            obj.put("sub_place_type_name", "")
            obj.put("sub_category_id", 0)
            obj.put("picture", pictureBase64)
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }

        return obj
    }

    /**
     * Every answer is sent, each with its question id turned into a string. A failure on one item
     * skips only that item.
     */
    private fun buildQuestionsJson(): JSONArray {

        val array = JSONArray()
        for (q in questionAnswers) {
            try {
                val item = JSONObject()
                item.put("question_id", q.questionId.toString())
                item.put("given_answer", q.givenAnswer)
                array.put(item)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return array
    }


    override fun setupViews() {

        // submitButton is nullable, but it is read with !! here. So setupViews must run after
        // initLayout has bound it.
        submitButton!!.setOnClickListener(this)
        captureButton.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Location is started again on every resume, including coming back from the location
        // settings screen opened by callback 2.
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.smart_lock_down_1))
    }

    /**
     * Index callbacks are ignored; only onSpinnerItemSelected changes state.
     */
    override fun onSpinnerItemIndex(tag: String, index: Int) {}

    /**
     * The tag tells which dialog answered. Each comparison ignores case and uses the same strings
     * the dialogs were opened with, or the alternate division and police-station strings.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(getString(R.string.town), true) || tag.equals(
                getString(R.string.division),
                true
            )
        ) {
            // Changing town clears the UC and area text and the UC id. Rebuilding the UC list may
            // auto-select a single UC and cascade into the area list.
            selectedTownId = spinnerObject.id.toInt()
            areaEditText.setText("")
            ucEditText.setText("")
            selectedUcId = NO_UC_ID
            ucItems = buildUcItems(syncData.data.ucs, selectedTownId)
        } else if (tag.equals(getString(R.string.smart_lock_down_1), true)) {
            // Picking "Other" gives id 0. This shows the place field, and buildSubmitJson then
            // sends place_idFk 0 with the typed name and the UC id.
            selectedAreaId = spinnerObject.id.toInt()
            if (spinnerObject.name.equals(getString(R.string.other), true)) {
                placeLayout.visibility = View.VISIBLE
            } else {
                placeLayout.visibility = View.GONE
                placeEditText.setText("")
            }
        } else if (tag.equals(getString(R.string.uc), true) || tag.equals(
                getString(R.string.police_stations),
                true
            )
        ) {
            // A new UC invalidates the previous area, so area text and id are reset before the
            // area list is rebuilt for that UC.
            areaEditText.setText("")
            selectedAreaId = -1
            selectedUcId = spinnerObject.id.toInt()
            areaItems = buildAreaItems(syncData.data.smartLockDown, selectedUcId)
        }
    }

    /**
     * Drops towns with a null or empty name and sorts the rest with TownNameComparator. The index
     * of each item is its position after sorting. With more than one town the field becomes
     * clickable. With one town it is filled in, selected and cascades into the UC list. With none,
     * nothing is attached or selected.
     */
    private fun buildTownItems(source: ArrayList<Town>): ArrayList<SpinnerItem> {
        val tempList = ArrayList<Town>()
        for (i in source.indices) {
            if (!source[i].townName.isNullOrEmpty()) {
                tempList.add(source[i])
            }
        }
        java.util.Collections.sort(tempList, TownNameComparator())
        val items =
            ArrayList<SpinnerItem>()
        for (i in tempList.indices) {
            val item =
                SpinnerItem()
            item.index = i
            item.name = tempList[i].townName
            item.id = tempList[i].townId.toString()
            items.add(item)
        }
        if (items.size > 1) {
            townEditText.setOnClickListener(this)
        } else if (items.size == 1) {
            townEditText.setOnClickListener(null)
            townEditText.setText(items[0].name)
            selectedTownId = (items[0].id).toInt()
            ucItems = buildUcItems(syncData.data.ucs, selectedTownId)
        }
        return items
    }


    /**
     * Keeps named entries whose townId equals the id passed in; loadSyncData's cascade and
     * onSpinnerItemSelected pass selectedUcId here. An "Other" item with id 0 is then always
     * added. So the list never has fewer than one entry.
     */
    private fun buildAreaItems(
        source: java.util.ArrayList<NamedItem>,
        townId: Int
    ): java.util.ArrayList<SpinnerItem> {

        val tempList = java.util.ArrayList<NamedItem>()

        for (i in source.indices) {
            if (!source.get(i).smartLockDownName.isNullOrEmpty()) {
                tempList.add(source[i])
            }
        }

        java.util.Collections.sort(tempList, NameComparator())

        val areaItems: java.util.ArrayList<SpinnerItem> =
            java.util.ArrayList<SpinnerItem>()

        for (i in tempList.indices) {
            val areaItem = tempList[i]
            if (areaItem.townId.toInt() == townId) {
                val item: SpinnerItem =
                    SpinnerItem()
                item.index = i
                item.name = tempList[i].smartLockDownName
                item.id = tempList[i].id.toString()
                areaItems.add(item)
            }
        }

        // Example: if no area matches, the list holds only "Other". The size-1 branch below then
        // selects it, sets selectedAreaId to 0 and shows the place field.
        val other = SpinnerItem()
        other.index = 0
        other.name = getString(R.string.other)
        other.id = 0.toString()
        areaItems.add(other)

        /**
         * Sort area items
         */
        java.util.Collections.sort(areaItems, ParkItemComparator())

        if (areaItems.size > 1) {
            areaEditText.setOnClickListener(this)
        } else if (areaItems.size == 1) {
            areaEditText.setOnClickListener(null)
            areaEditText.setText(areaItems[0].name)
            selectedAreaId = (areaItems[0].id).toInt()
            // The visibility test reads the field text after it is set. So a single auto-selected
            // "Other" shows the place field just as a manual pick would.
            if (areaEditText.text.toString().equals(getString(R.string.other), true)) {
                placeLayout.visibility = View.VISIBLE
            } else {
                placeLayout.visibility = View.GONE
                placeEditText.setText("")
            }
        }


        return areaItems
    }

    /**
     * Same filtering and auto-selection rules as the town list. A single UC is selected at once
     * and its area list is built.
     */
    private fun buildUcItems(
        source: java.util.ArrayList<UcLocation>,
        townId: Int
    ): java.util.ArrayList<SpinnerItem> {

        // Drops UCs with no name and sorts by UcNameComparator, then keeps only those whose townId
        // equals the id given.
        val tempList = java.util.ArrayList<UcLocation>()
        for (i in source.indices) {
            if (!source.get(i).ucName.isNullOrEmpty()) {
                tempList.add(source[i])
            }
        }


        java.util.Collections.sort(tempList, UcNameComparator())

        val ucItems: java.util.ArrayList<SpinnerItem> =
            java.util.ArrayList<SpinnerItem>()

        for (i in tempList.indices) {
            if (tempList.get(i).townId == townId) {
                val item: SpinnerItem =
                    SpinnerItem()
                item.index = i
                item.name = tempList[i].ucName
                item.id = (tempList[i].ucId).toString()
                ucItems.add(item)
            }
        }


        if (ucItems.size > 1) {
            ucEditText.setOnClickListener(this)
        } else if (ucItems.size == 1) {
            ucEditText.setOnClickListener(null)
            ucEditText.setText(ucItems[0].name)
            selectedUcId = (ucItems[0].id).toInt()
            areaItems = buildAreaItems(syncData.data.smartLockDown, selectedUcId)
        }
        return ucItems
    }

    /**
     * The type selects questions by serviceId. Each kept question gets a fresh empty answer entry,
     * and the list is cleared first, so calling this again does not add duplicates.
     */
    private fun setupQuestions(source: java.util.ArrayList<QuestionObject>, type: Int) {
        questionAnswers.clear()

        /**
         * Only questions of the given type are shown
         */
        val items: java.util.ArrayList<QuestionObject> =
            java.util.ArrayList<QuestionObject>()
        for (j in source.indices) {
            if (source.get(j).serviceId.toInt() == type) {
                items.add(source.get(j))
                /**
                 * Always prepare the collection item for answer
                 */
                val qSubmitObject =
                    QuestionSubmitObject()
                qSubmitObject.setGivenAnswer("")
                qSubmitObject.setQuestionText(source.get(j).questionText)
                qSubmitObject.setQuestionId(source.get(j).questionId)
                // The stored position is the index in the full source list, not in the filtered
                // list.
                qSubmitObject.setPosition(j)
                questionAnswers.add(qSubmitObject)
            }
        }


        val adapter =
            QuestionAdapter(
                activity, items, this
            )
        questionsRecycler.adapter = adapter
    }

    /**
     * The position from the adapter indexes questionAnswers directly. Any other checked id leaves
     * the answer unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbYes -> questionAnswers.get(position).setGivenAnswer(getString(R.string.yes))

            R.id.rbNo -> questionAnswers.get(position).setGivenAnswer(getString(com.valletia.covid.R.string.no))
        }
    }

    /**
     * Returns false as soon as any answer text is empty after the loop. An empty list counts as
     * all answered.
     */
    private fun allQuestionsAnswered(source: java.util.ArrayList<QuestionSubmitObject>): Boolean {
        var result = false

        for (answer: QuestionSubmitObject in source) {
            if (TextUtils.isEmpty(answer.givenAnswer)) {
                result = true
            }
        }
        return !result
    }

    /**
     * Returns the live syncData reference held by this fragment.
     */
    fun buildSyncPayload(): SyncDataMainObject {
        return syncData
    }


    fun setSyncData(h: SyncDataMainObject) {
        syncData = h
    }

    /**
     * Stores whatever loadImage returns as the photo to submit. If this runs after
     * onActivityResult, its value replaces the one set there.
     */
    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        pictureBase64 = loadImage(r, imageView)
    }


    /**
     * Every cancel first restores the submit button. Callback 1 follows a saved or accepted
     * report: it goes back and increases the stored activity count by one. Callback 2 opens the
     * location settings screen and restarts location. Callback 422 calls logoutAndFinish. Other
     * codes only restore the button.
     */
    override fun onDialogCancel(callBack: Int) {
        submitButton?.visibility = View.VISIBLE
        when (callBack) {
            1 -> {
                activity!!.onBackPressed()
                val count = AppUtils.getActivityCount(activity!!)
                val pendingCount = count + 1
                AppUtils.setActivityCount(pendingCount, activity!!)
            }
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            422 -> {
                logoutAndFinish()
            }
        }
    }

    /**
     * Replies from postJson arrive here. A null or empty message only restores the button. Text
     * that does not start with "{" is shown as a plain error. JSON is parsed as a MessageObject:
     * success shows a dialog with callback 1, and failure goes to handleResponseMessage.
     */
    override fun handleServerResponse(message: String?, callBack: Int) {
        submitButton?.visibility = View.VISIBLE
        if (!message.isNullOrEmpty()) {
            if (!message.startsWith("{")) {
                showErrorDialog(message)
            } else {
                val messageObject = Gson().fromJson(message, MessageObject::class.java)
                if (messageObject.isSuccess()) {
                    DialogHelper.showAlertDialog(
                        activity,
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

    override fun restoreState(bundle: Bundle?) {

    }


    override fun onDialogOk(callBack: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * If a bitmap is returned, it is written out through PhotoFileUtils and a smaller copy is
     * saved. The bitmap is then decoded from the file again. A decode failure makes the !! below
     * throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        capturedBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (capturedBitmap != null) {
            val tempUri =
                PhotoFileUtils.getImageUri(activity, capturedBitmap!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath =
                PhotoFileUtils.saveSmallerCopy(
                    activity,
                    Globals.imagePath
                )
            var pictureBitmap: Bitmap? = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Check for the correct photo orientation
            if (pictureBitmap!!.width > pictureBitmap.height) {
                var b: Bitmap? = PhotoFileUtils.rotateBitmap(pictureBitmap, 90.0f)
                /**
                 * Finally do a scaling of captured photo
                 * */
                b = AppUtils.scaleBitmap(b, 1024, 500)
                pictureBitmap = b
            }

            capturedBitmap = pictureBitmap
            imageView.setImageBitmap(capturedBitmap)
            // The final bitmap is both shown and encoded. This sets the pictureBase64 value that
            // validateForm checks and buildSubmitJson sends.
            pictureBase64 = Base64ImageEncoder.getInstance().encodeToBase64(capturedBitmap)
        }
    }

    class FragmentFactory {
        /**
         * Sets the arguments, title and error code on a new fragment. It also stores the bundle in
         * the companion object, where the latest call replaces the value for every instance.
         */
        fun create(bundle: Bundle, title: String, errorCode: Int): SmartLockDownFragment {
            val fragment = SmartLockDownFragment()
            fragment.setArguments(bundle)
            fragment.fragmentTitle = title
            fragment.lastErrorCode = errorCode
            setSavedArguments(bundle)
            return fragment
        }

    }

    /**
     * savedArguments lives in the companion, so one value is shared by every instance in the
     * process. It stays until setSavedArguments is called again.
     */
    companion object {
        val FACTORY = FragmentFactory()
        fun getSavedArguments(): Bundle? {
            return savedArguments
        }

        fun setSavedArguments(savedArguments: Bundle?) {
            this.savedArguments = savedArguments
        }

        private var savedArguments: Bundle? = null
    }

}
