/*
 * Adds onSuccessGet, which delivers a single Order, to the MainResponse success and failure
 * callbacks.
 */
package com.galderex.android.belladelegator.callbacks

import com.galderex.android.belladelegator.model.Order

interface GalderexResponseGetOrderById : MainResponse {
    fun onSuccessGet(order: Order)
}
