/*
 * Renders the event at one index of the lazy list. Its reviewed flag comes from the shared
 * reviewed map, keyed by event id.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.gartania.qscam.data.EventLog

class EventsScreenEventRowItem(
    private val items: List<EventLog>,
    private val reviewed: SnapshotStateMap<String, Boolean>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val e = items[index]
        // An event id that is missing from the map counts as not reviewed; only an explicit true
        // marks the row as reviewed.
        val isReviewed = reviewed[e.id] == true
        // The toggle is remembered per event, so it is rebuilt only when this row shows a
        // different event.
        val onReview = remember(e) { EventReviewToggle(reviewed = reviewed, e = e) }
        EventRow(
            log = e,
            reviewed = isReviewed,
            onToggle = onReview
        )
    }
}
