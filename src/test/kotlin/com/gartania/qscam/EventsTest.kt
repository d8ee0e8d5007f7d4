package com.gartania.qscam

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J9: the Events tab over the demo event log. A tall screen keeps the rows on it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class EventsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** A filter or sort chip: clickable, in a sideways-scrolling row. */
    private fun chip(label: String, i: Int = 0) {
        rule.onAllNodes(hasText(label) and hasClickAction() and hasParent(hasScrollAction() and !hasScrollToIndexAction()))[i].performClick()
        rule.waitForIdle()
    }
    /** The event rows on screen, top to bottom, each as its texts. */
    private fun rows(): List<List<String>> = rule.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))
        .fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }.map(::texts)
    private fun texts(n: SemanticsNode) = n.config[SemanticsProperties.Text].map { it.text }
    // A row reads: type, [confidence], [reviewed], caption, camera · site · time, severity.
    private fun detail(r: List<String>) = r[r.size - 3]
    private fun firstDetail() = detail(rows().first())
    private fun summaryHas(count: String, label: String) = AppHost.texts(rule).windowed(2).contains(listOf(count, label))

    @Test
    fun filtersSortsAndReview() {
        AppHost.returningUser(demo = true)
        AppHost.launch().use {
            rule.onNode(navTab("Events")).performClick()
            assertEquals("Unknown person lingering at gate", firstDetail())
            assertTrue(summaryHas("17", "Villa Amani") && summaryHas("6", "Northwind HQ"))

            chip("Logistics Depot")
            assertEquals(5, rows().size)
            assertTrue(rows().all { r -> r.any { "· Logistics Depot ·" in it } })
            assertTrue(summaryHas("5", "Logistics Depot") && summaryHas("3", "High") && summaryHas("0", "Critical"))
            assertTrue(!summaryHas("0", "Villa Amani"))
            chip("Dock 1")
            assertEquals(listOf("Truck reversing to dock", "Pallet unloaded"), rows().map(::detail))
            chip("Package")
            assertEquals(listOf("Pallet unloaded"), rows().map(::detail))
            chip("Medium")
            assertEquals(1, rows().size)
            chip("High")
            rule.onNodeWithText("No events match these filters.").assertExists()

            // All sites (which clears the camera too), all types and severities.
            chip("All", 0); chip("All", 2); chip("All", 3)
            chip("Oldest")
            assertEquals("Tree branch movement (ignored)", firstDetail())
            chip("Criticality")
            assertTrue(rows().take(3).all { "Critical" in it })
            chip("Camera")
            assertEquals("Motion in aisle A", firstDetail())
            chip("Site")
            assertEquals("Truck reversing to dock", firstDetail())
            chip("Newest")
            assertEquals("Unknown person lingering at gate", firstDetail())

            // A tap marks the event reviewed, a second tap unmarks it.
            val first = rule.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))[0]
            first.performClick()
            assertTrue("· reviewed" in rows().first())
            first.performClick()
            assertTrue("· reviewed" !in rows().first())
        }
    }
}
