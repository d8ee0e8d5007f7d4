/*
 * Enum of three constants, LAN, BLUETOOTH and QR, ordinals zero to two.
 */
package com.gartania.qscam.ui.screens

internal enum class Method { LAN, BLUETOOTH, QR }
