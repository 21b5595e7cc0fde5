package com.galderex.android.belladelegator.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.requests.AmazonS3
import com.galderex.android.belladelegator.widgets.GalderexTextView
import java.io.File

/**
 * Non-cancelable progress dialog driven by AmazonS3 upload and download callbacks, which forward
 * the outcome to action.
 */
class IndicatorProgressDialog: DialogFragment(), AmazonS3.AmazonS3Response {


    companion object {
        /**
         * Every caller gets the same lazily created fragment, so whichever caller set action last
         * receives the callbacks.
         */
        val instance: IndicatorProgressDialog by lazy { Holder.instance }
    }

    object Holder {
        val instance = IndicatorProgressDialog()
    }

    private var progressBar : ProgressBar?= null
    private var fileStatus : GalderexTextView?= null


    var action: IndicatorProgressDialogAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept through a rotation, so the S3 callbacks still reach the dialog on screen.
        retainInstance = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressBar = null
        fileStatus = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared instance keeps no screen alive once it is gone.
        action = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_indicator_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Together with setCanceledOnTouchOutside(false), back and outside taps cannot close it.
        // Only the S3 callbacks dismiss it.
        isCancelable = false
        progressBar = view.findViewById(R.id.progressBar)
        fileStatus = view.findViewById(R.id.fileStatus)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Each terminal callback dismisses before notifying action, also once the screen's state is
     * saved; a dialog already gone with its screen has nothing to dismiss.
     */
    override fun onFailDownload() {
        if (isAdded) dismissAllowingStateLoss()
        action?.onFailFinishOperations()
    }

    override fun onCompleteUpload() {
        if (isAdded) dismissAllowingStateLoss()
        action?.onSuccessFinishOperations()
    }

    override fun onProgressChanged(progress: Float) {
        // The fractional part is dropped, so 42.9 shows as 42. Without a view, nothing is shown.
        progressBar?.progress = progress.toInt()
    }

    override fun onCompleteDownload(file: File) {
        if (isAdded) dismissAllowingStateLoss()
        action?.onSuccessFinishOperations(file)
    }


    interface IndicatorProgressDialogAction {
        fun onSuccessFinishOperations()
        fun onSuccessFinishOperations(file: File)
        fun onFailFinishOperations()
    }
}
