/*
 * Creates a fresh Boolean Compose state starting false, the kind of flag OpenIntercomDialog sets
 * true.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowIntercomInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
