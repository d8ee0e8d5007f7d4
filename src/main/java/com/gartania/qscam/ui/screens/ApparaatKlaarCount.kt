/*
 * Adds "en" for any count other than exactly 1, so 0 gives "0 apparaaten klaar".
 */
package com.gartania.qscam.ui.screens

internal object ApparaatKlaarCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "en"
        return count.toString() + " apparaat$suffix klaar"
    }
}
