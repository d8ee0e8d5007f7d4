/*
 * The two purposes, activate and reset, as plain enum constants.
 */
package com.gartania.qscam.ui.screens

internal enum class Purpose { ACTIVATE, RESET }
