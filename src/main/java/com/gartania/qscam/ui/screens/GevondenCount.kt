/*
 * Appends a fixed word whatever the count, e.g. 7 gives "7 gevonden".
 */
package com.gartania.qscam.ui.screens

internal object GevondenCount : (Int) -> String {
    override fun invoke(count: Int): String {
        return count.toString() + " gevonden"
    }
}
