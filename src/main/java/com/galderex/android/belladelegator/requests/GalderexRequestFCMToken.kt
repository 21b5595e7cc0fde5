/*
 * Registers the device's messaging token for one user. start() builds an authenticated call with a
 * one-field body and enqueues it, with this object as the callback. onResponse passes the
 * response's data object to mainResponse as a string, or passes the raw error body to onFail. An
 * Unauthorized reply goes to the base class, and onAuthorize then calls start() again.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexFCMToken
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestFCMToken(activity: Activity, token: String, val userId: Long,
                             val fcmToken: String) : MainRequest(activity, token)
{
  private val fToken: GalderexFCMToken = ServiceGenerator().createService(GalderexFCMToken::class.java)
  
  private fun setUpBody(): HashMap<String, Any>
  {
    val fields = HashMap<String, Any>()
    fields["delegator_fcm_id"] = fcmToken
    return fields
  }
  
  /**
   * Always returns true, because enqueue returns at once and the outcome only arrives later in
   * onResponse.
   */
  override fun start(): Boolean
  {
    call = fToken.newFCM("Bearer $token", userId, setUpBody())
    call!!.enqueue(this)
    return true
  }
  
  override fun onResponse(call: Call<ResponseBody>?,response: Response<ResponseBody>?)
  {
    Log.v(toString(),response!!.message())
    if(response.message() == "Unauthorized") super.onResponse(call,response)
    else if(mainResponse != null)
    {
      if(response.isSuccessful)
      {
        // string() consumes the body stream, so it is read once and parsed here; a reply without a
        // data object throws JSONException.
        val data = JSONObject(response.body()!!.string()).getJSONObject("data")
        Log.v(toString(),"date: $data")
        mainResponse!!.onSuccess(data.toString())
      }else
        mainResponse!!.onFail(response.errorBody()!!.string())
    }else
    {
      Log.e(toString(),"not init responseCities")
    }
  }
  
  override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String)
  {
    super.onAuthorize(token, id, userName, mobile, email, password)
    start()
  }
}
