/*
 * Creates a new Compose MutableState<String?> holding null on each invoke, so every caller gets
 * its own state.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EventsScreenCamFilterInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
