/*
 * Wraps the gateway's JSON HTTP API for cameras, recordings, events, retention and detection
 * settings, with every network call moved onto the IO dispatcher. Each public function trims
 * trailing slashes from the base URL, calls the private get or post helper, and turns the response
 * into data classes. Relative paths in responses get the same root prefixed so callers get full
 * URLs. Any network error, non-2xx status or parse failure becomes an empty list, null or false
 * instead of an exception.
 */
package com.gartania.qscam.data.integrations

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the gateway's HTTP API:
 *   GET  /api/recordings?cam=<id>[&date=...]
 *   GET  /api/cameras
 *   GET  /api/events?cam=<id>&limit=N
 */
object Gateway {

    data class GwRecording(val file: String, val url: String, val size: Long, val startMs: Long)
    data class GwCam(val id: String, val name: String, val hls: String)
    data class GwEvent(val ts: Long, val cam: String, val name: String, val type: String,
                       val score: Double = 0.0, val objects: List<String> = emptyList(),
                       val snap: String? = null)

    data class RetentionPreset(val label: String, val minutes: Int = 0, val hours: Int = 0, val days: Int = 0)

    /**
     * Each preset sets exactly one non-zero unit, which is the unit setRetention sends.
     */
    val RETENTION_PRESETS = listOf(
        RetentionPreset("5 min", minutes = 5), RetentionPreset("10 min", minutes = 10),
        RetentionPreset("15 min", minutes = 15), RetentionPreset("30 min", minutes = 30),
        RetentionPreset("", hours = 1), RetentionPreset("", hours = 3),
        RetentionPreset("", hours = 6), RetentionPreset("", hours = 12),
        RetentionPreset("", hours = 24), RetentionPreset("", days = 3),
        RetentionPreset("", days = 7), RetentionPreset("", days = 14),
        RetentionPreset("", days = 30),
    )

    /** Recordings for one camera, newest first. */
    suspend fun recordings(base: String, cam: String, date: String? = null): List<GwRecording> =
        withContext(Dispatchers.IO) {
            val root = base.trimEnd('/')
            /**
             * With date null, only the cam parameter is sent.
             */
            val q = "?cam=$cam" + (date?.let { "&date=$it" } ?: "")
            val body = get("$root/api/recordings$q") ?: return@withContext emptyList()
            /**
             * One malformed entry, such as a missing "file" key, makes getString throw and empties
             * the whole list rather than skipping that entry.
             */
            runCatching {
                val arr = JSONArray(body)
                List(arr.length()) { i ->
                    val o = arr.getJSONObject(i)
                    val file = o.getString("file")
                    // A missing "url" yields an empty string, so url is just the root.
                    GwRecording(file, root + o.optString("url"), o.optLong("size"),
                                parseSegStart(file))
                }
            }.getOrDefault(emptyList()).sortedByDescending { it.startMs }
        }

    /** Start time parsed from a segment file name, or 0 if it can't be parsed. */
    private fun parseSegStart(file: String): Long {
        // The return 0L on no match returns from parseSegStart itself, because runCatching is
        // inline.
        return runCatching {
            val m = Regex("""(\d{4})-(\d{2})-(\d{2})_(\d{2})-(\d{2})-(\d{2})""").find(file)
                ?: return 0L
            val (y, mo, d, h, mi, s) = m.destructured
            // The fields are read in the device's default time zone. Calendar months are
            // zero-based, so a "05" month becomes 4.
            java.util.Calendar.getInstance().apply {
                set(y.toInt(), mo.toInt() - 1, d.toInt(), h.toInt(), mi.toInt(), s.toInt())
                set(java.util.Calendar.MILLISECOND, 0)
            }.timeInMillis
        }.getOrDefault(0L)
    }

    /** Camera list including the HLS stream URL. */
    suspend fun cameras(base: String): List<GwCam> = withContext(Dispatchers.IO) {
        val root = base.trimEnd('/')
        val body = get("$root/api/cameras") ?: return@withContext emptyList()
        runCatching {
            val arr = JSONArray(body)
            List(arr.length()) { i ->
                val o = arr.getJSONObject(i)
                // When "name" is absent the id doubles as the display name; a missing "id" throws
                // and empties the list.
                GwCam(o.getString("id"), o.optString("name", o.getString("id")),
                      root + o.optString("hls"))
            }
        }.getOrDefault(emptyList())
    }

