/*
 * Runs a new-user registration form that loads its choice lists from the server, then posts the
 * filled form back. initState sends a master-data request tagged -10, and onServerMessage turns a
 * successful reply into province, occupation and gender lists. onClick shows a selection dialog
 * for a list field, and onItemSelected stores the picked id and, for province and district,
 * rebuilds the dependent district or town list. Submitting runs validateForm and sends
 * buildRegistrationJson tagged -11. A successful -11 reply saves registration state and shows an
 * alert with code 2, whose cancel callback opens the login screen.
 */
package com.valletia.covid.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import java.util.Calendar
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject
import test.andrew.wow.AlertListener
import test.andrew.wow.AppUtils
import test.andrew.wow.BaseActivity
import test.andrew.wow.ConfirmDialog
import test.andrew.wow.DatePickerHelper
import test.andrew.wow.DialogHelper
import test.andrew.wow.DistrictComparator
import test.andrew.wow.GenderComparator
import com.google.gson.Gson
import test.andrew.wow.MaskTextWatcher
import test.andrew.wow.MasterDataObject
import test.andrew.wow.MasterDataResponse
import test.andrew.wow.MessageObject
import test.andrew.wow.NetworkUtils
import test.andrew.wow.OccupationComparator
import test.andrew.wow.ProvinceComparator
import test.andrew.wow.SpinnerItem
import test.andrew.wow.TownModelComparator
import test.andrew.wow.ToolbarActivity

/**
 * Acts as its own listener for alert dialogs, server replies and the date picker, so each reply
 * arrives through one of the override methods below.
 */
