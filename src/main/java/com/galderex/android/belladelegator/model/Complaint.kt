package com.galderex.android.belladelegator.model

/**
 * The body of a contact_us request: the complaint as one text.
 */
class Complaint(val message: String)
