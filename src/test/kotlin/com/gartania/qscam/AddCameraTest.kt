package com.gartania.qscam

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Rtsp
import com.gartania.qscam.stubs.RtspCamera
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AddCameraTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val missing = "Enter a camera name and its RTSP URL or IP address."
    private val resolveFail = "Couldn't resolve a stream. Try credentials, or add the RTSP URL manually."

    private fun shown(text: String) = rule.waitUntil(10_000) { text in AppHost.texts(rule) }
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Live wall "Add camera": the scan (no ONVIF camera here) ends empty, then the manual form. */
    private fun openManual() {
        rule.onNodeWithContentDescription("Add camera").performClick()
        shown("No ONVIF cameras answered — try a deep scan or add manually.")
        click("Manual")
    }

    @Test
    fun addThenEditFromLiveWall() {
        AppHost.returningUser(demo = false)
        RtspCamera().use { cam ->
            val url = "rtsp://admin:secret@127.0.0.1:${cam.port}/stream1"
            AppHost.launch().use {
                rule.waitForIdle()
                openManual()
                type("Camera name", "Porch")
                type("RTSP stream URL", url)
                click("Add")
                shown("Live wall")
                rule.onNodeWithText("Porch").assertExists()
                // At once in the Home site's list.
                rule.onNode(navTab("Cameras")).performClick()
                click("Home")
                rule.onNodeWithText("Porch").assertExists()
            }
            // After a restart the camera is still there; editing its name keeps its id.
            AppHost.launch().use {
                rule.waitForIdle()
                rule.onNodeWithContentDescription("Manage").performClick()
                click("Edit")
                shown("Edit camera")
                type("Camera name", "Front porch")
                click("Save")
                shown("Live wall")
                rule.onNodeWithText("Front porch").assertExists()
            }
            MockData.init(AppHost.ctx)
            val c = MockData.cameras.single()
            // An RTSP-URL camera has no PTZ pad.
            assertEquals(listOf("cam-127-0-0-1-stream1", "Front porch", url, "RTSP", "true", "false"),
                listOf(c.id, c.name, c.streamUrl, c.vendor, "${c.localOnly}", "${c.ptz}"))
        }
    }

    @Test
    fun refusedInputsThenOnvifForm() {
        AppHost.returningUser(demo = false)
        RtspCamera(user = "ad min", pass = "p@ss:1").use { cam ->
            AppHost.launch().use {
                rule.waitForIdle()
                openManual()
                type("Camera name", "Gate")
                click("Add")
                shown(missing)
                type("RTSP stream URL", "rtsp://127.0.0.1:${cam.port}/other")
                click("Add")
                shown(resolveFail)
                type("Camera name", " ")
                click("Add")
                shown(missing)
                // ONVIF: IP, port, path and URL-encoded credentials make the stream URL.
                type("Camera name", "Gate")
                click("ONVIF / IP")
                type("IP address", "127.0.0.1")
                type("Port", "${cam.port}")
                type("Stream path", "stream1")
                type("Username", "ad min")
                type("Password", "p@ss:1")
                click("Add")
                shown("Live wall")
            }
            val c = MockData.cameras.single()
            assertEquals("rtsp://ad%20min:p%40ss%3A1@127.0.0.1:${cam.port}/stream1" to "ONVIF", c.streamUrl to c.vendor)
        }
    }

    @Test
    fun describeStatusAndPathValid() = runBlocking {
        RtspCamera().use { cam ->
            val p = cam.port
            assertEquals(listOf(200, 401, 401, 404), listOf(
                Rtsp.describeStatus("127.0.0.1", p, "stream1", "admin", "secret"),
                Rtsp.describeStatus("127.0.0.1", p, "/stream1", "admin", "wrong"),
                Rtsp.describeStatus("127.0.0.1", p, "/stream1", "", ""),
                Rtsp.describeStatus("127.0.0.1", p, "/other", "admin", "secret"),
            ))
            // 401 still shows the path was reached; 404 does not.
            assertTrue(Rtsp.pathValid("127.0.0.1", p, "/stream1", "admin", "wrong"))
            assertFalse(Rtsp.pathValid("127.0.0.1", p, "/other", "admin", "secret"))
        }
        // A port that accepts but never answers, and a closed one, give -1.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            assertEquals(-1, Rtsp.describeStatus("127.0.0.1", silent.localPort, "/s", "", "", timeoutMs = 300))
        }
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertFalse(Rtsp.pathValid("127.0.0.1", closed, "/s", "", ""))
    }
}