class RegistrationActivity : ToolbarActivity(), AlertListener, BaseActivity.ServerListener,
    DatePickerHelper.DateSetListener {

    override fun getLayoutId(): Int =
        R.layout.registration_activity_layout

    override fun getTitleResId(): Int =
        R.string.new_registration_form

    override fun getContentResId(): Int =
        0

    /**
     * All view references stay null until initViews fills them; most later reads use ?. but the
     * username, mobile and CNIC fields are dereferenced with !!.
     */
    var fullNameField: EditText? = null
    var fatherNameField: EditText? = null
    var userNameField: EditText? = null
    var mobileField: EditText? = null
    var cnicField: EditText? = null
    var addressField: EditText? = null
    var nationalAssemblyField: EditText? = null
    var provincialAssemblyField: EditText? = null
    var provinceField: EditText? = null
    var districtField: EditText? = null
    var tehsilField: EditText? = null
    var unionCouncilField: EditText? = null
    var censusBlockField: EditText? = null
    var wardNoField: EditText? = null
    var policeStationField: EditText? = null
    var submitButton: Button? = null
    var occupationField: EditText? = null
    var genderField: EditText? = null
    var dobField: EditText? = null

    /**
     * Set only by a successful -10 reply. onItemSelected dereferences it with !!, which holds
     * because the province list it depends on stays empty until this reply has arrived.
     */
    var masterData: MasterDataResponse? = null
    /**
     * The three index fields start at -1 and are passed to showSelectionDialog as the preselected
     * row for province, district and tehsil.
     */
    var provinceIndex = -1
    /**
     * The id fields hold the picked SpinnerItem value parsed to Int; picking a parent level resets
     * the ids below it, so the request never pairs a new district with an old town.
     */
    var provinceId = 0
    var provinces = ArrayList<SpinnerItem>()
    var districtIndex = -1
    var districtId = -1
    var districts = ArrayList<SpinnerItem>()
    var tehsilIndex = -1
    var townId = 0
    var towns = ArrayList<SpinnerItem>()
    var occupationId = 0
    var occupations = ArrayList<SpinnerItem>()
    var genderId = 0
    var genders = ArrayList<SpinnerItem>()
    /**
     * year, month and day seed the date picker; initState sets them to today and onDateSet
     * overwrites them, so reopening the picker starts at the last choice.
     */
    var year = 0
    var month = 0
    var day = 0
    /**
     * Set once to today's day of month in initState and forced into the calendar passed to
     * setDate.
     */
    var selectedDay = 0
    var pendingValue: String? = null

    /**
     * Yields {"app_version": versionName} for the master-data request; if the package lookup
     * fails, the object stays empty and is still sent.
     */
    private val buildAppVersionJson: JSONObject
        get() {
            var pInfo: PackageInfo? = null
            val versionJson = JSONObject()
            var versionName: String? = null
            try {
                pInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = pInfo!!.versionName
                versionJson.put("app_version", versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.e("login_json", versionJson.toString())
            return versionJson
        }

    private fun showDatePicker() {
        // The picker starts at the stored year, month and day and cannot be dismissed by touching
        // outside it or by the back key; the picked date comes back through onDateSet.
        val dpd = DatePickerHelper.create(this, year, month, day)
        dpd.setCanceledOnTouchOutside(false)
        dpd.setCancelable(false)
        dpd.setTitle("Date Picker")
        val calendarDay = Calendar.getInstance()
        // Calendar.getInstance is the current date, and only its day of month is replaced, so year
        // and month always come from today.
        calendarDay[Calendar.DAY_OF_MONTH] = selectedDay
        dpd.setDate(calendarDay)
        dpd.setOnCancelListener(DatePickerCancelListener())
        dpd.show(supportFragmentManager, "Date Picker Dialog")
    }

    /**
     * Cancelling the picker changes no state, so the previous date of birth stays in place.
     */
    internal class DatePickerCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
        }
    }

    private fun openLoginScreen() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        // Finishing this activity means Back on the login screen does not return to the form.
        this.finish()
    }

    /**
     * Sorts obj.genders in place, then keeps entries with non-empty names. position is the index
     * in the sorted source list, not in the result, so a blank entry leaves a gap: sorted ["",
     * "A", "B"] yields items with positions 1 and 2.
     */
    private fun buildGenderList(obj: MasterDataObject): ArrayList<SpinnerItem> {

        val comparator: GenderComparator = GenderComparator()
        Collections.sort(obj.genders, comparator)

        val genderList = ArrayList<SpinnerItem>()
        for (i in 0..obj.genders!!.size - 1) {

            val name = obj.genders!!.get(i).genderName
            if (name != null && name.length > 0) {

                val item = SpinnerItem()
                item.position = i
                item.label = obj.genders!!.get(i).genderName
                // The id travels as a string and onItemSelected parses it back to Int.
                item.value = obj.genders!!.get(i).id.toString()
                genderList.add(item)
            }
        }

        return genderList
    }

    /**
     * Same sort-and-filter as buildGenderList, but keeps only districts whose provinceIdFk equals
     * the given province id; with no match it returns an empty list.
     */
    private fun buildDistrictList(obj: MasterDataObject, provinceIdFk: Int): ArrayList<SpinnerItem> {

        val comparator: DistrictComparator = DistrictComparator()
        Collections.sort(obj.districts, comparator)

        val districtList = ArrayList<SpinnerItem>()
        for (i in 0..obj.districts!!.size - 1) {

            val name = obj.districts!!.get(i).districtName
            if (name != null && name.length > 0) {

                val fkId = obj.districts!!.get(i).provinceIdFk
                if (fkId == provinceIdFk) {

                    val item = SpinnerItem()
                    item.position = i
                    item.label = obj.districts!!.get(i).districtName
                    item.value = obj.districts!!.get(i).id.toString()
                    districtList.add(item)
                }
            }
        }

        return districtList
    }

    /**
     * Keeps occupations with a non-empty title and status 1. Unlike the other lists, occupations
     * is read without !!.
     */
    private fun buildOccupationList(obj: MasterDataObject): ArrayList<SpinnerItem> {

        val comparator: OccupationComparator = OccupationComparator()
        Collections.sort(obj.occupations, comparator)

        val occupationList = ArrayList<SpinnerItem>()
        for (i in 0..obj.occupations.size - 1) {

            val name = obj.occupations.get(i).occupationTitle
            if (name != null && name.length > 0) {

                val status = obj.occupations.get(i).status
                if (status == 1) {

                    val item = SpinnerItem()
                    item.position = i
                    item.label = obj.occupations.get(i).occupationTitle
                    item.value = obj.occupations.get(i).id.toString()
                    occupationList.add(item)
                }
            }
        }

        return occupationList
    }

    /**
     * Keeps towns whose districtIdFk equals the given district; value comes from townId.
     */
    private fun buildTownList(obj: MasterDataObject, districtIdFk: Int): ArrayList<SpinnerItem> {

        val comparator: TownModelComparator = TownModelComparator()
        Collections.sort(obj.towns, comparator)

        val townList = ArrayList<SpinnerItem>()
        for (i in 0..obj.towns!!.size - 1) {

            val name = obj.towns!!.get(i).townName
            if (name != null && name.length > 0) {

                val fkId = obj.towns!!.get(i).districtIdFk
                if (fkId == districtIdFk) {

                    val item = SpinnerItem()
                    item.position = i
                    item.label = obj.towns!!.get(i).townName
                    item.value = obj.towns!!.get(i).townId.toString()
                    townList.add(item)
                }
            }
        }

        return townList
    }

    /**
     * Province values come from provinceId, which onItemSelected parses into the provinceId field.
     */
    private fun buildProvinceList(obj: MasterDataObject): ArrayList<SpinnerItem> {

        val comparator: ProvinceComparator = ProvinceComparator()
        Collections.sort(obj.provinces, comparator)

        val provinceList = ArrayList<SpinnerItem>()

        for (i in 0..obj.provinces!!.size - 1) {

            val name = obj.provinces!!.get(i).provinceName
            if (name != null && name.length > 0) {

                val item = SpinnerItem()
                item.position = i
                item.label = obj.provinces!!.get(i).provinceName
                item.value = obj.provinces!!.get(i).provinceId.toString()
                provinceList.add(item)
            }
        }

        return provinceList
    }

    override fun initViews() {
        super.initViews()
        fullNameField = findViewById(R.id.etFullName)
        fatherNameField = findViewById(R.id.etFatherName)
        userNameField = findViewById(R.id.etUserName)
        mobileField = findViewById(R.id.etMobile)
        cnicField = findViewById(R.id.etCNIC)
        addressField = findViewById(R.id.etAddress)
        nationalAssemblyField = findViewById(R.id.etNationalAssembly)
        provincialAssemblyField = findViewById(R.id.etProvincialAssembly)
        provinceField = findViewById(R.id.etProvince)
        districtField = findViewById(R.id.etDistrict)
        tehsilField = findViewById(R.id.etTehsil)
        unionCouncilField = findViewById(R.id.etUc)
        censusBlockField = findViewById(R.id.etCensus)
        wardNoField = findViewById(R.id.etWardNo)
        policeStationField = findViewById(R.id.etPoliceStation)
        occupationField = findViewById(R.id.etOccupation)
        genderField = findViewById(R.id.etGender)
        dobField = findViewById(R.id.etDob)
        submitButton = findViewById(R.id.btnSubmit)
    }

    /**
     * Sets the date defaults before the request, so the picker works even if the master data never
     * arrives. Without a network only a message is shown, and the selection lists stay empty, so
     * clicking those fields does nothing.
     */
    override fun initState() {
        val calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        day = calendar[Calendar.DAY_OF_MONTH]
        selectedDay = day
        if (NetworkUtils.isNetworkAvailable(this)) {

            // Both the base URL and the path are stored Base64-encoded in Globals and are decoded
            // as UTF-8 before being joined.
            val baseUrl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
            val masterDataPath = String(Base64.decode(Globals.AdminInfo(), Base64.DEFAULT), Charsets.UTF_8)
            // Code -10 tells onServerMessage to treat the reply as master data.
            sendRequest(baseUrl + masterDataPath, -10, buildAppVersionJson)
        } else {
            val message = getString(R.string.check_internet_connection)
            showMessage(message)
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so the user sees one message
     * at a time. Union council, census block, ward and police station are not checked and may be
     * sent empty.
     */
    fun validateForm(): Boolean {
        val fullName = fullNameField?.text.toString().trim()
        if (fullName.isEmpty()) {
            showMessage(getString(R.string.please_enter_full_name))
            return false
        }
        val fatherName = fatherNameField?.text.toString().trim()
        if (fatherName.isEmpty()) {
            showMessage(getString(R.string.please_enter_father_name))
            return false
        }
        val username = userNameField?.text.toString().trim()
        if (username.isEmpty()) {
            showMessage(getString(R.string.please_enter_user_name_1))
            return false
        }
        // Measures the untrimmed text, so surrounding spaces count toward the minimum of 8.
        if (userNameField!!.text!!.length < 8) {
            showMessage(getString(R.string.enter_valid_user_name))
            return false
        }
        val dob = dobField?.text.toString()
        if (dob.isEmpty()) {
            showMessage(getString(R.string.please_enter_dob))
            return false
        }
        val gender = genderField?.text.toString()
        if (gender.isEmpty()) {
            showMessage(getString(R.string.please_select_gender))
            return false
        }
        val occupation = occupationField?.text.toString()
        if (occupation.isEmpty()) {
            showMessage(getString(R.string.please_select_occupation))
            return false
        }
        val mobile = mobileField?.text.toString().trim()
        if (mobile.isEmpty()) {
            showMessage(getString(R.string.please_enter_mobile))
            return false
        }
        // 12 is the length of the mobile mask "####-#######" (4 digits, a dash, 7 digits).
        if (mobileField!!.text.length < 12) {
            showMessage(getString(R.string.enter_valid_contact_no))
            return false
        }
        val cnic = cnicField?.text.toString().trim()
        if (cnic.isEmpty()) {
            showMessage(getString(R.string.please_enter_cnic))
            return false
        }
        // 15 is the length of the CNIC mask "#####-#######-#" (5 + 1 + 7 + 1 + 1).
        if (cnicField!!.text.length < 15) {
            showMessage(getString(R.string.enter_valid_cnic))
            return false
        }
        val address = addressField?.text.toString().trim()
        if (address.isEmpty()) {
            showMessage(getString(R.string.plaese_enter_address))
            return false
        }
        val na = nationalAssemblyField?.text.toString().trim()
        if (na.isEmpty()) {
            showMessage(getString(R.string.please_enter_na_no))
            return false
        }
        val pp = provincialAssemblyField?.text.toString().trim()
        if (pp.isEmpty()) {
            showMessage(getString(R.string.please_enter_pp_no))
            return false
        }
        val province = provinceField?.text.toString().trim()
        if (province.isEmpty()) {
            showMessage(getString(R.string.please_enter_province))
            return false
        }
        val district = districtField?.text.toString().trim()
        if (district.isEmpty()) {
            showMessage(getString(R.string.please_select_district))
            return false
        }
        val tehsil = tehsilField?.text.toString().trim()
        if (tehsil.isEmpty()) {
            showMessage(getString(R.string.please_enter_tehsil))
            return false
        }
        return true
    }

    override fun onDialogOk(type: Int) {}
    /**
     * Alert codes come from the show* helpers: -1 from showMessage, 0 from showInfoDialog and 2
     * from showMessageWithCode. Only code 2 leads anywhere, and only through this cancel callback.
     */
    override fun onDialogCancel(type: Int) {
        if (type == 2) {
            openLoginScreen() // code 2 is used after a successful registration
        }
    }

    /**
     * Text fields are sent as typed, untrimmed and with mask dashes. The ids are whatever
     * onItemSelected last stored, and platform is a string resource.
     */
    fun buildRegistrationJson(): JSONObject {
        val loginParam = JSONObject()
        loginParam.put("full_name", fullNameField?.text.toString())
        loginParam.put("father_name", fatherNameField?.text.toString())
        loginParam.put("username", userNameField?.text.toString())
        loginParam.put("mobile", mobileField?.text.toString())
        loginParam.put("cnic", cnicField?.text.toString())
        loginParam.put("address", addressField?.text.toString())
        loginParam.put("na_seat", nationalAssemblyField?.text.toString())
        loginParam.put("pp_seat", provincialAssemblyField?.text.toString())
        loginParam.put("province_id", provinceId)
        loginParam.put("district_id", districtId)
        loginParam.put("town_id", townId)
        loginParam.put("union_council", unionCouncilField?.text.toString())
        loginParam.put("census_block", censusBlockField?.text.toString())
        loginParam.put("ward", wardNoField?.text.toString())
        loginParam.put("police_station", policeStationField?.text.toString())
        loginParam.put("platform", getString(R.string.android))
        loginParam.put("occupation_id", occupationId)
        loginParam.put("gender_id", genderId)
        loginParam.put("dob", dobField?.text.toString())
        Log.e("register", loginParam.toString())
        return loginParam
    }

    /**
     * Server errors are ignored here, so the user gets no message from this activity.
     */
    override fun onServerError(connectionID: String?, errorCode: Int) {}

    /**
     * Dispatches on the dialog title, compared case-insensitively with the same string resources
     * onClick passes to showSelectionDialog.
     */
    override fun onItemSelected(title: String?, `object`: SpinnerItem?) {
        if (title.equals(getString(R.string.province), ignoreCase = true)) {
            provinceField?.setText(`object`?.label)
            provinceId = `object`?.value!!.toInt()
            // A new province clears the district and tehsil text and ids, rebuilds the districts
            // and empties the towns, so the tehsil field stays inert until a district is picked.
            districtField?.setText("")
            tehsilField?.setText("")
            districtId = 0
            townId = 0
            val dataObject = masterData!!.masterDataObject
            districts = buildDistrictList(dataObject!!, provinceId)
            towns = ArrayList()
        } else if (title.equals(getString(R.string.district), ignoreCase = true)) {

            districtField?.setText(`object`?.label)
            districtId = `object`?.value!!.toInt()
            // A new district clears only the tehsil choice and rebuilds the towns for that
            // district.
            tehsilField?.setText("")
            townId = 0
            val dataObject = masterData!!.masterDataObject
            towns = buildTownList(dataObject!!, districtId)
        } else if (title.equals(getString(R.string.tehsil), ignoreCase = true)) {

            tehsilField?.setText(`object`?.label)
            townId = `object`?.value!!.toInt()
        } else if (title.equals(getString(R.string.gender_1), ignoreCase = true)) {

            genderField?.setText(`object`?.label)
            genderId = `object`?.value!!.toInt()
        } else if (title.equals(getString(R.string.occupation_1), ignoreCase = true)) {

            occupationField?.setText(`object`?.label)
            occupationId = `object`?.value!!.toInt()
        }
    }

    /**
     * This dialog has its own listener, so its Yes (OK) opens the login screen without checking the
     * code. Its No does nothing and leaves the form open.
     */
    fun showConfirmDialog(message: String) {
        // Type 1 is never seen by onDialogCancel, because this dialog reports to the anonymous
        // listener below instead of the activity.
        val dialog = ConfirmDialog(
            resources.getString(R.string.app_name),
            message,
            resources.getString(R.string.yes),
            resources.getString(R.string.no),
            1,
            object : AlertListener {
                override fun onDialogOk(type: Int) {
                    openLoginScreen()
                }
                override fun onDialogCancel(type: Int) {}
            },
            true
        )
        dialog.show(supportFragmentManager, "Alert")
    }


    fun showMessage(message: String) {
        // Code -1 makes the activity's onDialogCancel ignore the dismissal.
        DialogHelper.showAlertDialog(
            this, getString(R.string.app_name), message, getString(
                R.string.ok
            ), this, -1
        )
    }

    fun showMessageWithCode(message: String, code: Int) {
        DialogHelper.showAlertDialog(
            this, getString(R.string.app_name), message, getString(
                R.string.ok
            ), this, code
        )
    }

    /**
     * Uses code 0, which onDialogCancel ignores.
     */
    fun showInfoDialog(message: String) {
        DialogHelper.showAlertDialog(
            this, getString(R.string.app_name), message, getString(
                R.string.ok
            ), this, 0
        )
    }

    /**
     * super is not called, so Back never closes the form directly; only a Yes in the confirm
     * dialog leaves it.
     */
    override fun onBackPressed() {
        val message = getString(R.string.are_your_you_to_exit)
        showConfirmDialog(message)
    }

    /**
     * Submit and date of birth return early. The list fields only fill in options, title, field
     * and index, so that one showSelectionDialog call at the end serves all of them. Gender and
     * occupation preselect row 0, and the others use the stored index fields.
     */
    override fun onClick(view: View) {
        var options: ArrayList<SpinnerItem>? = null
        var selectedField: EditText? = null
        var title: String? = null
        var index = -1
        when (view.id) {
            R.id.btnSubmit -> {
                if (validateForm()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {

                        val baseUrl = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8)
                        val registrationPath = String(Base64.decode(Globals.Registration(), Base64.DEFAULT), Charsets.UTF_8)
                        // Code -11 routes the reply to the registration branch of onServerMessage.
                        sendRequest(baseUrl + registrationPath, -11, buildRegistrationJson())
                    } else {
                        val message = getString(R.string.check_internet_connection)
                        showMessage(message)
                    }
                }
                return
            }
            R.id.etGender -> {
                // An empty list leaves title null, so the click shows nothing.
                if (genders!!.size > 0) {
                    index = 0
                    options = genders
                    selectedField = genderField
                    title = getString(R.string.gender_1)
                }
            }
            R.id.etDob -> {
                showDatePicker()
                return
            }
            R.id.etOccupation -> {
                if (occupations!!.size > 0) {
                    index = 0
                    options = occupations
                    selectedField = occupationField
                    title = getString(R.string.occupation_1)
                }
            }
            R.id.etProvince -> {
                if (provinces!!.size > 0) {
                    index = provinceIndex
                    options = provinces
                    selectedField = provinceField
                    title = getString(R.string.province)
                }
            }
            R.id.etDistrict -> {
                if (districts!!.size > 0) {
                    index = districtIndex
                    options = districts
                    selectedField = districtField
                    title = getString(R.string.district)
                }
            }
            R.id.etTehsil -> {
                if (towns!!.size > 0) {
                    index = tehsilIndex
                    options = towns
                    selectedField = tehsilField
                    title = getString(R.string.tehsil)
                }
            }
        }
        // nothing to pick from, or a view without a selection list
        if (title != null && options != null) {
            // The user's pick comes back through onItemSelected with this same title.
            showSelectionDialog(title, options, selectedField, index, this)
        }
    }

    override fun onResume() {
        super.onResume()
        hideActionViews()
    }

    override fun setListeners() {
        provinceField?.setOnClickListener(this)
        districtField?.setOnClickListener(this)
        tehsilField?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
        dobField?.setOnClickListener(this)
        occupationField?.setOnClickListener(this)
        genderField?.setOnClickListener(this)
        // The mask lengths, 12 and 15 characters, match the minimum lengths that validateForm
        // requires.
        mobileField!!.addTextChangedListener(MaskTextWatcher("####-#######"))
        cnicField!!.addTextChangedListener(MaskTextWatcher("#####-#######-#"))
    }

    /**
     * Builds a yyyy-MM-dd string. The month is incremented because Calendar months are zero-based:
     * selectedMonth 2 and day 5 give "<year>-03-05". The parameter selectedDay shadows the field
     * of that name, so the field keeps today's day.
     */
    override fun onDateSet(view: DatePickerHelper?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        year = selectedYear
        month = selectedMonth
        day = selectedDay

        var monthString = ""
        var nextMonth = month + 1
        if (nextMonth < 10) {
            monthString = "0$nextMonth"
        } else {
            monthString = "" + nextMonth
        }
        var dayString = "" + selectedDay
        // day was just set from selectedDay, so this pads single-digit days with a leading zero.
        if (day < 10) {
            dayString = "0$selectedDay"
        } else {
            dayString = "" + selectedDay
        }
        val finalDate = "$selectedYear-$monthString-$dayString"
        dobField?.setText(finalDate)
    }

    override fun onServerMessage(message: String?, code: Int) {
        // Null or empty replies are dropped silently.
        if (message != null && message.length > 0) {
            // a reply that is not JSON is shown as it is
            if (message.startsWith("<")) {
                DialogHelper.showAlertDialog(
                    this,
                    getString(R.string.app_name),
                    message,
                    getString(R.string.ok),
                    this,
                    -1
                )
            } else {
                // Every JSON reply is first read as MessageObject for success and message. A
                // master-data reply is then parsed a second time into its full type.
                val response = Gson().fromJson(
                    message,
                    MessageObject::class.java
                )
                if (code == -10) {
                    if (response.success) {

                        masterData = Gson().fromJson(
                            message, MasterDataResponse::class.java
                        )
                        val masterDataObject = masterData!!.masterDataObject
                        // These lists become clickable in onClick only once they are non-empty;
                        // districts and towns are built later from the same masterData.
                        provinces = buildProvinceList(masterDataObject!!)
                        occupations = buildOccupationList(masterDataObject)
                        genders = buildGenderList(masterDataObject)
                    } else {
                        showMessage(response.message)
                    }
                } else if (code == -11) {
                    if (response.success) {
                        // Stores the current time in milliseconds as a string for the resend
                        // timestamp, then the status "registered" and the full name as the user
                        // name.
                        val calendar = Calendar.getInstance()
                        AppUtils.setResendTimestamp(this, calendar.timeInMillis.toString())
                        AppUtils.setRegistrationStatus(this, "registered")
                        AppUtils.setUserName(this, fullNameField?.text.toString())
                        val registeredMessage =
                            "Hi " + fullNameField?.text.toString() + "\n" + getString(R.string.registered_mesage)
                        // Code 2 makes the alert's cancel callback open the login screen.
                        showMessageWithCode(registeredMessage, 2)
                    } else {
                        showMessage(response.message)
                    }
                }
            }
        }
    }
}
