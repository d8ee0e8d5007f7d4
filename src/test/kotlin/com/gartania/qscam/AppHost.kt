package com.gartania.qscam

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.data.Discovery
import com.gartania.qscam.stubs.FakeAndroidKeyStore

/** The host's part in the tests: the keystore stand-in, app data as a past run left it, the start. */
object AppHost {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** App data of a user who finished setup and signed up before (through the app's own AuthStore). */
    fun returningUser(lang: String = "en", demo: Boolean = true) {
        FakeAndroidKeyStore.install()
        ctx.getSharedPreferences("qscam", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).putString("lang", lang).commit()
        ctx.getSharedPreferences("qscam_devices", Context.MODE_PRIVATE).edit().putBoolean("demo", demo).commit()
        AuthStore.createAccount(ctx, "ana@example.com", "Ana", "secret1")
        AuthStore.activateAndSignIn(ctx)
    }

    fun launch(): ActivityScenario<MainActivity> {
        FakeAndroidKeyStore.install()
        // Discovery's probe and subnet scan reach this machine only (tests may narrow the ports).
        if (Discovery.probeAddress != "127.0.0.1") { Discovery.probeAddress = "127.0.0.1"; Discovery.scanHosts = listOf("127.0.0.1") }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Every text on screen, in tree order. */
    fun texts(rule: ComposeTestRule): List<String> =
        rule.onAllNodes(SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
}
