/*
 * Ties an ExoPlayer's lifetime to a Compose disposable effect, so disposing the effect releases
 * the player.
 */
package com.gartania.qscam.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaser(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() = player.release()
}
