/*
 * Turns a list of orders into rows of a list view and sends each tap on a row to an OrderActions
 * callback supplied by the host. getView reuses recycled rows through an OrderViewHolder kept in
 * the row's tag. It then picks between two layouts based on whether the order's status is process:
 * an in-progress row with cancel, edit and finish controls and an invoice total, or a row that
 * shows an accept button and a view count. The click listeners close over the order just bound, so
 * each tap reports the id or data of the order the row currently shows.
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
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.widgets.GalderexButton
import com.galderex.android.belladelegator.widgets.GalderexTextView
import java.util.Locale

class OrderAdapter(val context: Context,val orders: List<Order>
                   ,val orderActions: OrderActions):BaseAdapter(){
    override fun getCount(): Int =orders.size

    override fun getItem(position: Int): Any = orders[position]

    /**
     * The id is just the position, so ids are not stable: if the list shifts, position 3 still
     * gives id 3 for a different order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Obtained once at construction and reused for every row that has to be inflated.
     */
    private var mInflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: OrderViewHolder

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child lookups are stored once in the holder. A recycled row gets its holder back from
        // the tag instead.
        if (view == null) {
            view = mInflater.inflate(R.layout.galderex_order_content_item2, parent, false)
            holder = OrderViewHolder()
            holder.tvOrderId = view.findViewById(R.id.tvOrderId)
            holder.tvOrderCustomerName = view.findViewById(R.id.tvOrderCustomerName)
            holder.tvOrderTime= view.findViewById(R.id.tvDate)
            holder.tvDeliveryPrice= view.findViewById(R.id.tvDeliveryPrice)
            holder.tvInvoicePriceAndViews = view.findViewById<GalderexTextView>(R.id.tvInvoicePriceAndViews)
            holder.tvInvoicePriceAndViewsText = view.findViewById<GalderexTextView>(R.id.tvInvoicePriceAndViewsText)
            holder.tvOrderCategory= view.findViewById(R.id.tvCategory)
            holder.btnAcceptOrder = view.findViewById(R.id.btnAcceptOrder)
            holder.ivOrderOptions = view.findViewById(R.id.ivOrderOptions)
            holder.ivListenToOrder = view.findViewById(R.id.ivListenToOrder)
            holder.ivTextOrder = view.findViewById(R.id.ivTextOrder)
            holder.ivCallCustomer = view.findViewById(R.id.ivCallCustomer)
            holder.ivCancelOrder = view.findViewById(R.id.ivCancelOrder)
            holder.ivEditOrder = view.findViewById(R.id.ivEditOrder)
            holder.btnFinishOrder = view.findViewById(R.id.btnFinishOrder)
            holder.tvTotal = view.findViewById<GalderexTextView>(R.id.tvTotal)
            view.tag = holder
        } else {
            holder = view.tag as OrderViewHolder
        }

        //getting order for current position
        val order = orders[position]


        // Both branches set all four visibilities and both price texts because a recycled row
        // keeps whatever the previous order left in it.
        if (order.status == Status.process) {
            holder.btnAcceptOrder!!.visibility = View.GONE

            holder.ivCancelOrder!!.visibility = View.VISIBLE
            holder.ivEditOrder!!.visibility = View.VISIBLE
            holder.btnFinishOrder!!.visibility = View.VISIBLE

            holder.tvInvoicePriceAndViewsText!!.text = context.getString(R.string.invoice_price)
            // For example, invoicePrice 40.0 plus price 15.0 gives 55.0, which is shown as "55"
            // followed by the currency string; "%1.0f" rounds, so 12.6 would show "13". A null
            // invoicePrice on an order in process throws here.
            val total = order.invoicePrice!! + order.price
            holder.tvTotal!!.text = String.format(Locale.getDefault(),"%1.0f %s",total,context.getString(R.string.sar))
            holder.tvInvoicePriceAndViews!!.text = String.format(Locale.getDefault(),"%1.0f %s",order.invoicePrice!!,context.getString(R.string.sar))
        } else {
            // Every status other than process gets this layout, where the label reads views and
            // the total is the price alone.
            holder.btnAcceptOrder!!.visibility = View.VISIBLE

            holder.ivCancelOrder!!.visibility = View.GONE
            holder.ivEditOrder!!.visibility = View.GONE
            holder.btnFinishOrder!!.visibility = View.GONE

            holder.tvInvoicePriceAndViewsText!!.text = context.getString(R.string.views)
            holder.tvTotal!!.text = String.format(Locale.getDefault(),"%1.0f %s",order.price,context.getString(R.string.sar))
            holder.tvInvoicePriceAndViews!!.text = String.format(Locale.getDefault(),"%d",order.views)
        }

        // A true gender shows the user's name and false shows the girls string; a null gender
        // throws.
        holder.tvOrderCustomerName!!.text = if(order.user.gender!!) order.user.name else context.getString(R.string.girls)
        holder.tvOrderId!!.text = order.code
        holder.tvOrderTime!!.text = order.createAt
        holder.tvOrderCategory!!.text = order.category

        holder.tvDeliveryPrice!!.text = String.format(Locale.getDefault(),"%1.0f %s",order.price,context.getString(R.string.sar))


        // Listeners are set again on every bind so that a recycled row never acts on the order it
        // showed before.
        holder.ivListenToOrder!!.setOnClickListener {
            // play the order only if it has an audio attachment
            order.attachments.forEach {
                // The first attachment whose type is "audio" starts playback and returns from the
                // click, so later attachments are ignored. If the loop finishes without finding
                // one, the no-audio message is reported instead.
                if (it.type == "audio") {

                    orderActions.onListenToOrder(order.id,holder.ivListenToOrder!!)

                    return@setOnClickListener
                }
            }

            orderActions.onUnExists(context.getString(R.string.no_audio_file))

        }

        holder.ivTextOrder!!.setOnClickListener {

            if (order.text != null) {

                orderActions.onShowOrderText(order.text!!)

            } else {
                orderActions.onUnExists(context.getString(R.string.no_text))
            }
        }

        holder.ivCallCustomer!!.setOnClickListener {
            // The status is checked when the tap happens, using the order captured at bind time.
            if (order.status == Status.process) {

                // The stored mobile gets a "+" prefix, so "123" is passed on as "+123".
                orderActions.onCallCustomer("+${order.user.mobile}")
            } else {
                orderActions.onUnExists(context.getString(R.string.must_accept_order))
            }
        }


        holder.ivCancelOrder!!.setOnClickListener {

            orderActions.onCancelOrder(order.id)
        }

        holder.ivEditOrder!!.setOnClickListener {

            orderActions.onEditInvoice(order.id)
        }

        holder.btnFinishOrder!!.setOnClickListener{

            orderActions.onFinishHandelOrder(order.id)
        }

        holder.btnAcceptOrder!!.setOnClickListener{

            orderActions.onAcceptOrder(order.id)
        }

        holder.ivOrderOptions!!.setOnClickListener{

            orderActions.onShowOrderOptions(order,holder.ivOrderOptions!!)
        }

        // By this point view is never null, because the null case was replaced by an inflated row
        // above.
        return view!!
    }

    /**
     * The host implements these callbacks. The adapter only forwards order ids, text, messages or
     * the tapped ImageView and does nothing else itself.
     */
    interface OrderActions{

        fun onListenToOrder(orderId:Long,imageView:ImageView)

        fun onShowOrderText(text:String)

        fun onUnExists(message:String)

        fun onShowOrderOptions(order: Order,imageView: ImageView)

        fun onFinishHandelOrder(orderId:Long)

        fun onAcceptOrder(orderId: Long)

        fun onCancelOrder(orderId: Long)

        fun onEditInvoice(orderId: Long)

        fun onCallCustomer(mobile:String)
    }
    /**
     * Every field starts as null and is filled once by getView when a row is inflated, so the
     * non-null assertions in getView rely on each id being present in the row layout.
     */
    class OrderViewHolder {

        var tvOrderCategory: GalderexTextView? = null
        var tvDeliveryPrice: GalderexTextView? = null
        var tvOrderId: GalderexTextView? = null
        var tvOrderCustomerName: GalderexTextView? = null
        var tvOrderTime: GalderexTextView? = null
        var tvInvoicePriceAndViews: GalderexTextView? = null
        var tvInvoicePriceAndViewsText: GalderexTextView? = null
        var btnAcceptOrder:GalderexButton?=null
        var btnFinishOrder:GalderexButton?=null
        var ivListenToOrder: ImageView? = null
        var ivTextOrder: ImageView? = null
        var ivOrderOptions: ImageView? = null
        var ivCallCustomer: ImageView? = null
        var ivCancelOrder: ImageView? = null
        var ivEditOrder: ImageView? = null
        var tvTotal: GalderexTextView? = null

    }
}
