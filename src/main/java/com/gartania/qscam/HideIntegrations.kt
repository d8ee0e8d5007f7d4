package com.gartania.qscam

private class HideIntegrations(
    private val showIntegrations: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever sets false, so repeated calls change nothing.
     */
    override fun invoke() { showIntegrations.value = false }
}
