/*
 * Singleton camera callback that ignores the camera it receives and does nothing.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

object NoOpCameraAction : (Camera) -> Unit {
    override fun invoke(camera: Camera) { }
}
