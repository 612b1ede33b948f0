package com.downloader.tools.storyandstatus.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands each connectivity change to the listener that the screen in front has set.
 */
class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        connectivityListener?.onConnectivityChanged()
    }

    interface ConnectivityListener {
        fun onConnectivityChanged()
    }

    companion object {
        var connectivityListener: ConnectivityListener? = null
    }
}
