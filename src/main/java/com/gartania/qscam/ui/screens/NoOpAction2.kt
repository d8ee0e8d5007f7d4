/*
 * A second singleton no-argument callback that likewise does nothing when invoked.
 */
package com.gartania.qscam.ui.screens

object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
