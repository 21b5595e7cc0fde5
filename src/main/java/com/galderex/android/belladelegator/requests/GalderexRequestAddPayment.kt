/*
 * Sends a payment record for a delegator to the server, with or without an uploaded image, and
 * reports the reply through the inherited mainResponse. start() wraps name and number as
 * text/plain parts, picks one of the two endpoint methods, keeps the call in the inherited call
 * field and enqueues it with this object as callback. A reply whose reason phrase is
 * "Unauthorized" goes to the superclass. onAuthorize then passes the new credentials up and runs
 * start() again, which rebuilds the whole request.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexAddPayment
import com.galderex.android.belladelegator.model.UploadFile
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class GalderexRequestAddPayment(activity: Activity, token: String, val bankId: Int, val delegatorId: Long, val price: Double, val name: String, val number: String, var image: UploadFile?) : MainRequest(activity, token) {
    private var payment: GalderexAddPayment? = ServiceGenerator().createService(GalderexAddPayment::class.java)

    override fun start(): Boolean {
        val textType = MediaType.parse("text/plain")
        val rbName = RequestBody.create(textType, name)
        val rbNumber = RequestBody.create(textType, number)
        // A null image selects addWithoutImage, which has no multipart file part.
        if (image != null) {
            val requestFile = RequestBody.create(MediaType.parse("image/*"), image!!.imageBytes)
            // The bytes are sent in the form field "image" under the file's own name.
            val body = MultipartBody.Part.createFormData("image", image!!.name, requestFile)
            call = payment!!.add("Bearer " + token, delegatorId, body, bankId, rbName, price, rbNumber)
        } else call = payment!!.addWithoutImage("Bearer " + token, delegatorId, bankId, rbName, price, rbNumber)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        if (response == null) throw NullPointerException()
        Log.v(toString(), response.message())
        // The test compares the HTTP reason phrase text, not the status code.
        if (response.message() == "Unauthorized") super.onResponse(call, response)
        else {
            if (mainResponse != null) {
                if (response.isSuccessful) {
                    mainResponse!!.onSuccess(response.body()!!.string())
                } else {
                    mainResponse!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(toString(), "mainResponse = null")
            }
        }
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        start()
    }

}
