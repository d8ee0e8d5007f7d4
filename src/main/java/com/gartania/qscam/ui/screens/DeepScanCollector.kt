package com.gartania.qscam.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gartania.qscam.data.Discovery
import com.gartania.qscam.data.FoundDevice

internal object DeepScanCollector {
    /**
     * Appends the devices returned by [Discovery.deepScan] to the live
     * device/status lists, skipping any whose host is already in [devices],
     * then clears the deep-scan flag.
     */
    suspend fun collectDeepScan(
        context: Context,
        devices: SnapshotStateList<FoundDevice>,
        found: SnapshotStateList<Found>,
        deep: MutableState<Boolean>
    ) {
        for (device in Discovery.deepScan(context)) {
            // Each device added here is seen by later checks, so repeated hosts within one
            // deep-scan result are also skipped.
            if (devices.none { it.host == device.host }) {
                devices.add(device)
                found.add(Found(device.name, device.host + " · " + device.vendor))
            }
        }
        // Not reached if deepScan throws, so the flag then stays set.
        deep.value = false
    }
}
