/*
 * Tests of sending the delegator's detected location and of behaviour without a network.
 * hostWithOrders signs in, fixes the device location and waits for the three seeded orders, so
 * each test starts from a loaded host. One test destroys the host while the location dialog is
 * attached. The offline test checks that logout, location sending and sign-in each stop at the
 * connection toast, leaving the stored token, the backend session and the recorded location steps
 * untouched.
 */
package com.galderex.android.belladelegator

import android.os.Looper
import android.support.design.widget.NavigationView
import android.widget.EditText
import android.widget.ListView
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.dialogs.LocationDialog
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LocationAndOfflineTest : AppTest() {

    private fun hostWithOrders(): GalderexHostActivity2 {
        signedIn()
        deviceAt(24.7136, 46.6753)
        val host = launch(GalderexHostActivity2::class.java)
        waitUntil("orders") { host.findViewById<ListView>(R.id.lvOrders)?.adapter?.count == 3 }
        return host
    }

    @Test
    fun theDetectedPlaceIsSentForTheDelegator() {
        val host = hostWithOrders()
        LocationDialog.instance.requestSendLocation(1, host)
        waitUntil("step") { backend.steps.isNotEmpty() }
        // The single step sent to the backend must hold exactly the coordinates set by deviceAt
        // and delegator_id 1.
        assertEquals(mapOf("lat" to 24.7136, "lng" to 46.6753, "delegator_id" to 1L), backend.steps.single())
    }

    @Test
    fun leavingWhileTheLocationIsSoughtEndsQuietly() {
        signedIn()
        deviceAt(24.7136, 46.6753)
        val controller = Robolectric.buildActivity(GalderexHostActivity2::class.java).setup()
        waitUntil("orders") { controller.get().findViewById<ListView>(R.id.lvOrders)?.adapter?.count == 3 }
        // A top refresh opens the location dialog; executing pending transactions attaches it at
        // once, so it is added before the activity is destroyed.
        GalderexOrdersListFragment.instance.onRefresh(SwipyRefreshLayoutDirection.TOP)
        GalderexOrdersListFragment.instance.fragmentManager!!.executePendingTransactions() // the dialog starts connecting
        assertTrue(LocationDialog.instance.isAdded)
        controller.pause().stop().destroy()
        // Idling after destroy lets queued callbacks run; the dialog must be detached and nothing
        // may throw.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(LocationDialog.instance.isAdded)
    }

    @Test
    fun offlineEveryRequestStopsAtTheConnectionToast() {
        val host = hostWithOrders()
        val token = TokenSharedPreferences.fetch(host)
        offline()
        host.onNavigationItemSelected(host.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.logout))
        assertEquals(app.getString(R.string.connection_network_fail), ShadowToast.getTextOfLatestToast())
        // The token stays stored and its session stays live, which shows the logout request never
        // reached the backend.
        assertEquals(token, TokenSharedPreferences.fetch(host))
        assertTrue(backend.isSession(token))

        // ShadowToast.reset clears the earlier toast, so each assertion sees only the toast from
        // its own step.
        ShadowToast.reset()
        LocationDialog.instance.requestSendLocation(1, host)
        assertEquals(app.getString(R.string.connection_network_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(backend.steps.isEmpty())

        val signIn = launch(GalderexSignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.etMobile).setText("0551111111")
        signIn.findViewById<EditText>(R.id.etPassword).setText("1234")
        ShadowToast.reset()
        signIn.onClickAction(signIn.findViewById(R.id.btnSubmit))
        assertEquals(app.getString(R.string.connection_network_fail), ShadowToast.getTextOfLatestToast())
    }
}
