package com.gartania.qscam.ui.screens

/**
 * `MethodPickerOnPick` — the click callback of one method card. Holds the card's method so
 * `onPick` receives the method that was tapped.
 */
private class MethodPickerOnPick(
    private val onPick: (Method) -> Unit,
    private val method: Method,
) : () -> Unit {
    /**
     * The method is fixed at construction, not looked up at click time.
     */
    override fun invoke() = onPick(method)
}
