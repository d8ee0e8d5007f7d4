/*
 * Integer division truncates toward zero, so 10 gives 2 and -5 gives -1.
 */
package com.gartania.qscam.ui.screens

internal object DivideByFour : (Int) -> Int {
    override fun invoke(size: Int): Int {
        return size / 4
    }
}
