package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState

/**
 * `OnMethodPicked` — the `onPick` callback of the method picker. Picking a method records it and
 * jumps to the scanning step.
 */
private class OnMethodPicked(
    private val stateMethod: MutableState<Method>,
    private val stateStep: MutableState<Step>,
) : (Method) -> Unit {
    override fun invoke(method: Method) {
        // Both writes happen before recomposition, so Scanning sees the method just picked.
        stateMethod.value = method
        stateStep.value = Step.Scanning
    }
}
