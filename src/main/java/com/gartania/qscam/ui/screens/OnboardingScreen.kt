/*
 * Runs the first-run onboarding flow in Jetpack Compose: a language picker, a welcome page, a
 * choice of how to add a device, a scanning page and a closing confirmation, after which onFinish
 * receives the chosen language code. OnboardingScreen owns three state holders (step, method,
 * language) and passes them to OnboardingStepContent, which picks the page for the current step
 * and wires each page's callbacks to write those holders, while AnimatedContent crossfades between
 * pages. Text comes from strings(lang), rebuilt on every recomposition, and the layout turns
 * right-to-left for Arabic. On the scanning page, LAN discovery fills two parallel lists, and the
 * main button hands the device list to commit, which adds one camera per device before moving to
 * the done step. The other composables draw the logo, flags, radar, QR frame, buttons and drifting
 * backdrop, and chime plays short tone sequences.
 */
package com.gartania.qscam.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.Color
import com.gartania.qscam.ui.i18n.Lang
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.gartania.qscam.ui.theme.QPrimary
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import com.gartania.qscam.ui.theme.QSecondary
import kotlinx.coroutines.delay
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.animation.expandVertically
import androidx.compose.material3.TextButton
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import com.gartania.qscam.data.Discovery
import com.gartania.qscam.data.FoundDevice
import kotlinx.coroutines.launch
import kotlin.math.sign
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.MutableState

/** Background and glow colours of the onboarding screens. */
private val Bg0 = Color(0xFF0B1016)
/**
 * Bg1 is the middle stop of the Bg0 → Bg1 → Bg0 vertical gradient behind every step, so the screen
 * is lighter at mid-height than at the top and bottom.
 */
private val Bg1 = Color(0xFF0E1A22)
/**
 * Glow tints only the radial halo inside AnimatedLogo.
 */
private val Glow = Color(0xFF12B39B)

/**
 * Plays the given tones one after another, 200 ms apart, then releases the tone generator.
 */
internal fun chime(vararg tones: Int) {
    // The try covers only building the generator and scheduling the posts; each tone and the
    // release later run inside their own runCatching, so a failing tone still lets release run.
    try {
        // Volume 80 is on ToneGenerator's 0–100 scale and plays on the notification stream, so the
        // user's notification volume also applies.
        val tg = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
        // Posting to the main looper runs every tone and the release on the UI thread, whichever
        // thread called chime.
        val h = Handler(Looper.getMainLooper())
        // t is the start offset of the next tone in milliseconds; each tone lasts 160 ms, so tones
        // spaced 200 ms apart leave a 40 ms gap between them.
        var t = 0L
        tones.forEach { tone ->
            h.postDelayed({ runCatching { tg.startTone(tone, 160) } }, t)
            // For chime(24, 25) the tones start at 0 ms and 200 ms, and t ends at 400.
            t += 200L
        }
        // Release comes 250 ms after the slot that would follow the last tone: 650 ms for two
        // tones, 450 ms for one, and 250 ms when no tones are passed.
        h.postDelayed({ runCatching { tg.release() } }, t + 250)
    } catch (_: Exception) { /* audio unavailable */ }
}

/** Setup-flow string bundles, one per language. */
@Suppress("LongParameterList")
private data class S(
    val s0Big: String,
    val getStarted: String,
    val cMulti: String,
    val cPtz: String,
    val cEnc: String,
    val s2Big: String,
    val s2Sub: String,
    val methodLan: String,
    val methodLanSub: String,
    val methodBle: String,
    val methodBleSub: String,
    val methodQr: String,
    val methodQrSub: String,
    val skipForNow: String,
    val back: String,
    val scanning: String,
    val s3BigSuccess: (Int) -> String,
    val s3BigBusy: (Int) -> String,
    val s3BigDone: (Int) -> String,
    val addAllReady: String,
    val allSet: String,
    val openingDash: String,
    val chooseLanguage: String,
    val continueBtn: String,
    val noneFoundHint: String,
    val deepScan: String,
    val deepScanning: String
)

/**
 * Builds a new S on each call. Since this when is an expression with no else, every Lang entry
 * needs a branch, and adding a language means adding one here and one in Flag.
 */
