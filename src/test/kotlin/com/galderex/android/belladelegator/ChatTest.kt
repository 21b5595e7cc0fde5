/*
 * Robolectric tests of the chat flow. They cover opening an order's chat from the orders list,
 * exchanging messages through the Firebase database and the push request sent to the customer.
 * They also check how a push, or string extras on the launch intent, lead the host activity to
 * start the chat activity exactly once. Each test signs in through the AppTest base, drives
 * activities and the messaging service directly, then checks the intents started, the views shown
 * and what the fake backend recorded. Where a host is resumed again, the main looper is idled
 * first so that any second chat start would already be queued.
 */
package com.galderex.android.belladelegator

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.galderex.android.belladelegator.firebase.FirebaseMessagingService
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.model.Order
import com.galderex.android.belladelegator.ui.activities.GalderexChatActivity
import com.galderex.android.belladelegator.ui.activities.GalderexHostActivity2
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTest() {

    /**
     * Renders every adapter row of the chat list and reads whichever of the two message text views
     * is visible, prefixing it with sent or received; with no adapter set yet it returns an empty
     * list, so the polls below can run before the chat has loaded.
     */
    private fun messages(chat: GalderexChatActivity): List<String> {
        val list = chat.findViewById<ListView>(R.id.lvChat)
        val adapter = list.adapter ?: return listOf()
        return (0 until adapter.count).map { position ->
            val row = adapter.getView(position, null, list)
            // single throws unless exactly one of the two text views is visible in a row, so each
            // row must show one side only.
            listOf(R.id.msg_text_viewSend, R.id.msg_text_viewresv).map { row.findViewById<TextView>(it) }
                    .single { it.visibility == android.view.View.VISIBLE }.let { (if (it.id == R.id.msg_text_viewSend) "sent: " else "received: ") + it.text }
        }
    }

    @Test
    fun theChatOfAnOrderInProcessShowsBothSidesAndNotifiesTheCustomer() {
        signedIn()
        deviceAt(24.7136, 46.6753)
        val host = launch(GalderexHostActivity2::class.java)
        val list = host.findViewById<ListView>(R.id.lvOrders)
        waitUntil("orders") { list.adapter.count == 3 }
        // Position 0 is taken as the order in process; the list's first code is B-1004, whose
        // seeded status the order action tests read as process.
        val inProcess = list.adapter.getItem(0) as Order
        GalderexOrdersListFragment.instance.onShowOrderOptions(inProcess, android.widget.ImageView(host))
        pickMenuItem("محادثة")
        val open = started(host)
        val channel = open.getSerializableExtra("channel") as Channel
        assertEquals("10-1004-1", channel.name)
        // Idling runs queued main-thread work so that a second start of the chat, if any, is
        // recorded before nextStartedActivity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull("the new channel opens no second chat", shadowOf(host).nextStartedActivity)
        assertEquals(10L, open.getLongExtra("user_id", 0))

        val chat = launch(GalderexChatActivity::class.java, open)
        val messages = FirebaseDatabase.getInstance().reference.child("channels").child(channel.id!!).child("messages")
        // The customer's message is written straight into the channel's messages node, so the chat
        // must pick it up from the database and show it as received.
        messages.push().setValue(hashMapOf("text" to "أين وصلت؟", "senderId" to "customer", "senderName" to "نورة"))
        waitUntil("customer's message") { messages(chat) == listOf("received: أين وصلت؟") }

        chat.findViewById<EditText>(R.id.etMessage).setText("في الطريق")
        // Sending goes through onClickAction with the message field as the clicked view; the sent
        // text must then follow the received one in the list.
        chat.onClickAction(chat.findViewById(R.id.etMessage))
        waitUntil("own message") { messages(chat) == listOf("received: أين وصلت؟", "sent: في الطريق") }
        // The fake backend records the push request; its to field must be the customer's token and
        // its data must carry the channel id.
        waitUntil("notification") { backend.notifications.isNotEmpty() }
        assertEquals("customer-token-10", backend.notifications.single()["to"])
        assertEquals(channel.id, (backend.notifications.single()["data"] as Map<*, *>)["channelId"])
    }

    @Test
    fun aHostStartedWithTheChatAsTextExtrasOpensItOnlyOnce() {
        signedIn()
        // The host gets the chat only as string extras userId and channelId, the shape a
        // notification tap delivers, and must start the chat during setup.
        val controller = Robolectric.buildActivity(GalderexHostActivity2::class.java,
                Intent(app, GalderexHostActivity2::class.java).putExtra("userId", "10").putExtra("channelId", "-chan")).setup()
        assertEquals("-chan", (started(controller.get()).getSerializableExtra("channel") as Channel).id)
        // Stopping and restarting runs onResume again while the extras are still on the intent;
        // the null check below shows they are not acted on a second time.
        controller.pause().stop().restart().resume() // the host in front again
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        controller.pause().stop().destroy()
    }

    @Test
    fun aPushPostsANotificationWhoseTapOpensTheChat() {
        signedIn()
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)
        // The data map carries channel, user and customer name, and the notification part carries
        // title and body, as a real push would.
        service.onMessageReceived(RemoteMessage(mapOf("channelId" to "-chan", "userId" to "10", "customerName" to "نورة"),
                RemoteMessage.Notification("نورة", "أين وصلت؟", null)))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("أين وصلت؟", shadowOf(notification).contentText)

        // savedIntent is the intent inside the notification's PendingIntent, so building a fresh
        // host with it replays a tap.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val controller = Robolectric.buildActivity(GalderexHostActivity2::class.java, tap).setup()
        val host = controller.get()
        val chat = started(host)
        assertEquals(GalderexChatActivity::class.java.name, chat.component!!.className)
        assertEquals("-chan", (chat.getSerializableExtra("channel") as Channel).id)
        assertEquals(10L, chat.getLongExtra("user_id", 0))
        controller.pause().stop().restart().resume() // back from the chat
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull("back from the chat stays on the host", shadowOf(host).nextStartedActivity)
        controller.pause().stop().destroy()

        // While IS_IN_CHAT is set the service posts nothing; the flag is static, so it is cleared
        // right afterwards to keep the state of the following checks and tests as before.
        GalderexHostActivity2.IS_IN_CHAT = true
        manager.cancelAll()
        service.onMessageReceived(RemoteMessage(mapOf("channelId" to "-chan", "userId" to "10", "customerName" to "نورة"),
                RemoteMessage.Notification("نورة", "؟", null)))
        GalderexHostActivity2.IS_IN_CHAT = false
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // A push with no notification part still posts one, and its tap intent carries the channel
        // id as a string extra.
        service.onMessageReceived(RemoteMessage(mapOf("channelId" to "-chan", "userId" to "10", "customerName" to "نورة"), null))
        assertEquals("-chan", shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent.getStringExtra("channelId"))
    }
}
