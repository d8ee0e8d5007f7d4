/*
 * Builds the screen that adds or edits a camera, where AddCameraScreen switches between ScanPane
 * and ManualForm. A device picked in the scan is written to PrefillBus, and the screen then flips
 * to the manual form, which seeds its fields from that bus when it is first composed. ManualForm
 * turns its fields into one stream URL, checks it with Rtsp.pathValid on a coroutine, and hands a
 * Camera to onSave only after that check passes. PrefillBus is the only state the two panes share,
 * so it must be set before ManualForm composes.
 */
package com.gartania.qscam.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.Discovery
import com.gartania.qscam.data.FoundDevice
import com.gartania.qscam.data.Rtsp
import com.gartania.qscam.ui.i18n.LocalT
import kotlinx.coroutines.launch

/**
 * Adds a camera ([editing] null) or edits one: a network scan or a manual form (an RTSP URL, or
 * ONVIF IP, port, path and credentials). The stream is checked with an RTSP DESCRIBE before
 * [onSave] gets the camera; an edit keeps the camera's id.
 */
@Composable
fun AddCameraScreen(onSave: (Camera) -> Unit, onCancel: () -> Unit, editing: Camera?, modifier: Modifier = Modifier) {
    val t = LocalT.current
    // The manual form starts from the bus: the edited camera's fields, or empty for a new one.
    remember(editing) { if (editing != null) PrefillBus.set(editing.name, "", editing.streamUrl ?: "", false) else PrefillBus.clear() }
    // An edit opens straight on the manual form, and because the chips are hidden below, it cannot
    // reach the scan.
    var method by remember { mutableStateOf(if (editing != null) AddMethod.MANUAL else AddMethod.SCAN) }

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(t[if (editing != null) "edit_camera" else "add_camera"], Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
            TextButton(onClick = onCancel) { Text(t["cancel"]) }
        }
        if (editing == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(method == AddMethod.SCAN, { method = AddMethod.SCAN }, { Text(t["add_scan"]) })
                FilterChip(method == AddMethod.MANUAL, { method = AddMethod.MANUAL }, { Text(t["add_manual"]) })
            }
        }
        when (method) {
            // A picked device fills the bus; switching to MANUAL composes a fresh form that reads it.
            AddMethod.SCAN -> ScanPane { d -> PrefillBus.set(d.name, d.host, "", true); method = AddMethod.MANUAL }
            AddMethod.MANUAL -> ManualForm(onSave, editing)
        }
    }
}

