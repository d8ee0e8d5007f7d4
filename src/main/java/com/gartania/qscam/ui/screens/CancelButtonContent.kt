/*
 * Draws a button row's content as a single Text whose string is what t returns for the key
 * "cancel".
 */
package com.gartania.qscam.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.gartania.qscam.ui.i18n.Tr

class CancelButtonContent(private val t: Tr) {
    @Composable
    operator fun RowScope.invoke() {
        Text(t["cancel"])
    }
}
