/*
 * Drives a form that records a market visit: the user picks a town (or division) and a market from
 * locally stored sync data, answers yes/no questions for service 2 and takes a photo, and the
 * result is posted as JSON or queued offline. setupListeners calls loadSyncData, which builds the
 * town items; choosing a town rebuilds the market items, and choosing the "other" market shows a
 * free-text place field. Answers reach the questions list through onAnswerSelected, and the photo
 * reaches pictureBase64 through onActivityResult or onImageResult. On submit, validateForm runs
 * first, then the location and automatic-time checks, and only then buildSubmission assembles the
 * payload. The submit button is hidden on a valid submit and shown again by server responses and
 * dialog callbacks.
 */
package test.andrew.wow

import com.google.gson.Gson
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

/**
 * Implements the spinner, alert, answer and image listener interfaces so that BaseFragment
 * dialogs, DialogHelper alerts, QuestionAdapter and image picking all call back into this one
 * fragment.
 */
class MarketSubmitFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {
    private lateinit var townInput: EditText
    private lateinit var marketInput: EditText
    private var selectedIndex: Int = 0
    private var submitButton: Button? = null
    private lateinit var captureButton: Button
    private lateinit var imageFrame: FrameLayout
    private lateinit var imageView: ImageView
    private var bitmap: Bitmap? = null
    private lateinit var townLayout: TextInputLayout
    private lateinit var ucLayout: TextInputLayout
    private lateinit var ucInput: EditText
    private lateinit var marketList: RecyclerView
    private lateinit var placeInput: EditText
    private lateinit var placeLayout: TextInputLayout
    private var townItems = ArrayList<SpinnerItem>()
    private var marketItems = ArrayList<SpinnerItem>()
    private val ucItems = ArrayList<SpinnerItem>()
    /**
     * Fixed at -1 and passed as the selected index whenever the town picker opens; no selection
     * ever changes it.
     */
    private val townSelection = -1
    /**
     * townId and marketId stay -1 until a selection or an auto-fill sets them; the "other" market
     * sets marketId to 0. Both go into the payload as town_idFk and place_idFk.
     */
    private var townId = -1
    private var marketId = -1
    private var syncData = SyncDataMainObject()
    /**
     * Stays empty until a photo is taken; validateForm refuses to submit while it is empty.
     */
    private var pictureBase64 = ""
    /**
     * Holds one entry per service-2 question, in the same order as the adapter's list, so an
     * answer's position indexes straight into it.
     */
    private val questions = ArrayList<QuestionSubmitObject>()

