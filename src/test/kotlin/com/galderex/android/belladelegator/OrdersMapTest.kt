/*
 * Drives the orders map from start to finish. After sign-in and a device position are set, the
 * host's bottom navigation switches to the map, and the test waits for four markers with the
 * expected titles in order. Clicking a marker must open that order's dialog. That dialog's accept
 * button, once its confirmation alert is answered, sets the backend's order to process. Its
 * options menu opens a chat on a channel named from the order.
 */
package com.galderex.android.belladelegator

import android.support.design.widget.BottomNavigationView
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.dialogs.GalderexShowOrderDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrdersMapTest : AppTest() {

    @Test
    fun theMapMarksTheOrdersAndAMarkerOpensItsOrder() {
        signedIn()
        deviceAt(24.7136, 46.6753)
        val host = launch(GalderexHostActivity2::class.java)
        waitUntil("list") { host.findViewById<BottomNavigationView>(R.id.navigation) != null }
        host.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.orders_map
        var map: GoogleMap? = null
        // The MapView is asked again on every check because the map arrives only through the
        // getMapAsync callback, so the first stored map ends the wait.
        waitUntil("map") { host.findViewById<MapView>(R.id.map)?.getMapAsync { map = it }; map != null }
        waitUntil("markers") { map!!.markers.size == 4 }
        assertEquals(listOf("موقعي", "مطاعم", "صيدلية", "مطاعم"), map!!.markers.map { it.title })

        // Index 2 is the third marker, whose order must be B-1002; the dialog is found by its tag
        // and polled until its id text matches.
        map!!.click(map!!.markers[2])
        waitUntil("order dialog") {
            (dialog(host.supportFragmentManager, "Show_Order_Dialog") as GalderexShowOrderDialog?)?.view
                    ?.findViewById<TextView>(R.id.tvOrderId)?.text?.toString() == "B-1002"
        }

        // The dialog has the actions of a list row.
        val order = dialog(host.supportFragmentManager, "Show_Order_Dialog")!!.view!!
        order.findViewById<View>(R.id.btnAcceptOrder).performClick()
        waitUntil("question") { alert(host)?.first == app.getString(R.string.q_accept_order) }
        alert(host)!!.second.performClick()
        waitUntil("accepted") { order.findViewById<View>(R.id.btnFinishOrder).visibility == View.VISIBLE }
        assertEquals("process", backend.seed.orders.first { it.id == 1002L }.status)

        order.findViewById<View>(R.id.ivOrderOptions).performClick()
        pickMenuItem("محادثة")
        assertEquals("10-1002-1", (started(host).getSerializableExtra("channel") as Channel).name)
        // Idling runs work queued after the chat opened, so a second start queued by the new
        // channel would show up in the check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("the new channel opens no second chat", shadowOf(host).nextStartedActivity)
    }
}
