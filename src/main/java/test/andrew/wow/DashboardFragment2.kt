package test.andrew.wow

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import com.valletia.covid.activities.LoginActivity
import com.valletia.covid.constants.Globals
import com.valletia.covid.fragments.tiger.EducationalInstitutesFragment
import com.valletia.covid.fragments.tiger.IndustriesDailyFragment
import com.valletia.covid.fragments.tiger.IndustriesOpeningFragment
import com.valletia.covid.fragments.tiger.OfficesFragment
import com.valletia.covid.fragments.tiger.PanahGahFragment
import com.valletia.covid.fragments.tiger.ParksFragment
import com.valletia.covid.fragments.tiger.PriceControlFragment
import com.valletia.covid.fragments.tiger.SahulatBazaarFragment
import com.valletia.covid.fragments.tiger.SmartLockDownFragment
import com.valletia.covid.fragments.tiger.SolidWasteFragment
import com.valletia.covid.fragments.tiger.UtilityStoresFragment
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Collections

class DashboardFragment2 : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, ToolbarDrawerActivity.BackPressCallback, CompoundButton.OnCheckedChangeListener, ServiceItemListener, ResolverItemListener{

    companion object Factory {
        var recDataAction: String = "REC_DATA"
        var contactUsAction: String = "openContactUs"
        var changePwdAction: String = "openChangePwd"
        var notificationsAction: String = "notifications"

        /**
         * The bundle must hold a non-null "TYPE" string, because setupListeners reads it from the
         * fragment's arguments with !!.
         */
        fun newInstance(bundle: Bundle, title: String,callReferenceCode:Int): DashboardFragment2{
            val fragment = DashboardFragment2()
            fragment.arguments = bundle
            fragment.fragmentTitle = title
            fragment.lastErrorCode = callReferenceCode
            return fragment
        }
    }

    private var checkedState:Int = 0
    private var syncReceiver:SyncReceiver? = null
    private var recDataFilter: IntentFilter? = null
    private var contactUsFilter: IntentFilter? = null
    private var changePwdFilter: IntentFilter? = null
    private var notificationsFilter: IntentFilter? = null
    private var homeBinding: DashboardBinding2? = null
    private var tigerAdapter: TigerServicesAdapter? = null
    private var resolverAdapter: ResolverServicesAdapter? = null
    private val requestCode2:Int = 12
    private var serviceType:String = ""
    private var roleType:String = ""

