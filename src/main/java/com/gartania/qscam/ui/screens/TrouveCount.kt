/*
 * Adds "s" unless count is exactly 1, so 2 gives "2 trouvés".
 */
package com.gartania.qscam.ui.screens

internal object TrouveCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "s"
        return count.toString() + " trouvé" + suffix
    }
}
