/*
 * Builds a scrolling baby monitor screen in Jetpack Compose, where all interactive state lives in
 * remembered variables inside BabyMonitorScreen. The private helpers below receive plain values
 * and callbacks and change that state only through the lambdas they are given. Toggling night
 * vision or the call swaps the feed's colours, overlays and action buttons. Every label is looked
 * up by key through LocalT. Temperature, humidity and the call timer are fixed strings, and the
 * sound bars run their own endless animation.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartania.qscam.ui.FeedLabel
import com.gartania.qscam.ui.LiveBadge
import com.gartania.qscam.ui.feedBrush
import com.gartania.qscam.ui.i18n.LocalT
import kotlin.math.roundToInt

/** Baby monitor screen with night vision, video call and sleeping songs. */
@Composable
fun BabyMonitorScreen(modifier: Modifier = Modifier) {
    // Every visible string on this screen goes through tr.get with a key, so changing LocalT
    // relabels everything on the next recomposition.
    val tr = LocalT.current
    // remember keeps these values across recompositions but resets them to these defaults when the
    // screen leaves composition: night vision on, no call, nothing playing, both alerts on.
    var nightVision by remember { mutableStateOf(true) }
    var inCall by remember { mutableStateOf(false) }
    // Holds the translated song title itself, so a row shows as playing when its title equals this
    // string; two keys that translate to the same text would both light up.
    var nowPlaying by remember { mutableStateOf<String?>(null) }
    var motionNotify by remember { mutableStateOf(true) }
    var cryDetect by remember { mutableStateOf(true) }
    // Both sliders work on a 0..100 scale and are shown rounded to a whole percent, so 64.6
    // displays as 65%.
    var volume by remember { mutableFloatStateOf(65f) }
    var sensitivity by remember { mutableFloatStateOf(40f) }

    // verticalScroll comes before padding, so the 16dp padding sits inside the scrolled content
    // and moves with it.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(tr.get("baby_title"), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)
        Text(tr.get("nursery"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(bottom = 12.dp))

        // Video feed; the background brush depends on night vision.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(16.dp))
                .background(if (nightVision) feedBrush(Color(0xFF10241A), Color(0xFF07130D)) else feedBrush(Color(0xFF2A2438), Color(0xFF12101C))),
        ) {
            // The overlays are pinned to the four corners of the 16:9 box, so they do not overlap
            // at any width.
            LiveBadge(Modifier.align(Alignment.TopStart).padding(12.dp))
            // The IR label appears only while nightVision is true, matching the green brush chosen
            // above.
            if (nightVision) {
                Text(
                    tr.get("ir_night_vision"), color = Color(0xFF7CE0A8), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.align(Alignment.TopEnd).padding(12.dp),
                )
            }
            FeedLabel(tr.get("nursery"), Modifier.align(Alignment.BottomStart).padding(12.dp))
            // The elapsed time is the fixed text 00:12 appended to the label; nothing here counts
            // it.
            if (inCall) {
                Text(tr.get("in_call") + " 00:12", color = Color.White, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp))
            }
        }

        // Video call / talk actions
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Only one of Video call and End call is shown at a time, and each flips inCall, which
            // also controls the call overlay on the feed.
            if (inCall) {
                PrimaryAction(Icons.Filled.CallEnd, tr.get("end_call"), Modifier.weight(1f), danger = true) { inCall = false }
            } else {
                PrimaryAction(Icons.Filled.Videocam, tr.get("video_call"), Modifier.weight(1f)) { inCall = true }
            }
            PrimaryAction(Icons.Filled.Mic, tr.get("talk"), Modifier.weight(1f), filled = false) { }
        }

        // Environment readout
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // These readings are literal strings passed straight to InfoChip.
            InfoChip(tr.get("temperature"), "21.4°", Modifier.weight(1f))
            InfoChip(tr.get("humidity"), "48%", Modifier.weight(1f))
        }

        SectionTitle(tr.get("night_vision"))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.DarkMode, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            Text(tr.get("infrared_nv"), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            // The same nightVision flag drives both the feed brush and the IR overlay, so this
            // switch updates both at once.
            Switch(checked = nightVision, onCheckedChange = { nightVision = it })
        }

        SectionTitle(tr.get("sleeping_songs"))
        // The list is rebuilt from tr on each recomposition, so the titles follow the current
        // language.
        val songs = listOf(
            tr.get("song_twinkle"), tr.get("song_brahms"), tr.get("song_white"),
            tr.get("song_ocean"), tr.get("song_rain"), tr.get("song_heart"),
        )
        // Tapping the playing song sets nowPlaying to null, and tapping any other song replaces
        // it, so at most one row plays. If Brahms is playing, tapping Rain makes Rain the playing
        // song; tapping Rain again stops it.
        songs.forEach { song ->
            SongRow(song, nowPlaying == song) { nowPlaying = if (nowPlaying == song) null else song }
        }
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(tr.get("volume") + " ${volume.roundToInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
        }
        // onValueChange writes straight back to volume, so the percent label above updates on
        // every drag step.
        Slider(value = volume, onValueChange = { volume = it }, valueRange = 0f..100f)

        SectionTitle(tr.get("sound_level"))
        // The modifiers run clip, then background, then padding, so the bars are inset 12dp inside
        // a rounded surface panel.
        SoundBars(Modifier.fillMaxWidth().height(72.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface).padding(12.dp))

        SectionTitle(tr.get("detection_alerts"))
        // ToggleRow hands the new switch value to each lambda, which stores it in the matching
        // state variable.
        ToggleRow(tr.get("cry_detection"), cryDetect) { cryDetect = it }
        ToggleRow(tr.get("motion_notify"), motionNotify) { motionNotify = it }
        Text(tr.get("sensitivity") + " ${sensitivity.roundToInt()}%", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp))
        Slider(value = sensitivity, onValueChange = { sensitivity = it }, valueRange = 0f..100f)
        Text(tr.get("baby_note"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 12.dp, bottom = 8.dp))
    }
}

