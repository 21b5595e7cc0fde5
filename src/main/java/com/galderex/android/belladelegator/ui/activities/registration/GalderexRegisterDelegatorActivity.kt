/*
 * Collects a delegator's first and last name, a ten-character ID number, an ID image, a personal
 * image, a city and terms consent, then sends them as one registration request. On create, the
 * city spinner is bound to a list that fills in later through getCities, and the token comes from
 * the launching intent. Each image button marks which slot is pending and opens a gallery or
 * camera menu. onActivityResult then passes the resolved file path to a compression task whose
 * result fills that slot. On success the server message is shown, and confirming it opens sign-in
 * and finishes the activities under this task's affinity.
 */
package com.galderex.android.belladelegator.ui.activities.registration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Spinner
import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseCities
import com.galderex.android.belladelegator.model.City
import com.galderex.android.belladelegator.model.Sender
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.requests.GalderexRequestCities
import com.galderex.android.belladelegator.requests.GalderexRequestRegisterDelegator
import com.galderex.android.belladelegator.ui.activities.GalderexSignInActivity
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.utils.ImageCompressionAsyncTask
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.widgets.GalderexButton
import com.galderex.android.belladelegator.widgets.GalderexCheckBox
import java.io.File

class GalderexRegisterDelegatorActivity : BaseActivity(), GalderexResponseCities {

    /**
     * Read from the "token" extra in onCreate; while null, submitting only logs and sends nothing.
     */
    private var token: String? = null

