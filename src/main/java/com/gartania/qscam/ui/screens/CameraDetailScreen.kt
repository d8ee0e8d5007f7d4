/*
 * Renders the detail view for one camera: a header, the live feed, a row of control buttons, a PTZ
 * pad and preset chips for PTZ cameras, then either gateway recordings or a mock timeline, and
 * finally the settings section. The snapshot button asks CameraFeed for a capture by bumping a
 * remembered counter that CameraFeed watches. Each PTZ tap goes to ptzNudge, which uses the host
 * and credentials parsed from the RTSP stream URL to send an ONVIF move and, 600 ms later, a stop.
 * The Talk, Record, Night and Siren buttons only show a toast, and the preset chips only change
 * which chip is highlighted.
 */
package com.gartania.qscam.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Onvif
import com.gartania.qscam.ui.i18n.LocalT
import com.gartania.qscam.ui.i18n.Tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun CameraDetailScreen(camera: Camera, onBack: () -> Unit, modifier: Modifier = Modifier) {
    val tr = LocalT.current
    val ctx = LocalContext.current
    // This scope belongs to the composition and is handed to ptzNudge. It is cancelled when this
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Bumped by the snapshot control; drives a fresh frame capture in CameraFeed.
    var snapReq by remember(camera.id) { mutableIntStateOf(0) }
    // Camera host extracted from the stream URL (after the credentials if present), used for ONVIF requests.
    val onvifHost = camera.streamUrl?.let { url ->
        Regex("@([^/:]+)").find(url)?.groupValues?.get(1)
            ?: Regex("rtsp://([^/@:]+)").find(url)?.groupValues?.get(1)
    }
    // RTSP creds (user:pass) for ONVIF auth
    val rtspCreds = camera.streamUrl?.let { Regex("rtsp://([^:/@]+):([^@]+)@").find(it) }

    // The whole screen scrolls as one column, so the sections below stack to whatever height they
    // need.
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, tr["back"],
                    tint = MaterialTheme.colorScheme.onBackground)
            }
            Column {
                Text(camera.name, color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium)
                // The subtitle joins the translated zone, the site name from MockData, and the
                // vendor and model, separated by middle dots.
                Text("${tr.zone(camera.zone)} · ${MockData.siteName(camera.siteId)} \u00B7 ${camera.vendor} ${camera.model}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }

        // CameraFeed takes a frame whenever snapshotTrigger changes and reports through
        // onSnapshot, which shows the saved or failed message.
        CameraFeed(
            camera = camera,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .aspectRatio(16f / 9f).clip(RoundedCornerShape(16.dp)),
            snapshotTrigger = snapReq,
            onSnapshot = { saved ->
                val msg = if (saved) tr["snap_saved"] else tr["snap_fail"]
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            }
        )

        // Control row — Talk · Snapshot · Record · Night · Siren
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            // Talk, Record, Night and Siren send nothing to the camera. Each one only shows the
            // needs_gateway toast.
            ControlButton(Icons.Filled.Mic, tr["control_talk"]) {
                Toast.makeText(ctx, tr["needs_gateway"], Toast.LENGTH_SHORT).show()
            }
            ControlButton(Icons.Filled.CameraAlt, tr["control_snapshot"]) {
                // Request a capture of the current live frame.
                if (!camera.streamUrl.isNullOrBlank()) {
                    // Any change to the counter's value is a new request for CameraFeed. The
                    // counter is remembered per camera.id, so it starts again at 0 when a
                    // different camera is shown. A null or blank stream URL never bumps it and
                    // shows snap_no_stream instead.
                    snapReq += 1
                } else {
                    Toast.makeText(ctx, tr["snap_no_stream"], Toast.LENGTH_SHORT).show()
                }
            }
            ControlButton(Icons.Filled.FiberManualRecord, tr["control_record"],
                tint = MaterialTheme.colorScheme.error) {
                Toast.makeText(ctx, tr["needs_gateway"], Toast.LENGTH_SHORT).show()
            }
            ControlButton(Icons.Filled.DarkMode, tr["control_night"]) {
                Toast.makeText(ctx, tr["needs_gateway"], Toast.LENGTH_SHORT).show()
            }
            ControlButton(Icons.Filled.NotificationsActive, tr["control_siren"],
                tint = MaterialTheme.colorScheme.secondary) {
                Toast.makeText(ctx, tr["needs_gateway"], Toast.LENGTH_SHORT).show()
            }
        }

        // PTZ control — only for PTZ-capable cameras.
        if (camera.ptz) {
            // Everything from here down to the preset row is composed only while camera.ptz is
            // true.
            Text(tr["ptz_control"], style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp))
            // Each pad tap passes the parsed host, the credentials and the screen scope to
            // ptzNudge, together with that key's pan, tilt and zoom values.
            PtzPad(
                modifier = Modifier.padding(horizontal = 16.dp),
                onMove = { x, y, z -> ptzNudge(onvifHost, tr, rtspCreds, scope, ctx, x, y, z) }
            )
            Text(tr["ptz_presets"], style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp))
            // The selected preset is remembered per camera and starts at the first entry. first()
            // throws NoSuchElementException if MockData.ptzPresets is empty.
            var preset by remember(camera.id) { mutableStateOf(MockData.ptzPresets.first()) }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The chip label is looked up under the key "preset_" plus the lowercased preset
                // name. Tapping a chip only changes the highlighted selection.
                MockData.ptzPresets.forEach { p ->
                    PresetChip(tr["preset_${p.lowercase()}"], p == preset) { preset = p }
                }
            }
        }

        // Cameras with gateway recordings get the RecordingsSection;
        // all other cameras fall back to the mock TimelineBar below.
        if (hasGatewayRecordings(camera)) {
            // Which branch is taken depends only on hasGatewayRecordings(camera). The mock
            // timeline below is shown when it returns false.
            RecordingsSection(camera = camera)
        } else {
            Text(tr["timeline"], style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp))
            TimelineBar(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // The first three hour labels are fixed strings. Only the final "now" label is
                // translated.
                listOf("16:00", "17:00", "18:00", tr["now"]).forEach { t ->
                    Text(t, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The settings section is shown for every camera, whether or not it has PTZ or recordings.
        CameraSettingsSection(camera = camera)
    }
}

/**
 * Draws a 52 dp circular button with its label underneath. The label also serves as the icon's
 * content description. The clip comes before clickable, so the touch ripple stays inside the
 * circle.
 */
@Composable
private fun ControlButton(
    icon: ImageVector, label: String,
    tint: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit = {},
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(52.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape).clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) { Icon(icon, label, tint = tint) }
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
    }
}

