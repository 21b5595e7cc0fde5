/*
 * Updates an order with a PUT, sending the order id in the path and a map of the fields to change
 * as the body.
 */
package com.galderex.android.belladelegator.apis

import java.util.HashMap

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface GalderexUpdateOrder {
    @PUT("v1/orders/{orderId}")
    fun update(
        @Header("Authorization") authorization: String,
        @Path("orderId") orderId: Long,
        @Body updateOrder: HashMap<String, Any>
    ):Call<ResponseBody>
}
