/*
 * Shared base for the app's screens. A subclass supplies a layout id and four hooks, and
 * onCreateView inflates the layout, creates the database helpers and runs initLayout,
 * restoreState, setupViews and setupListeners in that order. It then starts location tracking and
 * sets up the image loader. Location fixes from three listener objects land in the companion's
 * lastLocation, which all instances share. Network calls go through AsyncHttpRequest with this
 * fragment as the callback, and a server error code 422 leads to a dialog whose cancel runs
 * logoutAndFinish. The remaining helpers build dialogs, spinners, input filters and images, or
 * forward to the hosting activity.
 */
package test.andrew.wow

import com.google.gson.Gson
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer
import com.valletia.covid.R
import com.valletia.covid.activities.LoginActivity
import com.valletia.covid.constants.Globals
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Subclasses only fill in the layout id and the four hooks below; the lifecycle overrides here
 * decide when each hook runs. The fragment is also its own click listener, HTTP callback and
 * dialog listener, so dialogs and requests opened here report back to this instance.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener, AsyncHttpRequest.RequestCallback, AlertListener {

    var pageIndex: Int = 0
    lateinit var fragmentTitle: String
    var itemIndex: Int = 0
    var flag: Boolean? = null
    var retryCount: Int = 0
    var lastErrorCode: Int = 0
    var currentMessage = ""
    /**
     * Both database helpers are created in onCreateView before initLayout runs, so subclass hooks
     * can use them but code running before onCreateView cannot.
     */
    lateinit var mDbManager: LocalDatabaseManager
    lateinit var mDbOperationOnDS: DbOperationOnDs
    /**
     * Holds the listener most recently passed to showSpinnerDialog or showSpinnerDialogWithOption;
     * each new dialog overwrites it.
     */
    lateinit var onViewClickListener: OnSpinnerSelectListener
    lateinit var onImageResultCallBack: OnImageResultListener
    /**
     * Built in onCreateView only after all subclass hooks have returned, so it is still null while
     * those hooks run.
     */
    var imageOptions: DisplayImageOptions? = null
    /**
     * Set only by loadImage, first to the picked file and then to the MediaStore copy; reading
     * either before loadImage has run throws UninitializedPropertyAccessException.
     */
    private lateinit var pictureUri: String
    private lateinit var picturePath: String
    /**
     * Assigned in onAttach; the permission checks in requestNetworkLocation and requestGpsLocation
     * read it instead of activity.
     */
    lateinit var mActivity: Activity
    var pendingFlag: Boolean = false
    var session: Session = Session()

    companion object {
        // Used both to build the picker intent and as the result code in startImagePicker, so an
        // onActivityResult check must compare against this same value.
        val REQUEST_CODE_PICK_IMAGE = 0
        var locationRequested = false
        // Companion state, so one value is shared by every BaseFragment instance and survives any
        // single fragment; the three location listeners write it and getLocationDate reads it.
        var lastLocation: Location? = null
        var requestCode = 1
    }

    abstract fun getLayoutResId(): Int

    abstract fun initLayout(view: View)
    abstract fun setupViews()
    abstract fun setupListeners()
    abstract fun restoreState(savedInstanceState: Bundle?)

    /**
     * Builds the logout request body from the stored user record: user id, the app's versionName
     * and the access token. A missing package entry only drops app_version, and a JSON error
     * leaves the object with whatever keys were put before it.
     */
    private fun buildLogoutPayload(): JSONObject {
        val user = Gson().fromJson(
            AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val jsonObject = JSONObject()
        try {
            jsonObject.put(Globals.GlobalKeys.USER_ID, user.data.userId)
            try {
                val packageInfo =
                    activity!!.packageManager
                        .getPackageInfo(activity!!.packageName, 0)
                jsonObject.put("app_version", packageInfo.versionName)
            } catch (e1: PackageManager.NameNotFoundException) {
                e1.printStackTrace()
            }
            jsonObject.put("mobile_access_token", user.data.accessToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The access token is left out of the log.
        val loggedPayload = JSONObject(jsonObject.toString())
        loggedPayload.remove("mobile_access_token")
        Log.e("sync_data", loggedPayload.toString())
        return jsonObject
    }

    /**
     * Without a connection it shows an OK dialog with request code -1 and sends nothing. Otherwise
     * the base URL and the logout path are each Base64-decoded as UTF-8, joined, and posted with
     * request code -18.
     */
    fun requestLogout(): Unit {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            DialogHelper.showAlertDialog(
                activity,
                getString(R.string.app_name),
                getString(R.string.check_internet_connection),
                getString(R.string.ok),
                this, -1
            )
            return
        }
        val base = String(
            Base64.decode(Globals.baseUrl, Base64.DEFAULT),
            Charsets.UTF_8
        )
        val logout = String(
            Base64.decode(Globals.LogOut(), Base64.DEFAULT),
            Charsets.UTF_8
        )
        postJson(
            base + logout,
            -18,
            buildLogoutPayload()
        )
    }

    /**
     * Clears the stored user info, the saved id list, the synced flag and the last refresh time,
     * then opens LoginActivity and finishes the current activity. onDialogCancel runs it for
     * request code 422.
     */
    fun logoutAndFinish() {
        AppUtils.storeUserInfo("", activity!!)
        val serviceIds = ArrayList<Int>()
        AppUtils.saveIdList(serviceIds, activity!!)
        AppUtils.setSynced(false, activity!!)
        AppUtils.setLastRefreshTime(activity!!, "")
        startActivity(Intent(activity, LoginActivity::class.java))
        activity!!.finish()
    }

    /**
     * The hook order matters: restoreState runs before setupViews, so views can be filled from
     * saved state, and setupListeners runs last, after the views exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutResId(), container, false)

        this.mDbManager = LocalDatabaseManager.getInstance(activity)
        this.mDbOperationOnDS = DbOperationOnDs(activity)

        initLayout(view)

        restoreState(savedInstanceState)
        setupViews()
        setupListeners()

        // Runs after the hooks, so lastLocation may still hold an older fix, or null, while they
        // execute.
        initLocation()


        imageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.imageholder)
            .showImageForEmptyUri(R.drawable.imageholder)
            .showImageOnFail(R.drawable.imageholder)
            .resetViewBeforeLoading(false)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .displayer(SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .build()
        // The ImageLoader singleton is initialised once per process; later fragments find it
        // already inited and skip this.
        if (!ImageLoader.getInstance().isInited) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity))
        // The view is not attached to a window yet, so its window token may be null here.
        hideKeyboard(view)
        return view
    }

    /**
     * Scales the picked file, saves the scaled bitmap to the MediaStore and repoints pictureUri
     * and picturePath at that saved copy before displaying it. The returned Base64 string is
     * encoded from the scaled bitmap bmp, not from result.bitmap.
     */
    fun loadImage(result: PictureResult, imageView: ImageView): String {
        pictureUri = Uri.fromFile(File(result.path)).toString()
        picturePath = result.path
        val bmp = ImageUtils.loadScaledBitmap(result.path)

        //save image picked
        val uri = ImageUtils.saveImageToMediaStore(activity, bmp)
        picturePath = ImageUtils.getRealPathFromUri(uri, activity)
        pictureUri = uri.toString()
        ImageLoader.getInstance().displayImage(pictureUri, imageView, imageOptions, null)
        Log.e("picture path", picturePath)
        Log.e("picture uri", pictureUri)


        val bitmap = result.bitmap
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val encodedString = Base64ImageEncoder.getInstance().encodeToBase64(bmp)
        stream.toByteArray()
        // After this the caller's result.bitmap is recycled and must not be drawn again.
        bitmap.recycle()
        return encodedString
    }

    /**
     * Scans the whole list, so when several entries share serviceId the last one wins; no match
     * returns "". For example, entries (1,"A") and (2,"B") with serviceId 2 give "B".
     */
    fun findServiceName(serviceTypes: ArrayList<ServiceType>, serviceId: Int): String {
        var name = ""
        for (i in 0 until serviceTypes.size) {
            if (serviceId == serviceTypes[i].getService()) {
                name = serviceTypes[i].getServiceName()
            }
        }
        return name
    }


    /**
     * Each fragment keeps one instance of each listener, so onDestroy can unregister exactly the
     * objects that were registered.
     */
    val locationListener: LocationListener = DefaultLocationListener()
    private val gpsListener: LocationListener = GpsLocationListener()
    private val networkListener: LocationListener = NetworkLocationListener()


    /**
     * Each item's id is its position in the input. ["Yes","No"] becomes items (0,"Yes") and
     * (1,"No"), and these ids are what the spinner listeners write back as the selected index.
     */
    fun buildSpinnerItems(items: List<String>): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        for (i in items.indices) {
            val item = SpinnerItem()
            item.setText(items[i])
            item.setId(i)
            list.add(item)
        }
        return list
    }

    /**
     * The activity parameter is platform-typed, so the null check guards mActivity from ever
     * holding null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity != null) {
            mActivity = activity
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * The host must be a BaseActivity; any other host throws ClassCastException here and in
     * getScreenHeight and replaceFragment.
     */
    fun getScreenWidth(): Int {
       return (activity as BaseActivity).getScreenWidth()
    }

    fun getScreenHeight(): Int {
        return (activity as BaseActivity).getScreenHeight()
    }

    fun showImageSourceDialog(
        context: Context,
        fromGalleryListener: DialogInterface.OnClickListener,
        fromCameraListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setMessage(getString(R.string.choosePicture))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.takeFromCamera), fromCameraListener)
            .show()
    }

    /**
     * Offers the camera as the only source. The picked result goes to onImageResultListener
     * through ImageCallbackAdapter, which calls the listener before logging.
     */
    fun pickImage(context: Context, onImageResultListener: OnImageResultListener) {
        val builder = ImagePickerBuilder()
            .setPickTypes(
                arrayOf<ImageSource>(ImageSource.CAMERA)
            )
            .setMaxSize(30)
            .setWidth(80)
            .setHeight(80)

        val picker = ImagePicker.build(builder)
            .setOnPickResult(ImageCallbackAdapter(onImageResultListener))

        picker.show(fragmentManager)
    }

    private class ImageCallbackAdapter (private val listener: OnImageResultListener)  :
    ImagePickListener {
        override fun onPickResult(result: PictureResult) {
            listener.onImageResult(result)
            Log.e("picture path", result.path)
            Log.e("picture uri", "" + result.uri.toString())
        }
    }

    /**
     * Devices below API 16 only have the older removeGlobalOnLayoutListener name; newer ones use
     * removeOnGlobalLayoutListener.
     */
    fun removeLayoutListener(v: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.viewTreeObserver.removeGlobalOnLayoutListener(listener)
        } else {
            v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }


    fun showFieldError(editText: EditText, errorMessage: String) {
        editText.error = errorMessage
    }


    /**
     * Plain dialogs opened here use request codes -1 or 0, and OK takes no action for any code.
     */
    override fun onDialogOk(requestCode: Int) {
    }

    /**
     * Only 422, the code handleResponseMessage passes for that server error, leads to logout;
     * cancel on any other code is ignored.
     */
    override fun onDialogCancel(requestCode: Int) {
        if (requestCode == 422) {
            logoutAndFinish()
        }
    }


    fun applyXsmallFont(textView: TextView) {
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP, resources.getDimension(R.dimen.font_xsmall)
        )
    }

    fun replaceFragment(
        fragment: Fragment, clearOldFragments: Boolean,
        addToStack: Boolean, replace: Boolean, tag: String
    ) {
        (activity as BaseActivity).replaceFragment(
            fragment, clearOldFragments, addToStack,
            replace, tag
        )
    }


    /**
     * Builds a navigation URI such as google.navigation:q=1.5,2.0 for lat 1.5 and longitude 2.0,
     * with a null value rendered as "null". The intent is bound to the Maps package, so
     * startActivity throws ActivityNotFoundException when that app is absent.
     */
    fun openNavigation(lat: Double?, longitude: Double?) {
        val uri = Uri.parse("google.navigation:q=$lat,$longitude")
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)

    }

    /**
     * Like the other request helpers, it passes this fragment as the RequestCallback, so the
     * requestCode chosen by the caller is what identifies the call. This one is the only helper
     * that also passes a user name and password.
     */
    fun getWithCredentials(url: String, requestCode: Int, userName: String, password: String) {
        AsyncHttpRequest(
            activity,
            requestCode,
            url,
            AsyncHttpRequest.HttpMethod.GET,
            JSONObject(),
            "",
            false,
            true,
            this,
            userName,
            password
        ).execute()
    }

    /**
     * POST with a JSON body; requestLogout sends its payload through here.
     */
    fun postJson(url: String, requestCode: Int, jsonObject: JSONObject) {
        AsyncHttpRequest(
            activity, requestCode, url, AsyncHttpRequest.HttpMethod.POST,
            jsonObject, "", false, this
        ).execute()
    }

    /**
     * Differs from postJson only in the trailing arguments handed to AsyncHttpRequest.
     */
    fun postJsonWithFlag(url: String, requestCode: Int, jsonObject: JSONObject) {
        AsyncHttpRequest(
            activity,
            requestCode,
            url,
            AsyncHttpRequest.HttpMethod.POST,
            jsonObject,
            "",
            true,
            this, false
        ).execute()
    }

    fun getJsonRequest(url: String, requestCode: Int) {
        val request = AsyncHttpRequest(
            activity,
            requestCode,
            url,
            AsyncHttpRequest.HttpMethod.GET,
            JSONObject(),
            "",
            false,
            this
        )
        request.execute()
    }

    /**
     * Same GET as the two-argument overload, with the extra flag passed through to
     * AsyncHttpRequest.
     */
    fun getJsonRequest(url: String, requestCode: Int, flag: Boolean) {

        AsyncHttpRequest(
            activity,
            requestCode,
            url,
            AsyncHttpRequest.HttpMethod.GET,
            JSONObject(),
            "",
            false,
            this,
            flag
        ).execute()
    }

    /**
     * POST whose body is an empty JSONObject.
     */
    fun postEmpty(url: String, requestCode: Int) {
        val request = AsyncHttpRequest(
            activity,
            requestCode,
            url,
            AsyncHttpRequest.HttpMethod.POST,
            JSONObject(),
            "",
            false,
            this
        )
        request.execute()
    }

    /**
     * Accepts text only when every inserted character is a letter, a digit, a hyphen, a space or a
     * period. A single other character rejects the whole inserted chunk, so pasting "ab#" inserts
     * nothing, while returning null keeps "ab-c" as typed.
     */
    private object NameInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(source[i]) && !(Character.toString(source[i]) == "-")
                    && !(Character.toString(source[i]) == " ") && !(Character.toString(source[i]) == ".")
                ) {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Replaces any filters already on the field with NameInputFilter alone. The later
     * setRawInputType call overrides the first, leaving plain text with each word capitalised, and
     * the IME key is labelled DONE.
     */
    fun configureDoneInput(v: EditText, value: String) {

        v.setRawInputType(InputType.TYPE_CLASS_TEXT)
        v.filters = arrayOf<InputFilter>(NameInputFilter)
        v.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        v.imeOptions = EditorInfo.IME_ACTION_DONE
        v.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
    }

    /**
     * Applies the same character rules as NameInputFilter and is the filter installed by
     * configureNextInput.
     */
    private object NextInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(source[i]) && !(Character.toString(source[i]) == "-")
                    && !(Character.toString(source[i]) == " ") && !(Character.toString(source[i]) == ".")
                ) {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Same setup as configureDoneInput except that the IME key moves focus to the next field and
     * is labelled Next.
     */
    fun configureNextInput(v: EditText, value: String) {
        v.setRawInputType(InputType.TYPE_CLASS_TEXT)
        v.filters = arrayOf<InputFilter>(NextInputFilter)
        v.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT)
        v.imeOptions = EditorInfo.IME_ACTION_NEXT
        v.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
    }

    /**
     * Splits on "-" after dropping trailing empty pieces and returns true when any of the first
     * three pieces contains a space. "a b-c-d" gives true and "a-b-c" gives false. Text with fewer
     * than three pieces throws ArrayIndexOutOfBoundsException.
     */
    fun isValidSplitName(editText: EditText): Boolean {
        val str = editText.text.toString().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return str[0].contains(" ") || str[1].contains(" ") || str[2].contains(" ")
    }

    /**
     * Two-piece version of the check above: "a-b c" gives true, "a-b" gives false, and a single
     * piece throws.
     */
    fun isValidSplitNameAlt(editText: EditText): Boolean {
        val str = editText.text.toString().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return str[0].contains(" ") || str[1].contains(" ")
    }

    fun hideKeyboard(v: View) {
        // Needs an attached activity; after detach the !! throws.
        val inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
    }

    /**
     * The selection is kept in a one-element array so the listener can write back the chosen item
     * id. The listener built here reports only onSpinnerItemIndex, never onSpinnerItemSelected.
     */
    fun showSpinnerDialog(
        title: String,
        itemList: ArrayList<SpinnerItem>,
        editText: EditText,
        itemSelected: Int,
        onViewClickListener: OnSpinnerSelectListener
    ) {
        val selected = intArrayOf(itemSelected)
        this.onViewClickListener = onViewClickListener
        val dialogFragment =
            SelectionDialogFragment(
                activity,
                title,
                "",
                getString(R.string.ok),
                getString(R.string.cancel),
                true,
                itemList,
                SpinnerItemListener(editText, selected, onViewClickListener, title),
                "left"
            )
        dialogFragment.setInitialPosition(selected[0])
        dialogFragment.show(fragmentManager!!, "")
    }

    /**
     * Same as showSpinnerDialog but passes enableSearch on to the dialog and uses a listener that
     * reports both the index and the whole chosen item.
     */
    fun showSpinnerDialogWithOption(
        title: String,
        itemList: ArrayList<SpinnerItem>,
        editText: EditText,
        itemSelected: Int,
        onViewClickListener: OnSpinnerSelectListener,
        enableSearch: Boolean
    ) {
        val selected = intArrayOf(itemSelected)
        this.onViewClickListener = onViewClickListener
        val dialogFragment =
            SelectionDialogFragment(
                activity,
                title,
                "",
                getString(R.string.ok),
                getString(R.string.cancel),
                true,
                itemList,
                SpinnerItemWithCallbackListener(
                    editText,
                    selected,
                    onViewClickListener,
                    title
                ),
                enableSearch,
                "left"
            )
        dialogFragment.setInitialPosition(selected[0])
        dialogFragment.show(fragmentManager!!, "")
    }

    /**
     * Shows the yes/no dialog only when the host is a ToolbarDrawerActivity; under any other host
     * the call does nothing and the listener is never invoked.
     */
    fun showAlertDialog(message: String, onDialogButtonClickListener: AlertListener, resultCode: Int) {
        if (activity is ToolbarDrawerActivity) {
            val confirmDialog =
                ConfirmDialog(
                    resources.getString(R.string.app_name),
                    message,
                    resources.getString(R.string.yes),
                    resources.getString(R.string.no),
                    resultCode,
                    onDialogButtonClickListener,
                    true
                )
            confirmDialog.show(fragmentManager!!, "Alert")
        }
    }

    fun showDialog(message: String, onDialogButtonClickListener: AlertListener, resultCode: Int) {
        DialogHelper.showAlertDialog(
            activity,
            getString(R.string.app_name),
            message,
            getString(R.string.ok),
            onDialogButtonClickListener,
            resultCode
        )
    }

    fun showToastDialog(result: String, toFinish: Boolean) {
        AlertUtils.showAlert(
            result, getString(R.string.app_name),
            activity, true,
            false, getString(R.string.ok),
            "", toFinish
        )
    }

    /**
     * On a pick it copies the item text into the field, stores the item id in selected[0], reports
     * that id under the dialog title and clears any field error. The multi-select callback is
     * ignored.
     */
    private class SpinnerItemListener
    internal constructor(
        private val editText: EditText, private val selected: IntArray,
        private val listener: OnSpinnerSelectListener, private val title: String
    ) :
        SelectionDialogFragment.SelectionListener {

        override fun onItemsSelected(tag: String, objectList: ArrayList<SpinnerItem>) {}
        override fun onItemSelected(tag: String, spinnerObject: SpinnerItem) {
            editText.setText(spinnerObject.getText())
            selected[0] = spinnerObject.getId()
            listener.onSpinnerItemIndex(title, selected.get(0))
            editText.error = null
        }
    }

    /**
     * Same steps as SpinnerItemListener, plus a second callback carrying the full SpinnerItem,
     * with the index reported before the item.
     */
    private class SpinnerItemWithCallbackListener
    internal constructor(
        private val editText: EditText, private val selected: IntArray,
        private val listener: OnSpinnerSelectListener, private val title: String
    ) :
        SelectionDialogFragment.SelectionListener {
        override fun onItemsSelected(tag: String, objectList: ArrayList<SpinnerItem>) {}
        override fun onItemSelected(tag: String, spinnerObject: SpinnerItem) {
            editText.setText(spinnerObject.getText())
            selected[0] = spinnerObject.getId()
            listener.onSpinnerItemIndex(title, selected.get(0))
            listener.onSpinnerItemSelected(title, spinnerObject)
            editText.error = null
        }
    }

    interface OnSpinnerSelectListener {
        fun onSpinnerItemSelected(title: String, item: SpinnerItem)
        fun onSpinnerItemIndex(title: String, item: Int)
    }

    interface OnImageResultListener {
        fun onImageResult(imageResult: PictureResult)
    }

    /**
     * These toolbar helpers each forward only when the host is a ToolbarActivity and otherwise do
     * nothing.
     */
    fun setActivityTitle(title: String) {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.setPageTitle(title)
        }
    }

    fun hideActionViews() {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.hideActionViews()
        }
    }

    fun showActionViews() {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.showActionViews()
        }
    }

    fun updateCountBadge() {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.updateCountBadge()
        }
    }

    fun updateNotificationBadge() {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.updateNotificationBadge()
        }
    }

    /**
     * Uses request code 0, which neither dialog callback acts on.
     */
    fun showWarningDialog(message: String) {
        DialogHelper.showAlertDialog(
            activity,
            getString(R.string.app_name),
            message, getString(R.string.ok),
            this, 0
        )
    }

    /**
     * Shown only under a ToolbarDrawerActivity. Yes first clears the activity's back-press
     * callback and only then triggers back, so that press goes through with no callback set; No
     * does nothing.
     */
    fun showExitDialog(message: String) {
        if (activity is ToolbarDrawerActivity) {
            val confirmDialog = ConfirmDialog(
                resources.getString(R.string.app_name),
                message,
                resources.getString(R.string.yes),
                resources.getString(R.string.no),
                1,
                object : AlertListener {
                    override fun onDialogCancel(requestCode: Int) {}
                    override fun onDialogOk(requestCode: Int) {
                        (this@BaseFragment.activity as ToolbarDrawerActivity).setBackPressCallback(null)
                        this@BaseFragment.activity!!.onBackPressed()
                    }
                },
                true
            )
            confirmDialog.show(fragmentManager!!, "Alert")
        }
    }

    fun showErrorDialog(result: String) {
        DialogHelper.showAlertDialog(
            activity,
            getString(R.string.app_name),
            result, getString(R.string.ok),
            this, -1
        )
    }

    fun showConfirmDialog(result: String) {
        DialogHelper.showAlertDialog(
            activity, getString(R.string.app_name),
            result, getString(R.string.ok), this, -1
        )
    }

    fun showMessageDialog(result: String) {
        AlertUtils.showMessage(
            activity, result, getString(R.string.ok), "",
            this, -1
        )
    }

    /**
     * An error_code of "422" opens a dialog with request code 422, whose cancel logs the user out
     * through onDialogCancel. Any other code, an empty or null one, gets a plain error dialog. A
     * non-numeric code such as "E1" throws NumberFormatException from toInt.
     */
    fun handleResponseMessage(messageObject: MessageObject) {
        if (messageObject.error_code != null ) {
            if(messageObject.error_code.isNotEmpty()){
                val code = messageObject.error_code.toInt()
                if(code == 422) {
                    DialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.app_name),
                        messageObject.message,
                        getString(R.string.ok),
                        this,
                        422
                    )
                    return
                }
            }
        }
        showErrorDialog(messageObject.message)
    }

    /**
     * Returns epoch milliseconds as decimal text; the logged value and the returned one come from
     * two separate Date objects and can differ slightly.
     */
    fun getCurrentTimestamp(): String {
        val dateFormat = SimpleDateFormat(Globals.dateFormat, Locale.ENGLISH)
        Log.e("System Date in Unix", Date().getTime().toString())
        return (Date()).getTime().toString()
    }

    /**
     * Formats the shared lastLocation's fix time, which is epoch milliseconds, with
     * Globals.dateFormat in the English locale, and returns "" when there is no fix.
     */
    fun getLocationDate(): String {
        val formatted: String
        if (lastLocation != null) {
            val time = lastLocation!!.time
            val date = Date(time)
            val sdf = SimpleDateFormat(Globals.dateFormat, Locale.ENGLISH)
            formatted = sdf.format(date)
        } else {
            formatted = ""
        }
        Log.e("Location date in Unix", formatted)
        return formatted
    }

    /**
     * Asks the host to refresh its IMEI before reading it; any host that is not a ToolbarActivity
     * yields "".
     */
    fun getImeiNumber(): String {
        if (activity is ToolbarActivity) {
            val toolbarActivity = (activity as ToolbarActivity?)!!
            toolbarActivity.initImei()
            return toolbarActivity.imeino
        }
        return ""
    }

    /**
     * The view's tag must hold an integer; it becomes the request code, so each tagged view can be
     * told apart when its result comes back.
     */
    fun takePictureForTag(view: View) {
        val requestCode = view.tag.toString().toInt()
        val intent = Base64ImageEncoder.getInstance().createCaptureIntent(Globals.imageUrl, activity)
        startActivityForResult(intent, requestCode)
    }

    fun startImagePicker() {
        // Clears the VM policy before the picker intent is started.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        startActivityForResult(
            IntentHelper.getPickImageIntent(activity, REQUEST_CODE_PICK_IMAGE),
            REQUEST_CODE_PICK_IMAGE
        )
    }

    override fun onStart() {
        super.onStart()
        fragmentTitle = fragmentTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * With the activity already gone the safe calls make this a no-op and no listener is
     * unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The listeners this fragment registered stop with it.
        val locManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        locManager?.removeUpdates(locationListener)
        locManager?.removeUpdates(gpsListener)
        locManager?.removeUpdates(networkListener)
    }

    override fun onDetach() {
        super.onDetach()
        // Resets the child fragment manager field through reflection.
        try {
            // The field is looked up by the name "B" on the Fragment class itself; androidx has no
            // such field, so nothing is reset and the lookup failure is only logged.
            val childFragmentManager: Field = Fragment::class.java.getDeclaredField("B")
            childFragmentManager.isAccessible = true
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            Log.w(Globals.logTag, "no child fragment manager field to reset", e)
        } catch (e: IllegalAccessException) {
            // Only a missing field is tolerated; an access failure is rethrown as an unchecked
            // exception.
            throw RuntimeException(e)
        }
    }

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Forwards to the host only when it is a ToolbarActivity.
     */
    fun resubmitPending(): Unit {
        if (activity is ToolbarActivity) {
            (activity as ToolbarActivity?)!!.resubmitPending()
        }
    }

    /**
     * Takes a fix only while BaseActivity.locationReceived is false; the toggle then turns it
     * true, so later GPS fixes are ignored until something resets the flag.
     */
    class GpsLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            if(location != null && !BaseActivity.locationReceived) {
                Log.v(Globals.logTag, "Location Set in GPS Listner with Lat = " + location.latitude.toString() + " Longitude = " + location.longitude)
                BaseActivity.locationReceived = !BaseActivity.locationReceived
                lastLocation = location
            }else if (location == null) {
                // A null fix replaces lastLocation with a new Location that carries no reading.
                lastLocation = Location("")
            }
        }

        override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
        }

        override fun onProviderEnabled(s: String) {
        }

        override fun onProviderDisabled(s: String) {
        }
    }

    /**
     * Unlike the GPS listener, it stores every fix and flips locationReceived on each one, so two
     * fixes in a row leave the flag back where it started.
     */
    class NetworkLocationListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            if(location != null) {
                Log.v(Globals.logTag, "Location Set By Celluler Network with Lat = " + location.latitude.toString() + " Longitude = " + location.longitude)
                BaseActivity.locationReceived = !BaseActivity.locationReceived
                lastLocation = location
            }else{
                lastLocation = Location("")
            }

        }

        override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
        }

        override fun onProviderEnabled(s: String) {
        }

        override fun onProviderDisabled(s: String) {
        }
    }

    /**
     * Stores every fix it receives unchanged; initLocation registers it on whichever provider it
     * picks.
     */
    private class DefaultLocationListener: LocationListener {
        override fun onLocationChanged(location: Location) {
            lastLocation = location
        }

        override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
        }

        override fun onProviderEnabled(s: String) {
        }

        override fun onProviderDisabled(s: String) {
        }
    }

    @SuppressLint("MissingPermission")
    fun requestNetworkLocation() {
        val locManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The fragment's one network listener is registered again on each call, replacing its
        // earlier request; minTime 0 with minDistance 0 asks for every update the provider delivers.
        locManager!!.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER, 0, 0.0f, networkListener
        )
    }

    @SuppressLint("MissingPermission")
    fun requestGpsLocation() {
        val locManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The fragment's one GPS listener is registered again on each call, replacing its earlier
        // request, and asks for every GPS update with no time or distance limit.
        locManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, gpsListener)
    }

    @SuppressLint("MissingPermission")
    fun initLocation() {
        val criteria = Criteria()
        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val provider = locationManager?.getBestProvider(criteria, false)
        // With no activity or location service these !! assertions throw before the permission
        // check is reached.
        val isGPSProviderEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)!!
        val isNetworkEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)!!
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission not granted; do not register the location listeners.
            return
        }
        // getBestProvider with enabledOnly false can name a disabled provider, whose cached fix
        // may be stale or null.
        lastLocation = locationManager?.getLastKnownLocation(provider!!)
        var temp: Location? = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        var networkTemp: Location? = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (isGPSProviderEnabled && temp != null) {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 100, 0.0f, locationListener
            )
        } else if (isNetworkEnabled && networkTemp != null) {
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 100, 0.0f,
                locationListener
            )
        }
    }


    /**
     * Returns null both when the text is not valid Base64, since the exception is caught, and when
     * the bytes do not decode to an image, since decodeByteArray then returns null.
     */
    fun decodeBitmap(encodedString: String): Bitmap? {
        var decodedByte: Bitmap? = null
        try {
            val encodeByte: ByteArray =
                Base64.decode(encodedString, Base64.DEFAULT)
            decodedByte = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
        } catch (e: Exception) {
            e.message
        }
        return decodedByte
    }
}
