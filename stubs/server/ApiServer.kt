// Stand-in for the app's API server (…/index.php/api/), which can't be had here: a small working
// server on the JDK's HTTP server. Users, tags and the app_version it announces come from a data
// file (api-data.json beside this file); scans, reports, locations and uploaded images are kept.
// Run: ApiServerKt PORT [DATA_FILE] [UPLOAD_DIR] (README has the command).
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class ApiServer(port: Int, dataFile: File, private val uploads: File) {
    private class User(val username: String, val password: String, val userid: String, val fullname: String)
    private class Setup(val app_version: String, val users: List<User>, val tags: Map<String, String>)
    private class Scan(val id: String, val datetime: String, val area: String, val location: String, @Transient val userid: String)

    private val setup = Gson().fromJson(dataFile.readText(), Setup::class.java)
    private val scans = mutableListOf<Scan>()
    val reports = mutableListOf<Pair<String, String>>()
    val locations = mutableMapOf<String, String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port get() = http.address.port

    init {
        http.createContext("/index.php/api/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                send(exchange, 500, e.toString())
            }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=")) else urlEncoded(body)
        val field = { name: String -> form[name]?.toString(Charsets.UTF_8) ?: "" }
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        if (endpoint == "login") {
            val user = setup.users.find { it.username == field("username") && it.password == field("password") }
            return json(exchange, mapOf(
                "fullname" to (user?.fullname ?: ""), "userid" to (user?.userid ?: ""), "gpsrequired" to "1",
                "deviceid" to field("imei"), "cache" to "0", "app_version" to setup.app_version,
                "res" to if (user == null) "Wrong username or password" else "Welcome"
            ))
        }
        val user = setup.users.find { it.userid == field("userid") } ?: return send(exchange, 403, "Unknown user")
        when (endpoint) {
            "history" -> json(exchange, scans.filter { it.userid == user.userid })
            "add_tag_data" -> {
                val area = setup.tags[field("tagcode")] ?: return send(exchange, 404, "Unknown tag ${field("tagcode")}")
                val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                scans += Scan((scans.size + 1).toString(), now, area, field("location"), user.userid)
                send(exchange, 200, "Scan recorded at $area")
            }
            "report_incident" -> {
                reports += user.userid to field("message")
                send(exchange, 200, "Incident reported")
            }
            "update_location" -> {
                locations[user.userid] = field("location")
                send(exchange, 200, "Location updated")
            }
            "upload_incident_image" -> {
                val image = form["image"] ?: return send(exchange, 400, "No image")
                File(uploads, "${user.userid}-${System.currentTimeMillis()}.jpg").writeBytes(image)
                send(exchange, 200, "Image stored")
            }
            else -> send(exchange, 404, "No such endpoint")
        }
    }

    private fun urlEncoded(body: ByteArray) = String(body).split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8").toByteArray()
    }

    /** Each part's name to its bytes; ISO-8859-1 keeps one char per byte. */
    private fun multipart(body: ByteArray, boundary: String) =
        String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1)
            name?.to(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()

    private fun json(exchange: HttpExchange, value: Any) = send(exchange, 200, Gson().toJson(value), "application/json")

    private fun send(exchange: HttpExchange, status: Int, text: String, type: String = "text/plain; charset=utf-8") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val uploads = File(args.getOrElse(2) { "target/uploads" }).apply { mkdirs() }
    val server = ApiServer(args[0].toInt(), File(args.getOrElse(1) { "stubs/server/api-data.json" }), uploads)
    println("API stand-in on http://127.0.0.1:${server.port}/index.php/api/")
}
