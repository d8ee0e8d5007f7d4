package com.gartania.qscam.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.theme.ThemeMode

// PLACEHOLDER
@Composable fun AddCameraScreen(onSave: (Camera) -> Unit, onCancel: () -> Unit, editing: Camera?, modifier: Modifier = Modifier) {}
