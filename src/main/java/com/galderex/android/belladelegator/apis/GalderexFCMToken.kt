/*
 * Updates a user record with a PUT; the user id fills the path, and the map body holds the fields
 * to change.
 */
package com.galderex.android.belladelegator.apis

import java.util.HashMap

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface GalderexFCMToken {
    @PUT("v1/users/{userId}")
    fun newFCM(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long,
        @Body body: HashMap<String, Any>
    ):Call<ResponseBody>
}
