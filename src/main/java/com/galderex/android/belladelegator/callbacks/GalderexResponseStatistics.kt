/*
 * Adds delegatorData, which passes a total, an order count and three profit or dues amounts, to
 * MainResponse.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseStatistics : MainResponse {
    fun delegatorData(total: Double, numberOfOrders: Int, companyProfit: Double, delegatorDues: Double, delegatorProfit: Double)
}
