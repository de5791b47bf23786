/*
 * Starts DroidNet once when the process starts, and turns each system location-provider change
 * into a local "internet_broadcast" intent for in-app receivers. On low memory it drops every
 * DroidNet connectivity listener, so listeners added earlier get no more callbacks.
 */
package net.torsarel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.droidnet.DroidNet
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        DroidNet.init(this)
        // Tells the screens' GPS frames that a location provider was switched on or off.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A local broadcast stays inside this process. Receivers must register through
                // LocalBroadcastManager for the action "internet_broadcast" to get it;
                // Context.registerReceiver will not deliver it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("internet_broadcast"))
            }
        }, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onLowMemory() {
        super.onLowMemory()
        DroidNet.getInstance().removeAllInternetConnectivityChangeListeners()
    }
}
