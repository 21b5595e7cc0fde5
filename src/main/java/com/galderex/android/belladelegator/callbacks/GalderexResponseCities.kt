/*
 * Extends MainResponse with getCities, which delivers a list of City objects alongside onSuccess
 * and onFail.
 */
package com.galderex.android.belladelegator.callbacks

import com.galderex.android.belladelegator.model.City

interface GalderexResponseCities : MainResponse {
    fun getCities(cities: ArrayList<City>)
}
