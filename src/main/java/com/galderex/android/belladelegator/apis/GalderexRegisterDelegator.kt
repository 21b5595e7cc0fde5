/*
 * Submits a delegator registration as one multipart POST holding two image parts and three text
 * parts, with the Authorization header.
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

interface GalderexRegisterDelegator {
    /**
     * The leading slash resolves from the host root, and both image parts need their own form-data
     * names because their annotations give none.
     */
    @Multipart
    @POST("/v1/delegators/register")
    fun newDelegtor(
        @Header("Authorization") authorization: String,
        @Part idImage: MultipartBody.Part,
        @Part personalImage: MultipartBody.Part,
        @Part("id_number") idNumber: RequestBody,
        @Part("delegator_place_id") delegatorPlaceId: RequestBody,
        @Part("name_as_delegator") nameAsDelegtor: RequestBody
    ):Call<ResponseBody>
}
