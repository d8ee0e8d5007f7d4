/*
 * Builds a label with the count between fixed words, e.g. 2 gives "Aggiungi 2 e continua".
 */
package com.gartania.qscam.ui.screens

internal object AggiungiEContinua : (Int) -> String {
    override fun invoke(count: Int): String {
        return "Aggiungi " + count + " e continua"
    }
}
