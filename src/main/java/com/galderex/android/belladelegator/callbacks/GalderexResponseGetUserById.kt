/*
 * Adds onFindToken, which delivers the fcmToken string, to MainResponse's message callbacks.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseGetUserById : MainResponse {
    fun onFindToken(fcmToken: String)
}
