/*
 * Robolectric tests of the drawer screens of the signed-in host activity: the archive of delivered
 * orders, the statistics screen with its payment dialog, and the about screen. Each test signs in
 * the seed user, sets a device location, launches the host and selects a drawer item through
 * open(). It then polls with waitUntil for network answers before checking views, dialogs, toasts
 * and started intents. Tests change the backend's seeded orders or read its recorded payments
 * directly, to check what the screens show and send.
 */
package com.galderex.android.belladelegator

import android.content.Intent
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.galderex.android.belladelegator.model.Bank
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import com.galderex.android.belladelegator.ui.fragment.GalderexArchivedOrdersFragment
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    private lateinit var host: GalderexHostActivity2

    /**
     * The session and location are stored before launch, so they are in place when the activity
     * starts.
     */
    private fun open(item: Int) {
        signedIn()
        deviceAt(24.7136, 46.6753)
        host = launch(GalderexHostActivity2::class.java)
        host.onNavigationItemSelected(host.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
    }

    /**
     * Gives null while the view is absent, so waitUntil conditions stay false instead of throwing
     * before the fragment appears.
     */
    private fun text(id: Int) = host.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun theArchiveListsTheDeliveredOrdersWithTheirOptions() {
        open(R.id.archive_orders)
        // A lambda, because the ListView is looked up afresh on each call and exists only once the
        // archive fragment is shown.
        val list = { host.findViewById<ListView>(R.id.lvArchiveOrders) }
        waitUntil("archive") { list()?.adapter?.count == 2 }
        val orders = (0 until 2).map { list().adapter.getItem(it) as Order }
        assertEquals(listOf("B-1005", "B-1006"), orders.map { it.code })
        assertTrue(texts(list().adapter.getView(0, null, list())).containsAll(listOf("B-1005", app.getString(R.string.girls), "200 ر.س", "230 ر.س")))

        val fragment = GalderexArchivedOrdersFragment.instance
        fragment.onShowOrderOptions(orders[1], ImageView(host))
        pickMenuItem("تقييم العميل")
        // For the second order, the evaluation choice ends in the message alert; for the first
        // order it opens the evaluation dialog.
        waitUntil("once only") { alert(host)?.first == "لقد تم إرسال تقييم من قبل" }
        fragment.onShowOrderOptions(orders[0], ImageView(host))
        pickMenuItem("تقييم العميل")
        waitUntil("evaluation") { dialog(host.supportFragmentManager, "Evaluation_Dialog")?.view != null }
        fragment.onShowOrderOptions(orders[0], ImageView(host))
        pickMenuItem("صورة الفاتورة")
        val preview = started(host)
        assertEquals(GalderexPreviewImageActivity::class.java.name, preview.component!!.className)
        assertEquals(backend.url + "files/invoice_image_1005.png", preview.getStringExtra("order_image_url"))

        // Marks seeded order 1004 as delivered with no invoice price. The refresh then reloads the
        // list, which grows from 2 to 3 orders.
        backend.seed.orders.first { it.id == 1004L }.run { status = "delivered"; invoice_price = null }
        fragment.onRefresh(SwipyRefreshLayoutDirection.TOP)
        waitUntil("reloaded") { list().adapter.count == 3 }
        val position = { code: String -> (0 until 3).first { (list().adapter.getItem(it) as Order).code == code } }
        // The B-1004 row is built by recycling B-1005's row. Since B-1004 has no invoice price,
        // its row must not keep B-1005's "230 ر.س".
        val row = list().adapter.getView(position("B-1005"), null, list())
        val without = position("B-1004")
        assertFalse("a recycled row keeps no former total", "230 ر.س" in texts(list().adapter.getView(without, row, list())))

        offline()
        val swipy = host.findViewById<SwipyRefreshLayout>(R.id.swipy)
        swipy.isRefreshing = true // as a pull from the top leaves it
        fragment.onRefresh(SwipyRefreshLayoutDirection.TOP)
        assertEquals(app.getString(R.string.connection_network_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(swipy.isRefreshing)
    }

    @Test
    fun statisticsComeFromTheDeliveredOrdersAndAPaymentLowersTheCompanyShare() {
        open(R.id.collection_and_statistics)
        waitUntil("statistics") { text(R.id.tvDelegatorDelivers) == "2" }
        assertEquals("أحمد الدوسري", text(R.id.tvDelegatorFullName))
        // With 2 deliveries, the company share is 10.40 and the delegator share 41.60, out of
        // 52.00 in all.
        assertEquals("10.40 ر.س", text(R.id.tvCompanyProfit))
        assertEquals("41.60 ر.س", text(R.id.tvDelegatorProfit))

        host.findViewById<View>(R.id.btnAddPayment).performClick()
        lateinit var payment: View
        waitUntil("banks") { dialog(host.supportFragmentManager, "Payment_Dialog")?.view?.also { payment = it }?.findViewById<Spinner>(R.id.spBanks)?.adapter?.count == 3 }
        val name = payment.findViewById<EditText>(R.id.etName)
        val price = payment.findViewById<EditText>(R.id.etPrice)
        val banks = payment.findViewById<Spinner>(R.id.spBanks)
        // The listener is called directly to stand for a tap. The bank at position 1 leaves the
        // name field editable, so clearing it makes submit show empty_input.
        banks.onItemSelectedListener!!.onItemSelected(banks, banks, 1, 1) // a tap on a bank
        assertEquals("مصرف الراجحي", (banks.adapter.getItem(1) as Bank).name)
        assertTrue(name.isEnabled)
        name.setText("")
        payment.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.empty_input), name.error)

        // Position 0 fills the name with the delegator's name and disables the field, so only the
        // price is checked next: empty gives empty_input, "." gives wrong_input.
        banks.onItemSelectedListener!!.onItemSelected(banks, banks, 0, 0) // a tap on cash
        assertEquals("أحمد الدوسري", name.text.toString())
        assertFalse(name.isEnabled)
        payment.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.empty_input), price.error)

        price.setText(".")
        payment.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.wrong_input), price.error)

        price.setText("4.4")
        payment.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("paid") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.successful_payment) }
        // delegator_id is left out of the comparison. A cash payment goes with bank_id 1, number
        // "0000000000" and no image.
        assertEquals(mapOf("bank_id" to 1, "name" to "أحمد الدوسري", "price" to 4.4, "number" to "0000000000", "image" to null),
                backend.payments.single().filterKeys { it != "delegator_id" })
        assertEquals("", price.text.toString())

        // Shown again, the dialog takes the bank its spinner shows: cash, filled in.
        host.findViewById<View>(R.id.btnAddPayment).performClick()
        waitUntil("cash again") { dialog(host.supportFragmentManager, "Payment_Dialog")?.view?.findViewById<EditText>(R.id.etName)?.text?.toString() == "أحمد الدوسري" }
        dialog(host.supportFragmentManager, "Payment_Dialog")!!.view!!.run {
            findViewById<EditText>(R.id.etPrice).setText("1.6")
            findViewById<View>(R.id.btnSubmit).performClick()
        }
        waitUntil("paid again") { backend.payments.size == 2 }

        // Moving to the about screen and back reloads the statistics. 10.40 − 4.40 − 1.60 leaves
        // the 4.40 company share checked below.
        host.onNavigationItemSelected(host.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.about_us))
        waitUntil("about") { host.findViewById<View>(R.id.ivTwitter) != null }
        host.onNavigationItemSelected(host.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.collection_and_statistics))
        waitUntil("company share after the payment") { text(R.id.tvCompanyProfit) == "4.40 ر.س" }
    }

    @Test
    fun aboutOpensTheTwoProfiles() {
        open(R.id.about_us)
        waitUntil("about") { host.findViewById<View>(R.id.ivTwitter) != null }
        host.findViewById<View>(R.id.ivTwitter).performClick()
        // started() consumes the intent it returns, so the second call sees the intent from the
        // second icon's click.
        assertEquals(Intent.ACTION_VIEW, started(host).action)
        host.findViewById<View>(R.id.ivInsta).performClick()
        assertEquals(Intent.ACTION_VIEW, started(host).action)
    }
}
