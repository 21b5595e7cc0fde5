/*
 * Lets a delegator file a complaint about one order. newInstance stores the order id in the
 * arguments, and onViewCreated reads it back and wires the submit button. On submit, the typed
 * problem is wrapped with the order number and the delegator's stored name into a Complaint and
 * sent with the stored token. A successful response clears the field, shows a confirmation toast
 * and closes the dialog.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.model.Complaint
import com.galderex.android.belladelegator.requests.GalderexRequestComplaint
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.widgets.GalderexEditText

class GalderexComplaintDialog : BaseDialogFragment(), View.OnClickListener {

    private var orderId: Long? = null

    companion object {
        fun newInstance(orderId: Long): GalderexComplaintDialog {
            val args = Bundle()

            val fragment = GalderexComplaintDialog()
            args.putLong("order_id", orderId)
            fragment.arguments = args
            return fragment
        }
    }

    private var etProblem: GalderexEditText? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_galderex_complaint, container, false)

    /**
     * The order id and the field are only set when arguments exist, and newInstance always
     * supplies them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {

            orderId = arguments!!.getLong("order_id")
            etProblem = view.findViewById(R.id.etProblem)
            view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) = getUserInputData()


    /**
     * The body is four newline-joined lines: a labelled order number, a labelled name from the
     * second value of DelegatorSharedPreferences.fetch, a dashed separator, and the trimmed
     * problem. For order 42, the first line ends in 42 and the last line is the problem text. A
     * null orderId would print as "null".
     */
    private fun getUserInputData() {
        val problem = etProblem!!.text.toString().trim()
        if (problem.isNotEmpty()) {
            val mOrderId = "رقم الطلب:" + orderId.toString()
            val name = "اسم النينجا:"+DelegatorSharedPreferences.fetch(context).second
            val separater = "------------------------------"
            val complaint = Complaint(mOrderId+"\n"+ name+"\n"+separater+"\n"+problem)
            requestComplaintForOrder(TokenSharedPreferences.fetch(activity), complaint)

        } else etProblem!!.error = getString(R.string.empty_input)

    }

    /**
     * When offline, only a toast appears. When online, the request reports success and timeouts
     * back to this dialog.
     */
    private fun requestComplaintForOrder(token: String, complaint: Complaint) {
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val request = GalderexRequestComplaint(activity!!, token, complaint)
            request.timeout = this
            request.mainResponse = this
            activityStop = request
            request.start()
        } else showLongToast("", R.string.connection_network_fail)
    }

    /**
     * After the base class handles the message, this clears the typed problem, shows the success
     * toast and closes the dialog.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        etProblem!!.text.clear()
        showLongToast("", R.string.successful_complaint)
        dismiss()
    }
}
