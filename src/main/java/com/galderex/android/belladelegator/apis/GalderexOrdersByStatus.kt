/*
 * Lists one delegator's orders, with the delegator id in the path and the status string passed as
 * is in the status query parameter.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface GalderexOrdersByStatus {
    @GET("v1/delegators/{delegatorId}/orders")
    fun getAll(
        @Header("Authorization") authorization: String,
        @Path("delegatorId") delegatorId: Long,
        @Query("status") status: String
    ):Call<ResponseBody>
}
