package com.gartania.qscam

import androidx.compose.runtime.MutableState

import com.gartania.qscam.ui.Destination

import kotlin.jvm.internal.Ref

internal class TabSwipeSettle(
    private val dx: Ref.FloatRef,
    private val onSelectDestination: (Destination) -> Unit,
    private val current: MutableState<Destination>
) : () -> Unit {
    // A horizontal drag of at least 80 px switches to the next (left swipe) or previous (right swipe) tab.
    override fun invoke() {
        val all = Destination.entries
        val i = all.indexOf(current.value)
        if (dx.element <= -80f) {
            // No wrap-around: past either end, getOrNull returns null and nothing is selected.
            all.getOrNull(i + 1)?.let { onSelectDestination(it) }
        } else if (dx.element >= 80f) {
            all.getOrNull(i - 1)?.let { onSelectDestination(it) }
        }
        // Reset on every settle, even without a switch, so the next drag starts at zero.
        dx.element = 0f
    }
}
