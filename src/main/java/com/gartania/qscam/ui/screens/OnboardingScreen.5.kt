package com.gartania.qscam.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.theme.QPrimary

// Row of feature labels, each marked with a small dot.
@Composable
private fun FeatureDots(s: S) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Labels appear left to right in this fixed order, each separated by 18dp.
        listOf(s.dMulti, s.dPtz, s.dEnc).forEach { label ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The clip comes before the background so the fill is drawn inside the circle; in
                // the other order the 6dp dot would render as a square.
                Box(
                    Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(QPrimary),
                )
                // A 6dp gap matches the dot's width, keeping each dot visually tied to its label.
                Spacer(Modifier.width(6.dp))
                Text(
                    label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
