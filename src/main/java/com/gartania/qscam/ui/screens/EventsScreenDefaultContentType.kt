/*
 * Returns null for any item, so every item reports the same content type.
 */
package com.gartania.qscam.ui.screens

object EventsScreenDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
