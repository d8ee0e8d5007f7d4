/*
 * Composable that draws a destination's icon, using its translated label as the icon's content
 * description.
 */
package com.gartania.qscam

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Tr

internal class DestinationIcon(
    private val dest: Destination,
    private val t: Tr
) {
    @Composable
    operator fun invoke() { Icon(dest.icon, t.get(dest.key)) }
}
