/*
 * Appends a fixed word whatever the count, e.g. 1 gives "1 gefunden".
 */
package com.gartania.qscam.ui.screens

internal object GefundenCount : (Int) -> String {
    override fun invoke(count: Int): String {
        return count.toString() + " gefunden"
    }
}
