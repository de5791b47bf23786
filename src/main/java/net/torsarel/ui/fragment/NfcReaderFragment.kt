/*
 * Shows a status screen: a greeting built from the stored login JSON, plus two frames coloured
 * green or red for GPS and internet state, with toasts and a progress bar driven by HomeViewModel.
 * onCreateView inflates the binding first, then registers this fragment with DroidNet and a local
 * receiver for "internet_broadcast". Both callbacks write into the binding. onDestroyView removes
 * the same listener and receiver. GPS colour is set once at creation and again each time that
 * broadcast arrives, while the internet colour changes only through the DroidNet callback.
 */
package net.torsarel.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.droidnet.DroidListener
import com.droidnet.DroidNet
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment

import net.torsarel.R
import net.torsarel.databinding.FragmentNfcReaderBinding
import net.torsarel.model.Data
import net.torsarel.utils.CommonUtils
import net.torsarel.viewmodel.HomeViewModel

@AndroidEntryPoint(Fragment::class)
class NfcReaderFragment : Hilt_NfcReaderFragment(), DroidListener {
    /**
     * Assigned in onCreateView and read by checkForGpsAvailability and
     * onInternetConnectivityChanged, so those callbacks depend on the view having been created.
     */
    lateinit var binding: FragmentNfcReaderBinding
    private lateinit var viewModel: HomeViewModel
    /**
     * Kept as a field so onDestroyView can remove this listener from the same DroidNet instance it
     * was added to.
     */
    private lateinit var mDroidNet: DroidNet
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nfc_reader, container, false)
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        mDroidNet = DroidNet.getInstance()
        // From here on DroidNet may call onInternetConnectivityChanged, which is why binding is
        // assigned on the first line of this method.
        mDroidNet.addInternetConnectivityListener(this)
        // The "loginData" preference holds a JSON-serialised Data object; the result is
        // null-checked before use.
        val signIn =
            Gson().fromJson(CommonUtils.getPreference(requireActivity(), "loginData"), Data::class.java)
        // The greeting is only replaced when a non-empty fullname exists; otherwise the layout's
        // own text stays.
        if (signIn != null && !TextUtils.isEmpty(signIn.fullname)) {
            binding.username.text = "Welcome " + signIn.fullname
        }
        viewModel.message.observe(viewLifecycleOwner) { s: String? ->
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(requireActivity(), s, Toast.LENGTH_SHORT).show()
            }
        }
        // A true value shows the shared progress bar; false or null dismisses it.
        viewModel.loaderObserver.observe(viewLifecycleOwner) { loading: Boolean? ->
            if (loading == true) {
                CommonUtils.showProgressBar(requireActivity())
            } else {
                CommonUtils.dismissProgressBar()
            }
        }
        binding.NfcTag.setOnClickListener {
        }
        // Every "internet_broadcast" re-runs the GPS check; this same receiver instance is
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(broadCastReceiver, IntentFilter("internet_broadcast"))
        // Sets the initial GPS colour; afterwards only the broadcast receiver refreshes it.
        checkForGpsAvailability()
        return binding.root
    }

    /**
     * Created once with the fragment, so the instance registered in onCreateView is the same one
     * unregistered in onDestroyView, which LocalBroadcastManager matches by instance.
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkForGpsAvailability()
        }
    }

    fun checkForGpsAvailability() {
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks only whether the GPS provider is enabled, not whether a location fix exists.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            binding.frameGps.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.fill_color_btn_green)
        } else {
            binding.frameGps.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.fill_color_red)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any exception during teardown, such as requireActivity throwing when detached, is
        // printed and swallowed.
        try {
            // Guards the lateinit so onDestroyView cannot throw if onCreateView never ran.
            if (this::mDroidNet.isInitialized) {
                mDroidNet.removeInternetConnectivityChangeListener(this)
            }
            LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(broadCastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same green/red drawables as the GPS frame, chosen by the connectivity flag.
     */
    override fun onInternetConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            binding.frameInternet.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.fill_color_btn_green)
        } else {
            binding.frameInternet.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.fill_color_red)
        }
    }
}
