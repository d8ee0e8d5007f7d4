package com.gartania.qscam.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.i18n.Lang
import com.gartania.qscam.ui.theme.QPrimary
import kotlin.math.cos
import kotlin.math.sin

// A selectable language card and the flag drawing used inside it.

@Composable fun LangCard(lang: Lang, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xFF121C26))
            .border(1.5.dp, if (selected) QPrimary else Color(0xFF223140), RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The clip rounds the flag's corners and hides anything drawn past its bounds, such as the
        // square ends of the thick diagonal strokes.
        Flag(lang, Modifier.size(34.dp, 24.dp).clip(RoundedCornerShape(4.dp)))
        Spacer(Modifier.width(12.dp))
        // The weight takes all spare width, pushing the check icon to the far right edge.
        Text(lang.native, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        if (selected) Icon(Icons.Filled.CheckCircle, null, tint = QPrimary, modifier = Modifier.size(20.dp))
    }
}

/** A compact flag drawing per language (representative, not geometrically exact). */
@Composable private fun Flag(lang: Lang, modifier: Modifier) {
    Canvas(modifier) {
        val w = size.width; val h = size.height
        when (lang) {
            Lang.EN -> {
                // A recognizable Union Jack: blue field, white diagonals, red diagonals.
                drawRect(Color(0xFF012169))
                val t = h * 0.30f
                drawLine(Color.White, Offset(0f, 0f), Offset(w, h), strokeWidth = t)
                drawLine(Color.White, Offset(w, 0f), Offset(0f, h), strokeWidth = t)
                // Red diagonals are drawn after the white ones so the white shows as a border on
                // each side. For h = 24, t = 7.2 and the red stroke is about 3.0.
                drawLine(Color(0xFFC8102E), Offset(0f, 0f), Offset(w, h), strokeWidth = t * 0.42f)
                drawLine(Color(0xFFC8102E), Offset(w, 0f), Offset(0f, h), strokeWidth = t * 0.42f)
                // White upright cross, then the narrower red cross on top of it.
                drawRect(Color.White, Offset(w / 2 - t * 0.7f, 0f), Size(t * 1.4f, h))
                drawRect(Color.White, Offset(0f, h / 2 - t * 0.7f), Size(w, t * 1.4f))
                // The red cross is 0.84t wide inside the 1.4t white cross, leaving a 0.28t white
                // edge on each side.
                val red = t * 0.84f
                drawRect(Color(0xFFC8102E), Offset(w / 2 - red / 2, 0f), Size(red, h))
                drawRect(Color(0xFFC8102E), Offset(0f, h / 2 - red / 2), Size(w, red))
            }
            Lang.FR -> drawVerticalBands(w, h, listOf(Color(0xFF0055A4), Color.White, Color(0xFFEF4135)))
            Lang.DE -> drawHorizontalBands(w, h, listOf(Color(0xFF000000), Color(0xFFDD0000), Color(0xFFFFCE00)))
            Lang.ES -> { drawRect(Color(0xFFAA151B)); drawRect(Color(0xFFF1BF00), Offset(0f, h * 0.25f), Size(w, h * 0.5f)) }
            Lang.IT -> drawVerticalBands(w, h, listOf(Color(0xFF008C45), Color.White, Color(0xFFCD212A)))
            Lang.AR -> {
                drawRect(Color(0xFFC1272D))
                // A green five-pointed star outline at the centre.
                val cx = w / 2f; val cy = h / 2f; val r = h * 0.34f
                // Points sit 72 degrees apart, converted to radians. The first is at -90 degrees,
                // the top, because y grows downward.
                val pts = (0 until 5).map { i ->
                    val a = ((i * 72 - 90) * 0.017453292f).toDouble()
                    Offset(cos(a).toFloat() * r + cx, sin(a).toFloat() * r + cy)
                }
                // Connect alternate points to form the five-point star.
                val order = intArrayOf(0, 2, 4, 1, 3)
                val star = Path()
                // Each point is visited once, and close() draws the last edge back to point 0.
                order.forEachIndexed { k, idx -> val p = pts[idx]; if (k == 0) star.moveTo(p.x, p.y) else star.lineTo(p.x, p.y) }
                star.close()
                // Only the outline is stroked, so the red field shows inside the star.
                drawPath(star, Color(0xFF006233), style = Stroke(width = h * 0.055f))
            }
            Lang.NL -> drawHorizontalBands(w, h, listOf(Color(0xFFAE1C28), Color.White, Color(0xFF21468B)))
        }
    }
}

private fun DrawScope.drawVerticalBands(w: Float, h: Float, colors: List<Color>) {
    // Each colour gets an equal band, so three colours give thirds. An empty list draws nothing.
    val bw = w / colors.size
    colors.forEachIndexed { i, c -> drawRect(c, Offset(i * bw, 0f), Size(bw, h)) }
}

private fun DrawScope.drawHorizontalBands(w: Float, h: Float, colors: List<Color>) {
    val bh = h / colors.size
    colors.forEachIndexed { i, c -> drawRect(c, Offset(0f, i * bh), Size(w, bh)) }
}
