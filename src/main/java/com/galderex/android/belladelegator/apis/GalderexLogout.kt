/*
 * Posts a logout request with no body; only the Authorization header is sent with it.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

interface GalderexLogout {
    @POST("v1/users/logout")
    fun logout(@Header("Authorization") authorization: String): Call<ResponseBody>
}
