/*
 * Base for plain fragments with the same alert, progress-dialog and stop-listener helpers as the
 * other bases, cleaned up by terminate on onStop and on each response callback. Here a failing
 * dismiss is caught and printed instead of thrown. Dialogs use fragmentManager, toasts use the
 * fragment's context, and saving instance state is overridden to do nothing.
 */
package com.galderex.android.belladelegator

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.Toast
import com.galderex.android.belladelegator.callbacks.ActivityStop
import com.galderex.android.belladelegator.callbacks.MainResponse
import com.galderex.android.belladelegator.callbacks.SocketConnection
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.ui.dialogs.ProgressLoadingDialog

abstract class BaseFragment : Fragment(), SocketConnection, MainResponse {

    // instance state is not saved
    override fun onSaveInstanceState(outState: Bundle) {}

    protected var alert: MessageAlertDialog? = null
    protected var progress: ProgressLoadingDialog? = null
    protected var activityStop: ActivityStop? = null

    override fun onStop() {
        terminate()
        super.onStop()
    }

    private fun terminate() {
        if (progress != null) {
            // Any exception from dismiss is printed and swallowed, so activityStop below is still
            // notified and onStop still reaches super.
            try{
                progress!!.dismiss()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }

        activityStop?.onStop()
    }

    protected fun showSimpleAlert(message: String) {
        alert = MessageAlertDialog.newInstance(message)
        alert!!.show(fragmentManager, "message_alert")
    }

    protected fun activeProgress(title: String = "") {
        if (this.progress == null) {
            this.progress = ProgressLoadingDialog.newInstance(title)
        }
        // isVisible is false both before the first show and after a dismiss, so the one cached
        // dialog is shown again for later requests.
        if (!this.progress!!.isVisible) {
            this.progress!!.show(fragmentManager, "progress_loading")
        }
    }

    protected fun showLongToast(strMsg: String = "", intMsg:Int = 0) {
        if (strMsg.isNotEmpty()) {
            Toast.makeText(this.context, strMsg, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this.context, intMsg, Toast.LENGTH_LONG).show()
        }
    }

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
