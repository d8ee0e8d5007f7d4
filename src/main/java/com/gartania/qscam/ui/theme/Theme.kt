package com.gartania.qscam.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Accent colours: teal primary, cyan secondary. */
val QPrimary = Color(0xFF12B39B)
val QSecondary = Color(0xFF35C2E8)

/** The app's theme choice; SYSTEM follows the device. */
enum class ThemeMode {
    SYSTEM, LIGHT, DARK;

    companion object {
        /** Reads a stored value by name in any case ("DARK" or "dark"); anything else is DARK. */
        fun of(value: String?): ThemeMode = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: DARK
    }
}

private val Dark = darkColorScheme(
    primary = QPrimary, onPrimary = Color(0xFF04201B), primaryContainer = Color(0xFF0F3D36), onPrimaryContainer = Color(0xFFBFF3E8),
    secondary = QSecondary, onSecondary = Color(0xFF03202A),
    background = Color(0xFF0B1016), onBackground = Color(0xFFE6EDF3),
    surface = Color(0xFF141C24), onSurface = Color(0xFFE6EDF3),
    surfaceVariant = Color(0xFF1C2630), onSurfaceVariant = Color(0xFF9AA7B4),
)

private val Light = lightColorScheme(
    primary = Color(0xFF0E8C79), onPrimary = Color.White, primaryContainer = Color(0xFFC4F1E7), onPrimaryContainer = Color(0xFF00201A),
    secondary = Color(0xFF1C8DB0), onSecondary = Color.White,
    background = Color(0xFFF5F7FA), onBackground = Color(0xFF111820),
    surface = Color.White, onSurface = Color(0xFF111820),
    surfaceVariant = Color(0xFFE3E8EE), onSurfaceVariant = Color(0xFF4A5663),
)

@Composable
fun QSCamTheme(mode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (mode) { ThemeMode.SYSTEM -> isSystemInDarkTheme(); ThemeMode.LIGHT -> false; ThemeMode.DARK -> true }
    MaterialTheme(colorScheme = if (dark) Dark else Light, content = content)
}
