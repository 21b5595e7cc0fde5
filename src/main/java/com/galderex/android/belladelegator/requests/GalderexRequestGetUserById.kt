/*
 * Fetches one user by id over Retrofit and hands the profile's fcm_id string to a
 * GalderexResponseGetUserById listener. start builds the call from the stored token and userId and
 * enqueues this object as its callback, so onResponse runs later with the result. A reply whose
 * message is Unauthorized goes to MainRequest's handling, and onAuthorize then calls start again
 * with the same userId. The listener must be set before the reply arrives, or the result is only
 * logged and dropped.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexGetUserById
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetUserById
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestGetUserById(
    activity: Activity,
    token: String,
    val userId: Long
) : MainRequest(activity, token) {
    private var user: GalderexGetUserById? = ServiceGenerator().createService(GalderexGetUserById::class.java)
    var responseGetUserById: GalderexResponseGetUserById? = null

    override fun start(): Boolean {
        // The call is stored in the inherited call field before enqueue. The result arrives
        // asynchronously, so returning true only means the request was queued.
        call = user!!.fetch("bearer $token", userId)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(toString(), response!!.message())

        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (responseGetUserById != null) {
                if (response.isSuccessful) {
                    val dataResponse = JSONObject(response.body()!!.string())
                    Log.e(toString(), dataResponse.toString())
                    val data = dataResponse.getJSONObject("data")
                    val profile = data.getJSONObject("profile")
                    val fcmToken = profile.getString("fcm_id")

                    responseGetUserById!!.onFindToken(fcmToken)
                } else {
                    mainResponse!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(toString(), "responseGetUserById = null")
            }
        }
    }

    override fun onAuthorize(
        token: String,
        id: Long,
        userName: String,
        mobile: String,
        email: String,
        password: String
    ) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        // Run the request again once authorized
        start()
    }
}
