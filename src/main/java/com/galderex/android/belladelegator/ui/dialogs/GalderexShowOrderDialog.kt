/*
 * Shows one delivery order to the delegator and drives its lifecycle from this dialog. The order
 * id travels in the arguments bundle. The order is fetched once the view exists, and onSuccessGet
 * fills the views and switches the buttons by status. Accepting or finishing sends an update whose
 * onSuccess fetches the order again, so the screen is redrawn from a fresh fetch, not from the
 * requested status. A delivered order first opens an evaluation dialog; the next fetch after that
 * closes this dialog and notifies refreshUI. Side paths lead to Firebase chat channels, map and
 * image screens, and a voice note played locally or downloaded first.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderById
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.model.Attachment
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Sender
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestGetOrderById
import com.galderex.android.belladelegator.requests.GalderexRequestUpdateOrder
import com.galderex.android.belladelegator.requests.AmazonS3
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexChatActivity
import com.galderex.android.belladelegator.ui.activities.GalderexCustomerDetailsActivity
import com.galderex.android.belladelegator.ui.activities.GalderexMapDestinationActivity
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.utils.VoicePlayer
import com.galderex.android.belladelegator.widgets.GalderexButton
import com.galderex.android.belladelegator.widgets.GalderexTextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.util.Locale

/**
 * One instance receives its own clicks, the fetch and update responses, media completion, refresh
 * callbacks from the child dialogs it opens and the download indicator's callbacks, so order, user
 * and player state are shared by all of them.
 */
