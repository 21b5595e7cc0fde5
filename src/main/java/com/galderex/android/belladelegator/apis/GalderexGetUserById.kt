/*
 * Fetches one user by id; the leading slash resolves the path from the host root, not under a
 * base-URL path.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GalderexGetUserById {
    @GET("/v1/users/{userId}")
    fun fetch(
        @Header("Authorization") authorization: String,
        @Path("userId")  userId : Long
    ): Call<ResponseBody>
}
