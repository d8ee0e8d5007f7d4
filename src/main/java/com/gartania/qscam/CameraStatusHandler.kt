/*
 * Stores a camera's new status in MockData, logs the status name under camera_status, then
 * increments deviceRev so anything reading that state is notified.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState

import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

private class CameraStatusHandler(
    private val deviceRev: MutableIntState
) : (String, CameraStatus) -> Unit {
    override fun invoke(id: String, s: CameraStatus) {
        MockData.setStatus(id, s)
        Telemetry.log("camera_status", s.name)
        deviceRev.intValue++
    }
}
