/*
 * Marks a chosen camera for editing by storing its id in the shared state that CloseAddDialog
 * resets.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.Camera

internal class EditCameraSelected(
    private val editCamId: MutableState<String?>
) : (Camera) -> Unit {
    override fun invoke(camera: Camera) {
        editCamId.value = camera.id
    }
}
