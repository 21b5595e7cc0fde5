/*
 * Binds chat messages to RecyclerView rows: onCreateViewHolder inflates one row layout for each
 * holder, and onBindViewHolder writes the text of the message at a position into that holder's
 * text view. A message whose senderName equals the name given to the adapter is aligned to the
 * text end, and any other message to the start.
 */
package com.galderex.android.belladelegator.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.model.ChatMessage

import java.util.ArrayList

class ChatAdapter(val context: Context, val contents: ArrayList<ChatMessage>, val senderName: String) : RecyclerView.Adapter<ChatAdapter.MainViewHolder>() {

    open class MainViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        /**
         * Looked up once for each holder; a null view fails here.
         */
        var tvText: TextView? = itemView!!.findViewById(R.id.msg_text_viewSend)
    }

    override fun onBindViewHolder(mainViewHolder: ChatAdapter.MainViewHolder, position: Int) {
        val message = contents[position]
        mainViewHolder.tvText!!.text = message.text

        // Both branches set the alignment because holders are reused, so a recycled row would
        // otherwise keep the alignment of its previous message.
        if (message.senderName == senderName) {
            mainViewHolder.tvText!!.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
        } else {
            mainViewHolder.tvText!!.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatAdapter.MainViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.galderex_chat_item, parent, false)
        return MainViewHolder(v)
    }

    override fun getItemCount(): Int {
        return contents.size
    }

}
