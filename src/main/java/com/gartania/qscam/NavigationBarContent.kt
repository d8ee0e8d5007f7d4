/*
 * Fills a navigation bar row with one item per Destination entry, marking as selected the entry
 * equal to the shared currentState value. This class only reads currentState; a click just reports
 * its destination to onSelectDestination, so the highlight moves only if that callback updates
 * currentState.
 */
package com.gartania.qscam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gartania.qscam.ui.Destination
import com.gartania.qscam.ui.i18n.Tr

// Navigation bar items, one per destination
internal class NavigationBarContent(
    private val onSelectDestination: (Destination) -> Unit,
    private val currentState: MutableState<Destination>,
    private val t: Tr
) {
    @Composable
    operator fun RowScope.invoke() {
        // Items appear in enum declaration order, so reordering Destination reorders the bar.
        Destination.values().forEach { dest ->
            val selected = currentState.value == dest
            // Selected items use primary for icon and text over a primaryContainer indicator,
            // while unselected ones use onSurfaceVariant for both.
            val colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.primary,
                selectedTextColor = MaterialTheme.colorScheme.primary,
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // With alwaysShowLabel false, only the selected item shows its label. No wrapping and
            // a one-line limit keep a long translation on a single line, and the icon's content
            // description reuses the same translated text.
            NavigationBarItem(
                selected = selected,
                onClick = { onSelectDestination(dest) },
                icon = { Icon(dest.icon, t.get(dest.key)) },
                label = {
                    Text(
                        t.get(dest.key),
                        softWrap = false,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                alwaysShowLabel = false,
                colors = colors
            )
        }
    }
}
