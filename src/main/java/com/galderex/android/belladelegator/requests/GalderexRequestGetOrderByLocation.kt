/*
 * Loads the orders around a latitude and longitude and converts each into an Order model. start()
 * enqueues an authenticated call with this object as the callback. onResponse walks the data array
 * and builds, for each element, its two Places, a User, and the Order with optional fields and
 * attachments. It then delivers the whole list to responseGetOrderByLocation.getAll. An
 * Unauthorized reply goes to the base class, and onAuthorize then calls start() to resend with the
 * same coordinates.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.util.Log

import com.galderex.android.belladelegator.apis.GalderexGetOrderByLocation
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetOrderByLocation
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

class GalderexRequestGetOrderByLocation(activity: Activity, token: String, val lat: Double, val lng: Double) : MainRequest(activity, token)
{
	
	/**
	 * Must be assigned before the reply arrives; when null, the result is discarded and only an
	 * error is logged.
	 */
	var responseGetOrderByLocation: GalderexResponseGetOrderByLocation? = null
	private val order : GalderexGetOrderByLocation = ServiceGenerator().createService(GalderexGetOrderByLocation::class.java)
	
	override fun start() : Boolean
	{
		// The header is Bearer plus the token, and the coordinates are passed unchanged: lat 24.7
		// and lng 46.7 are sent as those two values.
		call = order.getAll("Bearer $token",lat,lng)
		call!!.enqueue(this)
		return true
	}
	
	override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?)
	{
		Log.v(toString(),response!!.message())
		if(response.message() == "Unauthorized") super.onResponse(call,response)
		else if(responseGetOrderByLocation != null)
		{
			if(response.isSuccessful)
			{
				val dataResponse = JSONObject(response.body()!!.string())
				// Here data is an array; an empty array yields an empty list passed to getAll, not
				// a failure.
				val data = dataResponse.getJSONArray("data")
				
				var jsonOrder: JSONObject
				Log.e(toString(),data.toString())
				val orders = ArrayList<Order>()
				// Orders are appended in array order, so the list keeps the server's ordering.
				for(i in 0 until data.length())
				{
					jsonOrder = data.getJSONObject(i)
					val placeFrom = Place(jsonOrder.getDouble("from_lat"),jsonOrder.getDouble("from_lng"))
					if(!jsonOrder.isNull("from_location_description"))
						placeFrom.additionalDesc = jsonOrder.getString("from_location_description")
					val placeTo = Place(jsonOrder.getDouble("to_lat"),jsonOrder.getDouble("to_lng"))
					if(!jsonOrder.isNull("to_location_description"))
						placeTo.additionalDesc = jsonOrder.getString("to_location_description")
					val jsonUser = jsonOrder.getJSONObject("user")
					// Unlike the single-order fetch, only id, name, mobile and gender are read
					// here; delivered count and evaluation counts are left unset.
					val user = User(jsonUser.getLong("id"),jsonUser.getString("name"),jsonUser.getString("mobile"))
					user.gender = jsonUser.getBoolean("gender")
					
					
					// A required key missing from any one element throws JSONException and aborts
					// the whole loop, so getAll is not called for the other orders either.
					val myOrder = Order(jsonOrder.getString("code"),jsonOrder.getLong("id"),jsonOrder.getDouble("price")
						,user,jsonOrder.getString("category"),placeFrom,placeTo,
						Tools.timeAgoDisplay(Tools.convertDateToMilliseconds(jsonOrder.getString("created_at"))))
					if(!jsonOrder.isNull("text")) myOrder.text = jsonOrder.getString("text")
					if(!jsonOrder.isNull("views_count")) myOrder.views = jsonOrder.getLong("views_count")
					if(!jsonOrder.isNull("invoice_price")) myOrder.invoicePrice = jsonOrder.getDouble("invoice_price")
					// valueOf throws IllegalArgumentException for a status string that names no
					// Status constant, which also aborts the list.
					if(!jsonOrder.isNull("status")) myOrder.status = Status.valueOf(jsonOrder.getString("status"))
					if(!jsonOrder.isNull("delegator_evaluation")) myOrder.userEvaluation = EvaluationStatus.valueOf(jsonOrder.getString("delegator_evaluation"))
					if(!jsonOrder.isNull("user_evaluation")) myOrder.delegatorComment = jsonOrder.getString("user_evaluation")
					
					val jsonArrAttachments = jsonOrder.getJSONArray("attachments")
					
					
					// Maps each attachment object to an Attachment in order: three elements give
					// three attachments, and an empty array gives none.
					val attachments = (0 until jsonArrAttachments.length()).map {
						jsonArrAttachments.getJSONObject(it) }.map {
							Attachment(it.getString("url"),it.getString("type")) }
					
					myOrder.attachments.addAll(attachments)
					
					orders.add(myOrder)
				}
				responseGetOrderByLocation!!.getAll(orders)
			}else
			{
				Log.e(toString(),response.errorBody()!!.string())
				// The error body is only logged; the callback receives an empty message rather
				// than the server text.
				responseGetOrderByLocation!!.onFail("")
			}
		}else Log.e(toString(),"responseGetOrderByLocation = null")
	}
	
	override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String)
	{
		super.onAuthorize(token, id, userName, mobile, email, password)
		start()
	}
}
