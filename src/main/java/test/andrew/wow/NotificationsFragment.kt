/*
 * Shows the stored notifications, newest first, and marks them opened. setupListeners reads them
 * from mDbManager and sorts them. It hands copies to NotificationAdapter, then saves each unopened
 * one back as "yes". An empty result hides the list and shows the no-record text instead. onStart
 * sets the title and refreshes the notification badge.
 */
package test.andrew.wow

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R

/**
 * The notifications screen: lists the notifications the syncs stored, newest first, and marks
 * them as opened so the toolbar badge clears.
 */
class NotificationsFragment : BaseFragment() {

    private var notificationsList: RecyclerView? = null
    private var noRecordText: TextView? = null

    override fun getLayoutResId(): Int = R.layout.notifications_fragment_layout

    override fun initLayout(view: View) {
        notificationsList = view.findViewById(R.id.rvNotifications)
        noRecordText = view.findViewById(R.id.tvNoRecord)
        // The list needs this layout manager before the adapter set in setupListeners can show any
        // rows.
        notificationsList!!.layoutManager = LinearLayoutManager(activity)
    }

    override fun setupViews() {}

    override fun setupListeners() {
        (activity as ToolbarDrawerActivity).setBackPressCallback(null)
        val notifications = mDbManager.getAllNotifications()
        // createdAt values are compared as text in reverse order, so "b" comes before "a". A null
        // time counts as empty and sorts last.
        notifications.sortWith(Comparator { a, b -> (b.createdAt ?: "").compareTo(a.createdAt ?: "") })
        if (notifications.isEmpty()) {
            notificationsList?.visibility = View.GONE
            noRecordText?.visibility = View.VISIBLE
        } else {
            // The copies are taken before the loop below sets isOpened to "yes" on the originals.
            // This way the adapter still sees "no" and shows this visit's unread rows in bold.
            notificationsList?.adapter = NotificationAdapter(ArrayList(notifications.map { copyOf(it) }))
            for (notification in notifications) {
                // Only notifications not yet "yes" are saved, so a second visit with nothing new
                // writes nothing.
                if (notification.isOpened != "yes") {
                    notification.isOpened = "yes"
                    mDbManager.saveNotification(notification)
                }
            }
        }
    }

    private fun copyOf(source: NotificationObject): NotificationObject {
        val copy = NotificationObject()
        copy.id = source.id
        copy.provinceId = source.provinceId
        copy.districtId = source.districtId
        copy.townId = source.townId
        copy.text = source.text
        copy.status = source.status
        copy.createdAt = source.createdAt
        copy.isOpened = source.isOpened
        return copy
    }

    override fun restoreState(savedInstanceState: Bundle?) {}

    override fun onStart() {
        super.onStart()
        setActivityTitle(resources.getString(R.string.notifications))
        updateNotificationBadge()
    }

    override fun handleServerResponse(response: String?, requestCode: Int) {}

    companion object Factory {
        @JvmStatic
        fun newInstance(args: Bundle, title: String, lastErrorCode: Int): NotificationsFragment {
            val fragment = NotificationsFragment()
            fragment.arguments = args
            fragment.fragmentTitle = title
            fragment.lastErrorCode = lastErrorCode
            return fragment
        }
    }
}
