/*
 * Maps each camera to its id through one shared singleton function object.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

object CameraIdSelector : (Camera) -> String {
    override fun invoke(camera: Camera): String {
        return camera.id
    }
}
