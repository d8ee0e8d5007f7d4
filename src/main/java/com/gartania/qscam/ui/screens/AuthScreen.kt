/*
 * Runs the local sign-in flow as one screen whose mode picks the title, fields, main button action
 * and extra buttons. Every field lives in rememberSaveable state, so it survives a rotation.
 * Sign-up, a login on an unactivated account and forgot-password all pass through VERIFY. There,
 * purpose decides whether a correct code activates and signs in, or leads to NEWPW. AuthStore
 * holds the account, and this screen calls onAuthed once a login, an activation or a new password
 * succeeds.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.ui.i18n.LocalT

/**
 * Local account screen: log in, create account, verify the 6-digit code, forgot password and new
 * password. There is no mail server, so the code is shown on screen (demo_code). [onAuthed] gets
 * the account email and the display name once signed in.
 */
@Composable fun AuthScreen(onAuthed: (String, String) -> Unit) {
    val t = LocalT.current
    val ctx = LocalContext.current
    // The first screen is login when an account is already stored, and sign-up otherwise.
    var mode by rememberSaveable { mutableStateOf(if (AuthStore.hasAccount(ctx)) Mode.LOGIN else Mode.SIGNUP) }
    var purpose by rememberSaveable { mutableStateOf(Purpose.ACTIVATE) }
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var pw by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var sentCode by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }

    // Changing mode clears the error and every secret field but keeps name and email, so an email
    // typed on login carries into forgot-password.
    fun go(m: Mode) { mode = m; error = null; pw = ""; confirm = ""; code = "" }
    // Prefers the stored email and name. The typed email, trimmed, is used only when no email is
    // stored, and the name falls back to empty.
    fun done() = onAuthed(AuthStore.email(ctx) ?: email.trim(), AuthStore.name(ctx) ?: "")
    // The same checks for a new account and a new password; null when the pair is good.
    fun pwError() = if (pw.length < 6) t["err_pw"] else if (pw != confirm) t["err_match"] else null
    // purpose and sentCode are set before the switch, so the VERIFY screen shows the right code
    // and acts on the right purpose.
    fun toVerify(c: String, p: Purpose) { purpose = p; sentCode = c; go(Mode.VERIFY) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val title = when (mode) {
            Mode.LOGIN -> "auth_login_title"
            Mode.SIGNUP -> "auth_signup_title"
            Mode.VERIFY -> "verify_title"
            Mode.FORGOT -> "reset_title"
            Mode.NEWPW -> "newpw_title"
        }
        Text(t[title], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
        if (mode == Mode.LOGIN || mode == Mode.SIGNUP) {
            // Tab indexes 0 and 1 match the order of the two tabs below.
            TabRow(selectedTabIndex = if (mode == Mode.LOGIN) 0 else 1) {
                Tab(mode == Mode.LOGIN, { go(Mode.LOGIN) }, text = { Text(t["tab_login"]) })
                Tab(mode == Mode.SIGNUP, { go(Mode.SIGNUP) }, text = { Text(t["tab_signup"]) })
            }
        }
        when (mode) {
            Mode.VERIFY -> {
                // Shows the stored email when there is one. demo_code shows the code itself on
                // screen.
                Text(t.p("verify_sub", AuthStore.email(ctx) ?: email.trim()), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(t.p("demo_code", sentCode), color = MaterialTheme.colorScheme.primary)
            }
            Mode.FORGOT -> Text(t["reset_sub"], color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {}
        }
        if (mode == Mode.SIGNUP) Field(t["login_name"], name) { name = it }
        if (mode == Mode.LOGIN || mode == Mode.SIGNUP || mode == Mode.FORGOT) {
            Field(t["login_email"], email, KeyboardType.Email) { email = it }
        }
        if (mode == Mode.LOGIN || mode == Mode.SIGNUP || mode == Mode.NEWPW) Field(t["f_password"], pw, KeyboardType.Password) { pw = it }
        if (mode == Mode.SIGNUP || mode == Mode.NEWPW) Field(t["f_confirm"], confirm, KeyboardType.Password) { confirm = it }
        if (mode == Mode.VERIFY) Field(t["f_code"], code, KeyboardType.NumberPassword) { code = it }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        val cta = when (mode) {
            Mode.LOGIN -> "cta_login"
            Mode.SIGNUP -> "cta_signup"
            Mode.VERIFY -> "cta_verify"
            Mode.FORGOT -> "cta_send"
            Mode.NEWPW -> "cta_setpw"
        }
        Button(modifier = Modifier.fillMaxWidth(), onClick = {
            when (mode) {
                // The raw email and password go to AuthStore unchanged. BAD_PASSWORD and ERROR
                // share one message, so the screen does not tell them apart.
                Mode.LOGIN -> when (AuthStore.login(ctx, email, pw)) {
                    AuthStore.LoginResult.OK -> done()
                    AuthStore.LoginResult.NO_ACCOUNT -> error = t["err_no_account"]
                    AuthStore.LoginResult.BAD_PASSWORD, AuthStore.LoginResult.ERROR -> error = t["err_bad_login"]
                    // The right password on an account never verified: a fresh code, then verify.
                    AuthStore.LoginResult.NOT_ACTIVATED -> toVerify(AuthStore.newCode(ctx), Purpose.ACTIVATE)
                }
                Mode.SIGNUP -> {
                    // The error is set first and doubles as the go/no-go check. A 5-character
                    // password gives err_pw, and a 6-character one with a different confirmation
                    // gives err_match.
                    error = pwError()
                    if (error == null) toVerify(AuthStore.createAccount(ctx, email, name, pw), Purpose.ACTIVATE)
                }
                // A wrong code only sets the error and keeps the mode, so the user can retry or
                // resend.
                Mode.VERIFY -> if (!AuthStore.checkCode(ctx, code)) error = t["err_code"] else when (purpose) {
                    Purpose.ACTIVATE -> { AuthStore.activateAndSignIn(ctx); done() }
                    Purpose.RESET -> go(Mode.NEWPW)
                }
                Mode.FORGOT -> {
                    // Only the stored account's email, compared trimmed and ignoring case, gets a
                    // reset code; any other address gets err_no_account.
                    if (AuthStore.email(ctx)?.equals(email.trim(), true) == true) toVerify(AuthStore.newCode(ctx), Purpose.RESET)
                    else error = t["err_no_account"]
                }
                Mode.NEWPW -> {
                    error = pwError()
                    // The new password is saved, then onAuthed is called without another login.
                    if (error == null) { AuthStore.setNewPassword(ctx, pw); done() }
                }
            }
        }) { Text(t[cta]) }

        when (mode) {
            Mode.LOGIN -> TextButton(onClick = { go(Mode.FORGOT) }) { Text(t["forgot"]) }
            // Resend replaces sentCode with a fresh code and clears the typed one. purpose is
            // kept, so a reset stays a reset.
            Mode.VERIFY -> TextButton(onClick = { sentCode = AuthStore.newCode(ctx); code = ""; error = null }) { Text(t["verify_resend"]) }
            else -> {}
        }
        if (mode == Mode.VERIFY || mode == Mode.FORGOT || mode == Mode.NEWPW) {
            // Back always lands on login, dropping the verify or reset in progress.
            TextButton(onClick = { go(Mode.LOGIN) }) { Text(t["back"]) }
        }
        Text(t["login_local_note"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun Field(label: String, value: String, type: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    // Only Password counts as secret; every other type, NumberPassword included, is shown in plain
    // text.
    val secret = type == KeyboardType.Password
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
    )
}
