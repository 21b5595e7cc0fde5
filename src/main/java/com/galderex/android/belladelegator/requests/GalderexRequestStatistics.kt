/*
 * Fetches a delegator's statistics with a bearer token and enqueues the call with this object as
 * the callback. Results go to responseStatistics rather than the inherited mainResponse. A
 * successful reply's data object is unpacked into five numbers, a failed one yields the raw error
 * body, and an Unauthorized reply is passed to MainRequest.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexStatistics
import com.galderex.android.belladelegator.callbacks.GalderexResponseStatistics
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestStatistics(activity: Activity, token: String, val delegatorId: Long): MainRequest(activity, token)
{
    /**
     * It must be set before the reply arrives, and if it is still null the result is only logged
     * as an error.
     */
    var responseStatistics: GalderexResponseStatistics? = null

    private var statistics: GalderexStatistics? = null

    init
    {
        val serviceGenerator = ServiceGenerator()
        this.statistics = serviceGenerator.createService(GalderexStatistics::class.java)
    }

    override fun start(): Boolean
    {

        this.call = this.statistics!!.fetch("bearer ${this.token}", this.delegatorId)

        this.call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
    {
        Log.v(this.toString(), response!!.message())

        if (response.message() == "Unauthorized")
            super.onResponse(call, response)
        else if (this.responseStatistics != null)
        {
            if (response.isSuccessful) {
                // data must hold total, orders_count, company_profit, dues and delegator_profit.
                // getDouble also accepts numeric strings, and any absent key throws JSONException.
                val statisticsData = JSONObject(response.body()?.string()!!).getJSONObject("data")
                // Values are passed by position in the order total, order count, company profit,
                // dues and delegator profit.
                this.responseStatistics!!.delegatorData(
                        statisticsData.getDouble("total"),
                        statisticsData.getInt("orders_count"),
                        statisticsData.getDouble("company_profit"),
                        statisticsData.getDouble("dues"),
                        statisticsData.getDouble("delegator_profit")
                )


            }
            else
            {
                this.responseStatistics!!.onFail(response.errorBody()?.string()!!)
            }
        }
        else
            Log.e(this.toString(), "responseStatistics = null")
    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {

        super.onAuthorize(token, id, userName, mobile, email, password)
        // Repeats the fetch after authorization, using a newly built call.
        this.start()
    }
}