private fun strings(l: Lang): S = when (l) {
    /**
     * The English plural lambdas add "s" for any count but 1, including 0: s3BigSuccess(1) gives
     * "1 device found on your network", and s3BigSuccess(0) gives "0 devices found on your
     * network".
     */
    Lang.EN -> S(
        s0Big = "One app for every camera, NVR, doorbell and sensor across all your sites — vendor-independent, local-first, private.",
        getStarted = "Get started",
        cMulti = "Multi-site", cPtz = "PTZ + events", cEnc = "Encrypted",
        s2Big = "Add your first device",
        s2Sub = "Pick how you want QSCam to find it. You can add more later.",
        methodLan = "Scan local network", methodLanSub = "ONVIF / RTSP discovery over Wi-Fi",
        methodBle = "Pair over Bluetooth", methodBleSub = "Nearby cameras in setup mode",
        methodQr = "Scan QR code", methodQrSub = "Point at the device label or box",
        skipForNow = "Skip for now", back = "Back", scanning = "Scanning…",
        s3BigSuccess = { n -> "$n device${if (n == 1) "" else "s"} found on your network" },
        s3BigBusy = { total ->
            "$total device${if (total==1) "" else "s"} found — adding in the background…"
        },
        s3BigDone = { success ->
            "$success added and syncing…"
        },
        addAllReady = "Add all when ready",
        allSet = "You're all set",
        openingDash = "Opening your dashboard…",
        chooseLanguage = "Choose your language",
        continueBtn = "Continue",
        noneFoundHint = "No cameras found. Enable ONVIF on the device, or add it manually later.",
        deepScan = "Deep scan · all protocols",
        deepScanning = "Probing all protocols…"
    )
    /**
     * In French, s3BigSuccess adds "s" to both noun and participle, and s3BigDone to its
     * participle, for every count but 1. For example, 3 gives "3 appareils trouvés".
     */
    Lang.FR -> S(
        s0Big = "Une seule app pour chaque caméra, NVR, sonnette et capteur sur tous vos sites — indépendante du fabricant, local d'abord, privée.",
        getStarted = "Commencer",
        cMulti = "Multi-site", cPtz = "PTZ + événements", cEnc = "Chiffré",
        s2Big = "Ajoutez votre premier appareil",
        s2Sub = "Choisissez comment QSCam doit le trouver. Vous pourrez en ajouter d'autres.",
        methodLan = "Scanner le réseau local", methodLanSub = "Découverte ONVIF / RTSP en Wi-Fi",
        methodBle = "Associer en Bluetooth", methodBleSub = "Caméras proches en mode configuration",
        methodQr = "Scanner un QR code", methodQrSub = "Visez l'étiquette ou la boîte",
        skipForNow = "Ignorer pour l'instant", back = "Retour", scanning = "Analyse…",
        s3BigSuccess = { n -> "$n appareil${if (n == 1) "" else "s"} trouvé${if (n == 1) "" else "s"} sur votre réseau" },
        s3BigBusy = { total -> "$total appareil${if (total==1) "" else "s"} trouvé — ajout en arrière-plan…" },
        s3BigDone = { ok -> "$ok ajouté${if (ok == 1) "" else "s"} — synchronisation…" },
        addAllReady = "Ajouter quand c'est prêt",
        allSet = "Tout est prêt",
        openingDash = "Ouverture de votre tableau de bord…",
        chooseLanguage = "Choisissez votre langue",
        continueBtn = "Continuer",
        noneFoundHint = "Aucune caméra trouvée. Activez l'ONVIF sur l'appareil, ou ajoutez-la manuellement plus tard.",
        deepScan = "Analyse approfondie · tous protocoles",
        deepScanning = "Sondage de tous les protocoles…"
    )
    /**
     * The Arabic lambdas insert the count into fixed text, so the wording does not change with the
     * number.
     */
    Lang.AR -> S(
        s0Big = "تطبيق واحد لكل كاميرا وNVR وجرس باب ومستشعر في كل مواقعك — مستقل عن المورّد، محلي أولاً، خاص.",
        getStarted = "ابدأ",
        cMulti = "مواقع متعددة", cPtz = "PTZ + أحداث", cEnc = "مشفّر",
        s2Big = "أضف جهازك الأول",
        s2Sub = "اختر كيف يعثر عليه QSCam. يمكنك إضافة المزيد لاحقاً.",
        methodLan = "مسح الشبكة المحلية", methodLanSub = "اكتشاف ONVIF / RTSP عبر الواي-فاي",
        methodBle = "الاقتران عبر البلوتوث", methodBleSub = "كاميرات قريبة في وضع الإعداد",
        methodQr = "مسح رمز QR", methodQrSub = "وجّه نحو ملصق الجهاز أو العلبة",
        skipForNow = "تخطّي الآن", back = "رجوع", scanning = "جارٍ المسح…",
        s3BigSuccess = { n -> "تم العثور على $n جهاز/أجهزة في شبكتك" },
        s3BigBusy = { total -> "تم العثور على $total جهاز/أجهزة — جارٍ الإضافة في الخلفية…" },
        s3BigDone = { ok -> "تمت إضافة $ok — جارٍ المزامنة…" },
        addAllReady = "أضف عند الجهوزية",
        allSet = "كل شيء جاهز",
        openingDash = "جارٍ فتح لوحة التحكم…",
        chooseLanguage = "اختر لغتك",
        continueBtn = "متابعة",
        noneFoundHint = "لم يُعثر على كاميرات. فعّل ONVIF على الجهاز، أو أضِفها يدوياً لاحقاً.",
        deepScan = "فحص عميق · كل البروتوكولات",
        deepScanning = "جارٍ فحص كل البروتوكولات…"
    )
    /**
     * Dutch s3BigSuccess and s3BigBusy append "en" to the noun for every count but 1, and
     * s3BigDone stays the same for every count.
     */
    Lang.NL -> S(
        s0Big = "Eén app voor elke camera, NVR, deurbel en sensor op al je locaties — merkonafhankelijk, lokaal-eerst, privé.",
        getStarted = "Aan de slag",
        cMulti = "Multi-site", cPtz = "PTZ + gebeurtenissen", cEnc = "Versleuteld",
        s2Big = "Voeg je eerste apparaat toe",
        s2Sub = "Kies hoe QSCam het moet vinden. Je kunt er later meer toevoegen.",
        methodLan = "Lokaal netwerk scannen", methodLanSub = "ONVIF / RTSP-detectie via wifi",
        methodBle = "Koppelen via Bluetooth", methodBleSub = "Nabije camera's in installatiemodus",
        methodQr = "QR-code scannen", methodQrSub = "Richt op het label of de doos",
        skipForNow = "Nu overslaan", back = "Terug", scanning = "Scannen…",
        s3BigSuccess = { n -> "$n apparaat${if (n == 1) "" else "en"} gevonden op je netwerk" },
        s3BigBusy = { total -> "$total apparaat${if (total==1) "" else "en"} gevonden — toevoegen op de achtergrond…" },
        s3BigDone = { ok -> "$ok toegevoegd — wordt gesynchroniseerd…" },
        addAllReady = "Toevoegen zodra klaar",
        allSet = "Alles is klaar",
        openingDash = "Je dashboard wordt geopend…",
        chooseLanguage = "Kies je taal",
        continueBtn = "Doorgaan",
        noneFoundHint = "Geen camera's gevonden. Schakel ONVIF in op het apparaat, of voeg het later handmatig toe.",
        deepScan = "Diepe scan · alle protocollen",
        deepScanning = "Alle protocollen testen…"
    )
    /**
     * Spanish s3BigSuccess inflects both noun and participle, s3BigBusy only the noun, and
     * s3BigDone stays the same for every count.
     */
    Lang.ES -> S(
        s0Big = "Una sola app para cada cámara, NVR, timbre y sensor en todos tus sitios — independiente del fabricante, local primero, privada.",
        getStarted = "Empezar",
        cMulti = "Multisitio", cPtz = "PTZ + eventos", cEnc = "Cifrado",
        s2Big = "Añade tu primer dispositivo",
        s2Sub = "Elige cómo quieres que QSCam lo encuentre. Podrás añadir más luego.",
        methodLan = "Escanear red local", methodLanSub = "Descubrimiento ONVIF / RTSP por Wi-Fi",
        methodBle = "Vincular por Bluetooth", methodBleSub = "Cámaras cercanas en modo configuración",
        methodQr = "Escanear código QR", methodQrSub = "Apunta a la etiqueta o la caja",
        skipForNow = "Omitir por ahora", back = "Atrás", scanning = "Escaneando…",
        s3BigSuccess = { n -> "$n dispositivo${if (n == 1) "" else "s"} encontrado${if (n == 1) "" else "s"} en tu red" },
        s3BigBusy = { total -> "$total dispositivo${if (total==1) "" else "s"} encontrado — añadiendo en segundo plano…" },
        s3BigDone = { ok -> "$ok añadidos — sincronizando…" },
        addAllReady = "Añadir cuando esté listo",
        allSet = "Todo listo",
        openingDash = "Abriendo tu panel…",
        chooseLanguage = "Elige tu idioma",
        continueBtn = "Continuar",
        noneFoundHint = "No se encontraron cámaras. Activa ONVIF en el dispositivo, o añádela manualmente más tarde.",
        deepScan = "Escaneo profundo · todos los protocolos",
        deepScanning = "Sondeando todos los protocolos…"
    )
    /**
     * German appends "e" to the noun for every count but 1, so 2 gives "2 Geräte im Netzwerk
     * gefunden".
     */
    Lang.DE -> S(
        s0Big = "Eine App für jede Kamera, NVR, Türklingel und jeden Sensor an allen Standorten — herstellerunabhängig, lokal zuerst, privat.",
        getStarted = "Loslegen",
        cMulti = "Multi-Standort", cPtz = "PTZ + Ereignisse", cEnc = "Verschlüsselt",
        s2Big = "Erstes Gerät hinzufügen",
        s2Sub = "Wähle, wie QSCam es finden soll. Du kannst später weitere hinzufügen.",
        methodLan = "Lokales Netzwerk scannen", methodLanSub = "ONVIF / RTSP-Erkennung über WLAN",
        methodBle = "Über Bluetooth koppeln", methodBleSub = "Kameras in der Nähe im Einrichtungsmodus",
        methodQr = "QR-Code scannen", methodQrSub = "Auf Etikett oder Karton richten",
        skipForNow = "Vorerst überspringen", back = "Zurück", scanning = "Scannen…",
        s3BigSuccess = { n -> "$n Gerät${if (n == 1) "" else "e"} im Netzwerk gefunden" },
        s3BigBusy = { total -> "$total Gerät${if (total==1) "" else "e"} gefunden — Hinzufügen im Hintergrund…" },
        s3BigDone = { ok -> "$ok hinzugefügt — Synchronisierung…" },
        addAllReady = "Hinzufügen, wenn bereit",
        allSet = "Alles bereit",
        openingDash = "Dashboard wird geöffnet…",
        chooseLanguage = "Sprache wählen",
        continueBtn = "Weiter",
        noneFoundHint = "Keine Kameras gefunden. Aktiviere ONVIF am Gerät, oder füge es später manuell hinzu.",
        deepScan = "Tiefer Scan · alle Protokolle",
        deepScanning = "Alle Protokolle werden geprüft…"
    )
    /**
     * Italian swaps the final vowel rather than appending one: 1 gives "1 dispositivo trovato
     * sulla tua rete", and 4 gives "4 dispositivi trovati sulla tua rete".
     */
    Lang.IT -> S(
        s0Big = "Un'unica app per ogni telecamera, NVR, campanello e sensore in tutti i tuoi siti — indipendente dal produttore, prima locale, privata.",
        getStarted = "Inizia",
        cMulti = "Multisito", cPtz = "PTZ + eventi", cEnc = "Crittografato",
        s2Big = "Aggiungi il primo dispositivo",
        s2Sub = "Scegli come QSCam deve trovarlo. Potrai aggiungerne altri dopo.",
        methodLan = "Scansiona rete locale", methodLanSub = "Rilevamento ONVIF / RTSP via Wi-Fi",
        methodBle = "Abbina via Bluetooth", methodBleSub = "Telecamere vicine in modalità configurazione",
        methodQr = "Scansiona QR code", methodQrSub = "Inquadra l'etichetta o la scatola",
        skipForNow = "Salta per ora", back = "Indietro", scanning = "Scansione…",
        s3BigSuccess = { n -> "$n dispositiv${if (n == 1) "o" else "i"} trovat${if (n == 1) "o" else "i"} sulla tua rete" },
        s3BigBusy = { total -> "$total dispositiv${if (total==1) "o" else "i"} trovati — aggiunta in background…" },
        s3BigDone = { ok -> "$ok aggiunti — sincronizzazione…" },
        addAllReady = "Aggiungi quando pronto",
        allSet = "Tutto pronto",
        openingDash = "Apertura della dashboard…",
        chooseLanguage = "Scegli la lingua",
        continueBtn = "Continua",
        noneFoundHint = "Nessuna telecamera trovata. Attiva ONVIF sul dispositivo, o aggiungila manualmente più tardi.",
        deepScan = "Scansione approfondita · tutti i protocolli",
        deepScanning = "Sondaggio di tutti i protocolli…"
    )
}

