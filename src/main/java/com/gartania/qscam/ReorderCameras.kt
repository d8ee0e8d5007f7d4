/*
 * Moves one live camera within the order and stores the result as comma-separated ids. The list is
 * rebuilt each call from the saved order, dropping ids that are not live, with unsaved live
 * cameras appended after it.
 */
package com.gartania.qscam

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.gartania.qscam.data.MockData

internal class ReorderCameras(
    private val cameraOrder: List<String>,
    private val orderCsv: MutableState<String>,
    private val deviceRev: MutableIntState
) : (String, Int) -> Unit {
    // Moves camera `id` by `offset` positions; saved order first, then live cameras not yet in it.
    override fun invoke(id: String, offset: Int) {
        val ids = MockData.liveCameras.map { it.id }
        val ordered = cameraOrder.filter { ids.contains(it) }
        val missing = ids.filter { !cameraOrder.contains(it) }
        val mutable = (ordered + missing).toMutableList()
        val from = mutable.indexOf(id)
        // An id that is not a live camera leaves everything unchanged.
        if (from >= 0) {
            // Clamps the target, e.g. index 1 with offset -5 in four items goes to 0.
            val to = (from + offset).coerceIn(0, mutable.size - 1)
            // A move clamped back onto its own place, such as the first camera moved up, writes
            // nothing and does not bump deviceRev.
            if (to != from) {
                mutable.add(to, mutable.removeAt(from))
                orderCsv.value = mutable.joinToString(",")
                deviceRev.intValue = deviceRev.intValue + 1
            }
        }
    }
}
