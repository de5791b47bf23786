package net.torsarel

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import net.torsarel.model.Data
import net.torsarel.utils.CommonUtils
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

/** Runs the API stand-in from stubs/ for one test and points the app at it. */
class ApiRule : ExternalResource() {
    lateinit var server: ApiServer
    val uploads: File = Files.createTempDirectory("uploads").toFile()

    override fun before() = start("1.0")

    /** (Re)starts the stand-in; the app reads the address when it first calls the API. */
    fun start(appVersion: String) {
        if (this::server.isInitialized) server.stop()
        val data = File.createTempFile("api-data", ".json")
        data.writeText(File("../stubs/server/api-data.json").readText().replace("\"1.0\"", "\"$appVersion\""))
        server = ApiServer(0, data, uploads)
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port}/index.php/api/")
    }

    override fun after() = server.stop()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [condition] holds, while the API calls finish on their own threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** The colour of a GPS or internet frame: fill_color_btn_green or fill_color_red. */
fun View.fill() = (background as GradientDrawable).color!!.defaultColor
val GREEN = 0xFF2E7D32.toInt()
val RED = 0xFFC62828.toInt()

/** Takes the device's network away (null) or gives it back, and says so as Android does. */
fun setNetwork(info: NetworkInfo?) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    idle()
}

/** Stores the login of the stand-in's user "guard", as a successful sign-in does. */
fun signInAsGuard() = CommonUtils.setPreference(
    RuntimeEnvironment.getApplication(), "loginData",
    Gson().toJson(Data("Ana Ward", "7", "1", "", "0", "1.0", "Welcome"))
)
