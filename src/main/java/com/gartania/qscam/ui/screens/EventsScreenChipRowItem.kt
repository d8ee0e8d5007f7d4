/*
 * Renders the camera filter row in a lazy list. The item class hands its translator and both
 * filter states to EventsScreenChipRowContent, which builds the chips. A selected site narrows the
 * list to MockData.camerasForSite for that site; a null site shows every camera in
 * MockData.cameras. Tapping a camera chip stores that camera's id in camF, and All sets it back to
 * null.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.i18n.Tr

internal class EventsScreenChipRowItem(
    private val t: Tr,
    private val camF: MutableState<String?>,
    private val siteF: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The lambda reads camF and siteF when ChipRow invokes it, so a change to either state
        // redraws the chips. Unlike the category chips, tapping the selected camera again keeps it
        // selected.
        ChipRow(
            EventsScreenChipRowContent(
                t = t,
                camF = camF,
                siteF = siteF
            )
        )
    }
}

/** The camera chips: All, then the cameras of the selected site (or of every site). */
internal fun EventsScreenChipRowContent(t: Tr, camF: MutableState<String?>, siteF: MutableState<String?>): @Composable () -> Unit = {
    Chip(t.get("all"), camF.value == null) { camF.value = null }
    (siteF.value?.let { MockData.camerasForSite(it) } ?: MockData.cameras).forEach { c ->
        Chip(c.name, camF.value == c.id, dot = c.statusColor) { camF.value = c.id }
    }
}
