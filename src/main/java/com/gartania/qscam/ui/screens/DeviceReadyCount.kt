/*
 * Adds "s" for every count except exactly 1, so 0 gives "0 devices ready".
 */
package com.gartania.qscam.ui.screens

internal object DeviceReadyCount : (Int) -> String {
    override fun invoke(count: Int): String {
        val suffix = if (count == 1) "" else "s"
        return count.toString() + " device" + suffix + " ready"
    }
}
