/*
 * Submits the delegator's evaluation of the user for one order and reports whether the server
 * updated it. start() puts user_evaluation in a map, adds delegator_comment only when it is not
 * null, and enqueues evaluate() with the bearer token. A 2xx reply yields data.is_updated through
 * isEvaluate, and other replies pass the raw error text to onFail. An "Unauthorized" reply goes to
 * the superclass, after which onAuthorize resends the request.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexEvaluation
import com.galderex.android.belladelegator.callbacks.GalderexResponseEvaluation
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Retrofit request for the evaluation of users.
 *
 */
class GalderexRequestEvaluation(activity: Activity, token: String, val delegatorId: Long, val orderId: Long, val userEvaluation: String, val delegatorComment: String?) : MainRequest(activity, token) {

    var responseEvaluation: GalderexResponseEvaluation? = null
    private var delegator: GalderexEvaluation? = ServiceGenerator().createService(GalderexEvaluation::class.java)

    override fun start(): Boolean {
        val map = HashMap<String, Any>()
        map["user_evaluation"] = userEvaluation
        // A null comment leaves the key out of the map rather than sending a null value.
        if (delegatorComment != null)
            map["delegator_comment"] = delegatorComment
        call = delegator!!.evaluate("Bearer $token", orderId, delegatorId, map)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        if (response == null) throw NullPointerException()
        Log.v(toString(), response.message())
        if (response.message() == "Unauthorized") super.onResponse(call, response)
        else {
            // Because the callback is checked first, an unset responseEvaluation leaves the body
            // unread.
            if (responseEvaluation != null) {
                if (response.isSuccessful) {
                    val dataResponse = JSONObject(response.body()!!.string())
                    val data = dataResponse.getJSONObject("data")
                    Log.v(this.toString(), "data:" + data)
                    // A missing "data" object or "is_updated" key makes the getters throw
                    // JSONException.
                    responseEvaluation!!.isEvaluate(data.getBoolean("is_updated"))
                } else
                    responseEvaluation!!.onFail(response.errorBody()!!.string())
            } else Log.e(toString(), "responseEvaluation = null")
        }
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        start()
    }

}
