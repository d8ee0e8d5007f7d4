/*
 * Holds the pieces drawn over a camera feed: a gradient brush for a feed with no video, the live
 * pill and a text caption. Callers place each one over their own feed box.
 */
package com.gartania.qscam.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartania.qscam.ui.i18n.LocalT

/** The dark diagonal gradient that stands in for a feed that is not playing. */
fun feedBrush(start: Color, end: Color): Brush = Brush.linearGradient(listOf(start, end))

/** The red "live" pill over a feed. */
@Composable
fun LiveBadge(modifier: Modifier = Modifier) {
    // The caller's modifier comes first so its placement applies. The translucent dark backdrop
    // and padding after it keep the white text readable on any feed.
    Row(
        modifier.background(Color(0xCC000000), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).background(Color(0xFFE5484D), CircleShape))
        // The label comes from the current translation under status_live and is uppercased here,
        // so translations can keep normal case.
        Text(LocalT.current["status_live"].uppercase(), color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
    }
}

/** A caption over a feed, such as the camera's name. */
@Composable
fun FeedLabel(text: String, modifier: Modifier = Modifier) {
    // Uses the same shape and padding as LiveBadge, on a lighter backdrop.
    Text(
        text, modifier.background(Color(0x99000000), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White, style = MaterialTheme.typography.labelMedium,
    )
}