/**
 * Entry point of the flow. The holders are created once per composition of this screen, and the
 * holders themselves, not their values, are passed down so that each page's callbacks can write
 * them. onFinish receives the language code when the user skips or when the done page finishes.
 */
@Composable
fun OnboardingScreen(onFinish: (String) -> Unit) {
    // The flow always begins at the language picker. step is a read-only delegate, and all writes
    // go through stepState in OnboardingStepContent.
    val stepState = remember { mutableStateOf(Step.Language) }; val step by stepState
    // LAN is only a starting value: MethodPicker's callback overwrites it before the Scanning step
    // is shown.
    val methodState = remember { mutableStateOf(Method.LAN) }
    // Starts in English, so the picker's own heading is English until a language is chosen.
    val langState = remember { mutableStateOf(Lang.EN) }; val lang by langState
    // Rebuilt on each recomposition, so changing langState immediately re-labels every visible
    // page, including one that is fading out.
    val s = strings(lang)

    // Arabic lays the whole onboarding out right-to-left
    CompositionLocalProvider(LocalLayoutDirection provides if (lang == Lang.AR) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        // TopStart follows the layout direction set just above, so under Arabic it anchors to the
        // top right.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Bg0, Bg1, Bg0))), contentAlignment = Alignment.TopStart) {
            // Drawn before AnimatedContent inside the Box, so the glows sit behind every page.
            AuroraBackdrop()
            // While a transition runs, the old and new pages are both composed, each with its own
            // currentStep but the same s. When a page leaves after the crossfade, its remembered
            // state and effects are dropped, so returning to Scanning starts a fresh scan.
            AnimatedContent(targetState = step, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "onboarding-step") { currentStep ->
                OnboardingStepContent(
                    step = currentStep,
                    s = s,
                    langState = langState,
                    stepState = stepState,
                    methodState = methodState,
                    onFinish = onFinish
                )
            }
        }
    }
}

// ── Language picker ─────────────────────────────────────────────────────────

@Composable
private fun LanguagePicker(
    s: S,
    current: Lang,
    onPick: (Lang) -> Unit,
) {
    // The system-bar inset padding keeps the heading clear of the status bar, and the 24 dp
    // padding is added inside that.
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp), verticalArrangement = Arrangement.Top) {
        Spacer(Modifier.height(6.dp))
        // true selects the 84 dp size with the 16 dp icon.
        AnimatedLogo(true)
        Spacer(Modifier.height(18.dp))
        Text(s.chooseLanguage, color = MaterialTheme.colorScheme.onBackground, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // Two fixed columns filled in Lang.entries order; with the seven languages that makes four
        // rows, and the last row holds one card.
        LazyVerticalGrid(GridCells.Fixed(2), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(Lang.entries) { l ->
                val selected = l == current
                // Tapping a card also advances to Welcome through onPick, so the selected border
                // shows only during the crossfade out.
                LangCard(l, selected) { onPick(l) }
            }
        }
    }
}

// A selectable language card and the flag drawing used inside it.

