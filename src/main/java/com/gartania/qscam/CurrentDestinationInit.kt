/*
 * Creates a fresh Compose state for the current destination, starting on Live; each call returns
 * its own separate holder.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.gartania.qscam.ui.Destination

internal object CurrentDestinationInit : () -> MutableState<Destination> {
    override fun invoke(): MutableState<Destination> = mutableStateOf(Destination.Live)
}
