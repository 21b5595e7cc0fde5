/*
 * Posts a Complaint object as the request body to the contact endpoint, with the Authorization
 * header, and returns the unparsed response.
 */
package com.galderex.android.belladelegator.apis

import com.galderex.android.belladelegator.model.Complaint
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface GalderexComplaint {
    @POST("v1/users/contact_us")
    fun send(
        @Header("Authorization") authorization: String,
        @Body complaint: Complaint
    ):Call<ResponseBody>
}
