package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.theme.QPrimary
import com.gartania.qscam.ui.theme.QSecondary
import kotlinx.coroutines.delay

private const val WelcomeEnterDelayMs = 250

@Composable
private fun Welcome(s: S, onStart: () -> Unit) {
    var show by remember { mutableStateOf(false) }
    // show starts false and flips after the first frame delay, so AnimatedVisibility plays its
    // enter transition instead of appearing already visible.
    LaunchedEffect(Unit) { delay(120); show = true }
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        // This weighted spacer is matched by the one after the title, so the logo and title sit
        // centred in the free space above the button group.
        Spacer(Modifier.weight(1f))
        AnimatedLogo()
        Spacer(Modifier.height(30.dp))
        AnimatedVisibility(visible = show,
            enter = fadeIn(tween(700)) + slideInVertically { 50 }) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("QSCam", fontSize = 40.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                Text("by NORVEL · SecureCam", fontSize = 13.sp, color = QSecondary, fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(14.dp))
                Text(s.tagline, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center, lineHeight = 22.sp, modifier = Modifier.padding(horizontal = 6.dp))
            }
        }
        Spacer(Modifier.weight(1f))
        // The extra enter delay makes the features and the button fade in after the title block.
        AnimatedVisibility(visible = show, enter = fadeIn(tween(900, delayMillis = WelcomeEnterDelayMs))) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                FeatureDots(s)
                Spacer(Modifier.height(20.dp))
                GlowButton(s.getStarted, Modifier.fillMaxWidth(), onStart)
            }
        }
    }
}

@Composable
private fun FeatureDots(s: S) {
    val dots = listOf("🔒" to s.f1, "⚡" to s.f2, "👥" to s.f3, "💎" to s.f4)
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()) {
        dots.forEach { (icon, label) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.size(54.dp).background(MaterialTheme.colorScheme.surface, CircleShape),
                    contentAlignment = Alignment.Center) { Text(icon, fontSize = 22.sp) }
                Spacer(Modifier.height(8.dp))
                Text(label, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center, lineHeight = 14.sp)
            }
        }
    }
}

@Composable
private fun AnimatedLogo(small: Boolean = false) {
    val inf = rememberInfiniteTransition(label = "logo")
    // The pulse and the glow use different periods (2200 vs 1800 ms), so they drift in and out of
    // phase instead of beating together.
    val pulse by inf.animateFloat(0.97f, 1.05f,
        infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Reverse), label = "pulse")
    val glow by inf.animateFloat(0.3f, 0.6f,
        infiniteRepeatable(tween(1800, easing = LinearEasing), RepeatMode.Reverse), label = "glow")
    // At 170 dp, r is 85 dp, so the halo below reaches about 106 dp from the centre, or about 112
    // dp at the 1.05 pulse. Nothing here clips it, so it spills past the canvas bounds.
    Canvas(Modifier.size(170.dp).scale(pulse)) {
        val cx = size.width / 2; val cy = size.height / 2; val r = size.minDimension / 2f
        // The halo's peak alpha is 0.6 × 0.40 = 0.24, fading to transparent at its rim.
        drawCircle(Brush.radialGradient(listOf(QPrimary.copy(alpha = glow * 0.40f), Color.Transparent),
            center = Offset(cx, cy), radius = r * 1.25f))
        drawCircle(Brush.linearGradient(listOf(QPrimary, QSecondary), Offset(cx - r, cy - r), Offset(cx + r, cy + r)),
            radius = r * 0.84f, center = Offset(cx, cy), style = Stroke(width = r * 0.09f, cap = StrokeCap.Round))
        drawCircle(QPrimary.copy(alpha = 0.22f), radius = r * 0.56f, center = Offset(cx, cy))
        val dot = r * 0.13f
        listOf(
            Offset(cx - r * 0.72f, cy) to QPrimary,
            Offset(cx + r * 0.72f, cy - r * 0.10f) to QSecondary,
            Offset(cx + r * 0.20f, cy - r * 0.78f) to Color(0xFFD797FF),
        ).forEach { (p, c) -> drawCircle(c, radius = dot, center = p) }
        val px = r * 0.30f
        drawLine(Color.White.copy(alpha = 0.6f), Offset(cx - px, cy), Offset(cx + px, cy),
            strokeWidth = r * 0.04f, cap = StrokeCap.Round)
        drawLine(Color.White.copy(alpha = 0.6f), Offset(cx, cy - px), Offset(cx, cy + px),
            strokeWidth = r * 0.04f, cap = StrokeCap.Round)
        drawCircle(Color.White, radius = r * 0.11f, center = Offset(cx, cy))
    }
}

@Composable
private fun GlowButton(text: String, modifier: Modifier, onClick: () -> Unit, enabled: Boolean = true) {
    val inf = rememberInfiniteTransition(label = "btn")
    // The sheen's start runs from -0.6 to 1.6 of the width and its band is half a width wide, so
    // at -0.6 it spans -0.6..-0.1 and at 1.6 it spans 1.6..2.1. Both ends are fully off the
    // button, and Restart's jump back is never seen. The 250 ms tween delay adds an off-screen
    // pause before each sweep.
    val sx by inf.animateFloat(-0.6f, 1.6f, infiniteRepeatable(tween(3200, 250), RepeatMode.Restart), label = "sx")
    val shape = RoundedCornerShape(50); val h = 58.dp
    // The clip comes before the background and the sheen, so both stay inside the pill.
    // RoundedCornerShape(50) means 50 percent corners, which gives fully round ends at any width.
    Box(modifier.height(h).clip(shape).background(Brush.linearGradient(listOf(QPrimary, QSecondary)))
        .clickable(enabled = enabled) { onClick() }
        .drawWithContent { drawContent(); drawRect(Brush.linearGradient(
            listOf(Color.Transparent, Color.White.copy(alpha = 0.26f), Color.Transparent),
            Offset(size.width * sx, 0f), Offset(size.width * (sx + 0.5f), size.height))) },
        contentAlignment = Alignment.Center) {
        Text(text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}
