/*
 * Shows one of three fragments in the container, switching on the scan, history and report
 * buttons, and opens the scan screen only on a fresh launch. While in front it routes NFC tag
 * intents back to itself through foreground dispatch, and onNewIntent hands each tag's hex id to
 * HomeViewModel. Once fine location is granted it listens to GPS, and each fix updates
 * Constants.currentAddress and asks the view model to send the location. The view model's message
 * and loader LiveData drive toasts and the progress dialog.
 */
package net.torsarel.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import dagger.hilt.android.AndroidEntryPoint

import java.io.IOException

import net.torsarel.R
import net.torsarel.ui.fragment.HistoryFragment
import net.torsarel.ui.fragment.NfcReaderFragment
import net.torsarel.ui.fragment.ReportFragment
import net.torsarel.utils.CommonUtils
import net.torsarel.utils.Constants
import net.torsarel.viewmodel.HomeViewModel

/**
 * Hosts the scan, history and report screens, sends the NFC tags read while it is in front, and
 * reports each GPS fix.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class HomeActivity : Hilt_HomeActivity(), LocationListener {
    /**
     * Assigned in onCreate before any observer, GPS listener or new intent can use it.
     */
    private lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Scoped to this activity, so the same view model outlives a configuration change.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.message.observe(this) {
            if (!TextUtils.isEmpty(it)) Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        viewModel.loaderObserver.observe(this) {
            // A null or false value hides the dialog.
            if (it == true) CommonUtils.showProgressBar(this) else CommonUtils.dismissProgressBar()
        }
        findViewById<View>(R.id.scan)!!.setOnClickListener { show(NfcReaderFragment()) }
        findViewById<View>(R.id.history)!!.setOnClickListener { show(HistoryFragment()) }
        findViewById<View>(R.id.report)!!.setOnClickListener { show(ReportFragment()) }
        // After recreation the fragment manager restores the fragment that was showing, and
        // replacing it again would lose that screen.
        if (savedInstanceState == null) show(NfcReaderFragment())

        // If permission is already granted GPS starts now; otherwise it starts from
        // onRequestPermissionsResult when the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) listenToGps()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }

    /**
     * The transaction is not added to the back stack, so Back leaves the activity rather than
     * returning to the previous screen.
     */
    private fun show(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single permission requested; a cancelled
        // request gives an empty array, hence null and no listening.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) listenToGps()
    }

    /**
     * Asks for fixes no more often than every 10 seconds and 10 metres of movement, delivered to
     * onLocationChanged; both callers have checked the permission first.
     */
    @SuppressLint("MissingPermission")
    private fun listenToGps() = (getSystemService(LOCATION_SERVICE) as LocationManager)
        .requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 10f, this)

    /**
     * Stops the updates so the location manager no longer holds this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    /**
     * Uses the first line of the geocoder's first address. An IOException, an empty result or a
     * null line falls back to "lat, lon" with a space, for example "51.5, -0.1".
     */
    override fun onLocationChanged(location: Location) {
        Constants.currentAddress = try {
            Geocoder(this).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: IOException) {
            null
        } ?: "${location.latitude}, ${location.longitude}"
        // The location actually sent is the manager's last GPS fix, read again in
        // RetrofitRepository, not this Location object.
        viewModel.updateLocation(this)
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP makes the tag intent reach this instance through onNewIntent instead of
        // starting a new activity.
        val intent = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // A device without NFC has a null adapter and skips dispatch. FLAG_MUTABLE lets the system
        // add the tag extras, and the null filters and tech lists dispatch every tag.
        NfcAdapter.getDefaultAdapter(this)?.enableForegroundDispatch(
            this, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null
        )
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be turned off while the activity is still in front.
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    /** A tag's id in hex is its tag code. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a tag extra is ignored.
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        // Each id byte becomes two uppercase hex digits: the bytes 04 A1 B2 C3 give "04A1B2C3".
        viewModel.addTagData(this, tag.id.joinToString("") { "%02X".format(it) })
    }
}
