/*
 * Fetches one order by id and turns its JSON into an Order model. start() enqueues an
 * authenticated call with this object as the callback. onResponse builds the pickup and drop-off
 * Places, the customer User with evaluation counts, and the Order with its optional fields and
 * attachments, then hands it to responseGetOrderById. Failures pass the error body to onFail. An
 * Unauthorized reply goes to the base class, after which onAuthorize calls start() to send the
 * request again.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexGetOrderById
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderById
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

class GalderexRequestGetOrderById(activity: Activity, token: String, val orderId: Long) : MainRequest(activity, token)
{
	
	/**
	 * Must be set before the reply arrives; while null, the parsed result is dropped and only an
	 * error is logged.
	 */
	var responseGetOrderById: GalderexResponseGetOrderById? = null
	private val order : GalderexGetOrderById = ServiceGenerator().createService(GalderexGetOrderById::class.java)
	
	override fun start() : Boolean
	{
		call = order.fetch("bearer $token",orderId)
		// enqueue is asynchronous, so start() returns true before any response exists.
		call!!.enqueue(this)
		return true
	}
	
	override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
	{
		Log.v(toString(),response!!.message())
		// Matching is on the exact HTTP reason phrase text; any other phrase goes to the branches
		// below.
		if(response.message() == "Unauthorized") super.onResponse(call,response)
		else if(responseGetOrderById != null)
		{
			if(response.isSuccessful)
			{
				// string() consumes the body stream, so it is read once here. A missing required
				// key below, such as from_lat or code, makes getDouble or getString throw
				// JSONException out of onResponse, and the callback is not called.
				val dataResponse = JSONObject(response.body()!!.string())
				val data = dataResponse.getJSONObject("data")
				val placeFrom = Place(data.getDouble("from_lat"),data.getDouble("from_lng"))
				// isNull is true both for an absent key and for a JSON null, so either case leaves
				// additionalDesc unset.
				if(!data.isNull("from_location_description"))
					placeFrom.additionalDesc = data.getString("from_location_description")
				val placeTo = Place(data.getDouble("to_lat"),data.getDouble("to_lng"))
				if(!data.isNull("to_location_description"))
					placeTo.additionalDesc = data.getString("to_location_description")
				val jsonUser = data.getJSONObject("user")
				val user = User(jsonUser.getLong("id"),jsonUser.getString("name"),jsonUser.getString("mobile"))
				user.gender = jsonUser.getBoolean("gender")
				user.deliveredOrdersCount = jsonUser.getInt("delivered_orders_count")
				val evaluations = jsonUser.getJSONObject("evaluations")
				user.numberOfBad = evaluations.getInt("bad")
				user.numberOfNormal = evaluations.getInt("normal")
				user.numberOfExcellent = evaluations.getInt("excellent")
				// The created_at text goes through Tools.convertDateToMilliseconds and then
				// Tools.timeAgoDisplay before it reaches the Order constructor.
				val myOrder = Order(data.getString("code"),data.getLong("id"),data.getDouble("price")
					,user,data.getString("category"),placeFrom,placeTo,
					Tools.timeAgoDisplay(Tools.convertDateToMilliseconds(data.getString("created_at"))))
				if(!data.isNull("text")) myOrder.text = data.getString("text")
				if(!data.isNull("views_count")) myOrder.views = data.getLong("views_count")
				if(!data.isNull("invoice_price")) myOrder.invoicePrice = data.getDouble("invoice_price")
				// Status.valueOf needs an exact enum constant name; a string that matches none
				// throws IllegalArgumentException.
				if(!data.isNull("status")) myOrder.status = Status.valueOf(data.getString("status"))
				if(!data.isNull("delegator_evaluation")) myOrder.userEvaluation = EvaluationStatus.valueOf(data.getString("delegator_evaluation"))
				if(!data.isNull("user_evaluation")) myOrder.delegatorComment = data.getString("user_evaluation")
				
				
				val jsonArrAttachments = data.getJSONArray("attachments")
				// Builds one Attachment per array element, in order: a two-element array gives two
				// attachments appended to myOrder.attachments, and an empty array adds nothing.
				val listAttachments = (0 until jsonArrAttachments.length()).map {
					jsonArrAttachments.getJSONObject(it) }.map {
						Attachment(it.getString("url"),it.getString("type")) }
				
				myOrder.attachments.addAll(listAttachments)
				
				responseGetOrderById!!.onSuccessGet(myOrder)
			}else
			{
				// For a non-2xx reply, the error body text is passed to onFail unchanged.
				responseGetOrderById!!.onFail(response.errorBody()!!.string())
			}
		}else Log.e(toString(),"responseGetOrderByLocation = null")
	}
	
	override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String)
	{
		super.onAuthorize(token, id, userName, mobile, email, password)
		start()
	}
}
