/*
 * Integer division truncates toward zero, so 10 gives 3 and 2 gives 0.
 */
package com.gartania.qscam.ui.screens

internal object DivideByThree : (Int) -> Int {
    override fun invoke(size: Int): Int {
        return size / 3
    }
}
