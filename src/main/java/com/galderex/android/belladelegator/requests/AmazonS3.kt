package com.galderex.android.belladelegator.requests

import android.app.Activity
import android.os.Environment
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client

import java.io.File
import java.util.Locale

/**
 * Downloads the audio recorded for one order from S3 into external storage and reports the
 * progress and outcome through amazonS3Response.
 */
class AmazonS3(val activity: Activity,
               val orderId: Long): TransferListener {

    private var audioFile: File? = null
    private val PATH_NAME = "/Bella Voice/"
    private val AUDIOS_PATH = "orders/audios/%d.wav"
    private val AMAZON_BUCKET = "example-audio-bucket"

    var amazonS3Response: AmazonS3Response? = null

    // Initialize the Amazon Cognito credentials provider
    private var credentialsProvider = CognitoCachingCredentialsProvider(
            activity,
            "us-east-1:00000000-0000-0000-0000-000000000000", // Identity pool ID
            Regions.US_EAST_1 // Region
    )

    fun download(): AmazonS3 {
        val s3 = AmazonS3Client(credentialsProvider)
        val transferUtility = TransferUtility(s3, activity)

        // The local target is <external storage>/Bella Voice/<orderId>.wav, so downloads for the
        // same order share one file.
        audioFile = getOutputFile(orderId)

        val observer = transferUtility.download(
                AMAZON_BUCKET,
                String.format(Locale.ENGLISH, AUDIOS_PATH, orderId),
                audioFile)
        observer.setTransferListener(this)
        return this
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        // Progress is a percentage, not a fraction, so 512 of 2048 bytes gives 25.0.
        val progress = (bytesCurrent.toFloat() / bytesTotal) * 100
        // Unlike onStateChanged, this needs amazonS3Response set before download starts.
        amazonS3Response!!.onProgressChanged(progress)
    }

    override fun onStateChanged(id: Int, state: TransferState?) {
        // Without a listener, state changes are dropped. States other than FAILED and COMPLETED
        // are only logged.
        if (amazonS3Response != null) {
            when (state) {
                TransferState.FAILED -> {
                    Log.v(this.toString(), "Task FAILED")
                    amazonS3Response!!.onFailDownload()
                }
                TransferState.COMPLETED -> {
                    Log.v(this.toString(), "Task COMPLETED")
                    amazonS3Response!!.onCompleteDownload(audioFile!!)
                }
                else -> Log.e(this.toString(), "Unknown error")
            }
        }

    }

    override fun onError(id: Int, ex: Exception?) {
        ex!!.printStackTrace()
    }

    interface AmazonS3Response {
        fun onProgressChanged(progress: Float)
        fun onFailDownload()
        fun onCompleteUpload()
        fun onCompleteDownload(file: File)
    }

    private fun getOutputFile(orderId: Long): File {
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + this.PATH_NAME)
        // Creates the folder and any missing parents, and leaves an existing folder unchanged.
        dir.mkdirs()
        return File(dir, "$orderId.wav")
    }
}
