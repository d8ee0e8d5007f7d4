/*
 * Polls a Home Assistant server over HTTP and turns its entity states into Sensor records. Both
 * public calls switch to the IO dispatcher and go through the private get helper, which returns
 * the response body only for a 2xx reply and null otherwise. pollSensors keeps sensor,
 * binary_sensor and event entities whose state is not unavailable or unknown. It then chooses a
 * kind and a state from the device class, or from the event timestamp. A failed fetch or a body
 * that is not a JSON array yields an empty list.
 */
package com.gartania.qscam.data.integrations

import com.gartania.qscam.data.Sensor
import com.gartania.qscam.data.SensorKind
import com.gartania.qscam.data.SensorState
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Home Assistant REST poll (GET /api/states with a Bearer token). Maps HA domain, device_class
 * and state into [Sensor]s.
 */
object HomeAssistant {

    suspend fun pollSensors(source: IntegrationSource): List<Sensor> = withContext(Dispatchers.IO) {
        val base = source.host.trimEnd('/')
        val body = get("$base/api/states", source.token) ?: return@withContext emptyList()
        val arr = runCatching { JSONArray(body) }.getOrElse { return@withContext emptyList() }
        val out = mutableListOf<Sensor>()
        for (i in 0 until arr.length()) {
            val e = arr.getJSONObject(i)
            val entity = e.optString("entity_id")
            // "sensor.kitchen" gives "sensor"; an id without a dot comes back whole and fails the
            // domain filter.
            val domain = entity.substringBefore('.')
            if (domain !in listOf("sensor", "binary_sensor", "event")) continue
            val state = e.optString("state")
            if (state == "unavailable" || state == "unknown") continue
            val attrs = e.optJSONObject("attributes")
            val deviceClass = attrs?.optString("device_class").orEmpty()
            val unit = attrs?.optString("unit_of_measurement").orEmpty()
            // A blank or missing friendly name falls back to the entity id.
            val name = attrs?.optString("friendly_name")?.ifBlank { entity } ?: entity
            // Battery is 100 when there are no attributes or no battery_level.
            val battery = attrs?.optInt("battery_level", 100) ?: 100
            when {
                // `event` entities carry a timestamp as state; treat as triggered if it fired within the last 30s.
                domain == "event" -> {
                    // A timestamp 12 s old counts as recent, and one 45 s old does not; a state
                    // that Instant.parse rejects counts as not recent.
                    val recent = runCatching {
                        val ms = Instant.parse(state).toEpochMilli()
                        System.currentTimeMillis() - ms < 30_000L
                    }.getOrDefault(false)
                    // Any event_type containing "ring", in any case, labels a recent event RING.
                    val evType = attrs?.optString("event_type").orEmpty()
                    out += Sensor(
                        id = "ha:" + entity, nameKey = name, kind = SensorKind.MOTION,
                        state = if (recent) SensorState.TRIGGERED else SensorState.NORMAL,
                        primary = if (recent) (if (evType.contains("ring", true)) "RING" else "EVENT") else "",
                        metrics = emptyList(),
                        battery = battery,
                    )
                }
                else -> {
                    // Device class is checked first; a binary_sensor with an unlisted class
                    // becomes MOTION, and any other sensor becomes AIR.
                    val kind = when {
                        deviceClass in listOf("motion", "occupancy", "moving", "presence") -> SensorKind.MOTION
                        deviceClass in listOf("door", "window", "opening", "garage_door") -> SensorKind.CONTACT
                        deviceClass in listOf("smoke", "gas", "carbon_monoxide") -> SensorKind.SMOKE
                        deviceClass in listOf("temperature", "humidity", "pm25", "pm10", "carbon_dioxide", "aqi", "volatile_organic_compounds") -> SensorKind.AIR
                        domain == "binary_sensor" -> SensorKind.MOTION
                        else -> SensorKind.AIR
                    }
                    // Numeric readings such as "21.5" are never "on", so they stay NORMAL.
                    val on = state.equals("on", true)
                    val lvl = when (kind) {
                        SensorKind.MOTION -> if (on) SensorState.TRIGGERED else SensorState.NORMAL
                        SensorKind.CONTACT -> if (on) SensorState.TRIGGERED else SensorState.NORMAL
                        SensorKind.SMOKE -> if (on) SensorState.ALARM else SensorState.NORMAL
                        SensorKind.AIR -> SensorState.NORMAL
                    }
                    // Every binary_sensor shows OPEN or CLOSED, whatever its kind. A sensor shows
                    // "21.5 °C", and trim drops the trailing space when the unit is empty.
                    val detail = when (domain) {
                        "binary_sensor" -> if (on) "OPEN" else "CLOSED"
                        else -> "$state $unit".trim()
                    }
                    // A value metric is added only when a unit exists.
                    out += Sensor(
                        id = "ha:" + entity, nameKey = name, kind = kind, state = lvl, primary = detail,
                        metrics = listOfNotNull(if (unit.isNotBlank()) "value" to "$state $unit" else null),
                        battery = battery,
                    )
                }
            }
        }
        out
    }

    /** Reachability ping against the HA API root. */
    suspend fun reachable(source: IntegrationSource): Boolean = withContext(Dispatchers.IO) {
        get("${source.host.trimEnd('/')}/api/", source.token) != null
    }

    private fun get(url: String, token: String): String? = try {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            // Caps a stalled server at about 8 s to connect and 10 s per read.
            requestMethod = "GET"; connectTimeout = 8_000; readTimeout = 10_000
            // A blank token sends no Authorization header.
            if (token.isNotBlank()) setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "application/json")
        }
        // Disconnects in finally, so a timeout or a failed read still releases the connection.
        try { if (c.responseCode in 200..299) c.inputStream.bufferedReader().use { it.readText() } else null } finally { c.disconnect() }
    } catch (e: Exception) {
        // Any exception, including a malformed URL, becomes null, which callers treat as
        // unreachable or as no data.
        null
    }
}
