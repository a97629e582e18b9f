/*
 * Shows the actions taken at one place. setupListeners reads the place id and type from the
 * arguments, builds a JSON request from them and the stored user, and posts it when the network is
 * up. handleServerResponse then fills the list or shows the no-record text. The reads must come
 * first, because buildHistoryRequest sends placeId and placeType. The two methods are tied
 * together by request code -9.
 */
package test.andrew.wow

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import org.json.JSONException
import org.json.JSONObject

/**
 * Resolver: the history of actions taken at one place (GlobalKeys.PLACE_ID) of one service type
 * ("TYPE"), fetched from the server.
 */
class PlaceViewHistoryFragment : BaseFragment() {

    private var historyList: RecyclerView? = null
    private var headerText: TextView? = null
    private var noRecordText: TextView? = null
    private var placeId = 0
    private var placeType = ""

    override fun getLayoutResId(): Int = R.layout.place_view_history_fragment_layout

    override fun initLayout(view: View) {
        historyList = view.findViewById(R.id.rvHistory)
        headerText = view.findViewById(R.id.tvHeader)
        noRecordText = view.findViewById(R.id.tvNoRecord)
        // The layout must contain rvHistory, otherwise this throws.
        historyList!!.layoutManager = LinearLayoutManager(activity)
    }

    override fun setupViews() {}

    override fun setupListeners() {
        val args = arguments
        if (args != null) {
            // A missing id sends 0, and a missing "TYPE" leaves the header and place_type empty.
            placeId = args.getInt(Globals.GlobalKeys.PLACE_ID, 0)
            placeType = args.getString("TYPE") ?: ""
        }
        headerText?.text = placeType
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // When offline only the error dialog is shown, and nothing is posted.
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            // The full URL is the decoded base URL followed by the decoded endpoint path. Both are
            // Base64 text read as UTF-8.
            val url = String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8) +
                    String(Base64.decode(Globals.getPlaceVisitHistory(), Base64.DEFAULT), Charsets.UTF_8)
            postJson(url, -9, buildHistoryRequest())
        } else {
            showErrorDialog(getString(R.string.check_internet_connection))
        }
    }

    private fun buildHistoryRequest(): JSONObject {
        // Requires stored user data whose data object carries the user id and access token.
        val user = Gson().fromJson(AppUtils.getUserData(activity!!), UserMainObject::class.java)
        val json = JSONObject()
        try {
            json.put(Globals.GlobalKeys.USER_ID, user.data.userId)
            json.put(Globals.GlobalKeys.PLACE_ID, placeId)
            json.put("place_type", placeType)
            // Nested so that a missing package only drops app_version and leaves the other fields
            // in place.
            try {
                json.put("app_version", activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            json.put("mobile_access_token", user.data.mobileAccessToken)
            json.put("platform", getString(R.string.android))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    override fun handleServerResponse(response: String?, requestCode: Int) {
        // Replies meant for other request codes are ignored.
        if (response.isNullOrEmpty() || requestCode != -9) return
        // Text that is not a JSON object is shown to the user as it stands.
        if (!response.startsWith("{")) {
            showErrorDialog(response)
            return
        }
        // The reply is parsed twice: first for the success flag, then as PlaceHistoryResponse for
        // the list.
        val message = Gson().fromJson(response, MessageObject::class.java)
        if (!message.success) {
            handleResponseMessage(message)
            return
        }
        val history = Gson().fromJson(response, PlaceHistoryResponse::class.java).data
        // A null list and an empty list both lead to the no-record text.
        if (history == null || history.isEmpty()) {
            historyList?.visibility = View.GONE
            noRecordText?.visibility = View.VISIBLE
        } else {
            historyList?.visibility = View.VISIBLE
            noRecordText?.visibility = View.GONE
            // A new adapter is made for each reply, replacing the old rows.
            historyList?.adapter = PlaceHistoryAdapter(activity, history)
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {}

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts, so the title and hidden action views are set again
        // after returning to it.
        hideActionViews()
        setActivityTitle(resources.getString(R.string.place_view_history))
    }

    companion object {
        /**
         * args should hold an int under PLACE_ID and a string under "TYPE"; both are read later in
         * setupListeners.
         */
        fun create(args: Bundle, title: String, lastErrorCode: Int): PlaceViewHistoryFragment {
            val fragment = PlaceViewHistoryFragment()
            fragment.arguments = args
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            return fragment
        }
    }
}
