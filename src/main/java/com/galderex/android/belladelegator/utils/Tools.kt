package com.galderex.android.belladelegator.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.galderex.android.belladelegator.Constants
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Tools {

    /** The folder requests/AmazonS3 downloads the orders' audio into. */
    val AUDIOS_PATH: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/Bella Voice/"

    fun openUrl(url: String, activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** A Saudi mobile number: 05 and eight more digits. */
    fun isSaudiNumber(mobile: String): Boolean =
            mobile.length == Constants.USER_MOBILE_LENGTH && mobile.matches(Regex("05\\d+"))

    fun pickImageFromGallery(): Intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")

    /**
     * A capture intent and the file Uri the photo is written to; null when no file can be made.
     */
    fun pickImageFromCamera(activity: Activity): Pair<Intent, Uri>? {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        val output = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return Pair(intent, Uri.fromFile(file))
    }

    /**
     * The file path behind a file: Uri; a content: Uri is copied into the cache first.
     */
    fun getRealPathFromURI(uri: Uri?, activity: Activity): String {
        if (uri!!.scheme == "file") return uri.path!!
        val file = File(activity.cacheDir, uri.lastPathSegment!!.substringAfterLast('/') + ".jpg")
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }

    fun callMobile(mobile: String): Intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))

    /** The server's created_at, "yyyy-MM-dd HH:mm:ss" in UTC, in milliseconds. */
    fun convertDateToMilliseconds(date: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.parse(date)!!.time
    }

    /** How long ago the time was, in Arabic. */
    fun timeAgoDisplay(time: Long): String {
        val minutes = (System.currentTimeMillis() - time) / 60000
        return when {
            minutes < 1 -> "الآن"
            minutes < 60 -> "منذ $minutes دقيقة"
            minutes < 24 * 60 -> "منذ ${minutes / 60} ساعة"
            else -> "منذ ${minutes / (24 * 60)} يوم"
        }
    }
}
