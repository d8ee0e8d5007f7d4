/*
 * Lazy list item with a chip row for choosing the sort order: one chip per Sort entry, labelled by
 * that entry's key, with the choice held in shared state.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartania.qscam.ui.i18n.Tr

@Composable
internal fun LazyItemScope.EventsSortChipsItem(
    t: Tr,
    sortF: MutableState<Sort>,
) {
    ChipRow {
        for (s in Sort.entries) {
            // Tapping a chip always selects it. Unlike the criticality filter, the sort cannot be
            // cleared.
            Chip(
                label = t.get(s.key),
                selected = sortF.value === s,
                onClick = {
                    sortF.value = s
                },
            )
        }
    }
    // Adds 4 dp of space below the chip row.
    Spacer(Modifier.size(4.dp))
}
