/*
 * Creates an integer Compose state starting at 0, which ReorderCameras, SiteChanged and
 * StatusChanged increment after changes.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object DeviceRevInit : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
