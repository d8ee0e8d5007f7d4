/*
 * File-private no-op lambda; invoking it does nothing and returns Unit.
 */
package com.gartania.qscam.ui.screens

private val ControlButtonEmptyAction: () -> Unit = {}
