/*
 * Adds "s" unless count is exactly 1, so 0 gives "0 encontrados".
 */
package com.gartania.qscam.ui.screens

internal object EncontradoCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "s"
        return count.toString() + " encontrado$suffix"
    }
}
