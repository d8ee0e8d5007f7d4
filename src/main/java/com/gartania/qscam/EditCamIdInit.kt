/*
 * Creates a nullable Compose state for the edited camera id, starting at null, which
 * CloseAddDialog also restores.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditCamIdInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
