/*
 * Drives HomeActivity under Robolectric against the test API server, with the guard's login stored
 * before each test. One test scans an NFC tag and checks that the history list goes from empty to
 * one row. The other feeds in a GPS fix and checks both what the server received and the text the
 * report screen shows.
 */
package net.torsarel

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.torsarel.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val api = ApiRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = signInAsGuard()

    @Test
    fun aScannedTagIsRecordedAndListedInHistory() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = home.get()
        idle()
        // The scan screen greets the name from the stored login.
        assertEquals("Welcome Ana Ward", activity.findViewById<TextView>(R.id.username)!!.text.toString())
        activity.findViewById<View>(R.id.history)!!.performClick()
        // History starts empty, which shows that the later row comes from the scan.
        waitUntil { activity.findViewById<View>(R.id.no_data)?.visibility == View.VISIBLE }

        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte()), intArrayOf(), arrayOf(), 0L)
        // newIntent delivers the tag the way foreground dispatch would, so it reaches onNewIntent.
        home.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        // Waits for the server's answer to the scan to appear as a toast.
        waitUntil { latestToast() == "Scan recorded at North gate" }

        activity.findViewById<View>(R.id.history)!!.performClick()
        // Clicking history again loads a fresh list; a single child means exactly one recorded
        // scan.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.recycler)?.childCount ?: 0) == 1 }
        val row = activity.findViewById<RecyclerView>(R.id.recycler)!!.getChildAt(0)
        assertEquals("1", row.findViewById<TextView>(R.id.history_id)!!.text.toString())
        assertEquals("North gate", row.findViewById<TextView>(R.id.area)!!.text.toString())
    }

    @Test
    fun aLocationFixIsSentAndShownOnTheReportScreen() {
        // Granting before setup makes onCreate start listening to GPS at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.1 }
        // The simulated fix reaches onLocationChanged and also becomes the manager's last known
        // GPS location, which is the value sent.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // The server keys locations by user id "7", and the sent form has no space.
        waitUntil { api.server.locations["7"] == "51.5,-0.1" }
        activity.findViewById<View>(R.id.report)!!.performClick()
        idle()
        // The report screen shows the fallback "lat, lon" form with a space, since no address
        // comes back for this fix.
        assertEquals("51.5, -0.1", activity.findViewById<TextView>(R.id.location)!!.text.toString())
    }
}
