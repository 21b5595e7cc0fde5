/*
 * Adds getAll, which delivers a list of Order objects, to MainResponse's message callbacks.
 */
package com.galderex.android.belladelegator.callbacks

import com.galderex.android.belladelegator.model.Order

interface GalderexResponseGetOrderByLocation : MainResponse {
    fun getAll(orders: ArrayList<Order>)
}
