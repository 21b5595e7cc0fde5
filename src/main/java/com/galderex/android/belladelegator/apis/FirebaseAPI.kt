/*
 * Declares a Retrofit endpoint that posts a notification payload map to the fcm/send path, with
 * the key passed as the Authorization header.
 */
package com.galderex.android.belladelegator.apis

import java.util.HashMap

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface FirebaseAPI {
    @POST("fcm/send")
    fun sendNotifi(
        @Body body: HashMap<String, Any>,
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>
}
