package com.gartania.qscam.ui.screens

import com.gartania.qscam.ui.i18n.Lang

/**
 * `LanguagePickerKeyAt` — maps a grid index to the key of the [Lang] at that position by applying
 * the given key function to the list item.
 */
private class LanguagePickerKeyAt(
    private val key: (Lang) -> Any,
    private val items: List<Lang>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, and duplicate keys from key make the lazy grid throw.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
