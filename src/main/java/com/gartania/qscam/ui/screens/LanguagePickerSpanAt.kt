package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.gartania.qscam.ui.i18n.Lang

/**
 * `LanguagePickerSpanAt` — maps a grid index to the span of the [Lang] at that position by applying
 * the given span function to the list item.
 */
private class LanguagePickerSpanAt(
    private val span: LazyGridItemSpanScope.(Lang) -> GridItemSpan,
    private val items: List<Lang>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span function runs with the grid's span scope as receiver, so it can read maxLineSpan
     * when sizing a card.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
