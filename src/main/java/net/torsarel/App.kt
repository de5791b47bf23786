package net.torsarel

import com.droidnet.DroidNet
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any DroidNet.getInstance() call, including onLowMemory below.
        DroidNet.init(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops every connectivity listener, so none receive further changes afterwards.
        DroidNet.getInstance().removeAllInternetConnectivityChangeListeners()
    }
}
