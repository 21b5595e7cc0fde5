/*
 * Shows a title-less dialog that finds the device's last known location and passes it on. In
 * onViewCreated, which runs before onStart, it builds a Google Play services client for the
 * location API, and onStart connects it. Once connected, onConnected reads the last known fused
 * location. If there is one, it gives the latitude and longitude to locationDetector and dismisses
 * the dialog; otherwise it shows a toast and stays open. Later, requestSendLocation sends that
 * stored location with the saved access token.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.LocationDetector
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.requests.GalderexRequestSendLocation
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class LocationDialog : BaseDialogFragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Must be set before a connection succeeds with a location, because onConnected dereferences
     * it with !!.
     */
    var locationDetector: LocationDetector? = null

    /**
     * Created once, on first access to instance; every later access returns the same dialog
     * object, so fields such as mLocation and locationDetector persist between uses.
     */
    object Holder {
        val instance = LocationDialog()
    }

    companion object {
        val instance: LocationDialog by lazy { Holder.instance }
    }

    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Stays null until onConnected finds a cached location; requestSendLocation relies on it being
     * non-null.
     */
    internal var mLocation: Location? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mGoogleApiClient = GoogleApiClient.Builder(context!!)
                .addConnectionCallbacks(this) // Provide a ConnectionCallbacks
                .addOnConnectionFailedListener(this) // And a OnConnectionFailedListener
                .addApi(LocationServices.API).build()
    }

    override fun onStart() {
        super.onStart()
        mGoogleApiClient!!.connect()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fetch_user_location, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is added, so this is done here on
        // the fresh dialog.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Tapping outside does not close the dialog; it stays up until a location is found or it
        // is dismissed some other way.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onConnected(connectionHint: Bundle?) {
        // Returns the cached last known fix, which can be null if none is available; no fresh
        // location update is requested.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        if (mLocation != null) {
            locationDetector!!.onDetected(mLocation!!.latitude, mLocation!!.longitude)
            dismiss()
        } else {
            // The dialog stays open and does not try again here.
            Toast.makeText(context, "لم يتم تحديد الموقع", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onConnectionSuspended(cause: Int) {
        Log.v(toString(), "Connection Suspended")
        // Reconnects right away; a successful reconnect runs onConnected again.
        mGoogleApiClient!!.connect()
    }


    override fun onConnectionFailed(result: ConnectionResult) {
        // Only logged: no resolution is attempted and the dialog stays open.
        Log.v(toString(), "Connection failed. Error: " + result.errorCode)
    }

    override fun onDestroy() {
        // Disconnect only a client that was built and is still connected or connecting.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected || mGoogleApiClient!!.isConnecting) {
                mGoogleApiClient!!.disconnect()
            }
        }
        super.onDestroy()
    }

    fun requestSendLocation(delegatorId: Long, activity: Activity) {
        if (NetworkConnection.isOnline(activity)) {
            val accessToken = TokenSharedPreferences.fetch(activity)
            // Throws if no location was stored yet, so call this only after onConnected has
            // succeeded.
            var place = Place(mLocation!!.latitude, mLocation!!.longitude)
            val sendLocationRequest = GalderexRequestSendLocation(activity, accessToken, place, delegatorId)
            // This dialog receives the request's timeout and response callbacks.
            sendLocationRequest.timeout = this
            sendLocationRequest.mainResponse = this
            sendLocationRequest.start()
            Log.d("test", "" + mLocation!!.latitude + "\n" + mLocation!!.longitude)
        } else {
            // When offline, nothing is sent.
            Toast.makeText(activity, R.string.connection_network_fail, Toast.LENGTH_LONG).show()
        }
    }
}
