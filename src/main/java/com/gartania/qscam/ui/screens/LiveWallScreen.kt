/*
 * Draws the live wall: a header with title, demo badge, intercom and add buttons, then either an
 * empty-state prompt or a fixed-column grid of camera tiles, and a delete confirmation dialog over
 * it all. The camera list comes from MockData.liveCameras, reordered by the caller's cameraOrder,
 * and each grid cell is drawn through LiveWallGridItem, which is handed that list, the callbacks
 * and the shared pendingDelete state. CameraTile draws one camera with its badges, name and zone;
 * for editable cameras it adds a menu whose actions all leave through callbacks. Deleting takes
 * two steps: a non-null pendingDelete shows the dialog, and only its confirm button calls
 * onDelete.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DoorFront
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.data.MockData
import com.gartania.qscam.data.integrations.DeviceHub
import com.gartania.qscam.ui.FeedLabel
import com.gartania.qscam.ui.feedBrush
import com.gartania.qscam.ui.i18n.LocalT

/** The live wall: the live cameras in the saved order, then any not in it, [gridColumns] wide. */
@Composable
fun LiveWallScreen(
    gridColumns: Int,
    cameraOrder: List<String>,
    onOpen: (Camera) -> Unit,
    onAdd: () -> Unit,
    onIntercom: () -> Unit,
    onMove: (String, Int) -> Unit,
    onAssignSite: (String, String) -> Unit,
    onEdit: (Camera) -> Unit,
    onStatus: (String, CameraStatus) -> Unit,
    onDelete: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = LocalT.current
    val live = MockData.liveCameras
    // Ids in cameraOrder come first, in that order, then the live cameras it does not name, in
    // their live order; ids with no live camera are dropped. With cameraOrder [c3, c1, x9] and
    // live cameras c1, c2, c3, cams is c3, c1, c2. Each id should appear in cameraOrder at most
    // once, because a repeated id would list its camera twice and repeat its grid key.
    val cams = cameraOrder.mapNotNull { id -> live.find { it.id == id } } + live.filter { it.id !in cameraOrder }
    // The camera awaiting delete confirmation; null means no dialog. It is handed to
    // LiveWallGridItem, so cell code reaches the same state the dialog below reads.
    val pendingDelete = remember { mutableStateOf<Camera?>(null) }
    // Rebuilt on every recomposition from the current cams and callbacks, then called once per
    // cell with the grid's item scope.
    val gridItem = LiveWallGridItem(cams, onOpen, onMove, onAssignSite, onEdit, onStatus, pendingDelete)

    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(t["live_wall"], style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
                if (MockData.demo) Text(t["demo_data"], style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            }
            IconButton(onClick = onIntercom) { Icon(Icons.Filled.DoorFront, t["nav_intercom"], tint = MaterialTheme.colorScheme.onBackground) }
            IconButton(onClick = onAdd) { Icon(Icons.Filled.Add, t["add_camera"], tint = MaterialTheme.colorScheme.onBackground) }
        }
        // With no live cameras, a prompt replaces the grid, and its button calls the same onAdd as
        // the header's add icon.
        if (cams.isEmpty()) {
            Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(t["empty_devices"], style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
                Text(t["empty_hint"], style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 6.dp))
                Spacer(Modifier.height(16.dp))
                Button(onClick = onAdd) { Text(t["add_camera"]) }
            }
        } else {
            // GridCells.Fixed needs gridColumns above zero; it splits the width into that many
            // equal columns with 10 dp gaps.
            LazyVerticalGrid(
                GridCells.Fixed(gridColumns), Modifier.fillMaxSize().padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying cells by camera id keeps each cell's remembered state, such as an open
                // tile menu, with its camera when onMove reorders the list.
                items(cams.size, key = { cams[it].id }) { index -> gridItem(this, index) }
            }
        }
    }

    // Drawn outside the Column, over the screen, whenever pendingDelete is set. The camera's name
    // replaces %s in the message. Confirming calls onDelete with its id and then clears the state,
    // while cancel or dismiss only clear it.
    pendingDelete.value?.let { cam ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(t["delete_cam_q"]) },
            text = { Text(t["delete_cam_msg"].replace("%s", cam.name)) },
            confirmButton = { TextButton(onClick = { onDelete(cam.id); pendingDelete.value = null }) { Text(t["delete"]) } },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text(t["cancel"]) } },
        )
    }
}

