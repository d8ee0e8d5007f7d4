package com.gartania.qscam

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.Tr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J12, J16, J17: the Settings tab. A tall screen keeps its rows on it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun tap(text: String) { rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle() }

    @Test
    fun languageAndThemeSurviveRestart() {
        AppHost.returningUser()
        val fr = Tr(Lang.FR)
        AppHost.launch().use {
            rule.onNode(navTab("Settings")).performClick()
            tap("Light")
            tap("Français")
            rule.onNodeWithText(fr["language"]).assertExists()
        }
        AppHost.launch().use {
            Destination.entries.forEach { rule.onNode(navTab(fr[it.key])).assertExists() }
            rule.onNode(navTab("Direct")).assertIsSelected()
            rule.onNode(navTab(fr["nav_settings"])).performClick()
            rule.onNodeWithText(fr["theme_light"]).assertIsSelected()
            tap("العربية")
            // Right to left: Live is the rightmost tab.
            val b = rule.tabBounds(Tr(Lang.AR))
            assertTrue(b.zipWithNext().all { (a, c) -> a.left > c.left })
        }
    }

    @Test
    fun activityFiguresDemoAndSignOut() {
        AppHost.returningUser(demo = true)
        AppHost.launch().use {
            rule.onNode(navTab("Settings")).performClick()
            rule.waitUntil(5_000) { Telemetry.events.any { it.label.startsWith("settings used=") } }
            rule.waitForIdle()
            val texts = AppHost.texts(rule)
            val pairs = texts.zipWithNext()
            assertTrue(("Events" to Telemetry.eventCount().toString()) in pairs)
            assertTrue(("Cold start" to "${Telemetry.coldStartMs} ms") in pairs)
            assertTrue(("Signed in as" to (Telemetry.userState.value ?: "None")) in pairs)
            assertTrue(("Errors logged" to Telemetry.errorCount().toString()) in pairs)
            assertTrue(Telemetry.dwellSnapshot().all { it.first in texts })
            assertTrue("nav Settings" in texts)

            tap("Clear log")
            val recent = AppHost.texts(rule).let { it.subList(it.indexOf("Recent activity") + 1, it.indexOf("Clear log")) }
            assertEquals(Telemetry.events.take(20).map { "${it.type} ${it.label}".trim() }, recent)
            assertEquals("log_cleared", recent.last())
            assertFalse(recent.any { it.startsWith("nav") })

            Telemetry.error("snap_error", java.io.IOException("rtsp://admin:secret@cam.local/stream1 timed out"))
            tap("Export log")
            val chooser = shadowOf(AppHost.ctx as android.app.Application).nextStartedActivity
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(Telemetry.export(), send.getStringExtra(Intent.EXTRA_TEXT))
            assertTrue("IOException: rtsp://***:***@cam.local/stream1 timed out" in send.getStringExtra(Intent.EXTRA_TEXT)!!)

            // Demo data off: the demo events go; on again: they return.
            tap("Demo data")
            assertFalse(MockData.demo)
            rule.onNode(navTab("Events")).performClick()
            rule.onNodeWithText("No events match these filters.").assertExists()
            rule.onNode(navTab("Settings")).performClick()
            tap("Demo data")
            rule.onNode(navTab("Events")).performClick()
            rule.onNodeWithText("Unknown person lingering at gate").assertExists()

            rule.onNode(navTab("Settings")).performClick()
            tap("Sign out")
            rule.onNodeWithText("You'll need to sign in again to use QSCam.").assertExists()
            rule.onAllNodesWithText("Sign out").onLast().performClick()
            rule.onNodeWithText("Welcome back").assertExists()
        }
    }
}
