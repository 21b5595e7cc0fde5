/*
 * Collects an invoice price and an invoice image for one order, then uploads them. The order id
 * comes in through the fragment arguments set by newInstance. The image is picked from the gallery
 * or the camera through a popup menu, comes back in onActivityResult, and is compressed in the
 * background into invoiceFile. Submit checks that a compressed image exists and the price parses,
 * then sends a request with the stored token and delegator id. On success the dialog closes and
 * tells updateUIAction and the orders list.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.ActivityStop
import com.galderex.android.belladelegator.callbacks.GalderexResponseUploadInvoice
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.callbacks.SocketConnection
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.requests.GalderexRequestUploadInvoice
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.utils.ImageCompressionAsyncTask
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.widgets.GalderexButton
import com.galderex.android.belladelegator.widgets.GalderexEditText

class GalderexProcessingInvoiceDialog : BaseDialogFragment(),View.OnClickListener,GalderexResponseUploadInvoice {

    private var etInvoicePrice : GalderexEditText? = null
    private var btnImportInvoiceImage : GalderexButton? = null
    private var orderId : Long? = null
    /**
     * Stays null until the compression task's onPostExecute sets it. Until then submit only shows
     * the select-image toast, even right after a photo is picked.
     */
    private var invoiceFile: UploadFile? = null
    private val TAKE_PHOTO_REQUEST_CODE = 1000
    /**
     * The camera result is matched by this uri, which is saved before the camera starts, rather
     * than by the returned intent's data.
     */
    private var selectedPhotoPath: Uri? = null
    var updateUIAction: RefreshUI? = null

    companion object {
        /**
         * The id is stored in the arguments Bundle so the framework can restore it when it
         * recreates the fragment; onViewCreated reads it back under the same "order_id" key.
         */
        fun newInstance(orderId : Long) : GalderexProcessingInvoiceDialog{
            val args = Bundle()
            val fragment = GalderexProcessingInvoiceDialog()
            args.putLong("order_id",orderId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_galderex_processing_invoice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // With no arguments, no click listeners are attached, so neither button responds.
        if (args != null) {
            orderId = args.getLong("order_id")
            view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
            etInvoicePrice = view.findViewById<GalderexEditText>(R.id.etInvoicePrice)
            btnImportInvoiceImage = view.findViewById<GalderexButton>(R.id.btnImportInvoiceImage)
            btnImportInvoiceImage!!.setOnClickListener(this)

        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnSubmit ->{
                getUserInputData()
            }
            R.id.btnImportInvoiceImage ->{
                showPopUpMenu(btnImportInvoiceImage!!)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun showPopUpMenu(button: GalderexButton) {

        val popup = PopupMenu(activity, button)
        popup.menuInflater.inflate(R.menu.media_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when{
                (item.itemId == R.id.gallery) -> {
                    // 44000 is the gallery request code; onActivityResult checks for the same
                    // literal.
                    startActivityForResult(Tools.pickImageFromGallery(), 44000)
                }
                (item.itemId == R.id.camera) -> {
                    // The pair holds the camera intent and the uri where the photo is to be
                    // written.
                    val intentAndPath : Pair<Intent, Uri>? = Tools.pickImageFromCamera(activity!!)
                    selectedPhotoPath = intentAndPath!!.second
                    startActivityForResult(intentAndPath.first, TAKE_PHOTO_REQUEST_CODE)
                }
            }
            true
        }
        popup.show()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && selectedPhotoPath != null) {
            val imagePath = Tools.getRealPathFromURI(selectedPhotoPath!!,activity!!)
            imageCompression(imagePath)
        }
        else if(requestCode == 44000 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage: Uri? = data.data
            val imagePath = Tools.getRealPathFromURI(selectedImage!!,activity!!)
            imageCompression(imagePath)
        }
    }


    private fun getUserInputData(){
        if (invoiceFile != null){
            val invoicePrice = etInvoicePrice!!.text.toString().trim()
            val price = invoicePrice.toDoubleOrNull()
            if(price != null){
                val token : String = TokenSharedPreferences.fetch(activity)
                val orderId : Long = orderId!!
                val delegatorId = UserSharedPreferences.fetch(activity).id
                requestUploadInvoice(token,price,delegatorId,orderId,invoiceFile!!)
            }
            else{
                etInvoicePrice!!.error = getString(if (invoicePrice.isEmpty()) R.string.empty_input else R.string.wrong_input)
            }
        }else{
            val message : String = getString(R.string.select_image)
            showLongToast(message)
        }
    }

    private fun requestUploadInvoice(token : String,invoicePrice : Double,delegatorId : Long,orderId : Long,invoiceImage : UploadFile){
        // When offline, only a toast is shown; no progress is started and no request is built.
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val request = GalderexRequestUploadInvoice(activity!!,token,invoicePrice,delegatorId,orderId,invoiceImage)
            // This dialog receives the request's timeout and response callbacks. The request is
            // also kept in activityStop, which comes from the base class.
            request.timeout = this
            request.responseUploadInvoice = this
            activityStop = request
            request.start()
        } else {
            showLongToast("", R.string.connection_network_fail)
        }
    }

    // Compresses the image at the given path; arguments are the full path and the file name
    @SuppressLint("StaticFieldLeak")
    private fun imageCompression(path : String){
        // The anonymous task only stores its result. A null file leaves invoiceFile null, and a
        // later pick replaces the earlier file.
        object : ImageCompressionAsyncTask() {
            override fun onPostExecute(file: UploadFile?) {
                invoiceFile = file
            }
        }.execute(path, path.substring(path.lastIndexOf("/") + 1))

    }


    override fun onSuccess(invoicePrice: Double, status: String) {
        // The progress is dismissed before the dialog itself. The callback then gets true, and
        // after that the orders list is asked to getLocation.
        progress!!.dismiss()
        dismiss()
        updateUIAction?.onDone(true)
        GalderexOrdersListFragment.instance.getLocation()
    }


}
