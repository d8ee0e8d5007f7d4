package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
private fun MethodPicker(
    strings: S,
    onPick: (Method) -> Unit,
    onSkip: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        Text(strings.addFirst, color = MaterialTheme.colorScheme.onBackground,
            fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(strings.pickHow,
            modifier = Modifier.padding(top = 6.dp, bottom = 22.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)

        // Staggered card entrance — each appears with a small delay / slide.
        Method.entries.forEachIndexed { index, method ->
            var show by remember { mutableStateOf(false) }
            // Runs once per card on first composition and waits index × 120 ms, so the third card
            // (index 2) starts 240 ms in. The remembered flag then stays true across
            // recompositions.
            LaunchedEffect(Unit) { delay(index * 120L); show = true }
            // The slide offset of 40 is in pixels, not dp. The card rises from 40 px below while
            // it fades in and expands.
            AnimatedVisibility(
                visible = show,
                enter = fadeIn(tween(400)) + slideInVertically { 40 } + expandVertically(),
            ) {
                MethodCard(strings, method) { onPick(method) }
            }
            // The gap sits outside AnimatedVisibility, so it takes space even before its card
            // appears.
            Spacer(Modifier.height(14.dp))
        }

        // Takes the leftover height, pushing the skip button to the bottom edge.
        Spacer(Modifier.weight(1f))
        TextButton(onClick = onSkip, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(strings.skip, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
