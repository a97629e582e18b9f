/*
 * Shows a modal form where the signed-in user enters CNIC, mobile number, full name, address,
 * email and a comment, can capture a photo, and posts the claim to the server. onCreateDialog
 * inflates the layout and calls bindViews, which finds the views, prepares the image display
 * options and then calls attachListeners; every view field stays null until that has run. A submit
 * click goes through validateForm, a network check and buildClaimJson, then postJson with request
 * code -17, and the reply comes back in handleServerResponse. Camera results arrive in
 * onImageResult, which keeps the picture's path, URI and Base64 text in fields. Alerts are shown
 * with this class as their AlertListener, and onDialogCancel with code 1 forwards to the caller's
 * listener and closes the dialog.
 */
package test.andrew.wow

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ValidFragment")
class CnicClaimDialog @SuppressLint("ValidFragment") constructor(
    var title: String,
    var message: String,
    var positiveText: String,
    var negativeText: String,
    var requestCode: Int,
    var onDialogButtonClickListener: AlertListener,
    var autoDismiss: Boolean
) : ServerDialogFragment(),
    View.OnClickListener, AlertListener,
    ImagePickerDialog.OnImageResultListener {
    /**
     * Used by the system alone, when it recreates the shown dialog (rotation, process restart).
     * What the dialog was given is gone then, so BaseDialogFragment closes it.
     */
    constructor() : this("", "", "", "", 0, NoOpAlertListener(), false)

    var alertBuilder: AlertDialog.Builder? = null

    var tvTitle: TextView? = null
    var tvSubTitle: TextView? = null
    var btnSubmit: Button? = null
    private var btnCaptureImage: Button? = null

    private var flImage: FrameLayout? = null
    private var ivImageContainer: ImageView? = null
    /**
     * Assigned in bindViews; reading it before onCreateDialog has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDbManager: LocalDatabaseManager
    var ivProfilePic: ImageView? = null
    private var etCNIC: EditText? = null
    private var etMobile: EditText? = null
    private var etAddress: EditText? = null
    private var etFullName: EditText? = null
    private var etEmail: EditText? = null
    private var etComment: EditText? = null
    private var tvUserName: TextView? = null
    var listener: ClaimListener? = null
    /**
     * Both this and pictureURI are set only in processPickedImage, first from the picked file and
     * then replaced by the MediaStore copy; reading either before an image is picked throws.
     */
    private lateinit var picturePath: String
    private lateinit var pictureURI: String
    /**
     * Built in bindViews and handed to ImageLoader when the picked image is displayed.
     */
    var options: DisplayImageOptions? = null
    /**
     * Base64 text of the last captured image; stays empty until onImageResult runs.
     */
    private var pictureResult: String = ""

    /**
     * Puts the user id, name and access token from the stored user data, together with the typed
     * CNIC, phone, email and comment, into the request body. A JSONException stops filling at the
     * failing key, but the partly filled object is still returned.
     */
    private fun buildClaimJson(): JSONObject {
        val userMainObject =
            Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val json = JSONObject()
        try {
            json.put(Globals.GlobalKeys.USER_ID, userMainObject.data.userId)
            json.put("user_cnic", etCNIC?.text.toString())
            json.put("user_name", userMainObject.data.userName)
            json.put("user_phone", etMobile?.text.toString())
            json.put("user_email", etEmail?.text.toString())
            json.put("user_comment", etComment?.text.toString())
            json.put("platform", context?.getString(R.string.android))
            json.put("mobile_access_token", userMainObject.data.accessToken)
            // A missing package entry only drops app_version; the keys already put stay.
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                json.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The access token and the personal fields are left out of the log
        val loggedJson = JSONObject(json.toString())
        for (key in arrayOf("mobile_access_token", "user_cnic", "user_phone", "user_email", "user_comment"))
            loggedJson.remove(key)
        Log.wtf("claim", loggedJson.toString())
        return json
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time.
     */
    private fun validateForm(): Boolean {
        if (TextUtils.isEmpty(etFullName?.text.toString().trim())) {
            showMessage(getString(R.string.please_enter_full_name))
            return false
        }
        if (TextUtils.isEmpty(etMobile?.text.toString().trim())) {
            showMessage(getString(R.string.please_enter_mobile))
            return false
        }

        // 12 is the length of the mobile mask ####-#######, four digits, a dash and seven digits,
        // so shorter text is an unfinished number. Unlike the emptiness check above, this length
        // is taken without trimming.
        if (etMobile?.text?.length!! < 12) {
            showMessage(getString(R.string.enter_valid_contact_no))
            return false
        }

        if (TextUtils.isEmpty(etCNIC?.text.toString().trim())) {
            showMessage(getString(R.string.please_enter_cnic))
            return false
        }
        // 15 matches the CNIC mask #####-#######-#, counted as 5 + 1 + 7 + 1 + 1 characters.
        if (etCNIC?.text.toString().length < 15) {
            showMessage(getString(R.string.enter_valid_cnic))
            return false
        }
        if (TextUtils.isEmpty(etAddress?.text.toString().trim())) {
            showMessage(getString(R.string.enter_address_1))
            return false
        }

        // The comment field has no check and may be sent empty.
        if (TextUtils.isEmpty(etEmail?.text.toString().trim())) {
            showMessage(getString(R.string.enter_email_address))
            return false
        }
        if (!isValidEmail(etEmail?.text.toString().trim())) {
            showMessage(getString(R.string.enter_valid_email_address))
            return false
        }
        return true
    }


    /**
     * Saves a copy of the picked image, shows it in [imageView]
     * and returns the image Base64-encoded.
     */
    private fun processPickedImage(r: PictureResult, imageView: ImageView): String {
        pictureURI = Uri.fromFile(File(r.path)).toString()
        picturePath = r.path
        // This scaled bitmap only feeds the MediaStore copy; the Base64 text below is made from
        // r.bitmap.
        val bitmap = ImageUtils.loadScaledBitmap(r.path)
        val imageUri = ImageUtils.saveImageToMediaStore(activity, bitmap)

        picturePath =
            ImageUtils.getRealPathFromUri(
                imageUri, activity
            )
        // From here on both fields point at the MediaStore copy, which is what the image view
        // loads.
        pictureURI = imageUri.toString()
        ImageLoader.getInstance()
            .displayImage(
                pictureURI, imageView, options,
                null
            )

        Log.e("picture path", picturePath)
        Log.e("picture uri", pictureURI)


        val bitmapImage = r.bitmap

        val stream = ByteArrayOutputStream()
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = UIHelper.getInstance().encodeTobase64(bitmapImage)
        stream.toByteArray()
        // r.bitmap is recycled once encoded, so no caller may draw or reuse it after this returns.
        bitmapImage.recycle()
        return byteArray

    }


    /**
     * Opens the picker limited to the camera; the result reaches listener through
     * ImagePickCallback, and for this dialog that listener is onImageResult.
     */
    private fun startCameraPicker(context: Context?, listener: ImagePickerDialog.OnImageResultListener) {
        val picker = ImagePickerLauncher.build(
            ImagePickerBuilder().setPickTypes(
                arrayOf(
                    ImageSource.CAMERA
                )
            ).setMaxSize(30).setWidth(80).setHeight(80)
        )
        picker.setOnPickResult(ImagePickCallback(listener))
            .show(parentFragmentManager)
    }


    /**
     * Gives a text keyboard with a Done action and limits typing through NameInputFilter. The
     * second setRawInputType replaces the first, so its word-capitalising flag decides the final
     * type.
     */
    private fun configureNameInput(editText: EditText, title: String) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        editText.setFilters(arrayOf<InputFilter>(NameInputFilter))
        editText.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
    }


    /**
     * Number keyboard with a Done action, with typing limited by DashAlnumInputFilter.
     */
    private fun configureCodeInput(editText: EditText, hint: String) {
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        editText.setFilters(arrayOf<InputFilter>(DashAlnumInputFilter))
        editText.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE)
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * Same as configureCodeInput but with CodeInputFilter and a Next action, which moves focus on
     * to the following field instead of closing the keyboard.
     */
    private fun configureAlnumInput(codeEditText: EditText, hint: String) {
        codeEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        codeEditText.setFilters(arrayOf<InputFilter>(CodeInputFilter))
        codeEditText.setImeActionLabel("NEXT", EditorInfo.IME_ACTION_NEXT)
        codeEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        codeEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
    }


    /**
     * Must run before any click or image callback, since those reach the views found here through
     * !!.
     */
    private fun bindViews(view: View) {
        mDbManager = LocalDatabaseManager.getInstance(activity)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivProfilePic = view.findViewById(R.id.ivProfilePic)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        etCNIC = view.findViewById(R.id.etCNIC)
        etMobile = view.findViewById(R.id.etMobile)
        btnCaptureImage = view.findViewById(R.id.btnCaptureImage)
        flImage = view.findViewById(R.id.flImage)
        ivImageContainer = view.findViewById(R.id.ivIContainer)
        etAddress = view.findViewById(R.id.etAddress)
        tvUserName = view.findViewById(R.id.tvUserName)
        etFullName = view.findViewById(R.id.etFullName)
        etEmail = view.findViewById(R.id.etEmail)
        etComment = view.findViewById(R.id.etComments)
        view.findViewById<View>(R.id.btnCancel)?.setOnClickListener(this)
        options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.imageholder)
            .showImageForEmptyUri(R.drawable.imageholder)
            .showImageOnFail(R.drawable.imageholder)
            .resetViewBeforeLoading(false)
            .cacheInMemory(false).cacheOnDisk(true)
            .displayer(SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true).build()
        // ImageLoader is a process-wide singleton, so it is initialised only if no earlier screen
        // has done it.
        if (!ImageLoader.getInstance().isInited) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity))

        // The constructor's title is shown in the user name text.
        tvUserName?.text = title
        // Runs last because it dereferences etCNIC and etMobile with !!, which would throw before
        // they are found.
        attachListeners()
    }


    private fun isValidEmail(email: String): Boolean {
        // Empty text fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Uses request code 1, which onDialogCancel answers by forwarding to the caller's listener and
     * dismissing.
     */
    private fun showErrorDialog(data: String) {
        DialogHelper.showAlertDialog(
            activity,
            getString(R.string.app_name),
            data,
            getString(R.string.ok),
            this,
            1
        )
    }

    private fun attachListeners() {
        btnSubmit?.setOnClickListener(this)
        btnCaptureImage?.setOnClickListener(this)
        // The minimum lengths in validateForm equal the lengths of these two mask strings.
        etCNIC!!.addTextChangedListener(MaskTextWatcher("#####-#######-#"))
        etMobile!!.addTextChangedListener(MaskTextWatcher("####-#######"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

    }

    /**
     * Back and outside touches are disabled, so the dialog only closes through the dismiss() calls
     * in onDialogCancel and onClick.
     */
    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, and then the window setup is
        // skipped.
        val dialog = dialog ?: return
        val window: Window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
    }

    override fun onDialogOk(which: Int) {
    }


    /**
     * Called by the picker after a capture; ivImageContainer must already be bound by bindViews.
     */
    override fun onImageResult(r: PictureResult) {

        Log.e("picture path", r.path)
        Log.e("picture uri", r.uri.toString())

        pictureResult = processPickedImage(r, ivImageContainer!!)

    }

    /**
     * Code 1 comes from showErrorDialog; 422 leads to logoutAndRestart. Any other code, such as -1
     * from the markup alert in handleServerResponse, does nothing.
     */
    override fun onDialogCancel(which: Int) {
        when (which) {
            1 -> {
                onDialogButtonClickListener.onDialogCancel(which)
                dismiss()
            }

            422 -> {
                logoutAndRestart()
            }
        }
    }

    /**
     * Null or empty replies are ignored. A reply starting with "<" is markup rather than JSON, so
     * it is shown raw in an alert with code -1 instead of being parsed. Otherwise it is read as a
     * MessageObject, and only request code -17, the claim post from onClick, is handled: success
     * shows the server message through showErrorDialog, failure goes to handleErrorMessage.
     */
    override fun handleServerResponse(data: String?, requestCode: Int) {
        if (data != null) {
            if (data.isNotEmpty()) {
                if (data.trim().startsWith("<")) {
                    DialogHelper.showAlertDialog(
                        context,
                        getString(R.string.app_name),
                        data,
                        getString(R.string.ok),
                        this,
                        -1
                    )
                } else {
                    val messageObject =
                        Gson().fromJson(data, MessageObject::class.java)
                    when (requestCode) {
                        -17 -> if (messageObject.isSuccess) {
                            showErrorDialog(messageObject.message)
                        } else {
                            handleErrorMessage(messageObject)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a title-less Dialog in the primary alert style around the inflated form and clears
     * the window's default background, so only the layout draws.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        alertBuilder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val rootView: View =
            inflater.inflate(R.layout.cnic_cliam_form_dialog_layout, null)
        bindViews(rootView)
        val dialog =
            Dialog(activity!!, R.style.AppCompatAlertDialogStylePrimary)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    interface ClaimListener {
        fun onRequestResult(data: String, requestCode: Int)
        fun onSpinnerItemSelected(data: String, item: SpinnerItem?)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> {
                if (validateForm()) {
                    // Without a network a message is shown and nothing is sent.
                    if (NetworkUtils.isNetworkAvailable(activity)) {

                        // The URL is the decoded base URL followed by the decoded claim path, both
                        // kept Base64-encoded in Globals.
                        var url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) + String(
                            Base64.decode(
                                Globals.CNICClaim(),
                                Base64.DEFAULT
                            )
                        )
                        // Request code -17 is the one handleServerResponse answers for this post.
                        postJson(url, -17, buildClaimJson())
                    } else {
                        showMessage(getString(R.string.check_internet_connection));
                    }
                }
            }
            R.id.btnCaptureImage -> {
                startCameraPicker(activity!!, this)
            }

            R.id.btnCancel -> {
                // Forwards the constructor's requestCode, not the 1 used by the error alert,
                // before closing.
                onDialogButtonClickListener.onDialogCancel(requestCode)
                dismiss()
            }

        }
    }

}
