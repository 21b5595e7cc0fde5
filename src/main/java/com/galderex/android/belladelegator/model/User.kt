/*
 * User with a fixed id, name and mobile; evaluation counts, email, gender, password and
 * delivered-order count are nullable and unset until assigned.
 */
package com.galderex.android.belladelegator.model

class User(val id: Long, val name: String, val mobile: String) {

    var numberOfExcellent: Int? = null
    var numberOfNormal: Int? = null
    var numberOfBad: Int? = null
    var email: String? = null
    var gender: Boolean? = null
    var password: String? = null
    var deliveredOrdersCount: Int? = null
}
