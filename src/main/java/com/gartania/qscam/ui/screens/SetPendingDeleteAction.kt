/*
 * Writes the bound camera into the shared MutableState on invoke, so composables reading that
 * state recompose with it.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import com.gartania.qscam.data.Camera

internal class SetPendingDeleteAction(
    private val cam: Camera,
    private val pendingDelete: MutableState<Camera?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = cam
    }
}
