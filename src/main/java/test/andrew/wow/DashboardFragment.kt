/*
 * Runs the home dashboard. It reads the stored user data to show the name, picture and role, then
 * opens the COVID and non-COVID services screens, the logout flow, and the contact, password and
 * notification screens that are requested by local broadcasts. While the fragment is resumed,
 * SyncReceiver listens on four intent actions, and it is unregistered again in onPause. When the
 * last refresh is stale, the role decides which sync endpoint receives the request. The answer
 * comes back through handleServerResponse and is handed straight to SyncReceiver, which stores any
 * new notifications and refreshes the badge.
 */
package test.andrew.wow

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valletia.covid.R
import com.valletia.covid.activities.LoginActivity
import com.valletia.covid.constants.Globals
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * The back-press callback is registered with the hosting ToolbarDrawerActivity in setupListeners,
 * so the cast there requires that activity type.
 */
class DashboardFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener, ToolbarDrawerActivity.BackPressCallback {
    //region variables
    var binding: DashBoardCovidNonCovidScreenLayoutBinding? = null
    /**
     * One receiver instance serves all four filters, so the single unregister call in onPause
     * removes every registration.
     */
    private var syncReceiver: SyncReceiver? = null

    /**
     * These filters are built in setupListeners and dereferenced with !! in onResume, so
     * setupListeners has to run first, which onCreateView guarantees.
     */
    var recDataFilter: IntentFilter? = null

    //AppNotification
    var notificationsFilter: IntentFilter? = null

    var contactUsFilter: IntentFilter? = null
    var changePwdFilter: IntentFilter? = null
    /**
     * This stays empty unless the stored user has a non-empty uName. An empty role matches neither
     * branch in syncData, so no sync request is sent.
     */
    private var roleType: String = ""
    /**
     * Passed to ChangePasswordDialog as its id. The dialog's listener ignores it.
     */
    private val changePasswordRequestCode = 12
    //endregion

    override fun initLayout(v: View) {}

    fun initData(bundle: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setupListeners writes into the binding, so the binding must be inflated before either
        // setup call runs.
        binding = DataBindingUtil.inflate<DashBoardCovidNonCovidScreenLayoutBinding>(inflater, getLayoutResId(), container, false)
        setupListeners()
        setupViews()
        return binding!!.root
    }

    override fun getLayoutResId(): Int {
        return R.layout.dash_board_covid_non_covid_screen_layout

    }

    override fun restoreState(savedInstanceState: Bundle?) {}

    override fun setupListeners() {
        // mDbManager is used later by saveNotification to check for and store notifications.
        mDbManager = LocalDatabaseManager.getInstance(activity)
        syncReceiver = SyncReceiver()


        recDataFilter = IntentFilter(recDataAction)
        contactUsFilter = IntentFilter(openContactUsAction)
        changePwdFilter = IntentFilter(openChangePwdAction)
        notificationsFilter = IntentFilter(notificationsAction)//AppNotification
        requestGpsLocation()
        requestNetworkLocation()
        (activity as ToolbarDrawerActivity).setBackPressCallback(this)
        // Parses the same stored user JSON that buildSyncRequest and SyncReceiver parse again
        // later. A null result leaves the default name, picture and role in place.
        val userData: String = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson<UserMainObject>(userData, UserMainObject::class.java)
        if (userMainObject != null) {
            if (userMainObject.data.uName != null && userMainObject.data.uName.isNotEmpty()) {
                binding!!.tvUserName.text = userMainObject.data.uName
                roleType = userMainObject.data.roleType
                if (userMainObject.data.profileInfos.userPicture != null && userMainObject.data.profileInfos.userPicture.isNotEmpty()) {
                    // Turning off both the memory cache and the disk cache makes the picture
                    // reload from its source each time, so a changed profile picture appears at
                    // once. If the load fails, the homeuser drawable is shown instead.
                    Glide
                            .with(activity!!)
                            .load(userMainObject.data.profileInfos.userPicture)
                            .apply(RequestOptions().circleCrop())
                            .placeholder(R.drawable.homeuser)
                            .error(R.drawable.homeuser)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(binding!!.userImage)

                }
            }

        }
    }

