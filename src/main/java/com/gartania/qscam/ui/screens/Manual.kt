/*
 * Enum with exactly two constants, RTSP and ONVIF, and no members.
 */
package com.gartania.qscam.ui.screens

internal enum class Manual { RTSP, ONVIF }
