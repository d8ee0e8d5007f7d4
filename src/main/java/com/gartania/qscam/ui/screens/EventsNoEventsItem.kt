/*
 * Lazy list item that shows the translated no-events message in the muted onSurfaceVariant colour,
 * with 20 dp of space above it.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartania.qscam.ui.i18n.Tr

@Composable
internal fun LazyItemScope.EventsNoEventsItem(
    t: Tr,
) {
    Text(
        text = t.get("no_events"),
        modifier = Modifier.padding(top = 20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
