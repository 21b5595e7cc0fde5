/*
 * Has a single onDone callback that carries a boolean completion flag.
 */
package com.galderex.android.belladelegator.callbacks

interface RefreshUI {
    fun onDone(isDone: Boolean)
}
