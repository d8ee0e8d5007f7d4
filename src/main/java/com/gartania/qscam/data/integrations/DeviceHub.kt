package com.gartania.qscam.data.integrations

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Notifier
import com.gartania.qscam.data.Sensor
import com.gartania.qscam.data.SensorState
import com.gartania.qscam.telemetry.Telemetry
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Live device status hub: Home Assistant/MQTT sensors, gateway/event
 *  notifications, and per-camera reachability — polled every 10 s and
 *  surfaced to the UI through observable Compose state. */
object DeviceHub {
    /** Live HA + MQTT sensors (observable for the UI). */
    val sensors = mutableStateListOf<Sensor>()

    /** Per-camera reachability (cameraId → online). */
    val cameraOnline = mutableStateMapOf<String, Boolean>()

    /** Epoch ms of the last completed poll (0 = never). */
    var lastPollMs by mutableLongStateOf(0L)
        private set

    /** Sensor ids currently alerting — to notify only on the transition INTO triggered/alarm. */
    private val triggered = mutableSetOf<String>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    /** Cached HA REST poll results, merged with the live MQTT set on every publish. */
    private var lastHa: List<Sensor> = emptyList()

    /** MQTT sensors keyed by sensor id, updated via [mqttUpsert] (from MQTT threads, so used under its lock). */
    private val mqtt = LinkedHashMap<String, Sensor>()

    /** Newest gateway event timestamp seen per "sourceId:cameraId". */
    private val lastGwEvt = HashMap<String, Long>()
    private val pollLock = Mutex()

    var polling by mutableLongStateOf(0L)
        private set

    /** Start polling + MQTT for registered sources. Idempotent. */
    fun start(ctx: Context) {
        if (job?.isActive == true) return
        // Keep the application context, because the loop outlives any Activity.
        val app = ctx.applicationContext
        Mqtt.sync(app)
        // Catch per iteration so one failing poll can't end the loop. The 10 s delay follows each
        // poll, so the interval is the poll time plus 10 s.
        job = scope.launch { while (isActive) { try { pollOnce(app) } catch (_: Throwable) { /* never kill the loop */ }; delay(10_000) } }
    }

    /** Store an MQTT sensor update, republish the sensor list and notify new alerts. */
    fun mqttUpsert(ctx: Context, s: Sensor) {
        synchronized(mqtt) { mqtt[s.id] = s }
        // sensors is Compose state, so it is updated on Main. Alert diffing stays on the
        // background dispatcher.
        scope.launch { withContext(Dispatchers.Main) { publish() }; notifyTriggers(ctx.applicationContext) }
    }

    /** Refresh immediately. */
    fun refreshNow(ctx: Context) {
        val app = ctx.applicationContext
        Mqtt.sync(app)
        scope.launch { try { pollOnce(app) } catch (_: Throwable) {} }
    }

    fun stop() { job?.cancel(); job = null; Mqtt.disconnectAll() }

    fun active(ctx: Context) = IntegrationStore.list(ctx).any { it.enabled }

    // ───── Alert plumbing ─────
    // Notify ONLY on each normal→alert transition so each alert fires once, not on every poll.

    /** Merge cached HA results with live MQTT sensors and republish to the observable list. */
    internal fun publish() {
        sensors.clear(); sensors.addAll(lastHa + synchronized(mqtt) { mqtt.values.toList() })
    }

    /** Fire a notification for each freshly-alerting sensor (transition into alert only), then arm them. */
    // Synchronized: the poll and MQTT updates both call it, and each transition must alert once.
    @Synchronized internal fun notifyTriggers(ctx: Context) {
        val alerting = (lastHa + synchronized(mqtt) { mqtt.values.toList() }).filter { it.state == SensorState.TRIGGERED || it.state == SensorState.ALARM }
        val current = alerting.map { it.id }.toSet()
        for (id in current - triggered) {
            // This cannot throw, because every id in current came from alerting.
            val s = alerting.first { it.id == id }
            val what = if (s.state == SensorState.ALARM) "ALARM · ${s.primary}" else "Triggered · ${s.primary}"
            Notifier.alert(ctx, s.nameKey, what)
        }
        // Replacing the set means a sensor that returns to normal and alerts again is notified
        // again.
        triggered.clear(); triggered.addAll(current)
    }

