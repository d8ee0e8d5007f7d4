package com.gartania.qscam.ui.screens

/**
 * `MethodPickerRowOf` — divides an index by three, giving its row in a three-wide method grid.
 */
private object MethodPickerRowOf : (Int) -> Int {
    /**
     * Example: index 7 gives row 2, and indexes 6 to 8 share that row.
     */
    override fun invoke(index: Int): Int = index / 3
}
