package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState

/** [GoToMethodStep] — a named callback that advances the flow to the method step. */
private class GoToMethodStep(private val stateStep: MutableState<Step>) : () -> Unit {
    /**
     * Only the step changes; the picked language and method stay as they were.
     */
    override fun invoke() { stateStep.value = Step.Method }
}
