/*
 * Mutable pair of a file name and its raw bytes, both null until assigned.
 */
package com.galderex.android.belladelegator.model

class UploadFile {
    var name: String? = null
    var imageBytes: ByteArray? = null
}
