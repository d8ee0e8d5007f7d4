/*
 * Puts the count before a fixed label, e.g. 2 gives "2 hinzufügen & weiter".
 */
package com.gartania.qscam.ui.screens

internal object HinzufuegenUndWeiter : (Int) -> String {
    override fun invoke(count: Int): String {
        return count.toString() + " hinzufügen & weiter"
    }
}
