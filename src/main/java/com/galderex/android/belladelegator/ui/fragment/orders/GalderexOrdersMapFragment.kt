/*
 * Shows orders on a map around the user's detected position. The steps run as a chain:
 * onViewCreated starts the MapView and opens the location dialog, onDetected stores lat/lng and
 * asks for the map, onMapReady centres the camera and requests orders near that point, getAll
 * redraws the markers and then requests the delegator's in-process orders, and getAllStatuses adds
 * those on top. The orders list mirrors the order markers so that onMarkerClick can open the
 * matching order dialog. onSuccess restarts the chain from the location request to refresh the
 * map.
 */
package com.galderex.android.belladelegator.ui.fragment.orders

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderByLocation
import com.galderex.android.belladelegator.callbacks.GalderexResponseOrdersByStatus
import com.galderex.android.belladelegator.callbacks.LocationDetector
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestGetOrderByLocation
import com.galderex.android.belladelegator.requests.GalderexRequestOrdersByStatus
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.dialogs.GalderexShowOrderDialog
import com.galderex.android.belladelegator.ui.dialogs.LocationDialog
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GalderexOrdersMapFragment : BaseFragment(), RefreshUI, OnMapReadyCallback,
        LocationDetector, GalderexResponseGetOrderByLocation, GoogleMap.OnMarkerClickListener,
        GalderexResponseOrdersByStatus {

    /**
     * A shared dialog instance; getLocation points its locationDetector at this fragment each time
     * before showing it.
     */
    private val locationDialog: LocationDialog = LocationDialog.instance
    private var map: MapView? = null
    private var goMap: GoogleMap? = null
    private var myCurrentLocation: MarkerOptions? = null
    private var lat: Double? = null
    private var lng: Double? = null
    private var user: User? = null
    private var orders: ArrayList<Order> = arrayListOf()

    companion object {
        // Every use of instance returns the same fragment object, so orders, lat, lng and user
        // carry over between uses.
        val instance by lazy { Holder.instance }
    }

    object Holder {
        val instance = GalderexOrdersMapFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This assumes the host is GalderexHostActivity2; any other activity throws
        // ClassCastException.
        user = (activity as GalderexHostActivity2).user
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_galderex_orders_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        map = view.findViewById(R.id.map)
        // MapView needs the fragment's saved state and is resumed at once; the lifecycle overrides
        // below forward the later events.
        map!!.onCreate(savedInstanceState)
        map!!.onResume()
        try {
            MapsInitializer.initialize(activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Nothing is drawn yet: the map is only requested once the dialog reports a position
        // through onDetected.
        getLocation()

    }

    override fun onMapReady(googleMap: GoogleMap?) {

        // onDetected sets lat and lng before it calls getMapAsync, so both are set when this runs.
        val latLng = LatLng(lat!!, lng!!)
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
        // Only the options are kept, because getAll clears the map and must add this marker again
        // on every reload.
        myCurrentLocation = MarkerOptions()
                .title("موقعي")
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        goMap = googleMap

        requestGetOrderByLocation(TokenSharedPreferences.fetch(activity), lat!!, lng!!)
        goMap!!.setOnMarkerClickListener(this)

    }

    private fun requestGetOrderByLocation(token: String, lat: Double, lng: Double) {

        // When offline only a toast is shown and the markers stay as they were.
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            GalderexRequestGetOrderByLocation(activity!!, token, lat, lng).run {
                // The fragment receives both the timeout and the result callbacks of this request.
                timeout = this@GalderexOrdersMapFragment
                responseGetOrderByLocation = this@GalderexOrdersMapFragment
                start()
            }
        } else
            showLongToast(intMsg = R.string.connection_network_fail)

    }

    override fun getAll(orders: ArrayList<Order>) {

        // clear() also removes the own-location marker, which is why it is added back straight
        // after.
        goMap!!.clear()
        goMap!!.addMarker(myCurrentLocation)
        for (order in orders)
            // Nearby orders get the gift icon, while in-process orders added in getAllStatuses
            // keep the default marker.
            goMap!!.addMarker(MarkerOptions().title(order.category).position(LatLng(order.placeFrom.lat, order.placeFrom.lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(getCustomMarker())))

        // A reload replaces the orders, as the markers above.
        this.orders.clear()
        this.orders.addAll(orders)
        progress!!.dismiss()

        // The in-process request starts only after the nearby result arrives, so its markers land
        // on the map that was just redrawn.
        requestOrdersByStatus(token = TokenSharedPreferences.fetch(context), delegatorId = user!!.id
                , status = Status.process)

    }

    fun getCustomMarker(): Bitmap {

        // The cast requires the drawable to be a BitmapDrawable; whatever its size, the result is
        // 150 by 150 pixels with filtering off.
        val b = (ContextCompat.getDrawable(context!!, R.drawable.ic_white_gift) as BitmapDrawable).bitmap

        return Bitmap.createScaledBitmap(b, 150, 150, false)

    }


    private fun requestOrdersByStatus(token: String, delegatorId: Long, status: Status) {

        if (NetworkConnection.isOnline(context)) {
            activeProgress()
            GalderexRequestOrdersByStatus(activity!!, token, delegatorId, status).run {
                timeout = this@GalderexOrdersMapFragment
                responseOrderByStatus = this@GalderexOrdersMapFragment
                activityStop = this@run
                start()
            }
        } else
            showLongToast(intMsg = R.string.connection_network_fail)

    }

    override fun getAllStatuses(orders: ArrayList<Order>) {
        progress!!.dismiss()

        for (order in orders)
            goMap!!.addMarker(MarkerOptions().title(order.category)
                            .position(LatLng(order.placeFrom.lat, order.placeFrom.lng)))

        // Appended rather than replaced, so orders now holds both the nearby and the in-process
        // orders.
        this.orders.addAll(orders)

        progress!!.dismiss()

        // The toast appears only when both requests together returned no orders.
        if (this.orders.isEmpty()) showLongToast(getString(R.string.no_near_order_found))

    }


    override fun onResume() {
        super.onResume()
        map!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        map!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map!!.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map!!.onLowMemory()
    }

    override fun onDetected(lat: Double, lng: Double) {
        this.lat = lat
        this.lng = lng
        // Each new position asks for the map again, and onMapReady then reloads the orders around
        // it.
        map!!.getMapAsync(this)
    }

    private fun getLocation() {

        locationDialog.locationDetector = this

        // Skips showing the dialog when it is already on screen.
        if (!locationDialog.isAdded)
            locationDialog.show(fragmentManager, "location_dialog")

    }


    override fun onDone(isDone: Boolean) {

        // When isDone is false nothing happens and the map stays waiting for a position.
        if (isDone)
            getLocation()

    }

    override fun onMarkerClick(marker: Marker?): Boolean {

        // The clicked marker is matched to an order by its pickup position
        for (order in orders)
            // This works because each marker position was built from these same placeFrom values.
            if (order.placeFrom.lat == marker!!.position.latitude && order.placeFrom.lng == marker.position.longitude) {

                val showOrderDialog = GalderexShowOrderDialog.newInstance(order.id)

                if (!showOrderDialog.isAdded) {
                    showOrderDialog.refreshUI = this
                    showOrderDialog.show(fragmentManager, "Show_Order_Dialog")
                }
                // Returning true consumes the click; the own-location marker matches no order, so
                // it falls through to false and the map's default marker handling.
                return true
            }

        return false
    }

    override fun onSuccess(message: String) {
        super.onSuccess(message)

        // Reloads the orders around the last known position, which clears and redraws all markers.
        requestGetOrderByLocation(token = TokenSharedPreferences.fetch(context), lat = lat!!, lng = lng!!)

    }

}
