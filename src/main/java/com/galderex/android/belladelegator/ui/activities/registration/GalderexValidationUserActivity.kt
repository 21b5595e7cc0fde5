/*
 * Lets a user sign in with a mobile number and password and then checks with the server whether
 * that account is already a delegator. Input is checked locally first, then an authentication
 * request runs; its onAuthorize callback saves the token and starts a second, validation request.
 * The validation result either shows an alert or opens GalderexRegisterDelegatorActivity with the
 * token. Each request shows the progress dialog and is stored in activityStop, and each callback
 * dismisses that dialog, so progress must be non-null whenever a callback arrives.
 */
package com.galderex.android.belladelegator.ui.activities.registration

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText

import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexAuthorization
import com.galderex.android.belladelegator.callbacks.GalderexResponseValidateDelegator
import com.galderex.android.belladelegator.requests.GalderexRequestAuthentication
import com.galderex.android.belladelegator.requests.GalderexRequestValidateDelegator
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools

class GalderexValidationUserActivity : BaseActivity(), GalderexAuthorization, GalderexResponseValidateDelegator {

    private var etMobile: EditText? = null
    private var etPassword: EditText? = null
    /**
     * Set in onAuthorize and read in onValidate to pass on to registration; it stays null until
     * authorization succeeds.
     */
    private var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_validation_user)

        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
    }

    /**
     * Runs four checks in order and stops at the first failure, flagging only that field: mobile
     * empty, mobile rejected by Tools.isSaudiNumber, password empty, then a password shorter than
     * four characters. So a password of "abc" gets wrong_input, while "abcd" sends the request.
     */
    private fun getUserInputData() {
        val userMobile = etMobile!!.text.toString().trim()
        if (userMobile.isNotEmpty()) {
            if (Tools.isSaudiNumber(userMobile)) {
                val password = etPassword!!.text.toString().trim()
                if (password.isNotEmpty()) {
                    if (password.length > 3) {
                        requestAuthentication(userMobile, password)
                    } else etPassword!!.error = getString(R.string.wrong_input)
                } else etPassword!!.error = getString(R.string.empty_input)
            } else etMobile!!.error = getString(R.string.wrong_input)
        } else etMobile!!.error = getString(R.string.empty_input)
    }


    /**
     * Every clicked view except the new-account button starts input validation and login.
     */
    fun onClickAction(v: View) {
        when (v.id) {
            R.id.btnNewCustomerAccount -> Tools.openUrl("http://registration.example/ANDROID", this)
            else -> getUserInputData()
        }
    }

    /**
     * When offline, only a toast is shown and no progress starts. Otherwise this activity is set
     * as both the authorization and the timeout listener before the request starts.
     */
    private fun requestAuthentication(mobile: String, password: String) {
        if (NetworkConnection.isOnline(this)) {
            activeProgress()
            val request = GalderexRequestAuthentication(this, mobile, password)
            request.galderexAuthorization = this
            request.timeout = this
            activityStop = request
            request.start()
        } else showLongToast("", R.string.connection_network_fail)
    }

    /**
     * Follows the same pattern as requestAuthentication, but the result arrives in onValidate.
     */
    private fun requestValidateDelegator(delegatorId: Long, token: String) {
        if (NetworkConnection.isOnline(this)) {
            activeProgress()
            val request = GalderexRequestValidateDelegator(this, token, delegatorId)
            request.timeout = this
            request.responseValidateDelegator = this
            activityStop = request
            request.start()
        } else showLongToast("", R.string.connection_network_fail)
    }

    /**
     * When blocked is false, the progress dialog just closes and nothing else happens.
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
     * Of the returned values, only the token and the id are used; the validation request is
     * chained right after the login progress closes.
     */
    override fun onAuthorize(token: String, id: Long, userName: String, mobile: String, email: String, password: String) {
        this.token = token
        progress!!.dismiss()
        Log.v(this.toString(), "successful login !")
        requestValidateDelegator(id, token)
    }

    override fun onValidate(idNumber: String, nameAsDelegator: String, isDelegator: Boolean, isActiveDelegator: Boolean) {
        progress!!.dismiss()

        // Both sides of the condition require isDelegator, so every delegator, active or not, gets
        // this alert.
        if (isDelegator && isActiveDelegator || isDelegator && !isActiveDelegator) {
            showSimpleAlert(getString(R.string.already_delegator))
        } else if (isDelegator.not() && !isActiveDelegator) {
            if (token != null) {
                val intent = Intent(this, GalderexRegisterDelegatorActivity::class.java)
                intent.putExtra("token", token)
                startActivity(intent)
            } else Log.e(this.toString(), "no token provide")
        }
    }

}
