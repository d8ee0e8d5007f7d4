package com.gartania.qscam

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.getBoundsInRoot
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class LiveWallTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun userCameras(demo: Boolean, vararg names: String) {
        AppHost.returningUser(demo = demo)
        MockData.init(AppHost.ctx)
        names.forEach { MockData.addCamera(Camera(it.lowercase(), it, "Garden", true, Color(0xFF13303A), Color(0xFF0C1720), siteId = "home")) }
    }

    private fun top(text: String) = rule.onNodeWithText(text).getBoundsInRoot().top
    private fun left(text: String) = rule.onNodeWithText(text).getBoundsInRoot().left

    @Test
    fun gridFollowsWidthAndOpensCamera() {
        userCameras(true, "Alpha")
        AppHost.launch().use { scenario ->
            rule.waitForIdle()
            // Compact: two columns (Front Gate | Driveway, then Pool).
            assertEquals(top("Front Gate"), top("Driveway"))
            assertTrue(top("Pool") > top("Driveway"))
            RuntimeEnvironment.setQualifiers("w700dp-h800dp")
            scenario.recreate()
            rule.waitForIdle()
            // Medium: three columns.
            assertEquals(top("Front Gate"), top("Pool"))
            assertTrue(top("Garden") > top("Pool"))
            rule.onNodeWithText("Alpha").performClick()
            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText("Live wall").assertExists()
        }
    }

    @Test
    fun tileMenuReachesMockData() {
        userCameras(false, "Alpha", "Bravo", "Charlie")
        AppHost.launch().use {
            rule.waitForIdle()
            fun menu(i: Int, item: String) {
                rule.onAllNodesWithContentDescription("Manage")[i].performClick()
                rule.onNodeWithText(item).performClick()
                rule.waitForIdle()
            }
            menu(2, "Park")
            rule.onNodeWithText("Charlie").assertDoesNotExist()
            assertEquals(CameraStatus.PARKED, MockData.cameras.first { it.id == "charlie" }.status)
            // The saved order now leaves out the parked Charlie.
            menu(0, "Move right")
            // Bravo now stands left of Alpha in the first row.
            assertEquals(top("Alpha"), top("Bravo"))
            assertTrue(left("Bravo") < left("Alpha"))
            menu(1, "Move to a new site")
            assertEquals("site-2", MockData.cameras.first { it.id == "alpha" }.siteId)
            menu(0, "Delete")
            rule.onNodeWithText("Delete camera?").assertExists()
            rule.onNodeWithText("Delete").performClick()
            rule.waitForIdle()
            assertNull(MockData.cameras.firstOrNull { it.id == "bravo" })
            rule.onNodeWithText("Cameras").performClick()
            rule.onNodeWithText("Site-2").assertExists()
            rule.onNodeWithText("Site · ").assertExists()
            // Charlie is still listed in Home, and its row menu sets it online again.
            rule.onNodeWithText("Home").performClick()
            rule.onNodeWithContentDescription("Manage").performClick()
            rule.onNodeWithText("Set online").performClick()
            rule.onNode(navTab("Live")).performClick()
            rule.onNodeWithText("Charlie").assertExists()
        }
        // A restart keeps the status and the delete.
        MockData.init(AppHost.ctx)
        assertEquals(listOf("alpha" to CameraStatus.ONLINE, "charlie" to CameraStatus.ONLINE), MockData.cameras.map { it.id to it.status })
    }
}
