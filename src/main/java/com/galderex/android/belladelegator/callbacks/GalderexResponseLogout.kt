/*
 * Has a single onSuccess callback with a message; unlike its siblings it does not extend
 * MainResponse, so it has no onFail.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseLogout {
    fun onSuccess(msg: String)
}
