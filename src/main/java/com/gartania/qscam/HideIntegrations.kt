/*
 * Sets the shared showIntegrations flag to false, the counterpart of ShowIntegrations.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

private class HideIntegrations(
    private val showIntegrations: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showIntegrations.value = false }
}
