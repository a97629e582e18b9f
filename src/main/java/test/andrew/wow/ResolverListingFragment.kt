/*
 * Shows one category of resolver records, chosen by the "TYPE" argument, from sync JSON that
 * AppUtils stores and Gson parses. setupListeners loads that category, sorts it and binds it to a
 * ResolverAdapter, or shows the no-record text when it is empty. A spinner choice on a row opens
 * navigation, a resolution form or the place history. When the form returns RESULT_OK with a
 * parcelable "object", the matching record is dropped by placeVisitId. The trimmed list is then
 * written back into the parsed data and saved as JSON, and the list is rebound after 500 ms.
 */
package test.andrew.wow

import com.google.gson.Gson
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import com.valletia.covid.constants.Globals
import com.valletia.covid.objects.resolver.ResolverInfoObject
import com.valletia.covid.objects.resolver.SyncResolverDataMobileSubObject
import org.json.JSONObject
import java.util.Collections

class ResolverListingFragment : BaseFragment(), BaseFragment.OnSpinnerSelectListener, AlertListener,
        ToolbarDrawerActivity.BackPressCallback,ResolverAdapter.OnItemSpinnerListener 
{
    
    private var recyclerView : RecyclerView? = null
    var adapter :ResolverAdapter? = null
    private var headerText :TextView? = null
    private var titleText :TextView? = null
    private var submissionDateText :TextView? = null
    private var actionText :TextView? = null
    private var noRecordText :TextView? = null
    private var mainLayout: LinearLayout? = null
    // Parsed sync data, shared by subList and updateResolverData. updateResolverData changes it in
    // place and saves it again.
    var resolverData : ResolverResponse? = null
    // Rows currently shown. It stays empty when listType is not a resolver category, which makes
    // setupListeners show the no-record view.
    var resolverList = ArrayList<ResolverInfoObject>()
    var selectedResolverInfo : ResolverInfoObject? = null
    
    // Filled from the "TYPE" argument in setupListeners. It is compared case-insensitively with
    // string resources to pick the category and the column title.
    var listType: String? = ""
    
    companion object{
        
        /**
         * Stores the bundle as arguments along with the title and error code, so setupListeners
         * can read "TYPE" from the bundle later.
         */
        fun newInstance(bundle: Bundle, title: String, errorCode: Int): ResolverListingFragment {
            val frag = ResolverListingFragment().also {
                it.arguments = bundle
                it.fragmentTitle = title
                it.lastErrorCode = errorCode
            }
            return frag
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun handleServerResponse(response: String, requestCode: Int) 
    {

    }
    
    override fun onDialogOk(requestCode: Int) {
    }
    
    override fun onDialogCancel(requestCode: Int) {
    }
    
    override fun setupViews() 
    {

    }

    override fun onClick(view: View) {
    }
    
    override fun initLayout(v: View) 
    {
        recyclerView = v.findViewById(R.id.rvResolver)
        headerText = v.findViewById(R.id.tvHeader)
        titleText = v.findViewById(R.id.tvTitle)
        submissionDateText = v.findViewById(R.id.tvSubmissionDate)
        actionText = v.findViewById(R.id.tvAction)
        noRecordText = v.findViewById(R.id.tvNoRecord)
        mainLayout = v.findViewById(R.id.llMain)
        // LinearLayoutManager lays rows out vertically by default. The adapter is attached
        // separately, in setupListeners or refreshResolverList.
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
    }
    
    override fun getLayoutResId(): Int 
    {
        return R.layout.unresolved_violation_listing_fragment_layout
    }
    
    override fun handleBack() 
    {

    }
    
    override fun setupListeners() 
    {
        if (arguments != null){
            // This same "TYPE" value is passed on to the history and resolution screens.
            listType = arguments!!.getString("TYPE")
        }
        headerText!!.text = listType
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        // Stored JSON is parsed again each time this runs, so resolutions saved earlier through
        // updateResolverData are reflected.
        resolverData = Gson().fromJson(AppUtils.getSyncDataJson(activity!!),ResolverResponse::class.java)
        if (listType != null) {
            if (isResolverListType(listType!!)) {
                Collections.sort(subList(resolverData?.data, listType!!), ResolverComparator())
                resolverList = subList(resolverData!!.data, listType!!)!!
            }

            // An empty or unmatched category hides the main layout and shows the no-record text
            // instead of an adapter.
            if(resolverList.size > 0){
                adapter = ResolverAdapter(activity,resolverList,this)
                recyclerView!!.adapter = adapter
            }else{
                mainLayout?.visibility = View.GONE
                noRecordText?.visibility = View.VISIBLE
            }
        }

        // Picks the column heading. For example, a type equal to the transport string (any case)
        // gets the bus number heading, and a bus stands type gets the bus stands heading. Every
        // other type falls back to place name.
        val titleRes = when {
            listType!!.equals(getString(R.string.transport), true) -> R.string.bus_no
            listType!!.equals(getString(R.string.bus_stands_1), true) -> R.string.bus_stands_1
            else -> R.string.place_name
        }
        titleText!!.text = getString(titleRes)
    }
    
    override fun restoreState(savedInstanceState: Bundle?) 
    {

    }
    
    override fun onSpinnerItemSelected(tag: String, spinnerObject: SpinnerItem) 
    {
        // Only logs the chosen title; this callback drives nothing else here.
        Log.wtf("tag",spinnerObject.title)
    }
    
    override fun onStart() 
    {
        super.onStart()

        hideActionViews()

        setActivityTitle(resources.getString(R.string.list_of_unresolve_violation))
    }

    // Request code 100 matches the target request code set in showResolveDetail, so only results
    // from the resolution form refresh the list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && data != null) {
                selectedResolverInfo = data.getParcelableExtra("object")
                refreshResolverList(selectedResolverInfo)
            }
            // Falls back to 0 when the "ObjectId" extra is missing. The value is only logged.
            val result = data?.getIntExtra("ObjectId", 0)
            Log.wtf("data",result!!.toString())
        }
       }

    // Whether the given type has its own list in the resolver data
    private fun isResolverListType(type: String): Boolean {
        // Holds thirteen categories. The case-insensitive match means that "MARKET" and "market"
        // both match the market string.
        return listOf(
            R.string.religious_activities, R.string.market, R.string.price_control_1, R.string.transport,
            R.string.parks_1, R.string.offices_1, R.string.industries_opening, R.string.industries_daily,
            R.string.smart_lock_down_1, R.string.panah_gah_1, R.string.educational_institutes_1,
            R.string.solid_waste_1, R.string.utility_stores
        ).any { type.equals(getString(it), true) }
    }

    // Maps a type to the matching list on the sync data. It returns null for an unknown type or
    // null data. It covers the same thirteen categories as isResolverListType and
    // updateResolverData, so a new category must be added to all three.
    private fun subList(subObject: SyncResolverDataMobileSubObject?,listType:String):ArrayList<ResolverInfoObject>?{
        return when{
            listType.equals(getString(R.string.religious_activities),true) -> subObject?.religiousActivities


            listType.equals(getString(R.string.market),true) ->subObject?.market

            listType.equals(getString(R.string.price_control_1),true) ->subObject?.priceControl

            listType.equals(getString(R.string.transport),true) ->subObject?.transport

            listType.equals(getString(R.string.parks_1),true) -> subObject?.parks

            listType.equals(getString(R.string.offices_1),true) -> subObject?.offices

            listType.equals(getString(R.string.industries_opening),true) -> subObject?.industriesOpening

            listType.equals(getString(R.string.industries_daily),true) ->subObject?.industriesDaily

            listType.equals(getString(R.string.smart_lock_down_1),true) -> subObject?.smartLockDown

            listType.equals(getString(R.string.panah_gah_1),true) -> subObject?.panahGah

            listType.equals(getString(R.string.educational_institutes_1),true) -> subObject?.educationalInstitutes

            listType.equals(getString(R.string.solid_waste_1),true) ->subObject?.solidWaste

            listType.equals(getString(R.string.utility_stores),true) -> subObject?.utilityStores

            else -> null
        }
    }

    // Replaces the current category's list in resolverData with the given list and updates
    // this.resolverList. It then serializes the whole resolverData and stores it, so the removal
    // survives the next parse in setupListeners.
    private fun updateResolverData(resolverList:ArrayList<ResolverInfoObject>){
        if (listType != null) {
            var subObject = resolverData?.data
            val type = listType!!
            when{
                type.equals(getString(R.string.religious_activities),true) -> subObject?.religiousActivities = resolverList


                type.equals(getString(R.string.market),true) -> subObject?.market = resolverList

                type.equals(getString(R.string.price_control_1),true) -> {
                    subObject?.priceControl = resolverList
                }
                type.equals(getString(R.string.transport),true) -> {
                    subObject?.transport = resolverList
                }

                type.equals(getString(R.string.parks_1),true) -> {
                    subObject?.parks = resolverList
                }
                type.equals(getString(R.string.offices_1),true) -> {
                    subObject?.offices = resolverList
                }
                type.equals(getString(R.string.industries_opening),true) -> {
                    subObject?.industriesOpening = resolverList
                }
                type.equals(getString(R.string.industries_daily),true) -> {
                    subObject?.industriesDaily = resolverList
                }
                type.equals(getString(R.string.smart_lock_down_1),true) -> {
                    subObject?.smartLockDown = resolverList
                }
                type.equals(getString(R.string.panah_gah_1),true) -> {
                    subObject?.panahGah = resolverList
                }
                type.equals(getString(R.string.educational_institutes_1),true) -> {
                    subObject?.educationalInstitutes = resolverList
                }

                type.equals(getString(R.string.solid_waste_1),true) -> subObject?.solidWaste = resolverList

                type.equals(getString(R.string.utility_stores),true) -> subObject?.utilityStores	= resolverList

            }
            this.resolverList = resolverList
            val dataJson = Gson().toJson(resolverData)
            // The Gson output is re-parsed into a JSONObject, and JSONObject's rendering is the
            // string that gets stored.
            val json = JSONObject(dataJson).toString()
            AppUtils.setSyncDataJson(json,activity!!)
        }
    }

    override fun onSpinnerItemSelected(view: View, position: Int, spinnerObject: SpinnerItem) {
        // Non-resolver types have no per-row records, so spinner actions are ignored for them.
        if (!isResolverListType(listType!!)) {
            return
        }
        val type = spinnerObject.title
        // Position indexes this category list. After a refresh, updateResolverData assigns the
        // same newList that the adapter shows, which keeps row positions and list indexes aligned.
        val records = subList(resolverData?.data,listType!!)
        when  {
            type.equals(getString(R.string.navigate), ignoreCase = true) ->{
                // Passes the row's visit latitude and longitude. Either may be null if the record
                // or list is missing.
                openNavigation(records?.get(position)?.placeVisitLat,records?.get(position)?.placeVisitLng)
            }
            type.equals(getString(R.string.resolve), ignoreCase = true) ->{

                showResolveDetail(records?.get(position))
            }
            type.equals(getString(R.string.history), ignoreCase = true) ->{

                showPlaceViewHistory(records?.get(position)?.placeId)
            }
        }
    }
    private fun showPlaceViewHistory(placeId: Int?) {

        val bundle = Bundle()
        // PLACE_ID is written only for a non-null id, so the history screen may receive a bundle
        // without it.
        if (placeId != null) {
            bundle.putInt(Globals.GlobalKeys.PLACE_ID,placeId)
        }
        bundle.putString("TYPE",listType)
        val placeViewHistoryListingFragment : BaseFragment = PlaceViewHistoryFragment.create(bundle,"", -1)
        replaceFragment(placeViewHistoryListingFragment,true,false,true,placeViewHistoryListingFragment.fragmentTitle)
    }
    private fun showResolveDetail(resolverInfo: ResolverInfoObject?) {

        val bundle = Bundle()
        bundle.putString("TYPE",listType)
        bundle.putParcelable("RESOLVE_INFO",resolverInfo)
        val fragment : ResolutionFormFragment = ResolutionFormFragment.newInstance(bundle,"", -1)
        // Makes this fragment the target with request code 100, which routes the form's result
        // back to onActivityResult here.
        fragment.setTargetFragment(this@ResolverListingFragment,100)
        replaceFragment(fragment,true,false,true,fragment.fragmentTitle)
    }



    override fun onSpinnerItemIndex(tag: String, index: Int) {
    }

    // Builds a new list without the resolved record. For example, with placeVisitIds 5, 7 and 9
    // and a selected id of 7, newList is 5 and 9. A null selection copies every row.
    private fun refreshResolverList(selected: ResolverInfoObject?) {
        val newList = ArrayList<ResolverInfoObject>()
        for (resolverInfoObjectTemp in resolverList) {
            val placeVisitId = resolverInfoObjectTemp.placeVisitId
            if (selected != null && placeVisitId == selected.placeVisitId) {
                continue
            }
            newList.add(resolverInfoObjectTemp)
        }

        // The no-argument Handler posts to the current thread's Looper. The rebind waits 500 ms,
        // and an empty result swaps in the no-record view.
        Handler().postDelayed({
            if (newList.size > 0) {
                adapter = ResolverAdapter(activity, newList, this)
                recyclerView!!.adapter = adapter
            } else {
                mainLayout?.visibility = View.GONE
                noRecordText?.visibility = View.VISIBLE
            }
        }, 500)
       // Runs immediately, before the delayed rebind, so stored data and resolverList already hold
       // newList when the adapter is replaced.
       updateResolverData(newList)
    }

}
