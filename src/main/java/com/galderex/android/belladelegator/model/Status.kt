/*
 * Four order states; valueOf matches only the exact name "new_", so a plain "new" throws
 * IllegalArgumentException.
 */
package com.galderex.android.belladelegator.model

enum class Status {

    new_,

    process,

    delivered,

    canceled

}
