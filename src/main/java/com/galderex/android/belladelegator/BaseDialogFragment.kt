/*
 * Base for dialog fragments with the same alert, progress and stop-listener fields as the activity
 * base, the same helpers, and the same terminate cleanup run from onStop and from every response
 * callback. Dialogs are shown through this fragment's fragmentManager, and toasts use the hosting
 * activity as context. The dialog window is created without a title, and unknown-host and timeout
 * messages are logged as errors after cleanup.
 */
package com.galderex.android.belladelegator

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.Window
import android.widget.Toast
import com.galderex.android.belladelegator.callbacks.ActivityStop
import com.galderex.android.belladelegator.callbacks.MainResponse
import com.galderex.android.belladelegator.callbacks.SocketConnection
import com.galderex.android.belladelegator.ui.dialogs.MessageAlertDialog
import com.galderex.android.belladelegator.ui.dialogs.ProgressLoadingDialog

abstract class BaseDialogFragment : DialogFragment(), SocketConnection, MainResponse {

    protected var alert: MessageAlertDialog? = null
    protected var progress: ProgressLoadingDialog? = null
    protected var activityStop: ActivityStop? = null

    override fun onStop() {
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
        alert!!.show(fragmentManager, "message_alert")
    }

    protected fun activeProgress(title: String = "") {
        if (progress == null) {
            progress = ProgressLoadingDialog.newInstance(title)
        }
        // The dialog object is created once and reused, so the title from the first call stays; it
        // is shown again only when it is not currently visible.
        if (!progress!!.isVisible) {
            progress!!.show(fragmentManager, "progress_loading")
        }
    }

    protected fun showLongToast(strMsg: String = "", intMsg:Int = 0) {
        if (strMsg.isNotEmpty()) {
            Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, intMsg, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        val win = dialog.window
        if (win != null) {
            // requestFeature has to be called before the window content is set, which is why it
            // happens here while the dialog is being created.
            win.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return dialog
    }

    override fun onUnknownHost(message: String) {
        terminate()
        // Logged after terminate with a "message:" prefix, under this fragment's toString tag.
        Log.e(toString(), "message: $message")
    }

    override fun onTimeoutOccur(message: String) {
        terminate()
        Log.e(toString(), "message: $message")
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
