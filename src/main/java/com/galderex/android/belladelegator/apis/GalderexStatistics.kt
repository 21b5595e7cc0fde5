/*
 * Fetches statistics for the delegator named by the path id with a GET that carries the
 * Authorization header, returning the raw body.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GalderexStatistics {
    @GET("v1/delegators/{delegatorId}/statistics")
    fun fetch(
        @Header("Authorization") authorization: String,
        @Path("delegatorId") delegatorId: Long
    ): Call<ResponseBody>
}
