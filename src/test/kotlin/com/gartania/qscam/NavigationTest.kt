package com.gartania.qscam

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.stubs.FakeAndroidKeyStore
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.Tr
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

fun ComposeTestRule.tabBounds(t: Tr) = Destination.entries.map { onNode(navTab(t[it.key])).fetchSemanticsNode().boundsInRoot }

fun ComposeTestRule.back(s: ActivityScenario<MainActivity>) { s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; waitForIdle() }

/** J1, J4, J10, J11: the start, the tabs and what the plain tabs hold. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val en = Tr(Lang.EN)

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun firstRunThenRestart() {
        // Telemetry is a process-wide object that Robolectric keeps between tests; a first start
        // is a fresh process, so it opens a new session (and log file) here.
        Telemetry::class.java.getDeclaredField("sessionStart").apply { isAccessible = true }.setLong(null, 0L)
        FakeAndroidKeyStore.install()
        // An account from before, signed out.
        AuthStore.createAccount(AppHost.ctx, "ana@example.com", "Ana", "secret1")
        AuthStore.activateAndSignIn(AppHost.ctx); AuthStore.signOut(AppHost.ctx)
        val fr = Tr(Lang.FR)
        AppHost.launch().use {
            rule.onNodeWithText("Français").performClick()
            rule.onNodeWithText("Commencer").performClick()
            rule.onNodeWithText("Ignorer pour l'instant").performClick()
            rule.waitForIdle()
            rule.onNodeWithText(fr["login_email"]).performTextReplacement("ana@example.com")
            rule.onNodeWithText(fr["f_password"]).performTextReplacement("secret1")
            rule.onAllNodesWithText(fr["cta_login"]).onLast().performClick()
            rule.onNode(navTab(fr["nav_live"])).assertIsSelected()
        }
        // Second start on the same app data: no onboarding, still French, still signed in.
        AppHost.launch().use {
            rule.onNode(navTab(fr["nav_live"])).assertIsSelected()
            rule.onNode(navTab(fr["nav_settings"])).assertExists()
        }
        val log = File(AppHost.ctx.filesDir, "telemetry.jsonl")
        rule.waitUntil(10_000) { log.exists() && log.readText().contains("\"type\":\"Live\"") }
        val types = log.readLines().map { it.substringAfter("\"type\":\"").substringBefore('"') }
        assertTrue(types.toString(), types.containsAll(listOf("session_start", "mem", "login", "Live")))
    }

    @Test
    fun barTabsSwipeAndBack() {
        AppHost.returningUser()
        AppHost.launch().use { s ->
            rule.onAllNodes(isTab).assertCountEquals(6)
            // A bar: the six tabs side by side.
            assertEquals(1, rule.tabBounds(en).map { it.top }.distinct().size)
            for (d in Destination.entries.reversed()) {
                rule.onNode(navTab(en[d.key])).performClick()
                rule.onNode(navTab(en[d.key])).assertIsSelected()
            }
            val nav = Telemetry.events.filter { it.type == "nav" }.take(6).map { it.label }
            assertEquals(Destination.entries.map { it.name }, nav)
            assertTrue(Telemetry.events.any { it.type == "Events" })

            // Swipes from Sensors: left to the next tab, right back.
            rule.onNode(navTab("Sensors")).performClick()
            rule.onRoot().performTouchInput { swipeLeft() }
            rule.onNode(navTab("Settings")).assertIsSelected()
            rule.onRoot().performTouchInput { swipeRight() }
            rule.onNode(navTab("Sensors")).assertIsSelected()

            // Back closes one overlay at a time, then is the system's.
            rule.onNode(navTab("Cameras")).performClick()
            rule.onNodeWithText("Villa Amani").performClick()
            rule.onNodeWithText("Front Gate").performClick()
            rule.waitForIdle()
            rule.back(s)
            rule.onNodeWithText("Front Gate").assertExists()
            rule.back(s)
            rule.onNodeWithText("Northwind HQ").assertExists()
            s.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
            rule.onNode(navTab("Settings")).performClick()
            rule.onNodeWithText("Integrations").performScrollTo().performClick()
            rule.waitForIdle()
            s.onActivity { assertTrue(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
            rule.back(s)
            rule.onNodeWithText("Demo data").assertExists()
            s.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
        }
    }

    @Test
    @Config(qualifiers = "w840dp-h900dp")
    fun railOnWideScreen() {
        AppHost.returningUser()
        AppHost.launch().use {
            // A rail: the six tabs stacked, each with its label.
            assertEquals(1, rule.tabBounds(en).map { it.left }.distinct().size)
            Destination.entries.forEach { rule.onNode(navTab(en[it.key]) and hasText(en[it.key])).assertExists() }
            rule.onNode(navTab("Events")).performClick()
            rule.onNode(navTab("Events")).assertIsSelected()
        }
    }

    @Test
    fun babyAndSensorsTabs() {
        AppHost.returningUser()
        AppHost.launch().use {
            rule.onNode(navTab("Baby")).performClick()
            rule.onNodeWithText("IR NIGHT VISION").assertExists()
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState))[0].performScrollTo().performClick()
            rule.onNodeWithText("IR NIGHT VISION").assertDoesNotExist()
            rule.onNodeWithText("Video call").performScrollTo().performClick()
            rule.onNodeWithText("End call").assertExists()
            rule.onNodeWithText("Ocean waves").performScrollTo().performClick()
            rule.onNodeWithText("Playing").assertExists()
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))[0]
                .performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
            rule.onNodeWithText("Volume 30%").assertExists()

            // Demo sensors under their kind's heading, in the screen's group order.
            rule.onNode(navTab("Sensors")).performClick()
            val texts = AppHost.texts(rule)
            val order = listOf("Air quality", "Living room air", "Smoke & CO", "Kitchen smoke + CO", "Motion & occupancy",
                "Hallway motion", "Doors & windows", "Front door contact").map { texts.indexOf(it) }
            assertTrue(order.toString(), order.all { it >= 0 } && order == order.sorted())
        }
    }
}
