package com.gartania.qscam.ui.screens

import androidx.compose.animation.core.EaseInOutSine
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
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import com.gartania.qscam.ui.theme.QPrimary
import com.gartania.qscam.ui.theme.QSecondary

private val Glow = Color(0xFF12B39B)

/**
 * The animated logo: a looping sweep and pulse drawn over a glow,
 * with a small video icon at its centre.
 */
@Composable
private fun AnimatedLogo(small: Boolean = false) {
    val t = rememberInfiniteTransition(label = "logo")
    // Going linearly from 0° to 360°, the restart is seamless because the two angles coincide.
    val sweep by t.animateFloat(0f, 360f, infiniteRepeatable(tween(3_600, easing = LinearEasing)), label = "sweep")
    // Reverse mode runs 0.92→1.06→0.92, a 3.2 s breath.
    val pulse by t.animateFloat(0.92f, 1.06f, infiniteRepeatable(tween(1_600, easing = EaseInOutSine), RepeatMode.Reverse), label = "pulse")
    val size = if (small) 84.dp else 150.dp
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // Scaling affects only the drawing. At 1.06 the glow spills about 3% past each edge of the
        // fixed Box.
        Canvas(Modifier.fillMaxSize().scale(pulse)) {
            // `this.size` is the canvas size in pixels. The local `size` above is a Dp and shadows
            // it.
            val c = Offset(this.size.width / 2, this.size.height / 2)
            val r = this.size.minDimension / 2

            drawCircle(
                brush = Brush.radialGradient(listOf(Glow.copy(alpha = 0.32f), Color.Transparent), center = c, radius = r),
                radius = r, center = c
            )

            // The sweep tip (the 5px dot) sits exactly on this outer ring.
            val ringR = r * 0.62f
            drawCircle(QPrimary.copy(alpha = 0.9f), ringR, c, style = Stroke(3f))
            drawCircle(QSecondary.copy(alpha = 0.55f), r * 0.44f, c, style = Stroke(2f))

            // The line and dot are laid out along +x and then turned about the centre. Their
            // horizontal gradient is in those unrotated coordinates, so it always fades from the
            // centre out to the tip.
            rotate(sweep, c) {
                drawLine(
                    brush = Brush.horizontalGradient(listOf(Color.Transparent, QPrimary), c.x, c.x + ringR),
                    start = c, end = Offset(c.x + ringR, c.y), strokeWidth = 4f, cap = StrokeCap.Round
                )
                drawCircle(QPrimary, 5f, Offset(c.x + ringR, c.y))
            }

            drawCircle(QPrimary, r * 0.12f, c)
        }
        Icon(Icons.Filled.Videocam, null, Modifier.size(if (small) 16.dp else 26.dp), tint = Color(0xFF00201A))
    }
}
