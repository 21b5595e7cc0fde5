/*
 * Declares a single no-argument onStop callback that implementers override to receive a stop
 * event.
 */
package com.galderex.android.belladelegator.callbacks

interface ActivityStop {
    fun onStop()
}
