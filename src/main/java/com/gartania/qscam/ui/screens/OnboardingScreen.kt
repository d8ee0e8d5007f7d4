package com.gartania.qscam.ui.screens

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.Color
import com.gartania.qscam.ui.i18n.Lang

/** Background and glow colours of the onboarding screens. */
private val Bg0 = Color(0xFF0B1016)
private val Bg1 = Color(0xFF0E1A22)
private val Glow = Color(0xFF12B39B)

/**
 * Plays the given tones one after another, 200 ms apart, then releases the tone generator.
 */
private fun chime(vararg tones: Int) {
    // This try only covers building the generator and posting. The posted callbacks run later,
    // outside it, so each one wraps its own call in runCatching.
    try {
        // The ToneGenerator constructor throws when audio cannot be set up, and the catch below
        // absorbs that. Volume 80 is on the generator's 0–100 scale and applies to the
        // notification stream.
        val tg = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
        // Posting to the main looper means chime can be called from any thread. All tone and
        // release callbacks run in order on the UI thread.
        val h = Handler(Looper.getMainLooper())
        // This is the delay in ms from now for the next tone; the first tone plays at once.
        var t = 0L
        // Every tone is queued up front, and nothing here waits. The function returns before any
        // sound plays.
        tones.forEach { tone ->
            h.postDelayed({ runCatching { tg.startTone(tone, 160) } }, t)
            // A 200 ms step against a 160 ms tone leaves a 40 ms gap, so consecutive tones never
            // overlap on the single generator.
            t += 200L
        }
        // Release is scheduled 250 ms after the last tone's slot, so every tone has finished
        // first. For three tones, the starts are 0, 200 and 400 ms, t ends at 600, and release
        // runs at 850 ms, 290 ms after the last 160 ms tone stops. With no tones, release still
        // runs at 250 ms.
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
 * The when has no else branch, so every Lang value must have a bundle here or the file does not
 * compile. A new S, with new lambdas, is built on every call.
 */
private fun strings(l: Lang): S = when (l) {
    /**
     * The English plurals use the singular only when n == 1, so 0 reads "0 devices".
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
     * In French, s3BigSuccess and s3BigDone add "s" to both noun and participle for every count
     * but 1. For example, 3 gives "3 appareils trouvés".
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
     * The Arabic lambdas do not branch on the count, and the same text serves every n.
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
     * The Spanish s3BigSuccess pluralises noun and participle for every count but 1. s3BigDone
     * does not branch on the count.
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
     * The German plural appends "e" for every count but 1: 1 gives "1 Gerät", 2 gives "2 Geräte".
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
     * The Italian text swaps the ending letter instead of appending one: 1 gives "dispositivo
     * trovato", 4 gives "dispositivi trovati".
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
