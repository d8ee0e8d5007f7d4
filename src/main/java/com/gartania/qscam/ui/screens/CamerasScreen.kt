/*
 * Shows one site's cameras as a scrolling list whose rows can be reordered by a long-press drag on
 * their handle, with a management menu and confirmation dialogs for the user's own cameras.
 * CamerasScreen keeps the site's order in a snapshot list. The handle's gesture callbacks reorder
 * that list live, then commit merges it back into the full id list and hands the result to
 * onReorder. CameraListRow draws one row and hosts CameraMenu. The delete and share actions only
 * set pendingDelete or pendingShare in the screen, and the screen shows the dialogs; edit and
 * status changes go straight to their callbacks.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import com.gartania.qscam.ui.feedBrush
import com.gartania.qscam.ui.i18n.LocalT

/**
 * Camera list of one site with long-press drag reorder on the row handle.
 * While dragging, rows swap live in local state; when the drag ends,
 * [onReorder] receives [orderedIds] with this site's entries replaced by
 * the new order, all other entries keeping their places.
 */
@Composable
fun CamerasScreen(
    siteId: String,
    orderedIds: List<String>,
    onReorder: (List<String>) -> Unit,
    onOpenCamera: (Camera) -> Unit,
    onBack: () -> Unit,
    onEdit: (Camera) -> Unit = {},
    onStatus: (String, CameraStatus) -> Unit = { _, _ -> },
    onDelete: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Only this site's cameras, in the order given by [orderedIds].
    val siteMembers = remember(siteId) { MockData.camerasForSite(siteId).map { it.id }.toSet() }
    // Rebuilt whenever siteId or orderedIds changes, so a new orderedIds passed back after
    // onReorder replaces the local order. For example, orderedIds [a, x, b, c] with site members
    // {a, b, c} gives rows [a, b, c]; a site camera missing from orderedIds never appears.
    val rows = remember(siteId, orderedIds) {
        mutableStateListOf<String>().apply {
            addAll(orderedIds.filter { it in siteMembers })
        }
    }
    // Id of the row being dragged, or null. The row click handler checks it, so a click is not
    // passed to onOpenCamera while a drag is in progress.
    var draggingId by remember { mutableStateOf<String?>(null) }
    // Pixel offset of the dragged row from its current slot. It adds up the drag deltas and loses
    // one rowPx for each slot the row moves; it is drawn as that row's translationY.
    var dragCompensation by remember { mutableFloatStateOf(0f) }
    // A non-null value shows the matching dialog below; dismissing or confirming sets it back to
    // null.
    var pendingDelete: Camera? by remember { mutableStateOf(null) }
    var pendingShare: Camera? by remember { mutableStateOf(null) }

    val t = LocalT.current

    val haptic = LocalHapticFeedback.current
    // Row height: one slot of drag distance per swap.
    val rowHeight = 78.dp
    // Drag deltas arrive in pixels, so the slot height is converted once for the current density.
    val rowPx = with(LocalDensity.current) { rowHeight.toPx() }

    Column(modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = t.get("back_to_sites"),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            Column {
                Text(
                    MockData.siteName(siteId),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // The camera count is rows.size, the site's entries in orderedIds, while the
                // online count comes from MockData for the whole site.
                Text(
                    "${rows.size} ${t.get("cameras_word")} · ${MockData.onlineForSite(siteId)} ${t.get("online")} · ${t.get("reorder")}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // Keyed by id, so a row keeps its drag detector, and a drag in progress, as it moves.
            rows.forEach { id -> key(id) {
                // An id with no camera in MockData.cameras draws nothing, but it still holds a
                // slot in rows, so it counts in the header and in the drag index arithmetic.
                val camera = MockData.cameras.find { it.id == id } ?: return@forEach
                val dragging = draggingId == id
                // Only the user's own cameras get the long-press menu and the menu button; every
                // row still has the drag handle.
                val canManage = MockData.isUserCamera(camera.id)
                CameraListRow(
                    camera = camera,
                    height = rowHeight,
                    dragging = dragging,
                    canManage = canManage,
                    onClick = {
                        if (draggingId == null) onOpenCamera(camera)
                    },
                    onEdit = { onEdit(camera) },
                    onStatus = { s -> onStatus(camera.id, s) },
                    onRequestDelete = { pendingDelete = camera },
                    onRequestShare = { pendingShare = camera },
                    handleModifier = Modifier
                        // Restarts on a new orderedIds, so a later drag never works on a stale list.
                        .pointerInput(id, siteId, orderedIds) {
                            // Dragging starts only after a long press on the handle. Both end and
                            // cancel commit, so a cancelled drag keeps the swaps already made. In
                            // onDrag, steps is truncated toward zero and the target is clamped to
                            // the list: with rowPx 200, from 1 and an offset of 450, steps is 2
                            // and the row moves to index 3 (if four rows exist), leaving an offset
                            // of 50. An offset of -250 gives only -1 step.
                            detectDragGesturesAfterLongPress(
                                onDragStart = {
                                    draggingId = id
                                    dragCompensation = 0f
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                },
                                onDragEnd = {
                                    commit(orderedIds, onReorder, siteMembers, rows)
                                    draggingId = null
                                    dragCompensation = 0f
                                },
                                onDragCancel = {
                                    commit(orderedIds, onReorder, siteMembers, rows)
                                    draggingId = null
                                    dragCompensation = 0f
                                },
                                onDrag = { change, amount ->
                                    dragCompensation += amount.y
                                    val from = rows.indexOf(id)
                                    val steps = (dragCompensation / rowPx).toInt()
                                    val to = (from + steps).coerceIn(0, rows.size - 1)
                                    if (to != from) {
                                        // Remove-then-insert at the clamped index moves the id
                                        // without duplicating it. Past either end, to equals from,
                                        // so the offset keeps growing and the row simply follows
                                        // the finger.
                                        rows.removeAt(from)
                                        rows.add(to, id)
                                        // Keep the row under the finger instead
                                        // of snapping by a whole slot per move.
                                        dragCompensation -= (to - from) * rowPx
                                    }
                                },
                            )
                        },
                    modifier = Modifier
                        .zIndex(if (dragging) 1f else 0f)
                        .graphicsLayer {
                            // Only the dragged row is shifted; zIndex above draws it over its
                            // neighbours while it overlaps them.
                            translationY = if (dragging) dragCompensation else 0f
                        },
                )
            } }
        }
    }

    // The confirm button passes the camera's id to onDelete and closes the dialog; this screen
    // does not remove the row from rows itself. The message fills "%s" with the camera name.
    pendingDelete?.let { cam ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(t.get("delete_cam_q")) },
            text = { Text(t.get("delete_cam_msg").replace("%s", cam.name)) },
            confirmButton = {
                TextButton(onClick = {
                    onDelete(cam.id)
                    pendingDelete = null
                }) { Text(t.get("delete")) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text(t.get("cancel")) }
            },
        )
    }
    // Shown while pendingShare is set; the third argument clears it to close the dialog.
    pendingShare?.let { cam ->
        ShareDialog(
            cam.name,
            cameraPayload(cam),
            { pendingShare = null },
        )
    }
}

