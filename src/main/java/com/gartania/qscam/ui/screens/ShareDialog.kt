package com.gartania.qscam.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.theme.ThemeMode

// PLACEHOLDER
@Composable fun ShareDialog(title: String, payload: String, onDismiss: () -> Unit) {}
fun sitePayload(siteId: String): String = ""
fun cameraPayload(camera: Camera): String = ""
