/*
 * Sends a multipart registration for a delegator: two images as file parts with their names and
 * three plain-text parts, with a bearer token, through a Retrofit service built once in init.
 * start builds the parts, stores the call in the inherited call field and enqueues it with this
 * object as the callback, so the reply arrives in onResponse. An Unauthorized reply is passed up
 * to MainRequest. Otherwise the data.message of a successful reply, or the raw error body, goes to
 * mainResponse, and onAuthorize runs start again.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexRegisterDelegator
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
 * Constructor values are read only in start, so each retry after onAuthorize sends the same images
 * and text.
 */
class GalderexRequestRegisterDelegator(activity: Activity, token: String, val idNumber: String, val idImage: UploadFile, val delegatorPlaceId: Int, val personalImage: UploadFile, val nameAsDelegator: String): MainRequest(activity, token)
{
    /**
     * It is nullable only because it is assigned in init, and start dereferences it with !!.
     */
    private var register: GalderexRegisterDelegator? = null

    init {
        val serviceGenerator = ServiceGenerator()
        this.register = serviceGenerator.createService(GalderexRegisterDelegator::class.java)
    }

    override fun start(): Boolean
    {

        // create RequestBody instance from file
        val requestFileIDImage = RequestBody.create(MediaType.parse("image/*"), this.idImage.imageBytes)

        // MultipartBody.Part is used to send also the actual file name
        val idImagePart = MultipartBody.Part.createFormData("id_image", this.idImage.name, requestFileIDImage)

        // create RequestBody instance from file
        val requestFilePersonalImage = RequestBody.create(MediaType.parse("image/*"), this.personalImage.imageBytes)

        // MultipartBody.Part is used to send also the actual file name
        val personalImagePart = MultipartBody.Part.createFormData("personal_image", this.personalImage.name, requestFilePersonalImage)

        // add another part within the multipart request
        val textType = MediaType.parse("text/plain")
        val rbIdNumber = RequestBody.create(textType, this.idNumber)
        val rbName = RequestBody.create(textType, this.nameAsDelegator)
        // The place id travels as its decimal text, so 12 becomes the part value "12".
        val rbPlaceId = RequestBody.create(textType, "${this.delegatorPlaceId}")


        // Text parts are passed in the order id number, place id, name.
        this.call = this.register!!.newDelegtor("bearer ${this.token}", idImagePart, personalImagePart, rbIdNumber, rbPlaceId, rbName)

        this.call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
    {

        Log.v(this.toString(), response!!.message())

        // This compares the reply's reason phrase, and only the exact text Unauthorized reaches
        // MainRequest's handling.
        if (response.message() == "Unauthorized")
            super.onResponse(call, response)
        else if (this.mainResponse != null)
        {

            if (response.isSuccessful) {
                // The success body must be a JSON object holding data.message, and a missing key
                // makes org.json throw JSONException here.
                this.mainResponse!!.onSuccess(JSONObject(response.body()?.string()).getJSONObject("data").getString("message"))
            }
            else
            {
                // The error body is read as text and handed over unparsed.
                this.mainResponse!!.onFail(response.errorBody()?.string()!!)
            }
        }
        else
            Log.e(this.toString(), "responseRegisterDelegator = null")
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {

        super.onAuthorize(token, id, userName, mobile, email, password)
        // Re-sends after MainRequest's authorization handling, and start builds fresh parts and a
        // new call each time.
        this.start()
    }
}
