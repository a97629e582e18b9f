/*
 * Runs a form screen that records one bus check: town, terminal, bus number, departure time, seat
 * counts, route, stay place, answers to a yes/no questionnaire and one photo. setupListeners loads
 * the stored sync data and builds the town list, which can also fill in the terminal, and the
 * question list. Taps in onClick open spinner dialogs, the time picker or the image picker, and
 * their callbacks write the chosen ids, answers and Base64 picture into fields. Submitting
 * validates the form, checks location and automatic time settings, and then posts the JSON or
 * stores it locally; dialog result codes 1, 2, 3 and 422 are handled in onDialogOk and
 * onDialogCancel. The lateinit views must be assigned by initLayout before setupListeners or
 * setupViews touch them.
 */
package test.andrew.wow

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.valletia.covid.R
import test.andrew.wow.BaseFragment.OnImageResultListener
import test.andrew.wow.BaseFragment.OnSpinnerSelectListener
import test.andrew.wow.DialogHelperFragment.ConfirmListener
import com.valletia.covid.constants.Globals

import java.io.File
import java.util.Calendar
import java.util.Collections

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment passes itself as the listener to spinner dialogs, the time picker, the question
 * adapter, the image picker and alert dialogs, so their results come back through the override
 * methods below.
 */
class BusRecordFragment : BaseFragment(),OnSpinnerSelectListener, AlertListener,
    ConfirmListener, TimePickerFragment.TimePickedListener, QuestionAdapter.AnswerListener, OnImageResultListener {

    private lateinit var townInput:EditText
    private lateinit var terminalInput:EditText
    private lateinit var ucInput:EditText
    private lateinit var busNoInput:EditText
    private lateinit var departureTimeInput:EditText
    private lateinit var totalSeatsInput:EditText
    private lateinit var occupiedSeatsInput:EditText
    private lateinit var routeInput:EditText
    private lateinit var stayPlaceInput:EditText
   /**
    * Nullable and always used with a safe call; it is hidden while a submit is under way and shown
    * again by the dialog and response callbacks.
    */
   var submitButton: Button?=null
    private lateinit var townLayout:TextInputLayout
    private lateinit var ucLayout:TextInputLayout
    private lateinit var busesRecycler:RecyclerView
    private lateinit var captureButton:Button
    private lateinit var imageFrame: FrameLayout
    private lateinit var imageView: ImageView
    /**
     * Holds the most recent decoded or rotated bitmap from onActivityResult; it is shown in
     * imageView and encoded into pictureBase64.
     */
    private var bitmapImageData: Bitmap? = null
    /**
     * hour, minute and second are set once by setCurrentTime and used only as the time picker's
     * starting values; onTimePicked does not update them, so the picker opens at that same time
     * each time.
     */
    private var hour:Int = 0
    private var minute:Int = 0
    private var second:Int = 0
    /**
     * Spinner lists for the town, terminal and UC dialogs; each item's id is the source record id
     * as a string and its index is a list position.
     */
    private var townItems = ArrayList<SpinnerItem>()
    private var busStandItems = ArrayList<SpinnerItem>()
    private var ucItems = ArrayList<SpinnerItem>()
    /**
     * -1 marks "nothing selected" for both town and terminal; validateForm checks the text fields,
     * not these ids.
     */
    private val townDefaultId = -1
    private var selectedTownId = townDefaultId
    private var selectedTerminalId = townDefaultId
    /**
     * Replaced in loadSyncData by the parsed sync JSON; every later list, hint and submit value is
     * read from it.
     */
    var syncDataMobileMainObject: SyncDataMainObject = SyncDataMainObject()
    private val ucDefaultId = -1
    private var selectedUcId = ucDefaultId
    /**
     * One entry per question of category 4, in the same order as the adapter's rows, so an adapter
     * position indexes this list directly.
     */
    private val questionSubmitObjects:ArrayList<QuestionSubmitObject> = ArrayList()
    /**
     * An empty string means no photo yet, and validateForm rejects the form in that case.
     */
    private var pictureBase64: String=""
/**
 * Builds the submit payload from the stored user JSON, the sync data, the selected ids, the
 * current text of each field, the last location, the app version, the current time, the answers
 * and the photo.
 */
private fun buildSubmitJson(): JSONObject {
    val calendar: Calendar = Calendar.getInstance()

   // The user JSON is parsed with Gson on each call, so its user id and access token are those
   // stored at submit time.
   val userJson: String? = AppUtils.getUserData(activity!!)
    val userMainObject:UserMainObject = Gson().fromJson(userJson,
        UserMainObject::class.java)
    val json = JSONObject()
    try {
        json.put("user_idFk",
            userMainObject.data.userId)
        // The district is always the first one in the sync data; an empty districts list would
        // throw here.
        json.put("district_idFk", syncDataMobileMainObject.data.districts[0].districtId)
        json.put("town_idFk", selectedTownId)
        json.put("place_idFk", selectedTerminalId)
        // Service id 4 is the same category that setupQuestions uses to pick this form's
        // questions.
        json.put("place_type", findServiceName(syncDataMobileMainObject.data.services,4))
        json.put("bus_number", busNoInput.text.toString())
        json.put("bus_terminal", terminalInput.text.toString())
        json.put("bus_departure_time", departureTimeInput.text.toString())
        // Seat counts are sent as the raw text strings, not parsed numbers.
        json.put("bus_total_seats", totalSeatsInput.text.toString())
        json.put("bus_occupied_seats", occupiedSeatsInput.text.toString())
        json.put("bus_route", routeInput.text.toString())
        json.put("bus_stay_place_name", stayPlaceInput.text.toString())
        // lastLocation is force-unwrapped; onClick only reaches this method after checking that it
        // is non-null with non-zero latitude and longitude.
        json.put("latitude", lastLocation!!.latitude)
        json.put("longitude", lastLocation!!.longitude)
        json.put("mobile_access_token",
            userMainObject.data.mobileAccessToken)
        json.put("platform", getString(R.string.android))
        json.put("sub_place_type_id", 0)
        json.put("sub_place_type_name", "")
        json.put("sub_category_id", 0)
        // If the package lookup fails, app_version is left out and the rest of the object is still
        // built.
        try {
            val packageInfo =
                activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version: String? = packageInfo.versionName
            json.put("app_version", version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The timestamp is the moment this method runs, formatted in Globals.TIME_ZONE_ID, so it
        // is the time of the submit tap.
        json.put(
            "timestamp", AppUtils.formatTimestamp(
                calendar.timeInMillis,
                Globals.TIME_ZONE_ID
            )
        )
        json.put("questionsList", buildQuestionsJson())
        json.put("picture", pictureBase64)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return json
}


    private fun setCurrentTime() {
        val cal: Calendar = Calendar.getInstance()
        hour = cal.get(Calendar.HOUR_OF_DAY)
        minute = cal.get(Calendar.MINUTE)
        second = cal.get(Calendar.SECOND)
    }
    /**
     * Needs initLayout's views, because it sets the hints on townLayout and ucLayout.
     */
    private fun loadSyncData(){
        val syncDataJson: String? = AppUtils.getSyncDataJson(activity!!)
        syncDataMobileMainObject = Gson().fromJson(syncDataJson, SyncDataMainObject::class.java)
        // The town hint reads "select town" only when the sync data's parent filter title equals
        // the town string ignoring case; any other title gets the division hint.
        townLayout.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true)){getString(R.string.select_town)}else{getString(R.string.select_division)}
        townLayout.hint = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true)){getString(R.string.select_town)}else{getString(R.string.select_division)}
        ucLayout.hint = if (syncDataMobileMainObject.data.ucFilterTitle.equals(getString(R.string.uc), ignoreCase = true)){getString(R.string.select_uc_name)}else{getString(R.string.select_police_station)}
        // buildTownItems may also select the only town and build the bus stand list as a side
        // effect, so it must run after syncDataMobileMainObject is assigned.
        townItems = buildTownItems(syncDataMobileMainObject.data.towns)
        setupQuestions(syncDataMobileMainObject.data.questions,4)
    }
    /**
     * Turns each stored answer into an object with the question id as a string and the answer
     * text; a JSONException drops only that one entry.
     */
    private fun buildQuestionsJson(): JSONArray {
        val arr = JSONArray()
        for (questionSubmitObject in questionSubmitObjects) {
            try {
                val ob = JSONObject()
                ob.put("question_id", questionSubmitObject.questionId.toString())
                ob.put("given_answer", questionSubmitObject.answer)
                arr.put(ob)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        return arr
    }
    /**
     * Assigning the filters array replaces any filters the fields already had, so each field keeps
     * only its own character filter.
     */
    private fun configureInputs() {
        //bus no
        busNoInput.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Each filter accepts only letters, digits, '-' and '.'.
        busNoInput.filters = arrayOf(BusNumberFilter)
        busNoInput.setImeActionLabel("NEXT",EditorInfo.IME_ACTION_NEXT)
        busNoInput.imeOptions = EditorInfo.IME_ACTION_NEXT

        ///bus route
        routeInput.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        routeInput.filters = arrayOf(BusRouteFilter)
        routeInput.setImeActionLabel("NEXT",EditorInfo.IME_ACTION_NEXT)
        routeInput.imeOptions = EditorInfo.IME_ACTION_NEXT

        ///stay place
        stayPlaceInput.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        stayPlaceInput.filters = arrayOf(StayPlaceFilter)
        // The last field gets the DONE action, while the two before it move focus with NEXT.
        stayPlaceInput.setImeActionLabel("DONE",EditorInfo.IME_ACTION_DONE)
        stayPlaceInput.imeOptions = EditorInfo.IME_ACTION_DONE
    }
    /**
     * Checks each character of the inserted range: if any one is not a letter, digit, '-' or '.',
     * returning "" discards the whole insertion, and returning null keeps it unchanged. For
     * example, typing or pasting "AB-12" is kept, but pasting "AB 12" inserts nothing because of
     * the space.
     */
    object BusNumberFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): String? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(
                        source[i]) && Character.toString(
                        source[i]
                    ) != "-" && Character.toString(
                        source[i]
                    ) !=  "."
                ) {
                    return ""
                }
            }
            return null
        }
    }
    /**
     * Uses the same character rule as BusNumberFilter, so spaces cannot be typed into the route.
     */
    object BusRouteFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): String? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(
                        source[i]) && Character.toString(
                        source[i]
                    ) != "-" && Character.toString(
                        source[i]
                    ) !=  "."
                ) {
                    return ""
                }
            }
            return null
        }
    }
    /**
     * Uses the same character rule again, so spaces cannot be typed into the stay place name
     * either.
     */
    object StayPlaceFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): String? {
            for (i in start until end) {
                if (!Character.isLetterOrDigit(
                        source[i]) && Character.toString(
                        source[i]
                    ) != "-" && Character.toString(
                        source[i]
                    ) !=  "."
                ) {
                    return ""
                }
            }
            return null
        }
    }
    /**
     * fragmentManager is force-unwrapped, so this must only run while the fragment is attached;
     * the pick comes back through onTimePicked.
     */
    private fun showTimePicker(){
        val newFragment = TimePickerFragment.newInstance(this,hour,minute,second, false)
        newFragment.setOnCancelListener(TimePickerCancelListener)
        newFragment.show(fragmentManager!!,"Date Picker Dialog")
    }
    /**
     * Cancelling does nothing, so the departure field keeps whatever it had before.
     */
    object TimePickerCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
        }
    }
    /**
     * Writes only hours and minutes, each padded to two digits, and drops the seconds; for example
     * 9 and 5 become "09:05", and 14 and 30 become "14:30".
     */
    override fun onTimePicked(view: TimePickerFragment, hourOfDay: Int, minute: Int, second: Int) {
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, second)

        val hourText = if(hourOfDay<10){"0$hourOfDay"}else{hourOfDay.toString()}
        val minuteText = if(minute<10){"0$minute"}else{minute.toString()}
        departureTimeInput.setText("$hourText:$minuteText")
    }
    /**
     * Checks the fields in a fixed order and reports only the first problem found, for example an
     * empty route hides a missing photo until the route is filled. Returns true only when no
     * message was chosen.
     */
    private fun validateForm(): Boolean {
        var msgId = -1
        if(TextUtils.isEmpty(townInput.text.toString())){
            // The wording of the missing-town message follows the same town-or-division rule as
            // the hint in loadSyncData.
            msgId = if (syncDataMobileMainObject.data.parent_filter_title.equals(getString(R.string.town), ignoreCase = true)
            ){R.string.enter_town_name}else{R.string.enter_division_name}
        }else if(TextUtils.isEmpty(terminalInput.text.toString().trim())){
            msgId = R.string.enter_bus_terminal
        }else if(TextUtils.isEmpty(busNoInput.text.toString().trim())){
            msgId = R.string.enter_bus_no_1
        }else if(TextUtils.isEmpty(departureTimeInput.text.toString().trim())){
            msgId = R.string.enter_departure_time
        }else if(TextUtils.isEmpty(totalSeatsInput.text.toString().trim())){
            msgId = R.string.enter_total_seats_1
        }else if(TextUtils.isEmpty(occupiedSeatsInput.text.toString().trim())){
            msgId = R.string.enter_occupied_seats_1
        }else if(TextUtils.isEmpty(routeInput.text.toString().trim())){
            msgId = R.string.enter_bus_route_1
        }
        else if(TextUtils.isEmpty(stayPlaceInput.text.toString().trim())){
            msgId =  R.string.enter_bus_stay_place_1
        }
        else if(!allQuestionsAnswered(questionSubmitObjects)){
            msgId = R.string.plese_fill_questionnair
        }
        else if((pictureBase64.isEmpty())){

            msgId = R.string.please_take_picutre
        }
        if(msgId!=-1){
            // Only this one error dialog is shown; the caller keeps the submit button visible
            // because it hides the button only after this returns true.
            showErrorDialog(getString(msgId))
            return false
        }
        return true
    }
    /**
     * Drops entries with null or empty names or outside the selected town, then sorts them. A single stand is filled in and
     * selected with tapping disabled. With none, the click listener is left as it was.
     */
    private fun buildBusStands( busStandObjectList: ArrayList<BusStandItem>): ArrayList<SpinnerItem>{
        var busStandsFilteredList:ArrayList<BusStandItem> = ArrayList()
        for (i in busStandObjectList.indices) {
            if(busStandObjectList[i].bus_stands_name!=null && busStandObjectList[i].bus_stands_name.isNotEmpty() && busStandObjectList[i].townId == selectedTownId){
                busStandsFilteredList.add(busStandObjectList[i])
            }

        }
        // Sorting happens after filtering, so each item's index is its position in the sorted list
        // that the dialog shows.
        Collections.sort(busStandsFilteredList,
            BusStandComparator()
        )

        val busStandArrayList = ArrayList<SpinnerItem>()
        for (i in busStandsFilteredList.indices) {
            val item = SpinnerItem()
            item.index = i
            item.name = busStandsFilteredList[i].bus_stands_name
            item.id = busStandsFilteredList[i].busStandId.toString()
            busStandArrayList.add(item)
        }
        if(busStandArrayList.size>1){
            terminalInput.setOnClickListener(this)
        }else if(busStandArrayList.size==1){
            terminalInput.setOnClickListener(null)
            terminalInput.setText(busStandArrayList[0].name)
            // The id string was made from busStandId, so converting it back to Int gives the same
            // number.
            selectedTerminalId = busStandArrayList[0].id.toInt()
        }
        return busStandArrayList
    }
    /**
     * Drops towns with null or empty names, sorts the rest by TownNameComparator and wraps them as
     * spinner items. More than one town makes the field open the picker when tapped. Exactly one
     * is filled in and selected, tapping is disabled, and the bus stand list for that town is
     * built at once.
     */
    private fun buildTownItems(townsObjects: ArrayList<Town>): ArrayList<SpinnerItem>{
        var townsFilteredList:ArrayList<Town> = ArrayList()
        for (i in townsObjects.indices) {
            if(townsObjects[i].town_name!=null && townsObjects[i].town_name.isNotEmpty()){
                townsFilteredList.add(townsObjects[i])
            }

        }

        // index is assigned after sorting, so it matches the order shown in the dialog.
        Collections.sort(townsFilteredList,
            TownNameComparator()
        )
        val townArrayList = ArrayList<SpinnerItem>()
        for (i in townsFilteredList.indices) {
            val item = SpinnerItem()
            item.index = i
            item.name = townsFilteredList[i].town_name
            item.id = townsFilteredList[i].townId.toString()
            townArrayList.add(item)
        }
        if(townArrayList.size>1){
            townInput.setOnClickListener(this)
        }else if(townArrayList.size==1){
            townInput.setOnClickListener(null)
            townInput.setText(townArrayList[0].name)
            selectedTownId = townArrayList[0].id.toInt()
            busStandItems = buildBusStands( syncDataMobileMainObject.data.transport)
        }
        return townArrayList
    }
    /**
     * Drops UCs with empty names, sorts all of them, and then keeps only those whose townId
     * matches; each kept item's index is its position in the full sorted list, so indexes can skip
     * numbers. For example, if the sorted list is A(town 1), B(town 2), C(town 1) and townId is 1,
     * the items are A with index 0 and C with index 2.
     */
    private fun buildUcItems(ucsList: ArrayList<UcLocation>, townId: Int): ArrayList<SpinnerItem>{
        var ucsFilteredArrayList:ArrayList<UcLocation> = ArrayList()
        for (i in ucsList.indices) {
            if(ucsList[i].uc_name!=null && ucsList[i].uc_name.isNotEmpty()){
                ucsFilteredArrayList.add(ucsList[i])
            }

        }
        Collections.sort(ucsFilteredArrayList,
            UcNameComparator()
        )
        val ucsArrayList = ArrayList<SpinnerItem>()
        for (i in ucsFilteredArrayList.indices) {
            if (ucsFilteredArrayList[i].townId == townId) {
                val item = SpinnerItem()
                item.index = i
                item.name = ucsFilteredArrayList[i].uc_name
                item.id = ucsFilteredArrayList[i].ucId.toString()
                ucsArrayList.add(item)
            }
        }
        // A single match is filled in and selected with tapping disabled, and then the bus stand
        // list is rebuilt.
        if(ucsArrayList.size>1){
            ucInput.setOnClickListener(this)
        }else if(ucsArrayList.size==1){
            ucInput.setOnClickListener(null)
            ucInput.setText(ucsArrayList[0].name)
            selectedUcId = ucsArrayList[0].id.toInt()
            busStandItems = buildBusStands( syncDataMobileMainObject.data.bus_stands)
        }
        return ucsArrayList
    }
    /**
     * Keeps the questions whose serviceId, converted to Int, equals category, and adds a blank
     * answer object for each one. Both lists are filled in the same loop and in the same order,
     * which onAnswerSelected relies on when it uses the adapter position. index records the
     * position in the full question list, not in the filtered list.
     */
    private fun setupQuestions(questionsObjects:ArrayList<QuestionObject>,category:Int){
        val questionsArray = ArrayList<QuestionObject>()
        for (i in questionsObjects.indices){
            if(questionsObjects[i].serviceId.toInt() == category ){
                questionsArray.add(questionsObjects[i])
                val ob = QuestionSubmitObject()
                ob.answer = ""
                ob.questionId = questionsObjects[i].questionId
                ob.index = i
                questionSubmitObjects.add(ob)
            }
        }
        val adapter = QuestionAdapter(
            activity,
            questionsArray,
           this
        )
        // The adapter gets this fragment as its AnswerListener, so radio changes arrive in
        // onAnswerSelected.
        busesRecycler.setAdapter(adapter)
    }
    /**
     * Returns false if any answer is null or empty and true otherwise; an empty list counts as all
     * answered.
     */
    private fun allQuestionsAnswered(list: ArrayList<QuestionSubmitObject>): Boolean {
        var found = false
        for (questionSubmitObject in list) {
            if (TextUtils.isEmpty(questionSubmitObject.answer)) {
                found = true
            }
        }
        return !found
    }

    override fun onResume() {
        super.onResume()
        // Location tracking is restarted on every resume, so lastLocation can change between
        // submits.
        initLocation()
        hideActionViews()
        setActivityTitle(resources.getString(R.string.buses_1))
    }


    override fun getLayoutResId(): Int {
        return R.layout.buses_fragment_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun clearViewCache() {

    }


    /**
     * Town and terminal listeners are set by buildTownItems and buildBusStands instead, depending
     * on how many choices there are.
     */
    override fun setupViews() {
        submitButton?.setOnClickListener(this)
        departureTimeInput.setOnClickListener(this)
        captureButton.setOnClickListener(this)
        // Only the occupied field is watched: once both fields hold text and occupied is greater
        // than total, the occupied field is cleared and an error is shown. For example, total 40
        // and occupied 45 clears the field, while 40 and 40 is accepted. Clearing fires this
        // watcher again, but an empty field skips the check. Lowering the total afterwards does
        // not check again.
        occupiedSeatsInput.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable) {
               if(totalSeatsInput.text.length>0){
                   val totalSeats=totalSeatsInput.text.toString().toInt()
                   if(occupiedSeatsInput.text.length>0){
                       val occupiedSeats=occupiedSeatsInput.text.toString().toInt()
                       if(occupiedSeats>totalSeats){
                           occupiedSeatsInput.setText("")
                           showErrorDialog(getString(R.string.occupied_seats_less_equal_total_seats))

                       }
                   }
               }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
    }



    /**
     * Every result is passed to ImagePicker.getImageFromResult, whatever requestCode is. The bitmap is
     * saved, its path is kept in Globals, and then it is decoded again from that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null bitmap, for example from a cancelled pick, leaves the earlier photo and
        // pictureBase64 unchanged.
        bitmapImageData = ImagePicker.getImageFromResult(activity, resultCode, data)
        if (bitmapImageData != null) {
            var  tempUri = PhotoFileUtils.getImageUri(activity,bitmapImageData!!)
            var path = tempUri.getPath()
            Globals.imageFile = File(path!!)

            Globals.imagePath =  Globals.imageFile.getAbsolutePath()
            Globals.imagePath = PhotoFileUtils.saveSmallerCopy(activity, Globals.imagePath)
            bitmapImageData = BitmapFactory.decodeFile(Globals.imageFile.getAbsolutePath())
            // Only landscape images are rotated by 90 degrees and then scaled; portrait images are
            // shown as decoded.
            if (bitmapImageData!!.width > bitmapImageData!!.height) {
                bitmapImageData = bitmapImageData?.let {
                    PhotoFileUtils.rotateBitmap(
                        it, 90f
                    )
                }
                bitmapImageData =
                    bitmapImageData?.let {
                        AppUtils.scaleBitmap(
                            it, 1024, 500
                        )
                    }
            }
            imageView.setImageBitmap(bitmapImageData)
            //picture

            pictureBase64 = UIHelper.getInstance()
                .encodeTobase64(bitmapImageData)
        }
    }
    /**
     * position comes from the adapter row and indexes questionSubmitObjects. The stored answer is
     * the localized yes or no string from resources, and any other radio id leaves the answer
     * unchanged.
     */
    override fun onAnswerSelected(view: RadioGroup, id: Int, position: Int) {
        when (id) {
            R.id.rbYes -> questionSubmitObjects[position].answer = getString(R.string.yes)
            R.id.rbNo -> questionSubmitObjects[position].answer = getString(R.string.no)
        }
    }

    /**
     * Every dialog's OK, whatever its code, only shows the submit button again.
     */
    override fun onDialogOk(code: Int) {
        submitButton?.visibility = View.VISIBLE
    }

    override fun onSpinnerItemIndex(tag: String, index: Int) {

    }

    /**
     * tag is compared ignoring case with the resource strings. Choosing a town or division stores
     * its id, clears the terminal text and id, and rebuilds the bus stands for the new town; that
     * rebuild can select the terminal again if only one stand remains.
     */
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {
        if(tag.equals(getString(R.string.town),ignoreCase = true) || tag.equals(getString(R.string.division),ignoreCase = true)){
            selectedTownId = spinnerObject.id.toInt()
            terminalInput.setText("")
            terminalInput.setText("")
            selectedTerminalId = -1
            busStandItems = buildBusStands( syncDataMobileMainObject.data.bus_stands)
        }else if(tag.equals(getString(R.string.bus_terminal),ignoreCase = true)){
            selectedTerminalId = spinnerObject.id.toInt()
        }
        else if(tag.equals(getString(R.string.uc),ignoreCase = true) || tag.equals(getString(R.string.police_stations),ignoreCase = true)){
            selectedUcId = spinnerObject.id.toInt()
        }

    }
    /**
     * loadImage shows the picture in imageView and returns the string that is kept as the Base64
     * photo.
     */
    override fun onImageResult(r: PictureResult) {
        Log.e("picture path", r.path)
        Log.e("picture uri", "" + r.uri.toString())
        pictureBase64 = loadImage(r, imageView)
    }





    /**
     * Shows the submit button again first, so it comes back whatever the reply. A null or empty
     * reply does nothing more. A reply without '{' is shown as plain text with code -1. Otherwise
     * it is parsed as a MessageObject: success opens the code 1 dialog, which leaves the screen on
     * cancel, and a failure goes to handleResponseMessage.
     */
    override fun handleServerResponse(response: String?, statusCode: Int) {
        submitButton?.visibility = View.VISIBLE
        if (response != null && response.isNotEmpty()) {
            if (!response.contains("{")) {
                AlertUtils.showMessage(
                    activity,
                    response,
                    getString(R.string.ok),
                    "",
                    this,
                    -1
                )
            } else {
                val messageObject = Gson().fromJson(response,    MessageObject::class.java)
                if (messageObject.success) {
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
    override fun initLayout(v: View) {
        townInput = v.findViewById(R.id.etTownName)
        terminalInput = v.findViewById(R.id.etBusTerminal)
        submitButton = v.findViewById(R.id.btnSubmit)
        ucInput = v.findViewById(R.id.etUcName)
        townLayout = v.findViewById(R.id.tilTown)
        ucLayout = v.findViewById(R.id.tilUc)
        // The UC field's layout starts hidden, and nothing in this class shows it again.
        ucLayout.visibility = View.GONE
        busNoInput = v.findViewById(R.id.etBusNo)
        departureTimeInput = v.findViewById(R.id.etBusDepartureTime)
        totalSeatsInput = v.findViewById(R.id.etTotalSeats)
        occupiedSeatsInput = v.findViewById(R.id.etOccupiedSeats)
        routeInput = v.findViewById(R.id.etBusRoot)
        stayPlaceInput = v.findViewById(R.id.etBusStayPlace)
        captureButton = v.findViewById(R.id.btnCaptureImage)
        imageFrame = v.findViewById(R.id.flImage)
        imageView = v.findViewById(R.id.ivIContainer)
        busesRecycler = v.findViewById(R.id.rvBuses)
        // The question list is a vertical list sized by the activity context.
        busesRecycler.setLayoutManager(
                LinearLayoutManager(
                    activity
                )
            )
    }


    override fun restoreState(bundle: Bundle?) {

    }

    /**
     * Order matters: loadSyncData builds the lists and questions from the sync data,
     * setCurrentTime seeds the picker time, and configureInputs then sets the filters.
     */
    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        loadSyncData()
        setCurrentTime()
        configureInputs()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.etTownName -> {
                // The dialog title is the sync data's parent filter title, and townDefaultId (-1)
                // is passed as the starting choice.
                val title  = syncDataMobileMainObject.data.parent_filter_title

                showSpinnerDialogWithOption(
                    title,
                    townItems,
                    townInput,
                    townDefaultId,
                    this, true
                )
            }
            R.id.etBusDepartureTime -> {
                showTimePicker()
            }
            R.id.etUcName -> {
                // The UC list is rebuilt on every tap from the currently selected town, so it
                // follows later town changes.
                ucItems = buildUcItems(syncDataMobileMainObject.data.ucs,selectedTownId)

                showSpinnerDialogWithOption(
                    getString(R.string.uc),
                    ucItems,
                    ucInput,
                    ucDefaultId,
                    this, true
                )
            }
            R.id.etBusTerminal -> {
                showSpinnerDialogWithOption(
                    getString(R.string.bus_terminal),
                    busStandItems,
                    terminalInput,
                   busStandItems.indexOfFirst { it.id == selectedTerminalId.toString() },
                    this, true
                )
            }
            R.id.btnCaptureImage -> {
                // activity is force-unwrapped here; the picked image comes back through
                // onImageResult or onActivityResult.
                pickImage(activity!!, this)
            }
            R.id.btnSubmit -> {
                if (validateForm()) {
                    // The button is hidden so it cannot be tapped again. It comes back through
                    // onDialogCancel, onDialogOk or handleServerResponse.
                    submitButton?.visibility = View.GONE
                    // The defaults are the location message with code 2; only the time-setting
                    // branch changes them, to the time message with code 3.
                    var msg = R.string.location
                    var popupCode= 2
                    // a coordinate of zero counts as no fix
                    if (lastLocation == null || !(lastLocation?.latitude!! != 0.0)) {
                        DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name), getString(msg)
                            , getString(R.string.ok), this, popupCode);
                        return
                    }
                    // A zero longitude gets the same location dialog, code 2, which opens
                    // location settings.
                    if (!(lastLocation?.longitude!! != 0.0)) {
                        DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name), getString(msg)
                            , getString(R.string.ok), this, popupCode);
                        return
                    }
                    // Automatic time and automatic time zone must both be 1. Otherwise code 3 is shown,
                    // which onDialogCancel only answers by restoring the submit button.
                    if (AppUtils.getAutoTimeSetting(activity) == 1 && (AppUtils.getAutoTimeZoneSetting(activity) == 1)) {
                        // Both the online and the offline path call buildSubmitJson at this point,
                        // so the stored or sent record carries the time of this tap.
                        if (NetworkUtils.isNetworkAvailable(activity!!)) {

                                // The endpoint is built by Base64-decoding two values from Globals
                                // as UTF-8 and joining them; -2 is the code passed along with the
                                // JSON to postJson.
                                postJson(  String(Base64.decode(Globals.getBaseUrl(),
                                    Base64.DEFAULT),
                                    Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(),
                                    Base64.DEFAULT),
                                    Charsets.UTF_8),
                                    -2, buildSubmitJson())


                        } else {
                            // offline: store the record locally for later upload
                            val id = AppUtils.getNextRecordId(activity!!)
                            // A return value above -1 means the insert worked; the same decoded
                            // URL is stored with the record.
                            if (mDbManager.insertUnsentRecord(
                                    id,  String(Base64.decode(Globals.getBaseUrl(),
                                        Base64.DEFAULT),
                                        Charsets.UTF_8) + String(Base64.decode(Globals.postMobileActivities(),
                                        Base64.DEFAULT),
                                        Charsets.UTF_8), buildSubmitJson()) > -1
                            ) {
                                // Code 1 is the same code used for a successful online submit, so
                                // cancelling this dialog also leaves the screen and increments the
                                // activity count.
                                DialogHelper.showAlertDialog(activity,
                                    getString(R.string.app_name), getString(R.string.record_saved_successfully)
                                    , getString(R.string.ok), this, 1);
                                // The next id is advanced only after a successful insert, so a
                                // failed save leaves the same id for the next try.
                                AppUtils.setNextRecordId(id + 1, activity!!)
                            } else {
                                // Code 3 makes onDialogCancel only show the button again, so the
                                // user stays on the filled form.
                                DialogHelper.showAlertDialog(activity,
                                    getString(R.string.app_name), getString(R.string.record_not_saved)
                                    , getString(R.string.ok), this, 3);
                            }
                        }
                    }
                    else {
                        msg = R.string.date_time_time_zone
                        popupCode = 3
                        DialogHelper.showAlertDialog(activity,
                            getString(R.string.app_name), getString(msg)
                            , getString(R.string.ok), this, popupCode);
                        return
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Shows the submit button again for every code, then acts on it: 1 goes back and increments
     * the stored activity count, 2 opens location settings and restarts location tracking, 422
     * logs out, and any other code does nothing more.
     */
    override fun onDialogCancel(code: Int) {
        submitButton?.visibility = View.VISIBLE
        when (code) {
            1 ->{
                activity!!.onBackPressed()
                AppUtils.setActivityCount(AppUtils.getActivityCount(activity!!) + 1, activity!!)
            }
            2 -> {
                val viewIntent =
                    Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                startActivity(viewIntent)
                // initLocation is called right after starting the settings screen, and onResume
                // calls it again when the user returns.
                initLocation()
            }
            422 -> {
                logoutAndFinish()
            }
            else -> {
            }
        }
    }








    companion object {
        /**
         * savedBundle is static and is overwritten by each newInstance call, so all instances see
         * the bundle of the last one created.
         */
        @JvmStatic
        var savedBundle: Bundle? = null

        /**
         * Sets the arguments, title and last error code on a new fragment and stores the bundle in
         * savedBundle.
         */
        fun newInstance(
            bundle: Bundle,
            title: String,
            lastErrorCode: Int
        ): BusRecordFragment {
            val fragment = BusRecordFragment()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            savedBundle = bundle
            return fragment
        }




    }
}
