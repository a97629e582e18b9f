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
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A [androidx.fragment.app.Fragment] subclass
 * to handle business logic of Religion Related fragment
 */
class ReligionRelatedFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
    RadioGroup.OnCheckedChangeListener, QuestionAdapter.AnswerListener, BaseFragment.OnImageResultListener {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ui components
    /** etTownName in a ReligionRelatedFragment */
    private var etTownName: EditText? = null
    /** btnSubmit in a ReligionRelatedFragment */
    private var btnSubmit: Button? = null

    /** btnCaptureImage in a ReligionRelatedFragment */
    private var btnCaptureImage: Button? = null

    /** flImage in a ReligionRelatedFragment */
    private var flImage: FrameLayout? = null

    /** ivImageContainer in a ReligionRelatedFragment */
    private var ivImageContainer: ImageView? = null

    /** tilTown in a ReligionRelatedFragment */
    private var tilTown: TextInputLayout? = null

    /** rvReligionRelated in a ReligionRelatedFragment */
    private var rvReligionRelated: RecyclerView? = null

    /** etPlaceName in a ReligionRelatedFragment */
    private var etPlaceName: EditText? = null

    /** tilPlaceName in a ReligionRelatedFragment */
    private var tilPlaceName: TextInputLayout? = null

    /** rgSubType in a ReligionRelatedFragment */
    private var rgSubType: RadioGroup? = null

    /** etPlaceOrOccasion in a ReligionRelatedFragment */
    private var etPlaceOrOccasion: EditText? = null

    /** tilPlaceOrOccasion in a ReligionRelatedFragment */
    private var tilPlaceOrOccasion: TextInputLayout? = null

    /** etAddress in a ReligionRelatedFragment */
    private var etAddress: EditText? = null

    /** etAddressName in a ReligionRelatedFragment */
    private var etAddressName: EditText? = null

    /** tilAddressName in a ReligionRelatedFragment */
    private var tilAddressName: TextInputLayout? = null

    /** bitmap of the captured image */
    private var imageBitmap: Bitmap? = null

    /** syncDataObject in a ReligionRelatedFragment */
    private var syncDataObject: SyncDataMainObject? = null

    /** questionsAdapter in a ReligionRelatedFragment */
    private var questionsAdapter: QuestionAdapter? = null

    /** townsList in a ReligionRelatedFragment */
    private var townsList = ArrayList<SpinnerItem>()

    /** addressesList in a ReligionRelatedFragment */
    private var addressesList = ArrayList<SpinnerItem>()

    /** townId in a ReligionRelatedFragment */
    private var townId = -1

    /** pictureBase64 pictureBase64 in a ReligionRelatedFragment */
    private var pictureBase64 = ""

    /** questionSubmitObjects in a ReligionRelatedFragment */
    private var questionSubmitObjects = ArrayList<QuestionSubmitObject>()

    /** questionsObjects in a ReligionRelatedFragment */
    private var questionsObjects = ArrayList<QuestionObject>()

    /** subCategoryName in a ReligionRelatedFragment */
    private var subCategoryName = ""

    /** filterList in a ReligionRelatedFragment */
    private var filterList = ArrayList<SpinnerItem>()


    /** subTypesList in a ReligionRelatedFragment */
    private var subTypesList = ArrayList<SubType>()

    /** serviceName in a ReligionRelatedFragment */
    private var serviceName = ""

    /** subPlaceTypeId in a ReligionRelatedFragment */
    private var subPlaceTypeId = -1

    /** addressId in a ReligionRelatedFragment */
    private var addressId = -1

    /**
     * @see ImagePicker
     * onActivityResult method
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageBitmap = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (imageBitmap != null) {
            val tempUri = PhotoFileUtils.getImageUri(activity, imageBitmap!!)
            Globals.imageFile = File(tempUri.path!!)
            Globals.imagePath = Globals.imageFile.absolutePath
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            // The bitmap is decoded again from imageFile after compression, replacing the one
            // returned by the picker.
            imageBitmap = BitmapFactory.decodeFile(Globals.imageFile.absolutePath)
            // landscape pictures are rotated and scaled down
            if (imageBitmap!!.width > imageBitmap!!.height) {
                // Only pictures wider than they are tall are rotated by 90 degrees before scaling.
                imageBitmap = AppUtils.scaleBitmap(PhotoFileUtils.rotateBitmap(imageBitmap, 90.0f), 1024, 500)
            }
            ivImageContainer!!.setImageBitmap(imageBitmap)
            // Setting pictureBase64 is what lets validateForm pass its picture check.
            pictureBase64 = UIHelper.getInstance().encodeTobase64(imageBitmap)
        }
    }

    /**
     * @see BaseFragment
     * initLayout method
     * @param v view
     */
    override fun initLayout(v: View) {

        etTownName = v.findViewById(R.id.etTownName)
        btnSubmit = v.findViewById(R.id.btnSubmit)
        btnCaptureImage = v.findViewById(R.id.btnCaptureImage)
        flImage = v.findViewById(R.id.flImage)
        ivImageContainer = v.findViewById(R.id.ivIContainer)
        tilTown = v.findViewById(R.id.tilTown)
        rvReligionRelated = v.findViewById(R.id.rvReligionRelated)
        etPlaceName = v.findViewById(R.id.etPlaceName)
        tilPlaceName = v.findViewById(R.id.tilPlaceName)
        rgSubType = v.findViewById(R.id.rgSubType)
        tilPlaceOrOccasion = v.findViewById(R.id.tilPlaceOrOccasion)
        etPlaceOrOccasion = v.findViewById(R.id.etPlaceOrOccasion)
        etAddress = v.findViewById(R.id.etAddress)
        tilAddressName = v.findViewById(R.id.tilAddressName)
        etAddressName = v.findViewById(R.id.etAddressName)
        rvReligionRelated!!.layoutManager = LinearLayoutManager(activity)
        rvReligionRelated!!.isNestedScrollingEnabled = true
    }

    /**
     * @see BaseFragment
     * getLayoutResId method
     * @return layout of the fragment
     */
    override fun getLayoutResId(): Int {
        return R.layout.religion_related_fragment_layout
    }

    /**
     * @see BaseFragment
     * restoreState method
     * @param bundle bundle
     */
    override fun restoreState(bundle: Bundle?) {
    }

    /**
     * @see BaseFragment
     * setupViews method
     */
    override fun setupViews() {
        btnSubmit!!.setOnClickListener(this)
        btnCaptureImage!!.setOnClickListener(this)
        rgSubType?.setOnCheckedChangeListener(this)
        etPlaceOrOccasion?.setOnClickListener(this)
    }

    /**
     * loadData method
     * Loading the service name from the shared arguments
     * Loading the master sync data from the pref
     * building the sub types and towns lists
     */
    private fun loadData() {
        subTypesList = ArrayList()
        // The service name comes from the static sharedArguments, not this fragment's own
        // arguments; a missing bundle or key throws here.
        serviceName = sharedArguments?.getString("SERVICE_NAME")!!
        val jsonSyncData = AppUtils.getSyncDataJson(activity!!)
        syncDataObject =
            Gson().fromJson(jsonSyncData, SyncDataMainObject::class.java)
        //get sub types if available against standard services(sevice which have sub types)
        for (i in syncDataObject?.data?.services?.indices!!) {
            //only the service named in the tile
            if (serviceName.equals(syncDataObject?.data?.services!![i].serviceName, true)) {
                if (syncDataObject?.data?.services!![i].subTypes != null && syncDataObject?.data?.services!![i].subTypes
                        .size > 0) {
                    //collect the sub types of the service
                    subTypesList.addAll(syncDataObject?.data?.services!![i].subTypes)
                }
            }
        }

        // subCategoryName is still empty here. The list is rebuilt for the chosen category
        // whenever the radio group changes, through onSubTypeChanged.
        filterSubTypes(subCategoryName, subTypesList)

        townsList =
            buildTowns(syncDataObject!!.data.towns)
        configureDoneInput(etPlaceName!!, getString(R.string.done))

    }

    /**
     * @see BaseFragment
     * setupListeners method
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // loadData needs the views from initLayout, because buildTowns may write to etTownName.
        loadData()
    }

    /**
     * @see BaseFragment
     * onResume method
     */
    override fun onResume() {
        super.onResume()
        hideActionViews()
        initLocation()

        setActivityTitle(resources.getString(R.string.religious_activities))
    }

    /**
     * @see BaseFragment
     * onDialogOk method
     * @param requestCode requestCode
     */
    override fun onDialogOk(requestCode: Int) {
        // The button is always made visible, whatever value is passed.
        btnSubmit?.visibility = View.VISIBLE
    }

    /**
     * @see BaseFragment
     * onClick method
     * @param view view
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> if (validateForm()) {
                // hide submit button
                btnSubmit?.visibility = View.GONE
                if (BaseFragment.lastLocation != null) {
                    // Submission needs both automatic time and automatic time zone enabled;
                    // otherwise the warning uses action code 3, which onDialogCancel only answers
                    // by showing the button again.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(
                            activity
                        ) == 1
                    ) {
                        // The endpoint is the decoded base URL followed by the decoded activities
                        // path.
                        val serverURL = String(
                            Base64.decode(
                                Globals.getBaseUrl(),
                                Base64.DEFAULT
                            )
                        ) + String(
                            Base64.decode(
                                Globals.postMobileActivities(),
                                Base64.DEFAULT
                            )
                        )

                        if (NetworkUtils.isNetworkAvailable(activity!!)) {
                            // Tag -2 has no special branch; handleServerResponse treats every tag the same
                            // way.
                            postJson(serverURL, -2, buildSubmitJson())
                        } else {
                            btnSubmit?.visibility = View.GONE
                            // The offline counter is used as the record key and advances only when
                            // the insert returns a non-negative result.
                            val counter = AppUtils.getNextRecordId(activity!!)

                            if (mDbManager.insertUnsentRecord(counter, serverURL, buildSubmitJson()) > -1) {
                                // Action code 1 leads onDialogCancel to go back and raise the
                                // submission count.
                                DialogHelper.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.record_saved_successfully),
                                    getString(R.string.ok),
                                    this,
                                    1
                                )

                                AppUtils.setNextRecordId(
                                    counter + 1,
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
                    // Action code 2 opens the system location settings.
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

            R.id.etAddress -> {
                // The address picker only opens once a town has filled addressesList, because
                // choosing a place or occasion empties it.
                if (addressesList.size > 0) {
                    showSpinnerDialogWithOption(
                        getString(R.string.address),
                        addressesList,
                        etAddress!!, 0, this, true
                    )
                }
            }

            // The picker is titled by parent_filter_title, and its tag is matched against both
            // town and division in onSpinnerItemSelected.
            R.id.etTownName -> showSpinnerDialogWithOption(
                syncDataObject!!.data.parent_filter_title,
                townsList,
                etTownName!!, -1, this, true
            )

            R.id.btnCaptureImage -> {
                pickImage(activity!!, this)
            }

            R.id.etPlaceOrOccasion -> {
                // A place or occasion list can only open after the radio group has set
                // subCategoryName.
                if (subCategoryName.isNotEmpty()) {
                    if (subCategoryName.equals(
                            getString(R.string.place),
                            true
                        )
                    ) {
                        showSpinnerDialogWithOption(
                            getString(R.string.place),
                            filterList,
                            etPlaceOrOccasion!!, -1, this, false
                        )
                    } else if (subCategoryName.equals(
                            getString(R.string.occasion),
                            true
                        )
                    ) {
                        showSpinnerDialogWithOption(
                            getString(R.string.occasion),
                            filterList,
                            etPlaceOrOccasion!!, -1, this, false
                        )
                    }
                } else {
                    showErrorDialog(getString(R.string.please_select_place_occasion))
                }
            }
            else -> {
            }
        }
    }

    /**
     * @see AlertListener
     * onDialogCancel method
     * @param actionCode actionCode
     */
    override fun onDialogCancel(actionCode: Int) {
        // Every dialog action shows the submit button again, including codes with no branch below.
        btnSubmit?.visibility = View.VISIBLE
        when (actionCode) {
            1 -> {
                activity!!.onBackPressed() //close activity when user submits data
                AppUtils.setActivityCount(
                    AppUtils.getActivityCount(activity!!) + 1,
                    activity!!
                )
            }

            2 -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                initLocation()
            }
            // Code 422 logs the user out and finishes.
            422 -> {
                logoutAndFinish()
            }
            else -> {
            }
        }
    }

    /**
     * @see BaseFragment.OnSpinnerSelectListener
     * onSpinnerItemIndex method
     * @param tag tag
     * @param position position
     */
    override fun onSpinnerItemIndex(tag: String, position: Int) {

    }

    /**
     * @see BaseFragment.OnSpinnerSelectListener
     * onSpinnerItemSelected method
     * @param tag tag
     * @param spinnerObject spinnerObject
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if (tag.equals(
                getString(R.string.town),
                true
            ) || tag.equals(getString(R.string.division), true)
        ) {

            // Town and division share this branch; a new town clears any chosen address and
            // rebuilds the list for the current place or occasion.
            townId =
                Integer.parseInt(spinnerObject.id)

            etAddress!!.setText("")
            //always hide and clear the other address input
            if (tilAddressName?.visibility == View.VISIBLE) {
                etAddressName!!.setText("")
                tilAddressName?.visibility = View.GONE
            }
            addressId = -1
            //get list of religion related list
            addressesList = buildReligionRelated(
                syncDataObject?.data?.religion_related!!,
                townId, subPlaceTypeId
            )

        } else if (tag.equals(
                getString(R.string.place),
                true
            ) || tag.equals(getString(R.string.occasion), true)
        ) {
            // Changing place or occasion empties the addresses, so a town has to be picked again
            // before an address can be chosen.
            addressesList = ArrayList()

            etPlaceOrOccasion?.setText(spinnerObject.name)
            //always hide and clear the other address input
            if (tilAddressName?.visibility == View.VISIBLE) {
                etAddressName!!.setText("")
                tilAddressName?.visibility = View.GONE
            }
            //always hide and clear "otherText" on changing place
            if (tilPlaceName?.visibility == View.VISIBLE) {
                etPlaceName?.setText("")
                tilPlaceName?.visibility = View.GONE
            }
            //get id of selected place
            subPlaceTypeId =
                Integer.parseInt(spinnerObject.typeId)
            /**
             * loading the questions of the selected type from the master sync data
             */
            loadQuestions(
                syncDataObject!!.data.questions,
                Integer.parseInt(spinnerObject.typeId)
            )

            //reset the address selection whenever place or occasion is changed
            townId = -1
            addressId = -1
            etAddress!!.setText("")
            etTownName?.setText("")
        } else if (tag.equals(getString(R.string.address), true)) {
            // The "Other" entry carries id 0, so addressId becomes 0 when it is picked.
            addressId = Integer.parseInt(spinnerObject.id)

            if (spinnerObject.name.equals(getString(R.string.other), true)) {
                tilAddressName!!.visibility = View.VISIBLE
            } else {
                tilAddressName!!.visibility = View.GONE
                etAddressName!!.setText("")
            }
        }
    }

    private fun buildSubmitJson(): JSONObject {
        val calendar = Calendar.getInstance()
        val jsonUserData = AppUtils.getUserData(activity!!)
        val mainObject =
            Gson().fromJson(jsonUserData, UserMainObject::class.java)
        val jsonObject = JSONObject()
        try {
            // The first district in the sync data is always used; an empty districts list throws
            // here.
            jsonObject.put("user_idFk", mainObject.data.userId)
            jsonObject.put(
                "district_idFk", syncDataObject!!.data.districts[0].id
            )
            jsonObject.put("town_idFk", townId)
            jsonObject.put(
                "place_type",
                findServiceName(syncDataObject!!.data.services, 1)
            )
            // The location is read again rather than reused from the check in onClick; if it is
            // null now, put with null drops the key.
            jsonObject.put("latitude", BaseFragment.lastLocation?.latitude)
            jsonObject.put("longitude", BaseFragment.lastLocation?.longitude)
            //get sub cat type
            jsonObject.put("sub_category_name", subCategoryName)
            //get sub cat name id
            jsonObject.put("sub_place_type_id", subPlaceTypeId)
            //get sub cat.. Place/Occasion
            jsonObject.put("sub_place_type_name", etPlaceOrOccasion?.text.toString())
            //get if its other or not
            if (tilAddressName!!.visibility == View.VISIBLE) {
                jsonObject.put(
                    Globals.GlobalKeys.addressKey,
                    etAddressName!!.text.toString()
                )
                jsonObject.put("place_idFk", 0)
            } else {
                jsonObject.put(Globals.GlobalKeys.addressKey, etAddress?.text.toString())
                jsonObject.put("place_idFk", addressId)
            }
            //get sub cat type id
            if (subCategoryName.equals(getString(R.string.occasion), true)) {
                // Occasion maps to 1 and place to 2; with neither selected the key is left out.
                jsonObject.put("sub_category_id", 1)
            } else if (subCategoryName.equals(
                    getString(R.string.place),
                    true
                )
            ) {
                jsonObject.put("sub_category_id", 2)
            }
            // A missing package only omits app_version; the rest of the payload is still built.
            try {
                jsonObject.put(
                    "app_version",
                    activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName
                )
            } catch (e1: PackageManager.NameNotFoundException) {
                e1.printStackTrace()
            }

            jsonObject.put(
                "timestamp",
                AppUtils.formatDate(calendar.timeInMillis, Globals.timestampFormat)
            )
            jsonObject.put("questionsList", buildQuestionsJson())
            jsonObject.put("mobile_access_token", mainObject.data.mobileAccessToken)
            //adding platform name
            jsonObject.put("platform", getString(R.string.android))
            jsonObject.put("picture", pictureBase64)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // the access token is left out of the log
        val loggedObject = JSONObject(jsonObject.toString())
        loggedObject.remove("mobile_access_token")
        Log.e("religion_related", loggedObject.toString())
        return jsonObject
    }

    /**
     * buildQuestionsJson
     *
     * @return JSONArray
     */
    private fun buildQuestionsJson(): JSONArray {
        val list = JSONArray()
        for (questionSubmitObject in questionSubmitObjects) {
            try {
                val jsonObject = JSONObject()
                // question_id is sent as a string, while question_sub_cat_type_id stays a number.
                jsonObject.put("question_id", questionSubmitObject.questionId.toString())
                jsonObject.put("given_answer", questionSubmitObject.givenAnswer)
                jsonObject.put(
                    "question_sub_cat_type_id",
                    questionSubmitObject.questionSubCatTypeId
                )
                list.put(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * @see QuestionAdapter.AnswerListener
     * onAnswerSelected method
     * @param view view
     * @param checkedId checkedId
     * @param position position
     */
    override fun onAnswerSelected(view: RadioGroup, checkedId: Int, position: Int) {
        when (checkedId) {
            R.id.rbNo -> {
                questionSubmitObjects[position].givenAnswer =
                    getString(R.string.no)

            }
            R.id.rbYes -> {
                questionSubmitObjects[position].givenAnswer =
                    getString(R.string.yes)

            }
            else -> {
            }
        }
    }

    /**
     * Switching between places and occasions clears every later selection and the loaded
     * questions.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rbPlaces -> {
                subCategoryName = getString(R.string.place)
                onSubTypeChanged(subCategoryName)
            }
            R.id.rbOccasion -> {
                subCategoryName = getString(R.string.occasion)
                onSubTypeChanged(subCategoryName)
            }
            else -> {
            }
        }
    }

    /**
     * validateForm
     *
     * @return boolean.. true of false depending on whether all fields of the form has been filled and validated.
     */
    private fun validateForm(): Boolean {
        // Checks run in form order and only the first failure is reported.
        if (subCategoryName.length == 0) {
            showErrorDialog(getString(R.string.please_select_place_occasion))
            return false
        } else if (TextUtils.isEmpty(
                etPlaceOrOccasion!!.text.toString().trim()
            )
        ) {
            showErrorDialog(getString(R.string.please_select) + " " + subCategoryName)
            return false
        } else if (tilPlaceName!!.visibility == View.VISIBLE && TextUtils.isEmpty(
                etPlaceName!!.text.toString().trim()
            )
        ) {

            showErrorDialog(getString(R.string.plase_enter_place_name))
            return false
        } else if (TextUtils.isEmpty(etTownName!!.text.toString())) {
            // The message follows parent_filter_title: the town wording for town, the division
            // wording otherwise.
            showErrorDialog(
                if (syncDataObject!!.data
                        .parent_filter_title.equals(
                            getString(R.string.town),
                            true
                        )
                ) getString(R.string.enter_town_name) else getString(R.string.enter_division_name)
            )
            return false
        } else if (TextUtils.isEmpty(etAddress!!.text.toString()) || tilAddressName!!.visibility == View.VISIBLE && TextUtils.isEmpty(
                etAddressName!!.text.toString().trim()
            )
        ) {
            showErrorDialog(getString(R.string.plaese_enter_address))
            return false
        } else if (!allQuestionsAnswered(
                questionSubmitObjects
            )
        ) {
            showErrorDialog(getString(R.string.plese_fill_questionnair))
            return false
        } else if (pictureBase64.length == 0) {
            showErrorDialog(getString(R.string.please_take_picutre))
            return false
        }
        return true
    }

    /**
     * filters the sub types by the selected sub category into filterList

     * @param tag tag
     * @param subTypes subTypes
     * @return filterList the sub types of the selected sub category
     */
    private fun filterSubTypes(tag: String, subTypes: ArrayList<SubType>): ArrayList<SpinnerItem> {
        // Sorting mutates the caller's list in place, so subTypesList itself is reordered; each
        // item's position is its index in that sorted list.
        Collections.sort(
            subTypes,
            ParkItemComparator()
        )
        filterList = ArrayList()
        for (index in subTypes.indices) {
            if (subTypes[index].subCategoryName.equals(tag, true)) {
                val spinnerObject = SpinnerItem()
                spinnerObject.position = index
                spinnerObject.name = subTypes[index].name
                spinnerObject.typeId =
                    subTypes[index].id.toString()
                filterList.add(spinnerObject)
            }
        }
        return filterList
    }

    /**
     * @see Town
     * buildTowns method
     * @param towns towns
     * @return townsList requird town list
     */
    private fun buildTowns(towns: ArrayList<Town>): ArrayList<SpinnerItem> {
        val notEmptyTowns = ArrayList<Town>()
        for (index in towns.indices) {
            if (towns[index].town_name != null && towns[index].town_name.length > 0) {
                notEmptyTowns.add(towns[index])
            }
        }
        // Towns with a null or empty name are dropped before sorting, so positions count only
        // named towns.
        Collections.sort(notEmptyTowns, TownNameComparator())
        val townsList = ArrayList<SpinnerItem>()

        for (index in notEmptyTowns.indices) {
            val spinnerObject = SpinnerItem()
            spinnerObject.position = index
            spinnerObject.name = notEmptyTowns[index].town_name
            spinnerObject.id =
                notEmptyTowns[index].townId.toString()
            townsList.add(spinnerObject)
        }
        // Exactly one town is auto-filled, and its field stays clickable so that the town can be
        // chosen again once a place or sub type change clears it. With no towns no listener is
        // set here, so the field stays empty and validateForm stops at the town check.
        if (townsList.size > 1) {
            etTownName!!.setOnClickListener(this)
        } else if (townsList.size == 1) {
            etTownName!!.setOnClickListener(this)
            etTownName!!.setText(townsList[0].name)
            townId = Integer.parseInt(townsList[0].id)
        }
        return townsList
    }

    /**
     * @see ReligionRelated
     * buildReligionRelated method
     * @param religionRelatedList religionRelatedList
     * @param townId townId
     * @param placeId placeId
     * @return buildReligionRelated required addresses list
     */
    private fun buildReligionRelated(
        religionRelatedList: ArrayList<ReligionRelated>,
        townId: Int,
        placeId: Int
    ): ArrayList<SpinnerItem> {
        val notEmptyReligionRelated = ArrayList<ReligionRelated>()
        for (index in religionRelatedList.indices) {
            if (religionRelatedList[index].religion_related_name != null && religionRelatedList[index].religion_related_name.length > 0) {
                notEmptyReligionRelated.add(religionRelatedList[index])
            }
        }
        Collections.sort(
            notEmptyReligionRelated,
            ReligionRelatedComparator()
        )
        val addressesList = ArrayList<SpinnerItem>()

        for (index in notEmptyReligionRelated.indices) {
            val spinnerObject = SpinnerItem()
            //filter religion related type according to place id AND town id
            if (notEmptyReligionRelated[index].townId == townId) {
                if (notEmptyReligionRelated[index].placeTypeId == placeId) {
                    // Position is the index in the sorted unfiltered list, so positions in the
                    // result can skip values; "Other" is then given position 0.
                    spinnerObject.position = index
                    spinnerObject.name = notEmptyReligionRelated[index].religion_related_name
                    spinnerObject.id =
                        notEmptyReligionRelated[index].id.toString()
                    addressesList.add(spinnerObject)
                }
            }
        }
        //adding other text with specific selected place. Filtration is applied before this
        val spinnerObject = SpinnerItem()
        spinnerObject.position = 0
        spinnerObject.name = getString(R.string.other)
        spinnerObject.id =
            Integer.toString(0)
        addressesList.add(spinnerObject)
        // The list is sorted after "Other" is appended, so where "Other" lands depends on
        // SpinnerItemComparator.
        Collections.sort(
            addressesList,
            SpinnerItemComparator()
        )
        //logic for enabling the textview
        if (addressesList.size > 1) {
            etAddress!!.setOnClickListener(this)
        } else if (addressesList.size == 1) {
            etAddress!!.setOnClickListener(null)
            etAddress!!.setText(addressesList[0].name)
            // With a single entry, the address is chosen for the user and the field stops
            // responding to clicks; if that entry is "Other", the free-text address input is
            // shown.
            addressId = Integer.parseInt(addressesList[0].id)
            //logic for enabling other input with specific selected place. Filtration is applied before this
            if (etAddress!!.text.toString().equals(
                    getString(R.string.other),
                    true
                )
            ) {
                tilAddressName!!.visibility = View.VISIBLE
            } else {
                tilAddressName!!.visibility = View.GONE
                etAddressName!!.setText("")
            }
        }
        return addressesList
    }

    /**
     * @see QuestionObject
     * loadQuestions method
     * @param questionObjects questionObjects
     * @param questionSubCatTypeId questionSubCatTypeId
     */
    private fun loadQuestions(
        questionObjects: ArrayList<QuestionObject>,
        questionSubCatTypeId: Int
    ) {
        questionSubmitObjects = ArrayList()
        questionsObjects = ArrayList()
        for (index in questionObjects.indices) {
            // Questions with an empty pts_idFk are skipped; a non-numeric value throws
            // NumberFormatException.
            if (questionObjects[index].pts_idFk != null && questionObjects[index].pts_idFk.length > 0) {
                if (questionObjects[index].pts_idFk
                        .toInt() == questionSubCatTypeId
                ) {
                    // questionsObjects and questionSubmitObjects grow in the same step, so index i
                    // in the adapter list and index i in the submit list refer to the same
                    // question.
                    questionsObjects.add(questionObjects[index])
                    val questionSubmitObject = QuestionSubmitObject()
                    questionSubmitObject.givenAnswer = ""
                    questionSubmitObject.questionId = questionObjects[index].questionId
                    // This position is the index in the full questions list, not in the filtered
                    // list, while onAnswerSelected indexes questionSubmitObjects by adapter
                    // position.
                    questionSubmitObject.position = index
                    questionSubmitObject.questionSubCatTypeId =
                        questionObjects[index]
                            .pts_idFk.toInt()
                    questionSubmitObjects.add(questionSubmitObject)
                }
            }
        }
        questionsAdapter = QuestionAdapter(
            activity,
            questionsObjects,
            this
        )
        // A new adapter replaces the old one on each load, so earlier answers are dropped.
        rvReligionRelated!!.adapter = questionsAdapter
    }

    /**
     * @see QuestionSubmitObject
     * allQuestionsAnswered method
     * @param qSubmitObjects qSubmitObjects allQuestionsAnswered
     * @return allAnswered true or false
     */
    private fun allQuestionsAnswered(qSubmitObjects: ArrayList<QuestionSubmitObject>): Boolean {
        // An empty question list counts as fully answered.
        var allAnswered = true
        for (i in qSubmitObjects.indices) {
            if (TextUtils.isEmpty(qSubmitObjects[i].givenAnswer)) {
                allAnswered = false
            }
        }
        return allAnswered
    }

    /**
     * onSubTypeChanged method
     * @param subCat subCat
     */
    private fun onSubTypeChanged(subCat: String) {
        filterSubTypes(subCat, subTypesList)

        if (subCat.equals(getString(R.string.occasion), true)) {
            tilPlaceOrOccasion?.hint = getString(R.string.please_select_occasion)
        } else if (subCat.equals(getString(R.string.place), true)) {
            tilPlaceOrOccasion?.hint = getString(R.string.please_select_place)
        }


        // The town, address and place fields are cleared together with their ids, so no earlier
        // selection carries over to the new category.
        etPlaceOrOccasion?.setText("")
        tilPlaceName?.visibility = View.GONE
        etPlaceName?.setText("")
        questionSubmitObjects = ArrayList()
        questionsObjects = ArrayList()
        // The adapter is handed the new empty list, so it matches questionSubmitObjects, which is
        // also empty.
        questionsAdapter?.updateList(questionsObjects)
        etTownName?.setText("")
        townId = -1
        etAddress?.setText("")
        subPlaceTypeId = -1
        addressId = -1
        if (tilAddressName?.visibility == View.VISIBLE) {
            etAddressName?.setText("")
        }

    }

    /**
     * sharedArguments is static, so the bundle from the most recent newInstance call is the one
     * every instance reads.
     */
    companion object {

        /**
         * shared arguments
         */
        private var sharedArguments: Bundle? = null

        /**
         * getSharedArguments method
         * @return bundle
         */
        public fun getSharedArguments(): Bundle? {
            return sharedArguments
        }

        /**
         * setSharedArguments method
         * @param bundle bundle
         */
        private fun setSharedArguments(bundle: Bundle?) {
            sharedArguments = bundle
        }


        /**
         * newInstance method
         * new instance of ReligionRelatedFragment
         * @param bundle bundle
         * @param title title
         * @param errorCodeForLastFragment errorCodeForLastFragment
         * @return fragment required fragment
         */
        public fun newInstance(
            bundle: Bundle, title: String,
            errorCodeForLastFragment: Int
        ): ReligionRelatedFragment {
            val religionRelatedFragment =
                ReligionRelatedFragment()
            religionRelatedFragment.setArguments(bundle)
            religionRelatedFragment.fragmentTitle = title
            religionRelatedFragment.lastErrorCode =
                errorCodeForLastFragment
            setSharedArguments(
                bundle
            )
            return religionRelatedFragment
        }
    }

    override fun handleServerResponse(response: String?, requestCode: Int) {
        btnSubmit?.visibility = View.VISIBLE
        when (requestCode) {
            else -> {
                if (response != null && response.isNotEmpty()) {
                    // A response that does not start with "{" is shown as plain error text; a null
                    // or empty response shows nothing and only brings the button back.
                    if (!response.startsWith("{")) {
                        showErrorDialog(response)
                    } else {
                        val messageObject = Gson().fromJson(
                            response,
                            MessageObject::class.java
                        )
                        if (messageObject.isSuccess) {


                            // Action code 1 makes onDialogCancel go back and count the submission.
                            DialogHelper.showAlertDialog(activity,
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
    }

    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())

        // Images from the picker result are encoded into pictureBase64 as well, and the later
        // result replaces any earlier picture.
        pictureBase64 = loadImage(r, ivImageContainer!!)

    }

}
