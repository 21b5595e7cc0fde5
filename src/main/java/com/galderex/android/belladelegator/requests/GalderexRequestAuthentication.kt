/*
 * Logs a delegator in and turns the JSON reply into calls on galderexAuthorization. start() sends
 * the mobile and password in a map through login() and enqueues the call with this object as
 * callback. On a 2xx reply the "data" object decides the outcome: a blocked account gets
 * isUser(true), and any other gets onAuthorize with the returned identity. Unlike the token-based
 * requests, it neither checks for "Unauthorized" nor overrides onAuthorize, so a rejected login
 * goes to the failure branch.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexAuthentication
import com.galderex.android.belladelegator.callbacks.GalderexAuthorization
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Logs in with mobile and password. It has no token and reports only through galderexAuthorization,
 * which must be set before the response arrives.
 */
class GalderexRequestAuthentication(activity: Activity, val mobile: String, val password: String) : MainRequest(activity) {

    var galderexAuthorization: GalderexAuthorization? = null
    private var user: GalderexAuthentication? = ServiceGenerator().createService(GalderexAuthentication::class.java)

    override fun start(): Boolean {
        val mMap = HashMap<String, Any>()
        mMap["mobile"] = mobile
        mMap["password"] = password
        call = user!!.login(mMap)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        if (response == null) throw NullPointerException()
        Log.v(toString(), response.message())
        if (response.isSuccessful) {
            if (galderexAuthorization != null) {
                val dataResponse = JSONObject(response.body()!!.string())
                val data = dataResponse.getJSONObject("data")
                // For a blocked account no other field is read, so none of them need to be
                // present.
                if (data.getBoolean("is_blocked")) galderexAuthorization!!.isUser(true)
                else {
                    val id = data.getLong("id")
                    // Each getX call throws JSONException when its key is missing, so a success
                    // reply lacking any of these fields never reaches onAuthorize.
                    val token = data.getString("token")
                    val email = data.getString("email")
                    val mobile = data.getString("mobile")
                    val userName = data.getString("name")
                    // The local mobile shadows the property and holds the server's value, while
                    // the password comes from the constructor because the reply carries none.
                    galderexAuthorization!!.onAuthorize(token, id, userName, mobile, email, password)
                }
            } else
                Log.e(toString(), "not init GalderexAuthorization")
        } else {
            // A "message" inside the error body's "data" object is passed on; otherwise, also for a
            // body that is not such JSON (a gateway's error page), onNotAuthorize() gets no text.
            if (galderexAuthorization != null) {
                val dataResponse = try { JSONObject(response.errorBody()!!.string()) } catch (e: JSONException) { JSONObject() }
                val data = dataResponse.optJSONObject("data") ?: JSONObject()
                if (data.has("message")) {
                    val message = data.getString("message")
                    galderexAuthorization!!.onNotAuthorize(message)
                } else
                    galderexAuthorization!!.onNotAuthorize()
            } else
                Log.e(toString(), "not init GalderexAuthorization")
        }
    }

}
