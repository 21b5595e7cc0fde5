/*
 * Shows one stored place on a map with a marker, with its description text below. onCreate reads
 * the Place from the "place" extra, sets up the MapView and asks for the map; onMapReady then
 * centers on the place and fills the description. The other lifecycle callbacks forward to the
 * MapView, which needs them to run.
 */
package com.galderex.android.belladelegator.ui.activities

import android.os.Bundle
import android.text.method.ScrollingMovementMethod

import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.widgets.GalderexTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GalderexMapDestinationActivity : BaseActivity(), OnMapReadyCallback {
    private var map: MapView? = null
    var place: Place? = null
    private var tvDesc: GalderexTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_map_destination)

        // The cast fails if the caller put no Place under "place", so every launch must supply
        // one.
        place = intent.getSerializableExtra("place") as Place

        tvDesc = findViewById(R.id.tvDesc)
        tvDesc!!.movementMethod = ScrollingMovementMethod()

        map = findViewById(R.id.map)
        // The MapView gets its onCreate and an immediate onResume here, before the map is
        // requested.
        map!!.onCreate(savedInstanceState)
        map!!.onResume()

        // Initialization errors are only printed, and getMapAsync still runs afterwards.
        try {
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        map!!.getMapAsync(this@GalderexMapDestinationActivity)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        val latLng = LatLng(place!!.lat, place!!.lng)
        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))

        // Zoom 15 centers on the place; the description falls back to the no_text string when
        // additionalDesc is null.
        var desc: String? = getString(R.string.no_text)

        if (place!!.additionalDesc != null)
            desc = place!!.additionalDesc
        googleMap.addMarker(MarkerOptions().title("العنوان").position(latLng));
        tvDesc!!.text = desc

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
}
