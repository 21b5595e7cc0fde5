/*
 * Base for activities that holds an optional alert, one reusable progress dialog and an optional
 * stop listener, and gives subclasses helpers to show them or a long toast. onStop and every
 * response callback here run terminate, which dismisses the progress dialog and notifies the stop
 * listener. Success and failure messages are also logged under the activity's toString tag.
 * Subclasses call activeProgress before starting work and rely on these callbacks to close it.
 */
package com.galderex.android.belladelegator

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.galderex.android.belladelegator.callbacks.ActivityStop
import com.galderex.android.belladelegator.callbacks.MainResponse
import com.galderex.android.belladelegator.callbacks.SocketConnection
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.ui.dialogs.ProgressLoadingDialog

abstract class BaseActivity : AppCompatActivity(), SocketConnection, MainResponse {

    protected var alert: MessageAlertDialog? = null
    protected var progress: ProgressLoadingDialog? = null
    /**
     * Notified from terminate, so it fires on each response callback as well as when the activity
     * stops.
     */
    protected var activityStop: ActivityStop? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        // Leaving the screen gets the same cleanup as a finished request: a progress dialog still
        // showing is closed and activityStop is informed.
        terminate()
        super.onStop()
    }

    private fun terminate() {
        if (progress != null) {
            progress!!.dismiss()
        }
        if (activityStop != null) {
            activityStop!!.onStop()
        }
    }

    protected fun showSimpleAlert(message: String) {
        alert = MessageAlertDialog.newInstance(message)
        alert!!.show(supportFragmentManager, "message_alert")
    }

    /**
     * The progress dialog is created once, so only the first title is used. Pending transactions
     * run first, so a show still queued counts and the dialog is never added twice.
     */
    protected fun activeProgress(title: String = "") {
        if (this.progress == null) {
            this.progress = ProgressLoadingDialog.newInstance(title)
        }
        supportFragmentManager.executePendingTransactions()
        if (!this.progress!!.isAdded) {
            this.progress!!.show(supportFragmentManager, "progress_loading")
        }
    }

    /**
     * A non-empty strMsg wins; otherwise intMsg goes to the resource-id overload of makeText.
     */
    protected fun showLongToast(strMsg: String = "", intMsg:Int = 0) {
        if (strMsg.isNotEmpty()) {
            Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, intMsg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Unknown host and timeout only clean up; unlike onFail and onSuccess, they write nothing to
     * the log.
     */
    override fun onUnknownHost(message: String) {
        terminate()
    }

    override fun onTimeoutOccur(message: String) {
        terminate()
    }

    override fun onFail(message: String) {
        Log.e(toString(), message)
        terminate()
    }

    override fun onSuccess(message: String) {
        Log.v(toString(), message)
        terminate()
    }
}
