package com.gartania.qscam.ui.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import com.gartania.qscam.ui.theme.QPrimary

@Composable
private fun Radar(active: Boolean) {
    val t = rememberInfiniteTransition(label = "radar")
    // Linear 0 to 360 with Restart spins steadily, because 360° and 0° are the same angle, so the
    // restart doesn't show.
    val sweep by t.animateFloat(0f, 360f, infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart), label = "s")
    // As the ring grows it fades out; at ping = 0.5 the radius is r/2 and alpha is 0.25.
    val ping by t.animateFloat(0f, 1f, infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Restart), label = "p")
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val c = Offset(size.width / 2f, size.height / 2f)
            val r = size.minDimension / 2f
            // Rings at r/3, 2r/3 and r.
            repeat(3) { i -> drawCircle(Color(0xFF223140), radius = r * (i + 1) / 3f, center = c, style = Stroke(width = 1.5f)) }
            if (active) {
                // expanding ping ring
                drawCircle(QPrimary.copy(alpha = (1f - ping) * 0.5f), radius = r * ping, center = c, style = Stroke(width = 2f))
                // sweep wedge
                withTransform({ rotate(sweep, c) }) {
                    // The gradient sits inside the rotation, so it turns with the wedge.
                    drawArc(
                        brush = Brush.sweepGradient(listOf(Color.Transparent, QPrimary.copy(alpha = 0.45f)), center = c),
                        startAngle = 0f, sweepAngle = 70f, useCenter = true,
                        topLeft = Offset(c.x - r, c.y - r), size = androidx.compose.ui.geometry.Size(r * 2, r * 2),
                    )
                }
            }
            // Drawn last so the centre dot sits above the rings and the wedge.
            drawCircle(QPrimary, radius = 5f, center = c)
        }
    }
}

@Composable
private fun QrScanner() {
    val t = rememberInfiniteTransition(label = "qr")
    // Reverse makes the line sweep down and then back up instead of jumping to the top.
    val y by t.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = EaseInOutSine), RepeatMode.Reverse), label = "y")
    Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // These sizes are raw pixels, not dp.
            val pad = 6f; val len = 42f; val st = 5f; val col = QPrimary
            fun bracket(x: Float, yy: Float, dx: Float, dy: Float) {
                drawLine(col, Offset(x, yy), Offset(x + dx, yy), st, cap = StrokeCap.Round)
                drawLine(col, Offset(x, yy), Offset(x, yy + dy), st, cap = StrokeCap.Round)
            }
            val w = size.width; val h = size.height
            // Negative dx or dy points the arms inward from the right or bottom corners.
            bracket(pad, pad, len, len)
            bracket(w - pad, pad, -len, len)
            bracket(pad, h - pad, len, -len)
            bracket(w - pad, h - pad, -len, -len)
            // scan line
            val sy = (h - 40f) * y + 20f
            drawLine(Brush.horizontalGradient(listOf(Color.Transparent, col, Color.Transparent)),
                Offset(14f, sy), Offset(w - 14f, sy), strokeWidth = 3f)
        }
        // Drawn after the Canvas, so the dimmed icon sits on top of the brackets.
        Icon(Icons.Filled.QrCodeScanner, null, modifier = Modifier.size(90.dp), tint = QPrimary.copy(alpha = 0.35f))
    }
}
