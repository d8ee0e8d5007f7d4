package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

/** A managed camera. */
data class Camera(
    val id: String,
    val name: String,
    val zone: String,
    val online: Boolean,
    val gradientStart: Color,
    val gradientEnd: Color,
    /** AI detection text shown over the tile (null = nothing active). */
    val detection: String? = null,
    val siteId: String = "villa-amani",
    val vendor: String = "ONVIF",
    val model: String = "Generic",
    val firmware: String = "1.0.0",
    val firmwareLatest: String = "1.0.0",
    val ptz: Boolean = false,
    /** Last-known stream URL (null = unknown). */
    val streamUrl: String? = null,
    /** Reachable on the local network only. */
    val localOnly: Boolean = false,
    /** Lifecycle status (see [CameraStatus]). */
    val status: CameraStatus = CameraStatus.ONLINE,
) {
    /** Firmware update available (latest differs from installed). */
    val updateAvailable get() = firmware != firmwareLatest

    /** The colour of its lifecycle status. */
    val statusColor: Color get() = status.color
}
