/*
 * Fetches the list of payment banks with a GET carrying the Authorization header and returns the
 * unparsed response body.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface GalderexPaymentBanks {
    @GET("v1/delegators/payment_banks")
    fun getAll(@Header("Authorization") authorization: String): Call<ResponseBody>
}
