/*
 * Runs a Firebase Realtime Database chat for one channel and can push a notification to the
 * customer. The user is first signed in to Firebase (anonymously if needed), and the sender id
 * comes from that sign-in. initChat then resolves the channel's messages node and asks the backend
 * for the customer, whose FCM token arrives in onFindToken. Only after that does setupChat build
 * the list adapter and attach it through onStart. GalderexHostActivity2.IS_IN_CHAT tracks whether
 * the chat is on screen between onStart and onStop.
 */
package com.galderex.android.belladelegator.ui.activities

import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseGetUserById
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.model.ChatMessage
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestGetUserById
import com.galderex.android.belladelegator.requests.FirebaseSendNotification
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.firebase.ui.database.FirebaseListAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId

class GalderexChatActivity : BaseActivity(), GalderexResponseGetUserById {

    private var WHITE_COLOR: Int? = null
    private var RED_BUBBEL: Drawable? = null
    private var YELLOW_BUBBEL: Drawable? = null

    private var channel: Channel? = null
    private var firebaseAdapter: FirebaseListAdapter<ChatMessage>? = null
    private var lvChat: ListView? = null
    private var etMessage: EditText? = null

    private var currentUser: User? = null

    private var messageRef: DatabaseReference? = null
    private var senderId: String? = null
    private var delegatorName: String? = null
    private var myToken: String? = null
    private var customerFCMToken: String? = null
    private var dataSetObserver: DataSetObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_chat)

        // IS_IN_CHAT is set back to false in onStop, and to true again in onStart.
        GalderexHostActivity2.IS_IN_CHAT = true
        GalderexHostActivity2.isInitAllComponent = true

        // These resources are loaded once here; populateView below switches bubbles only by
        // showing one of two text views.
        WHITE_COLOR = ContextCompat.getColor(this, R.color.white)
        RED_BUBBEL = ContextCompat.getDrawable(this, R.drawable.rounded_corners_dark_red_fill_chat)
        YELLOW_BUBBEL = ContextCompat.getDrawable(this, R.drawable.rounded_corners_yellow_fill_chat)

        currentUser = UserSharedPreferences.fetch(this)
        val delegator = DelegatorSharedPreferences.fetch(this)
        delegatorName = delegator!!.second

        lvChat = findViewById(R.id.lvChat)
        etMessage = findViewById(R.id.etMessage)

        val auth = FirebaseAuth.getInstance()

        // initChat needs senderId, so it runs right away for an existing Firebase user, or only
        // after a successful anonymous sign-in. A failed sign-in only logs, and the chat is never
        // set up.
        if (auth.currentUser != null) {
            Log.e(this.toString(), "yes current user")
            senderId = auth.currentUser!!.uid
            initChat()

        } else {
            Log.e(this.toString(), "no current user")
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            if (task.isSuccessful) {//if we have Successful connection...
                                senderId = task.result!!.user.uid
                                initChat()
                            } else {//if we couldnt made Successful connection...
                                Log.e(this@GalderexChatActivity.toString(), "not successful connection")
                            }
                        }
                    })
        }
    }

    private fun initChat() {
        Log.e(this.toString(), "sender id: " + senderId)

        channel = intent.getSerializableExtra("channel") as Channel

        val mDatabase = FirebaseDatabase.getInstance().getReference().child("channels")

        // Messages live under channels/<channel id>/messages; this reference is both the adapter's
        // source and the push target in sendNewMessage.
        messageRef = mDatabase.child(channel!!.id!!).child("messages")

        myToken = FirebaseInstanceId.getInstance().token

        // Defaults to 0 when the extra is missing; the lookup then runs with id 0.
        val customerId = intent.getLongExtra("user_id", 0)
        getUserById(customerId)
    }

    private fun setupChat() {
        firebaseAdapter = object : FirebaseListAdapter<ChatMessage>(this@GalderexChatActivity, ChatMessage::class.java,
                R.layout.galderex_chat_item, messageRef) {
            override fun populateView(v: View, model: ChatMessage, position: Int) {

                val tvSend = v.findViewById<TextView>(R.id.msg_text_viewSend)
                val tvReceve = v.findViewById<TextView>(R.id.msg_text_viewresv)

                // A message counts as sent by this user when its senderName equals the stored
                // user's name. Otherwise it is shown on the receiving side.
                if (model.senderName == currentUser!!.name) {
                    tvSend.text = model.text
                    tvSend.visibility = View.VISIBLE
                    tvReceve.visibility = View.GONE

                } else {
                    tvReceve.text = model.text
                    tvReceve.visibility = View.VISIBLE
                    tvSend.visibility = View.GONE
                }
            }
        }
        // By the time onFindToken calls setupChat, the lifecycle onStart has already run with no
        // adapter, so it is called again to attach the new adapter.
        onStart()
    }

    override fun onStart() {
        super.onStart()
        GalderexHostActivity2.IS_IN_CHAT = true
        if (firebaseAdapter != null) {
            // A new observer is made on each start and removed in onStop. It keeps the list
            // scrolled to the last message whenever the data changes.
            dataSetObserver = object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    lvChat!!.setSelection(firebaseAdapter!!.getCount() - 1)
                }
            }

            firebaseAdapter!!.registerDataSetObserver(dataSetObserver)
            lvChat!!.setAdapter(firebaseAdapter)
        }
    }

    /**
     * Input is trimmed before sending: "  hi " is sent as "hi", while "   " sends nothing and
     * leaves the field as it is.
     */
    fun onClickAction(view: View) {
        var message = etMessage!!.text.toString()

        message = message.trim()

        if (message.length > 0) {
            sendNewMessage(message, senderId!!, delegatorName!!)
            etMessage!!.text.clear()
        }
    }


    /**
     * The reply arrives in onFindToken, which dismisses the progress dialog shown here.
     */
    private fun getUserById(userId: Long) {
        activeProgress()

        val token = TokenSharedPreferences.fetch(this )
        val getUserById = GalderexRequestGetUserById(this , token, userId)

        getUserById.responseGetUserById = this
        getUserById.timeout = this
        getUserById.start()
    }

    private fun sendNewMessage(text: String, senderId: String, senderDisplayName: String) {

        val messageItem = HashMap<String, String>()
        messageItem["text"] = text
        messageItem["senderId"] = senderId
        messageItem["senderName"] = senderDisplayName

        // push creates a new child with a unique key, so each message is a separate entry under
        // the channel.
        messageRef!!.push().setValue(messageItem)


        // The notification is sent only when both tokens are known: the customer's from
        // onFindToken and this device's from FirebaseInstanceId, which may be null. The message
        // itself is stored in either case.
        if (customerFCMToken != null && myToken != null) {
            sendNotification(senderDisplayName, text, customerFCMToken!!, channel!!.id!!, senderDisplayName, myToken!!)
        }

    }

    private fun sendNotification(
            title: String,
            message: String,
            deviceId: String,
            channelId: String,
            delegatorName: String,
            delegatorFCMToken: String
    ) {
        val request = FirebaseSendNotification(
                this@GalderexChatActivity, title, message,
                deviceId, channelId, delegatorName, delegatorFCMToken
        )

        request.timeout = this
        request.mainResponse = this

        request.start()
    }


    override fun onFindToken(fcmToken: String) {
        progress!!.dismiss()
        customerFCMToken = fcmToken

        // The adapter is built only after the customer lookup succeeds, so the chat list stays
        // empty until then.
        setupChat()
    }

    override fun onStop() {
        Log.e(this.toString(), "on stoppp")
        GalderexHostActivity2.IS_IN_CHAT = false

        // Removes the observer added in the matching onStart; the adapter itself stays until
        // onDestroy.
        if (dataSetObserver != null && firebaseAdapter != null) {
            firebaseAdapter!!.unregisterDataSetObserver(dataSetObserver)
        }
        super.onStop()
    }

    override fun onDestroy() {
        // The adapter stops listening to the channel's messages.
        firebaseAdapter?.cleanup()
        super.onDestroy()
    }
}