@Composable fun LangCard(lang: Lang, selected: Boolean, onClick: () -> Unit) {
    // The border colour is the only cue for selection apart from the check icon; both the border
    // and the background clip use the same 16 dp shape, so the outline follows the rounded
    // corners.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xFF121C26))
            .border(1.5.dp, if (selected) QPrimary else Color(0xFF223140), RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clipping the 34 × 24 dp canvas gives every flag 4 dp rounded corners without Flag
        // drawing them itself.
        Flag(lang, Modifier.size(34.dp, 24.dp).clip(RoundedCornerShape(4.dp)))
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes all spare width, which pushes the check icon to the row's end edge (the
        // left edge under Arabic).
        Text(lang.native, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        // The null content description leaves the icon unannounced by accessibility services; the
        // selection is not conveyed through it.
        if (selected) Icon(Icons.Filled.CheckCircle, null, tint = QPrimary, modifier = Modifier.size(20.dp))
    }
}

/** A compact flag drawing per language (representative, not geometrically exact). */
@Composable private fun Flag(lang: Lang, modifier: Modifier) {
    // w and h are in pixels of the canvas, so every flag scales with the size set by the caller.
    Canvas(modifier) {
        val w = size.width; val h = size.height
        when (lang) {
            // Drawing order matters here: each later shape paints over earlier ones, so the
            // diagonals go down first and the upright crosses last.
            Lang.EN -> {
                // A recognizable Union Jack: blue field, white diagonals, red diagonals.
                drawRect(Color(0xFF012169))
                // t is 30% of the height; at 24 px tall, t is 7.2 px, the red diagonals are about
                // 3.0 px, the white cross bars about 10.1 px and the red bars about 6.0 px.
                val t = h * 0.30f
                drawLine(Color.White, Offset(0f, 0f), Offset(w, h), strokeWidth = t)
                drawLine(Color.White, Offset(w, 0f), Offset(0f, h), strokeWidth = t)
                // The red diagonals run along the same lines as the white ones, so a white border
                // of equal width shows on both sides.
                drawLine(Color(0xFFC8102E), Offset(0f, 0f), Offset(w, h), strokeWidth = t * 0.42f)
                drawLine(Color(0xFFC8102E), Offset(w, 0f), Offset(0f, h), strokeWidth = t * 0.42f)
                // White upright cross, then the narrower red cross on top of it.
                drawRect(Color.White, Offset(w / 2 - t * 0.7f, 0f), Size(t * 1.4f, h))
                drawRect(Color.White, Offset(0f, h / 2 - t * 0.7f), Size(w, t * 1.4f))
                // At 0.84 t, the red bar leaves a white edge of 0.28 t on each side of the white
                // bar.
                val red = t * 0.84f
                drawRect(Color(0xFFC8102E), Offset(w / 2 - red / 2, 0f), Size(red, h))
                drawRect(Color(0xFFC8102E), Offset(0f, h / 2 - red / 2), Size(w, red))
            }
            // Three equal-width vertical bands, drawn left to right in list order.
            Lang.FR -> drawVerticalBands(w, h, listOf(Color(0xFF0055A4), Color.White, Color(0xFFEF4135)))
            Lang.DE -> drawHorizontalBands(w, h, listOf(Color(0xFF000000), Color(0xFFDD0000), Color(0xFFFFCE00)))
            // The red field fills the canvas, then a yellow band from 25% to 75% of the height
            // covers it, leaving red quarters at top and bottom.
            Lang.ES -> { drawRect(Color(0xFFAA151B)); drawRect(Color(0xFFF1BF00), Offset(0f, h * 0.25f), Size(w, h * 0.5f)) }
            Lang.IT -> drawVerticalBands(w, h, listOf(Color(0xFF008C45), Color.White, Color(0xFFCD212A)))
            // Red field first, then a green star outline on top.
            Lang.AR -> {
                drawRect(Color(0xFFC1272D))
                // A green five-pointed star outline at the centre.
                val cx = w / 2f; val cy = h / 2f; val r = h * 0.34f
                val pts = (0 until 5).map { i ->
                    val a = ((i * 72 - 90) * 0.017453292f).toDouble()
                    Offset(cos(a).toFloat() * r + cx, sin(a).toFloat() * r + cy)
                }
                // Connect alternate points to form the five-point star.
                val order = intArrayOf(0, 2, 4, 1, 3)
                val star = Path()
                order.forEachIndexed { k, idx -> val p = pts[idx]; if (k == 0) star.moveTo(p.x, p.y) else star.lineTo(p.x, p.y) }
                star.close()
                // Stroke draws the outline only, at 5.5% of the height, so the red field shows
                // through the middle of the star.
                drawPath(star, Color(0xFF006233), style = Stroke(width = h * 0.055f))
            }
            // Three equal-height bands, drawn top to bottom in list order.
            Lang.NL -> drawHorizontalBands(w, h, listOf(Color(0xFFAE1C28), Color.White, Color(0xFF21468B)))
        }
    }
}

/**
 * Each band is w divided by the colour count, so three colours on a 34 px width give bands of
 * about 11.3 px. An empty list draws nothing.
 */
private fun DrawScope.drawVerticalBands(w: Float, h: Float, colors: List<Color>) {
    val bw = w / colors.size
    colors.forEachIndexed { i, c -> drawRect(c, Offset(i * bw, 0f), Size(bw, h)) }
}

/**
 * The horizontal counterpart: each band is h divided by the colour count, stacked from the top.
 */
private fun DrawScope.drawHorizontalBands(w: Float, h: Float, colors: List<Color>) {
    val bh = h / colors.size
    colors.forEachIndexed { i, c -> drawRect(c, Offset(0f, i * bh), Size(w, bh)) }
}

/**
 * Delays only the lower block (feature dots and button), so it starts appearing 250 ms after the
 * title block.
 */
private const val WelcomeEnterDelayMs = 250

/**
 * Shows the logo at once and, after a short pause, fades in the title block and then the lower
 * block, both driven by one show flag.
 */
@Composable
private fun Welcome(s: S, onStart: () -> Unit) {
    var show by remember { mutableStateOf(false) }
    // Runs once each time this page enters composition; after 120 ms, flipping show starts both
    // AnimatedVisibility enters.
    LaunchedEffect(Unit) { delay(120); show = true }
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        // This spacer and the one below split the spare height equally, which keeps the logo and
        // title centred and pushes the button block to the bottom.
        Spacer(Modifier.weight(1f))
        AnimatedLogo()
        Spacer(Modifier.height(30.dp))
        // The title block fades in over 700 ms while sliding up from 50 px below its final place;
        // the lambda ignores the full height and returns the fixed 50.
        AnimatedVisibility(visible = show,
            enter = fadeIn(tween(700)) + slideInVertically { 50 }) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("QSCam", fontSize = 40.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                Text("by NORVEL · SecureCam", fontSize = 13.sp, color = QSecondary, fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(14.dp))
                Text(s.s0Big, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center, lineHeight = 22.sp, modifier = Modifier.padding(horizontal = 6.dp))
            }
        }
        Spacer(Modifier.weight(1f))
        // The button is not composed until show is true, so it cannot be tapped during the first
        // 120 ms.
        AnimatedVisibility(visible = show, enter = fadeIn(tween(900, delayMillis = WelcomeEnterDelayMs))) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                FeatureDots(s)
                Spacer(Modifier.height(20.dp))
                // Full width; onStart moves the flow to the Method step.
                GlowButton(s.getStarted, Modifier.fillMaxWidth(), onStart)
            }
        }
    }
}


