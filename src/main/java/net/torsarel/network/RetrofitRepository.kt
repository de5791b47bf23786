/*
 * Wraps each API call in enqueue so it runs off the calling thread, then reports to a plain Kotlin
 * callback. Typed replies arrive as the parsed body or null. Text replies arrive as a string that
 * reply builds from the body, the error body or the failure. Calls that need the user or the
 * position read them at call time: the user id from the stored loginData preference, the location
 * from the last GPS fix.
 */
package net.torsarel.network

import android.content.Context
import android.location.LocationManager
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import net.torsarel.model.Data
import net.torsarel.model.HistoryData
import net.torsarel.utils.CommonUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the API calls in the background and hands each answer to the caller's callback.
 */
@Singleton
class RetrofitRepository @Inject constructor(private val service: RetroServiceInterface) {

    /**
     * A failed call and an error status both give the callback null, since body() is null for a
     * non-2xx response.
     */
    fun doLogin(username: String, password: String, imei: String, version: String, callback: (Data?) -> Unit) =
        service.login(username, password, imei, version).then { response, _ -> callback(response?.body()) }

    fun showHistory(userid: String, callback: (List<HistoryData>?) -> Unit) =
        service.history(userid).then { response, _ -> callback(response?.body()) }

    fun reportIncident(userid: String, message: String, callback: (String) -> Unit) =
        service.reportIncident(userid, message).then { response, error -> callback(reply(response, error)) }

    /** Answers an empty text when the server took the image, else the error's. */
    fun uploadIncidentImage(context: Context, file: File, callback: (String) -> Unit) {
        // The part is named image and keeps the file's own name; the file's bytes are read when
        // the request is written.
        val image = MultipartBody.Part.createFormData(
            "image", file.name, RequestBody.create(MediaType.parse("image/*"), file)
        )
        // Success is judged by status alone, so any 2xx reply gives an empty string whatever the
        // server wrote.
        service.uploadIncidentImage(RequestBody.create(MultipartBody.FORM, userid(context)), image)
            .then { response, error -> callback(if (response?.isSuccessful == true) "" else reply(response, error)) }
    }

    /**
     * The empty callback drops both the reply and any failure.
     */
    fun updateLocation(context: Context) =
        service.updateLocation(userid(context), location(context)).then { _, _ -> }

    fun addTagData(context: Context, tagCode: String, callback: (String) -> Unit) =
        service.addTagData(userid(context), tagCode, location(context))
            .then { response, error -> callback(reply(response, error)) }

    /**
     * With no stored login, fromJson of null gives null, so the id becomes an empty string instead
     * of the call failing.
     */
    private fun userid(context: Context) =
        Gson().fromJson(CommonUtils.getPreference(context, "loginData"), Data::class.java)?.userid ?: ""

    /** The device's last GPS fix as "latitude,longitude", empty without one or without permission. */
    private fun location(context: Context): String {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            // A missing location permission throws SecurityException, which is treated as no fix.
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        // Example: a fix at 51.5, -0.1 gives "51.5,-0.1" with no space, unlike the address
        // fallback in HomeActivity.
        return if (fix == null) "" else "${fix.latitude},${fix.longitude}"
    }

    /** The server's text, or the error's when the call failed. */
    private fun reply(response: Response<ResponseBody>?, error: Throwable?): String = when {
        // With no response, the call never got a status, so the throwable's message is used, or a
        // fixed text if it has none.
        response == null -> error?.message ?: "Request failed"
        // string() consumes the body, so reply must run once per response. For an error status, a
        // blank error body falls back to the status line's message.
        response.isSuccessful -> response.body()?.string() ?: ""
        else -> response.errorBody()?.string().takeUnless { it.isNullOrEmpty() } ?: response.message()
    }

    /**
     * Turns enqueue into one lambda in which exactly one of response and error is non-null: the
     * response for any HTTP status, the error for a network or conversion failure.
     */
    private fun <T> Call<T>.then(done: (Response<T>?, Throwable?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = done(response, null)
        override fun onFailure(call: Call<T>, t: Throwable) = done(null, t)
    })
}
