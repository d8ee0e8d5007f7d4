package com.gartania.qscam

private class ClearSiteSelection(
    private val selectedSiteId: androidx.compose.runtime.MutableState<String?>
) : () -> Unit {
    /**
     * Null means no site is selected, which is why the state is nullable.
     */
    override fun invoke() { selectedSiteId.value = null }
}
