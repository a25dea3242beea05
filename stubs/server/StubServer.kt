/*
 * Stand-in server for every placeholder host the app's modules call (the *.example hosts). The
 * real servers cannot be had here: stubs/hosts points those names at 127.0.0.1, this server
 * answers plain http on port 80 and https on port 443 (certificate stubs/example.p12), and each
 * module's handler file beside it does that module's work from the data under stubs/data.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {

    /** The stand-in's data files. */
    val data = File(System.getProperty("stubs.dir", "stubs"), "data")

    /** Host and path prefix to handler; the first match answers. */
    private val routes: List<Triple<String, String, (HttpExchange) -> Unit>> = listOf(
        Triple("api-host.example", "/api/v1/animals", AnimalsStub::handle),
        Triple("media.example", "/", AnimalsStub::handle),
        Triple("api-host.example", "/api/v1/face_swap", NewFaceStub::handle),
        Triple("api-host.example", "/", BabyMakerStub::handle),
        Triple("images.example", "/", BabyMakerStub::handle),
        Triple("cards.example", "/", CardsStub::handle),
        Triple("photo-api.example", "/", TwinStub::handle),
        Triple("photos.example", "/", TwinStub::handle)
    )

    private var started = false

    /** Starts both listeners once per JVM; a second start, or one from another class loader, finds them bound and returns. */
    @Synchronized
    fun start() {
        if (started) return
        started = true
        val handler = HttpHandler { ex ->
            try {
                dispatch(ex)
            } catch (e: Throwable) {
                e.printStackTrace()
                send(ex, 500, (e.toString()).toByteArray(), "text/plain")
            } finally {
                ex.close()
            }
        }
        try {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
            http.createContext("/", handler)
            http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            http.start()
            val password = "changeit".toCharArray()
            val keys = KeyStore.getInstance("PKCS12")
            FileInputStream(File(data.parentFile, "example.p12")).use { keys.load(it, password) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keys, password)
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(kmf.keyManagers, null, null)
            val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
            https.httpsConfigurator = HttpsConfigurator(ssl)
            https.createContext("/", handler)
            https.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            https.start()
        } catch (e: BindException) {
            // Already serving in this JVM, started from another class loader.
        }
    }

    private fun dispatch(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val path = ex.requestURI.path
        val route = routes.firstOrNull { host == it.first && path.startsWith(it.second) }
        if (route == null) send(ex, 404, "no route".toByteArray(), "text/plain") else route.third(ex)
    }

    fun send(ex: HttpExchange, code: Int, body: ByteArray, contentType: String) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    fun sendJson(ex: HttpExchange, code: Int, json: String) = send(ex, code, json.toByteArray(), "application/json; charset=utf-8")

    /** Serves a file, or 404 when it is missing. */
    fun sendFile(ex: HttpExchange, file: File) {
        if (!file.isFile) return send(ex, 404, "not found".toByteArray(), "text/plain")
        val type = when (file.extension.lowercase()) {
            "png" -> "image/png"; "gif" -> "image/gif"; "mp4" -> "video/mp4"; else -> "image/jpeg"
        }
        send(ex, 200, file.readBytes(), type)
    }

    /** The query string's parameters, decoded. */
    fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    class Part(val name: String, val filename: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    /** The parts of a multipart/form-data request body, by name. */
    fun multipart(ex: HttpExchange): Map<String, Part> {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: return emptyMap()
        val boundary = ("--" + type.substringAfter("boundary=", "").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val body = ex.requestBody.readBytes()
        val parts = HashMap<String, Part>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headStart = start + boundary.size + 2
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), headStart)
            val next = indexOf(body, boundary, headStart)
            if (headEnd < 0 || next < 0) break
            val head = String(body, headStart, headEnd - headStart, Charsets.ISO_8859_1)
            val disposition = head.lines().firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (name != null) parts[name] = Part(name, filename, body.copyOfRange(headEnd + 4, next - 2))
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
