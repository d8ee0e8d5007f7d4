/*
 * Turns a camera into its id, the transform used when joining ids into order text.
 */
package com.gartania.qscam

import com.gartania.qscam.data.Camera

internal object CameraIdLabel : (Camera) -> CharSequence {
    override fun invoke(camera: Camera): CharSequence = camera.id
}
