/*
 * Module-visible shared no-op lambda; invoking it does nothing, returns Unit.
 */
package com.gartania.qscam.ui.screens

internal val WideButtonEmptyAction: () -> Unit = {}