// PTZ pad: an arrow D-pad with a center Home, plus a zoom rocker. Each tap calls
// onMove with a pan/tilt/zoom velocity.
@Composable
private fun PtzPad(onMove: (pan: Float, tilt: Float, zoom: Float) -> Unit, modifier: Modifier = Modifier) {
    val tr = LocalT.current
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // D-pad (pan/tilt)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Each arrow key sends a velocity on one axis only, at 0.6 or -0.6. Up is positive
            // tilt, right is positive pan, and zoom in is positive zoom.
            PtzKey(Icons.Filled.KeyboardArrowUp, tr["ptz_tiltup"]) { onMove(0f, 0.6f, 0f) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                PtzKey(Icons.AutoMirrored.Filled.KeyboardArrowLeft, tr["ptz_panleft"]) { onMove(-0.6f, 0f, 0f) }
                // Home sends all zeros through the same ptzNudge path. It is therefore a
                // zero-velocity move followed by a stop, not a separate home command.
                PtzKey(Icons.Filled.Home, tr["ptz_home"], accent = true) { onMove(0f, 0f, 0f) }
                PtzKey(Icons.AutoMirrored.Filled.KeyboardArrowRight, tr["ptz_panright"]) { onMove(0.6f, 0f, 0f) }
            }
            PtzKey(Icons.Filled.KeyboardArrowDown, tr["ptz_tiltdown"]) { onMove(0f, -0.6f, 0f) }
        }
        // Zoom rocker
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(tr["zoom"], style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(bottom = 6.dp))
            PtzKey(Icons.Filled.Add, tr["zoom_in"]) { onMove(0f, 0f, 0.6f) }
            // This empty 8 dp box only spaces the two zoom keys apart.
            Box(Modifier.height(8.dp))
            PtzKey(Icons.Filled.Remove, tr["zoom_out"]) { onMove(0f, 0f, -0.6f) }
        }
    }
}

/**
 * Draws one 48 dp rounded key. The 4 dp padding on every side gives each key a 56 dp footprint on
 * the pad. The accent key swaps to the primary background and a transparent border.
 */
