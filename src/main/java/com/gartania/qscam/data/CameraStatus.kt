package com.gartania.qscam.data

import androidx.compose.ui.graphics.Color

/**
 * The lifecycle status of a camera, distinct from [Camera.online].
 * `labelKey` is the key of the status label; `active` tells whether the
 * status counts as active.
 */
enum class CameraStatus(val labelKey: String, val color: Color, val active: Boolean) {
    LIVE("status_live", Color(0xFFE5484D), active = true),
    ONLINE("status_online", Color(0xFF12B39B), active = true),
    /**
     * OFFLINE still counts as active; only PARKED, SUSPENDED and REMOVED are inactive.
     */
    OFFLINE("status_offline", Color(0xFF85909F), active = true),
    PARKED("status_parked", Color(0xFF6AA9FF), active = false),
    SUSPENDED("status_suspended", Color(0xFFE9A23B), active = false),
    REMOVED("status_removed", Color(0xFF85909F), active = false);
}
