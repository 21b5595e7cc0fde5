/*
 * Tests of the splash activity: on a first start it shows intro slides and finishing them starts
 * sign-in, while a stored token sends the user straight to the host and finishes the splash.
 */
package com.galderex.android.belladelegator

import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.activities.GalderexSplashPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntroTest : AppTest() {

    @Test
    fun firstStartShowsTheSlidesAndDoneOpensSignIn() {
        // setup runs the full lifecycle, so the slides are laid out before their texts are polled.
        val splash = Robolectric.buildActivity(GalderexSplashPages::class.java).setup().get()
        waitUntil { texts(splash).isNotEmpty() }
        assertTrue(texts(splash).toString(), "اطلب وتوصل" in texts(splash))

        splash.onDonePressed(null)
        assertEquals(GalderexSignInActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStoredTokenGoesStraightToTheHost() {
        signedIn()
        // Android runs no further lifecycle step for an activity that finishes in onCreate.
        val splash = Robolectric.buildActivity(GalderexSplashPages::class.java).create().get()
        // Only create has run, so this is the intent started from onCreate itself.
        assertEquals(GalderexHostActivity2::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
