package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

internal class MoveCameraAction(
    private val onMove: (String, Int) -> Unit,
    private val cam: Camera
) : (Int) -> Unit {
    /**
     * Only the move offset varies per call; the camera id is fixed at construction.
     */
    override fun invoke(offset: Int) = onMove(cam.id, offset)
}
