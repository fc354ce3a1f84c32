// Server stand-in for the SDK's backend (which cannot be had here): one small JDK HTTP server that serves the
// endpoints the SDK calls (`sdk/v2/…`, `sdk/v1/…` under `/api/`), keeps its state in memory, plays S3 for the
// presigned uploads and computes every answer from what it was sent. It accepts only the API keys listed in its
// settings. Tests start it in-process on a free port; by hand: see README.md.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Properties
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** What the stand-in is told at start: the API keys it accepts, and any other `key=value` setting. */
class StubSettings(val apiKeys: Set<String>, val values: Map<String, String> = emptyMap()) {
    companion object {
        /** Reads a properties file: `api_keys` is a comma-separated list; every other entry is kept as a value. */
        fun load(file: File): StubSettings {
            val p = Properties().apply { file.inputStream().use { load(it) } }
            val keys = p.getProperty("api_keys", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            return StubSettings(keys, p.stringPropertyNames().filter { it != "api_keys" }.associateWith { p.getProperty(it) })
        }
    }
}

/** One request, as a route handler sees it. */
class StubRequest(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray, val groups: List<String>) {
    val text: String get() = body.toString(Charsets.UTF_8)
    val json: JsonElement get() = Json.parseToJsonElement(text)
    fun header(name: String): String? = headers[name.lowercase()]
}

class StubResponse(val status: Int, val body: ByteArray = ByteArray(0), val contentType: String = "application/json") {
    val headers = mutableMapOf<String, String>()
    fun withHeader(name: String, value: String) = apply { headers[name] = value }

    companion object {
        fun json(status: Int, element: JsonElement) = StubResponse(status, element.toString().toByteArray())
        fun text(status: Int, text: String) = StubResponse(status, text.toByteArray(), "text/plain")
    }
}

class StubServer(val settings: StubSettings) {
    private class Route(val method: String, val pattern: Regex, val handler: (StubRequest) -> StubResponse)

    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null

    /** Everything the server was sent, newest last: method and path. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Patients, sessions, uploads and results, kept in memory. */
    val state = StubState()

    val port: Int get() = http!!.address.port

    /** The base URL the SDK is given as `OSTEnv`. */
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    /** [pattern] matches the path after `/api/`, with or without its trailing slash. */
    fun route(method: String, pattern: String, handler: (StubRequest) -> StubResponse) {
        routes += Route(method, Regex(pattern.trimEnd('/') + "/?"), handler)
    }

    init {
        installV2Routes()
        installInsightsRoutes()
        installMotionLabRoutes()
        installV1Routes()
        installMonitoringRoutes()
    }

    fun start(port: Int = 0): StubServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val fullPath = exchange.requestURI.path
        requests += "$method $fullPath"
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        var body = exchange.requestBody.readBytes()
        if (headers["content-encoding"]?.contains("gzip") == true) body = GZIPInputStream(body.inputStream()).readBytes()
        val path = fullPath.removePrefix("/api/").removePrefix("/")
        val response = routes.firstNotNullOfOrNull { r ->
            if (r.method != method) return@firstNotNullOfOrNull null
            val m = r.pattern.matchEntire(path) ?: return@firstNotNullOfOrNull null
            r to m.groupValues.drop(1)
        }?.let { (r, groups) ->
            try {
                r.handler(StubRequest(method, path, query, headers, body, groups))
            } catch (e: Exception) {
                StubResponse.text(400, "bad request: ${e.message}")
            }
        } ?: StubResponse.text(404, "no route for $method $fullPath")
        exchange.responseHeaders.add("Content-Type", response.contentType)
        response.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
    }
}

/** Starts the stand-in by hand: `--port N` (default 8080) and `--settings FILE` (default stubs/server/settings.properties). */
fun main(args: Array<String>) {
    val opts = args.toList().windowed(2, 2).associate { it[0] to it[1] }
    val settings = StubSettings.load(File(opts["--settings"] ?: "stubs/server/settings.properties"))
    val server = StubServer(settings).start(opts["--port"]?.toInt() ?: 8080)
    println("Server stand-in listening: OSTEnv = ${server.baseUrl}")
    Thread.currentThread().join()
}
