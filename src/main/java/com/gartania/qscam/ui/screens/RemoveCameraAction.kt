/*
 * Binds one camera so a no-argument call sends its id with status REMOVED to onStatus.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus

internal class RemoveCameraAction(
    private val onStatus: (String, CameraStatus) -> Unit,
    private val cam: Camera
) : () -> Unit {
    override fun invoke() = onStatus(cam.id, CameraStatus.REMOVED)
}
