/*
 * Shows a camera's gateway recordings and recent events, and plays a chosen recording in a dialog.
 * The gateway base and camera id both come from the camera's HLS stream url. An effect keyed on
 * base, camera id and chosen day fills the recording and event lists through Gateway. Tapping a
 * recording row sets playUrl, which opens PlaybackDialog with an ExoPlayer; dismissing clears
 * playUrl, and the player is released. Event rows load their snapshot thumbnails on the IO
 * dispatcher, each on its own.
 */
package com.gartania.qscam.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.integrations.Gateway
import com.gartania.qscam.ui.i18n.LocalT
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** `http://gateway:8080` from an hls url `http://gateway:8080/hls/<cam>.m3u8`. */
fun gatewayBaseOf(camera: Camera): String? = camera.streamUrl
    ?.takeIf { it.contains("/hls/") }
    ?.substringBefore("/hls/")

/** `<cam>` of that url: the gateway's own camera id (the app's id may differ, e.g. `gw-<cam>`). */
fun gatewayCamOf(camera: Camera): String = camera.streamUrl.orEmpty().substringAfter("/hls/").substringBefore(".m3u8")

/**
 * Gateway recordings and events for a camera: pick a day (Today / Yesterday),
 * list that day's recordings and play one in a dialog. Renders nothing when the
 * camera has no HLS url.
 */
