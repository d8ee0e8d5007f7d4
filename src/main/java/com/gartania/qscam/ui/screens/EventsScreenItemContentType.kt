/*
 * Turns an item-level content-type function into a lookup by list index into items.
 */
package com.gartania.qscam.ui.screens

class EventsScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
