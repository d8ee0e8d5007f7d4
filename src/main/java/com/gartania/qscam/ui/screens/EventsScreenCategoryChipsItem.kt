/*
 * Renders the category filter as one chip row: an All chip followed by a chip for each
 * EventCategory entry. Every chip reads and writes the shared catF state.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.EventCategory
import com.gartania.qscam.ui.i18n.Tr

internal class EventsScreenCategoryChipsItem(
    private val t: Tr,
    private val catF: MutableState<EventCategory?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        ChipRow {
            // Only a null filter shows All as selected, so tapping All clears any category choice.
            Chip(t["all"], catF.value == null) { catF.value = null }
            EventCategory.entries.forEach { c ->
                // Tapping the selected category again clears the filter.
                Chip(t.cat(c), catF.value == c, dot = c.color) {
                    // A tap on a different category replaces the current one, so at most one
                    // category is ever active.
                    catF.value = if (catF.value == c) null else c
                }
            }
        }
    }
}
