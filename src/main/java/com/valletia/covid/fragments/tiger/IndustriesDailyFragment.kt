/*
 * Runs a form for reporting a daily industry visit: the user picks a town (or division), then a UC
 * (or police station), then an industry from lists built out of stored sync data, answers yes/no
 * questions, takes a photo and submits. The choices cascade: each town or UC choice rebuilds the
 * next list, and a list with exactly one entry fills itself in and builds the list after it. On
 * submit, validateInputs, the location check and the automatic date/time check run in that order.
 * The JSON from buildSubmitJson is then posted when a network is available, or stored as an unsent
 * record otherwise. Alert dialog codes tie the outcomes to onDialogCancel, which leaves the
 * screen, opens location settings or logs out.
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
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.ImagePicker
import test.andrew.wow.PhotoFileUtils
import test.andrew.wow.IndustryComparator
import test.andrew.wow.IndustryObject
import com.google.gson.Gson
import test.andrew.wow.MessageObject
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
 * Receives spinner, alert, confirm, answer and image callbacks itself, so every dialog and picker
 * in the form reports back to this instance.
 */
class IndustriesDailyFragment : BaseFragment(),
    BaseFragment.OnSpinnerSelectListener,

    AlertListener,
    DialogHelperFragment.ConfirmListener,
    QuestionAdapter.AnswerListener,
    BaseFragment.OnImageResultListener
{


    // Logs the picked picture's path and uri, shows it in ivContainer through loadImage and keeps
    // loadImage's result as the picture to submit; ivContainer must already be bound by
    // initLayout.
    override fun onImageResult(picturePrefObj: PictureResult) {
        Log.e("picture path", picturePrefObj.path)
        Log.e("picture uri", "" + picturePrefObj.uri.toString())
        pictureBase64 = loadImage(picturePrefObj, ivContainer!!)
    }

    // Parsed from the stored sync JSON in loadSyncData; the hints, validation messages and every
    // list builder read from it, so they depend on loadSyncData having run.
    var syncData: SyncDataMainObject = SyncDataMainObject()

    private val defaultUcId = -1
    // -1 means no UC chosen; set when a UC is picked or auto-filled, reset to -1 when the town
    // changes, and sent as KEY_UC_ID only while the place name field is shown.
    private var ucId = -1

    // One entry per question given to the adapter, in the same order, so an adapter position
    // indexes straight into this list; each entry starts with an empty answer, which validation
    // rejects.
    private val questionSubmitObjects = ArrayList<QuestionSubmitObject>()

    // Empty means no photo yet; validateInputs refuses to submit until onImageResult or
    // onActivityResult fills it, and buildSubmitJson sends it as picture.
    private var pictureBase64 = ""


    private var btnCaptureImage: Button? = null
    private var flImage: FrameLayout? = null
    private var ivContainer: ImageView? = null
    // Holds the picture across the decode, rotate and scale steps in onActivityResult.
    private var bitmap: Bitmap? = null



    private val defaultTownId = -1
    // -1 until a town is chosen or auto-filled; buildUcs filters UCs by this id, so it decides
    // what the UC field offers.
    private var townId: Int = -1


    // Sent as place_idFk; 0 is the Other entry, and a UC change resets it to -1.
    private var industryId = -1



    private var etTownName: EditText? = null
    private var tilTown: TextInputLayout? = null
    private var tilUc: TextInputLayout? = null
    private var etUcName: EditText? = null
    private var etIndustryDailyName: EditText? = null
    private var etPlaceName: EditText? = null
    private var tilPlaceName: TextInputLayout? = null
    // Hidden while a submit is under way; several callbacks make it visible again.
    var btnSubmit: Button? = null

    private var rvIndustryDaily: RecyclerView? = null

    // Runs on every return to the screen, so location is requested again each time and the title
    // is set again from resources.
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()

        val title = resources.getString(R.string.industries_daily)
        setActivityTitle(title)
    }

    // Clears any back-press callback on the host, which must be a ToolbarDrawerActivity or the
    // cast throws, then builds the form from sync data.
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()
    }

    // Reads the stored sync JSON and fills the form; it dereferences view fields with !!, so
    // initLayout must have bound them first. A parent filter title equal to the town string,
    // ignoring case, gives the town hint and any other title gives the division hint; the child
    // title picks UC versus police station the same way.
    private fun loadSyncData() {
        val syncDataJson =
            AppUtils.getSyncDataJson(activity!!)
        syncData =
            Gson().fromJson(
                syncDataJson,
                SyncDataMainObject::class.java
            )


        tilTown!!.hint = if (syncData.data.parent_filter_title.equals(getString(R.string.town), true)) getString(R.string.select_town)
        else getString(R.string.select_division)

        tilUc!!.hint = if (syncData.data.child_filter_title.equals(getString(R.string.uc), true)) getString(R.string.select_uc_name)
        else getString(R.string.select_police_station)


        // buildTowns may cascade: with a single town it fills the field and builds the UCs, which
        // with a single UC builds the industries too.
        towns = buildTowns(syncData.data.towns)

        // The same service id 8 is passed to findServiceName in buildSubmitJson, so the questions
        // shown and the place_type sent come from one service; change both together.
        setupQuestions(syncData.data.questions, 8)

        configureDoneInput(etPlaceName!!, getString(R.string.done))

    }

    // Each answer becomes an object with question_id as a string and given_answer; an entry that
    // fails to serialize is logged and skipped instead of aborting the array.
    private fun buildQuestionsArray(): JSONArray {
        val arr = JSONArray()
        for (`object` in questionSubmitObjects) {
            try {
                val questionObject = JSONObject()
                questionObject.put("question_id", `object`.question_id.toString())
                questionObject.put("given_answer", `object`.given_answer)
                arr.put(questionObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return arr
    }

    // Assembles the payload from stored user data, sync data, the chosen ids, location, timestamp,
    // answers and picture. A JSONException stops filling at that key, and the partly filled object
    // is still returned. district_idFk always takes the first district, so an empty districts list
    // throws.
    private fun buildSubmitJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val userInfoStr =
            AppUtils.getUserData(activity!!)
        val userData =
            Gson().fromJson(userInfoStr, UserMainObject::class.java)
        val jsonObject = JSONObject()

        try {
            jsonObject.put("user_idFk", userData.data.user_id)
            jsonObject.put("district_idFk", syncData.data.districts[0].districtId)
            jsonObject.put("town_idFk", townId)
            jsonObject.put("place_idFk", industryId)
            jsonObject.put("place_type", findServiceName(syncData.data.services, 8))
            // lastLocation must be non-null here; both submit paths check it before building.
            jsonObject.put("latitude", BaseFragment.lastLocation!!.latitude)
            jsonObject.put("longitude", BaseFragment.lastLocation!!.longitude)
            // The place name and UC id go in only when the Other industry has made the place name
            // field visible; otherwise an empty place name is sent and no UC id key at all.
            if(tilPlaceName!!.visibility == View.VISIBLE) {
                jsonObject.put(Globals.GlobalKeys.KEY_PLACE_NAME, etPlaceName!!.text.toString())
                jsonObject.put(
                    Globals.GlobalKeys.KEY_UC_ID,
                    ucId
                )
            }else{
                jsonObject.put(Globals.GlobalKeys.KEY_PLACE_NAME, "")
            }
            // If the package lookup fails, the trace is printed and app_version is left out.
            try {
                jsonObject.put(
                    "app_version",
                    activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // Both submit paths reach this point only after the automatic date and time zone
            // settings have each read 1.
            jsonObject.put(
                "timestamp",
                AppUtils.formatDate(calendar.timeInMillis, Globals.dateTimeFormat)
            )
            jsonObject.put("questionsList", buildQuestionsArray())

            jsonObject.put(
                "mobile_access_token",
                userData.data.mobile_access_token
            )
            jsonObject.put("platform", getString(R.string.android))
            // Sub-type fields are always sent as 0 or empty from this form.
            jsonObject.put("sub_place_type_id", 0)
            jsonObject.put("sub_place_type_name", "")
            jsonObject.put("sub_category_id", 0)
            jsonObject.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    // Checks the fields in a fixed order and shows a dialog for the first problem only: town, UC,
    // industry, place name (only while its field is visible), questions, then picture. Industry
    // and place name are trimmed before the empty check; town and UC are not. Returns true when
    // nothing failed.
    private fun validateInputs(): Boolean {
        var hasError = false
        if (TextUtils.isEmpty(etTownName!!.text.toString())) {
            hasError = true
            // The message wording follows the same title comparison used for the hints.
            showErrorDialog(getString(if (syncData.data.parent_filter_title.equals(getString(R.string.town), true)) R.string.enter_town_name else R.string.enter_division_name))
        } else if (TextUtils.isEmpty(etUcName!!.text.toString())) {
            hasError = true
            showErrorDialog(getString(if (syncData.data.child_filter_title.equals(getString(R.string.uc), true)) R.string.enter_uc_name else R.string.enter_police_station))
        }
        else if (TextUtils.isEmpty(etIndustryDailyName!!.text.toString().trim())) {
            hasError = true
            showErrorDialog(getString(R.string.enter_industry_daily))
        }
        else if((tilPlaceName!!.visibility == View.VISIBLE) && TextUtils.isEmpty(etPlaceName!!.text.toString().trim())){
            hasError = true
            showErrorDialog(getString(R.string.plase_enter_place_name))
        }



        else if(!allQuestionsAnswered(questionSubmitObjects)){
            hasError = true
            showErrorDialog(getString(R.string.plese_fill_questionnair))
        }
        else if(pictureBase64.isEmpty()){
            hasError = true
            showErrorDialog(getString(R.string.please_take_picutre))
        }

        return !hasError
    }

    // True when every answer is non-empty; an empty list, such as a service with no questions,
    // counts as all answered.
    private fun allQuestionsAnswered(questionSubmitObjects: ArrayList<QuestionSubmitObject>): Boolean {
        var error = false
        for (objectOne in questionSubmitObjects) {
            if (TextUtils.isEmpty(objectOne.given_answer))
                error = true
        }
        return !error
    }

    // Items for the three pick dialogs; each is rebuilt when the choice above it changes.
    private var towns: ArrayList<SpinnerItem> = ArrayList()
    private var industries: ArrayList<SpinnerItem> = ArrayList()
    private var ucs: ArrayList<SpinnerItem> = ArrayList()

    // Drops towns with null or empty names, sorts the rest with TownNameComparator and turns them
    // into items whose index is the sorted position and whose itemId is the town id as text. More
    // than one town makes the field open the dialog; exactly one fills it, sets townId and builds
    // the UCs; none leaves the field and its listener as they were.
    private fun buildTowns(towns: ArrayList<Town>): ArrayList<SpinnerItem> {
        val filteredTowns = ArrayList<Town>()
        for (i in towns.indices) {
            if (towns[i].town_name != null && towns[i].town_name!!.isNotEmpty())
                filteredTowns.add(towns[i])
        }
        Collections.sort(filteredTowns, TownNameComparator())
        val townsData = ArrayList<SpinnerItem>()
        for (i in filteredTowns.indices) {
            val spinnerItem = SpinnerItem()
            spinnerItem.setIndex(i)
            spinnerItem.name = filteredTowns[i].town_name!!
            spinnerItem.itemId = Integer.toString(filteredTowns[i].town_id)
            townsData.add(spinnerItem)
        }

        if (townsData.size > 1) {
            etTownName!!.setOnClickListener(this)
        } else if (townsData.size == 1) {
            etTownName!!.setOnClickListener(null)
            etTownName!!.setText(townsData[0].name)

            townId = Integer.parseInt(townsData[0].itemId)

            //Populate UCs here
            ucs = buildUcs(syncData.data.ucs, townId)

        }

        return townsData
    }


    // Keeps named industries whose uc_id parses to ucId, always appends Other with itemId 0, then
    // sorts with ParkItemComparator. Example: industries with uc_id 5, 5 and 7 and ucId 5 give two
    // items plus Other, three in all, so tapping opens the dialog; with no match only Other
    // remains, so it is filled in, industryId becomes 0 and the place name field is shown. A
    // non-numeric uc_id makes Integer.parseInt throw NumberFormatException.
    private fun buildIndustries(
        industryObjects: ArrayList<IndustryObject>,
        ucId: Int
    ): ArrayList<SpinnerItem> {
        val filteredIndustries = ArrayList<IndustryObject>()
        for (i in industryObjects.indices) {
            if (industryObjects[i].industries_daily_name != null && industryObjects[i].industries_daily_name!!.isNotEmpty()) {
                filteredIndustries.add(industryObjects[i])
            }
        }

        Collections.sort(filteredIndustries, IndustryComparator())
        val subTypesData = ArrayList<SpinnerItem>()
        for (i in filteredIndustries.indices) {
            val spinnerItem = SpinnerItem()
            val industryUcId = filteredIndustries[i].uc_id
            if (Integer.parseInt(industryUcId) == ucId) {
                // The index is the position in the name-filtered, sorted list, not in the
                // UC-filtered result, so it can skip numbers.
                spinnerItem.setIndex(i)
                spinnerItem.name = filteredIndustries[i].industries_daily_name!!
                spinnerItem.itemId = Integer.toString(filteredIndustries[i].industries_daily_id)
                subTypesData.add(spinnerItem)
            }
        }


        //Always add the other option
        val spinnerItem = SpinnerItem()
        spinnerItem.setIndex(0)
        spinnerItem.name = getString(R.string.other)
        spinnerItem.itemId = Integer.toString(0)
        subTypesData.add(spinnerItem)

        Collections.sort(subTypesData, ParkItemComparator())

        // Because Other is always added, the list has at least one item, and a single item means
        // Other alone.
        if (subTypesData.size > 1) {
            etIndustryDailyName!!.setOnClickListener(this)
        } else if (subTypesData.size == 1) {
            etIndustryDailyName!!.setOnClickListener(null)
            etIndustryDailyName!!.setText(subTypesData[0].name)
            industryId = Integer.parseInt(subTypesData[0].itemId)

            // Same rule as a picked industry in onSpinnerItemSelected: Other shows the place name
            // field, anything else hides and clears it.
            if(etIndustryDailyName!!.text.toString().equals(getString(R.string.other), true)){
                tilPlaceName!!.visibility = View.VISIBLE
            }else{
                tilPlaceName!!.visibility = View.GONE
                etPlaceName!!.setText("")
            }
        }
        return subTypesData
    }




    // Keeps named UCs whose town_id equals townId, sorted with UcNameComparator. Several matches
    // make the field open the dialog; exactly one fills it, sets ucId and rebuilds the industries;
    // none leaves the field and its listener as they were.
    private fun buildUcs(ucLocations: ArrayList<UcLocation>, townId: Int): ArrayList<SpinnerItem> {
        val filteredUcs = ArrayList<UcLocation>()
        for (i in ucLocations.indices) {
            if (ucLocations[i].uc_name != null && ucLocations[i].uc_name!!.isNotEmpty())
                filteredUcs.add(ucLocations[i])
        }
        Collections.sort(filteredUcs, UcNameComparator())
        val ucData = ArrayList<SpinnerItem>()
        for (i in filteredUcs.indices) {
            val ucTownId = filteredUcs[i].town_id
            if (ucTownId == townId) {
                val spinnerItem = SpinnerItem()
                spinnerItem.setIndex(i)
                spinnerItem.name = filteredUcs[i].uc_name!!
                spinnerItem.itemId = Integer.toString(filteredUcs[i].uc_id)
                ucData.add(spinnerItem)
            }
        }
        if (ucData.size > 1) {
            etUcName!!.setOnClickListener(this)
        } else if (ucData.size == 1) {
            etUcName!!.setOnClickListener(null)
            etUcName!!.setText(ucData[0].name)
            ucId = Integer.parseInt(ucData[0].itemId)

            industries = buildIndustries(syncData.data.industries_daily, ucId)
        }
        return ucData
    }

    // Keeps questions whose serviceId parses to serviceId and creates a blank answer entry for
    // each, in the order given to the adapter. setPosition stores the index in the full list, not
    // the filtered one: with questions for services 3, 8 and 8, the entries get positions 1 and 2
    // while their adapter positions are 0 and 1. Clearing first keeps repeated calls from piling
    // up entries.
    private fun setupQuestions(questionObjects: ArrayList<QuestionObject>, serviceId: Int) {
        questionSubmitObjects.clear()
        val questionObjectsNew = ArrayList<QuestionObject>()
        for (i in questionObjects.indices) {
            val questionServiceId = Integer.parseInt(questionObjects[i].serviceId)
            if (questionServiceId == serviceId) {
                questionObjectsNew.add(questionObjects[i])
                val subObj = QuestionSubmitObject()
                subObj.given_answer = ""
                subObj.question_id = questionObjects[i].question_id
                subObj.setPosition(i)
                questionSubmitObjects.add(subObj)
            }
        }


        val adapter = QuestionAdapter(activity, questionObjectsNew, this)
        rvIndustryDaily!!.adapter = adapter
    }

    // The town, UC and industry fields get this listener only from the list builders, and only
    // when their list has more than one item.
    override fun setupViews() {
        btnSubmit?.setOnClickListener(this)
        btnCaptureImage!!.setOnClickListener(this)
    }

    // Any OK on this fragment's alerts brings the submit button back, whatever the code.
    override fun onDialogOk(dialogCode: Int) {
        btnSubmit?.visibility = View.VISIBLE
    }



    // Handles the picked image for any request code; ImagePicker decides from resultCode and data,
    // and null means nothing to do. The picture is saved, a smaller copy is written, and the
    // bitmap is decoded back from imageFile. A landscape bitmap (width above height) is rotated by
    // 90 degrees and passed to scaleBitmap with 1024 and 500; a portrait one is shown as decoded.
    // The shown bitmap is the one encoded into pictureBase64.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmap != null) {
            val uri1 = PhotoFileUtils.getImageUri(activity, bitmap!!)
            Globals.imageFile = File(uri1.path!!)
            Globals.imagePath = Globals.imageFile.getAbsolutePath()
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            bitmap = BitmapFactory.decodeFile(Globals.imageFile.getAbsolutePath())
            if (bitmap!!.width > bitmap!!.height) {
                bitmap = PhotoFileUtils.rotateBitmap(
                    bitmap,
                    90.0f
                )
                bitmap = AppUtils.scaleBitmap(
                    bitmap,
                    1024,
                    500
                )
            }
            ivContainer!!.setImageBitmap(bitmap)
            pictureBase64 = Base64ImageEncoder.getInstance().encodeToBase64(bitmap)
        }
    }

    // Runs the same submit chain as onClick's submit branch when a confirm dialog carrying the
    // submit button's id reports back, but it leaves the submit button's visibility unchanged.
    override fun onConfirm(dialog: View, dialogCode: Int) {
        when (dialog.id) {
            R.id.btnSubmit -> if (validateInputs()) {
                // Only a non-null location with latitude and longitude both other than 0 passes; a zero
                // coordinate falls through to the location alert with dialog code 2.
                if (BaseFragment.lastLocation != null && BaseFragment.lastLocation?.latitude!! != 0.0 && BaseFragment.lastLocation?.longitude!! != 0.0) {
                    // Both the automatic date setting and the automatic time zone setting must
                    // read 1 before anything is sent or stored; otherwise alert code 3 is shown.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                            activity
                        ) == 1
                    ) {
                        // Both URL parts are kept Base64-encoded in Globals and decoded as UTF-8
                        // here; the full URL is also stored with an offline record.
                        val baseUrl = String(
                            Base64.decode(
                                Globals.getBaseUrl(),
                                Base64.DEFAULT
                            ),
                            Charsets.UTF_8
                        )
                        val urlComplete = baseUrl + String(
                            Base64.decode(
                                Globals.postMobileActivities(),
                                Base64.DEFAULT
                            ),
                            Charsets.UTF_8
                        )
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            postJson(urlComplete, -2, buildSubmitJson())
                        } else {
                            // Offline, the record is stored under the next record id. A result
                            // above -1 counts as saved: it shows alert code 1 and advances the
                            // counter, so an id is only used up by a successful insert.
                            val nextRecordId = AppUtils.getNextRecordId(activity!!)
                            if (mDbManager.insertUnsentRecord(nextRecordId, urlComplete, buildSubmitJson()) > -1) {
                                DialogHelper.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.record_saved_successfully),
                                    getString(R.string.ok),
                                    this,
                                    1
                                )
                                AppUtils.setNextRecordId(
                                    nextRecordId + 1,
                                    activity!!
                                )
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
                } else {
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        getString(R.string.location),
                        getString(R.string.ok),
                        this,
                        2
                    )
                }
            }
        }
    }

    // Binds every view field; the rest of the fragment dereferences these with !!, so a missing id
    // throws later, at first use.
    override fun initLayout(view: View) {
        etIndustryDailyName =
            view.findViewById(R.id.etIndustryDailyName)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        etUcName = view.findViewById(R.id.etUcName)
        etTownName = view.findViewById(R.id.etTownName)
        tilTown = view.findViewById(R.id.tilTown)
        tilUc = view.findViewById(R.id.tilUc)
        btnCaptureImage = view.findViewById(R.id.btnCaptureImage)
        flImage = view.findViewById(R.id.flImage)
        ivContainer = view.findViewById(R.id.ivIContainer)
        rvIndustryDaily = view.findViewById(R.id.rvIndustryDaily)

        etPlaceName = view.findViewById(R.id.etPlaceName)
        tilPlaceName = view.findViewById(R.id.tilPlaceName)

        // Vertical scrolling is turned off for the question list.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvIndustryDaily!!.layoutManager = layoutManager
    }


    override fun getLayoutResId(): Int {
        return R.layout.industries_dailiy_fragment_layout
    }

    // Handles the submit and capture buttons and taps on the three pick fields, which only reach
    // here after a list builder has set this listener on them.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> if (validateInputs()) {
                // Hidden once validation passes so a second tap cannot send again;
                // handleServerResponse, onDialogCancel and onDialogOk make it
                // visible again.
                btnSubmit?.visibility = View.GONE
                if (BaseFragment.lastLocation != null && BaseFragment.lastLocation?.latitude!! != 0.0 && BaseFragment.lastLocation?.longitude!! != 0.0) {
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                            activity
                        ) == 1
                    ) {
                        val baseUrl = String(
                            Base64.decode(
                                Globals.getBaseUrl(),
                                Base64.DEFAULT
                            ),
                            Charsets.UTF_8
                        )
                        val urlComplete =
                            baseUrl + String(
                                Base64.decode(
                                    Globals.postMobileActivities(),
                                    Base64.DEFAULT
                                ),
                                Charsets.UTF_8
                            )
                        // postJson gets request code -2; no alert is shown on this path, so the
                        // hidden button stays hidden until a callback shows it again.
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            postJson(urlComplete, -2, buildSubmitJson())
                        } else {
                            val nextRecordId = AppUtils.getNextRecordId(activity!!)
                            if (mDbManager.insertUnsentRecord(nextRecordId, urlComplete, buildSubmitJson()) > -1) {
                                DialogHelper.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.record_saved_successfully),
                                    getString(R.string.ok),
                                    this,
                                    1
                                )
                                AppUtils.setNextRecordId(
                                    nextRecordId + 1,
                                    activity!!
                                )
                            } else {
                                // A failed insert shows code 0, which onDialogCancel does not act
                                // on beyond restoring the button.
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
                        DialogHelper.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.date_time_time_zone),
                            getString(R.string.ok),
                            this,
                            3
                        )
                    }
                } else {
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        getString(R.string.location),
                        getString(R.string.ok),
                        this,
                        2
                    )
                }
            }
            R.id.btnCaptureImage -> {
                // This fragment is passed as the image result listener.
                pickImage(activity!!, this)
            }

            R.id.etIndustryDailyName -> {

                // The industry dialog gets the position of the current industryId, while the town and UC dialogs
                // always get the -1 default.
                showSpinnerDialogWithOption(
                    getString(R.string.industries_1),
                    industries,
                    etIndustryDailyName!!,
                    industries.indexOfFirst { it.id == industryId.toString() },
                    this, true
                )
            }
            R.id.etTownName -> {
                // The dialog title is the server's parent filter title, which
                // onSpinnerItemSelected compares with the town and division strings to recognise
                // the choice.
                showSpinnerDialogWithOption(
                    syncData.data.parent_filter_title,
                    towns,
                    etTownName!!,
                    defaultTownId,
                    this, true
                )
            }

            R.id.etUcName -> {

                // Rebuilt on every tap from the current townId, which can also auto-fill a single
                // UC and rebuild the industries.
                ucs = buildUcs(syncData.data.ucs, townId)

                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    ucs,
                    etUcName!!,
                    defaultUcId,
                    this, true
                )

            }
        }
    }

    // Index callbacks are ignored; choices are handled in onSpinnerItemSelected.
    override fun onSpinnerItemIndex(tag: String, position: Int) {

    }

    // Tells the three dialogs apart by their titles, ignoring case. A town or division choice sets
    // townId, clears the UC and industry text and ucId, then rebuilds the UCs. A UC or police
    // station choice clears the industry and industryId and rebuilds the industries. An industry
    // choice sets industryId and toggles the place name field. An unmatched title changes nothing,
    // and itemId is parsed with Integer.parseInt.
    override fun onSpinnerItemSelected(spinnerLabel: String, spinnerObject: SpinnerItem) {
        when {
            spinnerLabel.equals(getString(R.string.town), true) || spinnerLabel.equals(
                getString(R.string.division), true) -> {
                townId = Integer.parseInt(spinnerObject.itemId)

                //Populate UCs here
                etIndustryDailyName!!.setText("")
                etUcName!!.setText("")
                ucId = -1
                ucs = buildUcs(syncData.data.ucs, townId)

            }

            spinnerLabel.equals(getString(R.string.industries_1), true) -> {
                industryId = Integer.parseInt(spinnerObject.itemId)

                if(spinnerObject.name.equals(getString(R.string.other), true)){
                    tilPlaceName!!.visibility = View.VISIBLE
                }else{
                    tilPlaceName!!.visibility = View.GONE
                    etPlaceName!!.setText("")
                }


            }

            spinnerLabel.equals(getString(R.string.uc), true) || spinnerLabel.equals(getString(
                R.string.police_stations), true) -> {


                etIndustryDailyName!!.setText("")
                industryId = -1

                ucId = Integer.parseInt(spinnerObject.itemId)
                industries = buildIndustries(syncData.data.industries_daily, ucId)

            }

        }
    }

    // Shows the submit button again, then ignores a null or empty reply. A reply that does not
    // start with a brace is shown as error text, and anything else is parsed as a MessageObject:
    // success gives alert code 1, and any other result goes to handleResponseMessage.
    override fun handleServerResponse(response: String?, status: Int) {
        btnSubmit?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            if (!response.startsWith("{")) {
                showErrorDialog(response)
            } else {
                val messageObject =
                    Gson().fromJson(response, MessageObject::class.java)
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
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    // Every cancel restores the submit button. Code 1, used after a record is sent or saved,
    // leaves the screen and adds one to the stored activity count; code 2 opens location settings;
    // 422 logs out. Other codes only restore the button.
    override fun onDialogCancel(dialogCode: Int) {
        btnSubmit?.visibility = View.VISIBLE
        when (dialogCode) {
             1 -> {

                activity!!.onBackPressed()
                val count = AppUtils.getActivityCount(activity!!) + 1
                AppUtils.setActivityCount(
                    count,
                    activity!!
                )

            }
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                // initLocation runs at once, before the user comes back from settings; onResume
                // calls it again when the screen returns.
                initLocation()
            }
            422 -> {
                logoutAndFinish()
            }
        }
    }

    // adapterPosition indexes questionSubmitObjects directly, which holds because setupQuestions
    // builds that list in the adapter's order. Checked ids other than rbYes and rbNo leave the
    // answer as it was.
    override fun onAnswerSelected(
        questionView: RadioGroup,
        checkedId: Int,
        adapterPosition: Int
    ) {
        when (checkedId) {
            R.id.rbYes -> questionSubmitObjects[adapterPosition].given_answer = getString(R.string.yes)
            R.id.rbNo -> questionSubmitObjects[adapterPosition].given_answer = getString(R.string.no)
        }
    }

    // Nothing is restored from the bundle.
    override fun restoreState(bundle: Bundle?) {

    }
    companion object {
        /**
         * Shared by every instance: holds the bundle from the latest newInstance or setArgs call,
         * not per-fragment state.
         */
        private var pendingArgs :Bundle? = null
        /**
         * Sets the bundle as this fragment's arguments and also stores it in pendingArgs; the id
         * goes into lastErrorCode.
         */
        fun newInstance(bundle: Bundle, title: String, id: Int): IndustriesDailyFragment {
            val dailyFragment = IndustriesDailyFragment()
            dailyFragment.setArguments(bundle)
            dailyFragment.fragmentTitle = title
            dailyFragment.lastErrorCode = id
            setArgs(bundle)
            return dailyFragment
        }

        @JvmStatic
        fun setArgs(args: Bundle?) {
            pendingArgs = args
        }

        /**
         * Returns the bundle set last, or null if none has been set.
         */
        @JvmStatic
        fun getArgs(): Bundle? = pendingArgs


    }

}
