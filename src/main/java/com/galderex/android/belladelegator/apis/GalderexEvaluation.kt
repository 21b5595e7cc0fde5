/*
 * Posts an evaluation for one order of one delegator; both ids fill the path, and the map's
 * entries become the request body.
 */
package com.galderex.android.belladelegator.apis

import java.util.HashMap

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface GalderexEvaluation {
    /**
     * The parameters list orderId before delegatorId, the reverse of the path order, so callers
     * must not swap the two arguments.
     */
    @POST("v1/delegators/{delegatorId}/orders/{orderId}/evaluation")
    fun evaluate(
        @Header("Authorization") authorization: String,
        @Path("orderId") orderId: Long,
        @Path("delegatorId") delegatorId: Long,
        @Body evaluation: HashMap<String, Any>
    ):Call<ResponseBody>
}
