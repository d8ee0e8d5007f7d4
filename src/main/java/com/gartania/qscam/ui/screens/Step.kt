/*
 * Flow steps whose declaration order sets each constant's ordinal and compareTo result.
 */
package com.gartania.qscam.ui.screens

internal enum class Step { Language, Welcome, Method, Scanning, Done }
