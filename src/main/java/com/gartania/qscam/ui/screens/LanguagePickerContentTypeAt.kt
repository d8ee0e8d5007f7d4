package com.gartania.qscam.ui.screens

import com.gartania.qscam.ui.i18n.Lang

/**
 * `LanguagePickerContentTypeAt` — maps a grid index to the content type of the [Lang] at that
 * position by applying the given content-type function to the list item.
 */
private class LanguagePickerContentTypeAt(
    private val contentType: (Lang) -> Any?,
    private val items: List<Lang>,
) : (Int) -> Any? {
    /**
     * Cards whose function returns equal values share one reuse pool; null is a valid shared type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
