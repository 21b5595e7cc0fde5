/*
 * Shows a delegator a list of orders, made of orders near the device followed by the delegator's
 * own in-process orders, and handles the actions on each row. A refresh starts at getLocation,
 * whose location dialog calls onDetected, which requests orders by location. getAll stores those
 * orders and then requests in-process orders, and getAllStatuses appends them and redraws the
 * list, so the two answers must arrive in that order. Row actions open dialogs, other screens, a
 * Firebase chat channel or audio playback, and confirmed accept or delivery actions send an order
 * update whose success reloads the list. Requests share the progress indicator and the
 * activityStop slot, and the lat and lng fields are filled from the location dialog just before
 * each update is sent.
 */
package com.galderex.android.belladelegator.ui.fragment.orders

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.adapters.OrderAdapter
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderByLocation
import com.galderex.android.belladelegator.callbacks.GalderexResponseOrdersByStatus
import com.galderex.android.belladelegator.callbacks.LocationDetector
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Sender
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestGetOrderByLocation
import com.galderex.android.belladelegator.requests.GalderexRequestOrdersByStatus
import com.galderex.android.belladelegator.requests.GalderexRequestUpdateOrder
import com.galderex.android.belladelegator.requests.AmazonS3
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexChatActivity
import com.galderex.android.belladelegator.ui.activities.GalderexCustomerDetailsActivity
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexMapDestinationActivity
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import com.galderex.android.belladelegator.ui.dialogs.GalderexCancelOrderDialog
import com.galderex.android.belladelegator.ui.dialogs.GalderexComplaintDialog
import com.galderex.android.belladelegator.ui.dialogs.GalderexEvaluationDialog
import com.galderex.android.belladelegator.ui.dialogs.GalderexProcessingInvoiceDialog
import com.galderex.android.belladelegator.ui.dialogs.IndicatorProgressDialog
import com.galderex.android.belladelegator.ui.dialogs.LocationDialog
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.utils.VoicePlayer
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import java.io.File

/**
 * Acts as its own callback for location, adapter row actions, both order answers, pull-to-refresh,
 * download progress and media completion, and every request built here gets this fragment as its
 * timeout and response handler.
 */
