/*
 * Holds one security event, its severity and its thumbnail's two gradient colours.
 */
package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

data class SecurityEvent(
    val id: String,
    val kind: String,
    val camera: String,
    val time: String,
    val severity: Severity,
    val thumbStart: Color,
    val thumbEnd: Color
)