/**
 * A pulsing ring logo with a glow, three coloured dots and a crosshair; pulse scales the whole
 * canvas between 0.97 and 1.05 every 2.2 s, and glow cycles every 1.8 s.
 */
@Composable
private fun AnimatedLogoHalo(small: Boolean = false) {
    val inf = rememberInfiniteTransition(label = "logo")
    val pulse by inf.animateFloat(0.97f, 1.05f,
        infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Reverse), label = "pulse")
    val glow by inf.animateFloat(0.3f, 0.6f,
        infiniteRepeatable(tween(1800, easing = LinearEasing), RepeatMode.Reverse), label = "glow")
    // scale comes after size, so the 170 dp layout slot stays fixed while the drawing grows and
    // shrinks inside it.
    Canvas(Modifier.size(170.dp).scale(pulse)) {
        val cx = size.width / 2; val cy = size.height / 2; val r = size.minDimension / 2f
        // With glow between 0.3 and 0.6, the halo's alpha ranges from 0.12 to 0.24; its radius of
        // 1.25 r reaches past the canvas edge.
        drawCircle(Brush.radialGradient(listOf(QPrimary.copy(alpha = glow * 0.40f), Color.Transparent),
            center = Offset(cx, cy), radius = r * 1.25f))
        // The gradient runs corner to corner across the square that bounds the circle, so the ring
        // shifts from QPrimary at top-left to QSecondary at bottom-right.
        drawCircle(Brush.linearGradient(listOf(QPrimary, QSecondary), Offset(cx - r, cy - r), Offset(cx + r, cy + r)),
            radius = r * 0.84f, center = Offset(cx, cy), style = Stroke(width = r * 0.09f, cap = StrokeCap.Round))
        drawCircle(QPrimary.copy(alpha = 0.22f), radius = r * 0.56f, center = Offset(cx, cy))
        val dot = r * 0.13f
        // Three dots of radius 0.13 r placed near the ring at the left, the right and the upper
        // right.
        listOf(
            Offset(cx - r * 0.72f, cy) to QPrimary,
            Offset(cx + r * 0.72f, cy - r * 0.10f) to QSecondary,
            Offset(cx + r * 0.20f, cy - r * 0.78f) to Color(0xFFD797FF),
        ).forEach { (p, c) -> drawCircle(c, radius = dot, center = p) }
        // px is half the length of each crosshair arm, so each line is 0.6 r long and centred.
        val px = r * 0.30f
        drawLine(Color.White.copy(alpha = 0.6f), Offset(cx - px, cy), Offset(cx + px, cy),
            strokeWidth = r * 0.04f, cap = StrokeCap.Round)
        drawLine(Color.White.copy(alpha = 0.6f), Offset(cx, cy - px), Offset(cx, cy + px),
            strokeWidth = r * 0.04f, cap = StrokeCap.Round)
        drawCircle(Color.White, radius = r * 0.11f, center = Offset(cx, cy))
    }
}

/**
 * A pill-shaped gradient button with a light sheen sweeping across it. enabled only stops clicks:
 * the gradient and sheen look the same whether or not the button is enabled.
 */