    override fun setupViews() {
        binding!!.btnCovid.setOnClickListener(this)
        binding!!.btnNonCovid.setOnClickListener(this)
        binding!!.btnLogout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val bundle = Bundle()
        when (v.id) {
            // Both service buttons open the same ServicesDashboardFragment. They differ only in
            // the "TYPE" string placed in the bundle.
            R.id.btnCovid -> {
                bundle.putString("TYPE", getString(R.string.covid))
                replaceFragment(ServicesDashboardFragment.newInstance(bundle, "", -1), true, false, true, "")
            }
            R.id.btnNonCovid -> {
                bundle.putString("TYPE", getString(R.string.non_covid))
                replaceFragment(ServicesDashboardFragment.newInstance(bundle, "", -1), true, false, true, "")
            }
            // Logout only asks for confirmation here. The request itself goes out from the
            // dialog's OK callback.
            R.id.btnLogout -> {

                val message = getString(R.string.logout_1)
                showLogoutDialog(message)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initLocation()
        showActionViews()
        updateNotificationBadge()
        updateCountBadge()
        refreshIfStale()
        // Registration happens on every resume and is undone on every pause, so broadcasts are
        // only handled while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, recDataFilter!!) //RecData
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, contactUsFilter!!)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, changePwdFilter!!)
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver!!, notificationsFilter!!)
        setActivityTitle(resources.getString(R.string.home))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(syncReceiver!!)
    }

    // syncs again once the last refresh is more than a day (1440 minutes) old
    private fun refreshIfStale() {
        // An empty value means no sync has been recorded yet, and in that case no automatic sync
        // starts here. SyncReceiver writes this value after each sync response.
        if (AppUtils.getLastRefreshTime(activity).isNotEmpty()) {
            val parsedPrevious = AppUtils.formatDate(AppUtils.getLastRefreshTime(activity).toLong(), Globals.DATE_TIME_FORMAT)
            val currTime = Calendar.getInstance().timeInMillis
            val parsedCurrent = AppUtils.formatDate(currTime, Globals.DATE_TIME_FORMAT)
            // Both times go through Globals.DATE_TIME_FORMAT and back, so the difference is measured at
            // that format's precision. For example, 1441 minutes syncs, while exactly 1440 does
            // not.
            val timeDifferenceInMinutes = AppUtils.getMinutesBetween(AppUtils.parseDate(parsedPrevious, Globals.DATE_TIME_FORMAT), AppUtils.parseDate(parsedCurrent, Globals.DATE_TIME_FORMAT))
            if (timeDifferenceInMinutes > 1440) {
                syncData()
            }
        }
    }

    /**
     * Only ids 2 and 422 trigger an action. The no-network alert from syncData uses id -1, so
     * cancelling it does nothing.
     */
    override fun onDialogCancel(id: Int) {
        when (id) {
            2 -> initLocation()
            5 -> return
            10 -> return
            422 -> logoutAndFinish()
        }
    }

    override fun onDialogOk(id: Int) {}

    override fun onSpinnerItemIndex(tag: String, position: Int) {}

    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) {}

    override fun handleServerResponse(`object`: String?, id: Int) {
        // Null or empty bodies are dropped silently, and the smart cast that follows relies on
        // this early return.
        if (`object`.isNullOrEmpty()) return
        // A body that starts with "<", or with a newline and then "<", is treated as markup rather
        // than JSON and is shown as an error instead of being parsed.
        if (`object`.startsWith("<") || `object`.startsWith("\n<")) showErrorDialog(`object`) else when (id) {
            -1 -> {
                val messageObject = Gson().fromJson<MessageObject>(`object`, MessageObject::class.java)
                if (messageObject.success) {
                    AppUtils.setSyncDataJson(`object`, activity!!)
                    syncReceiver!!.onReceive(activity!!, Intent().putExtra("type", "data").putExtra("data", `object`))
                } else handleResponseMessage(messageObject)
            }
            -18 -> {
                // For id -18, a successful response clears the stored user info, the id list, the
                // sync flag and the last refresh time. It then opens LoginActivity and finishes
                // this activity.
                val messageObject = Gson().fromJson<MessageObject>(`object`, MessageObject::class.java)
                if (messageObject.isSuccess) {
                    AppUtils.storeUserInfo("", activity!!)
                    AppUtils.saveIdList(ArrayList<Int>(), activity!!)
                    AppUtils.setSynced(false, activity!!)
                    AppUtils.setLastRefreshTime(activity!!, "")
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                    activity!!.finish()
                } else handleResponseMessage(messageObject)
            }
        }
    }

    override fun handleBack() {
        val message = resources.getString(R.string.are_your_you_to_exit)
        showExitDialog(message)
    }

    //region Syncing methods
    private fun syncData() {
        // The role is compared without regard to case. Each matching role posts to its own
        // endpoint path joined onto the base URL, and both decoded strings are read as UTF-8.
        if (roleType.equals(getString(R.string.tiger), true)) {
            // Without a network, an alert with id -1 is shown and no request is made. The refresh
            // time is not updated, so the next resume tries again.
            if (NetworkUtils.isNetworkAvailable(activity!!)) postJson(String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.getSyncDataMobile(), Base64.DEFAULT), Charsets.UTF_8), -1, buildSyncRequest()) else {
                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_internet_connection), getString(R.string.ok), this, -1)
            }
        } else if (roleType.equals(getString(R.string.resolver_1), true)) {
            if (NetworkUtils.isNetworkAvailable(activity!!)) postJson(String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) + String(Base64.decode(Globals.getSyncDataResolverMobile(), Base64.DEFAULT), Charsets.UTF_8), -1, buildSyncRequest()) else {
                DialogHelper.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_internet_connection), getString(R.string.ok), this, -1)
            }
        }
    }

    /**
     * Each field is put in order inside one try block. A JSONException stops the remaining puts
     * but still returns the partly filled object.
     */
    private fun buildSyncRequest(): JSONObject {
        val userData: String = AppUtils.getUserData(activity!!)
        val userMainObject = Gson().fromJson<UserMainObject>(userData, UserMainObject::class.java)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("u_id", userMainObject.data.uId)
            // The inner catch means a missing package entry only leaves out app_version, while the
            // token and platform are still sent.
            try {
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                jsonObject.put("app_version", pInfo.versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            jsonObject.put("mobile_access_token", userMainObject.data.mobileAccessToken)
            jsonObject.put("platform", getString(R.string.android))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }


    /**
     * Confirming runs requestLogout, and cancelling leaves everything as it is.
     */
    private fun showLogoutDialog(message: String) {
        // The dialog gets its own listener instead of this fragment, so the fragment's
        // onDialogCancel id handling does not apply to it.
        val alertDialog = ConfirmDialog(resources.getString(R.string.app_name), message,
                resources.getString(R.string.yes), resources.getString(R.string.no), 1, object : AlertListener {
            override fun onDialogOk(id: Int) {
                requestLogout()

            }

            override fun onDialogCancel(id: Int) {
            }
        }, true)
        alertDialog.show(fragmentManager!!, "Alert")
    }

    internal inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Kotlin's nullable equals returns false for a missing extra. An intent without a
            // "type" therefore falls through to the data branch.
            val apiTag = intent.getStringExtra("type")
            if (apiTag.equals("contactUs", ignoreCase = true)) {
                val contactUsFragment = ContactUsFragment.newInstance(Bundle(), "", -1)
                replaceFragment(contactUsFragment, true, false, true, contactUsFragment.fragmentTitle)
            } else if (apiTag.equals("password", ignoreCase = true)) {
                val changePasswordDialog = ChangePasswordDialog(resources.getString(R.string.change_password), "", "", "", changePasswordRequestCode, SilentAlertListener(), false)
                changePasswordDialog.show(childFragmentManager, "Alert")
            } else if (apiTag.equals("notifications", ignoreCase = true)) {
                val notificationsFragment = NotificationsFragment.newInstance(Bundle(), "", -1)
                replaceFragment(notificationsFragment, true, false, true, notificationsFragment.fragmentTitle)
            } else {
                // The refresh time is written before the role check, so a response for any role
                // marks the data as fresh.
                val userMainObject = Gson().fromJson<UserMainObject>(AppUtils.getUserData(activity!!), UserMainObject::class.java)
                val c = Calendar.getInstance()
                AppUtils.setLastRefreshTime(activity, c.timeInMillis.toString())
                if (userMainObject != null) {
                    roleType = userMainObject.data.roleType
                    if (roleType.equals(getString(R.string.resolver_1), true)) {
                        val jsonResponse = intent.getStringExtra("data")
                        val resolverObject = Gson().fromJson<ResolverResponse>(jsonResponse, ResolverResponse::class.java)
                        // Each notification goes through saveNotification, so repeated syncs do
                        // not store duplicates.
                        for (i in resolverObject.data.notificationObjects.indices) {
                            saveNotification(resolverObject.data.notificationObjects[i])
                        }
                    } else if (roleType.equals(getString(R.string.tiger), true)) {
                        val jsonResponse = intent.getStringExtra("data")
                        val syncDataMainObject = Gson().fromJson<SyncDataMainObject>(jsonResponse, SyncDataMainObject::class.java)
                        // The badge is updated both before and after the notifications are saved.
                        // The call after the loop is the one that reflects the newly stored items.
                        updateNotificationBadge()
                        for (i in syncDataMainObject.data.notificationObjects.indices) {
                            saveNotification(syncDataMainObject.data.notificationObjects[i])
                        }
                    }
                    updateNotificationBadge()
                }
            }
        }

        /**
         * Both callbacks are empty, so the change-password dialog's buttons start nothing in this
         * fragment.
         */
        private inner class SilentAlertListener : AlertListener {
            override fun onDialogOk(id: Int) {}
            override fun onDialogCancel(id: Int) {}
        }
    }

    //endregion
    //region AppNotification
    private fun saveNotification(notification: NotificationObject) {
        // The existence check comes first, so a notification that is already stored is skipped
        // rather than inserted again.
        if (!mDbManager.notificationExists(notification)) mDbManager.saveNotification(notification)
    }
    //endregion

    companion object Factory {
        /**
         * This lives in the companion object and is shared by every instance. It holds the
         * arguments from the most recent newInstance call.
         */
        private var pendingArgs: Bundle? = null

        /**
         * These action strings must match the ones senders use with LocalBroadcastManager. They
         * are declared as var, so they can be reassigned at runtime.
         */
        var recDataAction = "REC_DATA"
        var openContactUsAction = "openContactUs"
        var openChangePwdAction = "openChangePwd"
        var notificationsAction = "notifications"

        /**
         * The title and error code are set as properties, not stored in the arguments bundle.
         */
        fun newInstance(args: Bundle, title: String, lastErrorCode: Int): DashboardFragment {
            val fragment = DashboardFragment()
            fragment.arguments = args
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            pendingArgs = args
            return fragment
        }
    }
}
