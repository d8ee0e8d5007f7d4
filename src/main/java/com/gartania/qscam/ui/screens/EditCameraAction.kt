/*
 * Binds one camera so a no-argument call passes it to onEdit.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

internal class EditCameraAction(
    private val onEdit: (Camera) -> Unit,
    private val cam: Camera
) : () -> Unit {
    override fun invoke() = onEdit(cam)
}
