package com.gartania.qscam

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Onvif
import com.gartania.qscam.stubs.OnvifCamera
import com.gartania.qscam.stubs.RtspCamera
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J7's PTZ pad: ONVIF ContinuousMove then Stop against the camera stand-in; its failures. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PtzTest {
    // Effects resume on the test (main) thread as on a device, so the app's toasts can show; the
    // default unconfined dispatcher would resume them on the IO thread.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    private fun ptzCamera(name: String, url: String?) =
        Camera("ptz-$name", name, "", true, Color.Black, Color.Black, siteId = "home", ptz = true, streamUrl = url)

    /** Signed-in user with these cameras; opens the Cameras tab's Home site. */
    private fun start(vararg cams: Camera) = run {
        AppHost.returningUser(demo = false)
        MockData.init(AppHost.ctx)
        cams.forEach { MockData.addCamera(it) }
        AppHost.launch().also {
            rule.onAllNodesWithText("Cameras").onFirst().performClick()
            rule.onNodeWithText("Home").performClick()
        }
    }

    private fun press(camera: String, key: String) {
        rule.onNodeWithText(camera).performClick()
        rule.onNodeWithContentDescription(key).performScrollTo().performClick()
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    /** A camera added through Add camera's ONVIF form opens with the pad. */
    @Test
    fun arrowsMoveThenStop() = OnvifCamera("PTZ").use { cam -> RtspCamera().use { rtsp ->
        Onvif.port = cam.httpPort
        AppHost.returningUser(demo = false)
        AppHost.launch().use {
            rule.onNodeWithContentDescription("Add camera").performClick()
            rule.waitUntil(10_000) { "No ONVIF cameras answered — try a deep scan or add manually." in AppHost.texts(rule) }
            rule.onNodeWithText("Manual").performScrollTo().performClick()
            type("Camera name", "Gate")
            rule.onNodeWithText("ONVIF / IP").performClick()
            type("IP address", "127.0.0.1")
            type("Port", "${rtsp.port}")
            type("Stream path", "stream1")
            type("Username", "admin")
            type("Password", "secret")
            rule.onNodeWithText("Add").performScrollTo().performClick()
            rule.waitUntil(10_000) { "Live wall" in AppHost.texts(rule) }
            press("Gate", "Pan left")
            rule.waitUntil(10_000) { cam.stops == 1 }
            rule.onNodeWithContentDescription("Tilt up").performClick()
            rule.waitUntil(10_000) { cam.stops == 2 }
            assertEquals(listOf(OnvifCamera.Move(-0.6f, 0f, 0f), OnvifCamera.Move(0f, 0.6f, 0f)), cam.moves)
        }
    } }

    @Test
    fun wrongPasswordAndNoHostShowTheirMessages() = OnvifCamera("PTZ").use { cam ->
        Onvif.port = cam.httpPort
        start(ptzCamera("Bad", "rtsp://admin:wrong@127.0.0.1:8554/stream"), ptzCamera("Bare", null)).use {
            press("Bad", "Pan right")
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "PTZ not supported / auth failed" }
            rule.onNodeWithContentDescription("Back").performClick()
            press("Bare", "Pan right")
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "PTZ needs an ONVIF camera + the gateway" }
            assertEquals(0 to 0, cam.moves.size to cam.stops)
        }
    }
}
