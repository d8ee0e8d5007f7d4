/*
 * Starts editing a camera by storing its id in the shared editCamId state.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.Camera

private class EditCameraHandler(
    private val editCamId: MutableState<String?>
) : (Camera) -> Unit {
    override fun invoke(camera: Camera) { editCamId.value = camera.id }
}
