/*
 * Turns a per-item key function into an index-based one by reading items[index].
 */
package com.gartania.qscam.ui.screens

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
