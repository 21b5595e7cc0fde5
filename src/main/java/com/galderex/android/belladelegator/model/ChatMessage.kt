/*
 * Mutable chat message holder with a sender id, a sender name and text, all nullable.
 */
package com.galderex.android.belladelegator.model

class ChatMessage {
    var senderId: String? = null
    var senderName: String? = null
    var text: String? = null
}
