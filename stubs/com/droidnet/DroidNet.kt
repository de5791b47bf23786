// Stand-in for the DroidNet library (com.droidnet), which no registry here serves: only the
// members the app calls. It follows the device's connectivity and tells each listener.
package com.droidnet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

interface DroidListener {
    fun onInternetConnectivityChanged(isConnected: Boolean)
}

class DroidNet private constructor(private val context: Context) {
    private val listeners = mutableListOf<DroidListener>()

    init {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connected = isConnected()
                listeners.toList().forEach { it.onInternetConnectivityChanged(connected) }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun isConnected() =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** The new listener hears the current state at once. */
    fun addInternetConnectivityListener(listener: DroidListener) {
        listeners += listener
        listener.onInternetConnectivityChanged(isConnected())
    }

    fun removeInternetConnectivityChangeListener(listener: DroidListener) {
        listeners -= listener
    }

    fun removeAllInternetConnectivityChangeListeners() = listeners.clear()

    companion object {
        private var instance: DroidNet? = null

        @JvmStatic
        fun init(context: Context) = DroidNet(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance() = checkNotNull(instance) { "DroidNet.init(context) must run first" }
    }
}
