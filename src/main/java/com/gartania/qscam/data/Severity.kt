/*
 * Pairs each event severity, from HIGH to LOW, with a Compose colour.
 */
package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

enum class Severity(val color: Color) {
    HIGH(Color(0xFFE5484D)),
    MEDIUM(Color(0xFFE9A23B)),
    LOW(Color(0xFF12B39B))
}