@Composable
private fun ScanPane(onPick: (FoundDevice) -> Unit) {
    val t = LocalT.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // devices and found are appended together, as in onboarding's scan.
    val devices = remember { mutableStateListOf<FoundDevice>() }
    val found = remember { mutableStateListOf<Found>() }
    var scanning by remember { mutableStateOf(true) }
    // This is kept as a State object, not a delegated var, so it can be handed to
    // DeepScanCollector together with the two lists.
    val deep = remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }

    // Runs once when the pane is first composed; scanning turns false when the probe returns,
    // whether or not it found devices.
    LaunchedEffect(Unit) {
        Discovery.onvif(ctx).forEach { d -> devices.add(d); found.add(Found(d.name, "${d.host} \u00b7 ${d.vendor}")) }
        scanning = false
    }

    Text(
        when {
            scanning -> t["scanning_lan"]
            // An empty list reads as none found only after the probe finishes. With 3 devices, the
            // %d in scan_found becomes 3.
            found.isEmpty() -> t["scan_none"]
            else -> t["scan_found"].replace("%d", found.size.toString())
        },
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
    // A tap picks devices[i] by the row's index in found, so the two lists must stay the same
    // length and order.
    found.forEachIndexed { i, f ->
        Column(Modifier.fillMaxWidth().clickable { onPick(devices[i]) }.padding(vertical = 8.dp)) {
            Text(f.name, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge)
            Text(f.meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
    // The deep-scan button appears only once the first probe is done, and it stays disabled while
    // deep.value is true.
    if (!scanning) {
        TextButton(onClick = { deep.value = true; scope.launch { DeepScanCollector.collectDeepScan(ctx, devices, found, deep) } }, enabled = !deep.value) {
            Text(if (deep.value) t["deep_busy"] else t["deep_scan"])
        }
    }
    // QR and Bluetooth have no setup path here; each shows what its string says.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { note = t["scan_hint"] }) { Text(t["add_qr"]) }
        OutlinedButton(onClick = { note = t["add_bt_note"] }) { Text(t["add_bluetooth"]) }
    }
    note?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }
}

@Composable
private fun ManualForm(onSave: (Camera) -> Unit, editing: Camera?) {
    val t = LocalT.current
    val scope = rememberCoroutineScope()
    // Each field is seeded from PrefillBus once, when the form is first composed; later changes to
    // the bus do not reach a form already on screen.
    var mode by remember { mutableStateOf(if (PrefillBus.onvif) Manual.ONVIF else Manual.RTSP) }
    var name by remember { mutableStateOf(PrefillBus.name) }
    var url by remember { mutableStateOf(PrefillBus.url) }
    var ip by remember { mutableStateOf(PrefillBus.ip) }
    // Port, path and credentials start fresh even for an edit; 554 is the usual RTSP port.
    var port by remember { mutableStateOf("554") }
    var path by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Checks the input and builds the stream URL. It then checks the stream off the UI thread and
    // saves only if the stream answers.
    fun add() {
        // RTSP mode requires the URL and ONVIF mode requires the IP; the name is required in both.
        if (name.isBlank() || (if (mode == Manual.RTSP) url else ip).isBlank()) { error = t["add_missing"]; return }
        // ONVIF fields make rtsp://user:pass@ip:port/path, the credentials URL-encoded.
        val creds = if (user.isNotBlank()) "${Uri.encode(user)}:${Uri.encode(pass)}@" else ""
        val stream = if (mode == Manual.RTSP) url.trim() else "rtsp://$creds${ip.trim()}:${port.trim()}/${path.trim().trimStart('/')}"
        // The check needs the parts back out of the URL, so both modes are parsed the same way,
        // including a URL typed in RTSP mode.
        val u = Uri.parse(stream)
        val host = u.host ?: ""
        val streamPath = (u.encodedPath ?: "") + (u.encodedQuery?.let { "?$it" } ?: "")
        // The user info stays encoded here. The user and password are split at the first colon and
        // decoded only when passed to the check, with an empty password when there is no colon.
        val info = u.encodedUserInfo ?: ""
        error = null; busy = true
        // The check runs on the screen's coroutine scope. busy was set just before, and the button
        // stays disabled while busy, so a second tap cannot start another check.
        scope.launch {
            // An unchanged URL was checked when the camera came in (or is a gateway's HLS URL), so
            // an edit of the name alone needs no DESCRIBE.
            val ok = host.isNotBlank() && (stream == editing?.streamUrl || Rtsp.pathValid(host, if (u.port > 0) u.port else 554,
                streamPath, Uri.decode(info.substringBefore(":")), Uri.decode(info.substringAfter(":", ""))))
            // busy clears before the result is read, so a failed check leaves the form editable
            // with the error shown.
            busy = false
            if (!ok) { error = t["resolve_fail"]; return@launch }
            onSave(editing?.copy(name = name.trim(), streamUrl = stream) ?: Camera(
                "cam-" + Regex("[^A-Za-z0-9]").replace(host + streamPath, "-"), name.trim(), "", true,
                Color(0xFF13303A), Color(0xFF0C1720), siteId = "home", vendor = if (mode == Manual.RTSP) "RTSP" else "ONVIF",
                ptz = mode == Manual.ONVIF, streamUrl = stream, localOnly = true, status = CameraStatus.ONLINE,
            ))
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(mode == Manual.RTSP, { mode = Manual.RTSP }, { Text(t["add_mode_rtsp"]) })
        FilterChip(mode == Manual.ONVIF, { mode = Manual.ONVIF }, { Text(t["add_mode_onvif"]) })
    }
    Field(t["add_name"], name) { name = it }
    // Switching mode hides the other mode's fields but keeps their values, and add() reads only
    // the fields of the current mode.
    if (mode == Manual.RTSP) {
        Field(t["add_rtsp_url"], url, hint = t["add_rtsp_hint"]) { url = it }
    } else {
        Field(t["add_ip"], ip) { ip = it }
        Field(t["add_port"], port, number = true) { port = it }
        Field(t["add_path"], path) { path = it }
        Field(t["add_user"], user) { user = it }
        Field(t["add_pass"], pass, secret = true) { pass = it }
    }
    if (busy) Text(t["resolving"], color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
    Button(onClick = { add() }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(t[if (editing != null) "save" else "add_action"]) }
    Text(t["add_local_note"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun Field(label: String, value: String, secret: Boolean = false, number: Boolean = false, hint: String? = null, onChange: (String) -> Unit) {
    // The hint shows as a placeholder only when given; secret masks the text, and number asks for
    // a numeric keyboard.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        placeholder = hint?.let { { Text(it) } },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else KeyboardType.Text),
    )
}
