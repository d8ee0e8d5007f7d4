/*
 * Lazy list item showing the translated caption stored under the sort_by key.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.gartania.qscam.ui.i18n.Tr

@Composable
internal fun LazyItemScope.EventsFilterLabelItem(
    t: Tr,
) {
    FilterLabel(t.get("sort_by"))
}
