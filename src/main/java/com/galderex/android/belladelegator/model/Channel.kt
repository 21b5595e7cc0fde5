package com.galderex.android.belladelegator.model

import java.io.Serializable

/**
 * A chat channel: its database key and its name.
 */
class Channel(val id: String?, val name: String) : Serializable
