/*
 * Fetches orders for a coordinate given as lat and lng query parameters, with the token in the
 * Authorization header.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GalderexGetOrderByLocation {
    @GET("v1/orders/by_location?")
    fun getAll(
        @Header("Authorization") authorization: String,
        @Query("lat") lat : Double,
        @Query("lng") lng : Double
    ): Call<ResponseBody>
}
