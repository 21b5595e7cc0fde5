/*
 * Posts a Place and a delegator id with a bearer token through a Retrofit service created in init,
 * and enqueues the call with this object as its callback. The reply is judged twice: an HTTP
 * success still counts as a failure unless the JSON body's code field is 200.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexSendLocation
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestSendLocation(activity: Activity, token: String, val place: Place, val delegatorId: Long): MainRequest(activity, token)
{
    private var user: GalderexSendLocation? = null

    init
    {
        val serviceGenerator = ServiceGenerator()
        this.user = serviceGenerator.createService(GalderexSendLocation::class.java)
    }

    override fun start(): Boolean
    {
        // A new call is built on every start because a Retrofit call can be executed only once,
        // and this is what lets onAuthorize re-run it.
        this.call = this.user!!.send("Bearer ${this.token}", this.place, this.delegatorId)
        this.call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
    {
        Log.v(this.toString(), response!!.message())

        if (response.message() == "Unauthorized")
            super.onResponse(call, response)
        else if (this.mainResponse != null)
        {
            // A non-2xx reply other than Unauthorized goes to onFail with the error body.
            if (response.isSuccessful)
            {
                // the body can be read only once
                val body = response.body()?.string()
				// For example, a body {"code":200,...} goes to onSuccess as the full body text,
				// while {"code":422,...} goes to onFail.
				if (JSONObject(body).getInt("code") == 200)
                	this.mainResponse!!.onSuccess(body!!)
				else
                	this.mainResponse!!.onFail(body!!)
            }
            else
                this.mainResponse!!.onFail(response.errorBody()!!.string())
        }
        else
            Log.e(this.toString(), "responseLocation = null")
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {

        super.onAuthorize(token, id, userName, mobile, email, password)
        // Runs start again once MainRequest has handled authorization.
        this.start()
    }
}
