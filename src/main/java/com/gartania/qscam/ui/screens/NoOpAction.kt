/*
 * Shared singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.gartania.qscam.ui.screens

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
