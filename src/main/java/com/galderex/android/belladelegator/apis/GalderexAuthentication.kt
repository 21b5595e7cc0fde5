/*
 * Posts login credentials as a map body, serialised by the configured converter, to v1/users/login
 * without an Authorization header.
 */
package com.galderex.android.belladelegator.apis

import java.util.HashMap

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GalderexAuthentication {
    @POST("v1/users/login")
    fun login(@Body authentication: HashMap<String, Any>): Call<ResponseBody>
}
