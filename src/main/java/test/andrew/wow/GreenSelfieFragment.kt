/*
 * Lets the user pick a tree from a list built from stored sync data, type a place name when
 * "Other" is picked, take a photo, and submit all of it with location and user data.
 * setupListeners runs loadSyncData, which parses the sync data and fills spinnerItems through
 * buildTreeList. Tapping the tree field opens a picker, and onSpinnerItemSelected sets
 * selectedTreeId and shows or hides the place-name field. A photo from either onActivityResult or
 * onImageResult sets pictureBase64. On submit, the input, location and automatic-time checks run
 * in turn; the JSON is then posted when online or stored as an unsent record when offline, and
 * dialog codes come back through onDialogCancel.
 */
package test.andrew.wow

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

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.valletia.covid.R
import test.andrew.wow.DialogHelperFragment.ConfirmListener
import com.valletia.covid.constants.Globals

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GreenSelfieFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, ConfirmListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener{

    private var btnSubmit: Button? = null
    private var etTreeName: EditText? = null
    private var etPlaceName: EditText? = null
    private var btnCaptureImage: Button? = null
    private var flImage: FrameLayout? = null
    private var ivImageContainer: ImageView? = null
    /**
     * Holds the most recent photo decoded in onActivityResult; it is what the image view shows and
     * what gets encoded.
     */
    private var pictureBitmap: Bitmap? = null
    /**
     * Set only in loadSyncData; buildSubmitJson reads it, so a submit before setupListeners has
     * run would throw UninitializedPropertyAccessException.
     */
    lateinit var syncDataMobileMainObject: SyncDataMainObject
    /**
     * Empty means no photo yet; validateInput refuses to submit while it is empty, and
     * buildSubmitJson sends it as "picture".
     */
    private var pictureBase64: String = ""
    private var tilPlaceName: TextInputLayout? = null
    /**
     * Replaced by buildTreeList's result and handed to the picker dialog in onClick.
     */
    private var spinnerItems: ArrayList<SpinnerItem> = ArrayList()
    /**
     * -1 means no tree chosen yet; buildTreeList sets 0 when only "Other" exists, and
     * onSpinnerItemSelected sets the picked id.
     */
    private var selectedTreeId: Int = -1

    companion object Factory {
        /**
         * Lives in the companion, so one value is shared by all instances and each create call
         * overwrites it.
         */
        private var savedBundle: Bundle? = null

        fun create(bundle: Bundle, pageTitle: String, lastError: Int): GreenSelfieFragment {
            val fragment = GreenSelfieFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = pageTitle
            fragment.lastErrorCode = lastError
            savedBundle = bundle
            return fragment
        }
    }

    override fun setupViews() {
        btnSubmit!!.setOnClickListener(this)
        btnCaptureImage!!.setOnClickListener(this)
    }

    override fun onDialogOk(resultCode: Int) {

    }

    /**
     * requestCode is not checked. A null bitmap from ImagePicker leaves the earlier photo, path
     * and pictureBase64 as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pictureBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (pictureBitmap != null) {
            val tempUri = PhotoFileUtils.getImageUri(activity, pictureBitmap!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile!!.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath!!)
            pictureBitmap = BitmapFactory.decodeFile(Globals.imageFile!!.absolutePath)
            // Only landscape images are turned, so a 1600x1200 capture is rotated 90 degrees and
            // passed to scaleBitmap with 1024 and 500, while a 1200x1600 one keeps its decoded
            // size.
            if (pictureBitmap!!.width > pictureBitmap!!.height) {
                val rotated = PhotoFileUtils.rotateBitmap(pictureBitmap!!, 90f)
                pictureBitmap = AppUtils.scaleBitmap(rotated, 1024, 500)
            }
            ivImageContainer!!.setImageBitmap(pictureBitmap)
            pictureBase64 = UIHelper.getInstance().encodeTobase64(pictureBitmap)
        }
    }

    override fun onAnswerSelected(radioGroup: RadioGroup, radioButton: Int, position: Int) {

    }

    override fun onSpinnerItemIndex(tag: String, position: Int) {

    }

    override fun onSpinnerItemSelected(tag: String, selectedItem: SpinnerItem) {
        when {
            // The tag is compared case-insensitively with the tree_name string, the same text
            // onClick passes first to showSpinnerDialogWithOption.
            tag.equals(getString(R.string.tree_name), true) -> {
                // id holds the tree id as text; "Other" maps to 0.
                selectedTreeId = selectedItem.id!!.toInt()
                // Picking "Other" shows the place-name field. Any other pick hides it and clears
                // the typed name, so an earlier entry does not return.
                if (selectedItem.name.equals(getString(R.string.other), true)) {
                    tilPlaceName!!.visibility = View.VISIBLE
                } else {
                    tilPlaceName!!.visibility = View.GONE
                    etPlaceName!!.setText("")
                }
            }
        }
    }

    /**
     * Drops entries whose green_selfie_name is null or empty, sorts the rest with
     * ParkItemComparator, and turns each into a SpinnerItem. It then appends "Other" and sorts
     * again with SpinnerItemComparator. With entries A, B and one unnamed entry, the result holds
     * A, B and "Other".
     */
    private fun buildTreeList(tempList: ArrayList<GreenSelfieItem>, placeTypeId: Int): ArrayList<SpinnerItem> {

        val servicesList = ArrayList<GreenSelfieItem>()
        var i: Int = 0
        var spinnerList = ArrayList<SpinnerItem>()
        val size = tempList.size
        while (i < size) {
            if (tempList[i].green_selfie_name != null && tempList[i].green_selfie_name!!.isNotEmpty()) {
                servicesList.add(tempList[i])
            }
            i++
        }

        Collections.sort(servicesList, ParkItemComparator())
        if (servicesList.size > 0) {
            i = 0
            while (i < servicesList.size) {
                val spinnerItem = SpinnerItem()
                // index holds the entry's position after ParkItemComparator has sorted the
                // list, before the final sort.
                spinnerItem.index = i
                spinnerItem.name = servicesList[i].green_selfie_name
                spinnerItem.id = Integer.toString(servicesList[i].id!!)
                spinnerList.add(spinnerItem)
                i++
            }
        }

        // "Other" is always added with id 0, so the list never ends up empty and the size-1 case
        // below means no named trees exist.
        val spinnerItem = SpinnerItem()
        spinnerItem.index = 0
        spinnerItem.name = getString(R.string.other)
        spinnerItem.id = Integer.toString(0)
        spinnerList.add(spinnerItem)
        Collections.sort(spinnerList, SpinnerItemComparator())

        // With two or more items, tapping the field opens the picker through onClick.
        if (spinnerList.size > 1) {
            etTreeName!!.setOnClickListener(this)
        } else if (spinnerList.size == 1) {
            etTreeName!!.setOnClickListener(null)
            etTreeName!!.setText(spinnerList[0].name)
            selectedTreeId = spinnerList[0].id!!.toInt()
            if (etTreeName!!.text!!.toString().equals(getString(R.string.other), true)) {
                tilPlaceName!!.visibility = View.VISIBLE
            } else {
                tilPlaceName!!.visibility = View.GONE
                etTreeName!!.setText("")
            }
        }
        return spinnerList
    }

    /**
     * which is the code given as the last argument to showAlertDialog. Code 1, after a success or
     * an offline save, leaves the screen and increments the stored activity count. Code 2, for a
     * missing location, opens location settings and restarts location. 422 logs out. The button is
     * shown again for every code.
     */
    override fun onDialogCancel(which: Int) {
        btnSubmit?.visibility = View.VISIBLE
        when (which) {
            1 -> {
                activity!!.onBackPressed()
                val count = AppUtils.getActivityCount(activity!!) + 1
                AppUtils.setActivityCount(count, activity!!)
            }
            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            422 -> logoutAndFinish()
        }
    }

    /**
     * The button is shown again before any check, so even an empty response lets the user retry.
     * requestCode is not read.
     */
    override fun handleServerResponse(response: String?, requestCode: Int) {
        btnSubmit?.visibility = View.VISIBLE
        if (response == null || response.isEmpty()) return
        // A body that does not start with "{" is treated as a plain error text and shown as is,
        // without Gson parsing.
        if (!response.startsWith("{")) {
            showErrorDialog(response)
            return
        }
        val serverMessage = Gson().fromJson(response, MessageObject::class.java)
        if (serverMessage.isSuccess) {
            // Code 1 makes onDialogCancel go back and count the activity.
            DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.activity_submiited_1), getString(R.string.ok), this, 1)
        } else {
            handleResponseMessage(serverMessage)
        }
    }

    override fun initLayout(rootView: View) {
        btnSubmit = rootView.findViewById(R.id.btnSubmit)
        btnCaptureImage = rootView.findViewById(R.id.btnCaptureImage)
        tilPlaceName = rootView.findViewById(R.id.tilPlaceName)
        flImage = rootView.findViewById(R.id.flImage)
        ivImageContainer = rootView.findViewById(R.id.ivIContainer)
        etTreeName = rootView.findViewById(R.id.etTreeName)
        etPlaceName = rootView.findViewById(R.id.etPlaceName)
    }

    override fun getLayoutResId(): Int {
        return R.layout.green_selfie_fragment_layout
    }

    override fun restoreState(bundle: Bundle?) {
    }

    /**
     * Location is restarted every time the fragment starts, so lastLocation can be fresh at
     * submit.
     */
    override fun onStart() {
        super.onStart()
        initLocation()
        hideActionViews()
        var pageTitle = resources.getString(R.string.green_selfie_1)
        setActivityTitle(pageTitle)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.etTreeName -> {
                // The current choice is found by matching the id text with selectedTreeId;
                // indexOfFirst gives -1 when nothing matches, as before any pick.
                showSpinnerDialogWithOption(getString(R.string.tree_name), spinnerItems, etTreeName!!, spinnerItems.indexOfFirst { it.id == selectedTreeId.toString() }, this, true)
            }

            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
            }
            R.id.btnSubmit -> {
                if ( validateInput()) {
                    // A fix is accepted only when both coordinates are present and other than zero, so
                    // a null location or any zero latitude or longitude opens dialog 2
                    // instead of submitting.
                    if (lastLocation == null || lastLocation!!.latitude == null || lastLocation!!.latitude!! == 0.0 || lastLocation!!.longitude == null || lastLocation!!.longitude!! == 0.0) {
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.location), getString(R.string.ok), this, 2)
                        return
                    }
                    // Submission needs both the automatic time and automatic time zone settings to
                    // read 1; otherwise dialog 3 appears, which onDialogCancel answers only
                    // by showing the submit button again.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
                        val url = StringBuilder()
                        // The endpoint comes from two Base64 strings in Globals, each decoded as
                        // UTF-8 and joined: base URL first, then the path.
                        url.append(String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8))
                        url.append(String(Base64.decode(Globals.postMobileActivities(), Base64.DEFAULT), Charsets.UTF_8))

                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            // The submit button stays hidden until handleServerResponse or
                            // onDialogCancel shows it again, so a second tap cannot send a
                            // duplicate.
                            btnSubmit?.visibility = View.GONE
                            // Request code -2 goes with the post. handleServerResponse treats
                            // every code the same.
                            postJson(url.toString(), -2, buildSubmitJson())
                        } else {
                            // Offline: store the request locally
                            val index = AppUtils.getNextRecordId(activity!!)
                            btnSubmit?.visibility = View.GONE
                            // buildSubmitJson runs here at save time, so the stored timestamp is
                            // the moment of saving.
                            if (mDbManager.insertUnsentRecord(index, url.toString(), buildSubmitJson()) > -1) {
                                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_saved_successfully), getString(R.string.ok), this, 1)
                                val i = index + 1
                                AppUtils.setNextRecordId(i, activity!!)
                            } else {
                                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.record_not_saved), getString(R.string.ok), this, 3)
                            }
                        }
                    } else {
                        DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.date_time_time_zone), getString(R.string.ok), this, 3)
                    }
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException under any other host activity. loadSyncData must run
     * here, because the tree list and buildSubmitJson depend on it.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()
    }

    /**
     * The checks run in order and only the first failure is shown. With an empty tree name and no
     * photo, only the tree-name message appears.
     */
    private fun validateInput(): Boolean {
        var isValid = true
        if (TextUtils.isEmpty(etTreeName!!.text.toString().trim())) {
            showErrorDialog(getString(R.string.please_select_tree_name))
            isValid = false
        } else if (tilPlaceName!!.visibility == View.VISIBLE && TextUtils.isEmpty(etPlaceName!!.text.toString().trim())) {
            showErrorDialog(getString(R.string.please_enter_tree_name))
            isValid = false
        } else if (pictureBase64.isEmpty()) {
            showErrorDialog(getString(R.string.please_take_picutre))
            isValid = false
        }

        return isValid
    }

    /**
     * Returns false if any answer is empty, and true for an empty list; a null element throws on
     * the !! dereference.
     */
    private fun areAllAnswered(list: ArrayList<QuestionAnswer?>): Boolean {
        var flag = false
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val questionAnswer = iterator.next()
            if (TextUtils.isEmpty(questionAnswer!!.answer)) flag = true
        }
        return !flag
    }

    /**
     * User ids and the token come from the stored user JSON parsed with Gson. A JSONException
     * stops the puts where it happens, and the object built so far is still returned.
     */
    private fun buildSubmitJson(): JSONObject {
        val rightNow = Calendar.getInstance()
        val userJson = AppUtils.getUserData(activity!!)
        val userMainObjectTemp = Gson().fromJson(userJson, UserMainObject::class.java)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("user_idFk", userMainObjectTemp.data.id)
            jsonObject.put("district_idFk", userMainObjectTemp.data.districtId)
            jsonObject.put("town_idFk", userMainObjectTemp.data.townId)
            jsonObject.put("place_type", findServiceName(syncDataMobileMainObject.data.services, 11))
            // These are read from lastLocation, which onClick has already checked for null and
            // zero.
            jsonObject.put("latitude", lastLocation?.latitude)
            jsonObject.put("longitude", lastLocation?.longitude)
            // A visible place-name field means "Other": the typed name goes out with
            // customPlaceKey 0 and place_idFk 0. Otherwise the tree field's text and
            // selectedTreeId are sent, and customPlaceKey is left out.
            if (tilPlaceName!!.visibility == View.VISIBLE) {
                jsonObject.put(Globals.GlobalKeys.placeNameKey, etPlaceName!!.text.toString())
                jsonObject.put(Globals.GlobalKeys.customPlaceKey, 0)
                jsonObject.put("place_idFk", 0)
            } else {
                jsonObject.put(Globals.GlobalKeys.placeNameKey, etTreeName!!.text.toString())
                jsonObject.put("place_idFk", selectedTreeId)
            }

            // If the package lookup fails, the error is printed, app_version is left out, and the
            // remaining fields are still added.
            try {
                val manager: PackageManager = activity!!.packageManager
                val info = manager.getPackageInfo(activity!!.packageName, 0)
                val version = info.versionName
                jsonObject.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            jsonObject.put("timestamp", AppUtils.formatDate(rightNow.timeInMillis, Globals.dateTimeFormat))
            // The question list is always empty, and the sub-place fields are fixed to 0 and an
            // empty name.
            jsonObject.put("questionsList", JSONArray())
            jsonObject.put("mobile_access_token", userMainObjectTemp.data.token)
            jsonObject.put("platform", getString(R.string.android))
            jsonObject.put("sub_place_type_id", 0)
            jsonObject.put("sub_place_type_name", "")
            jsonObject.put("sub_category_id", 0)
            jsonObject.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Second route for a photo: loadImage shows it in the image view, and its return value
     * replaces pictureBase64.
     */
    override fun onImageResult(result: PictureResult) {
            Log.e("picture path", result.path)
            Log.e("picture uri", result.uri.toString() + "")
            pictureBase64 = loadImage(result, ivImageContainer!!)
    }

    /**
     * Parses the stored sync JSON and builds the tree list from its green_selfie entries, passing
     * 0 as placeTypeId.
     */
    private fun loadSyncData() {
        val syncDataJson = AppUtils.getSyncDataJson(activity!!)
        syncDataMobileMainObject = Gson().fromJson(syncDataJson, SyncDataMainObject::class.java)
        spinnerItems = buildTreeList(syncDataMobileMainObject.data.green_selfie, 0)
        configureDoneInput(etTreeName!!, getString(R.string.done))
    }

}
