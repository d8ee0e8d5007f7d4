package com.gartania.qscam

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.gartania.qscam.data.Discovery
import com.gartania.qscam.data.FoundDevice
import com.gartania.qscam.data.MockData
import com.gartania.qscam.stubs.OnvifCamera
import java.net.DatagramSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J2: first-run setup finds the ONVIF camera stand-ins and adds them; Discovery's own rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OnboardingTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val prefs get() = AppHost.ctx.getSharedPreferences("qscam", Context.MODE_PRIVATE)
    private val deadPort = DatagramSocket().use { it.localPort }

    private fun tap(text: String) {
        rule.waitUntil(10_000) { AppHost.texts(rule).contains(text) }
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun arabicSetupAddsBothCamerasAndKeepsThem() = OnvifCamera("Gate Cam").use { a -> OnvifCamera("Yard Cam").use { b ->
        Discovery.probeAddress = "127.0.0.1"; Discovery.probePorts = listOf(a.udpPort, b.udpPort)
        Discovery.scanHosts = listOf("127.0.0.1"); Discovery.scanPorts = listOf(a.httpPort)
        AppHost.launch().use {
            tap("العربية"); tap("ابدأ"); tap("مسح الشبكة المحلية")
            rule.waitUntil(10_000) { AppHost.texts(rule).contains("فحص عميق · كل البروتوكولات") }
            // Right-to-left: the back button sits on the right.
            val back = rule.onNodeWithText("رجوع").fetchSemanticsNode().boundsInRoot
            assertTrue(back.left > rule.onRoot().fetchSemanticsNode().size.width / 2)
            // The deep scan finds 127.0.0.1 again, already listed: still two rows.
            tap("فحص عميق · كل البروتوكولات")
            rule.waitUntil(10_000) { AppHost.texts(rule).contains("فحص عميق · كل البروتوكولات") }
            assertEquals(listOf("Gate Cam", "Yard Cam"), AppHost.texts(rule).filter { it.endsWith(" Cam") }.sorted())
            tap("تمت إضافة 2 — جارٍ المزامنة…")
            rule.waitUntil(10_000) { prefs.getBoolean("onboarded", false) }
            assertEquals("ar", prefs.getString("lang", null))
        }
        AppHost.launch().use {
            rule.waitForIdle()
            assertTrue("العربية" !in AppHost.texts(rule))
            assertEquals(listOf("Gate Cam", "Yard Cam"), MockData.cameras.map { it.name }.sorted())
            assertEquals("Standin", MockData.cameras[0].vendor)
            // Both in the Home site, a residence.
            assertEquals(listOf(listOf("Home", "Residence", "2")), MockData.sites.map { listOf(it.name, it.kind, "${MockData.camerasForSite(it.id).size}") })
        }
    } }

    @Test
    fun emptyScanShowsHintAndContinues() {
        Discovery.probeAddress = "127.0.0.1"; Discovery.probePorts = listOf(deadPort)
        Discovery.scanHosts = listOf("127.0.0.1"); Discovery.scanPorts = listOf(deadPort)
        AppHost.launch().use {
            tap("English"); tap("Get started"); tap("Scan local network")
            tap("Deep scan · all protocols")
            rule.waitUntil(10_000) { AppHost.texts(rule).contains("Deep scan · all protocols") }
            assertTrue(AppHost.texts(rule).contains("No cameras found. Enable ONVIF on the device, or add it manually later."))
            tap("Continue")
            rule.waitUntil(10_000) { prefs.getBoolean("onboarded", false) }
            assertEquals(emptyList<Any>(), MockData.cameras)
        }
    }

    @Test
    fun probeMatchScopesAndDeepScanPorts() {
        val m = { scopes: String, xaddrs: String ->
            "<d:ProbeMatch><d:Scopes>$scopes</d:Scopes><d:XAddrs>$xaddrs</d:XAddrs></d:ProbeMatch>"
        }
        val xml = "<d:ProbeMatches>" +
            m("onvif://www.onvif.org/name/Front%20Door onvif://www.onvif.org/hardware/DS-2CD onvif://www.onvif.org/mfr/Hik", "http://10.0.0.5/onvif/device_service http://[fe80::1]/onvif/device_service") +
            m("onvif://www.onvif.org/hardware/IPC-1", "http://10.0.0.6:8000/onvif/device_service") +
            m("", "http://10.0.0.7/onvif/device_service") + m("onvif://www.onvif.org/name/NoAddr", "") + "</d:ProbeMatches>"
        assertEquals(listOf(
            FoundDevice("Front Door", "10.0.0.5", "Hik", "http://10.0.0.5/onvif/device_service"),
            FoundDevice("IPC-1", "10.0.0.6", "IPC-1", "http://10.0.0.6:8000/onvif/device_service"),
            FoundDevice("10.0.0.7", "10.0.0.7", "ONVIF", "http://10.0.0.7/onvif/device_service"),
        ), Discovery.parseProbeMatches(xml))

        OnvifCamera("Port Cam").use { cam ->
            Discovery.probeAddress = "127.0.0.1"; Discovery.probePorts = listOf(deadPort)
            Discovery.scanHosts = listOf("127.0.0.1"); Discovery.scanPorts = listOf(deadPort, cam.httpPort)
            val p = cam.httpPort
            assertEquals(listOf(FoundDevice("127.0.0.1:$p", "127.0.0.1", "ONVIF", "http://127.0.0.1:$p/onvif/device_service")),
                runBlocking { Discovery.deepScan(AppHost.ctx) })
        }
    }
}