    private var etLName : EditText? = null
    private var etFName : EditText? = null
    private var etIdNumber : EditText? = null
    private var btnImportIdImage : GalderexButton? = null
    private var idImage : UploadFile? = null
    private var personalImage : UploadFile? = null
    private var btnImportPersonalImage : GalderexButton? = null
    private var cbTermsAndConditions : GalderexCheckBox? = null
    /**
     * After an image button is tapped, exactly one of these two flags is true, and
     * imageCompression reads them to route the compressed result.
     */
    private var isIdImageInProcess : Boolean = false
    private var isPersonalImageInProcess : Boolean = false
    /**
     * The adapter wraps this same list instance, so getCities appends into it and notifies rather
     * than assigning a new list.
     */
    private var cities : ArrayList<City> = ArrayList()
    private var selectedCity : City? = null
    private var arrCityAdapter : ArrayAdapter<City>? = null
    /**
     * Kept across the camera activity because the camera branch of onActivityResult resolves this
     * Uri instead of reading the returned intent.
     */
    private var selectedPhotoPath : Uri? = null
    private val TAKE_PHOTO_REQUEST_CODE: Int = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_register_delegator)

        // Built over the still-empty city list, so the spinner shows nothing until getCities adds
        // entries.
        arrCityAdapter = ArrayAdapter(this, R.layout.spinner_text, cities)
        arrCityAdapter!!.setDropDownViewResource(R.layout.simple_spinner_dropdown)

        val spCities = findViewById<Spinner>(R.id.spCities)

        spCities.adapter = arrCityAdapter

        spCities.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                selectedCity = parent.getItemAtPosition(position) as City
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Cities are requested before the token and views are read; the response arrives later
        // through getCities.
        requestCities()

        token = intent.getStringExtra("token")

        etLName                 = findViewById(R.id.etLastName)
        etFName                 = findViewById(R.id.etFirstName)
        etIdNumber              = findViewById(R.id.etIdNumber)
        btnImportIdImage        = findViewById(R.id.btnImportIdImage)
        cbTermsAndConditions    = findViewById(R.id.cbTermsAndConditions)
        btnImportPersonalImage  = findViewById(R.id.btnImportPersonalImage)
    }

    /**
     * Checks run in a fixed order and stop at the first failure: token, first name, last name,
     * empty ID, ID length, ID image, personal image, terms, city. Field problems are set as
     * EditText errors, and the rest are shown as toasts. For example, an ID of "12345" has length
     * 5, not 10, so etIdNumber gets wrong_input and no request is made.
     */
    private fun getUserInputData() {

        if (token != null) {

            val fName       = etFName!!.text.toString().trim()
            val lName       = etLName!!.text.toString().trim()
            val idNumber    = etIdNumber!!.text.toString().trim()

            if (fName.isNotEmpty()) {

                if (lName.isNotEmpty()) {

                    if (idNumber.isNotEmpty()) {

                        // Length is counted after trim, so " 1234567890 " passes as ten
                        // characters.
                        if (idNumber.length == 10) {

                            if (idImage != null) {

                                if (personalImage != null) {

                                    if (cbTermsAndConditions!!.isChecked) {

                                        // No city came (offline at start or a failed request).
                                        if (selectedCity == null) {
                                            showLongToast("", R.string.empty_input)
                                            return
                                        }

                                        Log.e(this.toString(), "city: ${selectedCity!!.name}, ${selectedCity!!.id}")

                                        // The name is sent as first and last joined by one space,
                                        // e.g. "Sara" and "Ali" become "Sara Ali".
                                        requestRegisterDelegator(token!!, idNumber, idImage!!, personalImage!!, "$fName $lName", selectedCity!!.id)
                                    } else {
                                        showLongToast("", R.string.not_accept_conditions)
                                    }
                                } else {
                                    showLongToast("", R.string.required_personal_image)
                                }
                            } else {
                                showLongToast("", R.string.required_id_image)
                            }
                        } else {
                            etIdNumber!!.error = getString(R.string.wrong_input)
                        }
                    } else {
                        etIdNumber!!.error = getString(R.string.empty_input)
                    }
                } else {
                    etLName!!.error = getString(R.string.empty_input)
                }
            } else {
                etFName!!.error = getString(R.string.empty_input)
            }
        } else {
            Log.e(this.toString(), "token is null")
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through and do nothing.
     */
    fun onClickAction(v: View) {

        when(v.id) {

            R.id.btnImportIdImage -> {
                // Set before the menu opens so the later activity result is routed to the ID slot
                // rather than the personal one.
                isIdImageInProcess = true
                isPersonalImageInProcess = false
                showPopUpMenu(btnImportIdImage!!)
            }
            R.id.btnImportPersonalImage -> {
                isIdImageInProcess = false
                isPersonalImageInProcess = true
                showPopUpMenu(btnImportPersonalImage!!)
            }
            R.id.btnSubmit      -> getUserInputData()
            R.id.tvPrivacy      -> Tools.openUrl("http://company.example/delegators/privacy", this)
        }
    }

    /**
     * The gallery item starts a pick with request code 2000, and the camera item uses
     * TAKE_PHOTO_REQUEST_CODE; onActivityResult tells the two apart by these codes.
     */
    private fun showPopUpMenu(button: GalderexButton) {

        val popup = PopupMenu(this, button)
        popup.menuInflater.inflate(R.menu.media_menu, popup.menu)
        popup.setOnMenuItemClickListener {

            if (it.itemId == R.id.gallery) {
                startActivityForResult(Tools.pickImageFromGallery(), 2000)
            } else if (it.itemId == R.id.camera) {

                val getIntentAndPath = Tools.pickImageFromCamera(this)

                // A null pair means the camera intent could not be built; a toast is shown and
                // selectedPhotoPath keeps its previous value.
                if (getIntentAndPath != null) {
                    selectedPhotoPath = getIntentAndPath.second
                    startActivityForResult(getIntentAndPath.first, TAKE_PHOTO_REQUEST_CODE)
                } else {
                    showLongToast("حدث خطأ أثناء تشغيل الكاميرا")
                }
            }

            // Returning true marks the menu click as handled.
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed result matches neither branch, so both image slots keep whatever
        // they held before.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && selectedPhotoPath != null) {

            val createFilePath = File(Tools.getRealPathFromURI(selectedPhotoPath!!, this)).path

            imageCompression(createFilePath)

        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {

            // For a gallery pick, the image Uri comes from the returned intent's data.
            val selectedImage = data.data

            val createFilePath = File(Tools.getRealPathFromURI(selectedImage!!, this)).path

            imageCompression(createFilePath)
        }
    }

    /**
     * Copies the pending-slot flags at start and hands the path and derived file name to an
     * ImageCompressionAsyncTask, whose onPostExecute stores the result in the slot that was
     * pending.
     */
    private fun imageCompression(imagePath : String) {

        // The slot is chosen when compression starts, so a pick begun meanwhile cannot take it.
        val forIdImage = isIdImageInProcess
        val forPersonalImage = isPersonalImageInProcess

        val imageCompression = object : ImageCompressionAsyncTask() {

            override fun onPostExecute(result: UploadFile?) {

                // A null result leaves the slot empty, so submit asks for that image again.
                if (forIdImage) {
                    isIdImageInProcess = false
                    idImage = result
                } else if (forPersonalImage) {
                    isPersonalImageInProcess = false
                    personalImage = result
                }
            }
        }

        // The file name is the text after the last slash, e.g. "/storage/pics/a.jpg" gives
        // lastIndexOf 13, plus 1 is 14, so the name is "a.jpg". With no slash, -1 + 1 = 0 and the
        // whole path is used.
        val lastIndex = imagePath.lastIndexOf("/") + 1

        val imageName = imagePath.substring(lastIndex)

        // The path and the name are passed to the task as two separate parameters.
        imageCompression.execute(imagePath, imageName)
    }

    /**
     * When offline, only a toast is shown and nothing retries here, so selectedCity stays null and
     * submitting stops at the city check.
     */
    private fun requestCities() {

        if (NetworkConnection.isOnline(this)) {

            activeProgress()

            val request : GalderexRequestCities = GalderexRequestCities(this@GalderexRegisterDelegatorActivity)

            // This activity receives both the timeout callback and the city list through
            // getCities.
            request.timeout = this@GalderexRegisterDelegatorActivity
            request.responseCities = this@GalderexRegisterDelegatorActivity

            this.activityStop = request

            request.start()

        } else {
            showLongToast("", R.string.connection_network_fail)
        }
    }

    /**
     * The constructor takes the city id before the personal photo, which differs from this
     * method's parameter order.
     */
    private fun requestRegisterDelegator(token : String, idNumber : String,
            certificateIdPhoto : UploadFile, personalPhoto : UploadFile,
            nameAsIdCertificate : String, delegatorPlaceId : Int) {

        if (NetworkConnection.isOnline(this)) {

            activeProgress()

            val request : GalderexRequestRegisterDelegator = GalderexRequestRegisterDelegator(this,
                    token, idNumber, certificateIdPhoto, delegatorPlaceId,
                    personalPhoto, nameAsIdCertificate)

            request.timeout = this
            // This activity is the mainResponse, so a successful registration arrives in
            // onSuccess.
            request.mainResponse = this

            this.activityStop = request

            request.start()

        } else {
            showLongToast("", R.string.connection_network_fail)
        }
    }

    /**
     * Shows the server message, and the dialog's submit action leads to sign-in.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)

        showSimpleAlert(message)
        alert!!.setOnSubmitClick(object : MessageAlertDialog.OnSubmitClick {
            override fun onAction(sender: Sender?) {
                startActivity(Intent(this@GalderexRegisterDelegatorActivity, GalderexSignInActivity::class.java))
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so Back cannot return to the submitted form.
                finishAffinity()
            }
        })
    }

    /**
     * Dismisses the progress dialog opened by requestCities, appends the received cities to the
     * adapter's list and refreshes the spinner.
     */
    override fun getCities(cities: ArrayList<City>) {

        progress!!.dismiss()

        this.cities.addAll(cities)
        arrCityAdapter!!.notifyDataSetChanged()

        // The first city becomes the default, so submitting passes the city check even if the
        // spinner listener has not fired; an empty list leaves selectedCity null.
        if (cities.isNotEmpty())
            this.selectedCity = cities.first()
    }
}
