/*
 * Creates a fresh Boolean Compose state starting false, for whether the integrations view is
 * shown.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowIntegrationsInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
