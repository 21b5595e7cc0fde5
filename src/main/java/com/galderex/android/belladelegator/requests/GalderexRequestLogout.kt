/*
 * Sends a logout request with the current token and reports the server's data.message string to
 * the inherited mainResponse listener. As in the other requests, start enqueues the call with this
 * object as callback, an Unauthorized reply is passed to MainRequest, and onAuthorize re-runs
 * start. Unlike the others it has no listener of its own, so mainResponse must be set before the
 * reply arrives.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexLogout
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestLogout(activity: Activity, token: String) : MainRequest(activity, token) {
    private var user: GalderexLogout? = ServiceGenerator().createService(GalderexLogout::class.java)

    override fun start(): Boolean {
        call = user!!.logout("Bearer $token")
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(toString(), response!!.message())

        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (mainResponse != null) {
                if (response.isSuccessful) {
                    // The body stream can be read only once, so string() is called a single time
                    // and then parsed. A missing data or message key throws JSONException.
                    val dataResponse = JSONObject(response.body()!!.string())
                    val data = dataResponse.getJSONObject("data")
                    val message = data.getString("message")

                    mainResponse!!.onSuccess(message)
                } else {
                    // The error body is reported through onFail, so a failed logout is not taken as done
                    mainResponse!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(toString(), "responseLogout = null")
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
