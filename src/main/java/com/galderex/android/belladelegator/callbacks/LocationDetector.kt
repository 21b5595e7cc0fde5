/*
 * Has a single callback, onDetected, which receives a latitude and longitude as doubles.
 */
package com.galderex.android.belladelegator.callbacks

interface LocationDetector {
    fun onDetected(lat: Double, lng: Double)
}
