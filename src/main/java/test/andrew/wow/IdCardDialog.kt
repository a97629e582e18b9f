/*
 * Shows a user's card in a dialog with no title and a transparent background, filled from a
 * UserData object and from a QR code built from the stored user's id. onCreateDialog inflates the
 * layout and calls bindViews, which looks up every view and only then calls populateFields, so the
 * fields are always filled after the views exist. The dismiss button reports onDialogCancel with
 * the request code to the listener and then closes the dialog. onStart decides whether back
 * presses and outside taps may also close it. The server-response and OK callbacks do nothing.
 */
package test.andrew.wow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.valletia.covid.R
import com.valletia.covid.constants.Globals

/**
 * Lint check is silenced because this fragment is built through a constructor with arguments; the
 * empty one is only for the system's recreation.
 */
@SuppressLint("ValidFragment")
class IdCardDialog(
    title: String,
    message: String,
    positiveText: String,
    negativeText: String,
    requestCode: Int,
    onDialogButtonClickListener: AlertListener,
    var dialogCancelable: Boolean,
    userObject: UserData
) : BaseDialogFragment(), View.OnClickListener, AlertListener,
    AsyncHttpRequest.RequestCallback {
    /**
     * Used by the system alone, when it recreates the shown dialog (rotation, process restart).
     * What the dialog was given is gone then, so BaseDialogFragment closes it.
     */
    constructor() : this("", "", "", "", 0, NoOpAlertListener(), false, UserData())

    /**
     * The constructor arguments are copied into mutable properties, which the rest of the class
     * reads.
     */
    var title: String = title
    var message: String = message
    var positiveText: String = positiveText
    var negativeText: String = negativeText
    var requestCode: Int = requestCode
    var listener: AlertListener = onDialogButtonClickListener
    var userObject: UserData = userObject
    var items = java.util.ArrayList<SpinnerItem>()
    var dialogBuilder: AlertDialog.Builder? = null
    val dialogStyle = 0
    var titleView: TextView? = null
    var messageView: TextView? = null
    var dismissButton: Button? = null
    var checkBox: CheckBox? = null
    private var pendingCount = 0
    lateinit var mDbManager: LocalDatabaseManager
    var profileImage: ImageView? = null

    private var bitmapImageData: Bitmap? = null
    private var profileImageBase64: String = ""
    private var cnicInput: EditText? = null
    private var phoneInput: EditText? = null
    private var occupationInput: EditText? = null
    private var genderInput: EditText? = null
    private var addressInput: EditText? = null
    private var officerNameInput: EditText? = null
    private var issuanceDateInput: EditText? = null
    private var tigerForceIdInput: EditText? = null
    private var userNameView: TextView? = null
    private var qrCodeView: ImageView? = null
    var dataLoaded: Boolean = false
    var selectedIndex = 0
    var cardCount: Int = 0
    var selectedItems: ArrayList<SpinnerItem> = ArrayList()
    var dialogPresenter: MasterDataResponse? = null

    private fun attachClickListener() {
        dismissButton?.setOnClickListener(this)
    }

    private fun populateFields(userInfoObject: UserData) {
        // The picture is loaded only when a value is present; otherwise the view keeps whatever
        // its layout gives it.
        if (!(userInfoObject.profile_infos.user_picture.isNullOrEmpty())) {
            // The picture is cropped to a circle, with homeuser as placeholder and error image,
            // and memory and disk caching are both turned off, so each opening fetches the picture
            // again.
            val requestOptions =
                RequestOptions().circleCrop().placeholder(R.drawable.homeuser).error(R.drawable.homeuser)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            Glide.with(activity!!).load(userInfoObject.profile_infos.user_picture).apply(requestOptions)
                .into(profileImage!!)
            profileImage?.setOnClickListener(null)
            // Whatever bitmap the view holds at this moment is kept and encoded to Base64 for
            // profileImageBase64.
            bitmapImageData = (profileImage?.drawable as BitmapDrawable).bitmap
            profileImageBase64 =
                UIHelper.getInstance().encodeTobase64(bitmapImageData)
        }
        // Each field is set only when its value is non-empty, so a null or empty value leaves the
        // layout's text in place. Occupation and gender are bound but not filled here.
        if (!userInfoObject.profile_infos.user_cnic.isNullOrEmpty())
            cnicInput?.setText(userInfoObject.profile_infos.user_cnic)
        if (!userInfoObject.profile_infos.user_phone.isNullOrEmpty())
            phoneInput?.setText(userInfoObject.profile_infos.user_phone)
        if (!userInfoObject.profile_infos.user_address.isNullOrEmpty())
            addressInput?.setText(userInfoObject.profile_infos.user_address)
        if (!userInfoObject.profile_infos.user_brt_number.isNullOrEmpty())
            tigerForceIdInput?.setText(userInfoObject.profile_infos.user_brt_number)
        if (!userInfoObject.profile_infos.dcm_name.isNullOrEmpty())
            officerNameInput?.setText(userInfoObject.profile_infos.dcm_name)
        if (!userInfoObject.u_name.isNullOrEmpty())
            userNameView?.setText(userInfoObject.u_name)
        if (!userInfoObject.profile_infos.profile_verification_date.isNullOrEmpty())
            issuanceDateInput?.setText(userInfoObject.profile_infos.profile_verification_date)

        /*---------------------Qr Code-----------------------*/
        val user =
            Gson().fromJson(
                AppUtils.getUserData(activity!!),
                UserMainObject::class.java
            )
        // When parsing the stored user JSON yields no object, the QR view keeps its layout state.
        if (user != null) {
            val encodedUrl = Globals.QRCodeLink()
            // The decoded prefix plus the suffix built from the user id
            // forms the QR text.
            val decodedUrl = String(Base64.decode(encodedUrl, Base64.DEFAULT), Charsets.UTF_8)
            // The QR bitmap encodes the decoded prefix followed by AppUtils.qrSuffix of the user
            // id.
            val qrCodeImage: Bitmap =
                QRCode.from(decodedUrl + AppUtils.qrSuffix(user.data.user_id.toString()))
                    .bitmap()
            // The bitmap is wrapped with the fragment's resources so the screen density is applied
            // to the drawable.
            val qrCodeBackground: Drawable = BitmapDrawable(resources, qrCodeImage)
            qrCodeView?.setBackgroundDrawable(qrCodeBackground)
            qrCodeView?.scaleType = ImageView.ScaleType.FIT_XY

        }
    }

    private fun bindViews(view: View) {
        // mDbManager is lateinit, so reading it before bindViews has run throws.
        mDbManager = LocalDatabaseManager.getInstance(activity)
        titleView = view.findViewById(R.id.tvTitle)
        profileImage = view.findViewById(R.id.ivProfilePic)
        dismissButton = view.findViewById(R.id.btnDismis)

        cnicInput = view.findViewById(R.id.etCNIC)
        phoneInput = view.findViewById(R.id.etMobile)
        occupationInput = view.findViewById(R.id.etOccupation)
        genderInput = view.findViewById(R.id.etGender)
        addressInput = view.findViewById(R.id.etAddress)
        issuanceDateInput = view.findViewById(R.id.etIssuanceDate)
        officerNameInput = view.findViewById(R.id.etDistrcitOfficerName)
        tigerForceIdInput = view.findViewById(R.id.etTigerForceId)
        userNameView = view.findViewById(R.id.tvUserName)
        qrCodeView = view.findViewById(R.id.ivQrCode)

        // --------onclick----------
        attachClickListener()

        // Filling comes last because populateFields writes into the views found above.
        populateFields(userObject)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // With no dialog there is no window to set up, so the rest is skipped. Unless the caller
        // asks for a cancelable card, back and outside taps are blocked, so only the dismiss
        // button closes it.
        val dialog = dialog ?: return
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(dialogCancelable)
        dialog.setCancelable(dialogCancelable)
    }

    override fun onDialogOk(spinnerCode: Int) {
    }

    override fun handleServerResponse(text: String?, requestCode: Int) {
    }


    override fun onDialogCancel(requestCode: Int) {
        // Closes the dialog without calling the listener again.
        dismissDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The property receives a builder, but the dialog that is returned is the local Dialog
        // declared below, whose name shadows this property.
        dialogBuilder = AlertDialog.Builder(activity)
        //dialog builder
        val inflater = activity!!.layoutInflater
        // The layout is inflated with a null parent because setContentView later gives it the
        // dialog window as its parent.
        val rootView = inflater.inflate(R.layout.tiger_force_card_dialog, null)
        bindViews(rootView)


        val dialogBuilder = Dialog(activity!!, R.style.AppCompatAlertDialogStylePrimary)
        //dismiss dialog title bar
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(rootView)
        // A transparent window background lets the layout's own shape and edges show, instead of
        // the theme's dialog frame.
        dialogBuilder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialogBuilder
    }



    /*
      * Methods of View.OnClickListener
               **/
    override fun onClick(view: View) {
        when (view.id) {

            R.id.btnDismis -> {
                // The listener hears of the cancel with the request code given at construction
                // before the dialog closes.
                listener.onDialogCancel(requestCode)
                dismissDialog()
            }


        }
    }
}
