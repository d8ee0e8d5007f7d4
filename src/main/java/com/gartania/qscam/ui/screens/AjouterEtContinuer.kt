package com.gartania.qscam.ui.screens

/**
 * Inserts n as given, with no plural forms, so 0, 1 and 5 share one wording.
 */
internal object AjouterEtContinuer : (Int) -> String {
    override fun invoke(n: Int) = "Ajouter $n et continuer"
}
