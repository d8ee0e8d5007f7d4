package com.gartania.qscam.ui.screens

import com.gartania.qscam.data.Camera

object CameraIdSelector : (Camera) -> String {
    /**
     * Maps a camera to its id, usable wherever a (Camera) -> String is expected.
     */
    override fun invoke(p1: Camera): String {
        return p1.id
    }
}
