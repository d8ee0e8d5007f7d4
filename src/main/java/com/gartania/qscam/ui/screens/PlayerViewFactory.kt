/*
 * Builds a PlayerView that fills its parent, shows playback controls and is bound to the given
 * ExoPlayer, in the Context-to-view shape a factory function needs.
 */
package com.gartania.qscam.ui.screens

import android.content.Context
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class PlayerViewFactory(private val  player: ExoPlayer) : (Context) -> PlayerView {
    override fun invoke(c: Context): PlayerView {
        return PlayerView(c).apply {
            // The qualified this is needed because inside apply a bare player names the view's own
            // property.
            this.player = this@PlayerViewFactory.player
            useController = true
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
