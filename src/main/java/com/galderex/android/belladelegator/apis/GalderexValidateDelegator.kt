/*
 * Fetches one delegator's record by path id with a GET that carries the Authorization header,
 * returning the unparsed response body.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GalderexValidateDelegator {
    @GET("v1/delegators/{delegatorId}")
    fun check(
        @Header("Authorization") authorization: String,
        @Path("delegatorId") delegatorId: Long
    ):Call<ResponseBody>
}
