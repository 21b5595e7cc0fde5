/*
 * Updates an order's status for a delegator, sending the order id separately and the other fields
 * as a map through a Retrofit service built in init. The reply is turned into short text. On
 * success this is the returned status and id joined by a space, on failure it is the data.message
 * of the JSON error body, and an Unauthorized reply goes to MainRequest.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexUpdateOrder
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestUpdateOrder(activity: Activity, token: String, val orderId: Long, val delegatorId: Long, val status: String, val delegatorComment: String?, val lat: String, val lng: String): MainRequest(activity, token)
{
    private var order: GalderexUpdateOrder? = null

    init
    {
        val serviceGenerator = ServiceGenerator()
        this.order = serviceGenerator.createService(GalderexUpdateOrder::class.java)
    }

    override fun start(): Boolean
    {
        // The values have mixed types, so the map is String to Any, and delegator_id stays a Long
        // rather than text.
        val map = HashMap<String, Any>()
        map["status"] = this.status
        map["delegator_id"] = this.delegatorId
        // A null comment leaves the delegator_comment key out entirely rather than sending it
        // empty.
        if (this.delegatorComment != null)
            map["delegator_comment"] = this.delegatorComment
        map["lat"] = this.lat
        map["lng"] = this.lng

        this.call = this.order!!.update("bearer ${this.token}", this.orderId, map)

        this.call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
    {

        Log.v(this.toString(), response!!.message())

        if (response.message() == "Unauthorized")
            super.onResponse(call, response)
        else if (this.mainResponse != null) {

            if (response.isSuccessful) {

                val order = JSONObject(response.body()?.string()).getJSONObject("data")
                val orderStatus = order.getString("status")
                val orderId = order.getLong("id")

                // For example, a data object with status "delivered" and id 57 yields "delivered
                // 57".
                this.mainResponse!!.onSuccess("$orderStatus $orderId")
            }
            else
            {
                // The error body is expected to be JSON with data.message as well, and otherwise
                // parsing throws JSONException.
                val order = JSONObject(response.errorBody()?.string()!!)
                this.mainResponse!!.onFail(order.getJSONObject("data").getString("message"))
            }
        }
        else
            Log.e(this.toString(), "mainResponse = null")

    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {

        super.onAuthorize(token, id, userName, mobile, email, password)
        this.start()
    }
}
