/*
 * Adds an isEvaluate boolean result to the MainResponse success and failure callbacks.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexResponseEvaluation : MainResponse {
    fun isEvaluate(isOk: Boolean)
}
