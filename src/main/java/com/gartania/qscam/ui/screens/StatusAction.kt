package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus

/** Sends the status picked in a tile's menu for the bound camera's id. */
internal class StatusAction(
    private val onStatus: (String, CameraStatus) -> Unit,
    private val cam: Camera
) : (CameraStatus) -> Unit {
    override fun invoke(status: CameraStatus) = onStatus(cam.id, status)
}
