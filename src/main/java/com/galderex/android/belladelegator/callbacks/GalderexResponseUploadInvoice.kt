/*
 * Adds an onSuccess overload taking invoicePrice and status, alongside MainResponse's
 * onSuccess(message).
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseUploadInvoice : MainResponse {
    fun onSuccess(invoicePrice: Double, status: String)
}
