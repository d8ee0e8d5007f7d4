/*
 * Composable that shows a destination's label as text, looked up through the translator by the
 * destination's key.
 */
package com.gartania.qscam

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Tr

internal class DestinationLabel(
    private val t: Tr,
    private val dest: Destination
) {
    @Composable
    operator fun invoke() { Text(t.get(dest.key)) }
}
