/*
 * Compose composition local holding a Tr translator, English when unprovided.
 */
package com.gartania.qscam.ui.i18n

import androidx.compose.runtime.compositionLocalOf

private val DefaultLocalT = compositionLocalOf { Tr(Lang.EN) }
