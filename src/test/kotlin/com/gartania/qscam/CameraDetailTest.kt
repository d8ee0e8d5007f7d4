package com.gartania.qscam

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.ui.PlayerView
import android.view.View
import android.view.ViewGroup
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.integrations.Gateway
import com.gartania.qscam.stubs.FakeGateway
import com.gartania.qscam.telemetry.Telemetry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A camera the user already has (as a past run stored it), e.g. the device hub's gw-<cam> for a gateway camera. */
internal fun seedCamera(id: String, name: String, url: String?, site: String = "home") {
    MockData.init(AppHost.ctx)
    MockData.addCamera(Camera(id, name, "Gateway", true, Color(0xFF13303A), Color(0xFF0C1720), siteId = site,
        vendor = "gateway", model = "Gateway", streamUrl = url))
}

/** Cameras tab → site → camera row. */
internal fun openCamera(rule: ComposeTestRule, site: String, name: String) {
    rule.onNodeWithContentDescription("Cameras").performClick()
    rule.onNodeWithText(site).performClick()
    rule.onNodeWithText(name).performClick()
    rule.waitForIdle()
}

/** Epoch ms of a clock time [daysAgo] days back. */
internal fun at(daysAgo: Int, h: Int, m: Int, s: Int): Long = Calendar.getInstance().apply {
    add(Calendar.DAY_OF_YEAR, -daysAgo); set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m)
    set(Calendar.SECOND, s); set(Calendar.MILLISECOND, 0)
}.timeInMillis

internal fun segment(ms: Long) = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date(ms)) + ".mp4"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraDetailTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val gw = FakeGateway()

    @After fun stop() = gw.close()

    private fun has(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun gatewayCameraListsRecordingsAndEvents() {
        gw.addCamera("front", "Front Door")
            .addRecording("front", segment(at(0, 18, 5, 0)), 2_000_000)
            .addRecording("front", segment(at(0, 18, 15, 0)), 1_000_000)
            .addRecording("front", segment(at(1, 23, 50, 0)), 1_000_000)
            .addEvent(FakeGateway.Event("front", at(0, 18, 6, 10), "PERSON", 0.87, listOf("person", "car")))
            .addEvent(FakeGateway.Event("front", at(0, 17, 2, 3), "MOTION"))
        AppHost.returningUser(demo = false)
        seedCamera("gw-front", "Front Door", gw.hlsUrl("front"))
        AppHost.launch().use {
            openCamera(rule, "Home", "Front Door")
            rule.waitUntil(10_000) { has("18:05:00") && has("PERSON  87%") }
            val texts = AppHost.texts(rule)
            // newest first, sizes in MB, events with type, score, time and objects
            assertTrue(texts.indexOf("18:15:00") in 0 until texts.indexOf("18:05:00"))
            assertTrue("2 MB · ▶" in texts && "MOTION" in texts && "17:02:03" in texts)
            assertTrue("18:06:10 · person, car" in texts)
            assertTrue("Timeline" !in texts)
            rule.waitUntil(10_000) { gw.hits.any { it.startsWith("/snap/front/") } }

            rule.onNodeWithText("Yesterday").performScrollTo().performClick()
            rule.waitUntil(10_000) { has("23:50:00") }
            assertTrue(!has("18:05:00"))
            rule.onNodeWithText("23:50:00").performScrollTo().performClick()
            rule.onNode(isDialog()).assertExists()
        }
    }

    @Test
    fun feedShowsPlaceholderWithoutStreamAndRetriesAfterError() {
        AppHost.returningUser(demo = true)
        seedCamera("yard-rtsp", "Yard RTSP", "rtsp://127.0.0.1:1/stream", site = "villa-amani")
        AppHost.launch().use { scenario ->
            openCamera(rule, "Villa Amani", "Front Gate")
            scenario.onActivity { assertTrue(players(it.window.decorView).isEmpty()) }
            rule.onNodeWithContentDescription("Snapshot").performClick()
            rule.waitForIdle()
            assertEquals("No live stream to snapshot", ShadowToast.getTextOfLatestToast())
            assertTrue(has("Timeline"))

            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText("Yard RTSP").performClick()
            rule.waitUntil(10_000) { has("Can't reach this camera on the local network. · Tap to retry") }
            val errors = Telemetry.events.count { it.type == "feed_error" }
            rule.onNodeWithText("Tap to retry", substring = true).performClick()
            // a fresh player, which fails again (has() lets the main looper run its report)
            rule.waitUntil(10_000) { has("Can't reach this camera on the local network. · Tap to retry") &&
                Telemetry.events.count { it.type == "feed_error" } > errors }
        }
    }

    private fun players(v: View): List<View> =
        if (v is PlayerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { players(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun gatewayClientReadsEachEndpoint() = runBlocking {
        val t1 = at(0, 8, 0, 0); val t2 = at(0, 9, 30, 15)
        gw.addCamera("front", "Front Door").addCamera("back")
            .addRecording("front", segment(t1), 5_000_000).addRecording("front", segment(t2), 6_000_000)
            .addRecording("front", "clip.mp4", 1).addRecording("front", segment(at(1, 8, 0, 0)), 1)
            .addEvent(FakeGateway.Event("front", t2, "VEHICLE", 0.9, listOf("car", "truck")))
        gw.detect["front"] = FakeGateway.Detect(false, listOf("car"), 30_000)
        val b = gw.base

        assertEquals(setOf(Gateway.GwCam("front", "Front Door", "$b/hls/front.m3u8"), Gateway.GwCam("back", "back", "$b/hls/back.m3u8")),
            Gateway.cameras(b).toSet())
        assertEquals(listOf(Gateway.GwEvent(t2, "front", "front", "VEHICLE", 0.9, listOf("car", "truck"), "$b/snap/front/$t2.jpg")),
            Gateway.events(b, "front"))
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(t1))
        assertEquals(listOf(t2, t1), Gateway.recordings(b, "front", day).map { it.startMs })
        val all = Gateway.recordings(b, "front")
        assertEquals(Gateway.GwRecording("clip.mp4", "$b/rec/front/clip.mp4", 1, 0), all.last())
        assertEquals(4, all.size)

        assertTrue(Gateway.setRetention(b, "front", Gateway.RETENTION_PRESETS.first { it.hours == 6 }, gb = 50))
        assertEquals("""{"cam":"front","hours":6,"gb":50}""", gw.posted("/api/retention").single().toString())
        assertEquals("6h", Gateway.retention(b, "front"))

        assertEquals(Gateway.DetectCfg(false, listOf("car"), 30), Gateway.detectConfig(b, "front"))
        assertTrue(Gateway.setDetect(b, "front", enabled = true, cooldownS = 5))
        assertEquals("""{"cam":"front","enabled":true,"cooldownMs":5000}""", gw.posted("/api/detect").single().toString())

        // a gateway that does not answer gives nothing rather than failing
        assertEquals(emptyList<Gateway.GwCam>(), Gateway.cameras("http://127.0.0.1:1"))
    }
}
