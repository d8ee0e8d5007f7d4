package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

/**
 * How critical a matched detection is. Each value carries its severity color
 * and a sortable rank.
 */
enum class Criticality(val label: String, val color: Color, val rank: Int) {
    /**
     * Higher rank is more severe, from CRITICAL at 4 down to INFO at 0.
     */
    CRITICAL("Critical", Color(0xFFE5484D), 4),
    HIGH("High", Color(0xFFEE8A3B), 3),
    MEDIUM("Medium", Color(0xFFE9C23B), 2),
    LOW("Low", Color(0xFF12B39B), 1),
    INFO("Info", Color(0xFF85909F), 0),
}
