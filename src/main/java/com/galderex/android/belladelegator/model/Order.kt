/*
 * An Order has a fixed code, id, price, user, category, start and end places and a creation
 * string. Its status, views, evaluation, comment, text and invoice price are nullable and assigned
 * later.
 */
package com.galderex.android.belladelegator.model

class Order(val code: String,
            val id: Long,
            val price: Double,
            val user: User,
            val category: String,
            val placeFrom: Place,
            val placeTo: Place,
            val createAt: String) {
    var status: Status? = null
    var views: Long? = null
    var userEvaluation: EvaluationStatus? = null
    var delegatorComment: String? = null
    var text: String? = null
    var invoicePrice: Double? = null

    /**
     * The list reference is fixed and starts empty, but callers can add Attachment entries to it.
     */
    val attachments = arrayListOf<Attachment>()
}
