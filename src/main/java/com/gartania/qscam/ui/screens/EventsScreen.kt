/*
 * Shows the event log as one scrolling list: MockData.eventLog is narrowed by four optional
 * filters (site, camera, category, criticality), sorted by the chosen order, and the result drives
 * both the summary count chips and the event rows. Filters and sort live in saveable state, so
 * they survive recreation. The per-event reviewed flags are held only in a remembered in-memory
 * map. Every chip tap writes one of these state values, which recomposes the screen and recomputes
 * the filtered list. FilterLabel, ChipRow, Chip, StatChip and EventRow are the building blocks the
 * screen lays out.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartania.qscam.data.Criticality
import com.gartania.qscam.data.EventCategory
import com.gartania.qscam.data.EventLog
import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.i18n.LocalT

/**
 * Builds the whole screen, filters included, inside a single LazyColumn, so the filter rows scroll
 * away together with the results. The filtered list is recomputed on every recomposition rather
 * than cached.
 */
@Composable
fun EventsScreen(modifier: Modifier = Modifier) {
    val tr = LocalT.current

    // The site and camera filters are coupled: every site chip also clears cameraFilter, so a
    // camera from another site cannot stay selected.
    var siteFilter by rememberSaveable { mutableStateOf<String?>(null) }     // null = all
    var cameraFilter by rememberSaveable { mutableStateOf<String?>(null) }
    var categoryFilter by rememberSaveable { mutableStateOf<EventCategory?>(null) }
    var critFilter by rememberSaveable { mutableStateOf<Criticality?>(null) }
    // NEWEST is the default; the chosen value is restored after recreation along with the filters.
    var sort by rememberSaveable { mutableStateOf(Sort.NEWEST) }
    // Uses remember rather than rememberSaveable, so reviewed marks are lost when the screen is
    // recreated. A missing key reads as not reviewed.
    val reviewed = remember { mutableStateMapOf<String, Boolean>() } // local reviewed toggle

    // Filter MockData.eventLog, then sort.
    val filtered = MockData.eventLog
        .filter { siteFilter == null || it.siteId == siteFilter }
        .filter { cameraFilter == null || it.cameraId == cameraFilter }
        .filter { categoryFilter == null || it.category == categoryFilter }
        .filter { critFilter == null || it.criticality == critFilter }
        .sortedWith(
            when (sort) {
                // order is the only time key used for sorting. With orders 3, 7 and 5, NEWEST
                // yields 7, 5, 3 and OLDEST yields 3, 5, 7.
                Sort.NEWEST -> compareByDescending { it.order }
                Sort.OLDEST -> compareBy { it.order }
                // Higher rank comes first, and ties fall back to newest first. Two events of equal
                // rank with orders 5 and 3 appear as 5 then 3.
                Sort.CRITICALITY -> compareByDescending<EventLog> { it.criticality.rank }.thenByDescending { it.order }
                Sort.CAMERA -> compareBy<EventLog> { it.cameraName }.thenByDescending { it.order }
                // Sorts by the site's display name from MockData.siteName, not by siteId, so the
                // order follows what the user reads.
                Sort.SITE -> compareBy<EventLog> { MockData.siteName(it.siteId) }.thenByDescending { it.order }
            },
        )

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Per-site summary counts (of the filtered set).
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Counts come from the already filtered list, so the other filters also shape
                // these numbers. With a site selected, only that site's chip is shown; with a
                // category filter active, each count includes only that category.
                val sites = if (siteFilter == null) MockData.sites
                else MockData.sites.filter { it.id == siteFilter }
                sites.forEach { s ->
                    val count = filtered.count { it.siteId == s.id }
                    StatChip(label = s.name, count = count, color = s.statusColor)
                }
            }
        }

        // Per-criticality summary counts (of the filtered set).
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per Criticality value, even when its count is zero. With a criticality
                // filter set, every other chip shows 0.
                Criticality.values().forEach { c ->
                    val count = filtered.count { it.criticality == c }
                    StatChip(label = tr.crit(c), count = count, color = c.color)
                }
            }
        }

        // Site filter
        item {
            FilterLabel(tr.get("f_site"))
        }
        item {
            ChipRow {
                // Choosing All or a specific site resets cameraFilter to null.
                Chip(tr.get("all"), siteFilter == null) { siteFilter = null; cameraFilter = null }
                MockData.sites.forEach { s ->
                    Chip(s.name, siteFilter == s.id, dot = s.statusColor) { siteFilter = s.id; cameraFilter = null }
                }
            }
        }

        // Camera filter (cameras in selected site, or all)
        item {
            FilterLabel(tr.get("f_camera"))
        }
        item {
            // The non-null assertion relies on the null check in the same expression; a delegated
            // var cannot be smart-cast. The camera chips therefore list only cameras of the
            // selected site.
            val cams = if (siteFilter == null) MockData.cameras
            else MockData.camerasForSite(siteFilter!!)
            ChipRow {
                // The camera filter is independent of the category and criticality filters;
                // picking one never clears the others.
                Chip(tr.get("all"), cameraFilter == null) { cameraFilter = null }
                cams.forEach { c ->
                    Chip(c.name, cameraFilter == c.id, dot = c.statusColor) { cameraFilter = c.id }
                }
            }
        }

        // Event type filter
        item {
            FilterLabel(tr.get("f_category"))
        }
        item {
            ChipRow {
                Chip(tr.get("all"), categoryFilter == null) { categoryFilter = null }
                // Category chips use the translated name and the category's own color as the dot.
                EventCategory.values().forEach { c ->
                    Chip(tr.cat(c), categoryFilter == c, dot = c.color) { categoryFilter = c }
                }
            }
        }

        // Severity filter
        item {
            FilterLabel(tr.get("f_criticality"))
        }
        item {
            ChipRow {
                Chip(tr.get("all"), critFilter == null) { critFilter = null }
                Criticality.values().forEach { c ->
                    Chip(tr.crit(c), critFilter == c, dot = c.color) { critFilter = c }
                }
            }
        }

        // Sort
        item {
            FilterLabel(tr.get("sort_by"))
        }
        item {
            ChipRow {
                // Chips are generated from Sort.values(), and the when below is exhaustive, so
                // adding a Sort value forces a label here.
                Sort.values().forEach { s ->
                    val label = when (s) {
                        Sort.NEWEST -> tr.get("sort_newest")
                        Sort.OLDEST -> tr.get("sort_oldest")
                        Sort.CRITICALITY -> tr.get("sort_crit")
                        Sort.CAMERA -> tr.get("sort_camera")
                        Sort.SITE -> tr.get("sort_site")
                    }
                    Chip(label, sort == s) { sort = s }
                }
            }
        }

        // When the combined filters match nothing, a single message card replaces the list. The
        // summary rows above then show zero counts.
        if (filtered.isEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(tr.get("no_events"), modifier = Modifier.padding(20.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        } else {
            // Keying rows by event id keeps each row's identity stable when the sort changes.
            // LazyColumn does not allow two items with the same key, so ids must be unique.
            items(
                items = filtered,
                key = { it.id },
            ) { log ->
                EventRow(
                    log = log,
                    reviewed = reviewed[log.id] == true,
                    onToggle = { reviewed[log.id] = reviewed[log.id] != true },
                )
            }
        }
    }
}