class GalderexOrdersListFragment : BaseFragment(),
    LocationDetector,
    OrderAdapter.OrderActions,
    GalderexResponseOrdersByStatus,
    GalderexResponseGetOrderByLocation,
    SwipyRefreshLayout.OnRefreshListener,
    IndicatorProgressDialog.IndicatorProgressDialogAction,
    MediaPlayer.OnCompletionListener, Runnable {


    /**
     * Set to true once an accept is confirmed and back to false once a delivery is confirmed.
     */
    var cancelOrder: Boolean = false
    var handler = Handler()

    companion object : Runnable {

        // One shared fragment, created by Holder on first access; every caller of instance gets
        // the same object, so fields such as orders and previous persist between uses.
        val instance: GalderexOrdersListFragment  by lazy { Holder.instance }

        override fun run() {}
    }

    object Holder { val instance = GalderexOrdersListFragment() }


    /**
     * Created in onCreate and released in onDestroy; plays one order's audio at a time.
     */
    private var voicePlayer: VoicePlayer? = null
    private var user: User? = null
    private var swipyRefreshLayout: SwipyRefreshLayout? = null
    /**
     * The shared location dialog; getLocation registers this fragment as its detector, and
     * getLocationDelegator reads its last location.
     */
    private val locationDialog = LocationDialog.instance
    /**
     * Root of the chat channels in the Firebase database; each child holds a name field.
     */
    private val channelRef = FirebaseDatabase.getInstance().reference.child("channels")
    /**
     * The listener from the last channel query, kept so onStop can detach it.
     */
    private var channelRefListener: ValueEventListener? = null
    /**
     * Rows shown by the list; getAll replaces them and getAllStatuses appends to them.
     */
    private val orders = ArrayList<Order>()
    private var orderAdapter: OrderAdapter? = null
    /**
     * Order id and play button of the last audio request, used by onListenToOrder to tell a repeat
     * tap from a tap on another row.
     */
    private var previous: Pair<Long, ImageView>? = null
    /**
     * Latitude and longitude as decimal strings, set by getLocationDelegator and sent with order
     * updates; empty until the first update.
     */
    private var lat:String =""
    private var lng :String=""

    override fun run() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voicePlayer = VoicePlayer(this)
        // The host must be GalderexHostActivity2; any other activity makes this cast throw.
        this.user = (activity as GalderexHostActivity2).user
        // The adapter gets the orders list and this fragment for row actions; getAllStatuses calls
        // notifyDataSetChanged after changing that list.
        orderAdapter = OrderAdapter(context!!, orders, this)
    }


    /**
     * Starts a location lookup whose result arrives in onDetected; the isAdded check keeps the
     * shared dialog from being shown twice when a refresh comes while it is still open.
     */
    fun getLocation() {
        locationDialog.locationDetector = this
        if (!locationDialog.isAdded)
            locationDialog.show(fragmentManager, "location_dialog")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_galderex_orders_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lvOrders = view.findViewById<ListView>(R.id.lvOrders)
        lvOrders.adapter = orderAdapter

        swipyRefreshLayout = view.findViewById(R.id.swipy)
        swipyRefreshLayout!!.setOnRefreshListener(this)

        // The first load of orders starts as soon as the view exists.
        getLocation()
    }

    /**
     * Turns each detected position into an orders-by-location request with the stored token; these
     * coordinates are not copied into lat and lng.
     */
    override fun onDetected(lat: Double, lng: Double) {
        val token = TokenSharedPreferences.fetch(activity)
        requestGetOrderByLocation(token, lat, lng)
    }

    /**
     * Only a pull from the top reloads; a pull from the bottom does nothing here.
     */
    override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
        if (direction === SwipyRefreshLayoutDirection.TOP)
            getLocation()
    }

    /**
     * Offline, no request is made, the spinner stops and a network error toast is shown; online,
     * the answer comes back through getAll or onFail.
     */
    private fun requestGetOrderByLocation(token: String, lat: Double, lng: Double) {
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val requestGetOrderByLocation = GalderexRequestGetOrderByLocation(activity!!, token, lat, lng)
            requestGetOrderByLocation.timeout = this
            requestGetOrderByLocation.responseGetOrderByLocation = this
            // The latest request replaces whatever activityStop held before.
            activityStop = requestGetOrderByLocation
            requestGetOrderByLocation.start()
        } else {
            if (swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
            showLongToast("", R.string.connection_network_fail)
        }
    }

    /**
     * First answer of a refresh: dismisses the progress shown for the location request, replaces
     * the list with the nearby orders without notifying the adapter yet, then asks for the
     * delegator's in-process orders for getAllStatuses to append.
     */
    override fun getAll(orders: ArrayList<Order>) {
        progress!!.dismiss()
        this.orders.clear()
        this.orders.addAll(orders)

        val token = TokenSharedPreferences.fetch(context)
        requestOrdersByStatus(token, UserSharedPreferences.fetch(context).id, Status.process)
    }

    private fun requestOrdersByStatus(token: String, delegatorId: Long, status: Status) {
        if (NetworkConnection.isOnline(context)) {
            activeProgress()
            val requestOrdersByStatus = GalderexRequestOrdersByStatus(activity!!, token, delegatorId, status)
            requestOrdersByStatus.timeout = this
            requestOrdersByStatus.responseOrderByStatus = this
            activityStop = requestOrdersByStatus
            requestOrdersByStatus.start()
        } else {
            if (swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
            showLongToast("", R.string.connection_network_fail)
        }
    }

    /**
     * Second answer of a refresh. Worked example: nearby orders A, B and in-process orders C, D
     * combine to A, B, C, D, and moving the last one to the front gives D, A, B, C, so only the
     * final in-process order leads the list.
     */
    override fun getAllStatuses(orders: ArrayList<Order>) {
        progress!!.dismiss()
        this.orders.addAll(orders) // add to the orders already fetched by location

        // Empty only when both answers were empty; the adapter is still notified so an emptied
        // list is redrawn.
        if (this.orders.isEmpty())
            showLongToast(getString(R.string.no_near_order_found))
        else {
            val lastOrder = this.orders.removeAt(this.orders.size - 1)
            this.orders.add(0, lastOrder)
        }

        orderAdapter!!.notifyDataSetChanged()

        if (swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
    }

    /**
     * Asks for confirmation first; the update is sent only from the submit callback.
     */
    override fun onAcceptOrder(orderId: Long) {
        showSimpleAlert(getString(R.string.q_accept_order))
        alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick
        {
            override fun onAction(it: Sender?) {

                cancelOrder = true
                // Takes the delegator id from UserSharedPreferences, while onFinishHandelOrder
                // takes it from the user of the host activity.
                requestUpdateOrder(
                    TokenSharedPreferences.fetch(context),
                    orderId,
                    UserSharedPreferences.fetch(context).id,
                    "process",
                    null
                    ,lat,lng
                )
            }

        })
    }

    /**
     * Sends a status change for one order. The request is built from the fields this.lat and
     * this.lng, refreshed by getLocationDelegator just before. Offline, it only shows a toast,
     * without the spinner reset done by the other request methods.
     */
    private fun requestUpdateOrder(
        token: String,
        orderId: Long,
        delegatorId: Long,
        status: String,
        delegatorComment: String?
       ,lat: String,
        lng: String
    ) {
        if (NetworkConnection.isOnline(context)) {
            activeProgress()
            // Must run before the request is built so the fields hold the current position; the
            // location dialog must already have a location, or its !! calls throw.
            getLocationDelegator()
            val requestUpdateOrder = GalderexRequestUpdateOrder(
                activity!!,
                token,
                orderId,
                delegatorId,
                status,
                delegatorComment,this.lat,this.lng
            )
            requestUpdateOrder.timeout = this
            // Success and failure come back through onSuccess and onFail.
            requestUpdateOrder.mainResponse = this
            activityStop = requestUpdateOrder
            requestUpdateOrder.start()
        } else
            showLongToast("", R.string.connection_network_fail)
    }


    /**
     * Handles a successful order update. The message is split on spaces, and if its first word is
     * the delivered status name, the second word is read as an order id; e.g. "delivered 42" opens
     * the evaluation dialog for order 42. In every case an analytics event is logged and the list
     * is reloaded through a new location lookup.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        val text = message.split(" ")
        if (text[0]==Status.delivered.name){

            val evaluationDialog = GalderexEvaluationDialog.newInstance(text[1].toLong())
            if (!evaluationDialog.isAdded)
                evaluationDialog.show(fragmentManager, "Evaluation_Dialog")
        }
        val logger = AppEventsLogger.newLogger(activity)
        logger.logEvent("Delegator accept to handel order")

        getLocation()
    }

    /**
     * Builds a popup from the order menu anchored on the row's image, with icons forced visible;
     * MenuBuilder and MenuPopupHelper are restricted support-library classes, hence the lint
     * suppression.
     */
    @SuppressLint("RestrictedApi")
    override fun onShowOrderOptions(order: Order, imageView: ImageView) {
        val menuBuilder = MenuBuilder(context)
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.order_menu, menuBuilder)
        val optionsMenu = MenuPopupHelper(context!!, menuBuilder, imageView)
        optionsMenu.setForceShowIcon(true)

        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuModeChange(menu: MenuBuilder) {}

            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // Handled items return true, except customer details and unknown items, which
                // return false.
                var isConsumed = true
                when (item.itemId) {
                    R.id.report -> GalderexComplaintDialog.newInstance(order.id)
                        .show(fragmentManager, "COMPLAINT_DIALOG")


                    R.id.orderImage -> {
                        // Opens only the first attachment of type image and returns at once; the
                        // toast shows only when no such attachment exists.
                        for (attachment in order.attachments) {
                            if (attachment.type == "image") {
                                val intent = Intent(context, GalderexPreviewImageActivity::class.java)
                                intent.putExtra("order_image_url", attachment.url)
                                startActivity(intent)
                                return isConsumed
                            }
                        }
                        showLongToast(getString(R.string.no_image))
                    }

                    R.id.invoiceImage -> {
                        // Same as the image case, for the first attachment of type invoice_image.
                        for (attachment in order.attachments) {
                            if (attachment.type == "invoice_image") {
                                val intent = Intent(context, GalderexPreviewImageActivity::class.java)
                                intent.putExtra("order_image_url", attachment.url)
                                startActivity(intent)
                                return isConsumed
                            }
                        }
                        showLongToast(getString(R.string.no_invoice))
                    }

                    R.id.customerDetails -> {
                        val intent = Intent(context, GalderexCustomerDetailsActivity::class.java)
                        intent.putExtra("order_id", order.id)
                        startActivity(intent)
                        isConsumed = false
                    }

                    // Chat opens only for orders whose status is process; other orders get an
                    // alert instead.
                    R.id.chat ->
                        if (order.status === Status.process)
                            setupFirebaseChat(order)
                        else
                            showSimpleAlert(getString(R.string.must_accept_order))


                    R.id.deliveryFrom -> navigateToDestinationWith(order, true)

                    R.id.deliveryTo -> navigateToDestinationWith(order, false)

                    else -> isConsumed = false
                }

                return isConsumed
            }
        })

        optionsMenu.show()
    }

    /**
     * create a new server channel and open the chat
     * @param channel channel name
     * @param userId user channel id
     */
    private fun createChannel(channel: String, userId: Long) {
        // push() creates a new child with a generated unique key, and that key becomes the channel
        // id.
        val newChannelRef = channelRef.push()
        val channelItem = HashMap<String, String>()
        channelItem["name"] = channel
        newChannelRef.setValue(channelItem)
        Log.v(this.toString(), "successful create new channel")
        // Opens the chat at once with the new key, without waiting for the write to finish.
        navigateToChat(Channel(newChannelRef.key, channel), userId)
    }

    /**
     * setup server chat connection
     * @param order user order
     */
    private fun setupFirebaseChat(order: Order) {
        activeProgress()
        // Sign-in completes before the database is queried. On failure the progress indicator
        // started above is dismissed.
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.v(this.toString(), "successful connection")
                    // The channel name joins the customer id, order id and delegator id with dashes,
                    // e.g. 7, 42 and 3 give "7-42-3", so no two orders share a name.
                    val channel = "${order.user.id}-${order.id}-${user!!.id}"
                    queryChannelBy(channel, order.user.id)
                } else {
                    Log.e(this.toString(), "not successful connection")
                    progress!!.dismiss()
                }
            }
    }

    /**
     * check if there is a channel, if not create new one
     * @param channel channel name
     * @param userId user channel id
     */
    private fun queryChannelBy(channel: String, userId: Long) {
        // addValueEventListener keeps firing after the first result, so the listener removes itself
        // on its first answer; it is also stored for onStop to remove.
        channelRefListener = channelRef.equalTo(channel).orderByChild("name")
            .addValueEventListener(object : ValueEventListener {
                // Dismisses the progress started in setupFirebaseChat before branching on the
                // result.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    channelRef.removeEventListener(this)
                    progress!!.dismiss()
                    // With results, opens the first child whose name equals the channel string,
                    // and if none matches nothing opens; with no results, a new channel is
                    // created.
                    if (dataSnapshot.value != null) {
                        // These casts expect a map of child keys to maps of string fields; a
                        // snapshot of another shape throws ClassCastException.
                        val result = dataSnapshot.value as HashMap<Any, Any>
                        for ((key, value) in result) {
                            val channelItem = value as HashMap<String, String>
                            val name = channelItem["name"]
                            Log.v(toString(), "key:$key, value:$name")
                            if (name == channel) {
                                navigateToChat(Channel(key as String, name), userId)
                                return
                            }
                        }
                    } else createChannel(channel, userId)
                }

                // On a cancelled query, the stack trace is printed and the progress is dismissed.
                override fun onCancelled(error: DatabaseError) {
                    error.toException().printStackTrace()
                    progress!!.dismiss()
                }

            })

    }


    /**
     * move to the chat
     * @param channel chat channel
     * @param userId user channel id
     */
    private fun navigateToChat(channel: Channel, userId: Long) {
        // The chat screen gets the channel and the customer's id as extras.
        val intent = Intent(context, GalderexChatActivity::class.java)
        intent.putExtra("channel", channel)
        intent.putExtra("user_id", userId)
        startActivity(intent)
    }


    /**
     * open the map at the order's pickup or delivery place
     * @param order is user order
     * @param isLocationFrom true for the pickup place, false for the delivery place
     */
    private fun navigateToDestinationWith(order: Order, isLocationFrom: Boolean) {
        // Both branches open the same map screen and differ only in which place goes into the
        // place extra.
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

    /**
     * play the order's audio file, downloading it from the server first if it is not stored locally
     * @param orderId user order id to identify the listen audio
     */
    private fun handleAudio(orderId: Long) {
        // Audio is cached as <orderId>.wav under Tools.AUDIOS_PATH; e.g. order 42 plays 42.wav
        // when that file already exists.
        val file = File(Tools.AUDIOS_PATH, "$orderId.wav")
        if (file.isFile) {
            voicePlayer!!.path = file.path
            voicePlayer!!.startPlaying()
        } else {
            Log.v(toString(), "NO is file")
            // Otherwise the file is downloaded, with the shared progress dialog as both the
            // download's response handler and this fragment's action target; the file-taking
            // onSuccessFinishOperations below plays a downloaded file.
            val azDownload = AmazonS3(activity!!, orderId)
            val indicatorProgress = IndicatorProgressDialog.instance
            indicatorProgress.action = this
            azDownload.amazonS3Response = indicatorProgress
            indicatorProgress.show(fragmentManager, "INDICATOR_PROGRESS")
            azDownload.download()
        }
    }

    /**
     * Starts the call intent built by Tools.callMobile only after the delegator confirms.
     */
    override fun onCallCustomer(mobile: String) {
        showSimpleAlert(getString(R.string.call_customer))
        alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick {
            override fun onAction(it: Sender?) {
                startActivity(Tools.callMobile(mobile))
            }

        })
    }

    override fun onUnExists(message: String) {
        showSimpleAlert(message)
    }

    override fun onShowOrderText(text: String) {
        showSimpleAlert(text)
    }

    /**
     * A dialog for that order handles the cancellation itself.
     */
    override fun onCancelOrder(orderId: Long) {

        val cancelOrderDialog = GalderexCancelOrderDialog.newInstance(orderId)
        if (!cancelOrderDialog.isAdded)
            cancelOrderDialog.show(fragmentManager, "Cancel_Dialog")
    }

    /**
     * A dialog for that order handles the invoice editing itself.
     */
    override fun onEditInvoice(orderId: Long) {

        val processingInvoiceDialog = GalderexProcessingInvoiceDialog.newInstance(orderId)
        if(!processingInvoiceDialog.isAdded)
            processingInvoiceDialog.show(fragmentManager, "Invoice_Dialog")

    }

    /**
     * After confirmation, the order is updated to delivered with the host activity's user as
     * delegator; onSuccess then opens the evaluation dialog if the server message starts with
     * delivered.
     */
    override fun onFinishHandelOrder(orderId: Long) {
        showSimpleAlert("هل انت متأكد من تسليمك هذا الطلب؟")
        alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick{
            override fun onAction(it: Sender?) {
                requestUpdateOrder(
                    TokenSharedPreferences.fetch(context),
                    orderId,
                    user!!.id,
                    "delivered",
                    null,
                    lat,lng
                )
                // Set right after the update is started; the request's answer comes later through
                // onSuccess or onFail.
                cancelOrder =false
            }

        })
    }

    /**
     * Toggles playback per row. The first tap ever, or a tap on another row, stops any current
     * clip and loads and plays that order's audio. A repeat tap on the same row pauses if playing,
     * resumes if paused, and loads again only when the player has no path yet.
     */
    override fun onListenToOrder(orderId: Long, imageView: ImageView) {

        if (previous == null) {
            previous = Pair(orderId, imageView)
            handleAudio(orderId)
        } else {
            // A match needs both the same order id and the same ImageView instance.
            if (orderId == previous!!.first && imageView == previous!!.second) {
                if (voicePlayer!!.path.isNullOrEmpty())
                    handleAudio(orderId)
                else if (voicePlayer!!.isPlayerPlaying())
                    voicePlayer!!.pausePlaying()
                else if (!voicePlayer!!.isPlayerPlaying())
                    voicePlayer!!.startPlaying()
            } else {
                voicePlayer!!.stopPlaying()
                previous = Pair(orderId, imageView)
                handleAudio(orderId)
            }
        }
    }

    /**
     * Stops the refresh spinner after any failure and shows the message only when it is non-empty.
     */
    override fun onFail(message: String) {
        super.onFail(message)
        if (swipyRefreshLayout != null) swipyRefreshLayout!!.isRefreshing = false
        if (message.isNotEmpty()) showSimpleAlert(message)
    }

    /**
     * Stops the player once a clip finishes playing.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        voicePlayer!!.stopPlaying()
    }

    /**
     * stop activity operations
     */
    override fun onStop() {

        // Stops audio and detaches the chat query listener each time the fragment leaves the
        // screen.
        if (voicePlayer != null)
            voicePlayer!!.stopPlaying()
        if (channelRefListener != null) channelRef.removeEventListener(channelRefListener!!)
        super.onStop()
    }

    override fun onDestroy() {
        // onCreate makes a new player when the shared fragment is shown again.
        voicePlayer?.release()
        super.onDestroy()
    }

    /**
     * No action is taken when a download fails or when the no-argument success fires.
     */
    override fun onFailFinishOperations() {}

    override fun onSuccessFinishOperations() {}

    /**
     * Plays a finished download: the file's path becomes the player's source and playback starts
     * at once.
     */
    override fun onSuccessFinishOperations(file: File) {
        progress!!.dismiss()
        voicePlayer!!.path = file.path
        voicePlayer!!.startPlaying()
    }

     /**
      * Copies the location dialog's last position into lat and lng as strings, e.g. a latitude of
      * 24.7136 becomes "24.7136"; the dialog must already have a location, since the !! calls
      * throw otherwise.
      */
     fun getLocationDelegator(){
        val locationDialog = LocationDialog.instance
        this.lat = locationDialog.mLocation!!.latitude.toString()
        this.lng = locationDialog.mLocation!!.longitude.toString()


    }

}
