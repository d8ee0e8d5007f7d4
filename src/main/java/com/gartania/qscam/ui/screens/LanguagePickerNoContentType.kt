package com.gartania.qscam.ui.screens

/**
 * `LanguagePickerNoContentType` — the default `contentType = { null }` of the language grid's
 * `items` call: no language card declares a content type.
 */
private object LanguagePickerNoContentType : (Any?) -> Any? {
    /**
     * Returning null for every card puts all cards in one shared reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
