package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState

/** [ReturnToMethodStep] — a named callback that returns the flow to the method step. */
private class ReturnToMethodStep(private val stateStep: MutableState<Step>) : () -> Unit {
    /**
     * Going back keeps the stored method until the next pick overwrites it.
     */
    override fun invoke() { stateStep.value = Step.Method }
}