@Composable
fun RecordingsSection(camera: Camera, modifier: Modifier = Modifier) {
    val t = LocalT.current
    val base = gatewayBaseOf(camera) ?: return
    // The formatter and both day strings are remembered, so they are computed once while this
    // section stays composed and do not change at midnight.
    val fmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    val today = remember { fmt.format(Date()) }
    // Yesterday is now minus 24 hours in milliseconds (86,400,000), formatted with the same
    // yyyy-MM-dd pattern.
    val yesterday = remember { fmt.format(Date(System.currentTimeMillis() - 86_400_000L)) }
    // Keyed on camera.id, so switching cameras resets the day to today, empties both lists and
    // shows the loading text again.
    var date by remember(camera.id) { mutableStateOf(today) }
    var recs by remember(camera.id) { mutableStateOf<List<Gateway.GwRecording>>(emptyList()) }
    var events by remember(camera.id) { mutableStateOf<List<Gateway.GwEvent>>(emptyList()) }
    var loading by remember(camera.id) { mutableStateOf(true) }
    // Not keyed on the camera: only a tap sets it and only dismissal clears it.
    var playUrl by remember { mutableStateOf<String?>(null) }

    // Restarts whenever base, camera id or day changes, and cancels a fetch still running. The two
    // fetches run one after the other. Events are capped at 50, do not depend on the day, and are
    // still refetched on each day change.
    LaunchedEffect(base, camera.id, date) {
        loading = true
        recs = Gateway.recordings(base, gatewayCamOf(camera), date)
        events = Gateway.events(base, gatewayCamOf(camera), 50)
        loading = false
    }

    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(t["recordings"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(top = 20.dp, bottom = 8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DateChip(t["today"], date == today) { date = today }
            DateChip(t["yesterday"], date == yesterday) { date = yesterday }
        }
        Spacer(Modifier.height(10.dp))
        // Loading is checked first, so the previous day's rows stay hidden until the new fetch
        // finishes.
        when {
            loading -> Text(t["loading"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            recs.isEmpty() -> Text(t["no_recordings"], color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            else -> {
                // This remember sits inside the else branch, so the formatter is recreated each
                // time the branch is entered again after loading or an empty result.
                val timeFmt = remember { SimpleDateFormat("HH:mm:ss", Locale.US) }
                // At most 60 rows are shown, and all of them are composed eagerly in this Column
                // rather than lazily.
                recs.take(60).forEach { r ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .clickable { playUrl = r.url }
                            .padding(horizontal = 4.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // A positive startMs is shown as device-local wall time. Otherwise the
                        // file name is shown, for example when startMs is 0.
                        Text(if (r.startMs > 0) timeFmt.format(Date(r.startMs)) else r.file,
                            color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
                        // Size is divided by 1,000,000, so the label is in decimal megabytes.
                        Text("${r.size / 1_000_000} MB · ▶", color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }

        // Shown whenever events exist, even while the recording list is still loading.
        if (events.isNotEmpty()) {
            Text(t["events"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 18.dp, bottom = 6.dp))
            val evFmt = remember { SimpleDateFormat("HH:mm:ss", Locale.US) }
            // Only the first 30 of the up to 50 fetched events get rows.
            events.take(30).forEach { e ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    SnapThumb(e.snap, modifier = Modifier.size(64.dp, 40.dp).clip(RoundedCornerShape(6.dp)))
                    Column(Modifier.weight(1f)) {
                        // Score is treated as a fraction and truncated to a percent, so 0.876
                        // shows as 87%. A score of 0 or less adds no percent.
                        Text(
                            e.type + (if (e.score > 0) "  ${(e.score * 100).toInt()}%" else ""),
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Objects are appended only when there are two or more, for example a time
                        // followed by " · person, car". A single object adds nothing.
                        Text(
                            evFmt.format(Date(e.ts)) +
                                (if (e.objects.size > 1) " · " + e.objects.joinToString(", ") else ""),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }

    // Placed outside the Column, so the dialog exists exactly while playUrl is non-null.
    playUrl?.let { PlaybackDialog(url = it, onDismiss = { playUrl = null }) }
}

/** True when the camera's stream url points at a gateway. */
fun hasGatewayRecordings(camera: Camera): Boolean = gatewayBaseOf(camera) != null

/**
 * Draws a pill-shaped day selector. When active it has a primary fill, a transparent border, a
 * fixed dark text color and semi-bold weight. When inactive it has a surface fill, an outline
 * border and normal weight.
 */
@Composable
private fun DateChip(label: String, active: Boolean, onClick: () -> Unit) {
    Text(
        label,
        modifier = Modifier.clip(RoundedCornerShape(20.dp))
            .background(if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (active) Color.Transparent else MaterialTheme.colorScheme.outline, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 7.dp),
        color = if (active) Color(0xFF04211C) else MaterialTheme.colorScheme.onBackground,
        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * Shows an event snapshot cropped into the given modifier's bounds, or a surfaceVariant box until
 * a bitmap is available.
 */
@Composable
private fun SnapThumb(url: String?, modifier: Modifier = Modifier) {
    // Keyed on url, so a new url clears the old bitmap and the placeholder shows until the new
    // fetch assigns a result.
    var bm by remember(url) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(url) {
        // A null or blank url skips the fetch and keeps the placeholder. Otherwise fetchThumbnail
        // runs on Dispatchers.IO, and its result, which may be null, is stored.
        bm = if (url.isNullOrBlank()) null else withContext(Dispatchers.IO) { fetchThumbnail(url) }
    }
    // Copied to a local val because the delegated var cannot be smart-cast to non-null.
    val cur = bm
    if (cur != null) {
        Image(bitmap = cur.asImageBitmap(), contentDescription = null, modifier = modifier,
            contentScale = ContentScale.Crop)
    } else {
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    }
}

/**
 * Plays one recording url in a modal dialog and ties the player's lifetime to that url.
 */
@Composable
private fun PlaybackDialog(url: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // One player is built per url, given the media item, prepared and set to start as soon as it
    // is ready.
    val exo = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url)); prepare(); playWhenReady = true
        }
    }
    // Uses the same key as the remember above, so each player is released when the url changes or
    // the dialog leaves composition.
    DisposableEffect(url) { onDispose { exo.release() } }
    Dialog(onDismissRequest = onDismiss) {
        // A 16:9 rounded box with a dark background. AndroidView hosts the view that
        // PlayerViewFactory builds for this player.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(14.dp)).background(Color(0xFF05090E)),
            contentAlignment = Alignment.TopStart
        ) { AndroidView(factory = PlayerViewFactory(exo), modifier = Modifier.fillMaxSize()) }
    }
}
