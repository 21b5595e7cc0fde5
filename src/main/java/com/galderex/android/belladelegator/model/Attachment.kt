/*
 * Immutable pair of an attachment url and its type string, held in Order.attachments.
 */
package com.galderex.android.belladelegator.model

class Attachment(val url: String, val type: String)
