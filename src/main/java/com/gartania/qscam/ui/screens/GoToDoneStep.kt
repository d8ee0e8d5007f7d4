package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState

/** [GoToDoneStep] — a named callback that advances the flow to the done step. */
private class GoToDoneStep(private val stateStep: MutableState<Step>) : () -> Unit {
    /**
     * Only the step changes; the language and method picks are left untouched.
     */
    override fun invoke() { stateStep.value = Step.Done }
}
