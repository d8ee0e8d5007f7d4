package com.gartania.qscam.data.integrations

import android.content.Context
import com.gartania.qscam.data.Sensor
import com.gartania.qscam.data.SensorKind
import com.gartania.qscam.data.SensorState
import kotlin.concurrent.thread
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

/**
 * MQTT source. Subscribes to common zigbee2mqtt / tele / homeassistant topics
 * and maps JSON payloads into sensors.
 */
object Mqtt {
    /** Keyed by the whole source, so an edited source reconnects with its new settings. */
    private val clients = HashMap<IntegrationSource, MqttClient>()
    /** Sources with a connect under way, so a sync during it doesn't open a second connection. */
    private val connecting = HashSet<IntegrationSource>()
    private var wanted = emptySet<IntegrationSource>()
    private var appCtx: Context? = null

    @Synchronized fun sync(ctx: Context) {
        appCtx = ctx.applicationContext
        val sources = IntegrationStore.list(ctx).filter { it.enabled && it.type == SourceType.MQTT }
        wanted = sources.toSet()
        clients.keys.filter { it !in wanted }.forEach { s ->
            runCatching { clients.remove(s)?.disconnectForcibly() }
        }
        // Paho reconnects a client that lost its broker by itself, so only sources without a client
        // (never connected, or the first connect failed) connect here.
        sources.filter { it !in clients && connecting.add(it) }.forEach { s ->
            thread(isDaemon = true) { connected(s, runCatching { connect(s) }.getOrNull()) }
        }
    }

    /** Keeps a new client, unless its source was removed or edited while it connected. */
    @Synchronized private fun connected(s: IntegrationSource, client: MqttClient?) {
        connecting.remove(s)
        if (client == null) return
        if (s in wanted) clients[s] = client else runCatching { client.disconnectForcibly() }
    }

    private fun connect(s: IntegrationSource): MqttClient {
        val uri = "tcp://${s.host}:${if (s.port > 0) s.port else 1883}"
        val client = MqttClient(uri, "qscam-${s.id}-${System.currentTimeMillis()}", MemoryPersistence())
        val opts = MqttConnectOptions().apply {
            isCleanSession = true; isAutomaticReconnect = true; connectionTimeout = 8
            if (s.user.isNotBlank()) { userName = s.user; password = s.pass.toCharArray() }
        }
        client.setCallback(object : MqttCallbackExtended {
            // A clean session loses its subscriptions with the connection, so an automatic reconnect
            // subscribes again (on its own thread: the callback thread must not block).
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                if (reconnect) thread(isDaemon = true) { runCatching { subscribe(client) } }
            }
            override fun connectionLost(cause: Throwable?) {}
            override fun messageArrived(topic: String, message: MqttMessage) {
                handle(s, topic, String(message.payload))
            }
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        // A failed connect or subscribe closes the client, so no connection or thread is left behind.
        try { client.connect(opts); subscribe(client) } catch (e: Exception) {
            runCatching { if (client.isConnected) client.disconnectForcibly(); client.close() }; throw e
        }
        return client
    }

    private fun subscribe(client: MqttClient) =
        client.subscribe(arrayOf("zigbee2mqtt/#", "tele/#", "homeassistant/#"), intArrayOf(0, 0, 0))

    private fun handle(s: IntegrationSource, topic: String, payload: String) {
        // Ignore our own command/echo topics and non-JSON bodies early to avoid noise.
        if (topic.endsWith("/set") || topic.endsWith("/get") || topic.contains("/bridge/") || topic.endsWith("/availability")) return
        val ctx = appCtx ?: return
        val obj = runCatching { JSONObject(payload) }.getOrElse { return }
        val devName = topic.substringAfterLast('/').ifBlank { topic }
        val battery = obj.optInt("battery", 100)
        when {
            obj.has("occupancy") -> push(ctx, s, topic, devName, battery, SensorKind.MOTION, if (obj.optBoolean("occupancy")) SensorState.TRIGGERED else SensorState.NORMAL, if (obj.optBoolean("occupancy")) "MOTION" else "CLEAR", emptyList())
            obj.has("contact") -> push(ctx, s, topic, devName, battery, SensorKind.CONTACT, if (!obj.optBoolean("contact")) SensorState.TRIGGERED else SensorState.NORMAL, if (!obj.optBoolean("contact")) "OPEN" else "CLOSED", emptyList())
            obj.has("smoke") -> push(ctx, s, topic, devName, battery, SensorKind.SMOKE, if (obj.optBoolean("smoke")) SensorState.ALARM else SensorState.NORMAL, if (obj.optBoolean("smoke")) "ALARM" else "CLEAR", emptyList())
            obj.has("temperature") || obj.has("humidity") || obj.has("pm25") || obj.has("co2") -> {
                val m = buildList {
                    if (obj.has("temperature")) add("m_temp" to "${obj.optDouble("temperature")}°")
                    if (obj.has("humidity")) add("m_humidity" to "${obj.optDouble("humidity")}%")
                    if (obj.has("pm25")) add("m_pm25" to "${obj.optDouble("pm25")} µg/m³")
                    if (obj.has("co2")) add("m_co2" to "${obj.optInt("co2")} ppm")
                }
                push(ctx, s, topic, devName, battery, SensorKind.AIR, SensorState.NORMAL, m.firstOrNull()?.second ?: "—", m)
            }
        }
    }

    private fun push(ctx: Context, s: IntegrationSource, topic: String, name: String, bat: Int, kind: SensorKind, state: SensorState, value: String, attrs: List<Pair<String, String>>) {
        DeviceHub.mqttUpsert(ctx, Sensor("mqtt:${s.id}:$topic", name, kind, state, value, attrs, bat))
    }

    @Synchronized fun disconnectAll() {
        wanted = emptySet()
        clients.values.forEach { runCatching { it.disconnectForcibly() } }
        clients.clear()
    }
}
