package com.gartania.qscam.data
import android.content.Context
// PLACEHOLDER
data class FoundDevice(val name: String, val host: String, val vendor: String, val xaddr: String)
object Discovery {
    suspend fun onvif(ctx: Context): List<FoundDevice> = emptyList()
    suspend fun deepScan(ctx: Context): List<FoundDevice> = emptyList()
}
