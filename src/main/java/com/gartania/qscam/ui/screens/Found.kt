package com.gartania.qscam.ui.screens

/**
 * As a data class, two entries with the same name and meta are equal.
 */
private data class Found(val name: String, val meta: String)
