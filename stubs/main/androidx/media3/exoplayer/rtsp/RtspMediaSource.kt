// STAND-IN (stubs/): media3's RTSP module (androidx.media3:media3-exoplayer-rtsp) is not served by
// any registry these machines reach, and an RTSP client would outgrow its one caller (CameraFeed).
// This plain stand-in has only the members CameraFeed calls; its source never plays: ExoPlayer
// reports it as a source error, which the feed shows as its error state (tap to retry).
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import java.io.IOException

class RtspMediaSource private constructor(private val item: MediaItem) : BaseMediaSource() {
    class Factory {
        fun setForceUseRtpTcp(force: Boolean): Factory = this
        fun setTimeoutMs(timeoutMs: Long): Factory = this
        fun createMediaSource(item: MediaItem): MediaSource = RtspMediaSource(item)
    }

    override fun getMediaItem(): MediaItem = item
    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {}
    override fun maybeThrowSourceInfoRefreshError() {
        throw IOException("RTSP playback is not available in this build (stand-in for media3-exoplayer-rtsp)")
    }
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw UnsupportedOperationException("RTSP stand-in")
    override fun releasePeriod(mediaPeriod: MediaPeriod) {}
    override fun releaseSourceInternal() {}
}
