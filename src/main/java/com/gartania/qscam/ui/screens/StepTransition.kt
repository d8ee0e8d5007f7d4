package com.gartania.qscam.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

/**
 * `StepTransition` — the enter/exit motion of moving between setup steps. The incoming step fades in
 * while sliding up from a sixth of its height; the outgoing step fades out faster.
 */
private object StepTransition : (AnimatedContentTransitionScope<Step>) -> ContentTransform {
    /**
     * The slide starts at a sixth of the incoming content's height: 600 px starts 100 px low. The
     * 300 ms fade-out ends before the 500 ms enter.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Step>) =
        (
            fadeIn(tween(500)) +
                slideInVertically(tween(500)) { it / 6 }
        ) togetherWith fadeOut(tween(300))
}
