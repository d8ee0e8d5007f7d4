package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartania.qscam.ui.i18n.Lang

private val Bg0 = Color(0xFF0B1016)
private val Bg1 = Color(0xFF0E1A22)

@Composable
fun OnboardingScreen(onFinish: (String) -> Unit) {
    var step by remember { mutableStateOf(Step.Language) }
    var method by remember { mutableStateOf(Method.LAN) }
    var lang by remember { mutableStateOf(Lang.EN) }
    val s = strings(lang)

    // Arabic lays the whole onboarding out right-to-left
    CompositionLocalProvider(LocalLayoutDirection provides if (lang == Lang.AR) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        // TopStart follows the layout direction set above, so under Arabic it resolves to the
        // top-right corner.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Bg0, Bg1, Bg0))), contentAlignment = Alignment.TopStart) {
            // Drawn before AnimatedContent, so the backdrop sits behind every step and does not
            // fade on step changes.
            AuroraBackdrop()
            // Only a step change triggers the fade. A language change just recomposes the current
            // step in place. The lambda reads currentStep, not step, so the outgoing screen keeps
            // its own step while it fades out.
            AnimatedContent(targetState = step, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "onboarding-step") { currentStep ->
                OnboardingStepContent(
                    currentStep = currentStep,
                    lang = lang,
                    s = s,
                    method = method,
                    onLangPaged = { if (it != lang) lang = it },
                    onMethod = { method = it },
                    onStep = { step = it },
                    onFinish = onFinish
                )
            }
        }
    }
}

// ── Language picker ─────────────────────────────────────────────────────────

@Composable
private fun LanguagePicker(
    s: S,
    current: Lang,
    onPick: (Lang) -> Unit,
) {
    // The system bar insets are applied first, so the 24dp padding is added inside them.
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp), verticalArrangement = Arrangement.Top) {
        Spacer(Modifier.height(6.dp))
        AnimatedLogo(true)
        Spacer(Modifier.height(18.dp))
        Text(s.choose, color = MaterialTheme.colorScheme.onBackground, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        LazyVerticalGrid(GridCells.Fixed(2), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Tiles follow the declaration order of Lang.entries, two per row, and fill
            // right-to-left under Arabic.
            items(Lang.entries) { l ->
                val selected = l == current
                // Clipping comes before background and clickable, so both the gradient and the
                // touch ripple keep the rounded corners. The padding comes last, so the whole 14dp
                // margin is tappable too.
                Box(
                    Modifier.clip(RoundedCornerShape(16.dp)).background(
                        if (selected) Brush.linearGradient(listOf(Cyan, Primary)) else SolidColor(Surface),
                    ).clickable { onPick(l) }.padding(14.dp),
                ) {
                    Column {
                        // The selected tile uses DarkBg text to contrast with the bright gradient
                        // behind it.
                        Text(l.nativeName, color = if (selected) DarkBg else Idle, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Text(l.english, color = if (selected) DarkBg else Idle, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
