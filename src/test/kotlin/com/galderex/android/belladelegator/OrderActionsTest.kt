/*
 * Robolectric tests of the actions on one row of the orders list. They cover accepting an order,
 * delivering it and rating the customer, cancelling with a cause, uploading an invoice image with
 * a price, playing the order's audio, reading its text, calling the customer, the options menu and
 * sending a complaint. openList signs in and waits for three orders, tap clicks a view inside the
 * adapter's row for an order code, and confirm waits for an alert with the given message and
 * presses its button. order reads the seeded record on the fake backend, so each test can check
 * what the server stored. host must be assigned before any helper runs.
 */
package com.galderex.android.belladelegator

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.ui.activities.GalderexCustomerDetailsActivity
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexMapDestinationActivity
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.utils.ServiceGenerator
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.utils.VoicePlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

class OrderActionsTest : AppTest() {
    /**
     * Assigned by openList, or directly by a test that needs the activity controller, before any
     * helper reads it.
     */
    private lateinit var host: GalderexHostActivity2

    /**
     * Reads the orders from the list adapter in display order; these positions are the ones tap
     * uses.
     */
    private fun orders(): List<Order> {
        val list = host.findViewById<ListView>(R.id.lvOrders)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as Order }
    }

    private fun openList() {
        signedIn()
        deviceAt(24.7136, 46.6753)
        host = launch(GalderexHostActivity2::class.java)
        waitUntil("orders") { orders().size == 3 }
    }

    /**
     * Row views cached by adapter position and handed back to getView as the convertView, so a row
     * keeps its state between taps.
     */
    private val rows = HashMap<Int, View>()

    /** Taps the view with the id in the list row of the order; a row stays the same view, as on screen. */
    private fun tap(code: String, id: Int) {
        val list = host.findViewById<ListView>(R.id.lvOrders)
        val position = orders().indexOfFirst { it.code == code }
        // Reusing the cached view matters where state must carry over between taps on one row,
        // such as the play button toggling.
        val row = list.adapter.getView(position, rows[position], list).also { rows[position] = it }
        row.findViewById<View>(id).performClick()
        // Idling runs any work the click posted to the main thread before the test checks its
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun confirm(expected: String) {
        // alert yields a pair: first is matched against the expected message and second is the
        // button that gets clicked.
        waitUntil("alert «$expected»") { alert(host)?.first == expected }
        alert(host)!!.second.performClick()
    }

    /**
     * Reads the order held by the fake backend, not the list's copy, so assertions see what the
     * server stored.
     */
    private fun order(id: Long) = backend.seed.orders.first { it.id == id }

    private fun dialogView(tag: String): View {
        // Waits until the dialog fragment with this tag exists and has created its view.
        waitUntil(tag) { dialog(host.supportFragmentManager, tag)?.view != null }
        return dialog(host.supportFragmentManager, tag)!!.view!!
    }

    @Test
    fun acceptThenDeliverAnOrderThenEvaluateTheCustomer() {
        openList()
        tap("B-1001", R.id.btnAcceptOrder)
        confirm(app.getString(R.string.q_accept_order))
        // Both the backend record and the list's own copy must reach process, so the list is
        // reloaded after accepting.
        waitUntil("accepted") { order(1001).status == "process" && orders().firstOrNull { it.code == "B-1001" }?.status?.name == "process" }
        // The stored lat is the device latitude as a string, so accepting sends the current
        // location along with the status.
        assertEquals("24.7136", order(1001).lat)

        tap("B-1001", R.id.btnFinishOrder)
        confirm("هل انت متأكد من تسليمك هذا الطلب؟")
        val evaluation = dialogView("Evaluation_Dialog")
        assertEquals("delivered", order(1001).status)

        val spinner = evaluation.findViewById<Spinner>(R.id.spEvaluations)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner, 1, 1) // a tap on the second entry
        evaluation.findViewById<EditText>(R.id.etDelegatorComment).setText("عميل لطيف")
        evaluation.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("evaluated") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.successful_evaluate_client) }
        // The chosen spinner entry is stored as delegator_evaluation normal, while the comment
        // text is stored as user_evaluation.
        assertEquals("normal", order(1001).delegator_evaluation)
        assertEquals("عميل لطيف", order(1001).user_evaluation)
    }

    @Test
    fun anOrderThatIsNotNewCannotBeAcceptedAndTheServersMessageShows() {
        openList()
        // The seeded order is changed behind the list, so the row still offers accept while the
        // server refuses the change and its message is shown in an alert.
        order(1002).status = "process"
        order(1002).delegator_id = 4
        tap("B-1002", R.id.btnAcceptOrder)
        confirm(app.getString(R.string.q_accept_order))
        waitUntil("refusal") { alert(host)?.first == "لا يمكن تغيير حالة هذا الطلب إلى process" }
        assertEquals(4L, order(1002).delegator_id)
    }

    @Test
    fun cancellingNeedsACause() {
        openList()
        tap("B-1004", R.id.ivCancelOrder)
        val cancel = dialogView("Cancel_Dialog")
        val cause = cancel.findViewById<EditText>(R.id.etCause)
        // Submitting with an empty cause sets the empty_input error on the field and leaves the
        // status as it was.
        cancel.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.empty_input), cause.error)
        assertEquals("process", order(1004).status)

        cause.setText("العميل لا يرد")
        cancel.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("canceled") { order(1004).status == "canceled" }
        assertEquals("العميل لا يرد", order(1004).comment)
        waitUntil("list without it") { orders().none { it.code == "B-1004" } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theInvoiceIsAPickedImageCompressedAndAPrice() {
        openList()
        tap("B-1004", R.id.ivEditOrder)
        val invoice = dialogView("Invoice_Dialog")
        // Submitting before an image is picked shows the select_image toast instead of sending
        // anything.
        invoice.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.select_image), ShadowToast.getTextOfLatestToast())

        invoice.findViewById<View>(R.id.btnImportInvoiceImage).performClick()
        // The pick request must use ACTION_PICK, and a 2000 by 1200 picture is handed back to the
        // dialog as the chosen image.
        assertEquals(Intent.ACTION_PICK, pickFromGallery(host, picture("bill.png", 2000, 1200)).action)
        // The dialog's private invoiceFile field is read by reflection to know when compression
        // has produced the file.
        waitUntil("compressed") { ReflectionHelpers.getField<Any?>(dialog(host.supportFragmentManager, "Invoice_Dialog"), "invoiceFile") != null }

        // A lone dot is rejected with wrong_input; 52.5 is then accepted and stored as the order's
        // invoice_price.
        invoice.findViewById<EditText>(R.id.etInvoicePrice).setText(".")
        invoice.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.wrong_input), invoice.findViewById<EditText>(R.id.etInvoicePrice).error)
        invoice.findViewById<EditText>(R.id.etInvoicePrice).setText("52.5")
        invoice.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("uploaded") { order(1004).invoice_price == 52.5 }
        val bytes = backend.file("invoice_image_1004.png")!!
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), bytes.copyOf(2))
        // The list row's invoicePrice changes as well, so the list reloads after the upload.
        waitUntil("new total") { orders().firstOrNull { it.code == "B-1004" }?.invoicePrice == 52.5 }
    }

    @Test
    fun theAudioIsDownloadedOnceThenPlayedPausedAndResumed() {
        openList()
        val file = File(Tools.AUDIOS_PATH, "1001.wav")
        // The file is deleted so a download is forced, and the shadow player is given a 60000 ms
        // duration with no preparation delay for that path.
        file.delete()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60000, 0))
        tap("B-1001", R.id.ivListenToOrder)
        // voicePlayer is the fragment's private player, read by reflection; its path equals the
        // file's path once the download has been handed to it.
        val player = ReflectionHelpers.getField<VoicePlayer>(GalderexOrdersListFragment.instance, "voicePlayer")
        waitUntil("downloaded") { player.path == file.path }
        // The downloaded bytes must start with RIFF, the signature of a WAV file.
        assertEquals("RIFF", String(file.readBytes().copyOf(4)))
        assertTrue(player.isPlayerPlaying)
        // Each further tap on the same row switches between pause and resume.
        tap("B-1001", R.id.ivListenToOrder)
        assertTrue(!player.isPlayerPlaying)
        tap("B-1001", R.id.ivListenToOrder)
        assertTrue(player.isPlayerPlaying)
    }

    @Test
    fun leavingTheOrdersDuringTheDownloadEndsQuietly() {
        signedIn()
        deviceAt(24.7136, 46.6753)
        val controller = Robolectric.buildActivity(GalderexHostActivity2::class.java).setup()
        host = controller.get()
        waitUntil("orders") { orders().size == 3 }
        val file = File(Tools.AUDIOS_PATH, "1001.wav")
        file.delete()
        val list = host.findViewById<ListView>(R.id.lvOrders)
        // getView with a null convertView builds a throwaway row; its click starts the download
        // just before the activity is destroyed.
        list.adapter.getView(orders().indexOfFirst { it.code == "B-1001" }, null, list).findViewById<View>(R.id.ivListenToOrder).performClick()
        controller.pause().stop().destroy()
        waitUntil("downloaded") { file.isFile }
        // Idling for a second lets the callbacks that follow the download run after the host is
        // gone; the player must not start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(ReflectionHelpers.getField<VoicePlayer>(GalderexOrdersListFragment.instance, "voicePlayer").isPlayerPlaying)
    }

    @Test
    fun textCallAndTheOptionsMenu() {
        openList()
        // B-1001 has text; B-1002 has neither text nor audio; calling is refused for B-1001 until
        // it is accepted; B-1004, in process, starts a tel: intent.
        tap("B-1001", R.id.ivTextOrder)
        confirm("وجبتان من المطعم القريب")
        tap("B-1002", R.id.ivTextOrder)
        confirm(app.getString(R.string.no_text))
        tap("B-1002", R.id.ivListenToOrder)
        confirm(app.getString(R.string.no_audio_file))
        tap("B-1001", R.id.ivCallCustomer)
        confirm(app.getString(R.string.must_accept_order))
        tap("B-1004", R.id.ivCallCustomer)
        confirm(app.getString(R.string.call_customer))
        assertEquals("tel:+966500000010", started(host).dataString)

        // The options menu of B-1004 leads to the preview of its image URL, a no_invoice toast,
        // the customer details with its order id, and the map with its pickup place.
        tap("B-1004", R.id.ivOrderOptions)
        pickMenuItem("صورة الطلب")
        val preview = started(host)
        assertEquals(GalderexPreviewImageActivity::class.java.name, preview.component!!.className)
        assertEquals(backend.url + "files/image_1004.png", preview.getStringExtra("order_image_url"))
        tap("B-1004", R.id.ivOrderOptions)
        pickMenuItem("صورة الفاتورة")
        assertEquals(app.getString(R.string.no_invoice), ShadowToast.getTextOfLatestToast())
        tap("B-1004", R.id.ivOrderOptions)
        pickMenuItem("بيانات العميل")
        assertEquals(1004L, started(host).also { assertEquals(GalderexCustomerDetailsActivity::class.java.name, it.component!!.className) }.getLongExtra("order_id", 0))
        tap("B-1004", R.id.ivOrderOptions)
        pickMenuItem("مكان الاستلام")
        assertEquals("مقهى النخيل", (started(host).also { assertEquals(GalderexMapDestinationActivity::class.java.name, it.component!!.className) }
                .getSerializableExtra("place") as Place).additionalDesc)
        // The chat entry is refused for B-1001 in the same way as calling, until the order is
        // accepted.
        tap("B-1001", R.id.ivOrderOptions)
        pickMenuItem("محادثة")
        confirm(app.getString(R.string.must_accept_order))
    }

    @Test
    fun aComplaintNeedsAProblemAndIsSentWithTheOrderAndTheDelegator() {
        openList()
        tap("B-1004", R.id.ivOrderOptions)
        pickMenuItem("إبلاغ")
        val complaint = dialogView("COMPLAINT_DIALOG")
        complaint.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.empty_input), complaint.findViewById<EditText>(R.id.etProblem).error)
        complaint.findViewById<EditText>(R.id.etProblem).setText("المطعم مغلق")
        // BASE_URL is static, so it must be restored before the retry; the failed send must still
        // close the progress dialog and record no complaint.
        ServiceGenerator.BASE_URL = backend.url + "down/" // the server answers 404
        complaint.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("progress closed after the refusal") { dialog(host.supportFragmentManager, "progress_loading") == null }
        assertTrue(backend.complaints.isEmpty())
        ServiceGenerator.BASE_URL = backend.url
        complaint.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("sent") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.successful_complaint) }
        // The complaint body is the order id, the delegator's full name, a dashed separator and
        // then the problem text, each on its own line.
        assertEquals("رقم الطلب:1004\nاسم النينجا:أحمد الدوسري\n------------------------------\nالمطعم مغلق", backend.complaints.single())
    }
}
