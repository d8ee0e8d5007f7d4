/*
 * Renders a camera tile as either a gradient placeholder with badges or a live ExoPlayer stream
 * with a connecting spinner, a tap-to-retry error overlay and snapshot capture. CameraFeed picks
 * the branch from the stream URL, and StreamFeed builds a player for each URL and retry count,
 * with listener callbacks driving the overlay state. The PlayerView created by the AndroidView
 * factory is kept in state so that a change in snapshotTrigger can hand it to captureFrame.
 * captureFrame copies the video surface's pixels into a bitmap, and only if that succeeds does
 * saveToGallery write them to MediaStore as a JPEG.
 */
package com.gartania.qscam.ui.screens

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.ui.PlayerView
import com.gartania.qscam.data.Camera
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.FeedLabel
import com.gartania.qscam.ui.LiveBadge
import com.gartania.qscam.ui.feedBrush
import com.gartania.qscam.ui.i18n.LocalT
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Shows a camera's live stream, or a gradient placeholder when the camera has no stream URL.
 * HTTP and .m3u8 URLs are played as HLS, everything else as RTSP over TCP.
 */
@Composable
fun CameraFeed(
    camera: Camera,
    modifier: Modifier = Modifier,
    showBadges: Boolean = true,
    snapshotTrigger: Int = 0,
    onSnapshot: (Boolean) -> Unit = {},
) {
    val streamUrl = camera.streamUrl
    // Null, empty and whitespace-only URLs all take the placeholder, and the early return keeps
    // StreamFeed from ever receiving a blank URL.
    if (streamUrl.isNullOrBlank()) {
        Box(
            modifier = modifier.background(feedBrush(camera.gradientStart, camera.gradientEnd)),
            contentAlignment = Alignment.TopStart,
        ) {
            if (showBadges) {
                LiveBadge(Modifier.align(Alignment.TopStart).padding(12.dp))
                FeedLabel(camera.name, Modifier.align(Alignment.BottomStart).padding(12.dp))
            }
        }
        return
    }
    StreamFeed(camera, streamUrl, modifier, showBadges, snapshotTrigger, onSnapshot)
}

@Composable
private fun StreamFeed(
    camera: Camera,
    url: String,
    modifier: Modifier,
    showBadges: Boolean,
    snapshotTrigger: Int,
    onSnapshot: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val tr = LocalT.current
    // Keyed on url, so switching cameras resets the state and the retry count. The stored view is
    // not: the AndroidView below builds it once and keeps it for every URL.
    var state by remember(url) { mutableStateOf(FeedState.CONNECTING) }
    var retry by remember(url) { mutableStateOf(0) }
    // This stays null until the AndroidView factory runs, so a snapshot requested before the view
    // exists reports false.
    var playerView by remember { mutableStateOf<PlayerView?>(null) }

    // The effect relaunches only when the trigger value changes, and the initial 0 is skipped, so
    // a caller requests a shot by incrementing it, for example 0 to 1; passing the same value
    // again does nothing.
    LaunchedEffect(snapshotTrigger) {
        if (snapshotTrigger > 0) {
            onSnapshot(captureFrame(context, playerView))
        }
    }

    // A new player is built whenever url or retry changes, for example when a tap raises retry
    // from 0 to 1, and the overlay is reset to the spinner before the new player connects.
    val player = remember(url, retry) {
        state = FeedState.CONNECTING
        ExoPlayer.Builder(context).build().apply {
            val item = MediaItem.fromUri(url)
            val src = if (url.startsWith("http", ignoreCase = true) || url.contains(".m3u8")) {
                HlsMediaSource.Factory(DefaultHttpDataSource.Factory())
                    .createMediaSource(item)
            } else {
                // RTP is forced over the RTSP TCP connection, and the source uses an 8000 ms
                // timeout.
                RtspMediaSource.Factory()
                    .setForceUseRtpTcp(true)
                    .setTimeoutMs(8000)
                    .createMediaSource(item)
            }
            setMediaSource(src)
            // t0 is captured before prepare, so the reported duration covers everything from setup
            // to the first READY.
            val t0 = System.currentTimeMillis()
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(s: Int) {
                    // Every transition into READY, including one after rebuffering, sets PLAYING
                    // and records another feed_start sample.
                    if (s == Player.STATE_READY) {
                        state = FeedState.PLAYING
                        Telemetry.perf("feed_start", System.currentTimeMillis() - t0,
                            if (url.startsWith("http", true)) "hls" else "rtsp")
                    }
                }
                override fun onPlayerError(e: PlaybackException) {
                    // Errors only switch the overlay; the failed player stays in place until a
                    // retry changes the keys and the DisposableEffect below releases it.
                    state = FeedState.ERROR
                    Telemetry.error("feed_error", e.errorCodeName + " " + camera.vendor)
                }
            })
            prepare()
            playWhenReady = true
        }
    }

    // The keys match those of the remember above, so each replaced player is released, and the
    // last one is released when the feed leaves composition.
    DisposableEffect(url, retry) { onDispose { player.release() } }

    Box(modifier.background(Color(0xFF05090E))) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The factory runs once, so later players reach the view through the update
                    // lambda instead.
                    this.player = player
                    useController = false
                    layoutParams = android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT)
                    // Publishing the view into state is what lets captureFrame reach its surface.
                    playerView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
            // Rebind when the player is recreated after a retry.
            update = { it.player = player },
        )
        if (state == FeedState.CONNECTING) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
        } else if (state == FeedState.ERROR) {
            // Tap anywhere to retry — not only the small caption.
            Box(
                Modifier.fillMaxSize().clickable { retry += 1 },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    tr["feed_error"] + " · " + tr["tap_retry"],
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        if (showBadges) {
            LiveBadge(Modifier.align(Alignment.TopStart).padding(12.dp))
            FeedLabel(camera.name, Modifier.align(Alignment.BottomStart).padding(12.dp))
        }
    }
}

private suspend fun captureFrame(ctx: Context, view: PlayerView?): Boolean {
    // Only a SurfaceView can be copied here; a missing view or any other surface type yields
    // false.
    val sv = (view?.videoSurfaceView as? SurfaceView) ?: return false
    // Before layout the surface has zero size, which would make createBitmap throw.
    if (sv.width <= 0 || sv.height <= 0) return false
    // The bitmap matches the surface's pixel size at 4 bytes per pixel, so 1920x1080 needs about
    // 8.3 MB.
    val bmp = Bitmap.createBitmap(sv.width, sv.height, Bitmap.Config.ARGB_8888)
    return suspendCancellableCoroutine { cont ->
        try {
            // The callback is posted to the main looper and resumes the coroutine with true only
            // on SUCCESS; if the request throws, the coroutine resumes with false instead.
            PixelCopy.request(
                sv, bmp, { res -> cont.resume(res == PixelCopy.SUCCESS) },
                Handler(Looper.getMainLooper()),
            )
        } catch (e: Exception) {
            cont.resume(false)
        }
    }.let { ok -> if (ok) saveToGallery(ctx, bmp) else false }
}

/**
 * Any exception thrown during insert, open or compress is caught and reported as false.
 */
private fun saveToGallery(ctx: Context, bmp: Bitmap): Boolean = try {
    // Names use the millisecond clock, so two shots within the same millisecond would receive the
    // same display name.
    val name = "QSCam_${System.currentTimeMillis()}.jpg"
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH exists only from Android 10, so on older releases the image goes to the
        // collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/QSCam")
    }
    val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    if (uri == null) {
        false
    } else {
        // The stream is closed by use after JPEG compression at quality 92.
        ctx.contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        true
    }
} catch (e: Exception) { false }
