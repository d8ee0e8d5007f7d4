/*
 * Saves a camera from the add or edit flow, logs camera_edit or camera_add with its vendor, clears
 * showAdd and editCamId, then increments deviceRev.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

internal class SaveCameraHandler(
    private val editing: Camera?,
    private val showAdd: MutableState<Boolean>,
    private val editCamId: MutableState<String?>,
    private val deviceRev: MutableIntState
) : (Camera) -> Unit {
    override fun invoke(cam: Camera) {
        // The mode is fixed by editing at construction, not by the incoming camera, so any
        // instance built with a non-null editing always updates.
        if (editing != null) MockData.updateCamera(cam) else MockData.addCamera(cam)
        Telemetry.log(if (editing != null) "camera_edit" else "camera_add", cam.vendor)
        showAdd.value = false
        editCamId.value = null
        deviceRev.intValue++
    }
}
