/*
 * Posts a Place, serialised by the configured converter, as the body to a delegator's steps path
 * and returns the raw response.
 */
package com.galderex.android.belladelegator.apis

import com.galderex.android.belladelegator.model.Place
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface GalderexSendLocation {
    @POST("v1/delegators/{delegatorId}/steps")
    fun send(
        @Header("Authorization") authorization: String,
        @Body place: Place,
        @Path("delegatorId") delegatorId: Long
    ): Call<ResponseBody>
}