/**
 * The 20dp top and 8dp bottom padding set the gap between this screen's sections.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 20.dp, bottom = 8.dp))
}

@Composable
private fun PrimaryAction(icon: ImageVector, label: String, modifier: Modifier = Modifier, filled: Boolean = true, danger: Boolean = false, onClick: () -> Unit) {
    // danger is checked before filled, so a danger action always uses the error colour even when
    // filled is true.
    val container = if (danger) MaterialTheme.colorScheme.error else if (filled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val content = if (danger) Color.White else if (filled) Color(0xFF00201A) else MaterialTheme.colorScheme.onBackground
    // clip comes before clickable so the touch ripple follows the rounded corners, and padding
    // comes after so the padded area still takes taps.
    Row(
        modifier.clip(RoundedCornerShape(12.dp)).background(container).clickable(onClick = onClick).padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label doubles as the icon's content description.
        Icon(icon, label, tint = content)
        Spacer(Modifier.width(8.dp))
        Text(label, color = content, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun InfoChip(label: String, value: String, modifier: Modifier = Modifier) {
    // The value is drawn above its label in the larger, primary-coloured style.
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface).padding(14.dp),
    ) {
        Text(value, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun SongRow(title: String, playing: Boolean, onToggle: () -> Unit) {
    val tr = LocalT.current
    // The bottom padding is applied before clip, so the 8dp gap between rows stays outside the
    // rounded, clickable area.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (playing) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (playing) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(onClick = onToggle)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.MusicNote, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // An empty Text stays in place when not playing, so the row's content keeps the same parts
        // in both states.
        Text(if (playing) tr.get("playing") else "", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(8.dp))
        Box(
            Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(if (playing) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its content description both switch with playing: Pause while playing,
            // Play otherwise.
            Icon(
                if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                if (playing) tr.get("pause") else tr.get("play"),
                tint = if (playing) Color(0xFF00201A) else MaterialTheme.colorScheme.onBackground,
            )
        }
    }
}

@Composable
private fun SoundBars(modifier: Modifier = Modifier) {
    // A single infinite transition drives all twelve bars.
    val transition = rememberInfiniteTransition(label = "sound")
    // Each target is the peak height of one bar as a fraction of the row's height.
    val levels = listOf(0.3f, 0.7f, 0.45f, 0.9f, 0.55f, 0.8f, 0.35f, 0.65f, 0.5f, 0.75f, 0.4f, 0.85f)
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Each bar swings between 0.2 and its target and back, with duration 500 + (i % 5) * 120
        // ms. For example, bar 7 gives 7 % 5 = 2 and so 740 ms, which keeps the bars out of step.
        // Because levels is a fixed list, the animateFloat calls stay in the same order on every
        // recomposition.
        levels.forEachIndexed { i, target ->
            val h by transition.animateFloat(
                initialValue = 0.2f, targetValue = target,
                animationSpec = infiniteRepeatable(tween(500 + (i % 5) * 120), RepeatMode.Reverse),
                label = "bar$i",
            )
            // fillMaxHeight takes the animated fraction, so h = 0.9 fills 90% of the row. Bars 0,
            // 3, 6 and 9 use the secondary colour and the rest use primary.
            Box(Modifier.weight(1f).fillMaxHeight(h).clip(RoundedCornerShape(3.dp))
                .background(if (i % 3 == 0) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary))
        }
    }
}

@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // SpaceBetween pushes the label to the start and the switch to the end, whatever the label's
    // length.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