@Composable
private fun GlowButton(text: String, modifier: Modifier, onClick: () -> Unit, enabled: Boolean = true) {
    val inf = rememberInfiniteTransition(label = "btn")
    // sx moves from −0.6 to 1.6 over 3200 ms after a 250 ms delay. The sheen spans from sx × width
    // to (sx + 0.5) × width, so at −0.6 it lies fully off the left edge (−0.6 to −0.1) and at 1.6
    // fully off the right edge.
    val sx by inf.animateFloat(-0.6f, 1.6f, infiniteRepeatable(tween(3200, 250), RepeatMode.Restart), label = "sx")
    // RoundedCornerShape(50) means 50% corners, so the 58 dp tall box becomes a full pill at any
    // width.
    val shape = RoundedCornerShape(50); val h = 58.dp
    // drawWithContent paints the sheen after drawContent, so it passes over the label as well as
    // the gradient; the clip keeps it inside the pill.
    Box(modifier.height(h).clip(shape).background(Brush.linearGradient(listOf(QPrimary, QSecondary)))
        .clickable(enabled = enabled) { onClick() }
        .drawWithContent { drawContent(); drawRect(Brush.linearGradient(
            listOf(Color.Transparent, Color.White.copy(alpha = 0.26f), Color.Transparent),
            Offset(size.width * sx, 0f), Offset(size.width * (sx + 0.5f), size.height))) },
        contentAlignment = Alignment.Center) {
        // White bold label; the sheen reaches at most 0.26 alpha, so the label stays readable
        // while it passes.
        Text(text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

// Row of feature labels, each marked with a small dot.
@Composable
private fun FeatureDots(s: S) {
    // Wraps to its content and is centred by the parent column in Welcome.
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Always three labels, in this order; each gets a 6 dp round dot in QPrimary.
        listOf(s.cMulti, s.cPtz, s.cEnc).forEach { label ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(QPrimary),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * The animated logo: a looping sweep and pulse drawn over a glow,
 * with a small video icon at its centre.
 */
@Composable
private fun AnimatedLogo(small: Boolean = false) {
    // The halo stays fixed while a line sweeps around the ring and the whole drawing pulses; the
    // icon in the middle does not scale.
    val t = rememberInfiniteTransition(label = "logo")
    // Going from 0° to 360° with the default restart mode makes the jump back invisible, so the
    // sweep looks like one continuous turn every 3.6 s.
    val sweep by t.animateFloat(0f, 360f, infiniteRepeatable(tween(3_600, easing = LinearEasing)), label = "sweep")
    // EaseInOutSine with Reverse slows the pulse at both ends, between 92% and 106% of full size
    // every 1.6 s.
    val pulse by t.animateFloat(0.92f, 1.06f, infiniteRepeatable(tween(1_600, easing = EaseInOutSine), RepeatMode.Reverse), label = "pulse")
    // 84 dp for the language picker and 150 dp for the welcome page.
    val size = if (small) 84.dp else 150.dp
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // Only the canvas is scaled; the Icon is a sibling in the Box, so it keeps its size.
        Canvas(Modifier.fillMaxSize().scale(pulse)) {
            val c = Offset(this.size.width / 2, this.size.height / 2)
            // r is half the smaller side, so the drawing stays round if the box is not square.
            val r = this.size.minDimension / 2

            drawCircle(
                brush = Brush.radialGradient(listOf(Glow.copy(alpha = 0.32f), Color.Transparent), center = c, radius = r),
                radius = r, center = c
            )

            // The sweep line is exactly ringR long, so the dot at its tip always sits on this
            // ring.
            val ringR = r * 0.62f
            // The stroke widths are fixed pixel values, so the rings look thinner on denser
            // screens.
            drawCircle(QPrimary.copy(alpha = 0.9f), ringR, c, style = Stroke(3f))
            drawCircle(QSecondary.copy(alpha = 0.55f), r * 0.44f, c, style = Stroke(2f))

            // Rotation is about the centre; at 0° the line points toward +x (right), and it turns
            // with sweep.
            rotate(sweep, c) {
                // The horizontal gradient is set before rotation, so it stays aligned with the
                // line: clear at the centre and solid at the tip.
                drawLine(
                    brush = Brush.horizontalGradient(listOf(Color.Transparent, QPrimary), c.x, c.x + ringR),
                    start = c, end = Offset(c.x + ringR, c.y), strokeWidth = 4f, cap = StrokeCap.Round
                )
                drawCircle(QPrimary, 5f, Offset(c.x + ringR, c.y))
            }

            // The solid centre disc at 12% of the radius sits under the Videocam icon.
            drawCircle(QPrimary, r * 0.12f, c)
        }
        // The dark tint reads against the QPrimary centre disc; 16 dp matches the small logo and
        // 26 dp the large one.
        Icon(Icons.Filled.Videocam, null, Modifier.size(if (small) 16.dp else 26.dp), tint = Color(0xFF00201A))
    }
}

/**
 * Lists the connection methods as cards that appear one after another, with a skip button pinned
 * to the bottom.
 */
@Composable
private fun MethodPicker(
    strings: S,
    onPick: (Method) -> Unit,
    onSkip: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        Text(strings.s2Big, color = MaterialTheme.colorScheme.onBackground,
            fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(strings.s2Sub,
            modifier = Modifier.padding(top = 6.dp, bottom = 22.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)

        // Staggered card entrance — each appears with a small delay / slide.
        Method.entries.forEachIndexed { index, method ->
            var show by remember { mutableStateOf(false) }
            // Each card waits index × 120 ms, so the first card appears at once, the second after
            // 120 ms and the third after 240 ms, in Method.entries order.
            LaunchedEffect(Unit) { delay(index * 120L); show = true }
            // expandVertically grows the card's height from zero, so content below slides down as
            // each card arrives instead of jumping.
            AnimatedVisibility(
                visible = show,
                enter = fadeIn(tween(400)) + slideInVertically { 40 } + expandVertically(),
            ) {
                // The tapped method goes to onPick, which stores it and moves to Scanning.
                MethodCard(strings, method) { onPick(method) }
            }
            // The spacer is outside AnimatedVisibility, so the 14 dp gaps are reserved before the
            // cards appear.
            Spacer(Modifier.height(14.dp))
        }

        // Takes all height left after the cards, pushing the skip button to the bottom.
        Spacer(Modifier.weight(1f))
        // onSkip ends onboarding at once with the current language code, skipping both Scanning
        // and Done.
        TextButton(onClick = onSkip, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(strings.skipForNow, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// ============================================================================
//  MethodCard — carte de choix du mode de connexion sur l'ecran
//               d'accueil (LAN / Bluetooth / QR).
// ============================================================================
@Composable
private fun MethodCard(s: S, method: Method, onClick: () -> Unit) {
    // These three when expressions have no else, so a new Method value needs a branch in each of
    // them and in the header label inside Scanning.
    val icon = when (method) {
        Method.LAN -> Icons.Filled.Router
        Method.BLUETOOTH -> Icons.Filled.Bluetooth
        Method.QR -> Icons.Filled.QrCodeScanner
    }
    val title = when (method) {
        Method.LAN -> s.methodLan
        Method.BLUETOOTH -> s.methodBle
        Method.QR -> s.methodQr
    }
    val hint = when (method) {
        Method.LAN -> s.methodLanSub
        Method.BLUETOOTH -> s.methodBleSub
        Method.QR -> s.methodQrSub
    }
    // Same background and border colours as LangCard, but with 18 dp corners and no selected
    // state.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF121C26))
            .border(1.dp, Color(0xFF223140), RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 46 dp rounded tile with a faint QPrimary-to-QSecondary gradient behind the icon.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            QPrimary.copy(alpha = 0.22f),
                            QSecondary.copy(alpha = 0.12f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, Modifier.size(24.dp), tint = QPrimary)
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets long titles and hints wrap instead of pushing the arrow off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 2.dp), fontSize = 12.sp)
        }
        // Being AutoMirrored, the arrow flips to point left under the Arabic right-to-left layout.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// Initial vertical offset for found rows sliding into the list
private val slideInOffset: (Int) -> Int = { height -> if (height != 0) 24 * height.sign else 0 }


// ─────────────────────────── SCANNING ──────────────────────────────
@Composable
private fun Scanning(s: S, method: Method, onDone: () -> Unit, onBack: () -> Unit) {
    // Needed by discovery and by the deep scan, both launched below.
    val ctx = LocalContext.current
    // found holds the display rows (name plus "host · vendor"), while devices holds the full
    // records used by commit; the LAN loop appends to both in the same step.
    val found = remember { mutableStateListOf<Found>() }
    val devices = remember { mutableStateListOf<FoundDevice>() }
    // true until the first pass ends; it drives the radar, the status text, the button label and
    // whether the button is enabled.
    var scanning by remember { mutableStateOf(true) }
    // The holder itself is passed to the deep scan so that it can be written from there; deep is
    // the local delegate used for reading and setting.
    val deepState = remember { mutableStateOf(false) }; var deep by deepState
    // Tied to this page's composition, so a deep scan launched here is cancelled when the page
    // leaves, for example on Back.
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    fun commit() {
        onDone()
    }

    // Keyed on method, so it runs once per visit and is cancelled if Scanning leaves composition
    // before the loop ends.
    LaunchedEffect(method) {
        if (method == Method.LAN) {
            // For each device yielded, in order: keep the record, add a row, vibrate and play one
            // tone. Rows appear one at a time only as fast as discovery yields them.
            Discovery.onvif(ctx).forEach { d ->
                devices.add(d)
                found.add(Found(d.name, "${d.host} \u00b7 ${d.vendor}"))
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                chime(24)
            }
        } else {
            // Non-network methods only show the radar briefly
            delay(1400)
        }
        // Reached after the LAN loop completes or, for Bluetooth and QR, after 1400 ms. In those
        // two cases found stays empty, so the hint appears and the button reads continueBtn.
        scanning = false
        // The closing two-tone chime plays only when something was found; an empty result ends
        // silently.
        if (found.isNotEmpty()) chime(24, 25)
    }

    Column(
        Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Back button sits at the start edge and the method name at the end edge, separated by
        // the weighted spacer.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBackIos, null, Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                Text(s.back, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.weight(1f))
            // Repeats MethodCard's title mapping, so a method's header here matches the card that
            // was tapped.
            Text(
                when (method) {
                    Method.LAN -> s.methodLan
                    Method.BLUETOOTH -> s.methodBle
                    Method.QR -> s.methodQr
                },
                color = QSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium
            )
        }
        Spacer(Modifier.height(20.dp))
        when (method) {
            // QR always shows the scanning frame animation; the other methods show the radar,
            // which stops its sweep and ping once scanning is false.
            Method.QR -> QrScanner()
            else -> Radar(scanning)
        }
        Spacer(Modifier.height(10.dp))
        // Given 2 found rows in English, this reads "Scanning…  2 devices found on your network"
        // during the scan and "2 devices found — adding in the background…" after it.
        Text(
            if (scanning) "${s.scanning}  ${s.s3BigSuccess(found.size)}" else s.s3BigBusy(found.size),
            color = if (scanning) QPrimary else MaterialTheme.colorScheme.onBackground,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(16.dp))
        // weight(1f) takes the height between the status text and the button, which keeps the
        // button at the bottom.
        Column(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Shown only after the first pass, when no row exists; a deep scan that later adds
            // rows hides it.
            if (!scanning && found.isEmpty()) {
                Text(
                    s.noneFoundHint,
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp
                )
            }
            // slideInOffset returns 24 for any positive height, −24 for a negative one and 0 for
            // zero, so the enter spec starts each row 24 px below its place, whatever the row's
            // height.
            found.forEach { f ->
                AnimatedVisibility(
                    visible = true,
                    enter = fadeIn(tween(350)) + slideInVertically(initialOffsetY = slideInOffset)
                ) {
                    // Each row shows the name and the "host · vendor" text built when the device
                    // was found.
                    FoundRow(f)
                }
            }
        }
        // Enabled only after the first pass ends and while no deep scan runs. The label shows
        // addAllReady while scanning, continueBtn when nothing was found, and otherwise the device count.
        GlowButton(
            if (scanning) s.addAllReady else if (found.isEmpty()) s.continueBtn else s.s3BigDone(found.size),
            Modifier.fillMaxWidth(),
            remember(onDone) { { commit(devices, onDone) } },
            !scanning && !deep
        )
        // The deep scan is offered only for LAN, and only after the first pass, so it never runs
        // alongside the initial loop.
        if (method == Method.LAN && !scanning) {
            TextButton(
                onClick = {
                    deep = true
                    // Adds only hosts not yet listed, with no haptic or chime.
                    scope.launch { DeepScanCollector.collectDeepScan(ctx, devices, found, deepState) }
                },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enabled = !deep
            ) {
                // The label follows deep, so it reads deepScanning for as long as deepState stays
                // true.
                Text(if (deep) s.deepScanning else s.deepScan, color = QSecondary)
            }
        }
        // A small bottom gap under the deep-scan button, or under the main button when that one is
        // absent.
        Spacer(Modifier.height(6.dp))
    }
}

// Adds every found device to the camera store, then calls onDone.
private fun commit(devices: SnapshotStateList<FoundDevice>, onDone: () -> Unit) {
    // Reads the list at the moment of the click, so devices added by a deep scan are included.
    for (device in devices) {
        MockData.addCamera(
            Camera(
                // Keyed on the service URL, so devices sharing one address stay apart.
                "cam-" + Regex("[^A-Za-z0-9]").replace(device.xaddr.ifBlank { device.host }, "-"),
                device.name,
                "",
                true,
                Color(0xFF13303A),
                Color(0xFF0C1720),
                siteId = "home",
                vendor = device.vendor,
                model = device.xaddr.ifBlank { "ONVIF" }
            )
        )
    }
    // This runs after every device has been added, and also when devices is empty.
    onDone()
}

/**
 * One read-only row per found device; its check icon is always shown and does not reflect any
 * state.
 */
@Composable
private fun FoundRow(found: Found) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0xFF121C26)).padding(14.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(QPrimary.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.Videocam, null, Modifier.size(20.dp), tint = QPrimary) }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(found.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(found.meta, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(22.dp), tint = QPrimary)
    }
}

/**
 * Three fixed rings and a centre dot; while active, a rotating 70° wedge and an expanding ping
 * ring are drawn over them.
 */
@Composable
private fun Radar(active: Boolean) {
    val t = rememberInfiniteTransition(label = "radar")
    // The sweep takes 2 s and the ping 2.2 s, so the two drift in and out of step rather than
    // repeating together.
    val sweep by t.animateFloat(0f, 360f, infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart), label = "s")
    // FastOutSlowInEasing makes the ping ring grow quickly at first, then slow as it nears the
    // edge.
    val ping by t.animateFloat(0f, 1f, infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Restart), label = "p")
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val c = Offset(size.width / 2f, size.height / 2f)
            val r = size.minDimension / 2f
            // Ring radii are r/3, 2r/3 and r.
            repeat(3) { i -> drawCircle(Color(0xFF223140), radius = r * (i + 1) / 3f, center = c, style = Stroke(width = 1.5f)) }
            // As ping goes from 0 to 1, the ring's radius grows from 0 to r while its alpha falls
            // from 0.5 to 0, so it fades out exactly at the edge.
            if (active) {
                // expanding ping ring
                drawCircle(QPrimary.copy(alpha = (1f - ping) * 0.5f), radius = r * ping, center = c, style = Stroke(width = 2f))
                // sweep wedge
                withTransform({ rotate(sweep, c) }) {
                    // The sweep gradient's two colours span the full circle, so across this 70°
                    // wedge alpha rises only from 0 to about 70/360 × 0.45 ≈ 0.09. It rotates with
                    // the wedge because it sits inside the same transform.
                    drawArc(
                        brush = Brush.sweepGradient(listOf(Color.Transparent, QPrimary.copy(alpha = 0.45f)), center = c),
                        startAngle = 0f, sweepAngle = 70f, useCenter = true,
                        topLeft = Offset(c.x - r, c.y - r), size = Size(r * 2, r * 2),
                    )
                }
            }
            // Drawn last, so the centre dot stays on top, whether or not the radar is active.
            drawCircle(QPrimary, radius = 5f, center = c)
        }
    }
}

