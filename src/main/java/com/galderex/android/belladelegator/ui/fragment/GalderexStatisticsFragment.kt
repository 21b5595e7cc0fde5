/*
 * Shows one delegator's statistics. onCreate takes the user from the host activity. onViewCreated
 * binds the text views, shows the stored full name and starts a statistics request with the stored
 * token and that user's id. The request reports back through delegatorData, which dismisses the
 * progress dialog and fills the delivery count and both profit fields. The add-payment button
 * opens the shared payment dialog.
 */
package com.galderex.android.belladelegator.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseStatistics
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestStatistics
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.dialogs.GalderexPaymentDialog
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.widgets.GalderexTextView
import java.util.Locale

class GalderexStatisticsFragment : BaseFragment(), GalderexResponseStatistics, View.OnClickListener {

    companion object {
        /**
         * Every access returns the same object that Holder creates, so the user and view fields
         * persist between uses of the fragment.
         */
        val instance: GalderexStatisticsFragment by lazy { Holder.instance }
    }

    object Holder {
        val instance = GalderexStatisticsFragment()
    }

    private var user: User? = null

    private var tvCompanyProfit: GalderexTextView? = null
    private var tvDelegatorProfit: GalderexTextView? = null
    private var tvDelegatorDelivers: GalderexTextView? = null
    private var tvDelegatorFullName: GalderexTextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_galderex_statistics2,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btnAddPayment).setOnClickListener(this)
        tvCompanyProfit = view.findViewById(R.id.tvCompanyProfit)
        tvDelegatorProfit = view.findViewById(R.id.tvDelegatorProfit)
        tvDelegatorDelivers = view.findViewById(R.id.tvDelegatorDelivers)
        tvDelegatorFullName = view.findViewById(R.id.tvDelegatorFullName)

        // The second value of the pair from the delegator preferences is shown as the full name.
        tvDelegatorFullName!!.text = DelegatorSharedPreferences.fetch(context).second

        val token = TokenSharedPreferences.fetch(context)
        // user!! throws if the host activity's user was null when onCreate ran.
        requestStatistics(token,user!!.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host must be GalderexHostActivity2 or this cast throws. It runs before onViewCreated,
        // which reads user!!.id.
        user = (activity as GalderexHostActivity2).user
    }

    private fun requestStatistics(token: String, delegatorId: Long) {
        // When offline, no progress is shown and no request is made; the fields keep their layout
        // text and only a toast appears.
        if (NetworkConnection.isOnline(context)) {
            activeProgress()
            // The fragment is set as both the timeout and the statistics listener, and it keeps
            // the request in activityStop, all before start() runs.
            GalderexRequestStatistics(activity!!, token, delegatorId).apply {
                timeout = this@GalderexStatisticsFragment
                responseStatistics = this@GalderexStatisticsFragment
                this@GalderexStatisticsFragment.activityStop = this
            }.start()
        } else {
            showLongToast(intMsg = R.string.connection_network_fail)
        }
    }

    override fun onClick(v: View?) {
        // A fragment instance cannot be added twice, so the shared dialog is shown only while it
        // is not already added.
        if (!GalderexPaymentDialog.instance.isAdded) {
            GalderexPaymentDialog.instance.show(fragmentManager,"Payment_Dialog")
        }
    }

    override fun delegatorData(total: Double, numberOfOrders: Int, companyProfit: Double, delegatorDues: Double, delegatorProfit: Double) {
        // This assumes activeProgress set progress before the request started; otherwise the !!
        // throws.
        progress!!.dismiss()
        val locale = Locale.getDefault()

        // Company share is shown as the negated sum of delegator dues and company profit
        val companyShare = -1 * (delegatorDues + companyProfit)
        val sar = getString(R.string.sar)

        // The default locale decides the digits and the decimal separator used in all three
        // fields.
        tvDelegatorDelivers!!.text = String.format(locale,"%d",numberOfOrders)
        // For example, dues 30.0 and company profit 20.0 give companyShare -50.0, which is shown
        // as -50.00 followed by the sar string.
        tvCompanyProfit!!.text = String.format(locale,"%1.2f %s",companyShare,sar)
        tvDelegatorProfit!!.text = String.format(locale,"%1.2f %s",delegatorProfit,sar)
    }

}
