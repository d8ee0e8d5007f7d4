/*
 * Puts the count before fixed words, e.g. 3 gives "3 toevoegen en doorgaan".
 */
package com.gartania.qscam.ui.screens

internal object ToevoegenEnDoorgaan : (Int) -> String {
    override fun invoke(count: Int): String {
        return count.toString() + " toevoegen en doorgaan"
    }
}
