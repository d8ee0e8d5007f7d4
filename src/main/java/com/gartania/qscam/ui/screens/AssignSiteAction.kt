/*
 * Binds one camera's id so a caller supplies only the site id to onAssignSite.
 */
package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

internal class AssignSiteAction(
    private val onAssignSite: (String, String) -> Unit,
    private val cam: Camera
) : (String) -> Unit {
    override fun invoke(sid: String) = onAssignSite(cam.id, sid)
}
