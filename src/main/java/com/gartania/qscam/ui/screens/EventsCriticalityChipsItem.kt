/*
 * Lazy list item with a chip row that filters events by criticality, writing the choice into
 * shared state where null means no filter.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.Criticality
import com.gartania.qscam.ui.i18n.Tr

@Composable
internal fun LazyItemScope.EventsCriticalityChipsItem(
    t: Tr,
    critF: MutableState<Criticality?>,
) {
    ChipRow {
        // The All chip is selected only while no criticality is chosen, and tapping it clears the
        // filter.
        Chip(
            label = t.get("all"),
            selected = critF.value == null,
            onClick = {
                critF.value = null
            },
        )
        for (c in Criticality.entries) {
            // Tapping the already selected criticality sets the state back to null, so that chip
            // behaves like All.
            Chip(
                label = t.crit(c),
                selected = critF.value == c,
                dot = c.color,
                onClick = {
                    critF.value = if (critF.value === c) null else c
                },
            )
        }
    }
}
