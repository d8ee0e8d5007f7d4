/*
 * Five sort choices, each carrying a fixed string key that differs from its constant name.
 */
package com.gartania.qscam.ui.screens

internal enum class Sort(val key: String) { NEWEST("sort_newest"), OLDEST("sort_oldest"), CRITICALITY("sort_crit"), CAMERA("sort_camera"), SITE("sort_site") }
