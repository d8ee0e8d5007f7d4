package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

/**
 * Data-class equality compares every field, including both gradient colors, not only id.
 */
data class Site(
    val id: String,
    val name: String,
    val kind: String,
    val address: String,
    val gradientStart: Color,
    val gradientEnd: Color
)
