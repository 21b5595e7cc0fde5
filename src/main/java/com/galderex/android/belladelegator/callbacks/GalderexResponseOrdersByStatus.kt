/*
 * Adds getAllStatuses, which delivers a list of Order objects, to MainResponse's callbacks.
 */
package com.galderex.android.belladelegator.callbacks

import com.galderex.android.belladelegator.model.Order

interface GalderexResponseOrdersByStatus : MainResponse {
    fun getAllStatuses(orders: ArrayList<Order>)
}
