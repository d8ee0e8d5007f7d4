/*
 * Shows the intercom dialog by setting its shared flag to true; repeated calls leave it true.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

internal class OpenIntercomDialog(
    private val showIntercom: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showIntercom.value = true
    }
}
