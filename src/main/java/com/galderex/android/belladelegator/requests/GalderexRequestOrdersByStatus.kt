/*
 * Loads a delegator's orders that have a given status and turns the JSON array into Order objects
 * for a GalderexResponseOrdersByStatus listener. start sends the token, delegatorId and the enum
 * name of status. onResponse parses each element into two Places, a User, the order's fields and
 * its attachments, then passes the whole list in one getAllStatuses call. Unauthorized replies go
 * to MainRequest, and onAuthorize then runs start again with the same delegatorId and status. Any
 * missing required key or unknown enum name throws during parsing, so no partial list is
 * delivered.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexOrdersByStatus
import com.galderex.android.belladelegator.callbacks.GalderexResponseOrdersByStatus
import com.galderex.android.belladelegator.model.Attachment
import com.galderex.android.belladelegator.model.EvaluationStatus
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.model.Place
import com.galderex.android.belladelegator.model.Status
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.utils.ServiceGenerator
import com.galderex.android.belladelegator.utils.Tools

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GalderexRequestOrdersByStatus(
    activity: Activity,
    token: String,
    val delegatorId: Long,
    val status: Status
) : MainRequest(activity, token) {
    private var order: GalderexOrdersByStatus? = ServiceGenerator().createService(GalderexOrdersByStatus::class.java)
    var responseOrderByStatus: GalderexResponseOrdersByStatus? = null

    override fun start(): Boolean {
        // status.name sends the enum constant's exact name, the same form that Status.valueOf
        // reads back below.
        call = order!!.getAll("Bearer $token", delegatorId, status.name)
        call!!.enqueue(this)
        return true
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
        Log.v(toString(), response!!.message())

        if (response.message() == "Unauthorized") {
            super.onResponse(call, response)
        } else {
            if (responseOrderByStatus != null) {
                if (response.isSuccessful) {
                    val body = response.body()!!.string()
                    val dataResponse = JSONObject(body)
                    val data = dataResponse.getJSONArray("data")
                    // size is the last index. For 3 orders it is 2, so 0..2 visits indices 0, 1
                    // and 2. An empty array gives -1, and the empty range 0..-1 skips the loop, so
                    // an empty list is delivered.
                    val size = data.length() - 1
                    val orders = ArrayList<Order>()

                    for (i in 0..size) {
                        val jsonOrder = data.getJSONObject(i)

                        val fromLat = jsonOrder.getDouble("from_lat")
                        val fromLng = jsonOrder.getDouble("from_lng")

                        val placeFrom = Place(fromLat, fromLng)

                        // isNull is true for both an absent key and a JSON null, so in either case
                        // the description is left unset.
                        if (!jsonOrder.isNull("from_location_description")) {
                            placeFrom.additionalDesc = jsonOrder.getString("from_location_description")
                        }

                        val toLat = jsonOrder.getDouble("to_lat")
                        val toLng = jsonOrder.getDouble("to_lng")

                        val placeTo = Place(toLat, toLng)

                        if (!jsonOrder.isNull("to_location_description")) {
                            placeTo.additionalDesc = jsonOrder.getString("to_location_description")
                        }

                        val jsonUser = jsonOrder.getJSONObject("user")

                        val userId = jsonUser.getLong("id")
                        val userName = jsonUser.getString("name")
                        val mobile = jsonUser.getString("mobile")

                        val user = User(userId, userName, mobile)

                        // gender is read as a JSON boolean. A missing or non-boolean value throws
                        // JSONException and aborts the whole list.
                        user.gender = jsonUser.getBoolean("gender")

                        val orderId = jsonOrder.getLong("id")
                        val code = jsonOrder.getString("code")
                        val price = jsonOrder.getDouble("price")
                        val category = jsonOrder.getString("category")
                        val createdAt = jsonOrder.getString("created_at")

                        // created_at is first converted to milliseconds by Tools. Only the
                        // relative text from timeAgoDisplay is passed to the Order, not the raw
                        // timestamp.
                        val timeAgoDisplay = Tools.timeAgoDisplay(Tools.convertDateToMilliseconds(createdAt))

                        val order = Order(code, orderId, price, user, category, placeFrom, placeTo, timeAgoDisplay)

                        if (!jsonOrder.isNull("text")) {
                            order.text = jsonOrder.getString("text")
                        }

                        if (!jsonOrder.isNull("views_count")) {
                            // views_count, invoice_price and the other optional keys below keep
                            // the Order's defaults when they are absent or null.
                            order.views = jsonOrder.getLong("views_count")
                        }

                        if (!jsonOrder.isNull("invoice_price")) {
                            order.invoicePrice = jsonOrder.getDouble("invoice_price")
                        }

                        if (!jsonOrder.isNull("status")) {
                            // valueOf needs the string to match a Status constant exactly,
                            // including case. Any other value throws IllegalArgumentException.
                            order.status = Status.valueOf(jsonOrder.getString("status"))
                        }

                        if (!jsonOrder.isNull("delegator_evaluation")) {
                            order.userEvaluation = EvaluationStatus.valueOf(jsonOrder.getString("delegator_evaluation"))
                        }

                        if (!jsonOrder.isNull("user_evaluation")) {
                            order.delegatorComment = jsonOrder.getString("user_evaluation")
                        }

                        // attachments is required: unlike the optional fields, it is read with
                        // getJSONArray and no isNull check. An empty array adds nothing.
                        val jsonArrAttachments = jsonOrder.getJSONArray("attachments")
                        val attachmentsSize = jsonArrAttachments.length() - 1

                        val attachments = ArrayList<Attachment>()

                        for (j in 0..attachmentsSize) {
                            val jsonAttachment = jsonArrAttachments.getJSONObject(j)

                            val type = jsonAttachment.getString("type")
                            val url = jsonAttachment.getString("url")

                            attachments.add(Attachment(url, type))
                        }

                        order.attachments.addAll(attachments)

                        orders.add(order)
                    }

                    // The listener receives the list once, after every order has parsed. A throw
                    // on any element means it is never called.
                    responseOrderByStatus!!.getAllStatuses(orders)
                } else {
                    responseOrderByStatus!!.onFail(response.errorBody()!!.string())
                }
            } else {
                Log.e(toString(), "responseOrderByStatus = null")
            }
        }
    }

    override fun onAuthorize(
        token: String,
        id: Long,
        userName: String,
        mobile: String,
        email: String,
        password: String
    ) {
        super.onAuthorize(token, id, userName, mobile, email, password)
        // Run the request again once authorized
        start()
    }
}
