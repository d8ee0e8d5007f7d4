/*
 * Builds a button label around the count, e.g. 3 gives "Add 3 & continue".
 */
package com.gartania.qscam.ui.screens

internal object AddAndContinue : (Int) -> String {
    override fun invoke(count: Int): String {
        return "Add $count & continue"
    }
}
