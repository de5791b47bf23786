/*
 * Checks LoginActivity under Robolectric against a fresh test API server for each test. A good
 * sign-in stores loginData and starts HomeActivity. Refused sign-ins show why in a toast and store
 * nothing. A server announcing another version brings up an update dialog. The GPS and internet
 * frames turn red or green as the device's state changes.
 */
package net.torsarel

import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import net.torsarel.model.Data
import net.torsarel.ui.activity.HomeActivity
import net.torsarel.ui.activity.LoginActivity
import net.torsarel.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val api = ApiRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new activity, fills the form through its binding and taps the button; the
     * request then runs on its own thread, so callers wait with waitUntil.
     */
    private fun login(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.usernameInput.setText(username)
        activity.binding.pass.setText(password)
        activity.binding.btnlogin.performClick()
        return activity
    }

    @Test
    fun signInSavesTheLoginAndOpensHome() {
        val activity = login("guard", "patrol1")
        // Waiting for the toast first ensures the login is stored before the preference is read.
        waitUntil { latestToast() == "Login successful" }
        val saved = Gson().fromJson(CommonUtils.getPreference(app, "loginData"), Data::class.java)
        assertEquals("Ana Ward", saved.fullname)
        // nextStartedActivity removes the recorded start as it returns it, so it can be checked
        // only once.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedSignInsShowWhy() {
        // Each case waits for its own toast text, so an earlier toast cannot satisfy a later wait.
        login("", "x")
        waitUntil { latestToast() == "Please enter username" }
        login("guard", "")
        waitUntil { latestToast() == "Please enter password" }
        val activity = login("guard", "wrong")
        waitUntil { latestToast() == "Wrong username or password" }
        // A wrong password leaves no stored login and opens no screen.
        assertNull(CommonUtils.getPreference(app, "loginData"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anotherAnnouncedVersionAsksToUpdate() {
        // Restarting the server with 2.0 makes it announce a version other than the default 1.0.
        api.start("2.0")
        val activity = login("guard", "patrol1")
        // The dialog is waited for in place of a toast, because no login is stored on this path.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens the store page for net.torsarel.
        assertEquals(Uri.parse("market://details?id=net.torsarel"), shadowOf(activity).nextStartedActivity.data)
        assertNull(CommonUtils.getPreference(app, "loginData"))
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun gpsFrameFollowsTheProvider() {
        // Empty credentials are enough here, since only the frames are observed.
        val activity = login("", "")
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // Turning the GPS provider off must turn the frame red, and turning it back on must turn
        // it green.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitUntil { activity.binding.frameGps.fill() == RED }
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        waitUntil { activity.binding.frameGps.fill() == GREEN }
    }

    @Test
    fun internetFrameFollowsTheNetworkUntilLowMemory() {
        val activity = login("", "")
        val online = app.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        // Robolectric starts with a connected network, so the frame starts green.
        assertEquals(GREEN, activity.binding.frameInternet.fill())
        setNetwork(null)
        // setNetwork broadcasts the change and idles, so the frame can be checked right away
        // without waitUntil.
        assertEquals(RED, activity.binding.frameInternet.fill())
        setNetwork(online)
        assertEquals(GREEN, activity.binding.frameInternet.fill())
        // After onLowMemory the frame no longer follows the network: losing the network leaves it
        // green.
        app.onLowMemory()
        setNetwork(null)
        assertEquals(GREEN, activity.binding.frameInternet.fill())
    }
}
