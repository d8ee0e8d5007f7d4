package com.gartania.qscam.data
// PLACEHOLDER
object Onvif {
    suspend fun ptzMove(host: String, user: String, pass: String, pan: Float, tilt: Float, zoom: Float): Boolean = false
    suspend fun ptzStop(host: String, user: String, pass: String): Boolean = false
}
