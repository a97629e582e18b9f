/*
 * Shows one reported violation to a resolver and submits the resolution: the action taken,
 * comments, a photo and the device location. setupListeners reads the RESOLVE_INFO parcel and TYPE
 * string from the arguments and fills the read-only views. For the price-control type it also
 * turns the synced data JSON into the companion list of price-control items, which the
 * view-activity dialog shows. On submit, onClick validates the form, checks the location and the
 * automatic time settings, then posts buildSubmissionJson online or stores it as an unsent record
 * offline. Alerts are raised with ids that onDialogCancel acts on, and imageBase64 is shared by
 * the image callbacks, the validation and the payload.
 */
package test.andrew.wow

import android.app.Activity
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
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewParent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import com.valletia.covid.objects.resolver.ResolverInfoObject
import com.valletia.covid.objects.resolver.SyncResolverDataMobileSubObject
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click, spinner, alert, back-press and image-result listener; several of these
 * callbacks have empty bodies here.
 */
class ResolutionFormFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener,
    AlertListener, ToolbarDrawerActivity.BackPressCallback, BaseFragment.OnImageResultListener {

    private var violationImage: ImageView? = null
    private var dateCaptureView: TextView? = null
    private var takePictureView: TextView? = null
    private var placeNameView: TextView? = null
    private var violationCategoryView: TextView? = null
    /**
     * Filled only for the price-control type, from the synced data JSON; null for every other
     * type.
     */
    var resolverData: ResolverResponse? = null
    private var reportedByView: TextView? = null
    private var actionTakenEdit: EditText? = null
    private var commentsEdit: EditText? = null
    private var navigateButton: Button? = null
    private var submitButton: Button? = null

    private var imageContainer: ImageView? = null

    var titleView: TextView? = null
    private var viewActivityView: TextView? = null

    /**
     * Created lazily by findViewCached and emptied in onDestroyView, so views from a destroyed
     * layout are not handed out later.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Category text from the TYPE argument; it picks the title label, the view-activity visibility
     * and whether price controls load, and is shown as the violation category.
     */
    private var type = ""
    /**
     * Empty until a picture is taken; validateForm rejects submission while it is empty, and
     * buildSubmissionJson sends it under the IMAGE key.
     */
    private var imageBase64 = ""

    val selectedItems: ArrayList<SpinnerItem> = ArrayList()

    /**
     * Taken from the arguments; setupListeners, onClick and buildSubmissionJson dereference it
     * with !!, so the bundle must carry it.
     */
    private var resolverInfo: ResolverInfoObject? = null

    override fun getLayoutResId(): Int = R.layout.resolution_form_fragment_layout

    override fun initLayout(v: View) {
        violationImage = v.findViewById(R.id.ivViolation)
        dateCaptureView = v.findViewById(R.id.tvDateCapture)
        placeNameView = v.findViewById(R.id.tvPlaceName)
        violationCategoryView = v.findViewById(R.id.tvViolationCategory)
        reportedByView = v.findViewById(R.id.tvReportedBy)
        takePictureView = v.findViewById(R.id.tvTakePicture)
        actionTakenEdit = v.findViewById(R.id.etActionTaken)
        commentsEdit = v.findViewById(R.id.etComments)
        navigateButton = v.findViewById(R.id.btnNavigate)
        submitButton = v.findViewById(R.id.btnSubmit)

        imageContainer = v.findViewById(R.id.ivIContainer)
        titleView = v.findViewById(R.id.tvTitle)
        viewActivityView = v.findViewById(R.id.tvViewActivity)

        // The id passed here must equal the field's own id, because ScrollTouchListener acts only
        // on a view with that id.
        enableInnerScroll(commentsEdit!!, R.id.etComments)
    }

    override fun setupViews() {
        // A click on the action-taken field opens the choice dialog in onClick.
        actionTakenEdit!!.setOnClickListener(this)
        takePictureView!!.setOnClickListener(this)
        submitButton!!.setOnClickListener(this)
        navigateButton!!.setOnClickListener(this)
        viewActivityView!!.setOnClickListener(this)
    }

    override fun setupListeners() {
        // Reads the fragment's own arguments, which the framework keeps across recreation. A null
        // value skips type setup, and type stays "".
        if (arguments != null) {
            resolverInfo = arguments!!.getParcelable("RESOLVE_INFO")
            // The !! throws if the bundle has no TYPE string.
            type = arguments!!.getString("TYPE")!!
            // All three comparisons ignore case; a type other than transport or bus stands falls
            // back to the place-name label.
            if (type.equals(getString(R.string.transport), ignoreCase = true)) {
                titleView?.text = getString(R.string.bus_no)
            } else if (type.equals(getString(R.string.bus_stands_1), ignoreCase = true)) {
                titleView?.text = getString(R.string.bus_stands_1)
            } else {
                titleView?.text = getString(R.string.place_name)
            }
            // The view-activity link is shown only for the price-control type, the only type for
            // which price controls are loaded.
            if (type.equals(getString(R.string.price_control_1), ignoreCase = true)) {
                viewActivityView!!.visibility = View.VISIBLE
            } else {
                viewActivityView!!.visibility = View.GONE
            }
        }
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // The image loads only for a non-null, non-empty URL; both caches are skipped so each load
        // goes to the URL, and the placeholder is shown while loading and on error.
        if (resolverInfo!!.getImageUrl() != null) {
            if (resolverInfo!!.getImageUrl()!!.isNotEmpty()) {
                Glide.with(activity as ToolbarDrawerActivity)
                    .load(resolverInfo!!.getImageUrl())
                    .placeholder(R.drawable.imageholder)
                    .error(R.drawable.imageholder)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(violationImage!!)
            }
        }
        // The captured date is turned from the stored date-time format into the display format.
        dateCaptureView!!.text =
            AppUtils.convertDateFormat(
                resolverInfo!!.getDateCaptured(),
                Globals.dateTimeFormat,
                Globals.displayDateFormat,
                ""
            )
        placeNameView!!.text = resolverInfo!!.getPlaceName()
        violationCategoryView!!.text = type
        reportedByView!!.text = resolverInfo!!.getReportedBy()
        // Price-control items are built only for this type, so the shared list keeps its previous
        // contents for other types.
        if (type.equals(getString(R.string.price_control_1), ignoreCase = true)) {
            resolverData =
                Gson().fromJson(
                    AppUtils.getSyncDataJson(
                        activity!!
                    ), ResolverResponse::class.java
                )
            val responseData: SyncResolverDataMobileSubObject? = resolverData?.getData()
            val questionObjects: ArrayList<QuestionObject>? =
                responseData?.getQuestions()
            // Keeps only the questions whose service id equals 9.
            loadPriceControls(questionObjects, 9)
        }
    }

    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        // loadImage shows the picture in imageContainer and returns its base64 text, which
        // replaces any earlier picture.
        imageBase64 = loadImage(r, imageContainer!!)
    }

    // Picked picture: stored as the global image file, shown, and kept as base64 for submission
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val bitmap: Bitmap? = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmap != null) {
            val tempUri: Uri = PhotoFileUtils.getImageUri(activity, bitmap)
            // The picked bitmap is written to a file through PhotoFileUtils, and the global image
            // file and path point at it.
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            var bitmapImageData: Bitmap = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)!!
            // A landscape picture is rotated 90 degrees and passed to scaleBitmap with 1024 and
            // 500; a 4000 by 3000 photo becomes 3000 by 4000 before scaling, while portrait
            // pictures stay as decoded.
            if (bitmapImageData.width > bitmapImageData.height) {
                bitmapImageData =
                    AppUtils.scaleBitmap(PhotoFileUtils.rotateBitmap(bitmapImageData, 90.0f), 1024, 500)
            }
            imageContainer!!.setImageBitmap(bitmapImageData)
            // This base64 text is what validateForm checks and what the payload sends.
            imageBase64 = UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Location lookup restarts on each start, and the submit check later reads lastLocation.
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.resolver))
    }

    override fun restoreState(savedInstanceState: Bundle?) {}

    override fun onSpinnerItemSelected(
        tag: String,
        spinnerObject: SpinnerItem
    ) {
    }

    override fun onSpinnerItemIndex(
        tag: String,
        index: Int
    ) {
    }

    override fun onDialogOk(id: Int) {}
    /**
     * A null or empty reply is ignored, and a reply not starting with "{" is shown verbatim as an
     * error. A JSON reply is parsed as MessageObject; success raises alert id 1, which leads
     * onDialogCancel to return the record and go back, and failure goes to handleResponseMessage.
     */
    override fun handleServerResponse(value: String?, id: Int) {
        if (value != null) {
            if (value.isNotEmpty()) {
                if (!value.startsWith("{")) {
                    showErrorDialog(value)
                } else {
                    val messageObject = Gson()
                        .fromJson(
                            value,
                            MessageObject::class.java
                        )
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
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnNavigate -> {
                openNavigation(
                    resolverInfo!!.getLatitude(),
                    resolverInfo!!.getLongitude()
                )
            }
            // The checks run in order: form, location fix, automatic time settings, network; each
            // failure raises its own alert and stops there.
            R.id.btnSubmit -> if (validateForm()) {
                // A latitude or longitude of 0.0 counts as no fix; negative coordinates are valid.
                if (lastLocation != null && lastLocation!!.latitude != 0.0 && lastLocation!!.longitude != 0.0) {
                    // Both automatic date-time and automatic time-zone must read 1; otherwise
                    // alert id 3 is raised, and onDialogCancel has no branch for that id.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                        // The endpoint is two base64 values decoded and joined; String(ByteArray)
                        // reads the bytes as UTF-8.
                        val url: String = String(
                            Base64.decode(
                                Globals.getBaseUrl(),
                                Base64.DEFAULT
                            )
                        ) + String(
                            Base64.decode(
                                Globals.postMobileResolverActivities(),
                                Base64.DEFAULT
                            )
                        )
                        // buildSubmissionJson runs only after the location check above, since it
                        // dereferences lastLocation with !!.
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            postJson(
                                url,
                                -4,
                                buildSubmissionJson(

                                )
                            )
                        } else {
                            // Offline, the payload is stored under the next local record id
                            // together with the URL.
                            val index: Int = AppUtils.getNextRecordId(activity!!)
                            // insertUnsentRecord returns a value above -1 when the row was stored;
                            // only then are the alert shown and the counter advanced.
                            if (mDbManager.insertUnsentRecord(
                                    index,
                                    url,
                                    buildSubmissionJson(

                                    )
                                ) > -1
                            ) {
                                DialogHelper.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.record_saved_successfully),
                                    getString(R.string.ok),
                                    this,
                                    1
                                )
                                // The counter moves past the id just used; after a failed insert
                                // it stays put, so the same id is offered next time.
                                AppUtils.setNextRecordId(
                                    index + 1,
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
                    // Alert id 2 leads onDialogCancel to open the location settings.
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
            // The choices come from a string array resource, and actionTakenEdit is handed to the
            // dialog as its target; -1 is passed as the selected index.
            R.id.etActionTaken -> {
                val dialogTitle = getString(R.string.action_taken)
                val actionTypes =
                    resources
                        .getStringArray(R.array.action_array_1)
                val types =
                    Arrays.asList(*actionTypes)
                val spinnerItems = buildSpinnerItems(types)
                showSpinnerDialogWithOption(
                    dialogTitle,
                    spinnerItems,
                    actionTakenEdit!!,
                    -1,
                    this, false
                )
            }
            R.id.tvTakePicture -> pickImage(
                activity!!,
                this
            )
            // The dialog receives the shared priceControlObjects list that setupListeners built
            // for the price-control type.
            R.id.tvViewActivity -> PriceControlDialogFragment(
                resources.getString(R.string.price_control_1),
                "",
                resources.getString(R.string.yes),
                resources.getString(R.string.no), 1,
                NoOpAlertListener(), false, priceControlObjects
            ).show(parentFragmentManager, "Alert")
        }
    }

    /**
     * Builds the submission payload from the stored user data, the resolver record, the form
     * fields, the last location and the current time. A JSONException stops filling and returns
     * the object with only the keys put so far. A failed version lookup just leaves out
     * app_version.
     */
    private fun buildSubmissionJson(): JSONObject {
        val calendar = Calendar.getInstance()
        // The user, with its id and access token, is parsed with Gson from the JSON stored by
        // AppUtils.getUserData.
        val user = Gson().fromJson(
            AppUtils.getUserData(
                activity!!
            ), UserMainObject::class.java
        )
        val obj = JSONObject()
        try {
            obj.put(Globals.Keys.USER_ID, user.getData().getUserId())
            obj.put(Globals.Keys.ID, resolverInfo!!.getId())
            obj.put(Globals.Keys.PLACE_ID, resolverInfo!!.getPlaceId())
            obj.put(Globals.Keys.COMMENTS, commentsEdit!!.text.toString())
            obj.put(Globals.Keys.LATITUDE, BaseFragment.lastLocation!!.latitude)
            obj.put(Globals.Keys.LONGITUDE, BaseFragment.lastLocation!!.longitude)
            // The date and time is read when the payload is built, not when the form opened.
            obj.put(
                Globals.Keys.DATE_TIME,
                AppUtils.formatDate(
                    calendar.timeInMillis,
                    Globals.dateTimeFormat
                )
            )
            obj.put(Globals.Keys.ACTION_TAKEN, actionTakenEdit!!.text.toString())
            obj.put(
                "mobile_access_token",
                user.getData().getAccessToken()
            )
            try {
                obj.put(
                    "app_version",
                    activity!!
                        .packageManager.getPackageInfo(
                            activity!!
                                .packageName, 0
                        ).versionName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            obj.put("platform", getString(R.string.android))
            obj.put(Globals.Keys.IMAGE, imageBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }

    /**
     * The action is checked before the picture, so only the first missing item raises an error
     * dialog. The trim drops every character up to the space code, so text made of spaces or
     * control characters counts as empty.
     */
    private fun validateForm(): Boolean {
        var error = false
        if (TextUtils.isEmpty(actionTakenEdit!!.text.toString().trim { it <= ' ' })) {
            error = true
            showErrorDialog(getString(R.string.please_select_action))
        } else if (imageBase64.isEmpty()) {
            error = true
            showErrorDialog(getString(R.string.please_take_picutre))
        }
        return !error
    }

    fun onCreateDialog(savedInstanceState: Bundle?) {}
    override fun handleBack() {}
    /**
     * Routes alert ids: 1 gives the target fragment request code 100, RESULT_OK and resolverInfo
     * as "object", then goes back; 2 opens the location settings; 422 logs out.
     */
    override fun onDialogCancel(buttonKey: Int) {
        when (buttonKey) {
            1 -> {
                targetFragment?.onActivityResult(100, Activity.RESULT_OK, Intent().putExtra("object", resolverInfo))
                activity!!.onBackPressed()
            }
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                // startActivity returns at once, so this lookup restarts while the settings screen
                // opens.
                initLocation()
            }
            422 -> logoutAndFinish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Holds back the enclosing NestedScrollView from taking touches while the field is touched, so
     * the field scrolls its own text. The parent walk needs the view to sit inside a
     * NestedScrollView.
     */
    private class ScrollTouchListener(private val id: Int) :
        OnTouchListener {
        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {
            if (v.id == id) {
                var nestedScrollView: ViewParent =
                    v.parent
                while (nestedScrollView !is NestedScrollView) {
                    nestedScrollView =
                        nestedScrollView.parent
                }
                nestedScrollView.requestDisallowInterceptTouchEvent(
                    true
                )
                // The mask strips the pointer index bits, so the action compares to ACTION_UP with
                // several fingers down too.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> nestedScrollView
                        .requestDisallowInterceptTouchEvent(
                            false
                        )
                }
            }
            // Returning false leaves the event to the view's own touch handling.
            return false
        }
    }

    // Restores earlier answers for this place from the synced visit details
    private fun applyVisitDetails(
        controlItems: ArrayList<PriceControlItem>?,
        visitDetails: ArrayList<VisitDetail>?
    ) {
        // Each control item gets a fresh list of selections; a visit detail matches when its
        // question id and place id equal those of the item and of this record. Yes-dropdown items
        // gain one SpinnerItem per match, so two matches for one question give two entries. The
        // response is copied on every match, and the last match wins.
        if (controlItems != null) {
            for (j in controlItems.indices) {
                val selectedItems = ArrayList<SpinnerItem>()
                if (visitDetails != null) {
                    for (i in visitDetails.indices) {
                        // When called from loadPriceControls, priceControlObjects and controlItems
                        // are the same list, so index j addresses the same item in both.
                        if (priceControlObjects[j].getQuestionId() == visitDetails[i].getQuestionId() && resolverInfo!!.getPlaceId() == visitDetails[i].getPlaceId()) {
                            if (controlItems[j].getDropdown().isNotEmpty()) {
                                if (controlItems[j].getDropdown().equals(
                                        getString(R.string.yes),
                                        ignoreCase = true
                                    )
                                ) {
                                    val item = SpinnerItem()
                                    item.setId(visitDetails[i].getOptionId())
                                    item.setName(visitDetails[i].getOptionName())
                                    item.setParentId(
                                        visitDetails[i].getQuestionId().toString() + ""
                                    )
                                    selectedItems.add(item)
                                    controlItems[j].setSelectedItems(selectedItems)
                                    // Remarks are copied only for items that define a remarks
                                    // label.
                                    if (controlItems[j].getRemarksLabel().isNotEmpty()) {
                                        controlItems[j].setRemarks(visitDetails[i].getRemarks())
                                    }
                                    controlItems[j].setSelectedItems(selectedItems)
                                }
                            }
                            controlItems[j].setResponse(visitDetails[i].getResponse())
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a price-control item for each question whose service id equals formId. Answer,
     * remarks and response start empty, and a null or empty dropdown or placeholder becomes "".
     * The result replaces the shared companion list, and then any synced visit details are applied
     * to it.
     */
    private fun loadPriceControls(
        questionObjects: ArrayList<QuestionObject>?,
        formId: Int
    ) {
        val controlItems = ArrayList<PriceControlItem>()
        var controlItem: PriceControlItem
        if (questionObjects != null) {
            for (i in questionObjects.indices) {
                if (questionObjects[i].getServiceId().toInt() == formId) {
                    controlItem = PriceControlItem()
                    // The server's question id, which the stored visit details refer to.
                    controlItem.setQuestionId(questionObjects[i].getQuestionId())
                    controlItem.setAnswer("")
                    controlItem.setRemarks("")
                    controlItem.setResponse("")
                    controlItem.setDropdown(if (questionObjects[i].getDropdown() != null) if (questionObjects[i].getDropdown()!!.isNotEmpty()) questionObjects[i].getDropdown() else "" else "")
                    controlItem.setPlaceholder(if (questionObjects[i].getPlaceholder() != null) if (questionObjects[i].getPlaceholder()!!.isNotEmpty()) questionObjects[i].getPlaceholder()
                    else "" else "")
                    controlItem.setTitle(questionObjects[i].getTitle())
                    controlItem.setQuestionText(questionObjects[i].getQuestionText())
                    controlItem.setFormId(questionObjects[i].getServiceId().toInt())
                    controlItem.setQuestionType(questionObjects[i].getQuestionType())
                    controlItems.add(controlItem)
                }
            }
        }
        priceControlObjects = controlItems
        // The null checks only choose between passing the visit details and passing null; with
        // null no earlier answers are restored.
        if (resolverData != null && resolverData!!.getData() != null && resolverData!!.getData()!!
                .getVisitsDetails() != null
        ) applyVisitDetails(
            priceControlObjects,
            resolverData!!.getData()!!.getVisitsDetails()
        ) else applyVisitDetails(
            priceControlObjects,
            null
        )
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks a view up once and reuses it. A null result is stored but looked up again on the next
     * call, since only non-null entries count as cached, and null is returned while the fragment
     * has no view.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache =
            HashMap()
        if (viewCache!![id] == null) {
            val rootView: View = view ?: return null
            val childView: View? = rootView.findViewById(id)
            viewCache!![id] = childView
            return childView
        }
        return viewCache!![id]
    }

    companion object {
        /**
         * Shared by every instance of this fragment.
         */
        var priceControlObjects: ArrayList<PriceControlItem> =
            ArrayList()

        /**
         * The bundle must hold RESOLVE_INFO and TYPE, which setupListeners reads; the id is stored
         * as lastErrorCode.
         */
        fun newInstance(bundle: Bundle, title: String, id: Int): ResolutionFormFragment {
            val fragment = ResolutionFormFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = id
            return fragment
        }

        // Lets the field scroll its own text inside the enclosing NestedScrollView
        fun enableInnerScroll(
            editText: EditText,
            id: Int
        ) {
            // Each call replaces any earlier touch listener on the field.
            editText.setOnTouchListener(
                ScrollTouchListener(id)
            )
        }
    }
}
