// STAND-IN (stubs/): the gateway's HTTP API (the recording/detection box the app reaches through
// data/integrations/Gateway.kt), written from the app's calls. JDK HttpServer on 127.0.0.1, free
// port. Everything it serves is computed from the cameras, events and recordings a test adds and
// from what it was sent; every POST body is kept (posts) and every request path counted (hits).
//   GET  /api/cameras                    [{id, name, hls}]
//   GET  /api/events?cam=&limit=         newest first: [{ts, cam, name, type, score, objects:[{label}], snap}]
//   GET  /api/recordings?cam=&date=      [{file, url, size}]; date (yyyy-MM-dd) matches the file name
//   GET  /api/retention?cam=             {cam, retain} (retain: "30m", "6h", "7d" from the last POST)
//   POST /api/retention                  {cam?, minutes|hours|days, gb?}
//   GET  /api/detect?cam=                {cam, enabled, objects, cooldownMs}
//   POST /api/detect                     {cam, enabled?, objects?, cooldownMs?} merged into the camera's config
//   GET  /snap/<cam>/<ts>.jpg            a JPEG; /rec/<cam>/<file> size bytes; /hls/<cam>.m3u8 playlist of the recordings
package com.gartania.qscam.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class FakeGateway : AutoCloseable {
    data class Event(val cam: String, val ts: Long, val type: String, val score: Double = 0.0,
                     val objects: List<String> = emptyList(), val name: String? = null)
    data class Recording(val cam: String, val file: String, val size: Long)
    data class Detect(val enabled: Boolean = true, val objects: List<String> = listOf("person"), val cooldownMs: Long = 15000)

    val cameras = ConcurrentHashMap<String, String>()  // id → name, in no particular order
    val events = CopyOnWriteArrayList<Event>()
    val recordings = CopyOnWriteArrayList<Recording>()
    val retention = ConcurrentHashMap<String, String>() // cam ("" = all) → retain
    val detect = ConcurrentHashMap<String, Detect>()
    /** POST bodies as received, with their path. */
    val posts = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    /** Request paths (without query) in arrival order. */
    val hits = CopyOnWriteArrayList<String>()

    private val pool = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    fun addCamera(id: String, name: String = id) = apply { cameras[id] = name }
    fun addEvent(e: Event) = apply { events += e }
    fun addRecording(cam: String, file: String, size: Long) = apply { recordings += Recording(cam, file, size) }
    fun hlsUrl(cam: String) = "$base/hls/$cam.m3u8"
    fun posted(path: String): List<JSONObject> = posts.filter { it.first == path }.map { it.second }

    init {
        server.createContext("/") { ex -> try { handle(ex) } catch (e: Exception) { runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) } } }
        server.executor = pool
        server.start()
    }

    override fun close() { server.stop(0); pool.shutdownNow() }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        hits += path
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val cam = q["cam"] ?: ""
        if (ex.requestMethod == "POST") {
            val body = JSONObject(ex.requestBody.readBytes().decodeToString())
            posts += path to body
            val c = body.optString("cam")
            when (path) {
                "/api/retention" -> retention[c] = when {
                    body.has("minutes") -> "${body.getInt("minutes")}m"
                    body.has("hours") -> "${body.getInt("hours")}h"
                    else -> "${body.getInt("days")}d"
                }
                "/api/detect" -> detect[c] = (detect[c] ?: Detect()).let { d ->
                    Detect(body.optBoolean("enabled", d.enabled),
                        body.optJSONArray("objects")?.let { a -> List(a.length()) { a.getString(it) } } ?: d.objects,
                        body.optLong("cooldownMs", d.cooldownMs))
                }
                else -> return send(ex, 404, "text/plain", ByteArray(0))
            }
            return json(ex, JSONObject().put("ok", true))
        }
        when {
            path == "/api/cameras" -> json(ex, JSONArray(cameras.map { (id, name) ->
                JSONObject().put("id", id).put("name", name).put("hls", "/hls/$id.m3u8") }))
            path == "/api/events" -> json(ex, JSONArray(events.filter { it.cam == cam }.sortedByDescending { it.ts }
                .take(q["limit"]?.toInt() ?: 20).map { e ->
                    JSONObject().put("ts", e.ts).put("cam", e.cam).put("type", e.type).put("score", e.score)
                        .put("objects", JSONArray(e.objects.map { JSONObject().put("label", it) }))
                        .put("snap", "/snap/${e.cam}/${e.ts}.jpg").apply { e.name?.let { put("name", it) } }
                }))
            path == "/api/recordings" -> json(ex, JSONArray(recordings.filter { it.cam == cam && it.file.startsWith(q["date"] ?: "") }
                .map { JSONObject().put("file", it.file).put("url", "/rec/${it.cam}/${it.file}").put("size", it.size) }))
            path == "/api/retention" -> json(ex, JSONObject().put("cam", cam).put("retain", retention[cam] ?: retention[""] ?: ""))
            path == "/api/detect" -> (detect[cam] ?: Detect()).let { d ->
                json(ex, JSONObject().put("cam", cam).put("enabled", d.enabled).put("objects", JSONArray(d.objects)).put("cooldownMs", d.cooldownMs))
            }
            path.startsWith("/snap/") && events.any { "/snap/${it.cam}/${it.ts}.jpg" == path } -> {
                val out = ByteArrayOutputStream()
                ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0xFF0000) }, "jpg", out)
                send(ex, 200, "image/jpeg", out.toByteArray())
            }
            path.startsWith("/rec/") -> recordings.firstOrNull { "/rec/${it.cam}/${it.file}" == path }?.let { r ->
                // size zero bytes, written in chunks (a reader may stop early)
                ex.responseHeaders.add("Content-Type", "video/mp4"); ex.sendResponseHeaders(200, r.size)
                runCatching { ex.responseBody.use { o -> var left = r.size; val buf = ByteArray(65536)
                    while (left > 0) { val n = minOf(left, buf.size.toLong()).toInt(); o.write(buf, 0, n); left -= n } } }
            } ?: send(ex, 404, "text/plain", ByteArray(0))
            path.startsWith("/hls/") && path.endsWith(".m3u8") && cameras.containsKey(path.removePrefix("/hls/").removeSuffix(".m3u8")) -> {
                val c = path.removePrefix("/hls/").removeSuffix(".m3u8")
                val segs = recordings.filter { it.cam == c }.sortedBy { it.file }
                val text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:0\n" +
                    segs.joinToString("") { "#EXTINF:60.0,\n/rec/$c/${it.file}\n" }
                send(ex, 200, "application/vnd.apple.mpegurl", text.toByteArray())
            }
            else -> send(ex, 404, "text/plain", ByteArray(0))
        }
    }

    private fun json(ex: HttpExchange, v: Any) = send(ex, 200, "application/json", v.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
