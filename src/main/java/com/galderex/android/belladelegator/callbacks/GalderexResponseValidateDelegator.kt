/*
 * Adds onValidate, which passes an id number, a name and two delegator status flags, to
 * MainResponse.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseValidateDelegator : MainResponse {
    fun onValidate(idNumber: String, nameAsDelegator: String, isDelegator: Boolean, isActiveDelegator: Boolean)
}
