/*
 * Gathers app-wide helpers: string preferences kept in one private store, a connectivity check, an
 * id built from build properties, a single shared progress dialog and the photo output location.
 * The only state is the dialog field, so showProgressBar and dismissProgressBar belong on the main
 * thread.
 */
package net.torsarel.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import java.io.File
import java.util.UUID

object CommonUtils {
    /**
     * Tracks at most one dialog; a new one replaces the old only after the old is dismissed.
     */
    private var progressDialog: ProgressDialog? = null

    private fun preferences(context: Context) =
        context.getSharedPreferences("torsarel", Context.MODE_PRIVATE)

    /**
     * Returns null for a key that was never stored.
     */
    fun getPreference(context: Context, key: String): String? = preferences(context).getString(key, null)

    /**
     * apply writes to disk in the background, but reads later in this process see the value at
     * once.
     */
    fun setPreference(context: Context, key: String, value: String) =
        preferences(context).edit().putString(key, value).apply()

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives false when there is no active network.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** A stable id made from the device's build values, as no context is at hand. */
    fun getImei(): String = UUID.nameUUIDFromBytes(
        listOf(Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT)
            .joinToString("/").toByteArray()
    ).toString()

    fun showProgressBar(activity: Activity) {
        // Dismissing first stops a second call from leaving an earlier dialog on screen untracked.
        dismissProgressBar()
        // A finishing activity gets no dialog, and progressDialog then stays null.
        if (!activity.isFinishing) progressDialog = ProgressDialog.show(activity, null, "Please wait…")
    }

    fun dismissProgressBar() {
        // Only a dialog that is still showing is dismissed, and the reference is dropped either
        // way.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    /** Where the cropper writes the incident photo, in the app's files folder. */
    fun getCaptureImageOutputUri(context: Context): Uri? = Uri.fromFile(File(context.filesDir, "incident.jpg"))
}
