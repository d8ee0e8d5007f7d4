/*
 * Immutable data class of two strings with value-based equality and copy.
 */
package com.gartania.qscam.ui.screens

internal data class Found(val name: String, val meta: String)
