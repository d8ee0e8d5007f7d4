package com.gartania.qscam

private class ShowIntegrations(
    private val showIntegrations: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever sets true, so repeated calls leave it true.
     */
    override fun invoke() { showIntegrations.value = true }
}
