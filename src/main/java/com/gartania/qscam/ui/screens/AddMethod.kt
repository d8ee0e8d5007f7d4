package com.gartania.qscam.ui.screens

/**
 * Two choices when adding: SCAN or MANUAL.
 */
private enum class AddMethod { SCAN, MANUAL }
