/*
 * Binds one camera so a no-argument call passes it to onOpenCamera.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

internal class OpenCameraAction(
    private val onOpenCamera: (Camera) -> Unit,
    private val cam: Camera
) : () -> Unit {
    override fun invoke() = onOpenCamera(cam)
}
