package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import com.gartania.qscam.ui.i18n.Lang

/**
 * `ConfirmFinishWithLangCode` — a second finishing callback that, like [FinishWithLangCode],
 * forwards the picked app-language code to the host.
 */
private class ConfirmFinishWithLangCode(
    private val onFinish: (String) -> Unit,
    private val stateLang: MutableState<Lang>,
) : () -> Unit {
    /**
     * As in FinishWithLangCode, the code is read when invoked, so it reflects the latest pick.
     */
    override fun invoke() = onFinish(stateLang.value.code)
}
