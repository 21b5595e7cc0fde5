/*
 * Fetches the list of payment banks and delivers them as Bank objects to a
 * GalderexResponsePaymentBanks listener. start enqueues the call with the token and this object as
 * callback. onResponse maps each element of the data array to a Bank from its id and name and
 * passes the list in one getAll call. Unauthorized replies go to MainRequest, and onAuthorize then
 * repeats start. Without a listener set, the result is only logged.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexPaymentBanks
import com.galderex.android.belladelegator.callbacks.GalderexResponsePaymentBanks
import com.galderex.android.belladelegator.model.Bank
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestPaymentBanks(activity: Activity, token: String) : MainRequest(activity, token) {
    private var banks: GalderexPaymentBanks? = ServiceGenerator().createService(GalderexPaymentBanks::class.java)
    var responsePaymentBanks: GalderexResponsePaymentBanks? = null

    override fun start(): Boolean {
        call = banks!!.getAll("Bearer $token")
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(toString(), response!!.message())

        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (responsePaymentBanks != null) {
                if (response.isSuccessful) {
                    val body = response.body()!!.string()
                    val dataResponse = JSONObject(body)
                    val data = dataResponse.getJSONArray("data")
                    // As in the orders request, size is the last index: 4 banks give 0..3, and an
                    // empty array gives 0..-1, so getAll receives an empty list.
                    val size = data.length() - 1
                    val bankList = ArrayList<Bank>()

                    (0..size)
                        .map { data.getJSONObject(it) }
                        .forEach {
                            // A missing id or name throws JSONException, so one bad entry stops
                            // the whole list from reaching getAll.
                            val id = it.getInt("id")
                            val name = it.getString("name")

                            bankList.add(Bank(id, name))
                        }

                    responsePaymentBanks!!.getAll(bankList)
                } else {
                    responsePaymentBanks!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(toString(), "responsePaymentBanks = null")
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
