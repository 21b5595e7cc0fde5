package com.galderex.android.belladelegator

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.activities.registration.GalderexRegisterDelegatorActivity
import com.galderex.android.belladelegator.utils.ServiceGenerator
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class SignInTest : AppTest() {

    /**
     * JUnit creates a new test instance for each test, so every test that touches activity gets
     * its own fully set-up sign-in screen.
     */
    private val activity by lazy { Robolectric.buildActivity(GalderexSignInActivity::class.java).setup().get() }

    /**
     * Fills both fields and taps submit; callers then read the field errors, the alerts or the
     * started activity.
     */
    private fun signIn(mobile: String, password: String) {
        activity.findViewById<EditText>(R.id.etMobile).setText(mobile)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<android.view.View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun aDelegatorIsStoredItsTokenRegisteredAndTheHostOpens() {
        signIn("0551111111", "1234")
        activity.findViewById<android.view.View>(R.id.btnSubmit).performClick() // a double tap
        assertEquals(GalderexHostActivity2::class.java.name, started(activity).component!!.className)
        // The stored user is id 1 and keeps the typed password as is.
        assertEquals(1L, UserSharedPreferences.fetch(activity).id)
        assertEquals("1234", UserSharedPreferences.fetch(activity).password)
        assertTrue(TokenSharedPreferences.fetch(activity).isNotEmpty())
        // The backend's first seeded delegator must hold this device's Firebase token, so the
        // token was sent on sign-in.
        assertEquals(FirebaseInstanceId.getInstance().token, backend.seed.users[0].delegator!!.fcm_id)
    }

    @Test
    fun leavingDuringSignInClosesTheProgress() {
        val controller = Robolectric.buildActivity(GalderexSignInActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etMobile).setText("0551111111")
        controller.get().findViewById<EditText>(R.id.etPassword).setText("1234")
        controller.get().findViewById<android.view.View>(R.id.btnSubmit).performClick()
        controller.pause().saveInstanceState(Bundle()).stop() // the order of Android before 9
        // Idling lets the sign-in reply arrive after the activity has saved its state and stopped;
        // the progress_loading fragment must be gone by then.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("progress_loading"))
    }

    @Test
    fun fieldChecksPutTheirErrorOnTheField() {
        val mobile = activity.findViewById<EditText>(R.id.etMobile)
        val password = activity.findViewById<EditText>(R.id.etPassword)
        // Each call breaks one input: an empty mobile, a mobile starting 09 instead of 05, an
        // empty password, and a three-character password.
        signIn("", "1234")
        assertEquals(activity.getString(R.string.empty_input), mobile.error)
        signIn("0951111111", "1234")
        assertEquals(activity.getString(R.string.wrong_input), mobile.error)
        signIn("0551111111", "")
        assertEquals(activity.getString(R.string.empty_input), password.error)
        signIn("0551111111", "123")
        assertEquals(activity.getString(R.string.wrong_input), password.error)
        // No alert appears, so none of the four failures produced a dialog.
        assertNull(alert(activity))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndABlockedUserTheBlockedAlert() {
        // A known mobile with password 9999 fails on the server, and the alert shows the server's
        // own text.
        signIn("0551111111", "9999")
        waitUntil("alert") { alert(activity) != null }
        assertEquals("رقم الجوال أو كلمة المرور غير صحيحة", alert(activity)!!.first)
        alert(activity)!!.second.performClick()

        // This mobile belongs to a blocked user; the app shows its own string and stores no token.
        signIn("0553333333", "1234")
        waitUntil("blocked alert") { alert(activity)?.first == activity.getString(R.string.user_blocked) }
        assertEquals("", TokenSharedPreferences.fetch(activity))
        alert(activity)!!.second.performClick()

        // A gateway in front of the server answers with its own error, without the "data" object.
        ServiceGenerator.BASE_URL = backend.url + "gateway/"
        // BASE_URL is a static field of ServiceGenerator; pointing it at the gateway path makes
        // the reply lack data, so the alert text is empty and no token is stored.
        signIn("0551111111", "1234")
        waitUntil("alert without text") { alert(activity)?.first == "" }
        assertEquals("", TokenSharedPreferences.fetch(activity))
    }

    @Test
    fun aUserWhoIsNotADelegatorGoesToTheRegistrationFormWithItsToken() {
        signIn("0552222222", "1234")
        val next = started(activity)
        assertEquals(GalderexRegisterDelegatorActivity::class.java.name, next.component!!.className)
        // The registration form receives the same token that sign-in stored.
        assertEquals(TokenSharedPreferences.fetch(activity), next.getStringExtra("token"))
    }

    @Test
    fun theLinksOpenTheirAddressesAndARefusedPermissionIsAskedAgain() {
        activity.findViewById<android.view.View>(R.id.btnForgetPassword).performClick()
        assertEquals(Intent.ACTION_VIEW, started(activity).action)
        activity.findViewById<android.view.View>(R.id.btnNewDelegator).performClick()
        assertEquals("https://app.example/ninja", started(activity).dataString)

        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        // Six results, all granted except the third, are [G, G, D, G, G, G]; a single denial is
        // enough to bring the alert.
        val results = IntArray(6) { PackageManager.PERMISSION_GRANTED }.also { it[2] = PackageManager.PERMISSION_DENIED }
        // As Android does, the request is over before its result is handed on.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // The result is handed straight to the activity, just as Android delivers it once the
        // request is over.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
        waitUntil("permission alert") { alert(activity) != null }
        assertEquals(activity.getString(R.string.permission_msg), alert(activity)!!.first)
        alert(activity)!!.second.performClick()
        // The alert's button makes a new request, which is a different object from the one
        // answered.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)

        // A request cancelled by the system comes back empty and is asked again too.
        val again = shadowOf(activity).lastRequestedPermission
        // The flag is cleared again because the request made from the alert set it anew.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        activity.onRequestPermissionsResult(again.requestCode, arrayOf(), IntArray(0))
        waitUntil("permission alert again") { alert(activity) != null }
        alert(activity)!!.second.performClick()
        assertNotSame(again, shadowOf(activity).lastRequestedPermission)
    }
}
