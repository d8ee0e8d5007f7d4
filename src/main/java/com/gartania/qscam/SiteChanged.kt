/*
 * Assigns a camera to a site in the mock data and logs the site id as camera_site. It then
 * increments deviceRev so readers of that counter see the change.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState

import com.gartania.qscam.data.MockData
import com.gartania.qscam.telemetry.Telemetry

internal class SiteChanged(
    private val deviceRev: MutableIntState
) : (String, String) -> Unit {
    override fun invoke(id: String, sid: String) {
        MockData.setSite(id, sid)
        Telemetry.log("camera_site", sid)
        deviceRev.intValue = deviceRev.intValue + 1
    }
}
