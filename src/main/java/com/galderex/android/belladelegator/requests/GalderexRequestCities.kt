/*
 * Fetches the list of cities, with no token, and delivers it to responseCities. On a 2xx reply
 * each element of the "data" array becomes a City. Otherwise the "message" in the error body's
 * "data" object goes to onFail.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexCities
import com.galderex.android.belladelegator.callbacks.GalderexResponseCities
import com.galderex.android.belladelegator.model.City
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Retrofit request for cities.
 *
 */
class GalderexRequestCities(activity: Activity) : MainRequest(activity) {

    var responseCities: GalderexResponseCities? = null
    private var cities: GalderexCities? = ServiceGenerator().createService(GalderexCities::class.java)

    override fun start(): Boolean {
        call = cities!!.getCities()
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        if (response == null) throw NullPointerException()
        Log.v(toString(), response.message())
        // Without a callback the body is never read and the reply is only logged.
        if (responseCities != null) {
            if (response.isSuccessful) {
                val dataResponse = JSONObject(response.body()!!.string())
                val data = dataResponse.getJSONArray("data")
                Log.v(this.toString(), "Data: " + data)
                val cities = arrayListOf<City>()
                // For an empty array the range 0..-1 has no steps, so an empty list is delivered.
                for (i in 0..(data.length() - 1)) {
                    cities.add(City(data.getJSONObject(i)))
                }
                responseCities!!.getCities(cities)
            } else {
                // The error body is parsed without a guard, so a body that is not JSON or lacks
                // data.message throws JSONException here.
                val dataResponse = JSONObject(response.errorBody()!!.string())
                val data = dataResponse.getJSONObject("data")
                Log.e(this.toString(), "data: " + dataResponse)
                responseCities!!.onFail(data.getString("message"))
            }
        } else Log.e(toString(), "not init responseCities")
    }
}
