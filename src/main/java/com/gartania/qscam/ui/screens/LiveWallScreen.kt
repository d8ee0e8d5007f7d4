package com.gartania.qscam.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.theme.ThemeMode

// PLACEHOLDER
@Composable fun LiveWallScreen(gridColumns: Int, cameraOrder: List<String>, onOpen: (Camera) -> Unit, onAdd: () -> Unit, onIntercom: () -> Unit, onMove: (String, Int) -> Unit, onAssignSite: (String, String) -> Unit, onEdit: (Camera) -> Unit, onStatus: (String, CameraStatus) -> Unit, onDelete: (String) -> Unit, modifier: Modifier = Modifier) {}
@Composable internal fun CameraTile(camera: Camera, editable: Boolean, onOpen: () -> Unit, onMove: (Int) -> Unit, onAssignSite: (String) -> Unit, onEdit: () -> Unit, onStatus: (CameraStatus) -> Unit, onDelete: () -> Unit) {}
