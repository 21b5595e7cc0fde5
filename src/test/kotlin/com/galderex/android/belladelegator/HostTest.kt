/*
 * Robolectric tests of the host activity, which holds the delegator's navigation drawer and the
 * orders list. host() fixes the device location before launching, select() passes a drawer menu
 * item to the activity's navigation callback as a tap would, and codes() reads order codes from
 * the list adapter in display order. The tests check the drawer header, switching screens, logout
 * clearing both the stored token and the backend session, and deleting the audio folder. They also
 * cover the order of back presses, the list after reloads, and the toast shown when no order is
 * near.
 */
package com.galderex.android.belladelegator

import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.fragment.GalderexAboutUsFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexArchivedOrdersFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexHostOrdersFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexStatisticsFragment
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.utils.Tools
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class HostTest : AppTest() {

    private fun host(): GalderexHostActivity2 {
        deviceAt(24.7136, 46.6753)
        return launch(GalderexHostActivity2::class.java)
    }

    /**
     * Calls onNavigationItemSelected directly with the item from the drawer menu, so the drawer
     * does not need to be open.
     */
    private fun select(host: GalderexHostActivity2, id: Int) =
            host.onNavigationItemSelected(host.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))

    private fun codes(host: GalderexHostActivity2): List<String> {
        val list = host.findViewById<ListView>(R.id.lvOrders)
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as com.galderex.android.belladelegator.model.Order).code }
    }

    @Test
    fun theDrawerShowsTheDelegatorAndItsMenuSwitchesScreens() {
        signedIn()
        val host = host()
        val header = host.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // Header texts are compared in the order of the four view ids: full name, id, mobile and
        // the active status string.
        assertEquals(listOf("أحمد الدوسري", "1012345678", "0551111111", host.getString(R.string.active)),
                listOf(R.id.tvDelegatorFullName, R.id.tvDelegatorId, R.id.tvDelegatorMobile, R.id.tvDelegatorStatus).map { header.findViewById<TextView>(it).text.toString() })

        // Each pair is a menu item and the fragment class it must place in flContent;
        // nearest_orders comes last, so the loop ends back on the orders screen checked below.
        for ((item, screen) in listOf(R.id.archive_orders to GalderexArchivedOrdersFragment::class.java,
                R.id.collection_and_statistics to GalderexStatisticsFragment::class.java,
                R.id.about_us to GalderexAboutUsFragment::class.java, R.id.nearest_orders to GalderexHostOrdersFragment::class.java)) {
            select(host, item)
            waitUntil { screen.isInstance(host.supportFragmentManager.findFragmentById(R.id.flContent)) }
        }
        waitUntil("orders list again") { host.findViewById<ListView>(R.id.lvOrders)?.isShown == true }
    }

    @Test
    fun aNotActiveDelegatorIsShownInRed() {
        // With active = false the header must show the not_active string in the red colour.
        signedIn(4, active = false)
        val status = host().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.tvDelegatorStatus)
        assertEquals(app.getString(R.string.not_active), status.text.toString())
        assertEquals(app.getColor(R.color.red), status.currentTextColor)
    }

    @Test
    fun logoutEndsTheSessionAndOpensSignIn() {
        signedIn()
        val host = host()
        waitUntil("orders") { codes(host).size == 3 }
        // The token is read before logout so it can be checked afterwards against both local
        // storage and the backend's sessions.
        val token = TokenSharedPreferences.fetch(host)
        select(host, R.id.logout)
        assertEquals(GalderexSignInActivity::class.java.name, started(host).component!!.className)
        assertEquals("", TokenSharedPreferences.fetch(host))
        assertFalse(backend.isSession(token))
    }

    @Test
    fun deleteAllFilesEmptiesTheAudioFolder() {
        signedIn()
        val host = host()
        // A file is written into the audio folder first so the menu action has something to
        // remove; the folder itself, not only its files, must be gone.
        File(Tools.AUDIOS_PATH).mkdirs()
        File(Tools.AUDIOS_PATH, "1001.wav").writeText("x")
        select(host, R.id.deleteAllFile)
        assertFalse(File(Tools.AUDIOS_PATH).exists())
        assertEquals("تم مسح جميع الملفات", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheDrawerThenReturnsToOrdersThenExitsOnASecondPress() {
        signedIn()
        val host = host()
        val drawer = host.findViewById<DrawerLayout>(R.id.drawer_layout)
        button(host, "القائمة").performClick()
        // computeScroll is called inside each poll to advance the drawer's slide, which
        // Robolectric does not run on its own here.
        waitUntil("drawer open") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        host.onBackPressed()
        waitUntil("drawer closed") { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }

        select(host, R.id.about_us)
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.flContent) is GalderexAboutUsFragment }
        // From a screen other than orders, back returns to the orders fragment without finishing;
        // only a back press on the orders screen finishes the activity.
        host.onBackPressed()
        waitUntil("orders") { host.supportFragmentManager.findFragmentById(R.id.flContent) is GalderexHostOrdersFragment }
        assertFalse(host.isFinishing)
        host.onBackPressed()
        assertTrue(host.isFinishing)
    }

    /**
     * Finds a Button by its visible text anywhere in the window's view tree; the !! makes a
     * missing button fail the test at once.
     */
    private fun button(host: GalderexHostActivity2, text: String) = findView(host.window.decorView) { it is Button && it.text == text }!!

    @Test
    fun theNearestOrdersAndTheOrdersInProcessAreOneListAndAPullReloadsIt() {
        signedIn()
        val host = host()
        waitUntil("orders") { codes(host).size == 3 }
        assertEquals(listOf("B-1004", "B-1001", "B-1002"), codes(host))
        val row = host.findViewById<ListView>(R.id.lvOrders).let { it.adapter.getView(0, null, it) }
        // The first row's rendered texts must include its code, the girls string, a category name
        // and the price with its currency.
        assertTrue(texts(row).toString(), texts(row).containsAll(listOf("B-1004", app.getString(R.string.girls), "مطاعم", "63 ر.س")))

        // The status is changed on the fake backend and the list is then reloaded, once by the
        // swipe callback and once by the refresh button; each reload drops the order just
        // canceled.
        backend.seed.orders.first { it.id == 1001L }.status = "canceled"
        GalderexOrdersListFragment.instance.onRefresh(SwipyRefreshLayoutDirection.TOP)
        waitUntil("reloaded") { codes(host) == listOf("B-1004", "B-1002") }

        backend.seed.orders.first { it.id == 1002L }.status = "canceled"
        button(host, "تحديث").performClick()
        waitUntil("refreshed") { codes(host) == listOf("B-1004") }
    }

    @Test
    fun noOrdersNearGivesTheToast() {
        // signedIn(4) together with a location away from the seeded orders leaves nothing near,
        // which must produce the no_near_order_found toast.
        signedIn(4)
        deviceAt(26.4207, 50.0888)
        launch(GalderexHostActivity2::class.java)
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_near_order_found) }
    }
}