    // One poll at a time: a manual refresh waits for a running poll, so the high-water marks and
    // caches are never updated by two polls at once.
    suspend fun pollOnce(ctx: Context) = pollLock.withLock {
        val t0 = System.nanoTime()
        val srcs = IntegrationStore.list(ctx).filter { it.enabled }
        val out = ArrayList<Sensor>()
        // A failing HA source contributes nothing, so its sensors drop from the list until a later
        // poll succeeds.
        for (s in srcs) if (s.type == SourceType.HOME_ASSISTANT) out += try { HomeAssistant.pollSensors(s) } catch (_: Throwable) { emptyList() }

        // Gateways: add their cameras to the grid and alert on new detection events.
        for (g in srcs.filter { it.type == SourceType.GATEWAY }) {
            val gcams = try { Gateway.cameras(g.host) } catch (_: Throwable) { emptyList() }
            // Camera registration happens on Main because it feeds UI state.
            withContext(Dispatchers.Main) {
                gcams.forEach { c ->
                    MockData.addCamera(Camera(
                        id = "gw-${c.id}", name = c.name, zone = "Gateway", online = true,
                        gradientStart = Color(0xFF13303A), gradientEnd = Color(0xFF0C1720),
                        vendor = "gateway", model = "Gateway", streamUrl = c.hls,
                        status = CameraStatus.ONLINE))
                }
            }
            for (c in gcams) {
                val evs = try { Gateway.events(g.host, c.id) } catch (_: Throwable) { emptyList() }
                // Dedup via a high-water timestamp per camera; baseline on first poll.
                val key = "${g.id}:${c.id}"; val last = lastGwEvt[key]
                val newest = evs.maxOfOrNull { it.ts } ?: 0L
                // On the first sight of a camera, only record the newest timestamp so that
                // existing events don't alert. If that first fetch fails or is empty, the baseline
                // is 0, and the next poll alerts every event with a positive timestamp.
                if (last == null){ lastGwEvt[key] = newest; continue }
                for (e in evs.filter { it.ts > last }) {
                    // A score of 0.87 shows as "87%". Objects are listed only when more than one
                    // was detected.
                    val body = if (e.score > 0) "${e.type} detected (${(e.score * 100).toInt()}%)${if (e.objects.size > 1) " · " + e.objects.joinToString(", ") else ""}" else "${e.type} detected"
                    Notifier.alert(ctx, e.name, body, e.snap)
                    Telemetry.feature("event_alert", "${e.type}${if (e.score > 0) " ${(e.score * 100).toInt()}%" else ""}")
                    // Keep the maximum rather than the last timestamp, so events that arrive out
                    // of order can't lower the high-water mark.
                    lastGwEvt[key] = maxOf(lastGwEvt[key] ?: 0L, e.ts)
                }
            }
        }

        // Camera reachability: TCP probe of each stream's host/port (1.2 s connect timeout).
        MockData.cameras.forEach { c ->
            val url = c.streamUrl ?: return@forEach
            val host = hostOf(url) ?: return@forEach
            // Probes run one after another, so each unreachable camera can add up to 1.2 s to the
            // poll.
            cameraOnline[c.id] = tcpReachable(host, portOf(url), 1200)
        }

        // The cache is replaced only after the whole poll completes, so publish never sees a
        // partial list.
        lastHa = out
        // Sensors of MQTT sources that were removed or switched off go with this poll.
        synchronized(mqtt) { mqtt.keys.retainAll { k -> srcs.any { k.startsWith("mqtt:${it.id}:") } } }
        withContext(Dispatchers.Main) { publish(); lastPollMs = System.currentTimeMillis() }
        notifyTriggers(ctx)
        val online = cameraOnline.values.count { it }
        val msDur = (System.nanoTime() - t0) / 1_000_000
        Telemetry.perf("poll", msDur, "src=${srcs.size} sensors=${out.size} cams=${cameraOnline.size} online=$online")
        Telemetry.health("devices", "sources=${srcs.size} online=$online/${cameraOnline.size}")
    }

    private fun hostOf(url: String): String? = Regex("@([^/:]+)|://(?![^/]*@)([^/@:]+)").find(url)?.let { it.groupValues[1].ifBlank { it.groupValues[2] } }
    private fun portOf(url: String): Int = Regex(":(\\d+)(?:/|\$)").find(url.substringAfter("://"))?.groupValues?.get(1)?.toIntOrNull() ?: 554
    private fun tcpReachable(host: String, port: Int, timeoutMs: Int): Boolean =
        try { Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) }; true } catch (_: Exception) { false }
}
