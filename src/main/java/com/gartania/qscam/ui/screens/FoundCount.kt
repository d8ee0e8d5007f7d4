/*
 * Appends a fixed word with no plural handling, e.g. 5 gives "5 found".
 */
package com.gartania.qscam.ui.screens

internal object FoundCount : (Int) -> String {
    override fun invoke(count: Int): String {
        return count.toString() + " found"
    }
}
