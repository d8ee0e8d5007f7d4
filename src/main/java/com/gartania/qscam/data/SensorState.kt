/*
 * Pairs each sensor state with a Compose colour, given as ARGB hex.
 */
package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

enum class SensorState(val color: Color) {
    NORMAL(Color(0xFF12B39B)),
    WARNING(Color(0xFFE9A23B)),
    ALARM(Color(0xFFE5484D)),
    TRIGGERED(Color(0xFF6AA9FF)),
    OFFLINE(Color(0xFF85909F))
}
