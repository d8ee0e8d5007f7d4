/*
 * Creates a new sort state on each invoke, starting at Sort.NEWEST rather than null.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EventsScreenSortInit : () -> MutableState<Sort> {
    override fun invoke(): MutableState<Sort> = mutableStateOf(Sort.NEWEST)
}
