/*
 * Defines two Retrofit multipart uploads to the same delegator payment path, one with an image
 * part and one without it; all other fields match.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface GalderexAddPayment {
    /**
     * The image part has no name in its annotation, so the MultipartBody.Part must carry its own
     * form-data name; bank_id and price are turned into part bodies by the configured converter.
     */
    @Multipart
    @POST("v1/delegators/{delegatorId}/payment")
    fun add(
        @Header("Authorization") authorization: String,
        @Path("delegatorId") delegatorId: Long,
        @Part image: MultipartBody.Part,
        @Part("bank_id") bankId: Int,
        @Part("name") name: RequestBody,
        @Part("price") price: Double,
        @Part("number") number: RequestBody
    ): Call<ResponseBody>
    /**
     * Use this when there is no image, since the image parameter of add is not nullable.
     */
    @Multipart
    @POST("v1/delegators/{delegatorId}/payment")
    fun addWithoutImage(
        @Header("Authorization") authorization: String,
        @Path("delegatorId") delegatorId: Long,
        @Part("bank_id") bankId: Int,
        @Part("name") name: RequestBody,
        @Part("price") price: Double,
        @Part("number") number: RequestBody
    ):Call<ResponseBody>
}
