/*
 * Shows a dialog that collects a payment (payer name, transfer number, price, bank and an optional
 * receipt image) and sends it to the server. onCreate builds the spinner adapter over the shared
 * banks list and starts the bank request with the stored token. getAll then refills that list in
 * place and attaches the selection listener. A picked or photographed image is compressed in the
 * background into paymentFile. Submitting validates the fields and sends the add-payment request,
 * and onSuccess clears the form and closes the dialog.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.PopupMenu
import android.widget.Spinner

import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponsePaymentBanks
import com.galderex.android.belladelegator.model.Bank
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.requests.GalderexRequestAddPayment
import com.galderex.android.belladelegator.requests.GalderexRequestPaymentBanks
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.utils.ImageCompressionAsyncTask
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.widgets.GalderexButton
import com.galderex.android.belladelegator.widgets.GalderexEditText

import java.io.File
import java.util.ArrayList

class GalderexPaymentDialog : BaseDialogFragment(), View.OnClickListener, GalderexResponsePaymentBanks {

    /**
     * Holder.instance is created once, the first time Holder is touched, and the companion's lazy
     * instance reads it, so every caller of instance gets the same dialog object.
     */
    object Holder { val instance = GalderexPaymentDialog() }

    companion object {
        val instance: GalderexPaymentDialog by lazy { Holder.instance }
        private const val IMAGE_ADD_GALLERY_REQUEST = 2000
    }

    private val TAKE_PHOTO_REQUEST_CODE: Int = 1000
    private var etName: GalderexEditText? = null
    private var etPrice: GalderexEditText? = null
    private var etNumber: GalderexEditText? = null
    private var spBanks: Spinner? = null
    private var selectedPhotoPath: Uri? = null
    private var paymentFile: UploadFile? = null
    /**
     * The adapter wraps this exact list, so it is cleared and refilled rather than reassigned;
     * assigning a new list would leave the spinner showing the old one.
     */
    private var banks: ArrayList<Bank> = ArrayList()
    private var selectedBank: Bank? = null
    private var spAdapter: ArrayAdapter<Bank>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_galderex_payment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter exists before any view does, and onViewCreated attaches it, so this must run
        // first. The bank request also starts here, once per creation of the fragment.
        spAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, banks)
        val token = TokenSharedPreferences.fetch(context)
        requestPaymentBanks(token)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etName = view.findViewById(R.id.etName)
        etPrice = view.findViewById(R.id.etPrice)
        etNumber = view.findViewById(R.id.etNumber)
        spBanks = view.findViewById(R.id.spBanks)
        spBanks!!.setAdapter(spAdapter!!)
        view.findViewById<Button>(R.id.btnImportPaymentImage).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    private fun requestPaymentBanks(token: String) {
        // When offline, no request is made and the spinner stays empty until the dialog is created
        // again.
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val request = GalderexRequestPaymentBanks(activity!!, token)
            // The dialog itself handles the timeout and the bank list, and the running request is
            // kept in activityStop from the base class.
            request.timeout = this
            request.responsePaymentBanks = this
            activityStop = request
            request.start()
        } else {
            showLongToast(intMsg = R.string.connection_network_fail)
        }
    }

    private fun requestAddPayment(token: String, bankId: Int, delegatorId: Long, price: Double, name: String, number: String, image: UploadFile?) {
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val request = GalderexRequestAddPayment(activity!!, token, bankId, delegatorId, price, name, number, image)
            request.timeout = this
            // A successful response arrives at onSuccess below.
            request.mainResponse = this
            activityStop = request
            request.start()
        } else {
            showLongToast(intMsg = R.string.connection_network_fail)
        }
    }

    override fun getAll(banks: ArrayList<Bank>) {
        // This closes the progress shown by activeProgress in requestPaymentBanks.
        progress!!.dismiss()
        this.banks.clear()
        this.banks.addAll(banks)
        spAdapter!!.notifyDataSetChanged()
        spBanks!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // selectedBank is set only here, so it stays null until the spinner reports a
                // selection, and the submit check rejects that case.
                selectedBank = adapterView.getItemAtPosition(i) as Bank
                // Cash payments use the delegator's own name and a fixed number
                if (selectedBank!!.name == "كاش") {
                    etName!!.setText(DelegatorSharedPreferences.fetch(context).second)
                    etNumber!!.setText("0000000000")
                    etName!!.isEnabled = false
                    etNumber!!.isEnabled = false
                } else {
                    // Leaving cash enables the fields again but keeps whatever text was filled in
                    // for cash.
                    etName!!.isEnabled = true
                    etNumber!!.isEnabled = true
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }
        // Shown again, the spinner already shows a bank and reports no new selection, so that bank
        // is taken here.
        if (spBanks!!.selectedItemPosition != AdapterView.INVALID_POSITION)
            // After a first fill, for example, this passes position 0 and its view, exactly as a
            // user selection would.
            spBanks!!.onItemSelectedListener!!.onItemSelected(spBanks!!, spBanks!!.selectedView, spBanks!!.selectedItemPosition, spBanks!!.selectedItemId)
    }

    override fun onSuccess(message: String) {
        super.onSuccess(message)
        etName!!.text.clear()
        etNumber!!.text.clear()
        etPrice!!.text.clear()
        // The same instance is reused, so the bank and image are cleared to keep them from
        // carrying over to the next time it is shown.
        selectedBank = null
        paymentFile = null
        showLongToast(intMsg = R.string.successful_payment)
        dismiss()
    }

    override fun onClick(v: View?) {
        // Only two buttons have this listener, so any click that is not the import button counts
        // as submit.
        if (v!!.id == R.id.btnImportPaymentImage) {
            showPopUpMenu(v as GalderexButton)
        } else {
            getUserInputData()
        }
    }

    private fun showPopUpMenu(button: GalderexButton) {
        val popupMenu = PopupMenu(activity, button)
        popupMenu.menuInflater.inflate(R.menu.media_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.gallery -> {
                    startActivityForResult(Tools.pickImageFromGallery(), IMAGE_ADD_GALLERY_REQUEST)
                }
                R.id.camera -> {
                    val selectedProfilePicPair = Tools.pickImageFromCamera(activity!!)
                    if (selectedProfilePicPair != null) {
                        // The photo Uri is saved before the camera starts, because
                        // onActivityResult reads the photo location from selectedPhotoPath and not
                        // from the returned intent.
                        selectedPhotoPath = selectedProfilePicPair.second
                        startActivityForResult(selectedProfilePicPair.first, TAKE_PHOTO_REQUEST_CODE)
                    } else {
                        showLongToast("حدث خطأ أثناء تشغيل الكاميرا")
                    }
                }
            }
            // Every menu item, handled or not, is reported as consumed.
            return@setOnMenuItemClickListener true
        }
        popupMenu.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, so a cancelled pick keeps the previous
        // paymentFile.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imageCompression(File(Tools.getRealPathFromURI(selectedPhotoPath!!, activity!!)).path)
        } else if (requestCode == IMAGE_ADD_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // A gallery result without an intent is ignored.
            if (data != null) {
                val selectedProfilePicFromGalleryUri = data.data
                imageCompression(File(Tools.getRealPathFromURI(selectedProfilePicFromGalleryUri, activity!!)).path)
            }
        }
    }

    private fun imageCompression(path: String) {
        val imageCompressionAsyncTask: ImageCompressionAsyncTask = object : ImageCompressionAsyncTask() {
            // paymentFile is set only when compression finishes, so a submit made before then
            // sends whatever paymentFile held, possibly null.
            override fun onPostExecute(file: UploadFile?) {
                paymentFile = file
            }
        }
        // The second argument is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives
        // "a.jpg". A path with no slash gives lastIndexOf -1, plus 1 is 0, so the whole path is
        // used.
        imageCompressionAsyncTask.execute(path, path.substring(path.lastIndexOf("/") + 1))
    }

    private fun getUserInputData() {
        // The first failing check wins and later ones are not run, so an empty name and an empty
        // price mark only etName.
        when {
            TextUtils.isEmpty(etName!!.text.toString().trim()) -> etName!!.error = getString(R.string.empty_input)
            TextUtils.isEmpty(etNumber!!.text.toString().trim()) -> etNumber!!.error = getString(R.string.empty_input)
            TextUtils.isEmpty(etPrice!!.text.toString().trim()) -> etPrice!!.error = getString(R.string.empty_input)
            // For example, "12.5" parses but "12,5" returns null and gets the wrong-input error.
            etPrice!!.text.toString().trim().toDoubleOrNull() == null -> etPrice!!.error = getString(R.string.wrong_input)
            selectedBank == null -> showLongToast(intMsg = R.string.empty_input)
            else -> {
                val token = TokenSharedPreferences.fetch(context)
                val price = etPrice!!.text.toString().trim().toDouble()
                // The transfer number is sent as typed, leading zeros included.
                val number = etNumber!!.text.toString().trim()
                // The delegator id comes from the stored user and the name is the trimmed text.
                // The image may be null when none was chosen.
                requestAddPayment(token, selectedBank!!.id, UserSharedPreferences.fetch(context).id, price, etName!!.text.toString().trim(), number, paymentFile)
            }
        }
    }

}
