/*
 * Supplies list rows for a list of orders. getView inflates a row layout only when no recycled
 * view is passed in, caches its text and image views in an OrderViewHolder kept as the view's tag,
 * then fills those views from the order at that position. The orders list is held as given, so the
 * count and the rows follow whatever it holds when the list asks. Each row's options image passes
 * its order, along with that image view, to the ArchiveActions callback given to the constructor.
 */
package com.galderex.android.belladelegator.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.widgets.GalderexTextView

import java.util.Locale

class ArchiveAdapter(
        val context: Context,
        val orders: List<Order>,
        val archiveActions: ArchiveActions
) :
        BaseAdapter() {

    /**
     * Taken once from the given context and reused for every new row.
     */
    private var mInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return orders.size
    }

    override fun getItem(position: Int): Any {
        return orders[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an id does not stay with an order if the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: OrderViewHolder

        // A null convertView needs a new layout; a recycled view already carries its holder in its
        // tag, so each row view does its lookups only once.
        if (view == null) {
            view = mInflater.inflate(R.layout.galderex_archive_order_content_item2, parent, false)

            holder = OrderViewHolder()
            holder.tvOrderId = view.findViewById(R.id.tvOrderId)
            holder.tvOrderTime = view.findViewById(R.id.tvDate)
            holder.tvOrderCategory = view.findViewById(R.id.tvCategory)
            holder.tvOrderCustomerName = view.findViewById(R.id.tvOrderCustomerName)
            holder.tvDeliveryPrice = view.findViewById(R.id.tvDeliveryPrice)
            holder.tvInvoicePrice = view.findViewById(R.id.tvInvoicePrice)
            holder.ivOrderOptions = view.findViewById(R.id.ivOrderOptions)
            holder.tvTotal = view.findViewById(R.id.tvTotal)

            view.tag = holder
        } else {
            holder = view.tag as OrderViewHolder
        }

        val order = orders[position]

        holder.tvOrderTime!!.text = order.createAt
        holder.tvOrderCategory!!.text = order.category
        // Fails if gender is null; when true the user's name is shown, otherwise a string resource
        // is shown.
        holder.tvOrderCustomerName!!.text = if (order.user.gender!!) order.user.name else context.getString(R.string.girls)
        holder.tvOrderId!!.text = order.code

        // "%1.0f" prints the amount rounded with no decimals: a price of 12.6 becomes "13"
        // followed by the currency string.
        holder.tvDeliveryPrice!!.text = String.format(Locale.getDefault(), "%1.0f %s", order.price, context.getString(R.string.sar))

        if (order.invoicePrice != null) {
            // Total is invoice plus delivery: an invoice of 40 and a price of 15 show as "55".
            val total = order.invoicePrice!! + order.price
            holder.tvInvoicePrice!!.text = String.format(Locale.getDefault(), "%1.0f %s", order.invoicePrice, context.getString(R.string.sar))
            holder.tvTotal!!.text = String.format(Locale.getDefault(), "%1.0f %s", total, context.getString(R.string.sar))
        } else {
            // Cleared as in a new row, so a recycled row shows no amounts of its former order.
            holder.tvInvoicePrice!!.text = ""
            holder.tvTotal!!.text = ""
        }

        // The listener is set again on each bind, so a recycled row reports its current order and
        // not the one it showed before.
        holder.ivOrderOptions!!.setOnClickListener {
            archiveActions.onShowOrderOptions(order, holder.ivOrderOptions!!)
        }

        return view!!
    }

    class OrderViewHolder {
        var tvOrderId: GalderexTextView? = null
        var tvOrderTime: GalderexTextView? = null
        var tvOrderCustomerName: GalderexTextView? = null
        var tvOrderCategory: GalderexTextView? = null
        var tvDeliveryPrice: GalderexTextView? = null
        var tvInvoicePrice: GalderexTextView? = null
        var ivOrderOptions: ImageView? = null
        var tvTotal: GalderexTextView? = null
    }

    /**
     * The host implements this to receive the order and the tapped image view.
     */
    interface ArchiveActions {
        fun onShowOrderOptions(order: Order, ivOrderOptions: ImageView)
    }

}