class GalderexShowOrderDialog : BaseDialogFragment(),

        View.OnClickListener, GalderexResponseGetOrderById, MediaPlayer.OnCompletionListener,
        RefreshUI, IndicatorProgressDialog.IndicatorProgressDialogAction {

    /**
     * Holds the last order that was drawn. It stays null until the first onSuccessGet, which is
     * why the click branches check it before acting.
     */
    private var order: Order? = null

    /**
     * Set once the evaluation dialog has been opened for a delivered order. After that, any
     * fetched order, whatever its status, makes this dialog notify refreshUI and close.
     */
    private var isEvaluate: Boolean = false

    /**
     * Passed to the download as its response handler and shown only when it is not already added.
     */
    private val indicatorProgress  = IndicatorProgressDialog.instance

    /**
     * Reached when a dialog that this one registered with reports back, such as the evaluation
     * dialog through its refreshUI. A true value refetches the order so that onSuccessGet can
     * decide whether to close.
     */
    override fun onDone(isDone: Boolean) {
        if (isDone && arguments != null)
            requestGetOrderById(TokenSharedPreferences.fetch(context),
                    arguments!!.getLong("order_id"))
    }

    companion object {
        /**
         * Stores the id under "order_id", the key that every later fetch reads back from the
         * arguments.
         */
        fun newInstance(orderId: Long): GalderexShowOrderDialog {
            val args = Bundle()

            val fragment = GalderexShowOrderDialog()
            args.putLong("order_id", orderId)
            fragment.arguments = args
            return fragment
        }
    }

    private var tvOrderId: GalderexTextView? = null
    private var tvOrderTime: GalderexTextView? = null
    private var tvDeliveryPrice: GalderexTextView? = null
    private var tvOrderCustomerName: GalderexTextView? = null
    private var tvInvoicePriceAndViews: GalderexTextView? = null
    private var tvInvoicePriceAndViewsText: GalderexTextView? = null
    private var tvTotal: GalderexTextView? = null
    private var tvOrderCategory: GalderexTextView? = null

    private var btnAcceptOrder: GalderexButton? = null
    private var btnFinishOrder: GalderexButton? = null
    private var ivOrderOptions: ImageView? = null
    private var ivCancelOrder: ImageView? = null
    private var ivEditOrder: ImageView? = null

    private var user: User? = null

    /**
     * Root of the chat channels in the Realtime Database. Each child holds a "name" field built in
     * setupFirebaseChat.
     */
    private var channelRef: DatabaseReference = FirebaseDatabase.getInstance().reference
            .child("channels")
    /**
     * Kept so that onStop can detach the channel query if it never answered.
     */
    private var channelRefListener: ValueEventListener? = null

    /**
     * Set by whoever opens this dialog. It is called with onDone(true) just before this dialog
     * dismisses for a canceled or evaluated order, and it is dereferenced with !!, so it must be
     * set before such an order arrives.
     */
    var refreshUI: RefreshUI? = null
    private var voicePlayer: VoicePlayer? = null

    /**
     * The delegator's coordinates as text, filled by getLocationDelegator just before each status
     * update. They are empty strings until then.
     */
    private var lat: String = ""
    private var lng: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The player's path stays empty until handleAudio or a finished download sets it. The
        // listen button uses that to tell a first play apart from a play/pause toggle.
        voicePlayer = VoicePlayer(this)

        // Cached user whose id goes into the chat channel name and the finish request.
        user = UserSharedPreferences.fetch(context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_galderex_show_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvOrderId = view.findViewById<GalderexTextView>(R.id.tvOrderId)
        tvOrderTime = view.findViewById<GalderexTextView>(R.id.tvDate)
        tvDeliveryPrice = view.findViewById<GalderexTextView>(R.id.tvDeliveryPrice)
        tvOrderCustomerName = view.findViewById<GalderexTextView>(R.id.tvOrderCustomerName)
        tvInvoicePriceAndViews = view.findViewById<GalderexTextView>(R.id.tvInvoicePriceAndViews)
        tvInvoicePriceAndViewsText = view.findViewById<GalderexTextView>(R.id.tvInvoicePriceAndViewsText)
        tvTotal = view.findViewById<GalderexTextView>(R.id.tvTotal)
        tvOrderCategory = view.findViewById<GalderexTextView>(R.id.tvCategory)

        btnAcceptOrder = view.findViewById<GalderexButton>(R.id.btnAcceptOrder)
        ivOrderOptions = view.findViewById<ImageView>(R.id.ivOrderOptions)
        ivCancelOrder = view.findViewById<ImageView>(R.id.ivCancelOrder)
        ivEditOrder = view.findViewById<ImageView>(R.id.ivEditOrder)
        btnFinishOrder = view.findViewById<GalderexButton>(R.id.btnFinishOrder)


        // Listeners are attached before the fetch starts, so a tap during loading still reaches
        // onClick, where a null order turns most branches into no-ops.
        btnAcceptOrder!!.setOnClickListener(this)
        ivOrderOptions!!.setOnClickListener(this)
        ivEditOrder!!.setOnClickListener(this)
        ivCancelOrder!!.setOnClickListener(this)
        btnFinishOrder!!.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivListenToOrder).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivTextOrder).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivCallCustomer).setOnClickListener(this)

        // A dialog built without newInstance has no arguments and loads nothing.
        arguments?.let {
            requestGetOrderById(TokenSharedPreferences.fetch(context),
                    it.getLong("order_id"))
        }

    }

    /**
     * Shows progress, wires this fragment as both the timeout and the response handler, and
     * records the request in activityStop before starting it. When offline, it only shows a toast
     * and no progress appears.
     */
    private fun requestGetOrderById(token: String, orderId: Long) {

        if (NetworkConnection.isOnline(context)) {

            activeProgress()

            val requestGetOrderById = GalderexRequestGetOrderById(activity!!, token, orderId)
            requestGetOrderById.timeout = this
            requestGetOrderById.responseGetOrderById = this
            activityStop = requestGetOrderById
            requestGetOrderById.start()
        } else
            showLongToast("", R.string.connection_network_fail)

    }


    /**
     * Follows the same pattern as the fetch, but the answer comes back through mainResponse into
     * onSuccess. Both callers here pass delegatorComment as null.
     */
    private fun requestUpdateOrder(token: String, orderId: Long, delegatorId: Long,
                                   status: String, delegatorComment: String?,
                                   lat: String, lng: String) {

        if (NetworkConnection.isOnline(context)) {

            activeProgress()
            val requestUpdateOrder = GalderexRequestUpdateOrder(activity!!, token, orderId,
                    delegatorId, status, delegatorComment, lat, lng)
            requestUpdateOrder.timeout = this
            requestUpdateOrder.mainResponse = this
            activityStop = requestUpdateOrder
            requestUpdateOrder.start()

        } else
            showLongToast("", R.string.connection_network_fail)
    }


    /**
     * Reloading after every successful update makes button visibility follow the status the server
     * now holds.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        requestGetOrderById(TokenSharedPreferences.fetch(context),
                arguments!!.getLong("order_id"))

    }

    /**
     * The status check runs in a fixed order. A delivered order not yet evaluated opens the
     * evaluation dialog. A canceled order, or any order after evaluation has started, closes this
     * dialog. Anything else is drawn.
     */
    override fun onSuccessGet(order: Order) {
        if (order.status == Status.delivered && !isEvaluate) {
            isEvaluate = true
            val evaluationDialog = GalderexEvaluationDialog.newInstance(order.id)
            // The evaluation dialog gets this as refreshUI, so its onDone(true) triggers the fetch
            // that ends this dialog.
            if (!evaluationDialog.isAdded) {
                evaluationDialog.refreshUI = this
                evaluationDialog.show(fragmentManager, "Evaluation_Dialog")
            }
        } else if (order.status == Status.canceled || isEvaluate) {
            refreshUI!!.onDone(true)
            dismiss()
        } else {

            // Only orders that get drawn are stored; orders in the closing branches never replace
            // the field.
            this.order = order

            progress!!.dismiss()

            // In process status, the accept button gives way to cancel, edit and finish, and the
            // second figure is the invoice price.
            if (order.status == Status.process) {
                btnAcceptOrder!!.visibility = View.GONE
                ivCancelOrder!!.visibility = View.VISIBLE
                ivEditOrder!!.visibility = View.VISIBLE
                btnFinishOrder!!.visibility = View.VISIBLE
                tvInvoicePriceAndViewsText!!.text = context!!.getString(R.string.invoice_price)
                // The total adds the invoice price to the delivery price. For example, 50.0 plus
                // 15.0 gives 65.0, shown as "65" followed by the currency string. The "%1.0f"
                // format rounds away decimals, so 64.6 shows as 65.
                val total = order.invoicePrice!! + order.price
                tvTotal!!.text = String.format(Locale.getDefault(), "%1.0f %s", total, context!!.getString(R.string.sar))
                tvInvoicePriceAndViews!!.text = String.format(Locale.getDefault(), "%1.0f %s", order.invoicePrice,
                        context!!.getString(R.string.sar))
            } else {
                btnAcceptOrder!!.visibility = View.VISIBLE
                ivCancelOrder!!.visibility = View.GONE
                ivEditOrder!!.visibility = View.GONE
                btnFinishOrder!!.visibility = View.GONE
                tvInvoicePriceAndViewsText!!.text = context!!.getString(R.string.views)
                tvTotal!!.text = String.format(Locale.getDefault(), "%1.0f %s", order.price, context!!
                        .getString(R.string.sar))
                // Outside process status the second figure is a view count rather than money, and
                // the total is the delivery price alone.
                tvInvoicePriceAndViews!!.text = String.format(Locale.getDefault(), "%d", order.views)

            }

            tvOrderCustomerName!!.text = order.user.name
            tvOrderId!!.text = order.code
            tvOrderTime!!.text = order.createAt
            tvOrderCategory!!.text = order.category
            tvDeliveryPrice!!.text = String.format(Locale.getDefault(), "%1.0f %s", order.price, context!!
                    .getString(R.string.sar))


        }
    }

    override fun onFail(message: String) {
        super.onFail(message)
        showSimpleAlert(message)
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted support-library classes, and this suppression
     * allows them here. They are used so that setForceShowIcon can show icons in the popup.
     */
    @SuppressLint("RestrictedApi")
    override fun onClick(v: View?) {
        Log.e(toString(), "just on click")
        when (v!!.id) {
            R.id.ivOrderOptions -> {
                if (order != null) {

                    val menuBuilder = MenuBuilder(context)
                    val inflater = MenuInflater(context)
                    inflater.inflate(R.menu.order_menu, menuBuilder)

                    // The popup is anchored to the options icon, so it opens next to it.
                    val optionsMenu = MenuPopupHelper(context!!, menuBuilder, ivOrderOptions!!)
                    optionsMenu.setForceShowIcon(true)

                    menuBuilder.setCallback(object : MenuBuilder.Callback {
                        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                            // Handle item selection
                            return when (item.itemId) {
                                // deliveryTo shows placeTo on the map, and deliveryFrom shows
                                // placeFrom.
                                R.id.deliveryTo -> {
                                    navigateToDestinationWith(order!!, false)
                                    true
                                }
                                R.id.deliveryFrom -> {
                                    navigateToDestinationWith(order!!, true)
                                    true
                                }
                                R.id.report -> {
                                    GalderexComplaintDialog.newInstance(order!!.id).show(fragmentManager,
                                            "COMPLAINT_DIALOG")
                                    true
                                }
                                R.id.orderImage -> {
                                    // Only the first attachment typed "image" is previewed.
                                    // Returning true from inside the loop skips the no-image
                                    // toast, which appears only when the loop finds none.
                                    for (attachment: Attachment in order!!.attachments){
                                        if (attachment.type == "image"){
                                            val intent = Intent(context, GalderexPreviewImageActivity::class.java)
                                            intent.putExtra("order_image_url", attachment.url)
                                            startActivity(intent)
                                            return true
                                        }
                                    }
                                    showLongToast(getString(R.string.no_image))
                                    false

                                }
                                R.id.invoiceImage -> {
                                    // Works the same way as the order image, but matches
                                    // attachments typed "invoice_image".
                                    for (attachment: Attachment in order!!.attachments){
                                        if (attachment.type == "invoice_image"){
                                            val intent = Intent(context, GalderexPreviewImageActivity::class.java)
                                            intent.putExtra("order_image_url", attachment.url)
                                            startActivity(intent)
                                            return true
                                        }
                                    }
                                    showLongToast(getString(R.string.no_invoice))
                                    false
                                }
                                R.id.customerDetails -> {
                                    val intent = Intent(context, GalderexCustomerDetailsActivity::class.java)
                                    intent.putExtra("order_id", order!!.id)
                                    startActivity(intent)
                                    false
                                }
                                R.id.chat -> {
                                    // Chat is offered only while the order is in process.
                                    // Otherwise an alert asks the delegator to accept the order
                                    // first.
                                    if (order!!.status == Status.process){
                                        setupFirebaseChat(order!!)
                                    }else
                                        showSimpleAlert(getString(R.string.must_accept_order))
                                    true
                                }
                                else -> false
                            }
                        }

                        override fun onMenuModeChange(menu: MenuBuilder) {}
                    })

                    optionsMenu.show()

                }

            }
            R.id.btnAcceptOrder -> {
                if (order != null) {
                    // alert is read right after showSimpleAlert, so this branch relies on that
                    // call having set it. The update runs only when the user submits.
                    showSimpleAlert(getString(R.string.q_accept_order))
                    alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick {
                        override fun onAction(sender: Sender?) {
                            // The location is read first because lat and lng are passed by value
                            // into the request. Accepting sends status "process" with the
                            // delegator id read fresh from UserSharedPreferences.
                            getLocationDelegator()
                            requestUpdateOrder(TokenSharedPreferences.fetch(context),
                                    order!!.id, UserSharedPreferences.fetch(context).id,
                                    "process", null, lat, lng)
                        }
                    })
                }
            }
            R.id.ivListenToOrder -> {
                if (order != null) {
                    // Only the first "audio" attachment counts. With no path set, the file is
                    // loaded; otherwise the tap toggles between pause and play. The return then
                    // ends onClick.
                    for (attachment: Attachment in order!!.attachments){
                        if (attachment.type == "audio"){
                            if (voicePlayer!!.path.isNullOrEmpty())
                                handleAudio(order!!.id)
                            else {
                                if (voicePlayer!!.isPlayerPlaying())
                                    voicePlayer!!.pausePlaying()
                                else if (!voicePlayer!!.isPlayerPlaying())
                                    voicePlayer!!.startPlaying()
                            }
                            return
                        }
                    }
                    // Reached only when no attachment is typed "audio".
                    showSimpleAlert(getString(R.string.no_audio_file))
                }
            }
            R.id.ivTextOrder -> {
                if (order != null) {
                    if (order!!.text != null)
                        showSimpleAlert(order!!.text!!)
                    else
                        showSimpleAlert(getString(R.string.no_text))
                }
            }
            R.id.ivCallCustomer -> {
                if (order != null) {
                    // Calling, like chat, is allowed only for an order in process.
                    if (order!!.status == Status.process) {
                        showSimpleAlert(getString(R.string.question_call_customer))
                        alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick {
                            override fun onAction(sender: Sender?) {
                                // ACTION_CALL starts the call directly instead of opening the
                                // dialer, which needs the CALL_PHONE permission.
                                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel: ${order!!.user.mobile}")))
                            }
                        })
                    } else {
                        showSimpleAlert(context!!.getString(R.string.must_accept_order))
                    }
                }
            }
            R.id.ivEditOrder -> {
                if (order != null){
                    // The invoice dialog gets this as updateUIAction, so it can report back here
                    // after editing.
                    val processingInvoiceDialog = GalderexProcessingInvoiceDialog.newInstance(order!!.id)
                    processingInvoiceDialog.updateUIAction = this
                    processingInvoiceDialog.show(fragmentManager, "Invoice_Dialog")
                }
            }
            R.id.ivCancelOrder -> {
                if (order != null){
                    // The cancel dialog is wired the same way. A refetch that then sees the
                    // canceled status closes this dialog.
                    val cancelOrderDialog = GalderexCancelOrderDialog.newInstance(order!!.id)
                    cancelOrderDialog.updateUIAction = this
                    cancelOrderDialog.show(fragmentManager, "Cancel_Dialog")
                }
            }
            R.id.btnFinishOrder -> {
                if (order != null){
                    showSimpleAlert("هل انت متأكد من تسليمك هذا الطلب؟")
                    // Uses the same confirm-then-update flow as accepting, with status "delivered"
                    // and the cached user's id. The refetch after success sees the delivered
                    // status and opens the evaluation.
                    alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick {
                        override fun onAction(sender: Sender?) {
                            getLocationDelegator()
                            requestUpdateOrder(TokenSharedPreferences.fetch(context),
                                    order!!.id, user!!.id, "delivered", null, lat, lng)
                        }
                    })
                }
            }
            // Opens customer details for the shown order, passing its id, as the menu item with
            // the same id does.
            R.id.customerDetails -> {
                val intent = Intent(context, GalderexCustomerDetailsActivity::class.java)
                intent.putExtra("order_id", order!!.id)
                startActivity(intent)
            }
        }
    }


    /**
     * push() creates the unique key on the client, so the chat opens with that key right away. The
     * write of the name is not awaited.
     */
    private fun createChannel(channel: String, userId: Long) {
        val newChannelRef = channelRef.push()
        newChannelRef.setValue(hashMapOf("name" to channel))
        Log.v(toString(), "successful create new channel")
        navigateToChat(Channel(newChannelRef.key!!, channel), userId)
    }

    /**
     * Signs in anonymously before touching the database. Progress is shown here, and it is
     * dismissed either on sign-in failure or by the channel query.
     */
    private fun setupFirebaseChat(order: Order) {

        activeProgress()
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener { result ->
            if (result.isSuccessful) {
                Log.v(toString(), "successful connection")
                // channel name: customer id - order id - delegator id
                val channelName = "${order.user.id}" + "-${order.id}" + "-${user!!.id}"
                queryChannelBy(channelName, order.user.id)
            } else {
                Log.e(toString(), "not successful connection")
                progress!!.dismiss()
            }
        }
    }

    private fun queryChannelBy(name: String, userId: Long) {
        // This would fire again on every change under "channels" that matches, so it removes itself
        // on its first answer; onStop removes it if none came.
        channelRefListener = channelRef.equalTo(name).orderByChild("name")
                .addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                error.toException().printStackTrace()
                progress!!.dismiss()
            }

            // Removing the listener first means later changes under "channels" do not open the
            // chat a second time.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                channelRef.removeEventListener(this)
                progress!!.dismiss()
                // A non-null value means the query matched something. It is a map from push key to
                // that channel's fields.
                if (dataSnapshot.value != null) {
                    val result = dataSnapshot.value as HashMap<*, *>

                    for ((key, value) in result) {
                        value as HashMap<*, *>
                        Log.v(toString(), "key:$key, value:${value["name"]}")
                        // The name is compared again, and the loop stops at the first match, so
                        // duplicate channels with the same name resolve to whichever one the map
                        // yields first.
                        if (value["name"] == name) {
                            navigateToChat(Channel(key as String, value["name"] as String), userId)
                            break
                        }
                    }
                } else {
                    // No matching channel exists yet, so one is created and then opened.
                    createChannel(name, userId)
                }

            }
        })
    }

    /**
     * userId is the customer's id, passed from the order's user in setupFirebaseChat.
     */
    private fun navigateToChat(channel: Channel, userId: Long) {
        val intent = Intent(context, GalderexChatActivity::class.java)
        intent.putExtra("channel", channel)
        intent.putExtra("user_id", userId)
        startActivity(intent)
    }


    /**
     * isLocationFrom picks the pickup place (placeFrom) over the drop-off place (placeTo). Both go
     * to the map screen under the same "place" key.
     */
    private fun navigateToDestinationWith(order: Order, isLocationFrom: Boolean) {

        if (isLocationFrom) {
            val intent = Intent(context, GalderexMapDestinationActivity::class.java)
            intent.putExtra("place", order.placeFrom)
            startActivity(intent)
        } else {
            val intent = Intent(context, GalderexMapDestinationActivity::class.java)
            intent.putExtra("place", order.placeTo)
            startActivity(intent)
        }

    }


    private fun handleAudio(orderId: Long) {

        // The cached file is named after the order id, so order 120 looks for "120.wav" under
        // Tools.AUDIOS_PATH.
        val audioFile = File(Tools.AUDIOS_PATH, "$orderId.wav")
        Log.e(toString(), "audioFile.isFile " + audioFile.isFile)
        // A cached file is played at once, and setting the path makes later taps on the listen
        // button toggle play and pause instead.
        if (audioFile.isFile) {
            voicePlayer!!.path = audioFile.path
            voicePlayer!!.startPlaying()
        } else {
            Log.v(toString(), "NO is file")
            val azDownload = AmazonS3(activity!!, orderId)
            // This fragment becomes the indicator's action so that the indicator can report the
            // finished download through the callbacks below, while the download itself reports to
            // the indicator.
            indicatorProgress.action = this
            azDownload.amazonS3Response = indicatorProgress
            if (!indicatorProgress.isAdded) {
                Log.e(toString(), "indicatorProgress fragment is not added")
                indicatorProgress.show(fragmentManager, "INDICATOR_PROGRESS")
            } else
                Log.e(toString(), "indicatorProgress fragment is added")

            // The download starts after the indicator has been shown, or left shown if it was
            // already added.
            azDownload.download()
        }

    }

    /**
     * Stops the player once playback ends. The path is kept, so the next tap plays the note again
     * without reloading it.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        voicePlayer!!.stopPlaying()
    }

    /**
     * Receives the downloaded file and makes it the player's path, so later taps toggle playback
     * instead of downloading again.
     */
    override fun onSuccessFinishOperations(file: File) {
        progress!!.dismiss()
        voicePlayer!!.path = file.path
        voicePlayer!!.startPlaying()
    }

    override fun onSuccessFinishOperations() {
    }

    override fun onFailFinishOperations() {
    }

    /**
     * Stops playback and detaches a channel query that is still pending, so neither outlives the
     * visible dialog.
     */
    override fun onStop() {
        if (voicePlayer != null)
            voicePlayer!!.stopPlaying()

        if (channelRefListener != null) {
            channelRef.removeEventListener(channelRefListener!!)
        }
        super.onStop()
    }

    /**
     * The player is released only here, after onStop has already stopped it.
     */
    override fun onDestroy() {
        voicePlayer?.release()
        super.onDestroy()
    }

    /**
     * Copies the last location held by the LocationDialog instance into lat and lng as decimal
     * strings. It reads mLocation with !!, so a location must already be known when accept or
     * finish is confirmed.
     */
    fun getLocationDelegator() {
        // get current location
        val locationDialog = LocationDialog.instance
        lat = locationDialog.mLocation!!.latitude.toString()
        lng = locationDialog.mLocation!!.longitude.toString()
    }
}
