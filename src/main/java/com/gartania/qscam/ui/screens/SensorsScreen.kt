/*
 * Builds the Sensors tab, which shows live sensors from DeviceHub ahead of the MockData entries in
 * one list. SensorsScreen joins the two sources, filters the result once per kind in a fixed group
 * order, and hands each matching Sensor to SensorCard. SensorCard draws the card and colours it
 * from the sensor's state, and stateLabel turns that state into a translated badge text. Every
 * visible string goes through the Tr instance from LocalT, so sensor fields such as nameKey,
 * primary and the metric pairs are used as translation keys, not as display text.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.Sensor
import com.gartania.qscam.data.SensorKind
import com.gartania.qscam.data.SensorState
import com.gartania.qscam.data.integrations.DeviceHub
import com.gartania.qscam.ui.i18n.Tr
import com.gartania.qscam.ui.i18n.LocalT

/**
 * "Sensors" tab: live sensors from [DeviceHub] followed by the [MockData] fixtures,
 * grouped by kind (air, smoke, motion, contact).
 */
@Composable
fun SensorsScreen(modifier: Modifier = Modifier) {
    val t = LocalT.current
    // Live entries come first in the concatenation, so within each group they appear above the
    // MockData entries of the same kind.
    val live = DeviceHub.sensors
    val all = live + MockData.sensors
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(t["sensors_title"], color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge)
        // With live sensors the subtitle shows their count followed by a translated word, for
        // example 3 live sensors give "3 " plus t["sensors_live"]. With none, it falls back to the
        // generic subtitle even if MockData still has entries.
        Text(
            if (live.isNotEmpty()) "${live.size} ${t["sensors_live"]}" else t["sensors_sub"],
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        // With no sensors at all, only this message appears: every group below is skipped, but the
        // closing note is still shown.
        if (all.isEmpty()) {
            Text(
                t["sensors_empty"], color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 24.dp)
            )
        }

        // The order of this list sets the order of the sections on screen. The exhaustive when in
        // SensorCard covers these same four kinds, so each sensor lands in exactly one section.
        val groups = listOf(
            SensorKind.AIR to "group_air",
            SensorKind.SMOKE to "group_smoke",
            SensorKind.MOTION to "group_motion",
            SensorKind.CONTACT to "group_contact"
        )
        groups.forEach { (kind, groupKey) ->
            val items = all.filter { it.kind == kind }
            // Skips both the heading and the cards for a kind with no sensors, so no empty section
            // heading is shown.
            if (items.isEmpty()) return@forEach
            Text(
                t[groupKey],
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 18.dp, bottom = 8.dp)
            )
            items.forEach { SensorCard(it) }
        }

        Text(
            t["sensors_note"], color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
        )
    }
}

@Composable
private fun SensorCard(s: Sensor) {
    val t = LocalT.current
    val icon = when (s.kind) {
        SensorKind.AIR -> Icons.Filled.Air
        SensorKind.SMOKE -> Icons.Filled.LocalFireDepartment
        SensorKind.MOTION -> Icons.AutoMirrored.Filled.DirectionsWalk
        SensorKind.CONTACT -> Icons.Filled.MeetingRoom
    }
    // The bottom padding comes before clip and background, so the 10dp gap between cards stays
    // outside the rounded surface. The padding after background is the 14dp inner margin.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tile uses the state colour at 16% alpha behind an icon tinted with the full
            // colour, so one state colour drives both.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(s.state.color.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    icon, contentDescription = null, tint = s.state.color,
                    modifier = Modifier.size(22.dp)
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the name column take all the space left over, which pushes the state
            // badge to the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(t[s.nameKey], color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleSmall)
                Text(t[s.primary], color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
            }
            // The badge text has a fixed dark colour on a background that takes the state's
            // colour.
            Text(
                stateLabel(t, s.state),
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(s.state.color)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF0E141C),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Battery is drawn only inside this branch, so a sensor with an empty metrics list shows
        // no battery reading.
        if (s.metrics.isNotEmpty()) {
            Spacer(Modifier.size(10.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each pair is (label key, value key). The value is drawn above its label.
                s.metrics.forEach { (labelKey, valueKey) ->
                    Column {
                        Text(t[valueKey], color = MaterialTheme.colorScheme.onBackground,
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Text(t[labelKey], color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
                // The weighted spacer pushes the battery column to the right end of the row.
                // spacedBy still adds 18dp on each side of it.
                Spacer(Modifier.weight(1f))
                Column(horizontalAlignment = Alignment.End) {
                    // Below 20 the reading uses the error colour, so 19% is shown as a warning and
                    // 20% is not.
                    Text("${s.battery}%",
                        color = if (s.battery < 20) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    Text(t["m_battery"], color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Maps each of the five states to its own translation key. Because the when is an expression with
 * no else branch, a new SensorState value must be added here before the code compiles.
 */
private fun stateLabel(t: Tr, s: SensorState): String = when (s) {
    SensorState.NORMAL -> t["sn_normal"]
    SensorState.WARNING -> t["sn_warning"]
    SensorState.ALARM -> t["sn_alarm"]
    SensorState.TRIGGERED -> t["sn_triggered"]
    SensorState.OFFLINE -> t["sn_offline"]
}
