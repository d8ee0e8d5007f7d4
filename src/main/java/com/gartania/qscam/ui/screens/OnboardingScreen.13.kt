package com.gartania.qscam.ui.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.theme.QPrimary
import com.gartania.qscam.ui.theme.QSecondary

// Two slowly drifting radial glows drawn behind the onboarding content.
@Composable
private fun AuroraBackdrop() {
    val inf = rememberInfiniteTransition(label = "aurora")
    // The two periods differ (9 s and 11 s, each reversing), so the glows drift out of step; the
    // combined motion only repeats after 198 s.
    val a by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(9000, easing = EaseInOutSine), RepeatMode.Reverse), label="a")
    val b by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(11000, easing = EaseInOutSine), RepeatMode.Reverse), label="b")
    // Sizes scale with minDimension so the glows stay round and proportionate in portrait or
    // landscape.
    Canvas(Modifier.fillMaxSize()) {
       
        // As a runs 0→1, this centre moves from (0.20w, 0.18h) to (0.35w, 0.26h).
        drawCircle(
            brush = Brush.radialGradient(listOf(QPrimary.copy(alpha = 0.18f), Color.Transparent), radius = size.minDimension * 0.6f),
            center = Offset(size.width * (0.2f + 0.15f * a), size.height * (0.18f + 0.08f * a)),
            radius = size.minDimension * 0.6f
        )
      
        // As b runs 0→1, this centre moves from (0.85w, 0.80h) to (0.70w, 0.70h).
        drawCircle(
            brush = Brush.radialGradient(listOf(QSecondary.copy(alpha = 0.12f), Color.Transparent), radius = size.minDimension * 0.55f),
            center = Offset(size.width * (0.85f - 0.15f * b), size.height * (0.8f - 0.1f * b)),
            radius = size.minDimension * 0.55f
        )
    }
}

@Composable
private fun GlowButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit, enabled: Boolean = true) {
    // Height is fixed at 54.dp whatever the caller's modifier, since it is applied last.
    Button(
        onClick = onClick, modifier = modifier.height(54.dp), enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = QPrimary, contentColor = Color(0xFF00201A),
            disabledContainerColor = Color(0xFF1B2732), disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    ) { Text(text, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
}
