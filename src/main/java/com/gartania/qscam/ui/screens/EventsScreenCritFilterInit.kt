/*
 * Creates a new MutableState<Criticality?> holding null on each invoke, giving every caller its
 * own criticality filter state.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.gartania.qscam.data.Criticality

internal object EventsScreenCritFilterInit : () -> MutableState<Criticality?> {
    override fun invoke(): MutableState<Criticality?> = mutableStateOf<Criticality?>(null)
}
