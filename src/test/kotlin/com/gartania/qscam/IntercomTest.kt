package com.gartania.qscam

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class IntercomTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun answerReplyAndSettings() {
        AppHost.returningUser()
        AppHost.launch().use { scenario ->
            rule.onNodeWithContentDescription("Intercom").performClick()
            rule.onNodeWithText("Incoming call").assertExists()
            rule.onNodeWithText("Answer").performClick()
            rule.onNodeWithText("● IN VIDEO CALL").assertExists()
            rule.onNodeWithText("Incoming call").assertDoesNotExist()
            rule.onNodeWithText("One moment").performScrollTo().performClick().assertIsSelected()
            rule.onNodeWithText("No thanks").assertIsNotSelected()
            val dnd = rule.onAllNodes(isToggleable())[2]
            dnd.performScrollTo().assertIsOff().performClick().assertIsOn()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Live wall").assertExists()
        }
    }
}
