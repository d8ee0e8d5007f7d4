/*
 * Clears the site selection by setting the shared selectedSiteId state to null.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

private class ClearSiteSelection(
    private val selectedSiteId: MutableState<String?>
) : () -> Unit {
    override fun invoke() { selectedSiteId.value = null }
}
