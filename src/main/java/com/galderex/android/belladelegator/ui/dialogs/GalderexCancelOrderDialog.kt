/*
 * Lets a delegator cancel an order by typing a cause and sending it to the server with the current
 * location. newInstance stores the order id in the fragment arguments, and onViewCreated reads it
 * back and wires the submit button. A click first copies the location from the LocationDialog
 * singleton into lat and lng, then validates the cause and sends an update with status canceled.
 * On success, the optional RefreshUI callback is notified, the dialog closes and the orders list
 * fragment refreshes its location.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.requests.GalderexRequestUpdateOrder
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.widgets.GalderexEditText

class GalderexCancelOrderDialog : BaseDialogFragment(), View.OnClickListener {
    private var orderId: Long? = null
    private  var lat = ""
    private var lng = ""

    var updateUIAction: RefreshUI? = null

    companion object {
        fun newInstance(orderId: Long): GalderexCancelOrderDialog {
            val args = Bundle()

            val fragment = GalderexCancelOrderDialog()
            args.putLong("order_id", orderId)
            fragment.arguments = args
            return fragment
        }
    }

    private var etCause: GalderexEditText? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_galderex_cancel_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments, the submit button is never wired, so the dialog cannot send anything.
        if (arguments != null) {

            orderId = arguments!!.getLong("order_id")
            etCause = view.findViewById(R.id.etCause)
            view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)

        }
    }

    /**
     * Location is read first so that lat and lng hold real values when the request is built;
     * otherwise they would still be empty strings.
     */
    override fun onClick(v: View?) {
       getLocationDelegator()
       getUserInputData()
    }


    /**
     * An empty cause only flags the field. Otherwise the stored token and the stored user's id are
     * sent along with the order id.
     */
    private fun getUserInputData() {
        val cause = etCause!!.text.toString().trim()
        if (cause.isNotEmpty()) {
            requestUpdateOrder(TokenSharedPreferences.fetch(context), orderId!!, UserSharedPreferences.fetch(context).id, "canceled", cause, lat,lng)
            // This flag on the list fragment is cleared as soon as the request starts, before any
            // response arrives.
            GalderexOrdersListFragment.instance.cancelOrder = false

        } else etCause!!.error = getString(R.string.empty_input)

    }

    private fun requestUpdateOrder(token: String, orderId: Long, delegatorId: Long,
                                   status: String, delegatorComment: String,lat:String,lng:String) {
        if (NetworkConnection.isOnline(context)) {
            activeProgress()
            val request = GalderexRequestUpdateOrder(activity!!, token, orderId, delegatorId, status, delegatorComment,lat,lng)
            request.timeout = this
            request.mainResponse = this
            activityStop = request
            request.start()
        } else showLongToast("", R.string.connection_network_fail)
    }

    /**
     * After the base handling, the refresh callback, if set, receives true; then the dialog closes
     * and the list fragment is asked to get its location again.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        updateUIAction?.let {
            it.onDone(true)
        }
        dismiss()
        GalderexOrdersListFragment.instance.getLocation()
    }

    /**
     * Reads the location held by the LocationDialog singleton; if mLocation is null, the !! throws
     * a NullPointerException.
     */
    fun getLocationDelegator(){
        val locationDialog = LocationDialog.instance
        lat = locationDialog.mLocation!!.latitude.toString()
        lng = locationDialog.mLocation!!.longitude.toString()
    }

}
