package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartania.qscam.ui.i18n.Lang

/**
 * `LanguagePickerItem` — one app-language [LangCard] of the language grid. It reads its own [Lang]
 * out of the shared list, marks it selected when it equals the current choice, and remembers the
 * pick callback keyed on the callback and the language.
 */
private class LanguagePickerItem(
    private val items: List<Lang>,
    private val selected: Lang,
    private val onPick: (Lang) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val l = items[index]
        // The highlight comes from equality with the current choice; remember keyed on onPick and
        // l rebuilds the click lambda only when either changes.
        LangCard(
            lang = l,
            selected = l == selected,
            onClick = remember(onPick, l) { { onPick(l) } },
        )
    }
}
