/*
 * Receives Firebase Cloud Messaging messages and turns them into a system notification that opens
 * GalderexHostActivity2. onMessageReceived logs the payload. Then, unless the host's static
 * IS_IN_CHAT flag is set, it builds a launch Intent through notificationData from the message data
 * and hands it to sendNotification. notificationData adds chat routing extras only when the data
 * has a channelId key. sendNotification wraps the Intent in a PendingIntent and posts the
 * notification under a fixed id, so each notification replaces the previous one.
 */
package com.galderex.android.belladelegator.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    /**
     * Posts a system notification only while GalderexHostActivity2.IS_IN_CHAT is false. Logging
     * happens either way.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // After this !!, Kotlin treats remoteMessage as non-null for the rest of the method, so
        // the later accesses need no further null checks.
        if (remoteMessage!!.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            Log.d(TAG, "Message data notification: " + remoteMessage.notification?.clickAction)
        }
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: ${remoteMessage.notification!!.body}")
        }
        // While the static IS_IN_CHAT flag is set, the message is logged but no notification is
        // posted. A message without a title or body (a data-only one) is posted with empty text.
        if (!GalderexHostActivity2.IS_IN_CHAT) {
            val title = remoteMessage.notification?.title ?: ""
            val body = remoteMessage.notification?.body ?: ""
            // JSONObject built from the data map holds every value as a string; notificationData
            // reads them back through typed getters.
            sendNotification(title, body, notificationData(JSONObject(remoteMessage.data)))
        }
    }

    /**
     * Runs the superclass handling first, then logs an error entry tagged with the service's own
     * toString.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.e("$this", "onDeletedMessages")
    }

    private fun notificationData(data: JSONObject): Intent {
        val intent = Intent(this, GalderexHostActivity2::class.java)
        // Clears any activities above an existing GalderexHostActivity2, so that instance handles
        // the tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Only messages whose data contains channelId get the chat extras; any other message opens
        // the activity with just the clear-top flag.
        if (data.has("channelId")) {
            intent.putExtra("NEW_NOTIFICATIONS", true)
            // getLong parses the string value, so "42" becomes 42L; a missing or non-numeric
            // userId, or a missing customerName below, throws JSONException and no notification is
            // posted.
            intent.putExtra("userId", data.getLong("userId"))
            intent.putExtra("channelId", data.getString("channelId"))
            intent.putExtra("customerName", data.getString("customerName"))
        }
        return intent
    }

    private fun sendNotification(messageTitle: String, messageBody: String, intent: Intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent, and its extras are replaced by the newest message's Intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_gift_y)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because the id is fixed at 0, each new notification replaces the one already shown
        // rather than stacking with it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private var TAG = "MyFirebaseMsgService"
    }
}
