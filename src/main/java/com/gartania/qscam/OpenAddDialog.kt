/*
 * Shows the add dialog by setting its shared flag to true; CloseAddDialog sets it back.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

internal class OpenAddDialog(
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdd.value = true
    }
}