/**
 * Four corner brackets and a scan line moving up and down over a faint QR icon; it plays on a loop
 * and does not read a camera.
 */
@Composable
private fun QrScanner() {
    val t = rememberInfiniteTransition(label = "qr")
    // y eases between 0 and 1 and back every 1.6 s each way.
    val y by t.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = EaseInOutSine), RepeatMode.Reverse), label = "y")
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // pad, len and st are pixel values rather than dp, so the brackets take up less of the
            // 200 dp box on denser screens.
            val pad = 6f; val len = 42f; val st = 5f; val col = QPrimary
            // Draws an L with its corner at (x, yy): one arm dx long along x and one dy long along
            // y, where the signs of dx and dy choose which way each arm points.
            fun bracket(x: Float, yy: Float, dx: Float, dy: Float) {
                drawLine(col, Offset(x, yy), Offset(x + dx, yy), st, cap = StrokeCap.Round)
                drawLine(col, Offset(x, yy), Offset(x, yy + dy), st, cap = StrokeCap.Round)
            }
            val w = size.width; val h = size.height
            bracket(pad, pad, len, len)
            // The top-right corner sits at w − pad, with negative dx so its horizontal arm points
            // left.
            bracket(w - pad, pad, -len, len)
            bracket(pad, h - pad, len, -len)
            // The bottom-right corner uses negative dx and dy, so both arms point back into the
            // frame.
            bracket(w - pad, h - pad, -len, -len)
            // scan line
            val sy = (h - 40f) * y + 20f
            // Inset 14 px from each side; the gradient fades both ends to transparent.
            drawLine(Brush.horizontalGradient(listOf(Color.Transparent, col, Color.Transparent)),
                Offset(14f, sy), Offset(w - 14f, sy), strokeWidth = 3f)
        }
        // Drawn after the Canvas in the Box, so the faint icon sits above the brackets and the
        // line.
        Icon(Icons.Filled.QrCodeScanner, null, modifier = Modifier.size(90.dp), tint = QPrimary.copy(alpha = 0.35f))
    }
}

