/*
 * Has two callbacks, each taking a message: one for an unknown host and one for a timeout.
 */
package com.galderex.android.belladelegator.callbacks

interface SocketConnection {
    fun onUnknownHost(message: String)
    fun onTimeoutOccur(message: String)
}
