/*
 * Removes a camera by id from MockData, logs a camera_delete event, then increments deviceRev so
 * readers of that shared state see the change.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState

import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

internal class DeleteCameraHandler(
    private val deviceRev: MutableIntState
) : (String) -> Unit {
    override fun invoke(id: String) {
        MockData.removeCamera(id)
        Telemetry.log("camera_delete")
        deviceRev.intValue++
    }
}