/** One camera of the live wall; [editable] (the user's own cameras) adds the tile menu. */
@Composable
internal fun CameraTile(
    camera: Camera,
    editable: Boolean,
    onOpen: () -> Unit,
    onMove: (Int) -> Unit,
    onAssignSite: (String) -> Unit,
    onEdit: () -> Unit,
    onStatus: (CameraStatus) -> Unit,
    onDelete: () -> Unit,
) {
    val t = LocalT.current
    // Offline when the camera says so or the device hub's last probe could not reach it.
    val offline = !camera.online || DeviceHub.cameraOnline[camera.id] == false
    var menu by remember { mutableStateOf(false) }
    // The tile keeps a 16:10 frame at any column width, and a tap anywhere opens the camera; the
    // menu button inside it takes its own taps first.
    Box(
        Modifier.fillMaxWidth().aspectRatio(16f / 10f).clip(RoundedCornerShape(12.dp))
            .background(feedBrush(camera.gradientStart, camera.gradientEnd)).clickable(onClick = onOpen),
    ) {
        camera.detection?.let {
            Text(
                t.detection(it), Modifier.align(Alignment.TopStart).padding(8.dp).background(Color(0xCCE5484D), RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
            )
        }
        // The badge sits in the middle of the tile and shows for either source of offline named
        // above.
        if (offline) {
            Text(
                t["offline_caps"], Modifier.align(Alignment.Center).background(Color(0xCC000000), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color.White, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
            )
        }
        Column(Modifier.align(Alignment.BottomStart).padding(8.dp)) {
            FeedLabel(camera.name)
            Text(t.zone(camera.zone), color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp, top = 2.dp))
        }
        // Only editable tiles get the menu button, so other cameras can be opened but not changed
        // from here.
        if (editable) {
            Box(Modifier.align(Alignment.TopEnd)) {
                IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, t["manage"], tint = Color.White) }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Closes the menu before the action, so a dialog it opens is not under the menu.
                    fun act(block: () -> Unit) { menu = false; block() }
                    // Moves are relative steps, -1 toward the start and +1 toward the end; what
                    // happens at either end of the list is left to the caller.
                    DropdownMenuItem(text = { Text(t["move_left"]) }, onClick = { act { onMove(-1) } })
                    DropdownMenuItem(text = { Text(t["move_right"]) }, onClick = { act { onMove(1) } })
                    HorizontalDivider()
                    // Every site except the camera's current one is offered, so this menu never
                    // reassigns a camera to the site it already has.
                    MockData.sites.filter { it.id != camera.siteId }.forEach { site ->
                        DropdownMenuItem(text = { Text("${t["move_to_site"]} ${site.name}") }, onClick = { act { onAssignSite(site.id) } })
                    }
                    // Numbering starts at the user's site count plus one and counts up until a
                    // free id is found: with ids site-1 and site-3 it tries site-3, which is
                    // taken, then returns site-4. The search always ends because ids is finite,
                    // and the id is chosen before the menu closes.
                    DropdownMenuItem(text = { Text(t["move_to_new_site"]) }, onClick = {
                        // A new site is a fresh id; MockData names it from the id ("site-2" → "Site-2").
                        val ids = MockData.userSiteIds()
                        val id = generateSequence(ids.size + 1) { it + 1 }.map { "site-$it" }.first { it !in ids }
                        act { onAssignSite(id) }
                    })
                    HorizontalDivider()
                    DropdownMenuItem(text = { Text(t["edit"]) }, onClick = { act(onEdit) })
                    // This reads camera.status, not the online flag behind the badge. Only ONLINE
                    // offers going offline; every other status, including parked, suspended or
                    // removed, offers going online.
                    if (camera.status == CameraStatus.ONLINE) {
                        DropdownMenuItem(text = { Text(t["set_offline"]) }, onClick = { act { onStatus(CameraStatus.OFFLINE) } })
                    } else {
                        DropdownMenuItem(text = { Text(t["set_online"]) }, onClick = { act { onStatus(CameraStatus.ONLINE) } })
                    }
                    // Park, suspend and remove are offered whatever the current status, so the
                    // current one can be picked again.
                    DropdownMenuItem(text = { Text(t["park"]) }, onClick = { act { onStatus(CameraStatus.PARKED) } })
                    DropdownMenuItem(text = { Text(t["suspend"]) }, onClick = { act { onStatus(CameraStatus.SUSPENDED) } })
                    DropdownMenuItem(text = { Text(t["remove"]) }, onClick = { act { onStatus(CameraStatus.REMOVED) } })
                    // Closes the menu and hands off to the caller's onDelete; any confirmation
                    // happens there, not in the tile.
                    DropdownMenuItem(text = { Text(t["delete"]) }, onClick = { act(onDelete) })
                }
            }
        }
    }
}
