package com.gartania.qscam

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CamerasTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val url = "rtsp://ana:pw@127.0.0.1:8554/porch"

    /** Demo data on and one user camera, Porch, at the Logistics Depot. */
    private fun porch() {
        AppHost.returningUser(demo = true)
        MockData.init(AppHost.ctx)
        MockData.addCamera(Camera("porch", "Porch", "Perimeter", true, Color(0xFF13303A), Color(0xFF0C1720), siteId = "depot", streamUrl = url))
    }

    private fun top(text: String) = rule.onNodeWithText(text).getBoundsInRoot().top
    private fun sites() { rule.onNodeWithText("Cameras").performClick(); rule.waitForIdle() }

    @Test
    fun sharePayloads() {
        porch()
        AppHost.launch().use {
            sites()
            // Online over total: Parking and Yard are offline.
            listOf("5/6", "4/4", "3/4").forEach { rule.onNodeWithText(it).assertExists() }
            // A site without access details: no note.
            rule.onAllNodesWithContentDescription("Share")[0].performClick()
            rule.onNodeWithText("Villa Amani\n\nFront Gate\n\nDriveway\n\nPool\n\nGarden\n\nEntrance\n\nParking").assertExists()
            rule.onNodeWithText("Contains access details", substring = true).assertDoesNotExist()
            rule.onNodeWithText("Cancel").performClick()
            val depot = "Logistics Depot\n\nDock 1\n\nAisle A\n\nYard\n\nPorch\n$url"
            rule.onAllNodesWithContentDescription("Share")[2].performClick()
            rule.onNodeWithContentDescription("Scan in QSCam to add this camera").assertExists()
            rule.onNodeWithText("Contains access details", substring = true).assertExists()
            rule.onNodeWithText("Copy").performClick()
            val clip = AppHost.ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertEquals(depot, clip.getItemAt(0).text.toString())
            // The camera's own share, from its row menu: sent by email through a chooser.
            rule.onNodeWithText("Logistics Depot").performClick()
            rule.onNodeWithContentDescription("Manage").performClick()
            rule.onNodeWithText("Share").performClick()
            rule.onNodeWithText("Contains access details", substring = true).assertExists()
            rule.onNodeWithText("Email").performClick()
            val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("Porch\n$url", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun listMenu() {
        porch()
        AppHost.launch().use {
            sites()
            rule.onNodeWithText("Logistics Depot").performClick()
            rule.onNodeWithText("Offline").assertDoesNotExist()
            rule.onNodeWithContentDescription("Manage").performClick()
            rule.onNodeWithText("Set offline").performClick()
            rule.onNodeWithText("Offline").assertExists()
            rule.onNodeWithContentDescription("Back to sites").performClick()
            rule.onNodeWithText("2/4").assertExists()
        }
        AppHost.launch().use { scenario ->
            sites()
            rule.onNodeWithText("Logistics Depot").performClick()
            rule.onNodeWithText("Offline").assertExists()
            rule.onNodeWithContentDescription("Manage").performClick()
            rule.onNodeWithText("Delete").performClick()
            rule.onNodeWithText("Delete camera?").assertExists()
            rule.onNodeWithText("Delete").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Porch").assertDoesNotExist()
            assertNull(MockData.cameras.firstOrNull { it.id == "porch" })
            // System back closes the site too.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Select a site").assertExists()
        }
        MockData.init(AppHost.ctx)
        assertNull(MockData.cameras.firstOrNull { it.id == "porch" })
    }

    /** Long-presses the handle of row [i] and drags it [n] rows, a frame after each move. */
    private fun drag(i: Int, n: Int) {
        val handle = rule.onAllNodesWithContentDescription("Drag to reorder", useUnmergedTree = true)[i]
        handle.performTouchInput { down(center); moveBy(Offset.Zero, viewConfiguration.longPressTimeoutMillis + 100) }
        repeat(10) { handle.performTouchInput { moveBy(Offset(0f, (n * 88).dp.toPx() / 10)) }; rule.waitForIdle() }
        handle.performTouchInput { up() }
        rule.waitForIdle()
    }

    @Test
    fun dragReorder() {
        AppHost.returningUser(demo = false)
        MockData.init(AppHost.ctx)
        AppHost.launch().use {
            // Demo data switched on after the start: its sites list their cameras.
            rule.onNode(navTab("Settings")).performClick()
            rule.onNodeWithText("Demo data").performClick()
            sites()
            rule.onNodeWithText("Logistics Depot").performClick()
            val names = listOf("Dock 1", "Aisle A", "Yard")
            drag(0, 2)
            assertEquals(listOf("Aisle A", "Yard", "Dock 1"), names.sortedBy { top(it) })
            // Dock 1 dragged again after another row moved: its handle works on the new order.
            drag(1, -1)
            drag(2, -1)
            // Leaving the site drops the list's own state: the order comes back from QSCamApp.
            rule.onNodeWithContentDescription("Back to sites").performClick()
            rule.onNodeWithText("Logistics Depot").performClick()
            assertEquals(listOf("Yard", "Dock 1", "Aisle A"), names.sortedBy { top(it) })
        }
    }
}
