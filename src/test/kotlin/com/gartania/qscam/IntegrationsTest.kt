package com.gartania.qscam

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.SensorKind
import com.gartania.qscam.data.SensorState
import com.gartania.qscam.data.integrations.DeviceHub
import com.gartania.qscam.data.integrations.HomeAssistant
import com.gartania.qscam.data.integrations.IntegrationSource
import com.gartania.qscam.data.integrations.IntegrationStore
import com.gartania.qscam.data.integrations.SourceType
import com.gartania.qscam.stubs.FakeAndroidKeyStore
import com.gartania.qscam.stubs.FakeGateway
import com.gartania.qscam.stubs.FakeHomeAssistant
import com.gartania.qscam.stubs.RtspCamera
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class IntegrationsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx get() = AppHost.ctx
    private val ha = FakeHomeAssistant("right-token")

    @Before fun clean() {
        FakeAndroidKeyStore.install()
        // The hub and the store outlive a test in this JVM.
        DeviceHub.stop()
        IntegrationStore.list(ctx).forEach { IntegrationStore.remove(ctx, it.id) }
        // Waits out a poll the last test left running: it read the old sources, and would drop the
        // sensors of an MQTT source added meanwhile.
        poll()
    }

    // A poll writes Compose state off the main thread, and Compose flushes it through the main
    // looper. Turning the looper once more runs that flush before Robolectric clears the looper;
    // a lost flush leaves Compose never idle in the next test.
    @After fun close() { DeviceHub.stop(); ha.close(); shadowOf(Looper.getMainLooper()).idle() }

    /** J13: add a Home Assistant source, test a wrong then the right token, save (the hub shows its sensor), remove; a stored entry that can't be read costs no other source. */
    @Test fun addTestSaveRemoveHomeAssistant() {
        ha.set("binary_sensor.hall", "on", "device_class" to "motion", "friendly_name" to "Hall motion")
        val old = IntegrationSource("old", SourceType.GATEWAY, "Old", "http://127.0.0.1:1", enabled = false)
        IntegrationStore.upsert(ctx, old)
        val prefs = IntegrationStore::class.java.getDeclaredMethod("prefs", Context::class.java)
            .apply { isAccessible = true }.invoke(IntegrationStore, ctx) as SharedPreferences
        prefs.edit().putString("sources", JSONArray(prefs.getString("sources", null)).put(JSONObject().put("id", "z").put("type", "ZWAVE")).toString()).commit()
        AppHost.returningUser()
        AppHost.launch().use {
            rule.onNode(navTab("Settings")).performClick()
            rule.onNodeWithText("Integrations").performScrollTo().performClick()
            rule.onNodeWithText("Add a source").performClick()
            rule.onNodeWithText("Name").performTextInput("Home")
            rule.onNodeWithText("Base URL (http://ip:8123)").performTextInput(ha.url)
            rule.onNodeWithText("Long-lived token").performTextInput("wrong")
            rule.onNodeWithText("Test").performClick()
            rule.waitUntil(10_000) { "Can't reach it" in AppHost.texts(rule) }
            rule.onNodeWithText("Long-lived token").performTextReplacement("right-token")
            rule.onNodeWithText("Test").performClick()
            rule.waitUntil(10_000) { "Connected ✓" in AppHost.texts(rule) }
            rule.onNodeWithText("Save").performClick()
            val saved = IntegrationStore.list(ctx).single { it.id != "old" }
            assertEquals(listOf(SourceType.HOME_ASSISTANT, "Home", ha.url, "right-token"), listOf(saved.type, saved.label, saved.host, saved.token))
            // The hub publishes through the main looper, which until() turns.
            until { DeviceHub.sensors.any { it.id == "ha:binary_sensor.hall" } }
            rule.onNodeWithText("Home").performClick()
            rule.onNodeWithText("Delete").performClick()
            assertEquals(listOf(old), IntegrationStore.list(ctx))
            until { DeviceHub.sensors.none { it.id.startsWith("ha:") } }
        }
    }

    /** HomeAssistant maps domain, device class and state; other domains, unavailable states and a wrong token give nothing. */
    @Test fun homeAssistantMapping() = runBlocking {
        ha.set("binary_sensor.hall", "on", "device_class" to "motion")
        ha.set("binary_sensor.front_door", "on", "device_class" to "door")
        ha.set("binary_sensor.kitchen_smoke", "on", "device_class" to "smoke")
        ha.set("binary_sensor.garage_gas", "off", "device_class" to "gas")
        ha.set("sensor.living_temp", "21.5", "device_class" to "temperature", "unit_of_measurement" to "°C", "friendly_name" to "Living")
        ha.set("sensor.cellar_temp", "unavailable", "device_class" to "temperature")
        ha.set("light.lamp", "on")
        val src = IntegrationSource("h", SourceType.HOME_ASSISTANT, "Home", ha.url + "/", token = "right-token")
        val got = HomeAssistant.pollSensors(src).associate { it.id to listOf(it.kind, it.state, it.primary) }
        assertEquals(mapOf(
            "ha:binary_sensor.hall" to listOf(SensorKind.MOTION, SensorState.TRIGGERED, "OPEN"),
            "ha:binary_sensor.front_door" to listOf(SensorKind.CONTACT, SensorState.TRIGGERED, "OPEN"),
            "ha:binary_sensor.kitchen_smoke" to listOf(SensorKind.SMOKE, SensorState.ALARM, "OPEN"),
            "ha:binary_sensor.garage_gas" to listOf(SensorKind.SMOKE, SensorState.NORMAL, "CLOSED"),
            "ha:sensor.living_temp" to listOf(SensorKind.AIR, SensorState.NORMAL, "21.5 °C"),
        ), got)
        assertEquals(listOf("value" to "21.5 °C"), HomeAssistant.pollSensors(src).single { it.nameKey == "Living" }.metrics)
        assertTrue(HomeAssistant.pollSensors(src.copy(token = "wrong")).isEmpty())
    }

    /** J15: zigbee2mqtt messages published to a real broker become live sensors, shown with Home Assistant's under readable labels; removing the source drops them at the next poll. */
    @Test fun zigbee2mqttMessageBecomesSensor() {
        ha.set("sensor.living_temp", "21.5", "device_class" to "temperature", "unit_of_measurement" to "°C", "friendly_name" to "Living")
        IntegrationStore.upsert(ctx, IntegrationSource("h1", SourceType.HOME_ASSISTANT, "Home", ha.url, token = "right-token"))
        val port = ServerSocket(0).use { it.localPort }
        val broker = Server()
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1"); setProperty("port", "$port"); setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true"); setProperty("persistence_enabled", "false"); setProperty("telemetry_enabled", "false")
        }))
        try {
            IntegrationStore.upsert(ctx, IntegrationSource("m1", SourceType.MQTT, "Zigbee", "127.0.0.1", port))
            DeviceHub.refreshNow(ctx)
            MqttClient("tcp://127.0.0.1:${port}", "z2m", MemoryPersistence()).apply {
                connect()
                // Retained, as zigbee2mqtt may publish it, so the app gets it whenever it subscribes;
                // QoS 1, so the broker has it before this client disconnects.
                publish("zigbee2mqtt/Front door", """{"contact":false,"battery":80,"linkquality":120}""".toByteArray(), 1, true)
                publish("zigbee2mqtt/Office", """{"temperature":19.5,"co2":640}""".toByteArray(), 1, true)
                disconnect(); close()
            }
            until { DeviceHub.sensors.any { it.id == "mqtt:m1:zigbee2mqtt/Front door" } }
            val s = DeviceHub.sensors.single { it.id == "mqtt:m1:zigbee2mqtt/Front door" }
            assertEquals(listOf<Any>("Front door", SensorKind.CONTACT, SensorState.TRIGGERED, "OPEN", 80), listOf(s.nameKey, s.kind, s.state, s.primary, s.battery))
            AppHost.returningUser(demo = false)
            AppHost.launch().use {
                rule.onNode(navTab("Sensors")).performClick()
                rule.waitUntil(60_000) { AppHost.texts(rule).containsAll(listOf("Office", "Temperature", "19.5°", "CO₂", "640 ppm", "Living", "Value")) }
            }
            IntegrationStore.remove(ctx, "m1")
            poll()
            assertTrue(DeviceHub.sensors.none { it.id.startsWith("mqtt:") })
        } finally {
            DeviceHub.stop(); broker.stopServer()
        }
    }

    /** J15: a sensor entering its alert posts one notification, not one per poll; after it clears, the next alert posts again. */
    @Test fun sensorAlertNotifiesOncePerTransition() {
        IntegrationStore.upsert(ctx, IntegrationSource("h1", SourceType.HOME_ASSISTANT, "Home", ha.url, token = "right-token"))
        val notes = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        ha.set("binary_sensor.front_door", "off", "device_class" to "door", "friendly_name" to "Front door")
        poll(); assertEquals(0, notes.allNotifications.size)
        ha.set("binary_sensor.front_door", "on", "device_class" to "door", "friendly_name" to "Front door")
        poll(); poll(); assertEquals(1, notes.allNotifications.size)
        assertEquals("Front door", notes.allNotifications[0].extras.getString("android.title"))
        ha.set("binary_sensor.front_door", "off", "device_class" to "door")
        poll()
        ha.set("binary_sensor.front_door", "on", "device_class" to "door")
        poll(); assertEquals(2, notes.allNotifications.size)
    }

    /** J15: a gateway source's cameras join the cameras; the hub probes each camera's host, past a login in its URL; a gateway event newer than the last poll posts one notification. */
    @Test fun gatewaySourceAddsCamerasAndAlertsOnNewEvents() {
        FakeGateway().use { gw -> RtspCamera().use { rtsp ->
            gw.addCamera("door", "Door cam").addEvent(FakeGateway.Event("door", 1_000, "person", 0.9))
            MockData.init(ctx)
            val closed = ServerSocket(0).use { it.localPort }
            listOf("lan" to rtsp.port, "gone" to closed).forEach { (id, port) ->
                MockData.addCamera(Camera(id, id, "", true, Color.Black, Color.Black, streamUrl = "rtsp://admin:secret@127.0.0.1:$port/stream1"))
            }
            IntegrationStore.upsert(ctx, IntegrationSource("g1", SourceType.GATEWAY, "Gate", gw.base))
            val notes = shadowOf(ctx.getSystemService(NotificationManager::class.java))
            poll()
            assertEquals(gw.hlsUrl("door"), MockData.cameras.single { it.id == "gw-door" }.streamUrl)
            assertEquals(true to false, DeviceHub.cameraOnline["lan"] to DeviceHub.cameraOnline["gone"])
            // Events already there at the first poll are the baseline.
            assertEquals(0, notes.allNotifications.size)
            gw.addEvent(FakeGateway.Event("door", 2_000, "person", 0.87))
            poll(); poll()
            // The notification waits for its snapshot picture, fetched off the main thread.
            until { notes.allNotifications.isNotEmpty() }
            assertEquals(listOf("person detected (87%)"), notes.allNotifications.map { it.extras.getString("android.text") })
        } }
    }

    /** One hub poll off the main thread, as its loop runs it, with the main looper turning for its UI updates. */
    private fun poll() {
        val job = CoroutineScope(Dispatchers.IO).async { DeviceHub.pollOnce(ctx) }
        until { job.isCompleted }
        runBlocking { job.await() }
    }

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }
}
