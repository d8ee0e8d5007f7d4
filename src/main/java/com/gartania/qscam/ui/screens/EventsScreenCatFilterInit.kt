/*
 * Creates a new MutableState<EventCategory?> holding null on each invoke; in the category chips,
 * null selects All.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.gartania.qscam.data.EventCategory

internal object EventsScreenCatFilterInit : () -> MutableState<EventCategory?> {
    override fun invoke(): MutableState<EventCategory?> = mutableStateOf<EventCategory?>(null)
}
