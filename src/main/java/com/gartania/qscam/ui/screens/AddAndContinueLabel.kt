/*
 * Singleton function object that interpolates a count into an Arabic label.
 */
package com.gartania.qscam.ui.screens

internal object AddAndContinueLabel : (Int) -> String {
    override fun invoke(n: Int) = "أضف $n وتابع"
}
