package com.gartania.qscam

private class SelectSiteHandler(
    private val selectedSiteId: androidx.compose.runtime.MutableState<String?>
) : (String) -> Unit {
    /**
     * The id is stored as given; null is kept for "no site selected".
     */
    override fun invoke(siteId: String) { selectedSiteId.value = siteId }
}