/**
 * Section caption shown above each chip row, with top padding to separate it from the previous
 * row.
 */
@Composable
internal fun FilterLabel(s: String) {
    Text(s, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 6.dp))
}

/**
 * Lets a row of chips scroll sideways instead of wrapping when it is wider than the screen.
 */
@Composable
internal fun ChipRow(content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/** A pill-style selectable chip. */
@Composable
internal fun Chip(label: String, selected: Boolean, dot: Color? = null, onClick: () -> Unit) {
    // A selected chip is filled with the primary color and drops its outline below; an unselected
    // chip uses the surface color with an outline.
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val fg = if (selected) Color(0xFF00201A) else MaterialTheme.colorScheme.onBackground
    // Modifier order matters here. The touch-size modifier comes first so the padding does not
    // shrink the target. Clip precedes background so the fill is rounded. Clickable precedes
    // padding so the whole pill, padding included, responds to taps.
    Row(
        modifier = Modifier
            .minimumInteractiveComponentSize()  // ≥48dp touch target
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .border(1.dp, if (selected) Color.Transparent else MaterialTheme.colorScheme.outline, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The optional dot is an 8dp colored circle followed by a 7dp gap before the label.
        if (dot != null) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(dot))
            Spacer(Modifier.width(7.dp))
        }
        Text(label, style = MaterialTheme.typography.labelLarge, color = fg,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** Small count pill for the summary rows. */
@Composable
private fun StatChip(label: String, count: Int, color: Color) {
    // Shows a color dot with a bold count on one line and a small label underneath; it is
    // display-only with no click handling.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(6.dp))
            Text(count.toString(), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold)
        }
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// ───────── Single event row ─────────

@Composable
internal fun EventRow(log: EventLog, reviewed: Boolean, onToggle: () -> Unit) {
    val tr = LocalT.current
    // Tapping anywhere on the row toggles its reviewed state. The alpha comes after background in
    // the chain, so a reviewed row dims its contents to half opacity while the card background
    // stays fully opaque.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onToggle)
            .padding(12.dp)
            .alpha(if (reviewed) 0.5f else 1f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Category color bar
        Box(Modifier.size(width = 6.dp, height = 46.dp).clip(RoundedCornerShape(3.dp)).background(log.category.color))

        // Weight 1 lets the text column take the remaining width, which keeps the criticality pill
        // pinned to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr.cat(log.category), style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onBackground)
                // Confidence appears as a percentage only when the event has one, for example 87
                // shows as 87%.
                if (log.confidence != null) {
                    Spacer(Modifier.width(6.dp))
                    Text("${log.confidence}%", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                }
                // The reviewed marker is shown alongside the dimming so the state reads even at
                // reduced opacity.
                if (reviewed) {
                    Spacer(Modifier.width(6.dp))
                    Text("· ${tr.get("reviewed")}", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // detail is passed to tr.get as a translation key rather than shown as raw text.
            Text(tr.get(log.detail), style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The meta line joins camera name, site display name, translated day and time,
            // separated by middle dots.
            Text(
                "${log.cameraName} · ${MockData.siteName(log.siteId)} · ${tr.day(log.day)} ${log.time}",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Criticality pill (dark text)
        Text(
            tr.crit(log.criticality),
            style = MaterialTheme.typography.labelSmall,
            color = Color(0xFF0E141C),
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(log.criticality.color)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}
