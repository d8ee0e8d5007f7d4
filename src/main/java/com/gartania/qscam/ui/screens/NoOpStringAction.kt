/*
 * Singleton callback taking one string that ignores it and does nothing.
 */
package com.gartania.qscam.ui.screens

object NoOpStringAction : (String) -> Unit {
    override fun invoke(p1: String) { }
}
