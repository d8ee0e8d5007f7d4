package com.gartania.qscam.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartania.qscam.data.Camera
import com.gartania.qscam.data.CameraStatus
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.theme.ThemeMode

// PLACEHOLDER
@Composable fun SettingsScreen(onLang: (Lang) -> Unit, themeMode: ThemeMode, onTheme: (ThemeMode) -> Unit, demoOn: Boolean, onDemo: (Boolean) -> Unit, onLogout: () -> Unit, onIntegrations: () -> Unit, modifier: Modifier = Modifier) {}
