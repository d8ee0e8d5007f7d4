/*
 * Adds each drag delta to a shared running total, which TabSwipeSettle compares with ±80 before
 * resetting it to 0.
 */
package com.gartania.qscam

import androidx.compose.ui.input.pointer.PointerInputChange

import kotlin.jvm.internal.Ref

internal class TabSwipeDrag(
    private val dx: Ref.FloatRef
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, drag: Float) {
        dx.element = dx.element + drag
    }
}
