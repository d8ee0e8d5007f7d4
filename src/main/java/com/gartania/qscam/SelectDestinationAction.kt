/*
 * Zero-argument callback that passes its fixed destination to onSelectDestination when invoked.
 */
package com.gartania.qscam

import com.gartania.qscam.ui.Destination

private class SelectDestinationAction(
    private val onSelectDestination: (Destination) -> Unit,
    private val dest: Destination
) : () -> Unit {
    override fun invoke() { onSelectDestination(dest) }
}
