package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import com.gartania.qscam.ui.i18n.Lang

/**
 * `OnLangPicked` — the `onPick` callback of the language picker. Picking a language stores it in
 * UI state and jumps to the Welcome step.
 */
private class OnLangPicked(
    private val stateLang: MutableState<Lang>,
    private val stateStep: MutableState<Step>,
) : (Lang) -> Unit {
    override fun invoke(lang: Lang) {
        // Both writes happen before the next recomposition, so Welcome first shows in the picked
        // language.
        stateLang.value = lang
        stateStep.value = Step.Welcome
    }
}
