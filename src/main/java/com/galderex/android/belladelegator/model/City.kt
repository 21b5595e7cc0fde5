/*
 * Builds a City from a JSON object; each getter throws JSONException if its key is missing, and
 * toString returns the name.
 */
package com.galderex.android.belladelegator.model

import org.json.JSONObject

class City(data: JSONObject) {

    val id: Int = data.getInt("id")
    /**
     * The name is read from the "title" key.
     */
    val name: String = data.getString("title")
    val type: String = data.getString("type")

    override fun toString(): String {
        return name
    }
}
