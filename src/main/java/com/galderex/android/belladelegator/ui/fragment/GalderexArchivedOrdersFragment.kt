/*
 * Shows the current user's delivered orders in a pull-to-refresh list and offers per-order actions
 * from a popup menu. onCreate must run first, since it reads the user from the host activity and
 * builds the adapter around the orders list. Orders load on view creation, on a pull from the top,
 * and when an evaluation dialog calls onDone. Each load runs a network request that calls back
 * into getAllStatuses, which swaps the rows into the list in place and refreshes the adapter. Menu
 * actions open an evaluation dialog, an invoice image preview or a complaint dialog.
 */
package com.galderex.android.belladelegator.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.adapters.ArchiveAdapter
import com.galderex.android.belladelegator.callbacks.GalderexResponseOrdersByStatus
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestOrdersByStatus
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import com.galderex.android.belladelegator.ui.dialogs.GalderexComplaintDialog
import com.galderex.android.belladelegator.ui.dialogs.GalderexEvaluationDialog
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class GalderexArchivedOrdersFragment : BaseFragment(),
        RefreshUI,
        GalderexResponseOrdersByStatus,
        SwipyRefreshLayout.OnRefreshListener,
        ArchiveAdapter.ArchiveActions {
    /**
     * Holds one shared fragment object, which the companion exposes lazily as instance.
     */
    object Holder { val instance = GalderexArchivedOrdersFragment() }
    private var user: User? = null
    /**
     * The adapter keeps this same list object, so it is only changed in place with clear and
     * addAll and is never reassigned.
     */
    private var orders = ArrayList<Order>()
    private var archiveAdapter: ArchiveAdapter? = null
    private var swipyRefreshLayout : SwipyRefreshLayout? = null

    companion object {
        val instance: GalderexArchivedOrdersFragment by lazy { Holder.instance }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the host is GalderexHostActivity2, or the cast throws. The user is read once here
        // and reused for every later request.
        user = (activity as GalderexHostActivity2).user
        archiveAdapter = ArchiveAdapter(context!!, orders, this)
    }

    /**
     * Only a pull from the top reloads the orders. Other directions are ignored.
     */
    override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
        when(direction){
            SwipyRefreshLayoutDirection.TOP -> {
                requestOrdersByStatus(TokenSharedPreferences.fetch(context), user!!.id, Status.delivered)
            }
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_galderex_archived_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lvArchiveOrders = view.findViewById<ListView>(R.id.lvArchiveOrders)
        lvArchiveOrders.adapter = archiveAdapter
        swipyRefreshLayout = view.findViewById(R.id.swipy)
        swipyRefreshLayout!!.setOnRefreshListener(this)
        // Runs on every view creation, so the list is fetched again whenever the view is rebuilt.
        requestOrdersByStatus(TokenSharedPreferences.fetch(context), user!!.id, Status.delivered)
    }

    private fun requestOrdersByStatus(token: String, delegatorId: Long, status : Status){
        // When offline, only a toast is shown, no progress is started and a pull's spinner stops.
        if (NetworkConnection.isOnline(context)){
            activeProgress()
            // The fragment takes both the timeout and the response callbacks, and the request is
            // kept in activityStop from BaseFragment.
            val request = GalderexRequestOrdersByStatus(activity!!, token, delegatorId, status)
            request.timeout = this
            request.responseOrderByStatus = this
            activityStop = request
            request.start()
        }else {
            if (swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
            showLongToast(intMsg = R.string.connection_network_fail)
        }
    }

    /**
     * Handles the request's result. It dismisses the progress started before the request, then
     * replaces the rows and stops the pull spinner if the view was created.
     */
    override fun getAllStatuses(orders: ArrayList<Order>) {
        progress!!.dismiss()
        this.orders.clear()
        this.orders.addAll(orders)
        archiveAdapter!!.notifyDataSetChanged()
        // Checks the passed list, which holds the same rows that were just copied in.
        if (orders.isEmpty()) showLongToast(getString(R.string.empty_orders))
        if(swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
    }

    @SuppressLint("RestrictedApi")
    override fun onShowOrderOptions(order: Order, imageView: ImageView) {
        val menuBuilder = MenuBuilder(context)
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.archive_order_menu, menuBuilder)
        val optionsMenu = MenuPopupHelper(context!!, menuBuilder, imageView)
        optionsMenu.setForceShowIcon(true)
        // Set Item Click Listener
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.customerEvaluation -> {
                        // An evaluation can be sent only when the order has neither a
                        // delegatorComment nor a userEvaluation. Otherwise a simple alert is
                        // shown.
                        if(order.delegatorComment == null && order.userEvaluation == null){
                            val evaluationDialog = GalderexEvaluationDialog.newInstance(order.id)
                            if (!evaluationDialog.isAdded){
                                // The dialog calls back through refreshUI, and onDone then reloads
                                // the list.
                                evaluationDialog.refreshUI = this@GalderexArchivedOrdersFragment
                                evaluationDialog.show(fragmentManager, "Evaluation_Dialog")
                            }
                        }else showSimpleAlert("لقد تم إرسال تقييم من قبل")
                        return true
                    }
                    R.id.invoiceImage -> {
                        // The first attachment whose type is "invoice_image" opens the preview
                        // with its url under "order_image_url" and ends the loop. If no attachment
                        // matches, the no_invoice toast is shown.
                        for (attach in order.attachments)
                            when(attach.type){
                                "invoice_image" -> {
                                    val previewImage = Intent(context, GalderexPreviewImageActivity::class.java)
                                    previewImage.putExtra("order_image_url", attach.url)
                                    startActivity(previewImage)
                                    return true
                                }
                            }
                        showLongToast(getString(R.string.no_invoice))
                        return true
                    }
                    R.id.report -> {
                        GalderexComplaintDialog.newInstance(order.id).show(fragmentManager, "COMPLAINT_DIALOG")
                        return true
                    }
                }
                // Any other item id is reported as not handled.
                return false
            }
            override fun onMenuModeChange(menu: MenuBuilder) {

            }
        })
        optionsMenu.show()
    }

    /**
     * Reloads the delivered orders whatever isDone is.
     */
    override fun onDone(isDone: Boolean) {
        requestOrdersByStatus(TokenSharedPreferences.fetch(context), user!!.id, Status.delivered)
    }

}