    /** Recent events from the gateway's event log. */
    suspend fun events(base: String, cam: String, limit: Int = 20): List<GwEvent> =
        withContext(Dispatchers.IO) {
            val root = base.trimEnd('/')
            val body = get("$root/api/events?cam=$cam&limit=$limit") ?: return@withContext emptyList()
            runCatching {
                val arr = JSONArray(body)
                List(arr.length()) { i ->
                    val o = arr.getJSONObject(i)
                    // Non-object entries and blank labels are dropped, and a missing array gives
                    // an empty list.
                    val objs = o.optJSONArray("objects")?.let { a ->
                        (0 until a.length()).mapNotNull { j ->
                            a.optJSONObject(j)?.optString("label")?.takeIf { it.isNotBlank() }
                        }
                    } ?: emptyList()
                    // optString returns an empty string for a missing key, so blank here means no
                    // snapshot.
                    val snap = o.optString("snap").takeIf { it.isNotBlank() }
                    GwEvent(
                        ts = o.optLong("ts"), cam = o.optString("cam"),
                        name = o.optString("name", o.optString("cam")),
                        type = o.optString("type", "MOTION"), score = o.optDouble("score", 0.0),
                        objects = objs,
                        snap = snap?.let { if (it.startsWith("http")) it else root + it }
                    )
                }
            }.getOrDefault(emptyList())
        }

    /** Current retention setting, or null. */
    suspend fun retention(base: String, cam: String): String? = withContext(Dispatchers.IO) {
        val root = base.trimEnd('/')
        get("$root/api/retention?cam=$cam")?.let { runCatching {
            // Null results from a failed request, a non-JSON body, or a missing or blank "retain"
            // value.
            JSONObject(it).optString("retain").takeIf { s -> s.isNotBlank() } }.getOrNull() }
    }

    /** Apply a retention policy. `gb` is optional. */
    suspend fun setRetention(base: String, cam: String?, preset: RetentionPreset, gb: Int? = null): Boolean =
        withContext(Dispatchers.IO) {
            val obj = JSONObject()
            // A null cam leaves "cam" out of the body.
            if (cam != null) obj.put("cam", cam)
            // Only the first non-zero unit of the preset is sent.
            when {
                preset.minutes > 0 -> obj.put("minutes", preset.minutes)
                preset.hours > 0   -> obj.put("hours", preset.hours)
                // A preset with all units zero sends no duration at all.
                preset.days > 0    -> obj.put("days", preset.days)
            }
            if (gb != null) obj.put("gb", gb)
            val root = base.trimEnd('/')
            post("$root/api/retention", obj.toString())
        }

    /** Detection config for a camera. */
    data class DetectCfg(val enabled: Boolean, val objects: List<String>, val cooldownS: Int)
    suspend fun detectConfig(base: String, cam: String): DetectCfg? = withContext(Dispatchers.IO) {
        val root = base.trimEnd('/')
        get("$root/api/detect?cam=$cam")?.let {
            runCatching {
                val o = JSONObject(it)
                val arr = o.optJSONArray("objects")
                val objs = if (arr != null) (0 until arr.length()).map { i -> arr.getString(i) } else emptyList()
                // Integer division truncates, so 15500 ms gives 15 s. A missing key gives 15000
                // ms, which is 15 s.
                DetectCfg(o.optBoolean("enabled", true), objs, (o.optLong("cooldownMs", 15000) / 1000).toInt())
            }.getOrNull()
        }
    }
    /**
     * Only arguments that are not null go into the body, so the gateway gets a partial update.
     * cooldownS is turned back into milliseconds, so 15 gives 15000, matching detectConfig.
     */
    suspend fun setDetect(base: String, cam: String, enabled: Boolean? = null,
                          objects: List<String>? = null, cooldownS: Int? = null): Boolean =
        withContext(Dispatchers.IO) {
            val obj = JSONObject().put("cam", cam)
            enabled?.let { obj.put("enabled", it) }
            objects?.let { obj.put("objects", JSONArray(it)) }
            cooldownS?.let { obj.put("cooldownMs", it * 1000) }
            val root = base.trimEnd('/')
            post("$root/api/detect", obj.toString())
        }

    private fun post(url: String, body: String): Boolean = runCatching {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            // The connection waits up to 6 s to connect and up to 8 s to read.
            requestMethod = "POST"; doOutput = true; connectTimeout = 6000; readTimeout = 8000
            setRequestProperty("Content-Type", "application/json")
            // Writing the request body happens inside apply, before responseCode is read.
            outputStream.use { it.write(body.toByteArray()) }
        }
        // Only a 2xx status counts as success; any exception, including an unreachable host,
        // yields false.
        val ok = c.responseCode in 200..299; c.disconnect(); ok
    }.getOrDefault(false)

    private fun get(url: String): String? = runCatching {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 6000; readTimeout = 8000
        }
        // The body is read only for a 2xx status; other statuses and any exception give null,
        // which callers turn into empty results.
        val body = if (c.responseCode in 200..299) c.inputStream.bufferedReader().use { it.readText() } else null
        c.disconnect(); body
    }.getOrNull()
}
