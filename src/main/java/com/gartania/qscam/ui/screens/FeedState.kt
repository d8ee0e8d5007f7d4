/*
 * Three-state enum: CONNECTING, PLAYING and ERROR, declared in that order.
 */
package com.gartania.qscam.ui.screens

internal enum class FeedState { CONNECTING, PLAYING, ERROR }