    /**
     * One receiver serves all four actions and branches on the "type" extra, not on the intent
     * action. An unrecognised or missing type, where a null type compares as unequal, is treated
     * as sync data.
     */
    private inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var type = intent.getStringExtra("type")
            var basicFragment: BaseFragment? = null
            if (type.equals("contactUs", ignoreCase = true)) {
                basicFragment = ContactUsFragment.newInstance(Bundle(), "", -1)
            } else if (type.equals("password", ignoreCase = true)) {
                val f1 = ReceiverDialogListener()
                val title = resources.getString(R.string.change_password)
                val changePwdDialog = ChangePasswordDialog(
                    title,
                    "",
                    "",
                    "",
                    requestCode2,
                    f1,
                    false
                )
                changePwdDialog.show(childFragmentManager, "Alert")
                return
            } else if (type.equals("notifications", ignoreCase = true)) {
                basicFragment = ChangePasswordFragment.newInstance(Bundle(), "", -1)
            } else {
                // The sync time is recorded before the payload is parsed. The adapters are updated
                // in place, so if no sync has built an adapter yet, the ?. skips the update.
                val userMainObj = Gson().fromJson(
                    AppUtils.getUserData(activity!!),
                    UserMainObject::class.java
                )
                AppUtils.setLastRefreshTime(
                    activity,
                    Calendar.getInstance().timeInMillis.toString()
                )
                if (userMainObj != null) {
                    roleType = userMainObj.data.roleType
                    if (roleType.equals(getString(R.string.resolver_1), ignoreCase = true)) {
                        val resolverObj = Gson().fromJson(
                            intent.getStringExtra("data"),
                            ResolverResponse::class.java
                        )
                        if (resolverObj.data.notificationObjects != null) {
                            if (resolverObj.data.notificationObjects.size > 0) {
                                for (i in resolverObj.data.notificationObjects.indices) {
                                    handleNotification(resolverObj.data.notificationObjects[i])
                                }
                            }
                        }
                        var servicesList = resolverObj.data.services
                        servicesList = filterOutDisabledServices(servicesList)
                        Collections.sort(servicesList, ServiceComparator())
                        resolverAdapter?.updateResolverData(servicesList, resolverObj.data)
                    } else if (roleType.equals(getString(R.string.tiger), ignoreCase = true)) {
                        val obj = Gson().fromJson(intent.getStringExtra("data"), SyncDataMainObject::class.java)
                        updateNotificationBadge()
                        if (obj.data.notificationObjects != null) {
                            if (obj.data.notificationObjects.size > 0) {
                                for (k in obj.data.notificationObjects.indices) {
                                    handleNotification(obj.data.notificationObjects[k])
                                }
                            }
                        }
                        var servicesList2 = obj.data.services
                        servicesList2 = filterServicesByType(servicesList2, serviceType)
                        Collections.sort(servicesList2, ServiceComparator())
                        tigerAdapter?.updateData(servicesList2, obj.data)
                    }
                    updateNotificationBadge()
                }
                return
            }
            // Only the contactUs and notifications branches get here, and both set basicFragment,
            // so the !! holds.
            replaceFragment(basicFragment!!, true, false, true, basicFragment.fragmentTitle)
        }
    }

    /**
     * This is paired with the registration in onResume, so broadcasts arrive only while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(syncReceiver!!)
    }

    override fun onResume() {
        super.onResume()
        var title = resources.getString(R.string.home)
        setActivityTitle(title)
        initLocation()
        showActionViews()
        updateNotificationBadge()
        updateCountBadge()
        syncIfStale()
        // setupListeners, which runs from onCreateView, must already have created the receiver and
        // filters, otherwise these !! throw.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, recDataFilter!!)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, contactUsFilter!!)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, changePwdFilter!!)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            syncReceiver!!,
            notificationsFilter!!
        )
    }

    /**
     * The stored refresh time is a millisecond string, and an empty value means there has never
     * been a refresh, so nothing is synced. Both times are formatted with Globals.dateTimeFormat
     * and parsed back, so only the precision of that format counts. For example, a gap of 25 hours
     * is 1500 minutes, which is over 1440 and starts a sync.
     */
    private fun syncIfStale() {
        if (AppUtils.getLastRefreshTime(activity).isNotEmpty()) {
            val previousTime = AppUtils.getLastRefreshTime(activity).toLong()
            val currentTime = Calendar.getInstance().timeInMillis
            val currentDate =
                AppUtils.parseDate(AppUtils.formatDate(previousTime, Globals.dateTimeFormat), Globals.dateTimeFormat)
            val refreshDate =
                AppUtils.parseDate(AppUtils.formatDate(currentTime, Globals.dateTimeFormat), Globals.dateTimeFormat)
            val minutes = AppUtils.getMinutesBetween(currentDate, refreshDate).toLong()
            // Sync again when the last refresh is more than a day old
            if (minutes > 24*60) {
               startSync()
            }
        }
    }

    override fun setupViews() {
        val logoutBtn: Button = homeBinding?.logoutButton!!
        logoutBtn.setOnClickListener(this)

        val changePwdBtn: Button = homeBinding?.changePasswordButton!!
        changePwdBtn.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // homeBinding must be set before setupListeners and setupViews, since both dereference it.
        val binding =  DataBindingUtil.inflate<ViewDataBinding>(inflater, getLayoutResId(), container, false)
        homeBinding = binding as DashboardBinding2
        setupListeners()
        setupViews()
        restoreState(savedInstanceState)
        return homeBinding!!.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onDialogOk(callRefCode: Int) {}
    /**
     * 5 and 10 are acknowledged with no action. Any code not listed falls through and is ignored
     * too.
     */
    override fun onDialogCancel(callRefCode: Int) {
        when (callRefCode) {
            2 -> {
                initLocation()
                return
            }
            5, 10 -> return
            422 -> {
                logoutAndFinish()
                return
            }
        }
    }

    /**
     * For the resolver role, the clicked type is passed on as "TYPE". For the tiger role, the type
     * must be non-null, and the click is first gated by validateSyncDate. A title with no match,
     * or any other role, opens nothing.
     */
    override fun onItemClick(view: View?, pos: Int, type: String?) {
        val recTitle = type
        var basicFragment: BaseFragment? = null
        if (roleType.equals(getString(R.string.resolver_1), ignoreCase = true)) {
            val arg = Bundle()
            arg.putString("TYPE", type)
            basicFragment = ResolverListingFragment.newInstance(arg, "",-1)
        }else if(roleType.equals(getString(R.string.tiger), ignoreCase = true)){
            if(!validateSyncDate()){
                return
            }
            // Titles are matched case-insensitively against string resources, so renaming a
            // resource changes which service opens.
            if (recTitle!!.equals(getString(R.string.green_selfie_1), ignoreCase = true)) {
                basicFragment = GreenSelfieFragment.create(Bundle(), "",-1)
            }  else if (recTitle.equals(getString(R.string.market), ignoreCase = true)) {
                basicFragment = MarketSubmitFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.religious_activities), ignoreCase = true)) {
                val arguments = Bundle()
                arguments.putString("SERVICE_NAME", recTitle)
                basicFragment = ReligionRelatedFragment.newInstance(arguments, "",-1)
            } else if (recTitle.equals(getString(R.string.price_control_1), ignoreCase = true)) {
                basicFragment = PriceControlFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.transport), ignoreCase = true)) {
                basicFragment = BusRecordFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.parks_1), ignoreCase = true)) {
                basicFragment = ParksFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.industries_daily), ignoreCase = true)) {
                basicFragment = IndustriesDailyFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.industries_opening), ignoreCase = true)) {
                basicFragment = IndustriesOpeningFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.offices_1), ignoreCase = true)) {
                basicFragment = OfficesFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.smart_lock_down_1), ignoreCase = true)) {
                basicFragment = SmartLockDownFragment.FACTORY.create(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.panah_gah_1), ignoreCase = true)) {
                basicFragment = PanahGahFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.educational_institutes_1), ignoreCase = true)) {
                basicFragment = EducationalInstitutesFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.solid_waste_1), ignoreCase = true)) {
                basicFragment = SolidWasteFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.utility_stores), ignoreCase = true)) {
                basicFragment = UtilityStoresFragment.newInstance(Bundle(), "",-1)
            } else if (recTitle.equals(getString(R.string.sahulat_bazar), ignoreCase = true)) {
                basicFragment = SahulatBazaarFragment.newInstance(Bundle(), "",-1)
            } else {
                return
            }
        }else{
            return
        }

        replaceFragment(basicFragment!!, true, false, true, "")
    }

    override fun onSpinnerItemSelected(requestType: String, selectedItem: SpinnerItem) {
    }

    override fun onSpinnerItemIndex(
        requestType: String,
        selectedItemIndex: Int
    ) {
    }

    /**
     * The role picks the endpoint. Both URLs are two Base64 values from Globals, decoded and
     * joined. The request code -1 sends the reply to the sync branch of onResponse. Roles other
     * than these two make no request.
     */
    private fun startSync(){
        if (roleType!!.equals(getString(R.string.tiger), ignoreCase = true)) {
            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                val requestUrl =
                    String(
                        Base64.decode(Globals.baseUrl, Base64.DEFAULT),
                        Charsets.UTF_8
                    ) +
                            String(
                                Base64.decode(Globals.syncDataMobile, Base64.DEFAULT),
                                Charsets.UTF_8
                            )
                postJson(
                    requestUrl,
                    -1,
                    buildSyncPayload2()
                )
            } else {
                // The reference code -1 is not handled in onDialogCancel, so dismissing this dialog
                // does nothing else.
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.check_internet_connection),
                    getString(R.string.ok),
                    this,
                    -1
                )
            }
        }else if(roleType.equals(getString(R.string.resolver_1), ignoreCase = true)){
            if (NetworkUtils.isNetworkAvailable(activity!!)) {
                val requestUrl =
                    String(
                        Base64.decode(Globals.baseUrl, Base64.DEFAULT),
                        Charsets.UTF_8
                    ) +
                            String(
                                Base64.decode(
                                    Globals.syncDataResolverMobile,
                                    Base64.DEFAULT
                                ), Charsets.UTF_8
                            )
                postJson(
                    requestUrl,
                    -1,
                    buildSyncPayload2()
                )
            } else {
                DialogHelper.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.check_internet_connection),
                    getString(R.string.ok),
                    this,
                    -1
                )
            }
        }
    }

    /**
     * A sync starts only while the stored synced flag is false. After that, syncIfStale decides
     * when to sync again.
     */
    private fun verifyConnection(){
        if(!AppUtils.isSynced(activity!!)){
            startSync()
        }
    }

    private fun showSubmitLocationDialog() {
        val message = resources.getString(R.string.submit_your_location)
        val listener =
            object : AlertListener {
                override fun onDialogCancel(requestCode: Int) {

                }

                override fun onDialogOk(requestCode: Int) {
                    // 1 is the reference code given to HomeLocationDialog below.
                    if (requestCode == 1) {
                        verifyConnection()
                    }
                }
            }
        val dialog =
            HomeLocationDialog(
                message,
                "",
                "",
                "",
                1,
                listener,
                false
            )
        dialog.show(childFragmentManager, "Alert")
    }

    // Returns false when today's activity quota is used up or the saved date lies in the future
    private fun validateSyncDate(): Boolean {
        var blocked = false
        if (AppUtils.getAutoTimeSetting(activity) == 1 && AppUtils.getAutoTimeZoneSetting(activity) == 1) {
            val calendar = Calendar.getInstance()
            val savedDate = AppUtils.getSavedDate(activity!!)
            val today = AppUtils.parseDate(
                AppUtils.formatDate(calendar.timeInMillis, Globals.dateFormat),
                Globals.dateFormat
            )
            val lastDate = AppUtils.parseDate(savedDate, Globals.dateFormat)
            // Only a count of exactly 4 blocks the click. Any other count on the same day lets it
            // through.
            if (lastDate == today) {
                if (AppUtils.getActivityCount(activity!!) != 4) {
                    AppUtils.getActivityCount(activity!!)
                } else {
                    val message = getString(R.string.activity_quota)
                    showWarningDialog(message)
                    blocked = true
                }
            } else if (lastDate == null || lastDate.before(today)) {
                AppUtils.setActivityCount(0, activity!!)
                val currentDate = AppUtils.formatDate(calendar.timeInMillis, Globals.dateFormat)
                AppUtils.setSavedDate(currentDate, activity!!)
            } else if (lastDate.after(today)) {
                val message = getString(R.string.date_time_time_zone)
                showErrorDialog(message)
                blocked = true
            }
        } else {
            // blocked is not set on this path, so the caller carries on after the dialog is shown.
            val message = getString(R.string.date_time_time_zone)
            showErrorDialog(message)
        }
        return !blocked
    }

    override fun handleServerResponse(response: String?, requestCode: Int) {
        if(response != null && response.isNotEmpty()){
            // A reply that starts with "<", even after one leading newline, is markup rather than
            // JSON. It is shown as it is and never parsed.
            if(response.startsWith("<") || response.startsWith("\n<")){
                showErrorDialog(response)
                return
            }
            // -1 is the request code used by startSync, so this branch handles sync replies. -8
            // and -18 are handled below.
            if(requestCode == -1){
                val dataMsg = Gson().fromJson(
                    response,
                    MessageObject::class.java
                )
                if(dataMsg.success){
                    showConfirmDialog(getString(R.string.data_synced_successfully))
                    AppUtils.setSynced(true, activity!!)
                    // The raw reply is saved so that setupListeners can rebuild the grid from it
                    // without a network call.
                    AppUtils.setSyncDataJson(response, activity!!)
                    val calendar = Calendar.getInstance()
                    AppUtils.setLastRefreshTime(activity, calendar.timeInMillis.toString())
                    if(roleType.equals(getString(R.string.resolver_1), ignoreCase = true)){
                        val resolverObj = Gson().fromJson(
                            response,
                            ResolverResponse::class.java
                        )

                        var servicesList = resolverObj.data.services
                        servicesList = filterOutDisabledServices(servicesList)
                        Collections.sort(servicesList, ServiceComparator())
                        if(resolverObj.data.notificationObjects != null){
                            if(resolverObj.data.notificationObjects.size > 0){
                                for(obj in resolverObj.data.notificationObjects){
                                    handleNotification(obj)
                                }
                            }
                        }
                        // A new adapter is built here. The receiver path only updates an adapter
                        // that already exists.
                        resolverAdapter = ResolverServicesAdapter(activity,servicesList,resolverObj.data,this)
                        homeBinding?.dashboardRecycler?.adapter=resolverAdapter
                    }else if(roleType.equals(getString(R.string.tiger), ignoreCase = true)){
                        val  obj = Gson().fromJson(response, SyncDataMainObject::class.java)
                        var servicesList = obj.data.services
                        if(obj.data.notificationObjects != null){
                            if(obj.data.notificationObjects.size > 0){
                                for(notObj in obj.data.notificationObjects){
                                    handleNotification(notObj)
                                }
                            }
                        }
                        servicesList = filterServicesByType(servicesList,  serviceType)
                        Collections.sort(servicesList, ServiceComparator())
                        tigerAdapter = TigerServicesAdapter(activity,servicesList,obj.data,this)
                        homeBinding?.dashboardRecycler?.adapter=tigerAdapter
                    }
                    updateNotificationBadge()
                }else{
                    handleResponseMessage(dataMsg)
                }
            }else if(requestCode == -8){
                val dataMsg = Gson().fromJson(
                    response,
                    MessageObject::class.java
                )
                if(dataMsg.success){
                    // Reference code 10 makes onDialogCancel return without any action.
                    showDialog(dataMsg.message, this, 10)
                }else{
                    handleResponseMessage(dataMsg)
                }
            }else if(requestCode == -18){
                val dataMsg = Gson().fromJson(
                    response,
                    MessageObject::class.java
                )
                // A successful -18 reply clears the token, the unsent ids, the synced flag and the
                // last sync time before opening the login screen. This means the next login starts
                // with no cached state.
                if(dataMsg.success){
                    AppUtils.storeUserInfo("", activity!!)

                    val arrayList = ArrayList<Int>()
                    AppUtils.saveIdList(arrayList, activity!!)
                    AppUtils.setSynced(false, activity!!)

                    AppUtils.setLastRefreshTime(activity!!,"")
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                    activity!!.finish()
                }else{
                    handleResponseMessage(dataMsg)
                }
            }

        }

    }

    override fun initLayout(view: View) {}

    override fun getLayoutResId(): Int {
        return R.layout.dash_board_screen_layout
    }

    /**
     * The grid has three columns.
     */
    override fun setupListeners() {
        mDbManager = LocalDatabaseManager.getInstance(activity)
        if(arguments != null){
            serviceType = arguments!!.getString("TYPE")!!
        }
        val rv : RecyclerView = homeBinding?.dashboardRecycler!!
        rv.layoutManager = GridLayoutManager(activity, 3)
        requestGpsLocation()
        requestNetworkLocation()
        syncReceiver = SyncReceiver()
        recDataFilter = IntentFilter(recDataAction)
        contactUsFilter = IntentFilter(contactUsAction)
        changePwdFilter = IntentFilter(changePwdAction)
        notificationsFilter = IntentFilter(notificationsAction)
        // roleType is set only when the user name is non-empty. Otherwise it stays an empty
        // string, and neither role branch below runs.
        val userInfoStr = AppUtils.getUserData(activity!!)
        val userDatum = Gson().fromJson(userInfoStr, UserMainObject::class.java)

        if(userDatum != null){
            if(userDatum.data.userName != null && userDatum.data.userName.isNotEmpty()){
                homeBinding?.userNameView!!.text = userDatum.data.userName
                roleType = userDatum.data.roleType
                if(userDatum.data.profileInfos.userPicture != null && userDatum.data.profileInfos.userPicture.isNotEmpty()){
                    Glide.with(activity!!)
                        .load(userDatum.data.profileInfos.userPicture)
                        .apply(RequestOptions().circleCrop())
                        .error(R.drawable.homeuser)
                        .placeholder(R.drawable.homeuser)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(homeBinding?.profileImage!!)
                }
                if(userDatum.data.profileInfos.userBrtNumber != null && userDatum.data.profileInfos.userBrtNumber.isNotEmpty()){
                    homeBinding?.tigerIdView?.visibility = View.VISIBLE
                    homeBinding?.tigerIdView?.text = getString(R.string.tiger_force_id)+" : "+userDatum.data.profileInfos.userBrtNumber
                    homeBinding?.tigerIdView?.setOnClickListener(this)
                }
            }
            // The resolver role takes over back presses through handleBack, which shows an exit
            // prompt. The tiger role clears the callback.
            if(roleType!!.equals(getString(R.string.resolver_1), ignoreCase = true)){
                (activity as ToolbarDrawerActivity).setBackPressCallback(this)
                // If an earlier sync was saved, the grid is filled from that JSON straight away,
                // before any network call.
                if (AppUtils.isSynced(activity!!)) {
                    val localJson = AppUtils.getSyncDataJson(activity!!)
                    val localData = Gson().fromJson(localJson, ResolverResponse::class.java)
                    var servicesList = localData.data.services
                    servicesList = filterOutDisabledServices(servicesList)
                    Collections.sort(servicesList, ServiceComparator())
                    resolverAdapter = ResolverServicesAdapter(activity,servicesList,localData.data,this)
                    homeBinding?.dashboardRecycler?.adapter=resolverAdapter
                }
            }else if(roleType!!.equals(getString(R.string.tiger), ignoreCase = true)){
                (activity as ToolbarDrawerActivity).setBackPressCallback(null)
                if (AppUtils.isSynced(activity!!)) {
                    val localJson = AppUtils.getSyncDataJson(activity!!)
                    val localData = Gson().fromJson(localJson, SyncDataMainObject::class.java)
                    var servicesList = localData.data.services
                    servicesList = filterServicesByType(servicesList, serviceType)
                    Collections.sort(servicesList, ServiceComparator())
                    tigerAdapter = TigerServicesAdapter(activity,servicesList,localData.data,this)
                    homeBinding?.dashboardRecycler?.adapter=tigerAdapter
                }
            }

        }

        if(userDatum == null) return
        // If the profile is incomplete, the form dialog comes first. Its confirm then leads to the
        // same location-or-sync choice as the else branch.
        val profileComplete: Boolean = isProfileComplete(userDatum.data.profileInfos)

        if(!profileComplete){
            val userName = userDatum.data.userName
            val fDialog = UpdateUserInfoDialog(userName, "", "", "", 2, object : AlertListener{
                override fun onDialogCancel(callRefCode: Int) {

                }

                override fun onDialogOk(callRefCode: Int) {
                    // A tiger user with profileStatus 0 is asked for a location before syncing.
                    // Everyone else goes straight to the sync check.
                    if(userDatum.data.profileStatus == 0 && roleType.equals(getString(R.string.tiger), ignoreCase = true)){
                        showSubmitLocationDialog()
                    }else{
                        verifyConnection()
                    }
                }

            }, false, userDatum.data.profileInfos)
            fDialog.show(childFragmentManager, "Alert")
        }else{
            if(userDatum.data.profileStatus == 0 && roleType.equals(getString(R.string.tiger), ignoreCase = true)){
                showSubmitLocationDialog()
            }else{
                verifyConnection()
            }
        }

    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }

    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {

        if(isChecked) {
            checkedState = 1
        } else {
            checkedState = 0
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogout -> {
                val dialogMsg = getString(R.string.logout_1)
                showLogoutDialog(dialogMsg)
            }
            R.id.btnChangePassword -> ChangePasswordDialog(resources.getString(R.string.change_password), "", "", "", requestCode2, ReceiverDialogListener(), false).show(childFragmentManager, "Alert")

            // The change-password dialog is given the stored user data and the same request code
            // as the receiver path.
            R.id.tvTigerId -> {
                val loginObj = Gson().fromJson(
                    AppUtils.getUserData(activity!!),
                    UserMainObject::class.java
                )
                val title = resources.getString(R.string.change_password)
                var requestCode = requestCode2
                val f1 = ChangePasswordDialogListener()
                val passwordDialog = ChangePasswordWithUserDialog(title, "", "", "", requestCode, f1, false, loginObj.data)
                passwordDialog.show(childFragmentManager, "Alert")
            }
        }
    }

    class ReceiverDialogListener :
        AlertListener {
        override fun onDialogOk(requestCode: Int) {
        }

        override fun onDialogCancel(requestCode: Int) {
        }

    }

    override fun handleBack() {
        val message = resources.getString(R.string.are_your_you_to_exit)
        showExitDialog(message)
    }

    class ChangePasswordDialogListener :
        AlertListener {
        override fun onDialogOk(requestCode: Int) {
        }

        override fun onDialogCancel(requestCode: Int) {
        }

    }

    private fun showLogoutDialog(message: String) {
        val dialog:BaseDialog = ConfirmDialog(
            resources.getString(R.string.app_name),
            message, resources.getString(R.string.yes),
            resources.getString(R.string.no), 1, object : AlertListener {
                override fun onDialogOk(requestCode: Int) {
                    // The confirm button runs requestLogout. Cancelling keeps the user logged
                    // in.
                    requestLogout()
                }

                override fun onDialogCancel(requestCode: Int) {

                }
            }, true
        )
        dialog.show(fragmentManager!!, "Alert")
    }

    /**
     * This builds the body for both sync endpoints. If the package lookup fails, app_version is
     * left out and the rest is still sent. A JSONException returns whatever fields were put before
     * it.
     */
    private fun buildSyncPayload2() : JSONObject{
        val userInfoStr: String = AppUtils.getUserData(activity!!)
        val userDatum = Gson().fromJson(userInfoStr, UserMainObject::class.java)
        val mainObj = JSONObject()
        try {
            mainObj.put("u_id", userDatum.data.userId)
            try {
                val pInfo: PackageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                val version = pInfo.versionName
                mainObj.put("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            mainObj.put("mobile_access_token", userDatum.data.mobileAccessToken)
            mainObj.put("platform",getString(R.string.android))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return mainObj
    }

    /**
     * This returns a new list without bus stands, green selfie and sahulat bazar, compared
     * case-insensitively, and keeps the input order. An empty input gives an empty list.
     */
    private fun filterOutDisabledServices(serviceList: ArrayList<ServiceType>) : ArrayList<ServiceType>{
        var serviceList2 = ArrayList<ServiceType>()
        for(k in serviceList.indices){
            if(serviceList[k].serviceName.equals(getString(R.string.bus_stands_1),ignoreCase = true)){
                continue
            }
            if(serviceList[k].serviceName.equals(getString(R.string.green_selfie_1),ignoreCase = true)){
                continue
            }
            if(serviceList[k].serviceName.equals(getString(R.string.sahulat_bazar),ignoreCase = true)){
                continue
            }
            serviceList2.add(serviceList[k])
        }
        return serviceList2
    }

    /**
     * Keeps bus stands out in every case, then keeps a service only when its isCovid flag matches
     * serviceType: 0 for non_covid, 1 for covid. Any other serviceType, including the default
     * empty string, gives an empty list, so the grid shows nothing.
     */
    private fun filterServicesByType(serviceList: ArrayList<ServiceType>,  serviceType: String?) : ArrayList<ServiceType>{
        val serviceList3 = ArrayList<ServiceType>()
        for(k in serviceList.indices){
            if(serviceList[k].serviceName.equals(getString(R.string.bus_stands_1),ignoreCase = true)){
                continue
            }
             if (serviceType != null && serviceType.equals(getString(R.string.non_covid), ignoreCase = true) && serviceList[k].isCovid == 0) {
                serviceList3.add(serviceList[k])
             }else if (serviceType != null && serviceType.equals(getString(R.string.covid), ignoreCase = true) && serviceList[k].isCovid == 1) {
                 serviceList3.add(serviceList[k])
            }
        }
        return serviceList3
    }

    /**
     * Notifications already stored are skipped, so a sync that delivers the same notification
     * again does not duplicate it.
     */
    private fun handleNotification(obj : NotificationObject){
        if(!mDbManager.notificationExists(obj)){
            mDbManager.saveNotification(obj)
        }
    }

    // A field that is present but empty marks the profile as incomplete
    private fun isProfileComplete(obj : ProfileInfo) : Boolean{
        // A null field does not count as missing. For example, a null phone with every other field
        // filled still counts as complete.
        var incompleteProfile: Boolean = obj.userCnic != null && obj.userCnic.isEmpty()
        if(obj.userPhone != null && obj.userPhone.isEmpty()){
            incompleteProfile = true
        }
        if(obj.userOccupationId != null && obj.userOccupationId.isEmpty()){
            incompleteProfile = true
        }
        if(obj.userGenderId != null && obj.userGenderId.isEmpty()){
            incompleteProfile = true
        }
        if(obj.userAddress != null && obj.userAddress.isEmpty()){
            incompleteProfile = true
        }
        if(obj.userPicture != null && obj.userPicture.isEmpty()){
            incompleteProfile = true
        }
        return !incompleteProfile
    }
}
