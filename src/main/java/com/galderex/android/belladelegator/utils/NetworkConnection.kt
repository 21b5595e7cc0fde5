/*
 * Checks connectivity. A null context, a missing connectivity service or no active network all
 * give false.
 */
package com.galderex.android.belladelegator.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkConnection {

    /**
     * Whether the device has a connected network.
     */
    fun isOnline(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
