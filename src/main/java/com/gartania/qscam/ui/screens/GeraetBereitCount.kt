/*
 * Adds "e" for every count except 1: 2 gives "2 Geräte bereit", 1 gives "1 Gerät bereit".
 */
package com.gartania.qscam.ui.screens

internal object GeraetBereitCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "e"
        return count.toString() + " Gerät" + suffix + " bereit"
    }
}
