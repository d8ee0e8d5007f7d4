/*
 * Callback that flips the reviewed flag kept for one event's id in a shared snapshot state map.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.gartania.qscam.data.EventLog

internal class EventReviewToggle(
    private val reviewed: SnapshotStateMap<String, Boolean>,
    private val e: EventLog,
) : () -> Unit {
    override fun invoke() {
        // An id missing from the map counts as false, so the first toggle stores true.
        reviewed[e.id] = !(reviewed[e.id] ?: false)
    }

}
