/*
 * Shows the category filter heading as a lazy list item, with its text looked up under the
 * f_category key.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.gartania.qscam.ui.i18n.Tr

internal class EventsScreenCategoryLabelItem(
    private val t: Tr,
) {
    @Composable
    fun LazyItemScope.Content() {
        FilterLabel(t["f_category"])
    }
}
