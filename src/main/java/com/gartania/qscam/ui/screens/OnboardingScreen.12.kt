package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.theme.QPrimary
import kotlinx.coroutines.delay

@Composable
private fun DoneScreen(t: S, onFinish: () -> Unit) {
    // Plain remember, so after a configuration change this resets to false and the effect below
    // restarts, replaying the chime and the full delay.
    var shown by remember { mutableStateOf(false) }

    // Play the chime, reveal the text, then leave the screen after a short pause
    LaunchedEffect(Unit) {
        // If the screen leaves composition before the delays end, the coroutine is cancelled and
        // onFinish is never called.
        chime(25, 25)
        delay(150)
        shown = true
        // Both 600 ms animations start when shown flips, so the finished screen holds for about
        // 1000 ms before onFinish.
        delay(1600)
        onFinish()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Starts at 0.4 on first composition because shown is false, then grows to full size once
        // shown flips.
        val sc by animateFloatAsState(
            targetValue = if (shown) 1f else 0.4f,
            animationSpec = tween(600, easing = FastOutSlowInEasing),
            label = "sc",
        )
        // Scale comes before clip, so the gradient and icon shrink together; scaling does not
        // change the layout size.
        Box(
            modifier = Modifier
                .size(110.dp)
                .scale(sc)
                .clip(CircleShape)
                .background(Brush.radialGradient(listOf(QPrimary.copy(alpha = 0.3f), Color.Transparent))),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(78.dp),
                tint = QPrimary,
            )
        }

        Spacer(Modifier.height(22.dp))

        // With only fadeIn, this takes no space until shown, so the centred column shifts upward
        // when the text appears.
        AnimatedVisibility(
            visible = shown,
            enter = fadeIn(animationSpec = tween(600)),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = t.allSet,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = t.opening,
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
