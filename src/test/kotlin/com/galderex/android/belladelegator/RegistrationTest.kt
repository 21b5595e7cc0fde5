package com.galderex.android.belladelegator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.activities.registration.GalderexRegisterDelegatorActivity
import com.galderex.android.belladelegator.ui.activities.registration.GalderexValidationUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

class RegistrationTest : AppTest() {

    @Test
    fun theGateTellsADelegatorItIsOneAndSendsAnotherUserToTheFormWithItsToken() {
        val gate = launch(GalderexValidationUserActivity::class.java)
        val mobile = gate.findViewById<EditText>(R.id.etMobile)
        val password = gate.findViewById<EditText>(R.id.etPassword)
        mobile.setText("0551111111")
        password.setText("1234")
        gate.findViewById<View>(R.id.btnSubmit).performClick()
        // The first mobile belongs to a user who is already a delegator, so the gate answers with
        // an alert instead of a new screen; clicking its button dismisses it before the fields are
        // reused.
        waitUntil("already") { alert(gate)?.first == app.getString(R.string.already_delegator) }
        alert(gate)!!.second.performClick()

        mobile.setText("0552222222")
        gate.findViewById<View>(R.id.btnSubmit).performClick()
        val form = started(gate)
        assertEquals(GalderexRegisterDelegatorActivity::class.java.name, form.component!!.className)
        // The form must receive a token that the backend accepts as a live session.
        assertEquals(true, backend.isSession(form.getStringExtra("token")!!))

        // A two-digit mobile fails the input check, and the error lands on the mobile field
        // itself.
        mobile.setText("12")
        gate.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.wrong_input), mobile.error)
        gate.findViewById<View>(R.id.btnNewCustomerAccount).performClick()
        assertEquals(Intent.ACTION_VIEW, started(gate).action)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFormSendsTheDelegatorWithBothImagesAndOpensSignIn() {
        val form = launch(GalderexRegisterDelegatorActivity::class.java,
                Intent(app, GalderexRegisterDelegatorActivity::class.java).putExtra("token", backend.tokenFor(2)))
        val cities = form.findViewById<Spinner>(R.id.spCities)
        // The spinner fills only after the cities arrive, so the test waits for all three entries
        // and then calls the listener directly to pick position 1.
        waitUntil("cities") { cities.adapter.count == 3 }
        cities.onItemSelectedListener!!.onItemSelected(cities, cities, 1, 1) // a tap on Jeddah
        val submit = { form.findViewById<View>(R.id.btnSubmit).performClick() }
        val idNumber = form.findViewById<EditText>(R.id.etIdNumber)

        // Each submit fails on the next rule in turn: empty first name, then a three-digit id
        // number, then the missing id image shown as a toast, and later the unticked terms.
        submit()
        assertEquals(app.getString(R.string.empty_input), form.findViewById<EditText>(R.id.etFirstName).error)
        form.findViewById<EditText>(R.id.etFirstName).setText("سعد")
        form.findViewById<EditText>(R.id.etLastName).setText("القحطاني")
        idNumber.setText("123")
        submit()
        assertEquals(app.getString(R.string.wrong_input), idNumber.error)
        idNumber.setText("1023456789")
        submit()
        assertEquals(app.getString(R.string.required_id_image), ShadowToast.getTextOfLatestToast())

        // The same 300 by 200 picture file is used for the gallery pick and, by copying, for the
        // camera photo.
        val picture = picture("id.png", 300, 200)
        form.findViewById<View>(R.id.btnImportIdImage).performClick()
        pickFromGallery(form, picture)
        // The personal image is begun before the id image is compressed.
        form.findViewById<View>(R.id.btnImportPersonalImage).performClick()
        choose(R.id.camera)
        // The camera intent is only peeked, not taken, because receiveResult below needs that same
        // intent to route the result back to the form.
        val capture = shadowOf(form).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes the photo where the Uri points.
        picture.copyTo(File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        // A camera given EXTRA_OUTPUT returns no data intent, so null is passed and the form must
        // read the file itself.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null)
        // The wait ends only when the private fields idImage and personalImage are both non-null.
        waitUntil("both images") { listOf("idImage", "personalImage").all { ReflectionHelpers.getField<Any?>(form, it) != null } }
        assertEquals("id.png", ReflectionHelpers.getField<UploadFile>(form, "idImage").name)
        // The personal image must not carry the id image's name, which shows the camera result
        // went to its own slot although the same picture fed both.
        assertNotEquals("id.png", ReflectionHelpers.getField<UploadFile>(form, "personalImage").name)

        submit()
        assertEquals(app.getString(R.string.not_accept_conditions), ShadowToast.getTextOfLatestToast())
        form.findViewById<CheckBox>(R.id.cbTermsAndConditions).isChecked = true
        submit()
        waitUntil("server's message") { alert(form)?.first == "تم استلام طلب تسجيلك، وسيتم تفعيل حسابك بعد المراجعة" }
        // User 2 now holds a delegator record built from the form: id number 1023456789, the first
        // and last names joined by a space, is_active_delegator 0, and place_id 2 for the city
        // picked at spinner position 1.
        val delegator = backend.seed.users.first { it.id == 2L }.delegator!!
        assertEquals(listOf("1023456789", "سعد القحطاني", "0", "2"),
                listOf(delegator.id_number, delegator.name_as_delegator, "${delegator.is_active_delegator}", "${delegator.place_id}"))
        alert(form)!!.second.performClick()
        assertEquals(GalderexSignInActivity::class.java.name, started(form).component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFormWhoseCitiesDidNotComeAsksForTheCity() {
        // Going offline before launch keeps the cities from loading, so no city is selected
        // although every other input is valid.
        offline()
        val form = launch(GalderexRegisterDelegatorActivity::class.java,
                Intent(app, GalderexRegisterDelegatorActivity::class.java).putExtra("token", backend.tokenFor(2)))
        form.findViewById<EditText>(R.id.etFirstName).setText("سعد")
        form.findViewById<EditText>(R.id.etLastName).setText("القحطاني")
        form.findViewById<EditText>(R.id.etIdNumber).setText("1023456789")
        // Each image is picked and awaited before the next button is pressed, so the two picks
        // never overlap.
        for ((button, slot) in listOf(R.id.btnImportIdImage to "idImage", R.id.btnImportPersonalImage to "personalImage")) {
            form.findViewById<View>(button).performClick()
            pickFromGallery(form, picture("$slot.png", 30, 20))
            waitUntil(slot) { ReflectionHelpers.getField<Any?>(form, slot) != null }
        }
        form.findViewById<CheckBox>(R.id.cbTermsAndConditions).isChecked = true
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // The missing city is reported as a toast with the empty-input text rather than as a field
        // error.
        assertEquals(app.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast())
    }
}
