/*
 * Shows a customer's name and rating and delivery counts for the order whose id comes in the
 * intent. onCreate binds the text views and sends GalderexRequestGetOrderById with the stored
 * token, with this activity as both result and timeout listener. onSuccessGet then fills the views
 * from the order's user. Without a network connection no request is made, and only a toast is
 * shown.
 */
package com.galderex.android.belladelegator.ui.activities

import android.os.Bundle
import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderById
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.requests.GalderexRequestGetOrderById
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.widgets.GalderexTextView
import java.util.Locale

class GalderexCustomerDetailsActivity : BaseActivity(), GalderexResponseGetOrderById {

    private var tvNumberOfBad: GalderexTextView? = null
    private var tvCustomerName: GalderexTextView? = null
    private var tvNumberOfOrders: GalderexTextView? = null
    private var tvNumberOfNormal: GalderexTextView? = null
    private var tvNumberOfExcellent: GalderexTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_customer_details)

        tvNumberOfBad = findViewById(R.id.tvNumberOfBad)
        tvCustomerName = findViewById(R.id.tvCustomerName)
        tvNumberOfNormal = findViewById(R.id.tvNumberOfNormal)
        tvNumberOfExcellent = findViewById(R.id.tvNumberOfExcellent)
        tvNumberOfOrders = findViewById(R.id.tvNumberOfOrders)

        val token = TokenSharedPreferences.fetch(this )
        // A missing extra gives order id 0, which is still requested.
        val orderId = this.intent.getLongExtra("order_id", 0)
        requestGetOrderById(token!!, orderId)
    }

    private fun requestGetOrderById(token: String, orderId: Long) {
        // The progress dialog is shown only when a request is actually sent; onSuccessGet
        // dismisses it.
        if (NetworkConnection.isOnline(this)) {//if we have connection network...
            activeProgress()

            val getOrderById = GalderexRequestGetOrderById(this, token, orderId)

            getOrderById.responseGetOrderById = this
            getOrderById.timeout = this
            getOrderById.start()
        } else {//if we do not have network connection...
            showLongToast("", R.string.connection_network_fail)
        }
    }

    override fun onSuccessGet(order: Order) {
        progress!!.dismiss()


        // Formatting with the default locale renders counts in that locale's digits, e.g. 12
        // becomes "12" under an English locale.
        val locale = Locale.getDefault()
        val customer = order.user

        tvCustomerName!!.text = customer.name
        tvNumberOfBad!!.text = String.format(locale, "%d", customer.numberOfBad)
        tvNumberOfNormal!!.text = String.format(locale, "%d", customer.numberOfNormal)
        tvNumberOfExcellent!!.text = String.format(locale, "%d", customer.numberOfExcellent)
        tvNumberOfOrders!!.text = String.format(locale, "%d", customer.deliveredOrdersCount)
    }

}