    /**
     * Reads and deserializes the stored user data on each call, and dereferences lastLocation with
     * !!, which relies on onClick having already checked the location. A JSONException skips every
     * put after the failing one, but the partly filled object is still returned.
     */
    private fun buildSubmission(): JSONObject {
        val calendar = Calendar.getInstance()
        val userMainObject = Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val `object` = JSONObject()
        try {
            `object`.put("user_idFk", userMainObject.data!!.userId)
            // Only the first district in the sync data is sent.
            `object`.put("district_idFk", syncData.data!!.districts!![0].districtId)
            `object`.put("town_idFk", townId)
            `object`.put("place_idFk", marketId)
            // placeLayout is visible only when the "other" market is chosen, so a typed place name
            // goes out with place type id 0; otherwise the name is empty and no place type id key
            // is added.
            if (placeLayout.visibility == View.VISIBLE) {
                `object`.put(Globals.Keys.placeNameKey, placeInput.text.toString())
                `object`.put(Globals.Keys.placeTypeIdKey, 0)
            } else {
                `object`.put(Globals.Keys.placeNameKey, "")
            }
            // Uses service id 2, the same id that setupQuestions filters on.
            `object`.put("place_type", findServiceName(syncData.data!!.services, 2))
            `object`.put("latitude", lastLocation!!.latitude)
            `object`.put("longitude", lastLocation!!.longitude)
            // A NameNotFoundException here leaves only app_version out; the outer puts carry on.
            try {
                `object`.put(
                    "app_version", activity!!.packageManager.getPackageInfo(
                        activity!!.packageName, 0
                    ).versionName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            `object`.put("timestamp", AppUtils.formatTimestamp(calendar.getTimeInMillis(), Globals.timestampFormat))
            `object`.put("questionsList", buildQuestionsJson())
            `object`.put("mobile_access_token", userMainObject.data!!.accessToken)
            `object`.put("platform", getString(R.string.android))
            `object`.put("sub_place_type_id", 0)
            `object`.put("sub_place_type_name", "")
            `object`.put("sub_category_id", 0)
            `object`.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.wtf("Json", `object`.toString())
        return `object`
    }


    /**
     * Replaces syncData with the persisted sync JSON. The hint is the town prompt when
     * parentFilterTitle equals the town string ignoring case, and the division prompt otherwise.
     * It uses views that initLayout finds, so initLayout must run before it.
     */
    private fun loadSyncData() {
        syncData = Gson().fromJson(AppUtils.getSyncDataJson(activity!!), SyncDataMainObject::class.java)
        val hint = if (syncData.data!!.parentFilterTitle.equals(getString(R.string.town), true)) R.string.select_town else R.string.select_division
        townLayout.hint = getString(hint)
        // buildTownItems may also fill in the town and build the market items when only one named
        // town exists.
        townItems = buildTownItems(syncData.data!!.towns)

        // Only questions of service 2 belong to this form.
        setupQuestions(syncData.data!!.questions, 2)
        configureDoneInput(placeInput, getString(R.string.done))
    }

    /**
     * question_id is sent as a string by concatenation, and given_answer is the localized yes or
     * no text stored by onAnswerSelected. A JSONException drops only that question's entry.
     */
    private fun buildQuestionsJson(): JSONArray {
        val array = JSONArray()
        for (question in questions) {
            try {
                val `object` = JSONObject()
                `object`.put("question_id", "" + question.questionId)
                `object`.put("given_answer", question.givenAnswer)
                array.put(`object`)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return array
    }

    /**
     * The checks run in order and stop at the first failure, so only one error dialog appears. The
     * town text is not trimmed, but the market and place texts are: a market of "  " fails.
     */
    private fun validateForm(): Boolean {
        var errorOccurred = false
        if (TextUtils.isEmpty(townInput.text.toString())) {
            errorOccurred = true
            val hint = if (syncData.data!!.parentFilterTitle.equals(getString(R.string.town), true)) R.string.enter_town_name else R.string.enter_division_name
            showErrorDialog(getString(hint))
        } else if (TextUtils.isEmpty(marketInput.text.toString().trim())) {
            errorOccurred = true
            showErrorDialog(getString(R.string.enter_market_name))
        } else if (placeLayout.visibility == View.VISIBLE && TextUtils.isEmpty(placeInput.text.toString().trim())) {
            errorOccurred = true
            showErrorDialog(getString(R.string.plase_enter_place_name))
        } else if (!allAnswered(questions)) {
            errorOccurred = true
            showErrorDialog(getString(R.string.plese_fill_questionnair))
        } else if (pictureBase64.length == 0) {
            errorOccurred = true
            showErrorDialog(getString(R.string.please_take_picutre))
        }
        return !errorOccurred
    }

    /**
     * Drops towns with a null or empty name, sorts the rest with TownNameComparator, and numbers
     * the items by their position in that sorted list. With towns [A, "", B] two items remain and
     * tapping the field opens the picker; with one town it is filled in and its markets are built
     * at once; with none the click listener is left unchanged.
     */
    private fun buildTownItems(townsArray: ArrayList<Town>): ArrayList<SpinnerItem> {
        val townsNamed = ArrayList<Town>()
        for (area in townsArray) {
            if (area.townName != null && area.townName!!.length > 0) {
                townsNamed.add(area)
            }
        }
        Collections.sort(townsNamed, TownNameComparator())
        val items = ArrayList<SpinnerItem>()
        for (i in townsNamed.indices) {
            val item = SpinnerItem()
            item.index = i
            item.name = townsNamed[i].townName
            item.id = "" + townsNamed[i].townId
            items.add(item)
        }
        if (items.size > 1) {
            townInput.setOnClickListener(this)
        } else if (items.size == 1) {
            townInput.setOnClickListener(null)
            townInput.setText(items[0].name)
            townId = items[0].id.toInt()
            marketItems = buildMarketItems(syncData.data!!.market, townId)
        }
        return items
    }

    /**
     * Filters out unnamed markets and sorts all of them before filtering by town, so item.index is
     * a position in the full sorted list, not in the returned one. The "other" item (id 0) is
     * added every time, so the list has at least one entry; a size of exactly one means no market
     * matched the town, so "other" is auto-selected and the place field is shown.
     */
    private fun buildMarketItems(marketArray: ArrayList<MarketObject>, townId: Int): ArrayList<SpinnerItem> {
        val markets = ArrayList<MarketObject>()
        for (area in marketArray) {
            if (area.marketName != null && area.marketName!!.length > 0) {
                markets.add(area)
            }
        }
        Collections.sort(markets, MarketNameComparator())
        val items = ArrayList<SpinnerItem>()
        for (i in markets.indices) {
            if (markets[i].townId == townId) {
                val item = SpinnerItem()
                item.index = i
                item.name = markets[i].marketName
                item.id = "" + markets[i].marketId
                items.add(item)
            }
        }
        // Always offer an "other" entry so an unlisted place can be typed in
        val otherItem = SpinnerItem()
        otherItem.index = 0
        otherItem.name = getString(R.string.other)
        otherItem.id = "" + 0
        items.add(otherItem)
        Collections.sort(items, ParkItemComparator())
        if (items.size > 1) {
            marketInput.setOnClickListener(this)
        } else if (items.size == 1) {
            marketInput.setOnClickListener(null)
            marketInput.setText(items[0].name)
            marketId = items[0].id.toInt()
            if (marketInput.text.toString().equals(getString(R.string.other), true)) {
                placeLayout.visibility = View.VISIBLE
            } else {
                placeLayout.visibility = View.GONE
                placeInput.setText("")
            }
        }
        return items
    }

    /**
     * Returns false if any answer is empty; an empty list returns true.
     */
    private fun allAnswered(list: ArrayList<QuestionSubmitObject>): Boolean {
        var noAnswer = false
        for (question in list) {
            if (TextUtils.isEmpty(question.givenAnswer)) {
                noAnswer = true
            }
        }
        return !noAnswer
    }

    /**
     * Sorts the caller's list in place before filtering by town, so the order of ucArrays changes
     * for every holder of that list.
     */
    private fun buildUcItems(ucArrays: ArrayList<UcLocation>, townId: Int): ArrayList<SpinnerItem> {
        Collections.sort(ucArrays, UcNameComparator())
        val items = ArrayList<SpinnerItem>()
        for (i in ucArrays.indices) {
            if (ucArrays[i].townId == townId) {
                val item = SpinnerItem()
                item.index = i
                item.name = ucArrays[i].ucName
                item.id = "" + ucArrays[i].ucId
                items.add(item)
            }
        }
        return items
    }

    /**
     * The filtered QuestionObject list and this.questions grow in the same loop, so index k in one
     * matches index k in the other. position keeps the index in the full qs list. Entries are
     * appended; the list is never cleared here.
     */
    private fun setupQuestions(qs: ArrayList<QuestionObject>, serviceId: Int) {
        val questions = ArrayList<QuestionObject>()
        for (i in qs.indices) {
            if (qs[i].serviceId.toInt() == serviceId) {
                questions.add(qs[i])
                val q = QuestionSubmitObject()
                q.givenAnswer = ""
                q.questionText = qs[i].questionText
                q.questionId = qs[i].questionId
                q.position = i
                this.questions.add(q)
            }
        }
        val adapter = QuestionAdapter(activity, questions, this)
        marketList.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Restarts location tracking, hides action views and resets the title on every resume.
     */
    override fun onResume() {
        super.onResume()
        initLocation()
        hideActionViews()
        val title = resources.getString(R.string.market)
        setActivityTitle(title)
    }


    fun getSubmitButton(): Button? {
        return submitButton
    }

    fun getSyncData(): SyncDataMainObject {
        return syncData
    }

    /**
     * The town and market listeners are not set here; buildTownItems and buildMarketItems set them
     * depending on how many items exist.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        ucInput.setOnClickListener(this)
        captureButton.setOnClickListener(this)
    }

    /**
     * Shows the submit button again for any request code.
     */
    override fun onDialogOk(requestCode: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    /**
     * Ignores requestCode. The picked bitmap is written out, its path is stored in Globals and a
     * smaller copy is saved, then the bitmap is decoded again from imageFile's path. A landscape
     * image, such as 4000x3000, is rotated 90 degrees to 3000x4000 and then scaled with 1024 and
     * 500; a portrait image is kept as decoded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmap != null) {
            val uri = PhotoFileUtils.getImageUri(activity, bitmap!!)
            Globals.imageFile = File(uri!!.path!!)
            Globals.imagePath = Globals.imageFile!!.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            bitmap = BitmapFactory.decodeFile(Globals.imageFile!!.absolutePath)
            if (bitmap!!.width > bitmap!!.height) {
                bitmap = PhotoFileUtils.rotateBitmap(bitmap!!, 90F)
                bitmap = AppUtils.scaleBitmap(bitmap!!, 1024, 500)
            }
            imageView.setImageBitmap(bitmap)
            pictureBase64 = UIHelper.getInstance().encodeTobase64(bitmap!!)
        }
    }

    fun setSubmitButton(submitButton: Button?) {
        this.submitButton = submitButton
    }

    /**
     * Only the rbYes and rbNo ids set an answer; any other id leaves the stored answer as it was.
     */
    override fun onAnswerSelected(group: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbYes -> questions[position].givenAnswer = getString(R.string.yes)
            R.id.rbNo -> questions[position].givenAnswer = getString(R.string.no)
        }
    }

    override fun onSpinnerItemIndex(tag: String, index: Int) {

    }

    /**
     * Tags are matched against localized strings, ignoring case. A town or division choice clears
     * the market text and rebuilds the market items for the new townId. A market choice of "other"
     * shows the place field; any other market hides it and clears it, so buildSubmission sends an
     * empty name.
     */
    override fun onSpinnerItemSelected(tag: String, `object`: SpinnerItem) {
        if (tag.equals(getString(R.string.town), true) ||
                tag.equals(getString(R.string.division), true)) {
            marketInput.setText("")
            townId = `object`.id.toInt()
            marketItems = buildMarketItems(syncData.data!!.market, townId)
        } else if (tag.equals(getString(R.string.market), true)) {
            marketId = `object`.id.toInt()
            if (`object`.name.equals(getString(R.string.other), true)) {
                placeLayout.visibility = View.VISIBLE
            } else {
                placeLayout.visibility = View.GONE
                placeInput.setText("")
            }
        }
    }

    /**
     * loadSyncData replaces any value set here with the stored sync JSON.
     */
    fun setSyncData(syncData: SyncDataMainObject) {
        this.syncData = syncData
    }

    /**
     * The second way a photo arrives; the string loadImage returns becomes the picture that
     * validateForm checks and buildSubmission sends.
     */
    override fun onImageResult(result: PictureResult) {
        Log.e("picture path", result.path)
        Log.e("picture uri", "" + result.uri.toString())
        pictureBase64 = loadImage(result, imageView)
    }

    /**
     * 1 is the code this class passes with its success and saved-offline alerts, which leads back
     * and bumps the stored activity count; 2 comes with its location alert, which opens location
     * settings and restarts location. Code 3, from the time alert, only restores the button.
     */
    override fun onDialogCancel(action: Int) {
        submitButton?.visibility = View.VISIBLE
        if (action == 1) {
            activity!!.onBackPressed()
            AppUtils.setActivityCount(AppUtils.getActivityCount(activity!!) + 1, activity!!)
        } else if (action == 2) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            initLocation()
        } else if (action == 422) {
            logoutAndFinish()
        }
    }

    /**
     * A null or empty response only restores the button. Text not starting with "{" is shown as an
     * error, and JSON is parsed as MessageObject; success shows an alert with code 1, which
     * onDialogCancel handles.
     */
    override fun handleServerResponse(response: String?, requestCode: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.length > 0) {
            if (!response.startsWith("{")) {
                showErrorDialog(response)
            } else {
                val messageObject = Gson().fromJson(response, MessageObject::class.java)
                if (messageObject.isSuccess) {
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                            getString(R.string.activity_submiited_1),getString(R.string.ok), this, 1)
                } else {
                    handleResponseMessage(messageObject)
                }
            }
        }
    }

    override fun initLayout(v: View) {

        townInput = v.findViewById(R.id.etTownName)
        marketInput = v.findViewById(R.id.etMarketName)
        submitButton = v.findViewById(R.id.btnSubmit)
        ucInput = v.findViewById(R.id.etUcName)
        // The uc field is hidden from the start, even though setupViews still gives it a click
        // listener.
        ucInput.visibility = View.GONE
        captureButton = v.findViewById(R.id.btnCaptureImage)
        imageFrame = v.findViewById(R.id.flImage)
        imageView = v.findViewById(R.id.ivIContainer)
        townLayout = v.findViewById(R.id.tilTown)
        ucLayout = v.findViewById(R.id.tilUc)
        marketList = v.findViewById(R.id.rvMarket)
        marketList.layoutManager = LinearLayoutManager(activity)
        placeInput = v.findViewById(R.id.etPlaceName)
        placeLayout = v.findViewById(R.id.tilPlaceName)
    }

    override fun getLayoutResId() = R.layout.market_fragment_layout


    override fun restoreState(savedInstanceState: Bundle?) {

    }

    /**
     * The locals shadow the selectedIndex field; each picker gets its own title, items and target
     * field.
     */
    override fun onClick(v: View) {
        var title: String?
        var items: ArrayList<SpinnerItem>?
        var inputView: EditText
        var selectedIndex: Int
        when (v.id) {
            R.id.etTownName -> {
                title = syncData.data!!.parentFilterTitle
                items = townItems
                inputView = townInput
                selectedIndex = townSelection
                showSpinnerDialogWithOption(title, items, inputView, selectedIndex, this, true)
            }
            R.id.etMarketName -> {
                title = getString(R.string.market)
                items = marketItems
                inputView = marketInput
                // Preselects the item whose id matches marketId, such as the "other" item when
                // marketId is 0, or -1 when nothing matches.
                selectedIndex = marketItems.indexOfFirst { it.id == marketId.toString() }
                showSpinnerDialogWithOption(title, items, inputView, selectedIndex, this, true)
            }
            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
            }
            R.id.btnSubmit -> if (validateForm()) {
                // Hidden to block a second submit; handleServerResponse and onDialogCancel show it again.
                submitButton?.visibility = View.GONE
                val lat = lastLocation?.latitude
                val lng = lastLocation?.longitude
                // Only latitude and longitude other than zero are accepted; a missing fix or
                // zero raises the location alert.
                if (lat != null && lat != 0.0 && lng != null && lng != 0.0) {
                    // The endpoint is stored Base64-encoded as base URL plus path
                    val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8)
                    // Both automatic time and automatic time zone must be 1 before anything is sent or queued.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            // Sent with request code -2 and the freshly built payload.
                            postJson(url, -2, buildSubmission())
                        } else {
                            // Offline: queue the submission locally
                            val index = AppUtils.getNextRecordId(activity!!)
                            // The record id is advanced only when the insert returns a value above
                            // -1, so a failed insert reuses the same id next time.
                            if (mDbManager.insertUnsentRecord(index, url, buildSubmission()) > -1) {
                                DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                        getString(R.string.record_saved_successfully),getString(R.string.ok), this, 1)
                                AppUtils.setNextRecordId(index + 1, activity!!)
                            }
                        }
                    } else {
                        // Code 3 reaches onDialogCancel with no matching branch, so it only
                        // restores the button.
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                                getString(R.string.date_time_time_zone),getString(R.string.ok), this, 3)
                    }
                } else {
                    DialogHelper.showAlertDialog(activity, getString(R.string.app_name),
                            getString(R.string.location), getString(R.string.ok), this, 2)
                }
            }

        }
    }

    /**
     * Clears the activity's back-press callback and loads the sync data; this needs the views from
     * initLayout to be in place already.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()
    }

    /**
     * bundle is shared across all instances and holds whatever Bundle the latest newInstance call
     * received.
     */
    companion object {
        @JvmStatic
        var bundle: Bundle? = null

        fun newInstance(bundle: Bundle, title: String, lastErrorCode: Int): MarketSubmitFragment {
            val fragment = MarketSubmitFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            MarketSubmitFragment.bundle = bundle
            return fragment
        }
    }

}
