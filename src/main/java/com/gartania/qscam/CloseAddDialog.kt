/*
 * Closes the add dialog by setting its shown flag to false and clearing the edited camera id to
 * null.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

internal class CloseAddDialog(
    private val showAdd: MutableState<Boolean>,
    private val editCamId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showAdd.value = false
        editCamId.value = null
    }
}
