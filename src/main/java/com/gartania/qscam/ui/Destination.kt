/*
 * Defines the app's main tabs. Each entry pairs a translation key for its label with a Material
 * icon, and the bar shows the entries in the order they are declared here.
 */
package com.gartania.qscam.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.ui.graphics.vector.ImageVector

/** The main tabs, in bar order; [key] is the label's string key. */
enum class Destination(val key: String, val icon: ImageVector) {
    /**
     * Reordering these entries reorders the bar and shifts every entry's ordinal.
     */
    Live("nav_live", Icons.Filled.ViewModule),
    Cameras("nav_cameras", Icons.Filled.Videocam),
    Events("nav_events", Icons.Filled.Notifications),
    Baby("nav_baby", Icons.Filled.ChildCare),
    Sensors("nav_sensors", Icons.Filled.Sensors),
    Settings("nav_settings", Icons.Filled.Settings),
}
