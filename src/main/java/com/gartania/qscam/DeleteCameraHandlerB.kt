package com.gartania.qscam

import androidx.compose.runtime.MutableIntState

import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

private class DeleteCameraHandlerB(
    private val deviceRev: MutableIntState
) : (String) -> Unit {
    /**
     * Same steps as DeleteCameraHandler: remove, log, then bump the revision.
     */
    override fun invoke(id: String) {
        MockData.removeCamera(id)
        Telemetry.log("camera_delete")
        deviceRev.intValue++
    }
}
