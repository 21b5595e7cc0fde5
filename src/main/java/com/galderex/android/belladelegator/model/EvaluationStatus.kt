/*
 * Three evaluation levels declared in the order bad, normal, excellent, so their ordinals 0, 1 and
 * 2 rise with quality.
 */
package com.galderex.android.belladelegator.model

enum class EvaluationStatus {

    bad,

    normal,

    excellent

}
