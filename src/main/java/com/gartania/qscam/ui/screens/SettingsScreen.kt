/*
 * Builds the scrolling settings screen: general options, theme, on-device activity and health
 * figures read from Telemetry, a telemetry switch, export, and a sign-out button guarded by a
 * confirm dialog. Language, theme, demo, integrations and sign-out only report through the
 * caller's callbacks. The telemetry switch, clear-log and export act on Telemetry directly.
 * Private row helpers and the shared SwitchRow give every row the same layout.
 */
package com.gartania.qscam.ui.screens

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gartania.qscam.telemetry.Telemetry
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.i18n.LocalLang
import com.gartania.qscam.ui.i18n.LocalT
import com.gartania.qscam.ui.theme.ThemeMode

/**
 * Settings tab: language, demo data, integrations, theme, then the on-device activity and
 * diagnostics read from [Telemetry] (it never leaves the phone), and sign-out with a confirm.
 */
@Composable fun SettingsScreen(onLang: (Lang) -> Unit, themeMode: ThemeMode, onTheme: (ThemeMode) -> Unit, demoOn: Boolean, onDemo: (Boolean) -> Unit, onLogout: () -> Unit, onIntegrations: () -> Unit, modifier: Modifier = Modifier) {
    val t = LocalT.current
    // Used only to start the share chooser for export.
    val ctx = LocalContext.current
    // Set by the sign-out button, and cleared by either dialog button or a dismiss.
    var askSignOut by remember { mutableStateOf(false) }
    // Telemetry.enabled is a plain var, so the switch keeps its own copy to redraw.
    var telOn by remember { mutableStateOf(Telemetry.enabled) }
    // One memory reading each time the screen opens; tel_mem shows the newest.
    LaunchedEffect(Unit) { Telemetry.healthSnapshot("settings") }
    // Reading the event list makes every figure below redraw when an event arrives.
    val events = Telemetry.events.toList()

    // verticalScroll comes before padding, so the 16 dp inset scrolls with the content.
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(t["settings_title"], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleLarge)

        GroupTitle(t["grp_general"])
        Text(t["language"], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
        // The selected row follows LocalLang.current. A tap only reports the language through
        // onLang, so the selection moves once the caller changes it.
        Lang.entries.forEach { l -> OptionRow(l.native, LocalLang.current == l) { onLang(l) } }
        SwitchRow(t["demo_data"], demoOn, onDemo)
        Column(Modifier.fillMaxWidth().clickable(onClick = onIntegrations).padding(vertical = 10.dp)) {
            Text(t["integrations"], color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge)
            Text(t["integ_settings_sub"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        GroupTitle(t["grp_appearance"])
        // Each label key is built from the enum name, so a mode named DARK would look up
        // theme_dark.
        ThemeMode.entries.forEach { m -> OptionRow(t["theme_" + m.name.lowercase()], themeMode == m) { onTheme(m) } }

        GroupTitle(t["grp_activity"])
        Figure(t["act_user"], Telemetry.userState.value ?: t["tel_none"])
        // Seconds come from integer division, so 65,900 ms of session shows as 65 plus the seconds
        // unit; dwell times below are cut the same way.
        Figure(t["act_session"], "${Telemetry.sessionMs() / 1000}${t["unit_s"]}")
        Figure(t["act_events"], Telemetry.eventCount().toString())
        Figure(t["act_coldstart"], "${Telemetry.coldStartMs}${t["unit_ms"]}")
        SubTitle(t["act_screens"])
        Telemetry.dwellSnapshot().forEach { (screen, ms) -> Figure(screen, "${ms / 1000}${t["unit_s"]}") }
        SubTitle(t["act_recent"])
        // Shows the first 20 events of the list. trim drops the trailing space when a label is
        // empty, so an event of type tap with no label reads just tap.
        events.take(20).forEach { e ->
            Text("${e.type} ${e.label}".trim(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = { Telemetry.clear() }) { Text(t["act_clearlog"]) }
        Text(t["act_note"], color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)

        GroupTitle(t["tel_health"])
        // The mem event's label reads "<reason> used=12MB/512MB errors=0".
        val mem = events.firstOrNull { it.type == "mem" }?.label?.substringAfter("used=")?.substringBefore(" ")
        // With the example label above, mem is 12MB/512MB. With no mem event it is null, and the
        // row shows tel_none. A label without used= yields its first word instead.
        Figure(t["tel_mem"], mem ?: t["tel_none"])
        Figure(t["tel_errors"], Telemetry.errorCount().toString())
        Figure(t["tel_crash"], Telemetry.lastCrash ?: t["tel_none"])
        SubTitle(t["tel_bycat"])
        Telemetry.countByCat().forEach { (cat, n) -> Figure(cat.name, n.toString()) }
        SubTitle(t["tel_perf"])
        Telemetry.perfAverages().forEach { (name, ms) -> Figure(name, "$ms${t["unit_ms"]}") }
        SubTitle(t["tel_top"])
        Telemetry.topCounters().forEach { (name, n) -> Figure(name, n.toString()) }
        // Writes both Telemetry.enabled and the local copy, because the switch redraws only from
        // telOn.
        SwitchRow(t["tel_enabled"], telOn) { Telemetry.enabled = it; telOn = it }
        // The export text is built at tap time, so it holds whatever Telemetry has then; the
        // chooser lets the user pick the receiving app each time.
        TextButton(onClick = {
            // Hands the JSONL text to whatever app the user picks.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, Telemetry.export())
            ctx.startActivity(Intent.createChooser(send, t["tel_export"]))
        }) { Text(t["tel_export"]) }

        // Only raises the confirm dialog; onLogout runs from its confirm button.
        OutlinedButton(onClick = { askSignOut = true }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp)) {
            Text(t["act_signout"])
        }
    }

    // Confirm clears the flag before calling onLogout, so the dialog is gone whatever the caller
    // does next.
    if (askSignOut) {
        AlertDialog(
            onDismissRequest = { askSignOut = false },
            title = { Text(t["signout_q"]) },
            text = { Text(t["signout_msg"]) },
            confirmButton = { TextButton(onClick = { askSignOut = false; onLogout() }) { Text(t["act_signout"]) } },
            dismissButton = { TextButton(onClick = { askSignOut = false }) { Text(t["cancel"]) } },
        )
    }
}

/**
 * Section headings use the primary color and a wider top gap than subtitles, which mark lists
 * inside a section.
 */
@Composable
private fun GroupTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 20.dp, bottom = 8.dp))
}

@Composable
private fun SubTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
}

/** One choice of a group (language, theme); selectable, so only the picked row reads as selected. */
@Composable
private fun OptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The whole row carries the selected state with the radio-button role. The RadioButton gets no
    // click handler of its own, so the row alone handles taps.
    Row(
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected, onClick = null)
        Spacer(Modifier.width(8.dp))
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The whole row toggles, not just the switch (also used by CameraSettingsSection). */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable hands onChange the opposite of checked on each tap; with onCheckedChange null,
    // the Switch only draws the state.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange, role = Role.Switch).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A label with its figure at the end of the row. */
@Composable
private fun Figure(label: String, value: String) {
    // The label takes the leftover width, which pushes the value to the row's end.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(value, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
    }
}
