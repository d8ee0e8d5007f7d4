/*
 * Enum with exactly two constants, SCAN and MANUAL, and no members.
 */
package com.gartania.qscam.ui.screens

internal enum class AddMethod { SCAN, MANUAL }
