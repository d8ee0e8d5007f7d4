/*
 * Singleton callback that ignores the id and status it is given and does nothing.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.CameraStatus

object NoOpStringStatusAction : (String, CameraStatus) -> Unit {
    override fun invoke(id: String, status: CameraStatus) { }
}
