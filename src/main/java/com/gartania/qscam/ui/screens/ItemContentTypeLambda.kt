/*
 * Adapts a per-item content type function to index-based lookup by reading items[index].
 */
package com.gartania.qscam.ui.screens

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
