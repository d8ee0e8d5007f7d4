package com.gartania.qscam.ui.screens

/**
 * Feed status: connecting, playing or error.
 */
private enum class FeedState { CONNECTING, PLAYING, ERROR }
