package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexValidateDelegator
import com.galderex.android.belladelegator.callbacks.GalderexResponseValidateDelegator
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Asks the server whether delegatorId belongs to a delegator. The outcome goes to
 * responseValidateDelegator, which must be set before the reply arrives.
 */
class GalderexRequestValidateDelegator(activity: Activity, token: String,
                                      val delegatorId: Long) : MainRequest(activity, token) {

    var responseValidateDelegator: GalderexResponseValidateDelegator? = null

    private var delegator: GalderexValidateDelegator? = ServiceGenerator().createService(GalderexValidateDelegator::class.java)

    override fun start(): Boolean {
        call = delegator!!.check("bearer $token", delegatorId)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(this.toString(), response!!.message())
        // An "Unauthorized" reply goes to MainRequest, which may re-authorise and call
        // onAuthorize.
        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (responseValidateDelegator != null) {
                if (response.isSuccessful) {
                    val dataResponse = JSONObject(response.body()!!.string())
                    Log.e(this.toString(), dataResponse.toString())
                    val data = dataResponse.getJSONObject("data")
                    // A null or missing "profile" means there is no delegator record. Listeners
                    // then get an empty id and name with both flags false.
                    if (!data.isNull("profile")) {
                        val profile = data.getJSONObject("profile")
                        // The flags arrive as integers. Only exactly 1 counts as true, so 0, 2 or
                        // any other value gives false.
                        responseValidateDelegator!!.onValidate(
                                profile.getString("id_number"),
                                profile.getString("name_as_delegator"),
                                profile.getInt("is_delegator") == 1,
                                profile.getInt("is_active_delegator") == 1
                        )
                    } else
                        responseValidateDelegator!!.onValidate("", "", false, false)
                } else {
                    responseValidateDelegator!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(this.toString(), "responseValidateDelegator = null")
            }

        }

    }

    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        // Re-sends the check after MainRequest completes re-authorisation.
        start()
    }

}
