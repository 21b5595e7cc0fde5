/*
 * Sends a Complaint with the bearer token and passes the raw reply text to the inherited
 * mainResponse. A 2xx reply is judged again by the "code" field in its JSON, and only code 200
 * counts as success. An "Unauthorized" reply goes to the superclass, and onAuthorize then runs
 * start() again to resend the same complaint.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexComplaint
import com.galderex.android.belladelegator.model.Complaint
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * to communicate complaint from the delegator(you) to administrators.
 *
 */
class GalderexRequestComplaint(activity: Activity, token: String, val complaint: Complaint) : MainRequest(activity, token) {

    private var user: GalderexComplaint? = ServiceGenerator().createService(GalderexComplaint::class.java)
    override fun start(): Boolean {
        call = user!!.send("Bearer " + token, complaint)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        if (response == null) throw NullPointerException()
        Log.v(toString(), response.message())
        if (response.message() == "Unauthorized") super.onResponse(call, response)
        else {
            if (mainResponse != null) {
                if (response.isSuccessful) {
                    // the body can be read only once
                    val body = response.body()!!.string()
                    val data = JSONObject(body)
                    // For example, HTTP 200 with {"code":422} goes to onFail, and a body without
                    // "code" makes getInt throw JSONException.
                    if (data.getInt("code") == 200)
                        mainResponse!!.onSuccess(body)
                    else
                        mainResponse!!.onFail(body)
                } else {
                    // Error replies skip the code check and pass the error body text as it is.
                    mainResponse!!.onFail(response.errorBody()!!.string())
                }
            } else
                Log.e(toString(), "responseComplaint = null")
        }
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        start()
    }
}
