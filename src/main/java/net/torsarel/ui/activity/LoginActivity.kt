/*
 * Runs the login screen. It sends the typed username and password to LoginViewModel and reacts to
 * that view model's LiveData: it shows toasts, shows or hides the shared progress bar, offers an
 * update dialog and opens HomeActivity once login succeeds. Two status frames turn green or red,
 * one for internet state reported by DroidNet and one for the GPS provider. The GPS frame is
 * checked at creation and again on each local "internet_broadcast". binding must be set before the
 * listener and receiver are registered because their callbacks write into it, and onDestroy
 * removes both.
 */
package net.torsarel.ui.activity

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.droidnet.DroidListener
import com.droidnet.DroidNet

import dagger.hilt.android.AndroidEntryPoint
import androidx.appcompat.app.AppCompatActivity

import net.torsarel.R
import net.torsarel.databinding.ActivityLoginBinding
import net.torsarel.utils.CommonUtils
import net.torsarel.viewmodel.LoginViewModel

@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity(R.layout.activity_login), DroidListener {

    // Re-checks the GPS state whenever an "internet_broadcast" arrives
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkForGpsAvailability()
        }
    }

    /**
     * Assigned in onCreate before any callback that touches it is registered; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityLoginBinding
    private lateinit var viewModel: LoginViewModel
    private lateinit var mDroidNet: DroidNet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModel.context = this

        // Field text is read at click time, so the current contents are sent, and empty fields go
        // through as empty strings.
        binding.btnlogin.setOnClickListener {
            viewModel.doLogin(binding.usernameInput.text.toString(), binding.pass.text.toString())
        }

        mDroidNet = DroidNet.getInstance()
        // Registered only after binding exists, because onInternetConnectivityChanged writes to
        // frameInternet.
        mDroidNet.addInternetConnectivityListener(this)

        // TextUtils.isEmpty treats null as empty, so null and blank messages produce no toast.
        viewModel.messageObserver.observe(this) {
            if (!TextUtils.isEmpty(it)) Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // Anything other than true, including null, dismisses the progress bar.
        viewModel.loaderObserver.observe(this) {
            if (it == true) {
                CommonUtils.showProgressBar(this)
            } else {
                CommonUtils.dismissProgressBar()
            }
        }

        viewModel.askUserUpdateApp.observe(this){
            if (it == true){
                showUpdateAppDialog()
            }
        }

        // This activity is not finished here, so it stays on the back stack under HomeActivity.
        viewModel.moveOn().observe(this) { logged ->
            if (logged == true) {
                startActivity(Intent(this, HomeActivity::class.java))
            }
        }

        val intentFilter = IntentFilter("internet_broadcast")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, intentFilter)
        // The receiver only reacts to later broadcasts, so the frame gets its first colour here.
        checkForGpsAvailability()
    }

    /**
     * Only the GPS provider is checked; if GPS is off and network location is on, the frame is
     * still red.
     */
    fun checkForGpsAvailability() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            binding.frameGps.background = ContextCompat.getDrawable(
                this,
                R.drawable.fill_color_btn_green
            )
        } else {
            binding.frameGps.background = ContextCompat.getDrawable(
                this,
                R.drawable.fill_color_red
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The isInitialized check skips removal when mDroidNet was never assigned, and any
            // exception from either removal is printed rather than rethrown.
            if(this::mDroidNet.isInitialized) mDroidNet.removeInternetConnectivityChangeListener(this)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun showUpdateAppDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("New app version available")
        builder.setMessage("We have a message")

        // The market: URI is tried first; if no app handles it, ActivityNotFoundException switches
        // to the web store page for the same package.
        builder.setPositiveButton("Go to play store") { dialog, which ->
            val appPackageName = packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (ignored: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        builder.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Mirrors checkForGpsAvailability: red when disconnected, green when connected.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (!isConnected) {
            binding.frameInternet.background = ContextCompat.getDrawable(
                this,
                R.drawable.fill_color_red
            )
        } else {
            binding.frameInternet.background = ContextCompat.getDrawable(
                this,
                R.drawable.fill_color_btn_green
            )
        }
    }
}
