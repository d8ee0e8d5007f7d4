/*
 * The wording does not change with the count, e.g. 4 gives "Añadir 4 y continuar".
 */
package com.gartania.qscam.ui.screens

internal object AnadirYContinuar : (Int) -> String {
    override fun invoke(count: Int): String {
        return "Añadir " + count + " y continuar"
    }
}
