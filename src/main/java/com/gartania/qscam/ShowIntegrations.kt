/*
 * Sets the shared showIntegrations flag to true, the counterpart of HideIntegrations.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

private class ShowIntegrations(
    private val showIntegrations: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showIntegrations.value = true }
}
