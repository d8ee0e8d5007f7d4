/*
 * Singleton callback taking two strings that ignores both and does nothing.
 */
package com.gartania.qscam.ui.screens

object NoOpStringStringAction : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) { }
}
