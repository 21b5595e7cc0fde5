package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexUploadInvoice
import com.galderex.android.belladelegator.callbacks.GalderexResponseUploadInvoice
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Sends one invoice for an order as a multipart upload. Results go to responseUploadInvoice, which
 * must be set before the reply arrives or they are only logged.
 */
class GalderexRequestUploadInvoice(activity: Activity,
                                  token: String,
                                  val invoicePrice: Double,
                                  val delegatorId: Long,
                                  val orderId: Long,
                                  var invoiceImage: UploadFile) : MainRequest(activity, token) {

    var responseUploadInvoice: GalderexResponseUploadInvoice? = null

    private var invoice: GalderexUploadInvoice? = ServiceGenerator().createService(GalderexUploadInvoice::class.java)

    override fun start(): Boolean {
        val rbImage = RequestBody.create(MediaType.parse("image/*"), invoiceImage.imageBytes)
        val imageData = MultipartBody.Part.createFormData("invoice_image", invoiceImage.name, rbImage)

        // The token is sent as a bearer credential. After re-authorisation, onAuthorize calls
        // start again with whatever token MainRequest then holds.
        call = invoice!!.newInvoice("bearer $token", orderId, delegatorId, imageData, invoicePrice)
        call!!.enqueue(this)

        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(this.toString(), response!!.message())
        // An "Unauthorized" status message is handed to MainRequest. Every other reply, success or
        // error, is reported here.
        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (responseUploadInvoice != null) {
                if (response.isSuccessful) {
                    // A successful body must hold a "data" object with "invoice_price" and
                    // "status", otherwise JSONObject throws.
                    val data = JSONObject(response.body()!!.string()).getJSONObject("data")
                    responseUploadInvoice!!.onSuccess(
                            data.getDouble("invoice_price"),
                            data.getString("status")
                    )
                } else {
                    responseUploadInvoice!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(this.toString(), "responseUploadInvoice = null")
            }

        }

    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        // Retries once MainRequest has re-authorised, rebuilding the multipart body from
        // invoiceImage.
        start()
    }

}
