package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.FirebaseAPI
import com.galderex.android.belladelegator.utils.ServiceGenerator

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

/**
 * Sends a chat message to the customer's device over FCM: title and message as the notification,
 * the channel id, the delegator's name and FCM token as data. The FCM address is a setting.
 */
class FirebaseSendNotification(activity: Activity, val title: String, val message: String, val deviceId: String,
                               val channelId: String, val delegatorName: String, val delegatorFCMToken: String) : MainRequest(activity) {

    private val fcm: FirebaseAPI = ServiceGenerator(ServiceGenerator.FCM_URL).createService(FirebaseAPI::class.java)

    override fun start(): Boolean {
        val body = HashMap<String, Any>()
        body["to"] = deviceId
        body["notification"] = hashMapOf("title" to title, "body" to message)
        body["data"] = hashMapOf("channelId" to channelId, "delegatorName" to delegatorName, "delegatorFCMToken" to delegatorFCMToken)
        call = fcm.sendNotifi(body, "key=")
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(toString(), response!!.message())
        if (response.isSuccessful) mainResponse?.onSuccess(response.body()!!.string())
        else mainResponse?.onFail(response.errorBody()!!.string())
    }
}
