/*
 * Handles Firebase instance ID token refreshes: onTokenRefresh reads the current token, logs it
 * and passes it to sendRegistrationToServer, which only prints it to standard output.
 */
package com.galderex.android.belladelegator.firebase

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // The !! throws NullPointerException when the token is null, so sendRegistrationToServer
        // is not reached in that case.
        Log.d(TAG, "Refreshed token: ${refreshedToken!!}")

        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String?) {
        println("FIREBASE:TOKEN = $token")
    }

    companion object {
        private var TAG = "MyFirebaseIIDService"
    }
}
