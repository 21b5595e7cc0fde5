/*
 * Base callback pair, onSuccess and onFail, each taking a message; the response interfaces in this
 * package extend it, except the logout one.
 */
package com.galderex.android.belladelegator.callbacks

interface MainResponse {
    fun onSuccess(message: String)
    fun onFail(message: String)
}
