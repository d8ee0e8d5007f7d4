/*
 * Singleton function object that interpolates a count into an Arabic label.
 */
package com.gartania.qscam.ui.screens

internal object FoundCountLabel : (Int) -> String {
    override fun invoke(n: Int) = "$n موجود"
}
