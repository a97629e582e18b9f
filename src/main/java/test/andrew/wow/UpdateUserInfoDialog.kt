/*
 * Dialog form for a user's profile details: picture, CNIC, mobile, occupation, gender and address.
 * onCreateDialog inflates the layout, and initViews posts an app-version request whose reply (code
 * -10) carries the occupation and gender lists. Only then does populateFields fill and lock the
 * known values and attach input rules and click listeners to the rest. Submit runs validateInputs
 * and posts the form with code -15. A success stores the returned token and profile, while an
 * already-registered CNIC leads to the claim dialog. The picture arrives through the camera
 * result, the image picker or the stored profile URL, and each path ends by setting pictureBase64.
 */
package test.andrew.wow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.text.InputFilter
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections

/**
 * Constructor values are kept in public fields. onDialogButtonClickListener gets
 * onDialogCancel(dialogId) when Cancel is pressed, and onDialogOk(1) or onDialogOk(2) when this
 * dialog's onDialogCancel sees those ids. title is shown as the user's name and passed to
 * CnicClaimDialog, and userInfoObject supplies what populateFields prefills.
 */
@SuppressLint("ValidFragment")
class UpdateUserInfoDialog @SuppressLint("ValidFragment")
constructor(var title: String, var message: String, var positiveText: String,
            var negativeText: String, var dialogId: Int, var onDialogButtonClickListener: AlertListener,
            var dialogCancelable: Boolean, var userInfoObject: ProfileInfo) : ServerDialogFragment(), View.OnClickListener, AlertListener, AsyncHttpRequest.RequestCallback, ImagePickerDialog.OnImageResultListener {

    /**
     * Used by the system alone, when it recreates the shown dialog (rotation, process restart).
     * What the dialog was given is gone then, so BaseDialogFragment closes it.
     */
    constructor() : this("", "", "", "", 0, NoOpAlertListener(), false, ProfileInfo())

    var alertBuilder: AlertDialog.Builder? = null
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var submitButton: Button? = null

    var checkBox: CheckBox? = null
    lateinit var dbManager: LocalDatabaseManager

    var profileImageView: ImageView? = null
    /**
     * Latest picture from the camera result or the stored-profile load; savePickedImage works with
     * its own bitmap instead.
     */
    private var profileBitmap: Bitmap? = null
    /**
     * Encoded picture sent as user_picture. It stays empty until one of the three picture paths
     * succeeds, and validateInputs refuses to submit while it is empty.
     */
    private var pictureBase64 = ""
    /**
     * These views are bound in initViews and used with !! in validateInputs and populateFields, so
     * neither may run before initViews.
     */
    private var cnicEditText: EditText? = null
    private var mobileEditText: EditText? = null
    private var occupationEditText: EditText? = null
    private var genderEditText: EditText? = null
    private var addressEditText: EditText? = null
    private var userNameView: TextView? = null

    var imageChanged = false
    /**
     * Parsed reply to the code -10 request; null until that reply arrives.
     */
    var masterData: MasterDataResponse? = null

    /**
     * Sent as user_occupation_id and user_gender_id. They stay 0 until populateFields copies a
     * stored id or the user picks from a list.
     */
    var occupationId = 0
    var genderId = 0
    /**
     * Request code for the camera intent. onActivityResult does not check it, so every activity
     * result reaching this fragment is handled as a picture.
     */
    val requestCode = 0
    /**
     * Empty until the -10 reply arrives; onClick opens a picker only when its list is non-empty.
     */
    var occupationList = ArrayList<SpinnerItem>()
    var genderList = ArrayList<SpinnerItem>()
    var spinnerListener: SpinnerCallback? = null
    /**
     * Set only by savePickedImage; reading either one before a picker result throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var picturePath: String
    private lateinit var pictureUri: String


    var imageOptions: DisplayImageOptions? = null

    /** cache of views looked up by id */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * SpinnerItemListener calls back with the tag given to showSpinnerDialog. Both implementations
     * in onClick leave onSpinnerValue empty.
     */
    interface SpinnerCallback {
        fun onSpinnerItemSelected(tag: String?, spinnerObject: SpinnerItem?)
        fun onSpinnerValue(tag: String?, value: Int)
    }

    private fun setupSubmitListener() {
        submitButton?.setOnClickListener(this)
    }


    /**
     * Body of the -10 request, holding only app_version. If the package lookup fails, the key is
     * omitted and an empty object is posted.
     */
    private fun buildBaseData(): JSONObject {
        val o = JSONObject()
        try {
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                o.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.wtf("base_data", o.toString())
        return o
    }

    /**
     * Builds the -15 request body from the stored user (u_id, mobile_access_token) and the form.
     * The stored JSON must parse into a UserMainObject with data, or the property reads throw. A
     * JSONException stops the puts, and the object built so far is returned.
     */
    private fun buildUpdateProfileData(): JSONObject {

        val userJsonString = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson(userJsonString, UserMainObject::class.java)

        val o = JSONObject()
        try {
            o.put("u_id", userMainObject.data.userId)
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                o.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            o.put("platform", getString(R.string.android))
            o.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            // With a null field, ?.text gives null and toString() turns it into the text "null",
            // which is then what is sent.
            o.put("user_cnic", cnicEditText?.text.toString())
            o.put("user_phone", mobileEditText?.text.toString())
            o.put("user_occupation_id", occupationId)
            o.put("user_gender_id", genderId)
            o.put("user_address", addressEditText?.text.toString())
            o.put("user_picture", pictureBase64)


        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The access token and the personal fields are left out of the log
        val loggedData = JSONObject(o.toString())
        for (key in arrayOf("mobile_access_token", "user_cnic", "user_phone", "user_address", "user_picture"))
            loggedData.remove(key)
        Log.wtf("updateProfile", loggedData.toString())
        return o
    }

    /**
     * Installing a VmPolicy built with no options replaces the process-wide VM policy with one
     * that detects nothing, before the camera intent is started.
     */
    private fun launchCamera() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        startActivityForResult(ImagePicker.createCameraIntent(activity, requestCode), requestCode)
    }

    /**
     * method to check the inputs
     */
    private fun validateInputs(): Boolean {
        // Checks run in this order and stop at the first failure, so only one message shows:
        // picture, CNIC, mobile, occupation, gender, address. A disabled CNIC or mobile field
        // holds a prefilled value and skips its checks.
        if (pictureBase64.isEmpty()) {
            showMessage(getString(R.string.please_take_picutre))
            return false
        }
        if (cnicEditText!!.isEnabled) {
            if (cnicEditText!!.text.toString().trim().isEmpty()) {
                showMessage(getString(R.string.please_enter_cnic))
                return false
            }
        }
        if (cnicEditText!!.isEnabled) {
            // 15 is the length of the "#####-#######-#" mask given in populateFields (5 + 1 + 7 +
            // 1 + 1).
            if (cnicEditText!!.text.toString().length < 15) {
                showMessage(getString(R.string.enter_valid_cnic))
                return false
            }
        }
        if (mobileEditText!!.isEnabled) {
            if (mobileEditText!!.text.toString().trim().isEmpty()) {
                showMessage(getString(R.string.please_enter_mobile))
                return false
            }
        }
        if (mobileEditText!!.isEnabled) {
            // 12 is the length of the "####-#######" mobile mask (4 + 1 + 7).
            if (mobileEditText!!.text.length < 12) {
                showMessage(getString(R.string.enter_valid_contact_no))
                return false
            }
        }
        // Occupation and gender are checked by their text only; their ids are set by the same
        // selection or prefill.
        if (occupationEditText!!.text.toString().trim().isEmpty()) {
            showMessage(getString(R.string.please_select_occupation))
            return false
        }
        if (genderEditText!!.text.toString().trim().isEmpty()) {
            showMessage(getString(R.string.please_select_gender))
            return false
        }
        if (addressEditText!!.text.toString().trim().isEmpty()) {
            showMessage(getString(R.string.enter_address_1))
            return false
        }

        return true
    }

    /**
     * When getImageFromResult gives null, nothing changes, and the earlier picture and
     * pictureBase64 remain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        profileBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)

        if (profileBitmap != null) {
            val imgUri =
                PhotoFileUtils.getImageUri(activity, profileBitmap!!)
            // The bitmap is written out through getImageUri and its file becomes the shared
            // Globals.imageFile; the bitmap is then decoded back from that file.
            Globals.imageFile = File(imgUri.getPath()!!)
            Globals.imagePath = Globals.imageFile.getAbsolutePath()
            // saveSmallerCopy's returned path replaces Globals.imagePath, while the decode below
            // still reads Globals.imageFile.
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            profileBitmap = BitmapFactory.decodeFile(Globals.imageFile.getAbsolutePath())
            // A landscape bitmap, for example 4000 x 3000, is rotated 90 degrees and passed to
            // scaleBitmap with 1024 and 500. Portrait and square bitmaps are kept as decoded.
            if (profileBitmap!!.width > profileBitmap!!.height)
                profileBitmap = AppUtils.scaleBitmap(
                    PhotoFileUtils.rotateBitmap(
                        profileBitmap,
                        90f
                    ), 1024, 500
                )

            // Glide's memory and disk caches are both off, so each new picture is drawn from this
            // bitmap and not from an earlier load.
            val request = Glide.with(activity!!).asBitmap().load(profileBitmap).apply(RequestOptions().circleCrop())
                .placeholder(R.drawable.homeuser).error(R.drawable.homeuser).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

            request.into(profileImageView!!)
            // What gets encoded is the rotated and scaled bitmap, the same one shown.
            pictureBase64 = UIHelper.getInstance().encodeTobase64(profileBitmap)
        }
    }


    /**
     * Opens the camera-only image picker as a child fragment. Its result reaches
     * onImageResultListener through ImagePickCallback, which here means this dialog's
     * onImageResult.
     */
    fun pickImage(context: Context, onImageResultListener: ImagePickerDialog.OnImageResultListener) {
        ImagePickerLauncher.build(
            ImagePickerBuilder()
                .setPickTypes(ImageSource.CAMERA)
                .setMaxSize(30)
                .setWidth(80)
                .setHeight(80)
        )
            .setOnPickResult(ImagePickCallback(onImageResultListener))
            .show(childFragmentManager)
    }

    /**
     * The one-element array lets SpinnerItemListener write the chosen index back where this method
     * can read it, and currentIndex must not be null. The picker is shown on the parent
     * fragmentManager, not childFragmentManager.
     */
    private fun showSpinnerDialog(tag: String?, list: java.util.ArrayList<SpinnerItem>?, editText: EditText?, currentIndex: Int?, spinnerCallback: SpinnerCallback) {
        val index = IntArray(1)
        index[0] = currentIndex!!
        spinnerListener = spinnerCallback
        val dialog = SelectionDialogFragment(
            context,
            tag,
            "",
            getString(R.string.ok),
            getString(R.string.cancel),
            true,
            list,
            SpinnerItemListener(editText, index, spinnerCallback, tag),
            false,
            "left"
        )
        dialog.setInitialPosition(index[0])
        dialog.show(fragmentManager!!, "")
    }

    /**
     * in this method we are initializing the view
     */
    private fun initViews(vi: View) {
        /** getting local data base instance */
        dbManager = LocalDatabaseManager.getInstance(activity)

        // Fields are bound straight from the inflated view, so the ones later used with !! must
        // exist in update_user_info_dialog.
        titleView = vi.findViewById(R.id.tvTitle)
        profileImageView = vi.findViewById(R.id.ivProfilePic)
        submitButton = vi.findViewById(R.id.btnSubmit)
        cnicEditText = vi.findViewById(R.id.etCNIC)
        mobileEditText = vi.findViewById(R.id.etMobile)
        occupationEditText = vi.findViewById(R.id.etOccupation)
        genderEditText = vi.findViewById(R.id.etGender)
        addressEditText = vi.findViewById(R.id.etAddress)
        userNameView = vi.findViewById(R.id.tvUserName)
        // Cancel is wired here and Submit through setupSubmitListener. The picture, occupation and
        // gender fields get listeners only in populateFields, after the -10 reply.
        vi.findViewById<View>(R.id.btnCancel)?.setOnClickListener(this)
        cnicEditText!!.clearFocus()
        mobileEditText!!.clearFocus()
        addressEditText!!.clearFocus()
        imageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.homeuser)
            .showImageForEmptyUri(R.drawable.homeuser)
            .showImageOnFail(R.drawable.homeuser)
            .resetViewBeforeLoading(false)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .displayer(SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .build()
        setupSubmitListener()

        // Without a network the -10 request is never sent, so populateFields never runs and both
        // lists stay empty.
        if (NetworkUtils.isNetworkAvailable(context)) {
            val url: String =
                String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) + String(Base64.decode(Globals.AdminInfo(), Base64.DEFAULT))
            // The reply is routed in handleServerResponse by the code -10. Both URL parts are
            // stored Base64-encoded and decoded here.
            postJson(url, -10, buildBaseData())
        } else showMessage(getString(R.string.check_internet_connection))
    }


    /**
     * Uses id 1, which onDialogCancel forwards to the caller before dismissing.
     */
    private fun showSuccessMessage(messageText: String) {
        DialogHelper.showAlertDialog(
            activity,
            getString(R.string.app_name), messageText,
            getString(R.string.ok), this,
            1
        )
    }

    /**
     * Uses id 2. The claim action comes back through onDialogOk.
     */
    fun showClaimDialog(message: String) {
        DialogHelper.showDialog(
            activity,
            getString(R.string.app_name), message,
            getString(R.string.dismis), getString(R.string.claim),
            this,
            2
        )
    }


    /**
     * Sorts the given occupations in place with OccupationComparator, then keeps entries that have
     * a non-empty title and status 1. index is the position in the sorted source, not in the
     * result: with four entries where the second has status 0, the items carry 0, 2 and 3.
     */
    private fun buildOccupationList(masterDataObject: MasterDataObject): java.util.ArrayList<SpinnerItem> {

        Collections.sort(masterDataObject.occupations, OccupationComparator())

        val listTypeObject: java.util.ArrayList<SpinnerItem> = java.util.ArrayList<SpinnerItem>()
        for (i in masterDataObject.occupations.indices) {
            val temp: Occupation = masterDataObject.occupations.get(i)
            if (temp.occupation_title != null) {
                if (temp.occupation_title.isNotEmpty()) {
                    if (temp.status == 1) {
                        val obj = SpinnerItem()
                        obj.index = i
                        obj.title = temp.occupation_title
                        obj.id = temp.occupationId.toString()
                        listTypeObject.add(obj)
                    }
                }
            }
        }
        return listTypeObject
    }

    /**
     * Like buildOccupationList but without the status check, so only null or empty names are
     * dropped; the gender list is also sorted in place.
     */
    private fun buildGenderList(masterDataObject: MasterDataObject): java.util.ArrayList<SpinnerItem> {

        Collections.sort(masterDataObject.gender, GenderComparator())

        val listTypeObject: java.util.ArrayList<SpinnerItem> =
            java.util.ArrayList<SpinnerItem>()
        for (i in masterDataObject.gender.indices) {
            val temp: Gender = masterDataObject.gender.get(i)
            if (temp.gender_name != null) {
                if (temp.gender_name.isNotEmpty()) {
                    val obj = SpinnerItem()
                    obj.index = i
                    obj.title = temp.gender_name
                    obj.id = temp.genderId.toString()
                    listTypeObject.add(obj)
                }
            }
        }
        return listTypeObject
    }


    /**
     * Needs occupationList and genderList built first, because stored ids are turned into titles
     * through them. Each field with a stored value is filled and locked, and each empty one gets a
     * mask, input rules or a click listener.
     */
    private fun populateFields(userProfileInfo: ProfileInfo) {
        // With a stored picture, it is loaded from user_picture and tapping no longer opens the
        // picker. Without one, a tap on the picture calls pickImage.
        if (!userProfileInfo.user_picture.isNullOrEmpty()) {
            val request = Glide.with(activity!!).asBitmap().load(userProfileInfo.user_picture)
                .apply(RequestOptions().circleCrop())
                .placeholder(R.drawable.homeuser).error(R.drawable.homeuser).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide show the error drawable. pictureBase64 then stays
                    // empty, and validateInputs stops at the picture check.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // The picture to submit is the loaded one, which arrives after the load above
                    // returns, not the placeholder shown meanwhile.
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        profileBitmap = resource
                        pictureBase64 = UIHelper.getInstance().encodeTobase64(profileBitmap)
                        return false
                    }
                })
            request.into(profileImageView!!)
            profileImageView?.setOnClickListener(null)

        } else {
            profileImageView?.setOnClickListener(this)
        }

        if (!userProfileInfo.user_cnic.isNullOrEmpty()) {
            cnicEditText?.setText(userProfileInfo.user_cnic)
            cnicEditText?.isEnabled = false
        } else {
            // The mask goes only on an empty CNIC. With a stored phone, the mobile field is
            // locked, so CNIC ends with DONE and DashAlnumInputFilter; otherwise it gets NEXT and
            // CodeInputFilter.
            cnicEditText!!.addTextChangedListener(MaskTextWatcher("#####-#######-#"))

            if (!userProfileInfo.user_phone.isNullOrEmpty())
                configureDashInput(cnicEditText!!, "")
            else
                configureNextInput(cnicEditText!!, "")
            cnicEditText?.isEnabled = true
        }
        if (!userProfileInfo.user_phone.isNullOrEmpty()) {
            mobileEditText?.setText(userProfileInfo.user_phone)
            mobileEditText?.isEnabled = false
        } else {
            // Same pattern for mobile, decided by whether an address is already stored.
            mobileEditText!!.addTextChangedListener(MaskTextWatcher("####-#######"))

            if (!userProfileInfo.user_address.isNullOrEmpty())
                configureDashInput(mobileEditText!!, "")
            else
                configureNextInput(mobileEditText!!, "")
            mobileEditText?.isEnabled = true
        }
        if (!userProfileInfo.user_occupation_id.isNullOrEmpty()) {
            // toInt() throws NumberFormatException for a non-numeric id. An id missing from
            // occupationList, for example one whose status is not 1, leaves the field with an
            // empty title while occupationId still holds the id.
            occupationEditText?.setText(
                findOccupationTitle(
                    userProfileInfo.user_occupation_id.toInt(),
                    occupationList
                )
            )
            occupationEditText?.isEnabled = false
            occupationId = userProfileInfo.user_occupation_id.toInt()
        } else {
            occupationEditText?.setOnClickListener(this)
        }

        // Same rule for gender. genderList keeps every named gender, so only an unknown id gives
        // an empty title.
        if (!userProfileInfo.user_gender_id.isNullOrEmpty()) {
            genderEditText?.setText(
                findGenderTitle(
                    userProfileInfo.user_gender_id.toInt(),
                    genderList
                )
            )
            genderEditText?.isEnabled = false
            genderId = userProfileInfo.user_gender_id.toInt()

        } else {
            genderEditText?.setOnClickListener(this)
        }

        // A stored address stays visible but cannot take focus; setting isFocusable to false also
        // clears focusable-in-touch-mode.
        if (!userProfileInfo.user_address.isNullOrEmpty()) {
            addressEditText?.setText(userProfileInfo.user_address)
            addressEditText?.isFocusable = false
        } else {
            configureNameInput(addressEditText!!, "")
            addressEditText?.isFocusableInTouchMode = true
        }
        // userNameView shows the constructor's title.
        userNameView?.text = title
    }

    /**
     * Linear search that parses each item id back to Int. It returns an empty string when nothing
     * matches.
     */
    private fun findOccupationTitle(occupationId: Int, occupationList: java.util.ArrayList<SpinnerItem>): String {
        var title = ""
        for (item in occupationList) {
            if (item.id.toInt() == occupationId) {
                title = item.title
                break
            }
        }
        Log.wtf("occupation", title)

        return title
    }

    /**
     * The same lookup over the gender items.
     */
    private fun findGenderTitle(genderId: Int, genderList: java.util.ArrayList<SpinnerItem>): String {
        var title = ""
        for (item in genderList) {
            if (item.id.toInt() == genderId) {
                title = item.title
                break
            }
        }
        Log.wtf("gender", title)

        return title
    }

    /**
     * The three configure methods differ in filter, IME action and input class. Assigning filters
     * replaces the whole array, so any filter set earlier, such as a length limit from the layout,
     * is dropped.
     */
    fun configureNextInput(editText: EditText, actionType: String) {
        // setRawInputType asks the keyboard for digits without changing how the text is shown; the
        // filter still accepts letters and dashes that arrive another way.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        editText.filters = arrayOf<InputFilter>(CodeInputFilter)
        editText.setImeActionLabel("NEXT", EditorInfo.IME_ACTION_NEXT)
        editText.imeOptions = EditorInfo.IME_ACTION_NEXT
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * DONE closes the keyboard instead of moving to another field, which suits a field whose next
     * one is locked.
     */
    fun configureDashInput(editText: EditText, actionType: String) {
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        editText.filters = arrayOf<InputFilter>(DashAlnumInputFilter)
        editText.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * Text class with sentence capitalization for the address, limited by NameInputFilter to
     * letters, digits, dash, space and period.
     */
    fun configureNameInput(editText: EditText, actionType: String) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.filters = arrayOf<InputFilter>(NameInputFilter)
        editText.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
    }

    /**
     * Clearing the cache here keeps findCachedView from returning views of a destroyed layout once
     * the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Callbacks from the alerts this dialog opens. Ids 1 and 2 report onDialogOk with the same id
     * to the caller and close this dialog, and 422 calls logoutAndRestart. Other ids, such as -1
     * from the server-error alert, do nothing.
     */
    override fun onDialogCancel(id: Int) {
        when (id) {
            1 -> {
                onDialogButtonClickListener.onDialogOk(id)
                dismiss()
            }
            2 -> {
                onDialogButtonClickListener.onDialogOk(id)
                dismiss()
            }
            422 -> {
                logoutAndRestart()
            }
        }
    }

    /**
     * Replies to postJson. Null or empty responses are dropped silently, and a body starting with
     * '<' is treated as an HTML error page and shown as-is. Other bodies are parsed once as a
     * MessageObject for success and message, then again as the type for the code; codes other than
     * -10 and -15 are ignored.
     */
    override fun handleServerResponse(response: String?, code: Int) {
        if (response != null) {
            if (response.isNotEmpty()) {
                if (response.trim().startsWith("<")) {
                    /** server error */
                    DialogHelper.showAlertDialog(context,
                        getString(R.string.app_name),
                        response,
                        getString(R.string.ok),
                        this,
                        -1
                    )

                } else {
                    val msg: MessageObject =
                        Gson().fromJson(response, MessageObject::class.java)
                    when (code) {
                        -10 -> {
                            if (msg.success) {
                                // The lists are built before populateFields, which reads them to
                                // turn stored ids into titles.
                                masterData = Gson().fromJson(response,
                                    MasterDataResponse::class.java)
                                occupationList = buildOccupationList(masterData?.data!!)
                                genderList = buildGenderList(masterData?.data!!)
                                populateFields(userInfoObject)
                            } else {
                                showMessage(msg.message)
                            }
                        }
                        -15 -> {
                            if (msg.success) {
                                val userInfoMainObject: UserInfoMainObject =
                                    Gson().fromJson(response,
                                        UserInfoMainObject::class.java)
                                // Saved before the success alert appears, so the new data is
                                // stored by the time id 1 reaches the caller.
                                saveUserInfo(userInfoMainObject)
                                showSuccessMessage(msg.message)
                            } else {
                                // The claim path is chosen by matching server text without regard
                                // to case. "CNIC Already Registered" leads to showClaimDialog, and
                                // any other failure goes to handleErrorMessage.
                                if (msg.message.contains("already registered", ignoreCase = true)) {

                                    showClaimDialog(
                                        msg.message + "\n" +
                                                context?.getString(R.string.claim_your_cnic)
                                    )
                                }else
                                    handleErrorMessage(msg)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * mobileAccessToken and the profile fields are replaced. All other stored user data is written
     * back unchanged.
     */
    private fun saveUserInfo(userInfoMainObject: UserInfoMainObject) {
        val userInfo = AppUtils.getUserData(context)
        val userMainObject: UserMainObject =
            Gson().fromJson(userInfo, UserMainObject::class.java)
        // Gson fills only the fields the classes declare, so stored keys that UserMainObject does
        // not model are lost when the object is written back.
        userMainObject.data
            .mobileAccessToken = userInfoMainObject.data.mobileAccessToken
        userMainObject.data.profileInfos = userInfoMainObject.data.profileInfos
        var jsonObject = JSONObject()
        jsonObject = JSONObject(Gson().toJson(userMainObject).toString())
        AppUtils.storeUserInfo(jsonObject.toString(), activity)

    }


    /**
     * Centered, and neither Back nor an outside tap closes it, so closing is left to the buttons
     * and the alert callbacks.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (dialog != null) {
            val window = dialog.window
            window!!.setGravity(Gravity.CENTER)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * this method returns object to the view when it is called first time or
     * return cached view when it is called next time by the operating system
     * @param id integer
     * @return View
     */
    override fun findCachedView(id: Int): View? {

        // The map is created on first use. On a miss, a null fragment view returns null without
        // caching. A null from findViewById is stored but reads as a miss, so it is looked up
        // again next time.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]

        if (view == null) {

            val fragmentView = this.view

            if (fragmentView == null) {
                return null
            }

            view = fragmentView.findViewById(id)
            viewCache!![id] = view

        }

        return view
    }

    /** this method clears the cached views stored in the hash map */

    override fun clearViews() {
        viewCache?.clear()
    }

    /**
     * initViews runs here, so the -10 request is posted while the dialog is still being created.
     * The layout is inflated without a parent and set on a plain Dialog with no title and a
     * transparent window background.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        alertBuilder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater

        val v = inflater.inflate(R.layout.update_user_info_dialog, null)


        initViews(v)


        val dialog = Dialog(activity!!, R.style.AppCompatAlertDialogStylePrimary)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }


    /**
     * Only action 2, the claim button of showClaimDialog, opens CnicClaimDialog, with this as its
     * listener and the same id 2. Its callbacks therefore come back into onDialogOk and
     * onDialogCancel here.
     */
    override fun onDialogOk(action: Int) {
        if (action == 2) {
            val frag = CnicClaimDialog(
                title,
                "",
                "",
                "",
                2,
                this,
                false
            )
            frag.show(fragmentManager!!, "Alert")

        }
    }

    /**
     * this method we implement for click listener
     * @param view
     */

    override fun onClick(view: View) {
        // Cancel reports dialogId to the caller's onDialogCancel before closing.
        when (view.id) {
            R.id.btnCancel -> {
                onDialogButtonClickListener.onDialogCancel(dialogId)
                dismiss()
            }

            R.id.btnSubmit -> {
                // Submit posts only when every check passes and a network is available. The reply
                // reaches handleServerResponse as code -15.
                if (validateInputs())
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        val url: String =
                            String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) + String(Base64.decode(Globals.UpdateUserInfo(), Base64.DEFAULT))

                        // Code -15: handleServerResponse saves the new token.
                        postJson(url, -15, buildUpdateProfileData())
                    } else showMessage(getString(R.string.check_internet_connection))
            }

            R.id.etGender -> {
                // Both pickers start at position 0, not at the current choice. SpinnerItemListener
                // hands back the tag given here unchanged, so the tag check compares the string
                // with itself.
                if (genderList.isNotEmpty()) {
                    showSpinnerDialog(
                        getString(R.string.gender_1),
                        genderList,
                        genderEditText,
                        0,
                        object : SpinnerCallback {
                            override fun onSpinnerItemSelected(
                                tag: String?,
                                spinnerObject: SpinnerItem?,
                            ) {
                                if (tag.equals(getString(R.string.gender_1), ignoreCase = true)) {
                                    // The id string, built from genderId in buildGenderList, is
                                    // parsed back to Int.
                                    genderId = spinnerObject?.id!!.toInt()
                                    genderEditText?.setText(spinnerObject.title)
                                }
                            }

                            override fun onSpinnerValue(tag: String?, value: Int) {
                            }
                        })
                }
            }
            R.id.etOccupation -> {
                if (occupationList.isNotEmpty()) {
                    showSpinnerDialog(
                        getString(R.string.occupation_1),
                        occupationList,
                        occupationEditText,
                        0,
                        object : SpinnerCallback {
                            override fun onSpinnerItemSelected(
                                tag: String?,
                                spinnerObject: SpinnerItem?,
                            ) {
                                if (tag.equals(getString(R.string.occupation_1), ignoreCase = true)) {
                                    occupationId = spinnerObject?.id!!.toInt()
                                    occupationEditText?.setText(spinnerObject.title)
                                }
                            }

                            override fun onSpinnerValue(tag: String?, value: Int) {
                            }
                        })
                }
            }

            // Reached only when populateFields set this listener, that is when the profile had no
            // stored picture.
            R.id.ivProfilePic -> pickImage(activity!!, this)
        }
    }

    /**
     * Picker result delivered through ImagePickCallback. savePickedImage both shows the image and
     * returns the encoded value.
     */
    override fun onImageResult(pickerResult: PictureResult) {
        Log.e("picture path", pickerResult.path)
        Log.e("picture uri", "" + pickerResult.uri.toString())
        pictureBase64 = savePickedImage(pickerResult, profileImageView!!)
    }

    /**
     * Loads the picked file scaled, saves it to the MediaStore and replaces picturePath and
     * pictureUri with that saved copy's path and URI. The scaled bitmap is the one that is shown
     * and encoded.
     */
    private fun savePickedImage(pickerResult: PictureResult, imageView: ImageView): String {

        pictureUri = Uri.fromFile(File(pickerResult.path)).toString()

        picturePath = pickerResult.path

        val imgbBitmap = ImageUtils.loadScaledBitmap(picturePath)

        val uri = ImageUtils.saveImageToMediaStore(activity, imgbBitmap)

        picturePath = ImageUtils.getRealPathFromUri(uri, activity)

        pictureUri = uri.toString()

        Log.e("picture path", picturePath)
        Log.e("picture uri", pictureUri)


        val bitmap1 = pickerResult.bitmap

        val request = Glide.with(activity!!).load(imgbBitmap).apply(RequestOptions().circleCrop())
            .placeholder(R.drawable.homeuser).error(R.drawable.homeuser).skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)

        request.into(imageView)
        val stream = ByteArrayOutputStream()
        bitmap1.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return UIHelper.getInstance().encodeTobase64(imgbBitmap)
    }
}
