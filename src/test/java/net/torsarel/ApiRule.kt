package net.torsarel

import android.os.Looper
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import net.torsarel.model.Data
import net.torsarel.utils.CommonUtils
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Runs the API stand-in from stubs/ for one test, announcing [appVersion], and points the app at it. */
class ApiRule(private val appVersion: String = "1.0") : ExternalResource() {
    lateinit var server: ApiServer
    val uploads: File = Files.createTempDirectory("uploads").toFile()

    override fun before() {
        val data = File.createTempFile("api-data", ".json")
        data.writeText(File("../stubs/server/api-data.json").readText().replace("\"1.0\"", "\"$appVersion\""))
        server = ApiServer(0, data, uploads)
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port}/index.php/api/")
    }

    override fun after() = server.stop()
}

/** Runs the main looper until [condition] holds, while the API calls finish on their own threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Stores the login of the stand-in's user "guard", as a successful sign-in does. */
fun signInAsGuard() = CommonUtils.setPreference(
    RuntimeEnvironment.getApplication(), "loginData",
    Gson().toJson(Data("Ana Ward", "7", "1", "", "0", "1.0", "Welcome"))
)
