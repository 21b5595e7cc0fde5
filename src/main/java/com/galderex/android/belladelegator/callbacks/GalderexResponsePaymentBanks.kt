/*
 * Adds getAll, which delivers a list of Bank objects, to MainResponse's success and failure
 * callbacks.
 */
package com.galderex.android.belladelegator.callbacks

import com.galderex.android.belladelegator.model.Bank

interface GalderexResponsePaymentBanks : MainResponse {
    fun getAll(banks: ArrayList<Bank>)
}
