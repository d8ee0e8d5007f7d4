package com.gartania.qscam.ui.screens

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.i18n.LocalT
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** A site's share text: its name, then each of its cameras' payloads, a blank line apart. */
fun sitePayload(siteId: String): String =
    (listOf(MockData.siteName(siteId)) + MockData.camerasForSite(siteId).map { cameraPayload(it) }).joinToString("\n\n")

/** What another QSCam user needs to add [camera]: its name, then its stream URL when known. */
fun cameraPayload(camera: Camera): String = listOfNotNull(camera.name, camera.streamUrl).joinToString("\n")

// A URL with user:pass@ in it carries access details.
private val creds = Regex("://[^\\s/@]+:[^\\s/@]*@")

/** [payload] as a QR code (one pixel per module), or null when it does not fit in one. */
private fun qrBitmap(payload: String): ImageBitmap? = runCatching {
    val m = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    val px = IntArray(m.width * m.height) { if (m.get(it % m.width, it / m.width)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888).asImageBitmap()
}.getOrNull()

/** Shares [payload] as a QR code and as text: copy it, send it by email, or cancel. */
@Composable
fun ShareDialog(title: String, payload: String, onDismiss: () -> Unit) {
    val t = LocalT.current
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val qr = remember(payload) { qrBitmap(payload) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                qr?.let {
                    Image(it, t["scan_to_add"], Modifier.size(200.dp).background(Color.White), filterQuality = FilterQuality.None)
                    Text(t["scan_to_add"], style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 6.dp, bottom = 12.dp))
                }
                Text(payload, style = MaterialTheme.typography.bodyMedium)
                if (creds.containsMatchIn(payload)) {
                    Text(t["share_creds_note"], color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 12.dp))
                }
            }
        },
        confirmButton = {
            Row {
                TextButton(onClick = { clipboard.setText(AnnotatedString(payload)); onDismiss() }) { Text(t["copy"]) }
                TextButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, payload)
                    ctx.startActivity(Intent.createChooser(send, t["share_via_email"]))
                    onDismiss()
                }) { Text(t["share_via_email"]) }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(t["cancel"]) } },
    )
}
