/*
 * Tests of the screens reached from an order: customer details loaded by order id, the map
 * destination's description and the image preview. customerDetails builds the details activity
 * with an order_id extra and runs its full lifecycle; the tests then poll the views until the
 * backend's answer is shown. One test stores an ended token first, to check that an unauthorized
 * answer leads to a new login and a repeat of the request. Others cover the offline toast, a place
 * with and without a description, and an image that loads and one that is missing.
 */
package com.galderex.android.belladelegator

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexCustomerDetailsActivity
import com.galderex.android.belladelegator.ui.activities.GalderexMapDestinationActivity
import com.galderex.android.belladelegator.ui.activities.GalderexPreviewImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

class OrderScreensTest : AppTest() {

    /**
     * Starts the details screen the way the order options menu does, through an order_id long
     * extra, and returns the created activity.
     */
    private fun customerDetails(orderId: Long) = Robolectric.buildActivity(GalderexCustomerDetailsActivity::class.java,
            Intent(app, GalderexCustomerDetailsActivity::class.java).putExtra("order_id", orderId)).setup().get()

    @Test
    fun customerDetailsShowTheCustomerOfTheOrder() {
        signedIn()
        val activity = customerDetails(1005)
        waitUntil("customer") { activity.findViewById<TextView>(R.id.tvCustomerName).text.isNotEmpty() }
        assertEquals("نورة", activity.findViewById<TextView>(R.id.tvCustomerName).text.toString())
        // Counts are shown as plain numbers: one order in total and no excellent ratings for this
        // customer.
        assertEquals("1", activity.findViewById<TextView>(R.id.tvNumberOfOrders).text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.tvNumberOfExcellent).text.toString())
    }

    @Test
    fun anUnauthorizedAnswerLogsInAgainAndSendsTheRequestAgain() {
        signedIn()
        // Overwriting the stored token after sign-in makes the first request answer unauthorized;
        // the customer must still appear, and a different token must be stored afterwards.
        TokenSharedPreferences.store(app, "ended-token")
        val activity = customerDetails(1006)
        waitUntil("customer after re-login") { activity.findViewById<TextView>(R.id.tvCustomerName).text.isNotEmpty() }
        assertEquals("خالد", activity.findViewById<TextView>(R.id.tvCustomerName).text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.tvNumberOfExcellent).text.toString())
        assertNotEquals("ended-token", TokenSharedPreferences.fetch(app))
    }

    @Test
    fun offlineNoRequestIsSentAndTheConnectionToastShows() {
        signedIn()
        offline()
        // Offline, creating the screen is enough to show the connection toast, with no answer to
        // wait for.
        customerDetails(1005)
        assertEquals(app.getString(R.string.connection_network_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMapDestinationShowsThePlaceAndItsDescriptionOrTheNoTextString() {
        val withText = Place(24.7, 46.6).apply { additionalDesc = "حي العليا" }
        // A place with additionalDesc shows that text; a place without one shows the no_text
        // string instead of an empty field.
        for ((place, expected) in listOf(withText to "حي العليا", Place(24.7, 46.6) to app.getString(R.string.no_text))) {
            val activity = Robolectric.buildActivity(GalderexMapDestinationActivity::class.java,
                    Intent(app, GalderexMapDestinationActivity::class.java).putExtra("place", place)).setup().get()
            waitUntil("description") { activity.findViewById<TextView>(R.id.tvDesc).text.isNotEmpty() }
            assertEquals(expected, activity.findViewById<TextView>(R.id.tvDesc).text.toString())
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePreviewShowsTheAttachmentImage() {
        // The image comes from the fake backend's files path; a pixel near the corner must equal
        // the fixed colour, and for a file the server lacks the progress dialog must still close.
        val url = backend.url + "files/" + "image_1001.png"
        val activity = Robolectric.buildActivity(GalderexPreviewImageActivity::class.java,
                Intent(app, GalderexPreviewImageActivity::class.java).putExtra("order_image_url", url)).setup().get()
        val image = activity.findViewById<ImageView>(R.id.bigImage)
        waitUntil("image") { image.drawable is BitmapDrawable }
        assertEquals(0xFF1565C0.toInt(), (image.drawable as BitmapDrawable).bitmap.getPixel(10, 10))

        val missing = Robolectric.buildActivity(GalderexPreviewImageActivity::class.java,
                Intent(app, GalderexPreviewImageActivity::class.java).putExtra("order_image_url", backend.url + "files/none.png")).setup().get()
        waitUntil("progress closed after the failure") { missing.supportFragmentManager.findFragmentByTag("progress_loading") == null }
    }
}
