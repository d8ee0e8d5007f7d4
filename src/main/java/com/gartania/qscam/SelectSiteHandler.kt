/*
 * Selects a site by storing the given id in the shared selectedSiteId state.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

private class SelectSiteHandler(
    private val selectedSiteId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(siteId: String) { selectedSiteId.value = siteId }
}
