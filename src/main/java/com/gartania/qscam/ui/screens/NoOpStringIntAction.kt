/*
 * Singleton callback taking a string and an int that ignores both arguments.
 */
package com.gartania.qscam.ui.screens

object NoOpStringIntAction : (String, Int) -> Unit {
    override fun invoke(p1: String, p2: Int) { }
}
