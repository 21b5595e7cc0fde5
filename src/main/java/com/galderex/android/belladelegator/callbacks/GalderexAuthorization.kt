/*
 * Authorization callbacks: onAuthorize receives the token and account fields, onNotAuthorize takes
 * an optional message that defaults to an empty string, and isUser reports a blocked flag.
 */
package com.galderex.android.belladelegator.callbacks

interface GalderexAuthorization {
    fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String)
    fun onNotAuthorize(msg: String = "")
    fun isUser(blocked: Boolean)
}
