/*
 * Creates a fresh Boolean Compose state starting false, for whether the add dialog is shown.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowAddInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
