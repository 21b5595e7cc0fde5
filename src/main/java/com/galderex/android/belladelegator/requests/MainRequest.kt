/*
 * Base class for the app's Retrofit requests that wraps shared handling of responses, failures and
 * re-authorization. Subclasses override start to issue their call and may keep it in call, so
 * onStop can cancel it. An "Unauthorized" response signs in again with the user saved in
 * UserSharedPreferences, and this object receives the outcome through its GalderexAuthorization
 * methods. Network failures are passed to the optional timeout listener.
 */
package com.galderex.android.belladelegator.requests

import android.app.Activity
import com.galderex.android.belladelegator.callbacks.ActivityStop
import com.galderex.android.belladelegator.callbacks.GalderexAuthorization
import com.galderex.android.belladelegator.callbacks.MainResponse
import com.galderex.android.belladelegator.callbacks.SocketConnection
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class MainRequest(val activity: Activity, var token: String = "") : ActivityStop, GalderexAuthorization, Callback<ResponseBody> {
    var timeout: SocketConnection? = null

    var mainResponse: MainResponse? = null

    protected var call: Call<ResponseBody>? = null

    /**
     * Returns false in this base class, so subclasses must override it to actually send a request.
     */
    open fun start(): Boolean {
        return false
    }

    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {

        // Matches the exact status message text, so other responses are ignored here and left to
        // subclasses.
        if (response!!.message() == "Unauthorized") {
            val user = UserSharedPreferences.fetch(activity)
            val mobile = user!!.mobile
            val password = user.password

            // Signs in again with the stored credentials; this object is set as the listener, so
            // onAuthorize can save the new token.
            val authentication = GalderexRequestAuthentication(activity, mobile, password!!)
            authentication.timeout = timeout
            authentication.galderexAuthorization = this@MainRequest
            authentication.start()
        }
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        // Timeout and socket errors share onTimeoutOccur, and an unknown host gets onUnknownHost.
        // Any other throwable is only printed.
        if (t is SocketTimeoutException || t is SocketException) {
            if (timeout != null) {
                timeout!!.onTimeoutOccur(t.message!!)
            }
        } else if (t is UnknownHostException) {
            if (timeout != null) {
                timeout!!.onUnknownHost(t.message!!)
            }
        }
        t!!.printStackTrace()
    }

    /**
     * Keeps the new token both in this request and in storage, and rebuilds the stored user from
     * the supplied fields.
     */
    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        this.token = token

        TokenSharedPreferences.store(activity, token)

        val user = User(id, userName, mobile)
        user.email = email
        user.password = (password)
        UserSharedPreferences.store(activity, user)
    }

    override fun onNotAuthorize(msg: String) {

    }

    override fun isUser(blocked: Boolean) {
        // A blocked user loses the stored token; the stored user record stays as it is.
        if (blocked) {
            TokenSharedPreferences.remove(activity)
        }
    }

    override fun onStop() {
        if (call != null) {
            call!!.cancel()
        }
    }
}
