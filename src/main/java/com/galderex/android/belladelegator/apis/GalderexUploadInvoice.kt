/*
 * Uploads an invoice image and its price for one order of one delegator as a multipart POST.
 */
package com.galderex.android.belladelegator.apis

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface GalderexUploadInvoice {
    /**
     * orderId comes before delegatorId, the reverse of the path order, and the unnamed image part
     * must carry its own form-data name.
     */
    @Multipart
    @POST("v1/delegators/{delegatorId}/orders/{orderId}/invoice")
    fun newInvoice(
        @Header("Authorization") authorization: String,
        @Path("orderId") orderId: Long,
        @Path("delegatorId") delegatorId: Long,
        @Part invoice_image: MultipartBody.Part,
        @Part("invoice_price") invoicePrice: Double
    ):Call<ResponseBody>
}
