package com.gartania.qscam

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.gartania.qscam.stubs.FakeGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraSettingsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val gw = FakeGateway()

    @After fun stop() = gw.close()

    private fun has(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun settingsAreSavedPerCamera() {
        AppHost.returningUser(demo = true)
        AppHost.launch().use {
            openCamera(rule, "Villa Amani", "Front Gate")
            rule.onNodeWithContentDescription("Brightness").performScrollTo()
                .performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
            tap("Recording"); tap("continuous"); tap("Save device settings")
            rule.onNodeWithText("Saved ✓").assertExists()

            rule.onNodeWithContentDescription("Back").performScrollTo().performClick()
            rule.onNodeWithText("Driveway").performClick()
            rule.onNodeWithText("Brightness: 50").performScrollTo() // brings the tab row above it into view
            tap("Recording"); rule.onNodeWithText("motion / event").assertIsSelected()

            rule.onNodeWithContentDescription("Back").performScrollTo().performClick()
            rule.onNodeWithText("Front Gate").performClick()
            rule.onNodeWithText("Brightness: 80").performScrollTo()
            tap("Recording"); rule.onNodeWithText("continuous").assertIsSelected()
        }
    }

    @Test
    fun gatewayCameraRetentionAndDetectionLiveOnTheGateway() {
        gw.addCamera("front", "Front Door")
        gw.detect["front"] = FakeGateway.Detect(enabled = false)
        AppHost.returningUser(demo = false)
        seedCamera("gw-front", "Front Door", gw.hlsUrl("front"))
        AppHost.launch().use {
            openCamera(rule, "Home", "Front Door")
            tap("Motion")
            rule.waitUntil(10_000) { gw.hits.contains("/api/detect") && has("Motion detection") }
            rule.onNodeWithText("Motion detection").performScrollTo().assertIsOff().performClick()
            rule.waitUntil(10_000) { gw.detect["front"]?.enabled == true }

            tap("Recording"); tap("6 h")
            rule.waitUntil(10_000) { has("Retention: 6h") }
            assertEquals("""{"cam":"front","hours":6}""", gw.posted("/api/retention").single().toString())
        }
    }
}
