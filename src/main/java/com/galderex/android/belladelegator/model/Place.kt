/*
 * Serializable latitude and longitude point with an optional mutable description, so it can be put
 * into Intent extras or a Bundle.
 */
package com.galderex.android.belladelegator.model

import java.io.Serializable

class Place(val lat: Double, val lng: Double) : Serializable {
    var additionalDesc: String? = null
}
