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
) {
    /** Green when all its cameras are online, amber when some are, grey when none are. */
    val statusColor: Color get() {
        val online = MockData.onlineForSite(id)
        return when {
            online == 0 -> CameraStatus.OFFLINE.color
            online == MockData.camerasForSite(id).size -> CameraStatus.ONLINE.color
            else -> CameraStatus.SUSPENDED.color
        }
    }
}
