/*
 * Compose composition local holding a Lang, EN when no provider.
 */
package com.gartania.qscam.ui.i18n

import androidx.compose.runtime.compositionLocalOf

private val DefaultLocalLang = compositionLocalOf { Lang.EN }
