/*
 * Both words take "s" unless count is exactly 1: 3 gives "3 dispositivos listos", 1 gives "1
 * dispositivo listo".
 */
package com.gartania.qscam.ui.screens

internal object DispositivoListoCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "s"
        val listo = if (count != 1) "s" else ""
        return count.toString() + " dispositivo$suffix listo$listo"
    }
}