@Composable
private fun PtzKey(icon: ImageVector, label: String, accent: Boolean = false, onClick: () -> Unit = {}) {
    val bg = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    // On the accent key the icon uses a fixed colour rather than a theme colour.
    val fg = if (accent) Color(0xFF04211C)
             else MaterialTheme.colorScheme.onBackground
    val border = if (accent) Color.Transparent
                 else MaterialTheme.colorScheme.outline
    Box(
        Modifier.padding(4.dp).size(48.dp).clip(RoundedCornerShape(12.dp))
            .background(bg).border(1.dp, border, RoundedCornerShape(12.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Icon(icon, label, tint = fg) }
}

/**
 * Draws a pill-shaped preset label. The padding is applied after clickable, so the whole padded
 * pill responds to taps. A selected chip uses the primary background, a fixed text colour and no
 * visible border.
 */
@Composable
private fun PresetChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val fg = if (selected) Color(0xFF00201A)
             else MaterialTheme.colorScheme.onBackground
    val border = if (selected) Color.Transparent
                 else MaterialTheme.colorScheme.outline
    Text(label, modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(bg)
        .border(1.dp, border, RoundedCornerShape(20.dp))
        .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        color = fg, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
}

/**
 * Draws a decorative strip that is not tied to any recording data. Each tick's position comes only
 * from the fixed fractions below.
 */
@Composable
private fun TimelineBar(modifier: Modifier = Modifier) {
    // Illustrative recording ticks
    Box(
        modifier.height(28.dp).clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Each pair is a fraction of the bar's width together with the colour of the tick drawn
        // there.
        val ticks = listOf(0.18f to MaterialTheme.colorScheme.primary,
            0.46f to MaterialTheme.colorScheme.secondary,
            0.72f to MaterialTheme.colorScheme.error,
            0.90f to MaterialTheme.colorScheme.secondary)
        // Each tick sits in its own box that fills frac of the width, with the tick aligned to
        // that box's end. The tick's right edge therefore lands at that fraction: 0.46 on a 300 dp
        // bar puts it at 138 dp. All the boxes overlap inside the parent Box.
        ticks.forEach { (frac, color) ->
            Box(Modifier.fillMaxWidth(frac).height(28.dp), contentAlignment = Alignment.CenterEnd) {
                Box(Modifier.size(width = 4.dp, height = 20.dp).clip(RoundedCornerShape(2.dp)).background(color))
            }
        }
    }
}

// Launches ptzMove; on success, calls ptzStop after 600 ms. Toasts on failure.
private fun ptzNudge(
    onvifHost: String?, tr: Tr, rtspCreds: MatchResult?,
    scope: CoroutineScope, ctx: Context,
    pan: Float, tilt: Float, zoom: Float,
) {
    // The host is null when the stream URL is null or neither host pattern matches. In that case
    // no request is sent.
    if (onvifHost == null) {
        Toast.makeText(ctx, tr["needs_gateway_ptz"], Toast.LENGTH_SHORT).show(); return
    }
    // Credentials are percent-decoded from the user:pass part of the stream URL, where a '+' stays
    // a '+'. With no such part, both user and pass are empty strings and the request still goes out.
    val user = rtspCreds?.groupValues?.get(1)?.let { Uri.decode(it) } ?: ""
    // The password is everything between the first ':' after the user and the next '@'. An escaped
    // value such as "p%40x" decodes to "p@x".
    val pass = rtspCreds?.groupValues?.get(2)?.let { Uri.decode(it) } ?: ""
    // The scope comes from rememberCoroutineScope in the screen. Leaving the screen cancels it, but
    // the move and the stop run on as NonCancellable, so a moving camera is always stopped.
    scope.launch {
        // ptzMove reports success as a Boolean. The call runs under NonCancellable, so the request
        // is not interrupted partway through by cancellation of the screen's scope.
        val ok = withContext(NonCancellable) { Onvif.ptzMove(onvifHost, user, pass, pan, tilt, zoom) }
        if (!ok) {
            // A failed move shows ptz_fail. The return that follows means no stop request is sent.
            Toast.makeText(ctx, tr["ptz_fail"], Toast.LENGTH_SHORT).show()
            return@launch
        }
        // The camera keeps moving at the requested velocity for 600 ms, and then a stop is sent.
        // Each tap launches its own coroutine. A second tap within 600 ms starts a move while the
        // first tap's stop is still pending, and that stop can arrive during the second move.
        withContext(NonCancellable) { delay(600); Onvif.ptzStop(onvifHost, user, pass) }
    }
}
