/*
 * Renders one grid cell's camera tile by looking up the camera at the cell's index and wrapping
 * each shared callback in a small action object bound to that camera. Deletion is not done here;
 * it writes the camera into the shared pendingDelete state.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData

/**
 * Grid item content: renders one [CameraTile] per camera, with each callback
 * bound to that camera and remembered per camera.
 */
internal class LiveWallGridItem(
    private val items: List<Camera>,
    private val onOpenCamera: (Camera) -> Unit,
    private val onMove: (String, Int) -> Unit,
    private val onAssignSite: (String, String) -> Unit,
    private val onEdit: (Camera) -> Unit,
    private val onStatus: (String, CameraStatus) -> Unit,
    private val pendingDelete: MutableState<Camera?>,
) {
    /**
     * Lets an instance be called like a function for each grid cell; index must be a valid
     * position in items, or the lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val camera = items[index]
        // Each action is rebuilt only when its callback or the camera changes. The delete action
        // is keyed on the camera alone because pendingDelete is fixed at construction.
        CameraTile(
            camera = camera,
            editable = MockData.isUserCamera(camera.id),
            onOpen = remember(onOpenCamera, camera) { OpenCameraAction(onOpenCamera, camera) },
            onMove = remember(onMove, camera) { MoveCameraAction(onMove, camera) },
            onAssignSite = remember(onAssignSite, camera) { AssignSiteAction(onAssignSite, camera) },
            onEdit = remember(onEdit, camera) { EditCameraAction(onEdit, camera) },
            onStatus = remember(onStatus, camera) { StatusAction(onStatus, camera) },
            onDelete = remember(camera) { SetPendingDeleteAction(camera, pendingDelete) },
        )
    }
}
