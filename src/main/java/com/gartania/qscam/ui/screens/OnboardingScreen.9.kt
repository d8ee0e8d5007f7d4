package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.data.Discovery
import com.gartania.qscam.data.FoundDevice
import com.gartania.qscam.ui.theme.QPrimary
import com.gartania.qscam.ui.theme.QSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.sign

// Initial vertical offset for found rows sliding into the list
private val slideInOffset: (Int) -> Int = { height -> if (height != 0) 24 * height.sign else 0 }

// ─────────────────────────── STRINGS ───────────────────────────────
@Composable
private fun rememberOnboardStrings(): OnboardingStrings {
    val lang = localeLangOr(AppPrefs.Lang.EN)
    // Any language other than BS falls back to the English strings.
    return remember(lang) { if (lang == AppPrefs.Lang.BS) OnboardingStrings.BS else OnboardingStrings.EN }
}

// ─────────────────────────── ROOT ──────────────────────────────────
@Composable
fun OnboardingScreen(onDone: (List<FoundDevice>) -> Unit, fileMode: Boolean = false) {
    val s = rememberOnboardStrings()
    // 0: welcome, 1: choose connection, 2: scanning, 3: all-set
    var step by rememberSaveable { mutableStateOf(if (fileMode) 1 else 0) }
    var method by remember { mutableStateOf(Method.LAN) }

    Box(Modifier.fillMaxSize().background(Aurora)) {
        StarField()
        // Moving to a higher step slides the new screen in from a fifth of the width on the right.
        // Moving back slides it in from the left.
        AnimatedContent(
            targetState = step,
            transitionSpec = {
                (fadeIn(tween(320)) + slideInHorizontally { w -> if (targetState > initialState) w / 5 else -w / 5 } togetherWith
                    fadeOut(tween(240)) + slideOutHorizontally { w -> if (targetState > initialState) -w / 5 else w / 5 })
            },
            label = "onb"
        ) { cur ->
            when (cur) {
                0     -> Welcome(s) { step = 1 }
                // A null method skips scanning and finishes onboarding with an empty list.
                1     -> ChooseMode(s, fileMode, { step = 0 }) { m -> if (m == null) onDone(emptyList()) else { method = m; step = 2 } }
                2     -> Scanning(s, method, { step = 3 }) { step = 1 }
                else  -> AllSet(s) { onDone(emptyList()) }
            }
        }
    }
}

// ─────────────────────────── SCANNING ──────────────────────────────
@Composable
private fun Scanning(s: S, method: Method, onDone: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // found holds the display rows and devices the matching FoundDevice values. Both are appended
    // together, so their sizes stay equal.
    val found = remember { mutableStateListOf<Found>() }
    val devices = remember { mutableStateListOf<FoundDevice>() }
    var scanning by remember { mutableStateOf(true) }
    var deep by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    fun commit() {
        onDone()
    }

    // Keyed on method, so discovery restarts only when the method changes. On LAN each device gets
    // a haptic tick and a chime as it arrives.
    LaunchedEffect(method) {
        if (method == Method.LAN) {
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
        // Reached after the LAN pass or after the fixed 1400 ms wait, so every method ends in the
        // not-scanning state.
        scanning = false
        // The closing chime plays only when at least one device was found.
        if (found.isNotEmpty()) chime(24, 25)
    }

    Column(
        Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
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
            Text(
                when (method) {
                    Method.LAN -> s.lanT
                    Method.BLUETOOTH -> s.btT
                    Method.QR -> s.qrT
                },
                color = QSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium
            )
        }
        Spacer(Modifier.height(20.dp))
        when (method) {
            // QR shows the scanner in place of the radar.
            Method.QR -> QrScanner()
            else -> Radar(scanning)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            if (scanning) "${s.scanning}  ${s.found(found.size)}" else s.ready(found.size),
            color = if (scanning) QPrimary else MaterialTheme.colorScheme.onBackground,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(16.dp))
        Column(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The empty message appears only after scanning ends, never while results may still
            // come in.
            if (!scanning && found.isEmpty()) {
                Text(
                    s.noneFound,
                    Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp
                )
            }
            // Each row fades in and slides from 24 px below, whatever its height, because
            // slideInOffset maps any nonzero height to 24 times its sign. A 60 px row starts 24 px
            // lower.
            found.forEach { f ->
                AnimatedVisibility(
                    visible = true,
                    enter = fadeIn(tween(350)) + slideInVertically(initialOffsetY = slideInOffset)
                ) {
                    FoundRow(f)
                }
            }
        }
        // Enabled only after the first pass ends and while no deep scan runs. The label shows
        // addReady while scanning, cont when nothing was found, and otherwise the device count.
        GlowButton(
            if (scanning) s.addReady else if (found.isEmpty()) s.cont else s.addN(found.size),
            Modifier.fillMaxWidth(),
            remember(onDone) { { commit() } },
            !scanning && !deep
        )
        // The deep scan is offered only for LAN, once the first pass has finished.
        if (method == Method.LAN && !scanning) {
            TextButton(
                onClick = {
                    deep = true
                    scope.launch {
                        // The rerun skips any device already in devices, so only new entries are
                        // added. Matching relies on FoundDevice equality, and these additions
                        // bring no haptic or chime.
                        Discovery.onvif(ctx).forEach { d ->
                            if (d !in devices) {
                                devices.add(d)
                                found.add(Found(d.name, "${d.host} \u00b7 ${d.vendor}"))
                            }
                        }
                        deep = false
                    }
                },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enabled = !deep
            ) {
                Text(if (deep) s.deepBusy else s.deepScan, color = QSecondary)
            }
        }
        Spacer(Modifier.height(6.dp))
    }
}
