/*
 * Lazy list item showing the events title and a summary line that compares the filtered count with
 * the whole mock event log and names the current site filter.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartania.qscam.data.EventLog
import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.i18n.Tr

@Composable
internal fun LazyItemScope.EventsHeaderItem(
    t: Tr,
    filtered: List<EventLog>,
    siteF: MutableState<String?>,
) {
    Text(
        text = t.get("events_title"),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleLarge,
    )
    // For example, 3 filtered events out of 12 give "3 of 12 events · " followed by
    // MockData.siteName of the siteF value. When siteF is null, the line ends with the all-sites
    // text instead.
    Text(
        text = (((((filtered.size.toString() + " " + t.get("of_word")) + " ") + MockData.eventLog.size.toString()) + " ") + t.get("events_word")) + (siteF.value?.let { " · " + MockData.siteName(it) } ?: (" · " + t.get("all_sites"))),
        modifier = Modifier.padding(top = 2.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
