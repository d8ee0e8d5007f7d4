package com.gartania.qscam

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.stubs.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A main tab (bar or rail item): the selected one shows its label, the others their icon's description. */
val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
fun navTab(label: String) = isTab and (hasText(label) or hasContentDescription(label))

/** J3: the account screen as MainActivity shows it after onboarding. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx get() = AppHost.ctx

    private fun onboarded() = ctx.getSharedPreferences("qscam", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun press(label: String) { rule.onAllNodesWithText(label).onLast().performScrollTo().performClick(); rule.waitForIdle() }
    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()
    /** The code the verification screen shows (demo_code), as no mail server sends it. */
    private fun shownCode() = Regex("code is (\\d{6})").find(AppHost.texts(rule).joinToString("\n"))!!.groupValues[1]

    @Test
    fun signUpVerifyAndRestart() {
        onboarded()
        AppHost.launch().use {
            shown("Create your account")
            type("Display name", "Ana"); type("Email", "ana@example.com")
            type("Password", "12345"); type("Confirm password", "12345")
            press("Create account")
            shown("Password must be at least 6 characters.")
            type("Password", "secret1"); type("Confirm password", "secret2")
            press("Create account")
            shown("Passwords do not match.")
            type("Confirm password", "secret1")
            press("Create account")
            shown("Verify your email"); shown("Enter the 6-digit code sent to ana@example.com.")
            val first = shownCode()
            // Resending mints a new code: the first one is wrong from then on.
            press("Resend code")
            val code = shownCode()
            assertNotEquals(first, code)
            type("6-digit code", first)
            press("Verify & continue")
            shown("Incorrect code — check and try again.")
            type("6-digit code", code)
            press("Verify & continue")
            rule.onNode(navTab("Live")).assertIsSelected()
        }
        AppHost.launch().use { rule.onNode(navTab("Live")).assertIsSelected() }
        assertEquals("ana@example.com", AuthStore.email(ctx))
    }

    @Test
    fun loginErrorsAndForgotPassword() {
        FakeAndroidKeyStore.install()
        onboarded()
        AuthStore.createAccount(ctx, "ana@example.com", "Ana", "secret1")
        AppHost.launch().use {
            shown("Welcome back")
            type("Email", "bob@example.com"); type("Password", "secret1")
            press("Log in")
            shown("No account found for that email.")
            type("Email", "ANA@example.com"); type("Password", "secret9")
            press("Log in")
            shown("Wrong email or password.")
            // The right password on an account never verified leads to the code.
            type("Password", "secret1")
            press("Log in")
            shown("Verify your email")
            press("Back")
            press("Forgot password?")
            shown("Enter your account email to receive a reset code.")
            type("Email", "bob@example.com"); press("Send code")
            shown("No account found for that email.")
            type("Email", "ana@example.com"); press("Send code")
            type("6-digit code", shownCode()); press("Verify & continue")
            shown("New password")
            type("Password", "fresh"); type("Confirm password", "fresh")
            press("Set new password")
            shown("Password must be at least 6 characters.")
            type("Password", "fresh12"); type("Confirm password", "fresh12")
            press("Set new password")
            rule.onNode(navTab("Live")).assertIsSelected()
        }
        assertEquals(AuthStore.LoginResult.BAD_PASSWORD, AuthStore.login(ctx, "ana@example.com", "secret1"))
        assertEquals(AuthStore.LoginResult.OK, AuthStore.login(ctx, "ana@example.com", "fresh12"))
    }
}
