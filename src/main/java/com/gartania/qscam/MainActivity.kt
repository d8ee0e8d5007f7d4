package com.gartania.qscam

import android.content.Context
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.gartania.qscam.data.AuthStore
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.integrations.DeviceHub
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.LocalLang
import com.gartania.qscam.ui.i18n.LocalT
import com.gartania.qscam.ui.i18n.Tr
import com.gartania.qscam.ui.screens.AuthScreen
import com.gartania.qscam.ui.screens.OnboardingScreen
import com.gartania.qscam.ui.theme.QSCamTheme
import com.gartania.qscam.ui.theme.ThemeMode

class MainActivity : ComponentActivity() {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Time from process start to this point. For example, a start at 10,000 ms elapsed and a
        // reading of 10,850 gives 850 ms. It is read after super.onCreate, so that call is
        // included.
        val startupMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        Telemetry.init(applicationContext, startupMs)
        // Must run before setContent, because the composition reads MockData.demo as its initial
        // value.
        MockData.init(applicationContext)
        DeviceHub.start(applicationContext)
        setContent {
            val wsc = calculateWindowSizeClass(this)
            val ctx = LocalContext.current
            val prefs = getSharedPreferences("qscam", Context.MODE_PRIVATE)
            // Seeded from prefs only once. rememberSaveable keeps the value across recreation, so
            // later prefs reads never override it.
            var ob by rememberSaveable { mutableStateOf(prefs.getBoolean("onboarded", false)) }
            var authed by rememberSaveable { mutableStateOf(AuthStore.signedIn(ctx)) }
            // Mirrors MockData.demo. The demo toggle writes both, since changing MockData.demo
            // alone would not trigger recomposition.
            var demoOn by rememberSaveable { mutableStateOf(MockData.demo) }
            // Enums are held by name so they fit in saved state, and valueOf turns them back. The
            // stored language code is mapped through Lang.of.
            var langName by rememberSaveable { mutableStateOf(Lang.of(prefs.getString("lang", "en")).name) }
            val lang = Lang.valueOf(langName)
            var themeName by rememberSaveable { mutableStateOf(ThemeMode.of(prefs.getString("theme", "dark")).name) }
            val theme = ThemeMode.valueOf(themeName)

            QSCamTheme(theme) {
                // Arabic switches the whole tree to right-to-left layout.
                CompositionLocalProvider(
                    LocalLang provides lang, LocalT provides Tr(lang),
                    LocalLayoutDirection provides if (lang == Lang.AR) LayoutDirection.Rtl else LayoutDirection.Ltr,
                ) {
                    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                        // Onboarding comes first, then sign-in. The app opens only when both flags
                        // are true.
                        when {
                            !ob -> OnboardingScreen {
                                // The language is saved in the same edit as the flag, so a restart
                                // skips onboarding and keeps that language.
                                prefs.edit().putBoolean("onboarded", true).putString("lang", it).apply()
                                langName = Lang.of(it).name
                                ob = true
                            }
                            // The second callback argument is ignored.
                            !authed -> AuthScreen { user, _ ->
                                Telemetry.setUser(user); authed = true
                            }
                            else -> QSCamApp(
                                wsc.widthSizeClass,
                                onLangPick = { prefs.edit().putString("lang", it.code).apply(); langName = it.name },
                                theme = theme,
                                onThemePick = { prefs.edit().putString("theme", it.name).apply(); themeName = it.name; Telemetry.log("theme", it.name) },
                                demoOn = demoOn,
                                onDemoToggle = { MockData.demo = it; demoOn = it; Telemetry.log("demo", it.toString()) },
                                onLogout = { Telemetry.log("logout"); AuthStore.signOut(ctx); Telemetry.setUser(null); authed = false },
                            )
                        }
                    }
                }
            }
        }
    }

    // Returning to the app re-polls the device hub.
    override fun onResume() {
        super.onResume()
        DeviceHub.refreshNow(applicationContext)
    }
}