/**
 * Plays the closing chime, scales the check mark into place, fades in the text, then calls
 * onFinish without user input.
 */
@Composable
private fun DoneScreen(s: S, onFinish: () -> Unit) {
    var shown by remember { mutableStateOf(false) }

    // Play the chime, reveal the text, then leave the screen after a short pause
    LaunchedEffect(Unit) {
        // Timeline: the tones start at 0 and 200 ms, the text appears at 150 ms, and onFinish runs
        // at about 1750 ms; leaving earlier cancels the effect, so onFinish does not run.
        chime(25, 25)
        delay(150)
        shown = true
        delay(1600)
        onFinish()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Grows the check mark from 40% to full size over 600 ms once shown turns true.
        val sc by animateFloatAsState(
            targetValue = if (shown) 1f else 0.4f,
            animationSpec = tween(600, easing = FastOutSlowInEasing),
            label = "sc",
        )
        // scale comes before clip, so the round clip and the radial glow shrink and grow with it.
        Box(
            modifier = Modifier
                .size(110.dp)
                .scale(sc)
                .clip(CircleShape)
                .background(Brush.radialGradient(listOf(QPrimary.copy(alpha = 0.3f), Color.Transparent))),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(78.dp),
                tint = QPrimary,
            )
        }

        Spacer(Modifier.height(22.dp))

        // The title and subtitle fade in together over 600 ms.
        AnimatedVisibility(
            visible = shown,
            enter = fadeIn(animationSpec = tween(600)),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = s.allSet,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = s.openingDash,
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

// Two slowly drifting radial glows drawn behind the onboarding content.
@Composable
private fun AuroraBackdrop() {
    // Two radial glows drift on their own loops, one in QPrimary at the top left and one in
    // QSecondary at the bottom right.
    val inf = rememberInfiniteTransition(label = "aurora")
    // Periods of 9 s and 11 s each way keep the two glows out of step.
    val a by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(9000, easing = EaseInOutSine), RepeatMode.Reverse), label="a")
    val b by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(11000, easing = EaseInOutSine), RepeatMode.Reverse), label="b")
    Canvas(Modifier.fillMaxSize()) {
       
        // The first glow's centre moves from (0.2 w, 0.18 h) to (0.35 w, 0.26 h); its gradient
        // radius equals the circle radius, so it fades to nothing at the rim.
        drawCircle(
            brush = Brush.radialGradient(listOf(QPrimary.copy(alpha = 0.18f), Color.Transparent), radius = size.minDimension * 0.6f),
            center = Offset(size.width * (0.2f + 0.15f * a), size.height * (0.18f + 0.08f * a)),
            radius = size.minDimension * 0.6f
        )
      
        // The second glow moves from (0.85 w, 0.8 h) to (0.7 w, 0.7 h), with a radius of 0.55 of
        // the smaller side.
        drawCircle(
            brush = Brush.radialGradient(listOf(QSecondary.copy(alpha = 0.12f), Color.Transparent), radius = size.minDimension * 0.55f),
            center = Offset(size.width * (0.85f - 0.15f * b), size.height * (0.8f - 0.1f * b)),
            radius = size.minDimension * 0.55f
        )
    }
}

/**
 * A plain Material 3 button in the same colours; unlike GlowButton, it has distinct colours for
 * the disabled state.
 */
@Composable
private fun GlowButtonM3(text: String, modifier: Modifier = Modifier, onClick: () -> Unit, enabled: Boolean = true) {
    Button(
        onClick = onClick, modifier = modifier.height(54.dp), enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = QPrimary, contentColor = Color(0xFF00201A),
            disabledContainerColor = Color(0xFF1B2732), disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    ) { Text(text, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
}

/** Content of the first-run flow for a single [Step]:
 *  Language → Welcome → Method → Scanning → Done. */
@Composable
private fun AnimatedContentScope.OnboardingStepContent(
    step: Step,
    s: S,
    onFinish: (String) -> Unit,
    langState: MutableState<Lang>,
    stepState: MutableState<Step>,
    methodState: MutableState<Method>
) {
    // These keyless lambdas keep the state holders from the first composition, so callers must
    // pass the same holders each time. The finish lambdas are keyed on onFinish and read langState
    // when invoked, so the latest language code is reported.
    when (step) {
        // Both writes happen before the next recomposition, so Welcome appears already in the
        // picked language.
        Step.Language -> LanguagePicker(
            s,
            langState.value,
            remember {
                { picked: Lang ->
                    langState.value = picked
                    // Moving to Welcome in the same callback means the picker is never shown again
                    // unless stepState is set back to Language.
                    stepState.value = Step.Welcome
                }
            }
        )
        // Get started moves to the method choice.
        Step.Welcome -> Welcome(
            s,
            remember { { stepState.value = Step.Method } }
        )
        // The method is stored before the step changes, so Scanning reads the picked method when
        // it is first composed.
        Step.Method -> MethodPicker(
            s,
            remember {
                { picked: Method ->
                    methodState.value = picked
                    stepState.value = Step.Scanning
                }
            },
            remember(onFinish) { { onFinish(langState.value.code) } }
        )
        // methodState.value is read when this page composes; the scan's LaunchedEffect is keyed on
        // it.
        Step.Scanning -> Scanning(
            s,
            methodState.value,
            onBack = remember { { stepState.value = Step.Method } },
            onDone = remember { { stepState.value = Step.Done } }
        )
        // DoneScreen calls this on its own after its delay, which ends onboarding with the current
        // language code.
        Step.Done -> DoneScreen(
            s,
            remember(onFinish) { { onFinish(langState.value.code) } }
        )
    }
}
