/*
 * Sets a camera's status in the mock data and logs the status name as camera_status. Only after
 * that does it increment deviceRev, so the counter changes once the data has been updated.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState

import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

internal class StatusChanged(
    private val deviceRev: MutableIntState
) : (String, CameraStatus) -> Unit {
    override fun invoke(id: String, s: CameraStatus) {
        MockData.setStatus(id, s)
        Telemetry.log("camera_status", s.name)
        deviceRev.intValue = deviceRev.intValue + 1
    }
}
