/*
 * Signs a delegator in with mobile and password, then runs three network requests in a chain:
 * authentication, delegator validation and FCM token registration. The activity is the callback
 * target of each request, so control comes back through isUser, onNotAuthorize or onAuthorize,
 * then onValidate, then onSuccess, which opens the host screen and clears the task. onAuthorize
 * writes the token and user to shared preferences, and onValidate reads them back, so the two must
 * run in that order. On creation it also asks for six runtime permissions and asks again through a
 * dialog while any of them is refused.
 */
package com.galderex.android.belladelegator.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText

import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexAuthorization
import com.galderex.android.belladelegator.callbacks.GalderexResponseValidateDelegator
import com.galderex.android.belladelegator.model.Sender
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestAuthentication
import com.galderex.android.belladelegator.requests.GalderexRequestFCMToken
import com.galderex.android.belladelegator.requests.GalderexRequestValidateDelegator
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.activities.registration.GalderexRegisterDelegatorActivity
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.iid.FirebaseInstanceId

/**
 * User input:
 *      1. user mobile
 *      2. user password
 * Take caution about valid input
 */
class GalderexSignInActivity : BaseActivity(), GalderexAuthorization, GalderexResponseValidateDelegator {
    /**
     * Both fields stay null until onCreate binds them, and getUserInputData uses !! on them, so it
     * may only run after onCreate.
     */
    private var etMobile: EditText? = null
    private var etPassword: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_sign_in)
        // The permission request is made on every creation, including when the activity is
        // recreated.
        showPermission()
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
    }

    /**
     * Fields are checked in order (mobile, then password), and only the first failing field gets
     * an error. Nothing is sent unless both pass.
     */
    private fun getUserInputData() {
        val userMobile = etMobile!!.text.toString().trim()
        if (userMobile.isNotEmpty()) {
            // The trimmed mobile must pass Tools.isSaudiNumber, otherwise it is flagged as wrong
            // input.
            if (Tools.isSaudiNumber(userMobile)) {
                val password = etPassword!!.text.toString().trim()
                if (password.isNotEmpty())
                    // The check runs on the trimmed text, so "  abc " becomes "abc" (length 3) and
                    // is rejected, while "abcd" is accepted.
                    if (password.length > 3)
                        requestAuthentication(userMobile, password)
                    else etPassword!!.error = getString(R.string.wrong_input)
                else etPassword!!.error = getString(R.string.empty_input)
            } else etMobile!!.error = getString(R.string.wrong_input)
        } else etMobile!!.error = getString(R.string.empty_input)
    }

    /**
     * NOTE !!!
     * The user cannot register to the application via the mobile app. he make this in the website
     */
    fun onClickAction(v: View) {
        // Views are dispatched by id, and any id not listed here is ignored.
        when (v.id) {
            // Password reset and new-delegator sign-up open web pages through Tools.openUrl rather
            // than screens inside the app.
            R.id.btnForgetPassword -> Tools.openUrl("https://app.example/password/reset", this)
            R.id.btnSubmit -> getUserInputData()
            R.id.btnNewDelegator -> Tools.openUrl("https://app.example/ninja", this)
        }
    }

    /**
     * The code 6 and the six results match the six permissions requested in showPermission, so
     * changing that list means changing these checks too.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A cancelled request comes back with no results and counts as refused.
        if (requestCode == 6 && grantResults.size == 6
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED && grantResults[5] == PackageManager.PERMISSION_GRANTED)
            // If every result is granted, nothing happens. Otherwise the result, including one
            // with another request code, leads to the refusal dialog.
            return else unacceptedPermission()
    }

    private fun unacceptedPermission() {
        // Submitting the dialog asks for the permissions again, so the user is asked repeatedly
        // until all six are granted.
        val mad = MessageAlertDialog.newInstance(getString(R.string.permission_msg))
        mad.setOnSubmitClick(object: MessageAlertDialog.OnSubmitClick {
            override fun onAction(sender: Sender?) {
                showPermission()
            }
        })
        mad.show(supportFragmentManager, "message_alert")
    }

    private fun showPermission() {
        // requestPermissions exists only from API 23; below that, permissions are granted at
        // install and nothing is asked.
        if (android.os.Build.VERSION.SDK_INT >= 23)
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), 6)
    }

    /* Handle authentication request method */
    private fun requestAuthentication(mobile: String, password: String) {
        // When offline, only a toast is shown, and the progress dialog is never opened.
        if (NetworkConnection.isOnline(this)) {
            activeProgress()
            val requestAuthentication = GalderexRequestAuthentication(this, mobile, password)
            requestAuthentication.galderexAuthorization = this
            requestAuthentication.timeout = this
            // The running request is kept in activityStop, which is replaced by the validation
            // request in the next step.
            activityStop = requestAuthentication
            requestAuthentication.start()
        } else showLongToast(intMsg = R.string.connection_network_fail)
    }

    /**
     * The progress dialog opened in requestAuthentication is closed here. An alert is shown only
     * for a blocked user, and the flow otherwise stops.
     */
    override fun isUser(blocked: Boolean) {
        progress!!.dismiss()
        if (blocked) showSimpleAlert(getString(R.string.user_blocked))
    }

    override fun onNotAuthorize(msg: String) {
        progress!!.dismiss()
        showSimpleAlert(msg)
    }

    /**
     * Stores the session and the user, then validates the delegator.
     */
    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        // Every auth callback dismisses progress with !!, which relies on activeProgress having
        // run in requestAuthentication.
        progress!!.dismiss()
        // The token is stored before validation because onValidate reads it back from
        // TokenSharedPreferences.
        TokenSharedPreferences.store(this, token)
        val user = User(id, userName, mobile)
        user.email = email
        user.password = password
        UserSharedPreferences.store(this, user)
        Log.v(toString(), "successful login !")
        // The authenticated user's id is passed as the delegator id.
        requestValidateDelegator(id, token)
    }

    /* Handle validate delegator request method*/
    private fun requestValidateDelegator(delegatorId: Long, token: String) {
        // No progress dialog is shown during validation, because onAuthorize has already dismissed
        // it.
        if (NetworkConnection.isOnline(this)) {
            val requestValidateDelegator = GalderexRequestValidateDelegator(this, token, delegatorId)
            requestValidateDelegator.timeout = this
            requestValidateDelegator.responseValidateDelegator = this
            activityStop = requestValidateDelegator
            requestValidateDelegator.start()
        } else showLongToast(intMsg = R.string.connection_network_fail)
    }

    /* store FCM Token response method*/
    private fun requestFCMToken(fcmToken: String, token: String, userId: Long) {
        if (NetworkConnection.isOnline(this)) {
            activeProgress()
            val requestFCMToken = GalderexRequestFCMToken(this, token, userId, fcmToken)
            requestFCMToken.mainResponse = this
            requestFCMToken.timeout = this
            requestFCMToken.start()
        } else showLongToast(intMsg = R.string.connection_network_fail)
    }

    override fun onValidate(idNumber: String, nameAsDelegator: String, isDelegator: Boolean, isActiveDelegator: Boolean) {
        // Both halves of the condition need isDelegator, so any delegator passes whether active or
        // not. The active flag is only stored.
        if (isDelegator && isActiveDelegator || isDelegator && !isActiveDelegator) {
            Log.v(toString(), "successful check !")
            // logged sign in new event in facebook SDK
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent("Delegator Successful Login")
            // The delegator's id number, name and active flag are saved before the token upload
            // starts.
            DelegatorSharedPreferences.store(this, idNumber, nameAsDelegator, isActiveDelegator)
            // store FCM Token; on a fresh install it may not be made yet, and none is stored
            val firebaseToken = FirebaseInstanceId.getInstance().token
            Log.v(toString(), "firebase token ->>>>>: $firebaseToken")
            // This reads back the session token saved in onAuthorize. The user id comes from the
            // User stored there.
            val token = TokenSharedPreferences.fetch(this)
            // A null Firebase token is sent as an empty string, so the request still goes out.
            requestFCMToken(firebaseToken ?: "", token, UserSharedPreferences.fetch(this).id)
        } else if (!isDelegator && !isActiveDelegator) startActivity(Intent(this, GalderexRegisterDelegatorActivity::class.java).putExtra("token", TokenSharedPreferences.fetch(this)))
    }

    /**
     * This is reached through the FCM request's mainResponse. It dismisses the progress dialog
     * opened in requestFCMToken, and finishAffinity removes this and earlier activities so Back
     * does not return to sign-in.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        progress!!.dismiss()
        startActivity(Intent(this, GalderexHostActivity2::class.java))
        finishAffinity()
    }
}