// Writes the site's current row order back into the slots its cameras
// hold in the full id list, leaving all other ids in place.
private fun commit(
    committed: List<String>,
    onReorder: (List<String>) -> Unit,
    siteMembers: Set<String>,
    rows: List<String>,
) {
    // next advances once for each site id met in committed, so the site's slots take rows in
    // order. Example: committed [a, x, b, c], members {a, b, c}, rows [c, a, b] gives [c, x, a,
    // b]. This relies on committed holding exactly rows.size member ids, which holds because rows
    // was filtered from the same orderedIds that keys the gesture.
    var next = 0
    onReorder(committed.map { id -> if (id in siteMembers) rows[next++] else id })
}

/**
 * Draws one camera row. The row itself handles tap and long press, the handle box carries the
 * caller's drag gesture, and the menu's open state belongs to this row.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CameraListRow(
    camera: Camera,
    height: Dp,
    dragging: Boolean,
    canManage: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onStatus: (CameraStatus) -> Unit,
    onRequestDelete: () -> Unit,
    onRequestShare: () -> Unit,
    handleModifier: Modifier = Modifier,
    modifier: Modifier = Modifier,
) {
    val t = LocalT.current
    // Both the row's long press and the menu button open the same menu; CameraMenu reads this
    // value through expanded and writes it back through onExpandedChange.
    var rowMenuOpen by remember { mutableStateOf(false) }
    Row(
        modifier
            .fillMaxWidth()
            .height(height)
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (dragging) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (dragging) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(12.dp))
            .combinedClickable(
                onLongClick = if (canManage) {
                    { rowMenuOpen = true }
                } else {
                    // With no long-click handler, a long press on a row the user cannot manage
                    // does nothing.
                    null
                },
                onClick = onClick,
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Thumbnail filled with the camera's own gradient colours.
        Box(
            Modifier
                .size(72.dp, 48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(feedBrush(camera.gradientStart, camera.gradientEnd)),
        )
        Column(Modifier.weight(1f)) {
            Text(camera.name, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
            Text(
                "${t.zone(camera.zone)} · ${camera.vendor}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            StatusPill(camera.status)
        }
        // Management menu only for the user's own cameras.
        if (canManage) {
            // Share is offered only when streamUrl is non-null and not blank.
            CameraMenu(
                status = camera.status,
                canShare = camera.streamUrl?.isNotBlank() == true,
                expanded = rowMenuOpen,
                onExpandedChange = { rowMenuOpen = it },
                onEdit = onEdit,
                onStatus = onStatus,
                onRequestDelete = onRequestDelete,
                onRequestShare = onRequestShare,
            )
        }
        // The drag gesture is attached only here, so a long press on the handle starts a drag,
        // while a long press on the rest of the row opens the menu.
        Box(handleModifier) {
            Icon(
                Icons.Filled.DragHandle,
                contentDescription = t.get("drag_reorder"),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * A coloured dot and a label, both in the status colour, with the label text looked up from the
 * status's labelKey.
 */
