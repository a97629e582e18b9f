/*
 * Collects a utility-store visit report: the user picks a town (or division) and a store from
 * lists built out of cached sync data, answers yes/no questions for service id 15 and attaches a
 * photo. loadSyncData fills the town list, choosing a town rebuilds the store list, and choosing
 * the "other" store reveals a free-text place field. On submit the inputs are checked in a fixed
 * order, then the location fix and the automatic date/time settings, and the report is either
 * posted or stored as an unsent record when there is no network. The submit button is hidden
 * during a submission and shown again by onDialogOk, onDialogCancel and handleServerResponse.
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseFragment
import test.andrew.wow.DialogHelper
import test.andrew.wow.DialogHelperFragment
import test.andrew.wow.PhotoFileUtils
import com.google.gson.Gson
import test.andrew.wow.ImagePicker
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
import test.andrew.wow.UtilityStore
import java.io.File
import java.util.Calendar
import java.util.Collections

class UtilityStoresFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
        DialogHelperFragment.ConfirmListener, DialogHelperFragment.DismissListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {

    private var townInput: EditText? = null
    private var townLayout: TextInputLayout? = null
    private var utilityStoreInput: EditText? = null
    var submitButton: Button? = null
    private var utilityStoresList: RecyclerView? = null
    private var captureButton: Button? = null
    private var imageFrame: FrameLayout? = null
    private var imagePreview: ImageView? = null
    private var capturedBitmap: Bitmap? = null
    private var placeInput: EditText? = null
    private var placeLayout: TextInputLayout? = null
    /**
     * Replaced as a whole by buildTownItems each time sync data loads; its entries are what the
     * town dialog offers.
     */
    private var townItems = java.util.ArrayList<SpinnerItem>()
    /**
     * Rebuilt for the chosen town by buildUtilityStoreItems; it always ends up holding at least
     * the "other" entry.
     */
    private var utilityStoreItems = java.util.ArrayList<SpinnerItem>()
    /**
     * Never changes, so the town dialog always opens with -1 as its current index.
     */
    private val townIndex = -1
    /**
     * Stays -1 until a town is chosen by the dialog or picked automatically because it is the only
     * one.
     */
    private var selectedTownId = -1
    /**
     * Holds 0 when "other" is chosen, since that entry is built with id "0".
     */
    private var selectedUtilityStoreId = -1
    var syncData = SyncDataMainObject()
    /**
     * One entry per question of the service, created with an empty answer by setupQuestions and
     * filled in by onAnswerSelected.
     */
    private val questionAnswers = java.util.ArrayList<QuestionSubmitObject>()
    /**
     * Empty until a photo arrives through onActivityResult or onImageResult; isValid refuses to
     * submit while it is empty.
     */
    private var pictureBase64 = ""

    /**
     * Both callers run this only after their location check passes, so lastLocation is not null
     * when latitude and longitude are read. A JSONException stops the filling, and the fields
     * already put are still returned.
     */
    private fun buildSubmitJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val userMainObject = Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val jsonObject = JSONObject()
        try {
            val userData = userMainObject.getData()
            jsonObject.put("user_idFk", userData.getUserId())
            // The district is always taken from the first district in the sync data.
            jsonObject.put("district_idFk", syncData.getData().getDistricts().get(0).getId())
            jsonObject.put("town_idFk", selectedTownId)
            jsonObject.put("place_idFk", selectedUtilityStoreId)
            // Uses the same service id 15 that setupQuestions filters the questions with.
            jsonObject.put("place_type", findServiceName(syncData.getData().getServices(), 15))
            jsonObject.put("latitude", lastLocation!!.latitude)
            jsonObject.put("longitude", lastLocation!!.longitude)
            // A visible place field means "other" was chosen: the typed name, with its spaces
            // removed, is sent and both place ids become 0, overwriting the store id put above.
            if (placeLayout!!.visibility == View.VISIBLE) {
                jsonObject.put(Globals.GlobalKeys.PLACE_NAME, placeInput!!.text.toString().replace(" ", ""))
                jsonObject.put(Globals.GlobalKeys.OTHER_PLACE_ID, 0)
                jsonObject.put("place_idFk", 0)
            } else {
                jsonObject.put(Globals.GlobalKeys.PLACE_NAME, placeInput!!.text.toString())
                jsonObject.put("place_idFk", selectedUtilityStoreId)
            }
            // A missing package only loses the app_version field; the rest of the report is still
            // built.
            try {
                val pinfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                jsonObject.put("app_version", pinfo.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            jsonObject.put("timestamp", AppUtils.formatDate(calendar.timeInMillis, Globals.dateTimeFormat))
            jsonObject.put("questionsList", buildQuestionsJson())
            jsonObject.put("mobile_access_token", userData.getMobileAccessToken())
            jsonObject.put("platform", getString(R.string.android))
            jsonObject.put("sub_place_type_id", 0)
            jsonObject.put("sub_place_type_name", "")
            jsonObject.put("sub_category_id", 0)
            // Empty only if no photo was taken, which isValid rules out before any caller gets
            // here.
            jsonObject.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Needs initLayout to have bound townLayout, placeInput and utilityStoresList. syncData must
     * be assigned before buildTownItems, because a single town makes it read the store list from
     * syncData at once.
     */
    private fun loadSyncData() {
        syncData = Gson().fromJson(AppUtils.getSyncDataJson(activity!!), SyncDataMainObject::class.java)
        // The hint says town when the parent filter title equals the town string, ignoring case,
        // and division otherwise.
        townLayout!!.hint = getString(if (syncData.getData().getParentFilterTitle().equals(getString(R.string.town), true)) R.string.select_town else R.string.select_division)
        townItems = buildTownItems(syncData.getData().getTowns())
        setupQuestions(syncData.getData().getQuestions(), 15)
        configureDoneInput(placeInput!!, getString(R.string.done))
    }

    /**
     * The order follows questionAnswers, which matches the order of the questions shown. Each
     * question id is sent as a string.
     */
    private fun buildQuestionsJson(): JSONArray {
        val questionsArray = JSONArray()
        for (answer in questionAnswers) {
            try {
                val questionJson = JSONObject()
                questionJson.put("question_id", answer.getQuestionId().toString())
                questionJson.put("given_answer", answer.getAnswer())
                questionsArray.put(questionJson)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return questionsArray
    }

    private val isValid: Boolean
        get() {
            // The checks run in order and only the first failure is reported. For example, with
            // the town filled, no store chosen and no photo, only the store message is shown.
            var error: String? = null
            if (TextUtils.isEmpty(townInput!!.text.toString())) {
                error = getString(if (syncData.getData().getParentFilterTitle().equals(getString(R.string.town), true)) R.string.enter_town_name else R.string.enter_division_name)
            } else if (TextUtils.isEmpty(utilityStoreInput!!.text.toString().trim())) {
                error = getString(R.string.enter_utility_store_name)
            } else if (placeLayout!!.visibility == View.VISIBLE && TextUtils.isEmpty(placeInput!!.text.toString().trim())) {
                error = getString(R.string.plase_enter_place_name)
            } else if (!allQuestionsAnswered(questionAnswers)) {
                error = getString(R.string.plese_fill_questionnair)
            } else if (pictureBase64.length < 1) {
                error = getString(R.string.please_take_picutre)
            }
            return if (error == null) {
                true
            } else {
                showErrorDialog(error)
                false
            }
        }

    /**
     * Towns with a null or empty name are dropped before sorting. Index values are assigned after
     * sorting, so each matches the item's position. For example, three towns of which one has an
     * empty name give two items with indexes 0 and 1.
     */
    private fun buildTownItems(towns: java.util.ArrayList<Town>): java.util.ArrayList<SpinnerItem> {
        val filtered = java.util.ArrayList<Town>()
        for (i in towns.indices) {
            if (towns[i].getTownName() != null && towns[i].getTownName().length > 0) {
                filtered.add(towns[i])
            }
        }
        Collections.sort(filtered, TownNameComparator())
        val items = java.util.ArrayList<SpinnerItem>()
        for (i in filtered.indices) {
            val item = SpinnerItem()
            item.setIndex(i)
            item.setName(filtered[i].getTownName())
            item.setId(Integer.toString(filtered[i].getTownId()))
            items.add(item)
        }
        when {
            items.size > 1 -> townInput!!.setOnClickListener(this)
            items.size == 1 -> {
                townInput!!.setOnClickListener(null)
                townInput!!.setText(items[0].getName())
                selectedTownId = items[0].id.toInt()
                utilityStoreItems = buildUtilityStoreItems(syncData.getData().getUtilityStores(), selectedTownId)
            }
        }
        return items
    }

    /**
     * Keeps only the stores of the given town that have a non-empty name, then appends an "other"
     * item with id 0, so the list is never empty.
     */
    private fun buildUtilityStoreItems(stores: java.util.ArrayList<UtilityStore>, townId: Int): java.util.ArrayList<SpinnerItem> {
        val filtered = java.util.ArrayList<UtilityStore>()
        for (i in stores.indices) {
            if (stores[i].getTownId() == townId && stores[i].getUtilityStoresName() != null && stores[i].getUtilityStoresName().length > 0) {
                filtered.add(stores[i])
            }
        }
        val items = java.util.ArrayList<SpinnerItem>()
        for (i in filtered.indices) {
            val item = SpinnerItem()
            item.setIndex(i)
            item.setName(filtered[i].getUtilityStoresName())
            item.setId(filtered[i].getId().toString())
            items.add(item)
        }
        val item = SpinnerItem()
        item.setIndex(0)
        item.setName(getString(R.string.other))
        item.setId(0.toString())
        items.add(item)
        // Sorting comes after the indexes are assigned, so an item's index need not equal its
        // position in the sorted list.
        Collections.sort(items, ParkItemComparator())
        when {
            items.size > 1 -> utilityStoreInput!!.setOnClickListener(this)
            // A size of one means the town has no named stores and only "other" is left. It is
            // selected automatically, which reveals the place field.
            items.size == 1 -> {
                utilityStoreInput!!.setOnClickListener(null)
                utilityStoreInput!!.setText(items[0].getName())
                selectedUtilityStoreId = items[0].id.toInt()
                if (utilityStoreInput!!.text.toString().equals(getString(R.string.other), true)) {
                    placeLayout!!.visibility = View.VISIBLE
                } else {
                    placeLayout!!.visibility = View.GONE
                    placeInput!!.setText("")
                }
            }
        }
        return items
    }

    /**
     * An empty list counts as all answered, since there is no empty answer to find.
     */
    private fun allQuestionsAnswered(list: java.util.ArrayList<QuestionSubmitObject>): Boolean {
        var hasEmpty = false
        for (obj in list) {
            if (TextUtils.isEmpty(obj.getAnswer())) {
                hasEmpty = true
            }
        }
        return !hasEmpty
    }

    /**
     * The list is cleared first, so a recreated view starts with one empty answer per question.
     * Their order matches filteredQuestions, so an adapter position indexes both. The stored
     * position is the index in the full, unfiltered question list.
     */
    private fun setupQuestions(questions: java.util.ArrayList<QuestionObject>, serviceId: Int) {
        questionAnswers.clear()
        val filteredQuestions = java.util.ArrayList<QuestionObject>()
        for (i in questions.indices) {
            // Only questions whose service id equals the given one are shown and get an answer
            // slot.
            if (questions[i].getServiceId().toInt() == serviceId) {
                filteredQuestions.add(questions[i])
                val answerObject = QuestionSubmitObject()
                answerObject.setAnswer("")
                answerObject.setQuestionId(questions[i].getQuestionId())
                answerObject.setPosition(i)
                questionAnswers.add(answerObject)
            }
        }
        // Passing this as the listener sends each radio choice to onAnswerSelected.
        val questionAdapter = QuestionAdapter(activity, filteredQuestions, this)
        utilityStoresList!!.adapter = questionAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so they are dropped before a new
        // view is built.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes lastLocation on every resume, including a return from the location settings
        // opened by alert id 2.
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.utility_stores))
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        // captureButton must already be bound by initLayout; submitButton is null-checked instead.
        captureButton!!.setOnClickListener(this)
    }

    override fun onDialogOk(requestCode: Int) {
        // Makes the submit button visible again after onClick hid it.
        submitButton?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked; the picker decides from resultCode and data whether an image
        // came back.
        capturedBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (capturedBitmap != null) {
            // The image is written to a file, a smaller copy is saved, and the bitmap is then
            // decoded again from imageFile's path, not from the returned smaller-copy path.
            Globals.imageFile = File(PhotoFileUtils.getImageUri(activity, capturedBitmap!!).path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            capturedBitmap = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // Only landscape images are changed: for example a 4000 x 3000 image is turned 90
            // degrees and then passed to scaleBitmap with 1024 and 500. Portrait images are
            // encoded at their decoded size.
            if (capturedBitmap!!.width > capturedBitmap!!.height) {
                capturedBitmap = PhotoFileUtils.rotateBitmap(capturedBitmap, 90f)
                capturedBitmap = AppUtils.scaleBitmap(capturedBitmap, 1024, 500)
            }
            imagePreview!!.setImageBitmap(capturedBitmap)
            // Storing the encoded image is what lets isValid pass its photo check.
            pictureBase64 = UIHelper.getInstance().encodeTobase64(capturedBitmap)
        }
    }

    override fun onConfirm(view: View, buttonNumber: Int) {
        // Follows the same checks and submission path as the submit branch of onClick, for a
        // confirm that comes from the submit button.
        if (view.id == R.id.btnSubmit && isValid) {
            // A fix counts as valid only when latitude and longitude are both other than zero.
            // Zero coordinates are treated like no location.
            val isGpsOK = lastLocation != null && lastLocation!!.latitude != 0.0 && lastLocation!!.longitude != 0.0
            if (isGpsOK) {
                // Both automatic date/time and automatic time zone must report 1. Otherwise alert
                // id 3 is shown, and onDialogCancel has no branch for it.
                if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                    if (NetworkUtils.isNetworkAvailable(activity!!)) {
                        // The address is two Base64 values from Globals, each decoded as UTF-8 and
                        // joined.
                        val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                        postJson(url, -2, buildSubmitJson())
                    } else {
                        // No connection: keep the request locally for a later upload
                        val nextRecordId = AppUtils.getNextRecordId(activity!!)
                        val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                        // A row id above -1 means the record was stored; only then is the success
                        // alert shown and the next record id stepped on.
                        val rowId = mDbManager.insertUnsentRecord(nextRecordId, url, buildSubmitJson())
                        if (rowId > -1) {
                            DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                            AppUtils.setNextRecordId(nextRecordId + 1, activity!!)
                        }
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
     * parentPosition is the adapter row, which is also the index in questionAnswers. A radio id
     * other than yes or no leaves the answer unchanged.
     */
    override fun onAnswerSelected(radioGroup: RadioGroup, radioButton: Int, parentPosition: Int) {
        when (radioButton) {
            R.id.rbYes -> {
                questionAnswers[parentPosition].setAnswer(getString(R.string.yes))
            }
            R.id.rbNo -> questionAnswers[parentPosition].setAnswer(getString(R.string.no))
        }
    }

    override fun onSpinnerItemIndex(identifier: String, index: Int) {

    }

    /**
     * Identifiers are matched without regard to case. The town dialog passes the parent filter
     * title, so either the town or the division string leads to the town branch.
     */
    override fun onSpinnerItemSelected(identifier: String, spinnerObj: SpinnerItem) {
        if (identifier.equals(getString(R.string.town), true) || identifier.equals(getString(R.string.division), true)) {
            selectedTownId = spinnerObj.id.toInt()
            // Clearing the store text and rebuilding the list makes the user choose a store of the
            // new town.
            utilityStoreInput!!.setText("")
            utilityStoreItems = buildUtilityStoreItems(syncData.getData().getUtilityStores(), selectedTownId)
        } else if (identifier.equals(getString(R.string.utility_stores), true)) {
            selectedUtilityStoreId = spinnerObj.id.toInt()
            // Choosing "other" shows the place field; any other store hides it and clears any name
            // typed into it.
            if (spinnerObj.getName().equals(getString(R.string.other), true)) {
                placeLayout!!.visibility = View.VISIBLE
            } else {
                placeLayout!!.visibility = View.GONE
                placeInput!!.setText("")
            }
        }
    }

    override fun onImageResult(result: PictureResult) {
        Log.e("picture path", result.getPath())
        Log.e("picture uri", "" + result.getUri().toString())
        // The value loadImage returns becomes the photo sent with the report, replacing any
        // earlier one.
        pictureBase64 = loadImage(result, imagePreview!!)
    }

    override fun onDialogCancel(id: Int) {
        submitButton?.visibility = View.VISIBLE
        // Id 1 follows a record that was saved or accepted: the fragment goes back and the
        // activity count goes up by one. Id 2 opens the location settings. Other ids only show the
        // submit button again.
        when (id) {
            422 -> logoutAndFinish()
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            1 -> {
                activity!!.onBackPressed()
                AppUtils.setActivityCount(AppUtils.getActivityCount(activity!!) + 1, activity!!)
            }
        }
    }

    override fun handleServerResponse(message: String?, id: Int) {
        submitButton?.visibility = View.VISIBLE
        // A null or empty message does nothing more than show the submit button again.
        if (message != null && message.isNotEmpty()) {
            // A body starting with "{" is read as a MessageObject; any other text is shown to the
            // user as it is.
            if (message.startsWith("{")) {
                val messageObject = Gson().fromJson(message, MessageObject::class.java)
                if (messageObject.isSuccess()) {
                    // Alert id 1 makes onDialogCancel go back once the dialog is closed.
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.activity_submiited_1), getString(R.string.ok), this, 1)
                } else {
                    handleResponseMessage(messageObject)
                }
            } else {
                showErrorDialog(message)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> {
                if (isValid) {
                    // Hiding the button keeps a second tap from starting another submission until
                    // a dialog or the server reply shows it again.
                    submitButton?.visibility = View.GONE
                    val isGpsOK = lastLocation != null && lastLocation!!.latitude != 0.0 && lastLocation!!.longitude != 0.0
                    if (isGpsOK) {
                        if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                            val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                                postJson(url, -2, buildSubmitJson())
                            } else {
                                // No connection: keep the request locally for a later upload
                                val nextRecordId = AppUtils.getNextRecordId(activity!!)
                                val rowId = mDbManager.insertUnsentRecord(nextRecordId, url, buildSubmitJson())
                                if (rowId > -1) {
                                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                                    AppUtils.setNextRecordId(nextRecordId + 1, activity!!)
                                } else {
                                    // Alert id 0 has no branch in onDialogCancel, so closing it
                                    // only shows the submit button again.
                                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_not_saved), getString(R.string.ok), this, 0)
                                }
                            }
                        } else {
                            DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.date_time_time_zone), getString(R.string.ok), this, 3)
                        }
                    } else {
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.location), getString(R.string.ok), this, 2)
                    }
                }
            }
            R.id.btnCaptureImage -> pickImage(activity!!, this)
            R.id.etTownName -> {
                val field = syncData.getData().getParentFilterTitle()
                // The parent filter title is used as the identifier, and onSpinnerItemSelected
                // matches it against the town and division strings.
                showSpinnerDialogWithOption(field, townItems, townInput!!, townIndex, this, true)
            }
            // The current choice is found by id in the sorted list; the result is -1 when nothing
            // is chosen yet.
            R.id.etUtilityStore -> showSpinnerDialogWithOption(getString(R.string.utility_stores), utilityStoreItems, utilityStoreInput!!, utilityStoreItems.indexOfFirst { it.id == selectedUtilityStoreId.toString() }, this, true)
        }
    }

    override fun initLayout(view: View) {
        utilityStoreInput = view.findViewById(R.id.etUtilityStore)
        submitButton = view.findViewById(R.id.btnSubmit)
        townInput = view.findViewById(R.id.etTownName)
        townLayout = view.findViewById(R.id.tilTown)
        captureButton = view.findViewById(R.id.btnCaptureImage)
        imageFrame = view.findViewById(R.id.flImage)
        imagePreview = view.findViewById(R.id.ivIContainer)
        utilityStoresList = view.findViewById(R.id.rvUtilityStores)
        placeInput = view.findViewById(R.id.etPlaceName)
        placeLayout = view.findViewById(R.id.tilPlaceName)
        // Vertical scrolling is turned off, so the questions list does not handle scroll gestures
        // itself.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        utilityStoresList!!.layoutManager = layoutManager
    }

    override fun getLayoutResId(): Int {
        return R.layout.utility_stores_fragment_layout
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A lookup that finds nothing is stored as null, so the next
     * call searches the view again. Returns null while the fragment has no view.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView: View? = viewCache!![viewId]
        if (cachedView == null) {
            val fragmentView = view ?: return null
            cachedView = fragmentView.findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }

    override fun restoreState(bundle: Bundle?) {
    }

    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // Loading the sync data here fills the town list, the questions and possibly a preselected
        // town and store.
        loadSyncData()
    }

    companion object {
        /**
         * Shared by every instance: it holds the bundle from the latest newInstance call.
         */
        var pendingBundle: Bundle? = null

        /**
         * Sets the arguments, title and last error code on the new fragment and also keeps the
         * bundle in pendingBundle.
         */
        fun newInstance(bundle: Bundle, title: String, errorCode: Int): UtilityStoresFragment {
            val fragment = UtilityStoresFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = errorCode
            pendingBundle = bundle
            return fragment
        }
    }
}
