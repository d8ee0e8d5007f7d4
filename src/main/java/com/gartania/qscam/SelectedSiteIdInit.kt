/*
 * Creates a nullable Compose state for the selected site id, starting with none selected (null).
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedSiteIdInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