@Composable
private fun StatusPill(status: CameraStatus) {
    val t = LocalT.current
    Row(
        Modifier.padding(top = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Box(Modifier.size(7.dp).clip(CircleShape).background(status.color))
        Text(t.get(status.labelKey), style = MaterialTheme.typography.labelSmall, color = status.color)
    }
}

/**
 * Stateless menu whose open state is controlled by the caller. It lists the current status, then
 * edit, share when allowed, a transition to each status other than the current one, and delete;
 * every enabled item closes the menu before running its action.
 */
@Composable
private fun CameraMenu(
    status: CameraStatus,
    canShare: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onStatus: (CameraStatus) -> Unit,
    onRequestDelete: () -> Unit,
    onRequestShare: () -> Unit,
) {
    val t = LocalT.current
    Box {
        IconButton(onClick = { onExpandedChange(true) }) {
            Icon(
                Icons.Filled.MoreVert,
                contentDescription = t.get("manage"),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            // Closes the menu, then runs the chosen action.
            fun act(block: () -> Unit) {
                onExpandedChange(false)
                block()
            }
            // Current status as a disabled header item.
            DropdownMenuItem(text = { Text(t.get(status.labelKey)) }, onClick = {}, enabled = false)
            DropdownMenuItem(text = { Text(t.get("edit")) }, onClick = { act(onEdit) })
            if (canShare) {
                DropdownMenuItem(text = { Text(t.get("share")) }, onClick = { act(onRequestShare) })
            }
            // Each status item is hidden when it matches the current status, so a camera in one of
            // these five statuses sees the other four.
            if (status != CameraStatus.ONLINE) {
                DropdownMenuItem(text = { Text(t.get("set_online")) }, onClick = { act { onStatus(CameraStatus.ONLINE) } })
            }
            if (status != CameraStatus.OFFLINE) {
                DropdownMenuItem(text = { Text(t.get("set_offline")) }, onClick = { act { onStatus(CameraStatus.OFFLINE) } })
            }
            if (status != CameraStatus.PARKED) {
                DropdownMenuItem(text = { Text(t.get("park")) }, onClick = { act { onStatus(CameraStatus.PARKED) } })
            }
            if (status != CameraStatus.SUSPENDED) {
                DropdownMenuItem(text = { Text(t.get("suspend")) }, onClick = { act { onStatus(CameraStatus.SUSPENDED) } })
            }
            if (status != CameraStatus.REMOVED) {
                DropdownMenuItem(text = { Text(t.get("remove")) }, onClick = { act { onStatus(CameraStatus.REMOVED) } })
            }
            // Only asks for deletion; the screen's dialog does the confirming and calls onDelete.
            DropdownMenuItem(text = { Text(t.get("delete")) }, onClick = { act(onRequestDelete) })
        }
    }
}
