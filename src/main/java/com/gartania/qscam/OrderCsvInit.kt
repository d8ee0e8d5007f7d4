/*
 * Creates the order state as the ids of all mock cameras joined by commas in list order, e.g.
 * cameras a, b give "a,b".
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.gartania.qscam.data.MockData

internal object OrderCsvInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(MockData.cameras.joinToString(",", transform = CameraIdLabel))
}
