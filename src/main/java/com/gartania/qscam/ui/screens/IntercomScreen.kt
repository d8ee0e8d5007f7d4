package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoorFront
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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

private enum class CallState { RINGING, ACTIVE, ENDED }

/** Door-station intercom. Nothing reaches a device: every control here is simulated (intercom_note). */
@Composable
fun IntercomScreen(modifier: Modifier = Modifier) {
    val t = LocalT.current
    // Held with remember: leaving the screen rings the front door again next time.
    var call by remember { mutableStateOf(CallState.RINGING) }
    var caller by remember { mutableStateOf("front_door") }
    var talking by remember { mutableStateOf(false) }
    var video by remember { mutableStateOf(true) }
    var sentReply by remember { mutableStateOf<String?>(null) }
    var unlocked by remember { mutableStateOf(false) }
    var chimed by remember { mutableStateOf(false) }
    var recordCalls by remember { mutableStateOf(false) }
    var ringAll by remember { mutableStateOf(true) }
    var dnd by remember { mutableStateOf(false) }

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(t["intercom_title"], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(bottom = 12.dp))

        // The call card: the station's feed, the call state, and the buttons that state offers.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(12.dp)) {
            val state = when (call) {
                CallState.RINGING -> t["incoming_call"]
                CallState.ACTIVE -> t["in_call"]
                CallState.ENDED -> t["call_ended"]
            }
            Text(state, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            Text(t[caller], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
            Text(t["visitor_at_door"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Box(
                Modifier.fillMaxWidth().padding(vertical = 12.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp))
                    .background(feedBrush(Color(0xFF13303A), Color(0xFF0C1720))),
            ) {
                LiveBadge(Modifier.align(Alignment.TopStart).padding(10.dp))
                FeedLabel(t[caller], Modifier.align(Alignment.BottomStart).padding(10.dp))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                when (call) {
                    CallState.RINGING -> {
                        RoundCallButton(Icons.Filled.CallEnd, t["decline"], MaterialTheme.colorScheme.error) { call = CallState.ENDED }
                        RoundCallButton(Icons.Filled.Call, t["answer"], MaterialTheme.colorScheme.primary) { call = CallState.ACTIVE }
                    }
                    CallState.ACTIVE -> {
                        RoundCallButton(Icons.Filled.Mic, t["talk"], if (talking) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant) { talking = !talking }
                        RoundCallButton(Icons.Filled.Videocam, t["video"], if (video) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant) { video = !video }
                        RoundCallButton(Icons.Filled.CallEnd, t["end_call"], MaterialTheme.colorScheme.error) { call = CallState.ENDED }
                    }
                    CallState.ENDED -> {}
                }
            }
        }

        SectionTitle(t["quick_replies"])
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("qr_leave", "qr_moment").forEach { QuickReply(t[it], sentReply == it) { sentReply = it } }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("qr_coming", "qr_no").forEach { QuickReply(t[it], sentReply == it) { sentReply = it } }
        }

        SectionTitle(t["door"])
        WideButton(Icons.Filled.LockOpen, t["unlock_front"], unlocked) { unlocked = true }
        WideButton(Icons.Filled.NotificationsActive, t["play_chime"], chimed) { chime(24, 25); chimed = true }

        SectionTitle(t["door_stations"])
        // Calling a station makes it the caller of an active call.
        listOf("front_door", "gate_station", "service_entrance").forEach { station ->
            DoorStationRow(t[station]) { caller = station; call = CallState.ACTIVE }
        }

        SectionTitle(t["recent_calls"])
        listOf(
            Triple("front_door", "answered", "18:42"),
            Triple("gate_station", "missed", "16:10"),
            Triple("front_door", "missed", t.day("Yesterday")),
        ).forEach { (station, outcome, time) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(t[station], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Text(t[outcome], color = if (outcome == "missed") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.width(12.dp))
                Text(time, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
            }
        }

        SectionTitle(t["call_settings"])
        SettingSwitch(t["record_calls"], recordCalls) { recordCalls = it }
        SettingSwitch(t["ring_all"], ringAll) { ringAll = it }
        SettingSwitch(t["dnd"], dnd) { dnd = it }
        Text(t["intercom_note"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp))
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 20.dp, bottom = 8.dp))
}

/** A round call action with its label under it. */
@Composable
private fun RoundCallButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit = RoundCallButtonEmptyAction) {
    Column(Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(56.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = Color.White)
        }
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 4.dp))
    }
}

/** A reply chip; the one sent is selected and ticked. */
@Composable
private fun QuickReply(text: String, sent: Boolean, onClick: () -> Unit = QuickReplyEmptyAction) {
    FilterChip(
        selected = sent, onClick = onClick, label = { Text(text) },
        leadingIcon = if (sent) { { Icon(Icons.Filled.Check, null, Modifier.size(18.dp)) } } else null,
    )
}

/** A full-width door action; ticked once it has happened. */
@Composable
private fun WideButton(icon: ImageVector, label: String, done: Boolean, onClick: () -> Unit = WideButtonEmptyAction) {
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(RoundedCornerShape(12.dp))
            .background(if (done) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        if (done) Icon(Icons.Filled.Check, null, tint = MaterialTheme.colorScheme.primary)
    }
}

/** A door station (an IP intercom) with a button that calls it. */
@Composable
private fun DoorStationRow(name: String, onClick: () -> Unit = DoorStationRowEmptyAction) {
    val t = LocalT.current
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.DoorFront, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
            Text(t["ip_intercom"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        TextButton(onClick = onClick) { Text(t["call_name"]) }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
