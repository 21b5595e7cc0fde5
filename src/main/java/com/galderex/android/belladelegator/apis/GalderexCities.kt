/*
 * Fetches the city list with an unauthenticated GET and returns the raw response body.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface GalderexCities {
    @GET("v1/cities")
    fun getCities(): Call<ResponseBody>
}
