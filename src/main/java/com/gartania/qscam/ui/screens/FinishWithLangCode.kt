package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import com.gartania.qscam.ui.i18n.Lang

/** [FinishWithLangCode] — a named callback for `onFinish`: forwards the picked [Lang]'s code to the host. */
private class FinishWithLangCode(
    private val onFinish: (String) -> Unit,
    private val stateLang: MutableState<Lang>,
) : () -> Unit {
    /**
     * stateLang is read at click time, so the latest pick is sent.
     */
    override fun invoke() { onFinish(stateLang.value.code) }
}
